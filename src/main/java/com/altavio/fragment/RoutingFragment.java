/*
 * Shows the route passed in its arguments on a map, in an info view, and in a detail view inside a
 * sliding drawer, and lets the user confirm arrival or start a cancellation. newInstance stores
 * the RouteModel in the arguments; createView binds the views, reads the model back and hands it
 * to bindRoute. The reach button opens one of two confirmation dialogs, chosen by the free-ride
 * checkbox, and both lead to submitRideApply. On success, submitRideApply opens the order result
 * screen and finishes the activity. The map view follows the fragment's resume, pause and view
 * destruction.
 */
package com.altavio.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.renrelin.frame.components.DialogUtil;
import com.altavio.R;
import com.altavio.activitys.CancelActivity;
import com.altavio.activitys.OrderResultActivity;
import com.altavio.components.MultiDirectionSlidingDrawer;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.components.listeners.ListVoicePlayListener;
import com.altavio.components.myview.DetailView;
import com.altavio.components.myview.InfoView;
import com.altavio.components.myview.RouteMapView;
import com.altavio.models.RouteModel;
import com.altavio.utils.httphelper.SimpleHelper;

import org.json.JSONObject;

public class RoutingFragment extends BaseFragment {

    @Bind(R.id.tv_left_back) TextView tvLeftBack;
    @Bind(R.id.tv_logo)      TextView tvLogo;
    @Bind(R.id.tv_right_ok)  TextView tvRightOk;

    @Bind(R.id.infoView)        InfoView                   infoView;
    @Bind(R.id.routeMapView)    RouteMapView               routeMapView;
    @Bind(R.id.detailView)      DetailView                 detailView;
    @Bind(R.id.slidingDrawer)   MultiDirectionSlidingDrawer slidingDrawer;
    @Bind(R.id.cb_user_free_ride)CheckBox cbUserFreeRide;
    @Bind(R.id.bt_reach)        Button                     btReach;
    @Bind(R.id.btn_handle)
    ImageButton btnHandle;

    /**
     * Each dialog is created on first use and then reused, so it keeps the listeners it was built
     * with.
     */
    CommonDialog leaveDialog;
    CommonDialog freeReachDialog;
    /**
     * Created on the first submission and reused afterwards. Its callbacks read fragment fields at
     * the moment they fire, not when it was built.
     */
    private SimpleHelper submitHelper;
    /**
     * Set by bindRoute; read by the submit callbacks, the cancel dialog and the result screen.
     */
    RouteModel routeModel;

    CommonDialog cancelDialog;
    /**
     * Sent unchanged as the isFree request parameter, and also decides which dialog onReachClicked
     * shows.
     */
    int isFreeRide = 0;  //勾选免费乘车时为1

    /**
     * The model travels as a Serializable under the key "model", which createView reads back. The
     * fragment therefore has to be made through this method.
     */
    public static RoutingFragment newInstance(@NonNull RouteModel model) {
        RoutingFragment fragment = new RoutingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.fragment_routing, container, false);
        // Binding must come before any view access below. It fills every @Bind field or fails if
        // one is missing from the layout.
        ButterKnife.bind(this, rootView);
        tvLeftBack.setVisibility(View.VISIBLE);
        tvLogo.setText("进行中");
        tvRightOk.setText("取消订单");
        tvLogo.setVisibility(View.VISIBLE);
        tvRightOk.setTextColor(getResources().getColor(R.color.C1));
        tvRightOk.setVisibility(View.VISIBLE);

