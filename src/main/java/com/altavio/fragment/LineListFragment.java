/*
 * Shows a paged list of routes fetched by POST, with a title dropdown that picks one of four sort
 * orders. Pulling down reloads page 0 and pulling up appends the next page. A view flipper
 * switches between the list (child 0), an empty message (child 1) and a network error view (child
 * 2). A second request checks whether the user has any lines and records the answer in the static
 * hasLines. "open_close_line" events rerun that check. sortType, pageIndex, carType, way and the
 * stored coordinates together build each route request. onResume decides whether to refresh or
 * simply show the list.
 */
package com.altavio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.fragmentactivity.LineFragmentActivity;
import com.altavio.adapters.RouteAdapter;
import com.altavio.components.CustomApplication;
import com.altavio.components.NetworkHandleView;
import com.altavio.components.UserInfoPop;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.components.listeners.ListVoicePlayListener;
import com.altavio.event.LineEvent;
import com.altavio.models.LineModel;
import com.altavio.models.RouteModel;
import com.altavio.models.UserModel;
import com.altavio.utils.httphelper.GetListHelper;
import com.altavio.utils.httphelper.GetModelHelper;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class LineListFragment extends BaseFragment implements RouteAdapter.AdapterListener {

    @Bind(R.id.tv_hot_title)
    TextView tv_hot_title;
    @Bind(R.id.iv_hot_title)
    ImageView iv_hot_title;
    @Bind(R.id.rl_hot_title)
    RelativeLayout rl_hot_title;
    @Bind(R.id.tv_add_tip)
    TextView tv_add_tip;
    @Bind(R.id.btn_add_line)
    Button btn_add_line;
    @Bind(R.id.ll_set_routeline)
    LinearLayout ll_set_routeline;
    @Bind(R.id.tv_open_line)
    TextView tv_open_line;
    @Bind(R.id.ll_open_routeline)
    LinearLayout ll_open_routeline;
    @Bind(R.id.listView)
    PullToRefreshListView listView;
    @Bind(R.id.view_shadow)
    View view_shadow;
    @Bind(R.id.tv_no_content)
    TextView tv_no_content;
    @Bind(R.id.ll_no_content)
    LinearLayout ll_no_content;
    @Bind(R.id.home_network_handle)
    NetworkHandleView mNetworkHandleView;
    @Bind(R.id.vf_root)
    ViewFlipper mViewFlipper;

    TextView chooseText1;
    TextView chooseText2;
    TextView chooseText3;
    TextView chooseText4;

    PopupWindow choosePopup;

    /**
     * Matched in onActivityResult, where the returned route is removed from the adapter.
     */
    private final int routeRequestCode = 10001;
    private final String openRouteState = "openRoute";
    private final String setupRouteState = "setupRoute";

    public RouteAdapter routeAdapter;

    private CommonDialog dialog2;

    /**
     * Static, so the value is shared across every instance. It is set by the line-list callback
     * and by updateRouteState.
     */
    public static boolean hasLines = true;

    private GetModelHelper<RouteModel> routeDetailHelper;
    private GetListHelper<LineModel> lineHelper;

    /**
     * Read from the "hasCarType" argument. A value of 2 adds "&type=1" to route requests, and 1
     * switches the prompt texts in updateRouteState.
     */
    private int carType = 2;
    private double longitude;
    private double latitude;
    /**
     * Values 1 to 4 map to the default, day, gender and distance orders and to the four title
     * strings; any other value falls to the fourth title and sends an empty order.
     */
    private int sortType = 1;
    private GetListHelper<RouteModel> routeHelper = null;
    ArrayList<RouteModel> routeList = null;

    private final String sortDefault = "default";
    private final String sortDay = "day";
    private final String sortGender = "gender";
    private final String sortDistance = "distance";

    public static final String wayTwo = "way2";
    public static final String wayNear = "near";
    public static final String wayRemote = "remote";
    /**
     * Read from the "way" argument and sent as the way parameter. When it equals wayTwo, the lines
     * are rechecked on later resumes and routes refresh after an open_close_line event.
     */
    private String way = "";

    /**
     * While false, showNetworkError shows a toast and keeps the list only when items exist or a
     * later page failed. handleLoadError resets it to false.
     */
    private boolean initialized2 = false;

    private View chooseView;

    /**
     * initViews reads these two keys back. An instance created without arguments fails there
     * because getArguments returns null.
     */
    public static LineListFragment newInstance(int type, String theWay) {
        LineListFragment fragment = new LineListFragment();
        Bundle args = new Bundle();
        args.putInt("hasCarType", type);
        args.putString("way", theWay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Registration on the event bus here pairs with the unregister in onDestroyView.
        View view = inflater.inflate(R.layout.fragment_line_list, container, false);
        ButterKnife.bind(this, view);
        eventBus.register(this);
        initViews(view);
        bindTitleClick();
        return view;
    }

    /**
     * 顶部标题部分的点击事件注册
     */
    private void bindTitleClick() {
        // Opening the popup flips the arrow to the pressed icon, and the popup's dismiss listener
        // restores it.
        rl_hot_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showChoosePopup();
                iv_hot_title.setImageResource(R.drawable.icon_arrows_pre);
            }
        });
    }

    /**
     * 使得被点击的textview，字体颜色与其他textview不一样
     */
    private void highlightChooseText(TextView textView) {
        // Resets all four rows to C13 before colouring the chosen one C1, so exactly one row
        // stands out. The fields must already be set by showChoosePopup.
        chooseText1.setTextColor(activity.getResources().getColor(R.color.C13));
        chooseText2.setTextColor(activity.getResources().getColor(R.color.C13));
        chooseText3.setTextColor(activity.getResources().getColor(R.color.C13));
        chooseText4.setTextColor(activity.getResources().getColor(R.color.C13));

        textView.setTextColor(activity.getResources().getColor(R.color.C1));
    }

    /**
     * 选中指定类型
     */
    final void selectSortType(int i) {
        // Picking the current sort only closes the popup. Otherwise the list is shown and sortType
        // is stored before the refresh starts, because loadRouteList reads it to choose the order
        // parameter.
        if (sortType == i) {
            choosePopup.dismiss();
        } else {
            showListContent();
            sortType = i;
            choosePopup.dismiss();
            ((ListView) listView.getRefreshableView()).setSelection(0);
            listView.doPullRefreshing(true, 200L);
        }
    }

    /**
     * 显示 标题下弹窗
     */
    final void showChoosePopup() {
        // The popup is inflated anew on each open, so the chooseText fields always point at the
        // latest popup's rows.
        chooseView = LayoutInflater.from(activity).inflate(R.layout.title_choose, null);
        RelativeLayout chooseLayout1 = (RelativeLayout) chooseView.findViewById(R.id.rl_choose_1);
        RelativeLayout chooseLayout2 = (RelativeLayout) chooseView.findViewById(R.id.rl_choose_2);
        RelativeLayout chooseLayout3 = (RelativeLayout) chooseView.findViewById(R.id.rl_choose_3);
        RelativeLayout chooseLayout4 = (RelativeLayout) chooseView.findViewById(R.id.rl_choose_4);
        chooseText1 = (TextView) chooseView.findViewById(R.id.title_choose_1);
        chooseText2 = (TextView) chooseView.findViewById(R.id.title_choose_2);
        chooseText3 = (TextView) chooseView.findViewById(R.id.title_choose_3);
        chooseText4 = (TextView) chooseView.findViewById(R.id.title_choose_4);
        chooseLayout3.setVisibility(View.VISIBLE);
        chooseLayout4.setVisibility(View.VISIBLE);

        // The else branch covers 4 and any other value.
        if (sortType == 1) {
            highlightChooseText(chooseText1);
        } else if (sortType == 2) {
            highlightChooseText(chooseText2);
        } else if (sortType == 3) {
            highlightChooseText(chooseText3);
        } else {
            highlightChooseText(chooseText4);
        }

        chooseLayout1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each row sets the title, applies the sort, then highlights itself. The highlight
                // lands on the popup that is being dismissed.
                tv_hot_title.setText(getString(R.string.title_choose_1));
                selectSortType(1);
                highlightChooseText(chooseText1);
            }
        });
        chooseLayout2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tv_hot_title.setText(getString(R.string.title_choose_2));
                selectSortType(2);
                highlightChooseText(chooseText2);
            }
        });
        chooseLayout3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tv_hot_title.setText(getString(R.string.title_choose_3));
                selectSortType(3);
                highlightChooseText(chooseText3);
            }
        });
        chooseLayout4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                tv_hot_title.setText(getString(R.string.title_choose_4));
                selectSortType(4);
                highlightChooseText(chooseText4);
            }
        });

        choosePopup = new PopupWindow(chooseView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable combined with focusable and outside touchable lets outside taps
        // and the back key dismiss the popup.
        choosePopup.setBackgroundDrawable(new ColorDrawable());
        choosePopup.setFocusable(true);
        choosePopup.setOutsideTouchable(true);
        // The shadow stays visible only while the popup is open and is hidden in the dismiss
        // listener.
        view_shadow.setVisibility(View.VISIBLE);
        choosePopup.showAsDropDown(rl_hot_title);
        choosePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                iv_hot_title.setImageResource(R.drawable.icon_arrows_nor);
                view_shadow.setVisibility(View.GONE);
                choosePopup.dismiss();
            }
        });
    }

    private void initViews(View view) {
        carType = getArguments().getInt("hasCarType");
        way = getArguments().getString("way");

        // With no known location, latitude and longitude stay 0.0 and are sent as such.
        BDLocation location = app.getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        initPullToRefresh();
        ((ListView) listView.getRefreshableView())
                .setDivider(activity.getResources().getDrawable(R.color.bg_gray));
        ((ListView) listView.getRefreshableView()).setDividerHeight(DeviceUtil.dpToPx(activity, 8.0F));
        // The fragment serves as the adapter's listener, receiving onOwnerClick and onEmpty.
        routeAdapter = new RouteAdapter(activity, this);
        routeAdapter.setListener(this);
        ((ListView) listView.getRefreshableView()).setAdapter(routeAdapter);

        // The title starts out matching sortType, which is 1 for a fresh instance.
        if (sortType == 1) {
            tv_hot_title.setText(getString(R.string.title_choose_1));
        } else if (sortType == 2) {
            tv_hot_title.setText(getString(R.string.title_choose_2));
        } else if (sortType == 3) {
            tv_hot_title.setText(getString(R.string.title_choose_3));
        } else {
            tv_hot_title.setText(getString(R.string.title_choose_4));
        }

        rl_hot_title.setEnabled(true);

        mNetworkHandleView.setOnRetryClickListener(new NetworkHandleView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // State 4 is set before retrying. The retry reloads the current pageIndex, not
                // page 0.
                mNetworkHandleView.setState(4);
              //  请求数据
                loadRouteList();
            }
        });
    }

    /**
     * Delivered on the main thread by the event bus's method-name convention, so views can be
     * touched directly here.
     */
    public void onEventMainThread(LineEvent event) {
        if ("open_close_line".equals(event.getEventType())) {
            loadLineList();
            if (wayTwo.equals(way)) {
                listView.doPullRefreshing(true, 200L);
            }
        }
    }

    /**
     * 初始化 PullToRefrash
     */
    private void initPullToRefresh() {
        // Pull-down resets pageIndex to 0 and pull-up increments it. For example, after two
        // pull-ups the request sends page_no=2.
        listView.setPullLoadEnabled(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                loadRouteList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                loadRouteList();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice clip from a list row so that it does not keep playing while the fragment
        // is paused.
        stopListVoice();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results carrying data are handled. Removal matches the returned
        // deserialized model through RouteModel's equals.
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case routeRequestCode:
                if (routeAdapter != null && routeAdapter.items != null) {
                    RouteModel model = (RouteModel) data.getSerializableExtra("model");
                    routeAdapter.items.remove(model);
                    routeAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
        }
    }

    @OnClick(R.id.btn_add_line)
    public void addLine() {
        // Opens the line screen with haveSetLine false and a slide animation.
        Intent intent = new Intent(getActivity(), LineFragmentActivity.class);
        intent.putExtra("haveSetLine", false);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    /**
     * 加载行线列表，判断线路是否存在
     */
    private void loadLineList() {
        // The helper is created once and reused for later calls. A non-empty list sets hasLines
        // true; an empty or null list sets it false. A failure only shows the message for 2000 ms.
        if (lineHelper == null) {
            lineHelper = new GetListHelper<LineModel>(activity, LineModel.class) {

                @Override
                public void onListLoaded(ArrayList list, JSONObject response) {
                    if (list != null && list.size() > 0) {
                        hasLines = true;
                    } else {
                        hasLines = false;
                    }
                }

                @Override
                public void onLoadFailed(String message) {
                    T.show(activity, message, 2000);
                }
            };
        }

        // loginKey is inherited from the base fragment.
        String params = "l_key=" + loginKey;
        lineHelper.postRequest("http://api.carpool.example:8082/route/commonRouteService.jws?list", params);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("volley", "onResume()");
        // On the first resume the routes refresh and the lines are checked once. After that, a
        // wayTwo fragment rechecks lines on every resume. An empty adapter refreshes again, and
        // otherwise the list is just shown. For example, a second resume with 3 items only calls
        // showListContent.
        tag = null;
        if (initialized && wayTwo.equals(way)) {
            loadLineList();
        }
        if (!initialized) {
            // refresh!
            listView.doPullRefreshing(true, 200L);
            initialized = true;
            loadLineList();
        } else if (routeAdapter.getCount() == 0 && initialized) {
            // refresh!
            listView.doPullRefreshing(true, 200L);
        } else {
            // show list directly
            showListContent();
        }
    }

    /**
     * 加载线路列表
     */
    public void loadRouteList() {
        L.info("开始请求网络。。。。");
        // Stops voice before each reload, since the rows playing it may be replaced.
        stopListVoice();

        if (routeHelper == null) {
            routeHelper = new GetListHelper<RouteModel>(activity, RouteModel.class) {
                @Override
                public void onListLoaded(ArrayList<RouteModel> list, JSONObject response) {
                    // The response can arrive after unbind has nulled the views, so the callback
                    // returns early.
                    if (listView == null) {
                        return;
                    }
                    listView.onRefreshComplete();
                    // A successful load hides both route prompts that updateRouteState may have
                    // shown.
                    ll_open_routeline.setVisibility(View.GONE);
                    ll_set_routeline.setVisibility(View.GONE);
                    // Only an empty first page shows the empty view. An empty later page appends
                    // nothing and turns off further loading. For example, with pageSize 10, a page
                    // returning 4 items is appended and updateHasMoreData(4, 10) stops pull-up.
                    if (pageIndex == 0 && list.size() == 0) {
                        showEmptyContent();
                    } else {
                        showListContent();

                        routeList = list;
                        if (pageIndex == 0) {
                            // 第一页数据直接显示
                            routeAdapter.setItems(list);
                        } else {
                            routeAdapter.addItems(list);
                        }
                        updateHasMoreData(list.size(), pageSize);
                    }
                }

                @Override
                public void onLoadFailed(String message) {
                    if (listView != null) {
                        listView.onRefreshComplete();
                    }
                    // The failure message doubles as a state key: "openRoute" or "setupRoute" show
                    // the matching prompt, and any other message is treated as error code 2.
                    updateRouteState(message);
                }
            };
        }
        
        // Unlike loadLineList, this request takes the key from the application's user model. With
        // sortType 4 and carType 2, the request ends in "&order=distance&type=1".
        String params = "l_key=" + app.getUserModel().getKey() + "&longitude=" + longitude + "&latitude=" + latitude
                + "&page_size=" + pageSize + "&page_no=" + pageIndex + "&way=" + way;
        
        String order = "";
        switch (sortType) {
        case 1:
            // 默认
            order = sortDefault;
            break;
        case 2:
            order = sortDay;
            break;
        case 3:
            // 性别
            order = sortGender;
            break;
        case 4:
            // 距离
            order = sortDistance;
            break;
        // An out-of-range sortType leaves order empty, so "&order=" is sent with no value.
        default:
            break;
        }
        String params2 = params + "&order=" + order;
        String params3;
        if (carType == 2) {
            params3 = params2 + "&type=1";
        } else {
            params3 = params2;
        }
        
        routeHelper.postRequest("http://api.carpool.example:8082/ride/rideService.jws?list", params3);
    }

    public void updateHasMoreData(int currentCount, int totalCount) {
        // A page shorter than the requested size is taken as the last one. A full page, such as 10
        // of 10, keeps pull-up enabled.
        if (currentCount < totalCount) {
            listView.setHasMoreData(false);
        } else {
            listView.setHasMoreData(true);
        }
    }

    private void updateRouteState(String action) {
        // These literals equal openRouteState and setupRouteState.
        if ("openRoute".equals(action)) {
            ll_open_routeline.setVisibility(View.VISIBLE);
            ll_set_routeline.setVisibility(View.GONE);
            // carType 1 gets its own prompt text, and every other value gets the other text.
            if (carType == 1) {
                tv_open_line.setText(getString(R.string.add_tip111));
            } else {
                tv_open_line.setText(getString(R.string.add_tip11));
            }
            hasLines = true;
        } else if ("setupRoute".equals(action)) {
            hasLines = false;
            ll_set_routeline.setVisibility(View.VISIBLE);
            ll_open_routeline.setVisibility(View.GONE);
            if (carType == 1) {
                tv_add_tip.setText(getString(R.string.add_tip1));
            } else {
                tv_add_tip.setText(getString(R.string.add_tip_driver));
            }
        } else {
            handleLoadError(null, 2);
        }
    }

    /** 如果当前的显示项不是列表项，将其设置为列表项 */
    final void showListContent() {
        // Child 0 is the list and child 1 is the empty message.
        if (mViewFlipper.getDisplayedChild() != 0) {
            mViewFlipper.setDisplayedChild(0);
        }
        Log.i("sb", "10");
    }
    // 显示无邻居线或无人拼的内容
    final void showEmptyContent() {
        if (mViewFlipper.getDisplayedChild() != 1) {
            mViewFlipper.setDisplayedChild(1);
        }
        // Clearing the adapter keeps stale rows from showing when the list comes back.
        tv_no_content.setText(activity.getString(R.string.no_near_appoint));
        routeAdapter.setItems(null);
    }

    @Override
    public void onOwnerClick(UserModel userModel) {
        // 未登录时跳转登录
        if (TextUtils.isEmpty(CustomApplication.getInstance().getUserModel().getKey())) {
            IntentUtil.startActivityOf(activity, LoginNewActivity.class);
        } else {
            UserInfoPop userInfoPop = new UserInfoPop(activity);
            userInfoPop.bindUser(userModel);
            userInfoPop.showAtLocation(tv_hot_title, Gravity.CENTER, 0, 0);
        }
    }

    @Override
    public void onEmpty() {
        // Called by the adapter when it reports it has no items.
        showEmptyContent();
    }

    private void handleLoadError(String errorMessage, int errorCode) {
        // Always ends the refresh animation. Code 1 shows the offline text with a detail line, 2 a
        // fetch failure, 3 the empty view, and any other code does nothing further.
        if (this.listView != null) {
            this.listView.onRefreshComplete();
        }

        switch (errorCode) {
        case 1:
            showNetworkError("检查网络后再次刷新吧", "没网怎么约？");
            break;

        case 2:
            showNetworkError("数据获取失败，请检查网络后刷新", null);
            break;

        case 3:
            showEmptyContent();
            break;

        default:
            break;
        }
        initialized2 = false;
    }

    // 停止列表中的语音播放
    public void stopListVoice() {
        if (ListVoicePlayListener.currentListener != null) {
            ListVoicePlayListener.currentListener.stop();
        }
    }

    private void showNetworkError(String errorMessage, String errorDetail) {
        if (mViewFlipper != null) {
            // Keeps the list when there are items or a later page failed. For example, a page 2
            // failure leaves the list, while a page 0 failure with no items switches to child 2
            // and sets the error view to state 2.
            if (initialized2 || pageIndex > 0 || (routeAdapter.items != null && routeAdapter.items.size() > 0)) {
                //显示列表
                showListContent();

            } else {
                //显示无网络或者数据为空的布局
                if (mViewFlipper.getDisplayedChild() != 2) {
                    mViewFlipper.setDisplayedChild(2);
                }
                routeAdapter.setItems(null);
                mNetworkHandleView.setState(2);
                mNetworkHandleView.setMessage(errorMessage, errorDetail);
            }
            // The toast repeats the message while initialized2 is false.
            if (!initialized2) {
                T.showShort(activity, errorMessage);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Binds the view returned by the base implementation so that the annotated fields refer to
        // it.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the fields that late network callbacks check. Unregistering pairs with
        // the registration in createView.
        super.onDestroyView();
        ButterKnife.unbind(this);
        eventBus.unregister(this);
    }

}
