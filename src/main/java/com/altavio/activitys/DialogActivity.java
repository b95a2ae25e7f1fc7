/*
 * Shows a ride notice taken from the launching intent and, on request, loads that ride's details
 * and opens the screen matching its status. showRideDialog either shows a two-button dialog, whose
 * confirm button calls fetchRouteDetail, or calls fetchRouteDetail at once; the loaded model then
 * goes to openRouteScreen. The cancel button, Back on the dialog and the activity's own onDismiss
 * all call finishDelayed, which finishes the activity 300 ms later. A new intent with a different
 * message reconfigures and shows the dialog again.
 */
package com.altavio.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.renrelin.frame.components.ActivityHistory;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.L;
import com.altavio.activitys.fragmentactivity.RouteDetailActivity;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.models.RouteModel;
import com.altavio.utils.httphelper.GetModelHelper;

import org.json.JSONObject;

public class DialogActivity extends BaseActivity implements DialogInterface.OnDismissListener {
    private String message;
    private Handler handler;
    /**
     * Loading dialog from the latest fetchRouteDetail call; openRouteScreen and the helper's error
     * path close it.
     */
    AlertDialog dialog;
    String rideId;

    /** 是否显示弹窗 */
    private boolean showDialog;
    /**
     * Built on the first request to show and reused by later intents; set to null when the
     * activity is finishing or destroyed.
     */
    CommonDialog commonDialog;
    /** 是否刚刚被创建 */
    boolean justCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper; finishDelayed posts through it, so it must exist before any
        // dialog callback can fire.
        handler = new Handler(getMainLooper());
        loadExtras(getIntent());
        showRideDialog();
    }

    /**
     * A missing isShowDialog extra means false, so the ride details load without a dialog.
     */
    private void loadExtras(Intent intent) {
        message = intent.getStringExtra("msg");
        rideId = intent.getStringExtra("rideId");
        showDialog = intent.getBooleanExtra("isShowDialog", false);
    }

    private final Object lock = new Object();

    /**
     * With the flag set, the dialog is created once and then given the current message and confirm
     * action on each call; without it, any dialog is dismissed and details load at once.
     */
    private void showRideDialog() {
        synchronized (lock) {
            if (showDialog) {
                if (commonDialog == null) {
                    // Marks the first show so it is delayed 300 ms; later calls show with no
                    // delay.
                    justCreated = true;
                    commonDialog = new CommonDialog(this, message, "知道了", "前往");
                    commonDialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            commonDialog.dismiss();
                            finishDelayed();
                        }
                    });
                    commonDialog.setCanceledOnTouchOutside(false);
                    commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            boolean handled = false;
                            if (keyCode == KeyEvent.KEYCODE_BACK && commonDialog != null && commonDialog.isShowing()) {
                                commonDialog.dismiss();
                                finishDelayed();
                                handled = true;
                            }
                            return handled;
                        }
                    });
                }
                // Hides a dialog still on screen from an earlier intent before its message is
                // replaced and it is shown again.
                CommonDialog.dismissDialog(commonDialog);
                commonDialog.setMessage(message);
                // On confirm, loads the ride named by the rideId field as it stands at click time.
                commonDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commonDialog.dismiss();
                        fetchRouteDetail(rideId);
                    }
                });
                // Example: on the first call justCreated is true, so show runs after 300 ms; the
                // task skips show if onDestroy has nulled the dialog in the meantime.
                if (!isFinishing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (commonDialog != null) {
                                commonDialog.show();
                            }
                            justCreated = false;
                        }
                    }, justCreated ? 300 : 0);
                } else {
                    commonDialog = null;
                }
            } else {
                CommonDialog.dismissDialog(commonDialog);
                fetchRouteDetail(rideId);
            }
        }
    }

    private GetModelHelper<RouteModel> routeHelper;

    /**
     * 获取行程详情
     *
     * @param rideId id
     */
    public void fetchRouteDetail(String rideId) {
        // The activity is passed as the listener argument; its onDismiss below schedules the
        // finish.
        dialog = DialogUtil.showLoadingDialogWithListener(this, "加载中…", this);
        if (routeHelper == null) {
            routeHelper = new GetModelHelper<RouteModel>(this, RouteModel.class) {
                @Override
                public void onModelLoaded(RouteModel target, JSONObject mainBody) {
                    openRouteScreen(target);
                }

                @Override
                public void onError(String jsonStr) {
                    DialogUtil.dismissDialogWithMessage(context, dialog, jsonStr);
                }
            };
        }

        String url = "http://api.example:8082/ride/rideService.jws?detail";
        // The user key comes from the app's current user model, which must be set before this
        // call.
        String reqParams = "l_key=" + app.getUserModel().getKey() + "&rideId=" + rideId;
        routeHelper.postRequest(url, reqParams);
    }


    /**
     * 获取到行程之后打开对应的页面
     */
    void openRouteScreen(RouteModel model) {
        // Example: status 1 with currentRole 2 opens OrderDoingActivity; status 1 with any other
        // role opens RouteDetailActivity directly under the extra key model and leaves cls null;
        // unlisted statuses open nothing.
        Class<?> cls = null;
        switch (model.status) {
            case 0:
                cls = RouteReadyingActivity.class;
                break;
            case 1:
                if (model.currentRole == 2) {
                    cls = OrderDoingActivity.class;
                } else {
                    ActivityHistory.finishAllOfClass(RouteReadyingActivity.class);
                    Intent i = new Intent(context, RouteDetailActivity.class);
                    i.putExtra("model", model);
                    startActivity(i);
                }
                break;
            case -1:
            case 2:
            case 3:
                cls = OrderResultActivity.class;
                break;
        }

        // Before a later stage opens, earlier-stage screens are closed: OrderDoing closes
        // RouteReadying, and OrderResult closes RouteReadying, OrderDoing and RouteDetail.
        if (cls != null) {
            if (cls.getName().equals(OrderDoingActivity.class.getName())) {
                ActivityHistory.finishFromClass(RouteReadyingActivity.class);
            } else if (cls.getName().equals(OrderResultActivity.class.getName())) {
                ActivityHistory.finishFromClass(RouteReadyingActivity.class);
                ActivityHistory.finishFromClass(OrderDoingActivity.class);
                ActivityHistory.finishFromClass(RouteDetailActivity.class);
            }
            Intent intent = new Intent(context, cls);
            // Screens chosen here receive the model under route_model, unlike RouteDetailActivity
            // above.
            intent.putExtra("route_model", model);
            startActivity(intent);
        }

        // Runs for every status, including ones that open no screen.
        DialogUtil.dismissDialog(context, dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finishDelayed();
    }

    /**
     * 进行一个界面执行结束
     */
    final void finishDelayed() {
        // The isFinishing check means several triggers, such as a click followed by a dismissal,
        // call finish only once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        // Nulling the dialog makes a still-pending show task skip showing it.
        CommonDialog.dismissDialog(commonDialog);
        commonDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.info("来了新消息：" + intent.getStringExtra("msg"));
        String old = message;
        loadExtras(intent);
        // Only a changed message re-runs showRideDialog; a repeated message still updates rideId
        // and the show flag but leaves the dialog as it is.
        if (!TextUtils.equals(old, message)) {
            showRideDialog();
        }
    }
}
