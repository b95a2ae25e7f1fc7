/*
 * Shows a ride order that is in progress and lets the user go back or start cancelling it.
 * onCreate binds the layout fields, then takes a RouteModel from the launching intent. When none
 * is passed, it posts a request whose reply arrives in FreeRideHttpAction and is stored in route.
 * bindRouteData copies route into the views and into status, and status then decides whether the
 * cancel button opens the confirmation dialog, which passes the same route on to CancelActivity.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.components.myview.DetailView;
import com.altavio.components.myview.InfoView;
import com.altavio.models.RouteModel;
import com.altavio.utils.NumUtils;
import com.altavio.utils.httphelper.GetModelHelper;

import org.json.JSONObject;

/*
 * 点击可取消订单，进入取消订单页面
 * */

public class OrderDoingActivity extends BaseActivity implements View.OnClickListener {

    //当前订单的状态
    private int status;
    @Bind(R.id.order_user_info_view)
    InfoView userInfoView;
    @Bind(R.id.tv_order_doing_time)
    TextView timeView;
    @Bind(R.id.tv_order_doing_start_addr)
    TextView startAddrView;
    @Bind(R.id.tv_order_doing_end_addr)
    TextView endAddrView;
    @Bind(R.id.tv_order_doing_order_total_money)
    TextView totalMoneyView;

    @Bind(R.id.tr_play_money)
    TableRow playMoneyRow;

    //是否是免费单
    @Bind(R.id.tl_is_free)
    TableLayout freeTable;

    @Bind(R.id.ll_is_kuacheng)
    LinearLayout kuachengLayout;

    @Bind(R.id.tr_order_doing_fundraiser_root)
    TableRow fundraiserRow;
    @Bind(R.id.tv_order_doing_fundraiser_money)
    TextView fundraiserMoneyView;
    @Bind(R.id.tv_order_doing_no_pay_money)
    TextView noPayMoneyView;

    @Bind(R.id.detail_view)
    DetailView detailView;

    /**
     * Built on the first cancel click while status is 1, then reused on later clicks.
     */
    CommonDialog cancelDialog;

    RouteModel route;

    private String requestParams;
    private FreeRideHttpAction routeHttpAction;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_doing);
        ButterKnife.bind(this);
        // A RouteModel passed under route_model skips the network request; otherwise status stays
        // 0 until the reply is bound.
        route = (RouteModel) getIntent().getSerializableExtra("route_model");
        if (route == null) {
            fetchRoute();
        } else {
            bindRouteData();
        }
        setClickListeners();
    }

    /**
     * Does nothing while route is null. For example, fee 20 with crowdfunding 5 shows the
     * fundraiser row with a minus sign before the formatted 5, and an unpaid amount of 15, both
     * formatted by NumUtils.formatFloat.
     */
    private void bindRouteData() {
        if (route != null) {
            status = route.status;
            detailView.setViewData(route);
            detailView.hideGenderLimit();
            userInfoView.setViewDatas(route);
            timeView.setText(route.timeDistance);
            startAddrView.setText(route.startAddress);
            endAddrView.setText(route.endAddress);
            totalMoneyView.setText(NumUtils.formatFloat(route.fee));

            if (route.crowdfundingTotalAmount > 0) {
                fundraiserRow.setVisibility(View.VISIBLE);
                fundraiserMoneyView.setText(String.format("-%s", NumUtils.formatFloat(route.crowdfundingTotalAmount)));
            } else {
                fundraiserRow.setVisibility(View.GONE);
            }
            noPayMoneyView.setText(NumUtils.formatFloat(route.fee - route.crowdfundingTotalAmount));
            //免费
            if (route.fee < 1.0f) {
                // A fee below 1.0 hides the fee table; otherwise the table is shown, and type 1
                // hides the play money row.
                freeTable.setVisibility(View.GONE);
            } else {
                freeTable.setVisibility(View.VISIBLE);
                if (route.type == 1) {
                    playMoneyRow.setVisibility(View.GONE);
                } else {
                    playMoneyRow.setVisibility(View.VISIBLE);
                }
            }
            // distanceType 2 overrides the fee table choice made above, hiding the table and
            // showing kuachengLayout; no branch here hides kuachengLayout, so in other cases it
            // keeps the layout's visibility.
            if (route.distanceType == 2) {
                freeTable.setVisibility(View.GONE);
                kuachengLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setClickListeners() {
        findViewById(R.id.tv_order_doing_back).setOnClickListener(this);
        findViewById(R.id.tv_order_doing_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_order_doing_back:
                finish();
                break;
            case R.id.tv_order_doing_cancel:
                showCancelDialog();
                break;
        }
    }

    private void showCancelDialog() {
        // Only status 1 opens the dialog; any other status, including 0 before data is bound,
        // makes the cancel click do nothing.
        switch (status) {
            case 1:
                if (cancelDialog == null) {
                    final String msg = getString(R.string.msg_cancelRoute);
                    cancelDialog = new CommonDialog(this, msg, "联系过了", "不取消了");
                    cancelDialog.setOkClickListener(null);
                    // The listener set as the cancel click, not the ok click, dismisses the dialog
                    // and opens CancelActivity; it reads the route field when clicked, so it
                    // passes the order loaded at that moment.
                    cancelDialog.setCancelClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            cancelDialog.dismiss();
                            Intent i = new Intent(OrderDoingActivity.this, CancelActivity.class);
                            i.putExtra("route_model", route);
                            startActivity(i);
                        }
                    });
                }
                cancelDialog.show();
                break;
        }
    }

    /**
     * 获取预约中的订单
     */
    public void fetchRoute() {
        BaseActivity.showProgress(this);
        // The helper and the request body are built once and reused, so a later call sends the key
        // read on the first call.
        if (routeHttpAction == null) {
            routeHttpAction = new FreeRideHttpAction(this, RouteModel.class);
        }
        if (TextUtils.isEmpty(requestParams)) {
            requestParams = "l_key=" + app.getUserModel().getKey();
        }
        routeHttpAction.postRequest("http://app.carpool.example:8082/ride/rideService.jws?checkMyRide", requestParams);
    }

    class FreeRideHttpAction extends GetModelHelper<RouteModel> {

        public FreeRideHttpAction(Context activity, Class<RouteModel> classtype) {
            super(activity, classtype);
        }

        /**
         * Called with the parsed model; a null response means there is no pending order, so a
         * toast is shown and the activity closes.
         */
        @Override
        public void onModelLoaded(RouteModel response, JSONObject object) {
            BaseActivity.hideProgress();
            if (response == null) {
                T.showShortToast(OrderDoingActivity.this, "没有正在预约中的订单");
                finish();
            } else {
                route = response;
                bindRouteData();
            }
        }

        /**
         * A failed request also closes the activity, after hiding the progress shown in
         * fetchRoute.
         */
        @Override
        public void onFailure(String errorCode) {
            BaseActivity.hideProgress();
            finish();
        }
    }
}
