/*
 * Shows a finished ride order: route, the other party, fare and crowdfunding, cancel reason,
 * praise and complaint, in the driver's or passenger's panel chosen by currentRole. The route
 * passed in the intent is drawn at once. onResume then posts the detail request on every return to
 * the page, and the reply replaces route, sets praise and redraws through showRoute. Buttons lead
 * to the pay breakdown, the contributor list, the praise picker (whose choice is posted, then
 * reloaded) and the complaint page.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.altavio.R;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.altavio.models.RouteModel;
import com.altavio.models.UserModel;
import com.altavio.utils.NumUtils;
import com.altavio.utils.httphelper.GetModelHelper;
import com.altavio.utils.httphelper.SimpleHelper;

import java.util.Map;

import org.json.JSONObject;

/**
 * 订单结束页面：已取消、已送达、已评价的顺风车
 */
public class OrderResultActivity extends BaseActivity implements View.OnClickListener {

    private RouteModel route;
    /**
     * Filled only from the detail reply, so the praise line stays blank until the first load.
     */
    private String praise = "";
    /**
     * The first four are bound in showRoute to the current role's panel and stay null until it
     * runs.
     */
    private TextView stateText, cancelText, feeText, praiseButton, routeText, otherText, praiseText, complaintText;
    private Button payButton, fundingButton, complainButton;
    private GetModelHelper<RouteModel> detailHelper;

    /**
     * The route goes in as a Serializable extra under the key onCreate reads back.
     */
    public static void start(Context context, RouteModel route) {
        Intent it = new Intent(context, OrderResultActivity.class);
        it.putExtra("route_model", route);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_result);
        initTitle(R.string.order_detail);
        routeText = (TextView) findViewById(R.id.tv_order_result_route);
        otherText = (TextView) findViewById(R.id.tv_order_result_other);
        praiseText = (TextView) findViewById(R.id.tv_praise_score);
        complaintText = (TextView) findViewById(R.id.tv_order_result_complaint);
        payButton = (Button) findViewById(R.id.btn_order_result_pay);
        fundingButton = (Button) findViewById(R.id.btn_order_result_funding);
        complainButton = (Button) findViewById(R.id.btn_order_result_complain);
        for (int id : new int[]{R.id.btn_order_result_pay, R.id.btn_order_result_funding, R.id.btn_order_result_complain,
                R.id.tv_face_11, R.id.tv_face_11p}) {
            findViewById(id).setOnClickListener(this);
        }

        route = (RouteModel) getIntent().getSerializableExtra("route_model");
        // Without a route nothing is drawn, and loadDetail also returns early, so the page stays
        // empty.
        if (route != null) {
            showRoute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, so a praise or complaint made on another page shows up here.
        loadDetail();
    }

    private boolean isDriver() {
        // Role 1 is the driver; any other value is handled as the passenger.
        return route.currentRole == 1;
    }

    /** 订单的另一方 */
    private UserModel otherUser() {
        UserModel me = app.getUserModel();
        // When the logged-in user owns the ride, the other party is the applicant; otherwise,
        // including when either side is missing, it is the owner, which may itself be null.
        if (route.owner != null && me != null && TextUtils.equals(route.owner.getId(), me.getId())) {
            return route.applyOwner;
        }
        return route.owner;
    }

