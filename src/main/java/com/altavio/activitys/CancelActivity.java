/*
 * Lets the passenger or driver of a ride cancel it, choosing whether the cause lies with
 * themselves or the other party and giving a reason. onCreate reads the route from the intent,
 * sets role-dependent titles and requests the reason labels, whose response fills two check-box
 * groups, one per side. Choosing a side, ticking a label or typing text all update the shared
 * fields isMyCancel, cancelReasonType and cancelReason and toggle the submit button. Submit opens
 * a confirmation dialog whose OK posts the cancellation; on success the route is marked cancelled
 * and, after a delay, the order screens close and the result screen opens.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelin.frame.components.ActivityHistory;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.L;
import com.altavio.R;
import com.altavio.activitys.fragmentactivity.RouteDetailActivity;
import com.altavio.activitys.user.LetoAgreementWebView;
import com.altavio.components.AutoNextLineLinearLayout;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.components.listeners.MyTextWatcher;
import com.altavio.models.LabelModel;
import com.altavio.models.RouteModel;
import com.altavio.utils.httphelper.GetModelHelper;
import com.altavio.utils.httphelper.SimpleHelper;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class CancelActivity extends BaseActivity {
    private static final int REQUEST_CODE = 1001;
    @Bind(R.id.my_cancel)
    LinearLayout myCancelLayout;
    @Bind(R.id.driver_cancel)
    LinearLayout driverCancelLayout;
    @Bind(R.id.cancel_rule)
    TextView cancelRuleView;
    @Bind(R.id.my_cancel_result)
    LinearLayout myCancelResult;
    @Bind(R.id.driver_cancel_result)
    LinearLayout driverCancelResult;
    @Bind(R.id.rule_my_labels)
    AutoNextLineLinearLayout myLabels;
    @Bind(R.id.rule_driver_labels)
    AutoNextLineLinearLayout driverLabels;
    @Bind(R.id.et_my_result)
    EditText myResult;
    @Bind(R.id.et_driver_result)
    EditText driverResult;
    @Bind(R.id.iv_my_choose)
    ImageView myChoose;
    @Bind(R.id.iv_driver_choose)
    ImageView driverChoose;
    @Bind(R.id.btn_sure)
    Button submitButton;
    @Bind(R.id.tv_other)
    TextView otherTextView;
    /**
     * Route passed in by start under the key route_model; when it is null the defaults remain, so
     * orderId stays empty and the user is treated as a passenger.
     */
    RouteModel route;
    boolean isDriver = false;
    /**
     * Selects the side at fault: true for the user's own reasons, false for the other party's; it
     * decides which text field is read on confirm and is sent as cancelReasonType 1 or 2.
     */
    boolean isMyCancel = true;
    String orderId = "";
    LinearLayout containerLayout;
    LinearLayout extraLayout;
    CommonDialog confirmDialog;
    /**
     * Text of the ticked label; cleared whenever a group's checks are cleared, and replaced on
     * confirm by typed text when that text is not blank.
     */
    String cancelReason = "";
    String cancelReasonType = "1";
    private TranslateAnimation slideInAnimation;
    private TranslateAnimation slideOutAnimation;
    private List<String> passengerMineReasons;
    private List<String> passengerOtherReasons;
    private List<String> driverMineReasons;
    private List<String> driverOtherReasons;

    /**
     * The route is put as an extra that onCreate reads back with getSerializableExtra and casts to
     * RouteModel.
     */
    public static void start(final Context context, RouteModel route) {
        Intent it = new Intent(context, CancelActivity.class);
        it.putExtra("route_model", route);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_cancel);
        // Binding must follow setContentView so the generated binder can find the views of this
        // layout.
        ButterKnife.bind(this);
        this.route = (RouteModel) getIntent().getSerializableExtra("route_model");
        if (route != null) {
            // currentRole 1 marks the driver; any other value gives the passenger role.
            isDriver = route.currentRole == 1;
            orderId = route.id;
        }

        initView();
        addTextWatchers();
    }

    private void initView() {
        // An empty order id is only logged; the screen still loads and a submit would send an
        // empty rideId.
        if (TextUtils.isEmpty(orderId)) {
            L.info("数据异常：订单ID 为空");
        }
        // The option for the other party names it: a driver sees the passenger option, a passenger
        // the driver option.
        if (isDriver) {
            setTitleText(R.string.driver_cancel);
            otherTextView.setText(getString(R.string.passenger_cancel_result));
        } else {
            setTitleText(R.string.passenger_cancel);
            otherTextView.setText(getString(R.string.driver_cancel_result));
        }

        // Slides the revealed panel from 10% of its own height above its place down to its resting
        // position over 500 ms.
        slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.1f,
                Animation.RELATIVE_TO_SELF, 0f);
        slideInAnimation.setDuration(500);
        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -0.1f);
        slideOutAnimation.setDuration(500);

        loadLabels();
    }

    private void addTextWatchers() {
        myResult.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChange(String text) {
                updateSubmitState(text, true);
            }
        });

        driverResult.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChange(String text) {
                updateSubmitState(text, false);
            }
        });

    }

    /**
     * Typing in either field clears that side's label checks and cancelReason, since typed text
     * and a ticked label are alternatives; submit is enabled only while the text is non-empty,
     * e.g. typing one character enables it and deleting it disables it again.
     */
    private void updateSubmitState(String text, boolean isMyCancel) {
        clearRuleChecks(isMyCancel ? myLabels : driverLabels);
        if (text.length() > 0) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Each child is expected to be a rule item inflated by addRuleItem and to contain a cb_rule
     * check box.
     */
    private void clearRuleChecks(AutoNextLineLinearLayout layout) {
        for (int i = 0; i< layout.getChildCount();i++) {
            LinearLayout child = (LinearLayout) layout.getChildAt(i);
            CheckBox box = (CheckBox) child.findViewById(R.id.cb_rule);
            box.setChecked(false);
        }
        cancelReason = "";
    }

    @OnClick(R.id.my_cancel)
    public void onMyCancelClick() {
        isMyCancel = true;
        cancelReasonType = "1";
        // Passing empty text clears this side's labels and disables submit until a label is ticked
        // or text is typed.
        updateSubmitState("", isMyCancel);

        // The other side's typed text is wiped so input from only one side remains.
        driverResult.setText("");
        switchMode(myCancelResult, driverCancelResult,
                myChoose);

        // A disabled row does not fire its click handler, so tapping the already chosen side does
        // not replay the animation or reset its input.
        myCancelLayout.setEnabled(false);
        driverCancelLayout.setEnabled(true);
    }

    @OnClick(R.id.driver_cancel)
    public void onDriverCancelClick() {
        isMyCancel = false;
        cancelReasonType = "2";
        updateSubmitState("", isMyCancel);

        myResult.setText("");
        switchMode(driverCancelResult, myCancelResult,
                driverChoose);

        myCancelLayout.setEnabled(true);
        driverCancelLayout.setEnabled(false);
    }

    /**
     * Shows in with the slide-in animation, hides out, and leaves only the given tick image
     * visible.
     */
    private void switchMode(LinearLayout in, LinearLayout out, ImageView checkBox) {
        in.startAnimation(slideInAnimation);
        in.setVisibility(View.VISIBLE);
        out.setVisibility(View.GONE);

        myChoose.setVisibility(View.GONE);
        driverChoose.setVisibility(View.GONE);
        checkBox.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.cancel_rule)
    public void onCancelRuleClick() {
        Intent intent = new Intent(this, LetoAgreementWebView.class);
        intent.putExtra("pointNum", 9);
        intent.putExtra("isUserPoint", true);
        startActivity(intent);
    }

    @OnClick(R.id.btn_sure)
    public void onSubmitClick() {
        // The dialog is built once and reused; its OK listener reads isMyCancel and the fields at
        // click time, so choices made after the first submit still apply.
        if (confirmDialog == null) {
            confirmDialog = new CommonDialog(CancelActivity.this,
                    "告诉我们真实原因，可以为你匹配更合适的车主哦", "返回修改",
                    "确定");
            confirmDialog.setCancelClickListener(null);
            confirmDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Non-blank typed text wins over a ticked label; blank text keeps the label
                    // already in cancelReason.
                    String reason = (isMyCancel ? myResult : driverResult)
                            .getText().toString().trim();
                    if (!TextUtils.isEmpty(reason)) {
                        cancelReason = reason;
                    }

                    // The loading dialog is kept in BaseActivity's shared field so that
                    // cancelHelper's callbacks can dismiss it.
                    BaseActivity.loadingDialog = DialogUtil.showLoadingDialog(context, "提交中…");
                    // 取消订单
                    String cancelParam = "rideId=" + orderId
                            + "&cancelReason=" + encodeParam(cancelReason) + "&l_key="
                            + lKey + "&cancelReasonType="
                            + cancelReasonType;
                    // Only the reason is URL-encoded because it is free text that may contain
                    // spaces, ampersands or non-ASCII characters.
                    cancelHelper
                            .postRequest(
                                    "http://service.example:8082/ride/rideService.jws?cancel",
                                    cancelParam);
                    confirmDialog.dismiss();
                }

            });
        }
        confirmDialog.show();
    }

    /**
     * Every Java platform must support UTF-8, so the checked exception cannot occur in practice
     * and is rethrown unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    SimpleHelper cancelHelper = new SimpleHelper(this) {

        /**
         * 取消订单成功
         */
        @Override
        public void onSuccess(JSONObject result) throws Exception {

            DialogUtil.dismissDialogWithMessage(CancelActivity.this.context, BaseActivity.loadingDialog, "取消订单成功");
            // Status -1 is set on the route before it is passed on to the result screen.
            route.status = -1;
            // The success message stays on screen for the 1500 ms delay before the screens are
            // closed.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Closes all open order-in-progress and route-detail screens so back
                    // navigation cannot return to the cancelled order.
                    ActivityHistory.finishAllOfClass(OrderDoingActivity.class);
                    ActivityHistory.finishAllOfClass(RouteDetailActivity.class);
                    startActivity(new Intent(CancelActivity.this, OrderResultActivity.class)
                            .putExtra("route_model",
                                    route));
                    CancelActivity.this.finish();
                }
            }, 1500);

        }

        /**
         * 取消订单失败
         */
        @Override
        public void onFailure(String Error) {
            DialogUtil.dismissDialogWithMessage(CancelActivity.this.context, BaseActivity.loadingDialog, Error);
        }

    };

    /**
     * Requests all four reason lists at once, comma-separated in type, although bindLabels uses
     * only the pair for the current role.
     */
    public void loadLabels() {
        String labelsParams = "type=rideCancelReasonForPassengerOfMine,"
                + "rideCancelReasonForPassengerOfOther,"
                + "rideCancelReasonForDriverOfMine,"
                + "rideCancelReasonForDriverOfOther" + "&l_key="
                + lKey;
        labelHelper.postRequest(
                "http://service.example:8082/resource/resourceService.jws?getSource",
                labelsParams);
    }

    /**
     * The role picks which pair of lists is used; reasons on the user's own side always go to
     * myLabels and reasons about the other party to driverLabels.
     */
    private void bindLabels(LabelModel labels) {
        passengerMineReasons = labels.getRideCancelReasonForPassengerOfMine();
        passengerOtherReasons = labels.getRideCancelReasonForPassengerOfOther();
        driverMineReasons = labels.getRideCancelReasonForDriverOfMine();
        driverOtherReasons = labels.getRideCancelReasonForDriverOfOther();
        if (isDriver) {
            for (int i = 0; i < driverMineReasons.size(); i++) {
                addRuleItem(myLabels, driverMineReasons.get(i));
            }
            for (int i = 0; i < driverOtherReasons.size(); i++) {
                addRuleItem(driverLabels, driverOtherReasons.get(i));
            }
        } else {
            for (int i = 0; i < passengerMineReasons.size(); i++) {
                addRuleItem(myLabels, passengerMineReasons.get(i));
            }
            for (int i = 0; i < passengerOtherReasons.size(); i++) {
                addRuleItem(driverLabels, passengerOtherReasons.get(i));
            }
        }
    }

    /**
     * Each label becomes an inflated rule item whose check box behaves like a radio choice within
     * its group.
     */
    private void addRuleItem(final AutoNextLineLinearLayout layout, String label) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.item_grid_rule, null);
        final CheckBox box = (CheckBox) v.findViewById(R.id.cb_rule);
        box.setText(label);
        layout.addView(v);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets every box in the group and cancelReason, which are set again
                // below from the tapped box.
                clearRuleChecks(layout);
                if (isMyCancel) {
                    myResult.setText("");
                } else {
                    driverResult.setText("");
                }
                // The box is forced on, so tapping an already ticked box keeps it ticked instead
                // of toggling it off.
                box.setChecked(true);
                cancelReason = box.getText().toString();
                // A ticked label is enough to submit even with the text field empty.
                submitButton.setEnabled(true);
            }
        });
    }

    // 标签有关的代码
    private GetModelHelper<LabelModel> labelHelper = new GetModelHelper<LabelModel>(
            CancelActivity.this, LabelModel.class) {
        // A failed label request only shows a message; both groups stay empty and the user can
        // still type a reason.
        @Override
        public void onFailure(String result) {
            CancelActivity.this.showMessage("获取标签失败");
        }

        /**
         * 获取标签成功
         */
        @Override
        public void onModelLoaded(final LabelModel model,
                                  JSONObject originalJson) {
            // A null model leaves both groups empty.
            if (model != null) {
                bindLabels(model);
            }
        }
    };

    /**
     * A confirmation dialog still showing is dismissed first so its window is not left attached to
     * the finishing activity.
     */
    @Override
    public void finish() {
        if (confirmDialog != null) {
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
        }
        super.finish();
    }
}