        cbUserFreeRide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isFreeRide = (isChecked)?1:0;
            }
        });
        RouteModel model = (RouteModel) getArguments().getSerializable("model");
        setupDrawerListeners();
        bindRoute(model);
        return rootView;
    }

    /**
     * The handle button's selected state tracks the drawer: selected while open, cleared once
     * closed.
     */
    private void setupDrawerListeners() {
        slidingDrawer.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClose() {
                btnHandle.setSelected(false);
            }
        });
        slidingDrawer.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpen() {
                btnHandle.setSelected(true);
            }
        });
    }

    /**
     * Can be called again with another model. It replaces routeModel, plans the map route from the
     * model's start to end coordinates (latitude first, as LatLng takes them), fills both data
     * views and opens the drawer.
     */
    public void bindRoute(RouteModel model) {
        routeModel = model;
        infoView.setViewDatas(model);
        LatLng start = new LatLng(model.startAddressLatitude, model.startAddressLongitude);
        LatLng end = new LatLng(model.endAddressLatitude, model.endAddressLongitude);
        routeMapView.planRoute(start, end, model.startAddress, model.endAddress);
        routeMapView.setNaviButtonVisible(true);
        routeMapView.setLocationButtonVisible(true);
        // A fee below 1 hides the free-ride option. For example, a fee of 0.5 hides it, while a
        // fee of 1.0 keeps it shown.
        if (model.fee<1f) cbUserFreeRide.setVisibility(View.GONE);
        detailView.setViewData(model);
        slidingDrawer.open();
    }

    /**
     * 停止方法，不一定是fragment的onDestroy
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any voice playback still running through the shared static listener is stopped when this
        // view goes away.
        if (ListVoicePlayListener.currentListener != null)
            ListVoicePlayListener.currentListener.stop();
        // The map is destroyed before unbind because unbind nulls routeMapView. The null check
        // covers a field that is already cleared.
        if (null != routeMapView)
            routeMapView.destroyMap();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // routeMapView is null before createView and after onDestroyView unbinds it, hence the
        // check in both lifecycle hooks.
        if (null != routeMapView) routeMapView.resumeMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != routeMapView) routeMapView.pauseMap();
    }

    @OnClick(R.id.bt_reach)
    public void onReachClicked() {
        // An isFreeRide of 1 picks the free-ride dialog; 0 picks the ordinary arrival dialog. In
        // both, the OK button dismisses the dialog and calls submitRideApply, while the other
        // button gets a null listener.
        if (1 == isFreeRide) {
            if (null == freeReachDialog) {
                SpannableString spannableString = new SpannableString(getString(R.string.msg_freeReachRoute));
                // Characters 12 to 15 (end 16 is exclusive) of the message get colour C1 and a
                // 16dp size. The string must be at least 16 characters long, or setSpan throws.
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C1)), 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(16, true), 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                freeReachDialog = new CommonDialog(activity, spannableString, "取消", "确定");
                freeReachDialog.setCancelClickListener(null);
                freeReachDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        freeReachDialog.dismiss();
                        submitRideApply();
                    }
                });
            }
            freeReachDialog.show();
        } else {
            if (null == leaveDialog) {
                leaveDialog = new CommonDialog(activity, getString(R.string
                        .msg_reachRoute), "返回", "确认送达");
                leaveDialog.setCancelClickListener(null);
                leaveDialog.setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        leaveDialog.dismiss();
                        submitRideApply();
                    }
                });
            }
            leaveDialog.show();
        }
    }

    /**
     * Disabling the checkbox and button first blocks a second submission while the request is
     * pending. Only onError turns them back on, because success leaves the screen.
     */
    final void submitRideApply() {
        cbUserFreeRide.setEnabled(false);
        btReach.setEnabled(false);
        // alertDialog and activity come from BaseFragment. This loading dialog is what both
        // callbacks later dismiss.
        alertDialog = DialogUtil.showLoadingDialog(activity, "加载中…");
        if (null == submitHelper) {
            submitHelper = new SimpleHelper(activity) {
                @Override
                public void onSuccess(JSONObject json) throws Exception {
                    DialogUtil.dismissDialog(activity, alertDialog);
                    OrderResultActivity.start(activity, routeModel);
                    getActivity().finish();
                }

                @Override
                public void onError(String message) {
                    DialogUtil.dismissDialogWithMessage(activity, alertDialog, message);
                    // The error can arrive after onDestroyView has unbound the views, so each one
                    // is null-checked before being re-enabled.
                    if (null != cbUserFreeRide) cbUserFreeRide.setEnabled(true);
                    if (null != btReach) btReach.setEnabled(true);
                }
            };
        }
        // The form body is built by concatenation: user key, route id, isFree as 0 or 1, then the
        // app's current longitude and latitude. For example, a free ride on route 42 yields
        // rideId=42&isFree=1 in the middle of the string.
        String paramsString = "l_key=" + app.getUserModel().getKey()
                            + "&rideId=" + routeModel.id
                            + "&isFree=" + isFreeRide
                            + "&longitude=" + app.getLocation().getLongitude()
                            + "&latitude=" + app.getLocation().getLatitude();
        submitHelper.postRequest("http://api.example:8082/rideApply/rideApplyService.jws?confirmDeliveryRide", paramsString);
    }

    @OnClick(R.id.tv_right_ok)
    public void onCancelClicked() {
        // Built once. The OK-slot button gets a null listener; the cancel-slot button is the one
        // that opens CancelActivity for routeModel and then dismisses the dialog.
        if (null == cancelDialog) {
            cancelDialog = new CommonDialog(activity, getString(R.string.msg_cancelRoute), "联系过了", "不取消了");
            cancelDialog.setOkClickListener((View.OnClickListener)null);
            cancelDialog.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CancelActivity.start(activity, routeModel);
                    cancelDialog.dismiss();
                }
            });
        }
        cancelDialog.show();
    }

}