    private void showRoute() {
        // 车主与乘客各看自己的一块（乘客的在 order_result_passenger）
        boolean driver = isDriver();
        findViewById(R.id.ll_order_result_driver).setVisibility(driver ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_order_result_passenger).setVisibility(driver ? View.GONE : View.VISIBLE);
        // Each role's panel has its own copy of these views; rebinding on every call follows a
        // role change in a reloaded route.
        stateText = (TextView) findViewById(driver ? R.id.tv_who_cancel : R.id.tv_who_cancel1);
        cancelText = (TextView) findViewById(driver ? R.id.tv_cancel_result : R.id.tv_cancel_result1);
        feeText = (TextView) findViewById(driver ? R.id.tv_money1 : R.id.tv_money11);
        praiseButton = (TextView) findViewById(driver ? R.id.tv_face_11 : R.id.tv_face_11p);
        String state;
        // Statuses -1, 2 and 3 have fixed texts; any other status uses the server's statusText, or
        // a fallback when that is empty.
        switch (route.status) {
            case -1:
                state = "订单已取消";
                break;
            case 2:
                state = "已送达";
                break;
            case 3:
                state = "已完成";
                break;
            default:
                state = TextUtils.isEmpty(route.statusText) ? "订单状态已改变" : route.statusText;
        }
        stateText.setText(state);
        routeText.setText(String.format("%s\n%s → %s", route.startTime == null ? "" : route.startTime,
                route.startAddress, route.endAddress));
        UserModel other = otherUser();
        otherText.setText(other == null ? "" : (isDriver() ? "乘客：" : "车主：") + other.getFullName());
        // A fee below 1 or free == 1 shows as free, e.g. 0.5 gives 免费; otherwise the fee is shown,
        // with the funding part appended only when the total is above 0.
        feeText.setText(route.fee < 1f || route.free == 1 ? "免费" : "车费：" + NumUtils.formatFloat(route.fee) + "元"
                + (route.crowdfundingTotalAmount > 0 ? "，助力" + NumUtils.formatFloat(route.crowdfundingTotalAmount) + "元" : ""));

        Map<String, String> cancel = route.getCancelReason();
        // The reason appears only for status -1 with a non-empty reason; getCancelReason must
        // return a non-null map.
        cancelText.setText(route.status == -1 && !TextUtils.isEmpty(cancel.get("reason")) ? "取消原因：" + cancel.get("reason") : "");
        praiseText.setText(TextUtils.isEmpty(praise) ? "" : "评价：" + praise);
        Map<String, String> complaint = route.getRideComplaint();
        // Any entry counts as a complaint; its text uses reason, or otherReason when reason is
        // empty.
        boolean complained = !complaint.isEmpty();
        complaintText.setText(!complained ? "" : "已投诉：" + (TextUtils.isEmpty(complaint.get("reason"))
                ? complaint.get("otherReason") : complaint.get("reason")));

        // Pay shows from status 2 upward and praise only at exactly 2; complain needs an applicant
        // and no earlier complaint.
        boolean done = route.status >= 2;
        payButton.setVisibility(done ? View.VISIBLE : View.GONE);
        fundingButton.setVisibility(route.crowdfundingList != null && !route.crowdfundingList.isEmpty() ? View.VISIBLE : View.GONE);
        praiseButton.setVisibility(route.status == 2 ? View.VISIBLE : View.GONE);
        complainButton.setVisibility(route.applyOwner != null && !complained ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == payButton) {
            showPayDetail();
        } else if (v == fundingButton) {
            Intent i = new Intent(this, FundingUserActivity.class);
            i.putExtra("list", route.crowdfundingList);
            i.putExtra("fee", NumUtils.formatFloat(route.crowdfundingTotalAmount));
            UserModel me = app.getUserModel();
            i.putExtra("is_me", route.owner != null && me != null && TextUtils.equals(route.owner.getId(), me.getId()));
            startActivity(i);
        } else if (v.getId() == R.id.tv_face_11 || v.getId() == R.id.tv_face_11p) {
            // The listener is set statically before the picker opens; an empty selection sends
            // nothing.
            LeaveMsgActivity.setSelectListener(new LeaveMsgActivity.OnSelectMsgListener() {
                @Override
                public void onMessageSelected(String selectedMsg) {
                    if (!TextUtils.isEmpty(selectedMsg)) {
                        sendPraise(selectedMsg);
                    }
                }
            });
            // Passes the current praise and whether the viewer is the passenger.
            LeaveMsgActivity.start(this, praise, !isDriver());
        } else if (v == complainButton) {
            Intent i = new Intent(this, PullBlackActivity.class);
            // 投诉页读 isDriver 为“被投诉的一方是车主”
            i.putExtra("isDriver", !isDriver());
            i.putExtra("rideId", route.id);
            startActivity(i);
        }
    }

    private void showPayDetail() {
        float funding = route.crowdfundingTotalAmount;
        Intent i = new Intent(this, PayDetailActivity.class);
        i.putExtra("free", route.free);
        // free_before is the opposite of the free flag: free 1 gives 0, anything else gives 1.
        i.putExtra("free_before", route.free == 1 ? 0 : 1);
        i.putExtra("isDriver", isDriver());
        // 2 when there is funding, else 1.
        i.putExtra("chooseType", funding > 0 ? 2 : 1);
        i.putExtra("money", NumUtils.formatFloat(route.fee));
        i.putExtra("funding", NumUtils.formatFloat(funding));
        i.putExtra("allMoney", NumUtils.formatFloat(route.fee));
        // Fee minus funding, not below 0; e.g. fee 20 with funding 25 gives 0, with funding 5
        // gives 15.
        i.putExtra("allMoney1", NumUtils.formatFloat(Math.max(0f, route.fee - funding)));
        i.putExtra("driverFree", NumUtils.formatFloat(route.fee));
        i.putExtra("driverFree1", NumUtils.formatFloat(Math.max(0f, route.fee - funding)));
        startActivity(i);
    }

    /**
     * Only the content is encoded; userKey and route.id are appended as they are.
     */
    private void sendPraise(String content) {
        loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        new SimpleHelper(this) {
            @Override
            public void onSuccess(JSONObject json) throws Exception {
                DialogUtil.dismissDialogWithMessage(context, loadingDialog, "评价成功");
                // 关闭加载框会取消本页面的请求，故在其后再刷新
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        loadDetail();
                    }
                });
            }

            @Override
            public void onFailure(String message) {
                DialogUtil.dismissDialogWithMessage(context, loadingDialog, message);
            }
        }.postRequest("http://api.example:8082/ride/rideService.jws?praise",
                "l_key=" + userKey + "&rideId=" + route.id + "&content=" + Uri.encode(content));
    }

    private void loadDetail() {
        // Nothing to ask for without a ride id.
        if (route == null || TextUtils.isEmpty(route.id)) {
            return;
        }
        // Created once and reused for each reload.
        if (detailHelper == null) {
            detailHelper = new GetModelHelper<RouteModel>(this, RouteModel.class) {
                @Override
                public void onModelLoaded(RouteModel model, JSONObject json) {
                    route = model;
                    // optString gives "" when the key is absent, which clears the praise line.
                    praise = json.optString("praise");
                    showRoute();
                }

                @Override
                public void onFailure(String message) {
                    showToast(message);
                }
            };
        }
        detailHelper.postRequest("http://api.example:8082/ride/rideService.jws?detail",
                "l_key=" + userKey + "&rideId=" + route.id);
    }
}
