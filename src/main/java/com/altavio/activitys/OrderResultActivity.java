package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
    private String praise = "";
    private LinearLayout body;
    private TextView stateText, routeText, otherText, feeText, noteText;
    private Button payButton, fundingButton, praiseButton, complainButton;
    private GetModelHelper<RouteModel> detailHelper;

    public static void start(Context context, RouteModel route) {
        Intent it = new Intent(context, OrderResultActivity.class);
        it.putExtra("route_model", route);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scroll = new ScrollView(this);
        body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        body.setPadding(pad, pad, pad, pad);
        scroll.addView(body);
        setContentView(scroll);

        addText("返回").setOnClickListener(this);
        stateText = addText("");
        stateText.setTextSize(20);
        routeText = addText("");
        otherText = addText("");
        feeText = addText("");
        noteText = addText("");
        payButton = addButton("费用明细");
        fundingButton = addButton("助力详情");
        praiseButton = addButton("评价Ta");
        complainButton = addButton("投诉");

        route = (RouteModel) getIntent().getSerializableExtra("route_model");
        if (route != null) {
            showRoute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadDetail();
    }

    private TextView addText(String text) {
        TextView v = new TextView(this);
        v.setText(text);
        v.setPadding(0, 8, 0, 8);
        body.addView(v);
        return v;
    }

    private Button addButton(String text) {
        Button b = new Button(this);
        b.setText(text);
        b.setOnClickListener(this);
        body.addView(b);
        return b;
    }

    private boolean isDriver() {
        return route.currentRole == 1;
    }

    /** 订单的另一方 */
    private UserModel otherUser() {
        UserModel me = app.getUserModel();
        if (route.owner != null && me != null && TextUtils.equals(route.owner.getId(), me.getId())) {
            return route.applyOwner;
        }
        return route.owner;
    }

    private void showRoute() {
        String state;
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
        feeText.setText(route.fee < 1f ? "免费" : "车费：" + NumUtils.formatFloat(route.fee) + "元"
                + (route.crowdfundingTotalAmount > 0 ? "，助力" + NumUtils.formatFloat(route.crowdfundingTotalAmount) + "元" : ""));

        StringBuilder note = new StringBuilder();
        Map<String, String> cancel = route.getCancelReason();
        if (route.status == -1 && !TextUtils.isEmpty(cancel.get("reason"))) {
            note.append("取消原因：").append(cancel.get("reason")).append('\n');
        }
        if (!TextUtils.isEmpty(praise)) {
            note.append("评价：").append(praise).append('\n');
        }
        Map<String, String> complaint = route.getRideComplaint();
        boolean complained = !complaint.isEmpty();
        if (complained) {
            note.append("已投诉：").append(TextUtils.isEmpty(complaint.get("reason")) ? complaint.get("otherReason")
                    : complaint.get("reason"));
        }
        noteText.setText(note.toString().trim());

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
        } else if (v == praiseButton) {
            LeaveMsgActivity.setSelectListener(new LeaveMsgActivity.OnSelectMsgListener() {
                @Override
                public void onMessageSelected(String selectedMsg) {
                    if (!TextUtils.isEmpty(selectedMsg)) {
                        sendPraise(selectedMsg);
                    }
                }
            });
            LeaveMsgActivity.start(this, praise, !isDriver());
        } else if (v == complainButton) {
            Intent i = new Intent(this, PullBlackActivity.class);
            i.putExtra("isDriver", isDriver());
            i.putExtra("rideId", route.id);
            startActivity(i);
        } else {
            finish();
        }
    }

    private void showPayDetail() {
        float funding = route.crowdfundingTotalAmount;
        Intent i = new Intent(this, PayDetailActivity.class);
        i.putExtra("free", route.free);
        i.putExtra("free_before", route.free == 1 ? 0 : 1);
        i.putExtra("isDriver", isDriver());
        i.putExtra("chooseType", funding > 0 ? 2 : 1);
        i.putExtra("money", NumUtils.formatFloat(route.fee));
        i.putExtra("funding", NumUtils.formatFloat(funding));
        i.putExtra("allMoney", NumUtils.formatFloat(route.fee));
        i.putExtra("allMoney1", NumUtils.formatFloat(Math.max(0f, route.fee - funding)));
        i.putExtra("driverFree", NumUtils.formatFloat(route.fee));
        i.putExtra("driverFree1", NumUtils.formatFloat(Math.max(0f, route.fee - funding)));
        startActivity(i);
    }

    private void sendPraise(String content) {
        loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        new SimpleHelper(this) {
            @Override
            public void onSuccess(JSONObject json) throws Exception {
                DialogUtil.dismissDialogWithMessage(context, loadingDialog, "评价成功");
                // 关闭加载框会取消本页面的请求，故在其后再刷新
                body.post(new Runnable() {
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
                "l_key=" + userKey + "&rideId=" + route.id + "&content=" + content);
    }

    private void loadDetail() {
        if (route == null || TextUtils.isEmpty(route.id)) {
            return;
        }
        if (detailHelper == null) {
            detailHelper = new GetModelHelper<RouteModel>(this, RouteModel.class) {
                @Override
                public void onModelLoaded(RouteModel model, JSONObject json) {
                    route = model;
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
