/*
 * Shows one route from a serialized RouteModel: the owner's avatar and name, a role label, a
 * planned map route, details and a crowdfunding list, with buttons to join the crowdfunding or to
 * claim the route. newInstance stores the model in the arguments, and createView inflates the
 * layout, binds the views and passes the model to bindRoute, which decides which buttons and
 * panels are visible. The two button handlers post requests through helpers that are created on
 * first use and then reused. Their callbacks update the UI and report claim outcomes to the
 * OnCatchRouteSuccess listener. onDestroyView unbinds the views, so the crowdfunding callbacks
 * test btCrowdfunding for null before touching them.
 */
package com.altavio.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.TimeUtil;
import com.altavio.R;
import com.altavio.activitys.user.CarInfoActivity;
import com.altavio.components.CrowdWindow;
import com.altavio.components.UserInfoPop;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.components.listeners.ListVoicePlayListener;
import com.altavio.components.myview.CrowdfundingView;
import com.altavio.components.myview.DetailView;
import com.altavio.components.myview.RouteMapView;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.CrowdfundingModel;
import com.altavio.models.RouteModel;
import com.altavio.models.UserModel;
import com.altavio.utils.httphelper.GetModelHelper;
import com.altavio.utils.httphelper.SimpleHelper;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RouteDetailFragment extends BaseFragment implements CrowdfundingView.OnImgIconClickListener {

    @Bind(R.id.iv_avatar)
    RoundedImageView ivAvatar;
    @Bind(R.id.root_layout)
    RelativeLayout rootLayout;
    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_type)
    TextView tvType;
    @Bind(R.id.routeMapView)
    RouteMapView routeMapView;
    @Bind(R.id.detailView)
    DetailView detailView;
    @Bind(R.id.crowdfundingView)
    CrowdfundingView crowdfundingView;
    @Bind(R.id.bt_crowdfunding)
    Button btCrowdfunding;
    @Bind(R.id.bt_catch)
    Button btCatch;
    @Bind(R.id.view_split)
    View viewSplit;
    @Bind(R.id.ll_bottom)
    LinearLayout llBottom;

    /**
     * Created on the first avatar tap and reused for every later one.
     */
    private UserInfoPop userInfoPop;
    /**
     * Built on the first crowdfunding tap; its callbacks read alertDialog and the bound views when
     * the response arrives, not when the helper was created.
     */
    private GetModelHelper<CrowdfundingModel> crowdfundHelper;
    /**
     * Set by bindRoute and read by both request methods for the ride id.
     */
    private RouteModel route;

    @BindString(R.string.msg_catchRoute)
    String catchMessage;

    /**
     * createView reads the model back under the same "model" key, so the two places must agree on
     * that key.
     */
    public static RouteDetailFragment newInstance(@NonNull RouteModel route) {
        RouteDetailFragment fragment = new RouteDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("model", route);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = super.onCreateView(inflater, container, bundle);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_route_catch, container, false);
        ButterKnife.bind(this, view);
        // getArguments is null unless arguments were set, as newInstance does, so creating the
        // fragment any other way fails here.
        RouteModel model = (RouteModel) getArguments().getSerializable("model");
        bindRoute(model);

        // Runs after bindRoute has already filled the crowdfunding panel with data.
        initCrowdfundingView();

        return view;
    }

    /**
     * Also stores the route for the later request methods, so it must run before either button can
     * be tapped.
     */
    public void bindRoute(RouteModel route) {
        assert (route != null);
        this.route = route;

        // 作者
        String url = route.owner.getUserAvatar("100_100");
        // The avatar path from the model is appended to a fixed image host, and the placeholder
        // shows until Picasso finishes loading.
        Picasso.with(activity).load("http://images.carpool.example" + url)
                .placeholder(R.drawable.mini_avatar_shadow)
                .into(ivAvatar);
        // The listener captures this call's route parameter, so a tap shows the owner of the route
        // bound at that time.
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onImgIconClick(route.owner, ivAvatar);
            }
        });
        tvName.setText(route.owner.getFullName());

        // 身份
        if (route.type == 1) {
            // Type 1 gets the owner label and loses the crowdfunding button; any other value, such
            // as 0 or 2, takes the else branch with the need-driver label.
            tvType.setText(R.string.owner);
            tvType.setBackgroundResource(R.drawable.label_infoview_passenger);
            btCrowdfunding.setVisibility(View.GONE);
        } else {
            tvType.setText(R.string.need_driver);
            tvType.setBackgroundResource(R.drawable.label_infoview_owner);
        }

        // This check is independent of type, so a type-0 route with distanceType 2 also ends up
        // with the button hidden.
        if (2 == route.distanceType) {
            btCrowdfunding.setVisibility(View.GONE);
        }

        // 跳路线
        LatLng start = new LatLng(
                route.startAddressLatitude,
                route.startAddressLongitude
        );
        LatLng end = new LatLng(
                route.endAddressLatitude,
                route.endAddressLongitude
        );

        routeMapView.planRoute(start, end, route.startAddress, route.endAddress);
        routeMapView.setNaviButtonVisible(false);
        routeMapView.setLocationButtonVisible(true);

        detailView.setViewData(route);

        // Either distanceType 2 or currentRole 2 hides the whole panel and skips the duplicate
        // check. Otherwise the panel lists the contributors and their total, and forwards avatar
        // taps to onImgIconClick.
        if (2 == route.distanceType
                || 2 == route.currentRole) {
            crowdfundingView.setVisibility(View.GONE);
        } else {
            crowdfundingView.setVisibility(View.VISIBLE);
            crowdfundingView.setOnImgIconClickListener(this);
            crowdfundingView.setData(route.crowdfundingList, route.crowdfundingTotalAmount);

            // 该乘客已经凑过单，不能再凑
            for (CrowdfundingModel crowder : route.crowdfundingList) {
                // Every contributor's owner and id must be non-null for this comparison. The first
                // match disables the button, shows that contributor's amount and stops the loop.
                if (crowder.owner.getId().equals(app.getLoginUser().getId())) {
                    btCrowdfunding.setEnabled(false);
                    btCrowdfunding.setText(activity.getString(R.string.has_crowded, crowder.amount));
                    break;
                }
            }
        }

        // 行程已被抢，不可凑份子
        if (route.applyOwner != null) {
            // Placed after the loop, so a claimed route shows the claimed text even when the
            // current user had already contributed.
            btCrowdfunding.setEnabled(false);
            btCrowdfunding.setText("已被抢单");
        }

        // The bottom bar appears only after every button state above is settled.
        llBottom.setVisibility(View.VISIBLE);
    }


    private void initCrowdfundingView() {
        // Hides the divider and puts the panel into crowdfunding mode with a column divisor of 8.
        viewSplit.setVisibility(View.GONE);
        crowdfundingView.setType(CrowdfundingView.Type.CROWDFUNDING);
        crowdfundingView.setColumnsDivisor(8);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any active voice playback is reached through a shared static listener, which can outlive
        // this view, so it is stopped here.
        if (ListVoicePlayListener.currentListener != null) {
            ListVoicePlayListener.currentListener.stop();
        }
        // After unbind every bound view field is null, and the null tests in onResume, onPause and
        // the crowdfunding callbacks guard against that state.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (routeMapView != null) {
            routeMapView.resumeMap();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (routeMapView != null) {
            routeMapView.pauseMap();
        }
    }

    @OnClick(R.id.bt_crowdfunding)
    public void onCrowdfundClick() {
        // Disabled before the request so repeated taps cannot submit twice; only onError turns it
        // back on.
        btCrowdfunding.setEnabled(false);
        alertDialog = DialogUtil.showLoadingDialog(activity, "提交中…");
        if (crowdfundHelper == null) {
            crowdfundHelper = new GetModelHelper<CrowdfundingModel>(activity, CrowdfundingModel.class) {
                @Override
                public void onModelLoaded(CrowdfundingModel model, JSONObject json) {
                    DialogUtil.dismissDialog(activity, alertDialog);
                    // The response can arrive after onDestroyView has nulled the views, so the
                    // callback closes the dialog and then stops here.
                    if (btCrowdfunding == null) {
                        return;
                    }
                    // The returned model is completed locally with the current user and a time
                    // distance measured from now, so the new entry can be shown at once without
                    // reloading.
                    model.owner = app.getLoginUser();
                    model.timeDistance = TimeUtil.getTimeDistance(TimeUtil.formatCalendar(Calendar.getInstance()), false, true);
                    showCrowdWindow(model);
                    crowdfundingView.addModel(model);
                    btCrowdfunding.setEnabled(false);
                    btCrowdfunding.setText(activity.getString(R.string.has_crowded, model.amount));
                }

                @Override
                public void onError(String errorMsg) {
                    DialogUtil.dismissDialogWithMessage(activity, alertDialog, "为Ta助力失败，" + errorMsg);
                    if (btCrowdfunding != null) {
                        btCrowdfunding.setEnabled(true);
                    }
                }
            };
        }
        // Sends the user key and ride id as a parameter map; route must already have been set by
        // bindRoute.
        String userKey = app.getLoginUser().getKey();
        Map<String, String> params = new HashMap<>();
        params.put("l_key", userKey);
        params.put("rideId", route.id);
        crowdfundHelper.postRequestWithParams("http://app.carpool.example:8082/rideCrowdfunding/rideCrowdfundingService.jws?add", params);
    }

    /**
     * 助力成功弹窗
     */
    private void showCrowdWindow(CrowdfundingModel crowder) {
        // tvName only serves as the anchor view, and the window is centered.
        new CrowdWindow(activity, crowder).showAtLocation(tvName, Gravity.CENTER, 0, 0);
    }

    @OnClick(R.id.bt_catch)
    public void onCatchRouteClick() {
        // Built once with the bound catchMessage and shown again on later taps.
        if (confirmDialog == null) {
            confirmDialog = new CommonDialog(activity, catchMessage, "取消", "确认抢单");
            confirmDialog.setCancelClickListener(null);
            confirmDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    applyRoute();
                }
            });
        }
        confirmDialog.show();
    }

    CommonDialog confirmDialog;

    private SimpleHelper applyHelper;

    final void applyRoute() {
        // Stays disabled for the whole request; onError re-enables it for every kind of error,
        // while success leaves it off.
        btCatch.setEnabled(false);
        alertDialog = DialogUtil.showLoadingDialog(activity, "正在为你抢单");
        if (applyHelper == null) {
            applyHelper = new SimpleHelper(activity) {
                @Override
                public void onSuccess(JSONObject json) throws Exception {
                    DialogUtil.dismissDialog(activity, alertDialog);
                    if (catchListener != null) {
                        catchListener.onCatchSuccess();
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    // Errors are checked in order: the exact car-authentication code opens the
                    // car-info prompt, messages containing either fixed phrase go to onRouteTaken,
                    // and anything else appears in a one-button dialog.
                    if (TextUtils.equals("CARNOAUTHENTICATION", errorMsg)) {
                        DialogUtil.dismissDialog(activity, alertDialog);
                        showCarAuthDialog();
                    } else if (
                            errorMsg.contains("订单已经取消")
                                    || errorMsg.contains("订单已被抢！")) {
                        DialogUtil.dismissDialog(activity, alertDialog);
                        if (catchListener != null) {
                            catchListener.onRouteTaken(errorMsg);
                        }
                    } else {
                        DialogUtil.dismissDialog(activity, alertDialog);
                        CommonDialog dialog
                                = new CommonDialog(activity, errorMsg, null, "知道了");
                        dialog.setOkClickListener((View.OnClickListener) null);
                        dialog.show();
                    }
                    btCatch.setEnabled(true);
                }
            };
        }
        // Unlike the crowdfunding call, the user key and ride id are joined by hand into a single
        // form-style string.
        String params = "l_key"
                + "=" + app.getLoginUser().getKey()
                + "&" + "rideId" + "=" + route.id;
        applyHelper.postRequest("http://app.carpool.example:8082/rideApply/rideApplyService.jws?apply", params);
    }

    final void showCarAuthDialog() {
        CommonDialog authDialog
                = new CommonDialog(
                activity, getString(R.string.msg_car_auth), "取消", "完善资料");
        authDialog.setCancelClickListener(null);
        authDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authDialog.dismiss();
                activity.startActivity(new Intent(activity, CarInfoActivity.class));
                // The host activity is finished right after the car form starts, so leaving that
                // form does not return to this screen.
                getActivity().finish();
            }
        });
        authDialog.show();
    }

    @Override
    public void onImgIconClick(UserModel userModel, View view) {
        // Created lazily and reused; each tap rebinds it to the tapped user and centers it over
        // rootLayout.
        if (userInfoPop == null) {
            userInfoPop = new UserInfoPop(getContext());
        }
        userInfoPop.bindUser(userModel);
        userInfoPop.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * The listener is optional, and applyRoute's callbacks check it for null before each call.
     */
    public void setOnCatchRouteSuccessListener(OnCatchRouteSuccess listener) {
        this.catchListener = listener;
    }

    OnCatchRouteSuccess catchListener;

    /**
     * onCatchSuccess follows a successful claim, and onRouteTaken receives the server message when
     * the ride was cancelled or already claimed.
     */
    public interface OnCatchRouteSuccess {
        void onCatchSuccess();

        void onRouteTaken(String errorMsg);
    }
}
