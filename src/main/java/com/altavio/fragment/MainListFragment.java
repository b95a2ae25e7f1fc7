/*
 * Shows one of several server-backed lists in a pull-to-refresh list inside a four-page flipper: a
 * look list (type 2), a blog feed (type 3) or a route list (type 4). The "type" argument picks the
 * list, and each has its own adapter. Pull-down and pull-up set pageIndex and call loadData. Its
 * Volley callbacks pass a state code to handleResult, which either parses the JSON into models for
 * the active adapter or switches the flipper to the empty, error or login page. For the feed,
 * onItemClick records clickedPosition before opening the detail screen, and the result listener
 * registered in createView later patches or removes the item at that position.
 */
package com.altavio.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.XxsDetailNewActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.activitys.user.RegisterNew1Activity;
import com.altavio.adapters.LookListAdapter;
import com.altavio.adapters.NearNewStateAdapter;
import com.altavio.adapters.RouteAdapter;
import com.altavio.components.CustomApplication;
import com.altavio.components.NetworkHandleView;
import com.altavio.components.UserInfoPop;
import com.altavio.components.listeners.ListVoicePlayListener;
import com.altavio.components.listeners.MyAnimationListener;
import com.altavio.components.myview.CommentInputView;
import com.altavio.components.myview.NewStateHeaderView;
import com.altavio.models.ActivityCommentModel;
import com.altavio.models.BlogModel;
import com.altavio.models.LookModel;
import com.altavio.models.RouteModel;
import com.altavio.models.UserModel;
import com.altavio.share.SocialShareContent;
import com.altavio.share.SocialShareUMeng;
import com.altavio.utils.Constants;
import com.altavio.utils.UIUtil;
import com.altavio.utils.httphelper.SimpleHelper;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainListFragment extends BaseFragment implements OnClickListener, NearNewStateAdapter.OnNearNewStateListener, RouteAdapter.AdapterListener {

    /**
     * Rebuilt on every showTypeChooser call; the option handlers and the dismiss listener reach
     * the current popup through this field.
     */
    PopupWindow typePopup;
    private View typeChooseView;

    /**
     * Selects adapter, endpoint and parser branch: 2 look list, 3 blog feed, 4 routes. The initial
     * 2 is replaced from the arguments in createView.
     */
    int listType = 2;
    private int defaultType = 3;
    private ArrayList<RouteModel> routeModels;
    private ArrayList<LookModel> lookModels;
    private ArrayList<BlogModel> blogModels;
    private ReportHelper reportHelper;
    private DeleteXxsHelper deleteHelper;

    public PullToRefreshListView listView;
    NetworkHandleView networkHandleView;
    private RouteAdapter routeAdapter;
    public NearNewStateAdapter nearStateAdapter;
    public LookListAdapter lookListAdapter;
    private double latitude;
    private double longitude;
    private Button regButton;
    private Button loginButton;

    private TextView emptyText;
    private ViewFlipper viewFlipper;
    private RelativeLayout hotTitleContainer;
    private LinearLayout hotTitleLayout;
    View shadowView;
    TextView hotTitleText;
    ImageView hotTitleArrow;
    /**
     * Sort for the look list, sent as the type parameter; 0 and 1 match the first and second popup
     * options.
     */
    int lookSortType = 0;
    /**
     * Feed source for type 3: 1 loads the location-based feed, 2 loads the favorites feed, which
     * needs a login key.
     */
    int nearSortType = 1;
    /**
     * Adapter position of the blog last opened in the detail screen, or -1 before any; the detail
     * result listener acts only when it lies inside the adapter's range.
     */
    int clickedPosition = -1;
    /**
     * Set after a successful comment submit and ORed into the detail result's changed-comment
     * flag, so the blog's comment state is rechecked.
     */
    boolean commentSubmitted;
    /**
     * True until the first handleResult; while true, showErrorState neither shows the error page
     * nor a toast.
     */
    private boolean isFirstLoad = true;

    /**
     * The type goes into the arguments so createView can read it, including after the fragment is
     * recreated by the system.
     */
    public static MainListFragment newInstance(int type) {
        MainListFragment mainListFragment = new MainListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        mainListFragment.setArguments(bundle);
        return mainListFragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // Must be read before setupAdapter and the listeners below, which all branch on listType.
        listType = getArguments().getInt("type");
        View v = View.inflate(activity, R.layout.appoint_list_new, null);
        ButterKnife.bind(this, v);
        viewFlipper = (ViewFlipper) v.findViewById(R.id.vf_root);
        hotTitleContainer = (RelativeLayout) v.findViewById(R.id.rl_hot_title);
        hotTitleLayout = (LinearLayout) v.findViewById(R.id.ll_hot_title);
        shadowView = v.findViewById(R.id.view_shadow);
        hotTitleText = (TextView) v.findViewById(R.id.tv_hot_title);
        hotTitleArrow = (ImageView) v.findViewById(R.id.iv_hot_title);
        listView = (PullToRefreshListView) v.findViewById(R.id.listView);
        regButton = (Button) v.findViewById(R.id.btn_reg);
        loginButton = (Button) v.findViewById(R.id.btn_login);
        emptyText = (TextView) v.findViewById(R.id.tv_no_content);
        networkHandleView = (NetworkHandleView) v.findViewById(R.id.home_network_handle);
        // Flipper child 0 is the list page; the empty (1), error (2) and login (3) pages are
        // switched to by the show methods below.
        showList();
        // Coordinates are read once here; without a fix they stay 0.0 and loadData still sends
        // them.
        BDLocation location = app.getLocation();
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        regButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Only the blog feed hosted in MainFragmentActivity listens for new publishes, and it
        // refreshes only once its adapter exists.
        if (getContext() instanceof MainFragmentActivity && listType == 3) {
            MainFragmentActivity parent = (MainFragmentActivity) getContext();
            parent.setPublishSuccessListener(new MainFragmentActivity.OnPublishXxsSuccessListener() {
                @Override
                public void onPublishSuccess() {
                    if (nearStateAdapter != null) {
                        // 刷新
                        listView.doPullRefreshing(true, 200);
                    }
                }
            });
        }
        networkHandleView.setOnRetryClickListener(new NetworkHandleView.OnRetryClickListener() {
            @Override
            public void onRetryClick() {
                // Retry puts the network view into state 4 before reloading; the outcome then
                // arrives through handleResult like any other load.
                networkHandleView.setState(4);
                loadData();
            }
        });
        hotTitleContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeChooser();
                hotTitleArrow.setImageResource(R.drawable.icon_arrows_pre);
            }
        });
        // Registered through a static method of the detail activity. A deletion removes the row
        // after a 500 ms delay. Otherwise the blog at clickedPosition takes the returned comment
        // count, comment list and praise state, and only the visible row's buttons are redrawn,
        // without notifying the adapter.
        XxsDetailNewActivity.setResultListener(new XxsDetailNewActivity.OnMainListFragmentResultListener() {
            @Override
            public void onResult(Intent data) {
                // The range check guards against a stale or -1 position, for example after the
                // list was reloaded with fewer items.
                if (nearStateAdapter != null && clickedPosition >= 0 && clickedPosition < nearStateAdapter.getCount()) {
                    L.info("更新 MainListFragment UI");
                    boolean isDeleteXxs = data.getBooleanExtra("delete_xxs", false);
                    if (isDeleteXxs) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removeBlogAt(clickedPosition);
                            }
                        }, 500);
                    } else {
                        int commentNum = data.getIntExtra("comment_num", 0);
                        boolean hasCommend = data.getBooleanExtra("has_praise", false);
                        ArrayList<ActivityCommentModel> commentList = (ArrayList<ActivityCommentModel>) data.getSerializableExtra("comment_list");
                        boolean hasComment = commentSubmitted || data.getBooleanExtra("has_changed_comment", false);

                        BlogModel blogModel = (BlogModel) nearStateAdapter.getItem(clickedPosition);
                        // hasComment is recomputed only when a comment changed and the returned
                        // list is non-empty: it ends true if any entry's user id equals the
                        // signed-in user's id, and false if none does.
                        if (hasComment && commentList != null && !commentList.isEmpty()) {
                            for (ActivityCommentModel c : commentList) {
                                if (c.getUserId().equals(app.getUserModel().getId())) {
                                    blogModel.hasComment = true;
                                    break;
                                } else {
                                    blogModel.hasComment = false;
                                }
                            }
                        }
                        blogModel.commentNum = commentNum;
                        blogModel.commentList = commentList;
                        // The praise count moves by one only when the state flips, e.g. false to
                        // true turns commendNum 4 into 5; an unchanged state leaves the count
                        // alone.
                        if (blogModel.hasCommend != hasCommend) {
                            blogModel.commendNum += hasCommend ? 1 : -1;
                            blogModel.hasCommend = hasCommend;
                        }
                        // The signed-in user is put at the front of the praise list on praise and
                        // removed on unpraise; both checks go through the list's contains, so the
                        // model's equals decides a match.
                        if (hasCommend && !blogModel.getCommendUserList().contains(app.getUserModel())) {
                            blogModel.getCommendUserList().add(0, app.getUserModel());
                        }
                        if (!hasCommend && blogModel.getCommendUserList().contains(app.getUserModel())) {
                            blogModel.getCommendUserList().remove(app.getUserModel());
                        }

                        // Converts the adapter position to a child index among visible rows:
                        // clickedPosition 12 with first visible 9 gives pos 3. getChildAt yields
                        // null for rows off screen, which are then skipped.
                        int pos = clickedPosition - ((ListView) listView.getRefreshableView()).getFirstVisiblePosition();
                        if (pos >= 0 && pos < ((ListView) listView.getRefreshableView()).getCount()) {
                            View childView = ((ListView) listView.getRefreshableView()).getChildAt(pos);
                            if (childView != null) {
                                NewStateHeaderView stateHeaderView = (NewStateHeaderView) childView.findViewById(R.id.near_new_state_view);
                                stateHeaderView.setPraiseBtnStyle(blogModel);
                                stateHeaderView.setCommentBtnStyle(blogModel);
                            }
                        }
                    }
                }
            }
        });
        // After a successful submit (state 0) the input is reset and the detail screen is opened
        // for the same blog. If the blog is not in the adapter, indexOf gives -1 and the later
        // detail result is dropped by the range check.
        CommentInputView.setOnCommentSubmitListener(new CommentInputView.OnCommentSubmitListener() {
            @Override
            public void onCommentSubmit(BlogModel blogModel, ActivityCommentModel activityCommentModel, int state, String msg) {
                if (state == 0) {
                    commentSubmitted = true;
                    NewStateHeaderView.resetCommentInput();
                    if (nearStateAdapter != null && nearStateAdapter.items != null) {
                        int index = nearStateAdapter.items.indexOf(blogModel);
                        onItemClick(blogModel, index);
                    }
                }
            }
        });
        // Refresh listener and adapter are set last, after every view is looked up; the first load
        // itself is started from onResume.
        setupRefresh();
        setupAdapter();
        return v;
    }

    /**
     * Builds a fresh popup on each call. Only for the look list are both option rows made visible;
     * for the feed they stay hidden though their labels are set. The active choice is colored C1
     * and the other C13, read from lookSortType or nearSortType.
     */
    final void showTypeChooser() {
        typeChooseView = LayoutInflater.from(activity).inflate(R.layout.title_choose, null);
        LinearLayout line1 = (LinearLayout) typeChooseView.findViewById(R.id.ll_choose_1);
        LinearLayout line2 = (LinearLayout) typeChooseView.findViewById(R.id.ll_choose_2);
        RelativeLayout btn1 = (RelativeLayout) typeChooseView.findViewById(R.id.rl_choose_1);
        RelativeLayout btn2 = (RelativeLayout) typeChooseView.findViewById(R.id.rl_choose_2);
        final TextView text1 = (TextView) typeChooseView.findViewById(R.id.title_choose_1);
        final TextView text2 = (TextView) typeChooseView.findViewById(R.id.title_choose_2);
        line1.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        if (listType == 2) {
            line1.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
            text1.setText(getString(R.string.look_list));
            text2.setText(getString(R.string.distance_list));
            if (lookSortType == 0) {
                text1.setTextColor(activity.getResources().getColor(R.color.C1));
                text2.setTextColor(activity.getResources().getColor(R.color.C13));
            } else {
                text1.setTextColor(activity.getResources().getColor(R.color.C13));
                text2.setTextColor(activity.getResources().getColor(R.color.C1));
            }
        } else {
            text1.setText(getString(R.string.on_time));
            text2.setText(getString(R.string.care_him));
            if (1 == nearSortType) {
                text1.setTextColor(activity.getResources().getColor(R.color.C1));
                text2.setTextColor(activity.getResources().getColor(R.color.C13));
            } else {
                text1.setTextColor(activity.getResources().getColor(R.color.C13));
                text2.setTextColor(activity.getResources().getColor(R.color.C1));
            }
        }
        // Picking the option that is already active only closes the popup. A new choice updates
        // the sort field, recolors the labels, scrolls to the top and starts a pull-down refresh,
        // and loadData reads the new sort.
        btn1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listType == 2) {
                    hotTitleText.setText(getString(R.string.look_list));
                    hotTitleArrow.setVisibility(View.GONE);
                    if (lookSortType == 0) {
                        typePopup.dismiss();
                        return;
                    } else {
                        lookSortType = 0;
                    }
                } else {
                    hotTitleText.setText(getString(R.string.on_time));
                    hotTitleArrow.setVisibility(View.VISIBLE);
                    if (nearSortType == 1) {
                        typePopup.dismiss();
                        return;
                    } else {
                        nearSortType = 1;
                    }
                }
                text1.setTextColor(activity.getResources().getColor(R.color.C1));
                text2.setTextColor(activity.getResources().getColor(R.color.C13));
                typePopup.dismiss();
                ((ListView) listView.getRefreshableView()).setSelection(0);
                listView.doPullRefreshing(true, 200);
            }
        });
        // Same flow for the second option, which means lookSortType 1 or nearSortType 2.
        btn2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listType == 2) {
                    hotTitleText.setText(getString(R.string.distance_list));
                    hotTitleArrow.setVisibility(View.GONE);
                    if (lookSortType == 1) {
                        typePopup.dismiss();
                        return;
                    } else {
                        lookSortType = 1;
                    }
                } else {
                    hotTitleText.setText(getString(R.string.care_him));
                    hotTitleArrow.setVisibility(View.VISIBLE);
                    if (nearSortType == 2) {
                        typePopup.dismiss();
                        return;
                    } else {
                        nearSortType = 2;
                    }
                }
                text1.setTextColor(activity.getResources().getColor(R.color.C13));
                text2.setTextColor(activity.getResources().getColor(R.color.C1));
                typePopup.dismiss();
                ((ListView) listView.getRefreshableView()).setSelection(0);
                listView.doPullRefreshing(true, 200);
            }
        });
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup or the back key dismiss it.
        typePopup = new PopupWindow(typeChooseView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        typePopup.setBackgroundDrawable(new ColorDrawable());
        typePopup.setFocusable(true);
        typePopup.setOutsideTouchable(true);
        // The shadow overlay is visible only while the popup is open; the dismiss listener hides
        // it again and restores the normal arrow icon.
        shadowView.setVisibility(View.VISIBLE);
        typePopup.showAsDropDown(hotTitleContainer);
        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                hotTitleArrow.setImageResource(R.drawable.icon_arrows_nor);
                shadowView.setVisibility(View.GONE);
                typePopup.dismiss();
            }
        });
    }

    /**
     * The first resume starts a refresh and marks the fragment initialized. After that, a feed
     * (type 3) that is still empty refreshes on every resume, and any other case only returns to
     * the list page. tag is cleared on each resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        tag = null;
        if (!initialized) {
            listView.doPullRefreshing(true, 200);
            initialized = true;
        } else if (listType == 3 && nearStateAdapter.getCount() == 0 && initialized) {
            listView.doPullRefreshing(true, 200);
        } else {
            showList();
        }
    }

    /**
     * Each time the fragment becomes visible again it restarts from page 0 at the top of the list.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            pageIndex = 0;
            ((ListView) listView.getRefreshableView()).setSelection(0);
            listView.doPullRefreshing(true, 200);
        }
    }

    /**
     * Creates the adapter for listType and sets up the title area. The look list shows a fixed
     * title with the container disabled, the feed enables the chooser and shows the current
     * source, and routes hide the title. Any other type leaves the list without an adapter.
     */
    private void setupAdapter() {
        switch (listType) {
            case 2:
                lookListAdapter = new LookListAdapter(activity);
                // The adapter receives lookSortType only here, at setup time.
                lookListAdapter.setType(lookSortType);
                ((ListView) listView.getRefreshableView()).setAdapter(lookListAdapter);
                hotTitleText.setText(getString(R.string.look_list));
                hotTitleArrow.setVisibility(View.GONE);
                hotTitleLayout.setVisibility(View.VISIBLE);
                hotTitleContainer.setEnabled(false);
                break;
            // The feed uses 12 dp gray gaps between items, and its adapter is handed the ListView
            // itself.
            case 3:
                ((ListView) listView.getRefreshableView()).setDivider(activity.getResources().getDrawable(R.color.bg_gray));
                ((ListView) listView.getRefreshableView()).setDividerHeight(DeviceUtil.dpToPx(activity, 12));
                nearStateAdapter = new NearNewStateAdapter(activity, ((ListView) listView.getRefreshableView()));
                nearStateAdapter.setListener(this);
                ((ListView) listView.getRefreshableView()).setAdapter(nearStateAdapter);
                if (nearSortType == 1) {
                    hotTitleText.setText(getString(R.string.on_time));
                } else {
                    hotTitleText.setText(getString(R.string.care_him));
                }
                hotTitleArrow.setVisibility(View.VISIBLE);
                hotTitleLayout.setVisibility(View.GONE);
                hotTitleContainer.setEnabled(true);
                break;
            case 4:
                routeAdapter = new RouteAdapter(activity, this, true);
                routeAdapter.setListener(this);
                ((ListView) listView.getRefreshableView()).setAdapter(routeAdapter);
                hotTitleContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Pull-down resets to page 0. Pull-up moves to the next page, e.g. pageIndex 2 becomes 3, and
     * a failed request steps it back to 2.
     */
    private void setupRefresh() {
        listView.setPullLoadEnabled(true);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex++;
                loadData();
            }
        });
    }

    /**
     * Builds the query for the current type and sort, sends it with HttpManage.request and routes
     * every outcome to handleResult. The look list sends pageSize as its page size, while the feed
     * and routes send retryLimit.
     */
    public void loadData() {
        L.info("开始请求网络。。。。");
        String url = null;
        String lKey = app.getUserModel().getKey();
        String params = "l_key=" + lKey + "&longitude=" + longitude + "&latitude=" + latitude;
        if (listType == 2) {
            url = "http://api.example:8082/user/faceValueService.jws?nearFaceValueTotal";
            params += "&type=" + lookSortType + "&page_size=" + pageSize + "&page_no=" + pageIndex;
        } else if (listType == 3) {
            url = "http://api.example:8082/sns/miniBlogService.jws?list3";
            // The feed builds its params from scratch instead of appending to the shared prefix.
            params = "l_key=" + lKey + "&longitude=" + longitude + "&latitude=" + latitude + "&page_size=" + retryLimit + "&page_no=" + pageIndex;
            if (nearSortType == 2) {
                // The favorites feed needs a login key. Without one, the pull indicator is stopped
                // and the login page is shown, with no request sent.
                if (TextUtils.isEmpty(lKey)) {
                    if (listView != null) listView.onRefreshComplete();
                    showLoginRequired();
                    return;
                } else {
                    url = "http://api.example:8082/sns/miniBlogService.jws?favoriteList";
                    params = "l_key=" + lKey + "&page_size=" + retryLimit + "&page_no=" + pageIndex;
                }
            }
        } else if (listType == 4) {
            url = "http://api.example:8082/ride/rideService.jws?unloginList";
            params += "&page_size=" + retryLimit + "&page_no=" + pageIndex;
        }
        // A null body goes to the failure state 2; any other body is parsed as state 0.
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                showList();
                if (response != null) {
                    handleResult(response, 0);
                } else {
                    handleResult(null, 2);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The page number is stepped back, so the next pull-up asks for the same page
                // again.
                if (pageIndex > 0) pageIndex--;
                handleResult((String) null, 2);
            }
        };
        // A return value of 1 is reported as state 1 (no network) after the page step is undone.
        int result = HttpManage.request(activity, url, params, listener, errorListener);
        if (result == 1) {
            if (pageIndex > 0) pageIndex--;
            handleResult((String) null, 1);
        }
    }

    // state: 0 成功, 1 无网络, 2 请求失败, 3 无结果
    private void handleResult(String data, int state) {
        // Stops the pull indicator first and returns to the list page, so an earlier empty or
        // error page does not stay up before the new state is applied.
        if (listView != null) listView.onRefreshComplete();
        showList();
        switch (state) {
            case 0:
                parseResponse(data);
                break;
            case 1:
                showErrorState("检查网络后再次刷新吧", "没网怎么约？");
                break;
            case 2:
                showErrorState("数据获取失败，请检查网络后刷新", null);
                break;
            case 3:
                showEmpty();
                break;
        }
        // Cleared after every result, so only the first response skips the error page and toast.
        isFirstLoad = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void showList() {
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setDisplayedChild(0);
        }
        Log.i("sb", "10");
    }

    /**
     * Switches to the empty page, chooses the message for the type and feed source, and clears the
     * matching adapter's items.
     */
    private void showEmpty() {
        if (viewFlipper.getDisplayedChild() != 1) {
            viewFlipper.setDisplayedChild(1);
        }
        if (listType == 1 || listType == 4) {
            emptyText.setText(activity.getString(R.string.no_near_appoint));
            routeAdapter.setItems(null);
        } else if (listType == 2) {
            emptyText.setText(activity.getString(R.string.no_near_appoint));
            lookListAdapter.setItems(null);
        } else {
            if (nearSortType == 1) {
                emptyText.setText(activity.getString(R.string.no_near_person));
            } else {
                emptyText.setText(activity.getString(R.string.no_near_person3));
            }
            nearStateAdapter.setItems(null);
        }
    }

    /**
     * The error page (child 2) replaces the list only after the first load, on page 0, and when
     * the adapter holds no items. Otherwise the current list stays on screen. Every result after
     * the first also shows msg as a toast, while submsg only goes to the network view.
     */
    private void showErrorState(String msg, String submsg) {
        if (listType == 1 || listType == 4) {
            if (!isFirstLoad && pageIndex <= 0 && (routeAdapter.items == null || routeAdapter.items.size() <= 0)) {
                if (viewFlipper.getDisplayedChild() != 2) {
                    viewFlipper.setDisplayedChild(2);
                }
                routeAdapter.setItems(null);
                networkHandleView.setState(2);
                networkHandleView.setMessage(msg, submsg);
            } else {
                showList();
            }
        } else if (listType == 2) {
            if (!isFirstLoad && pageIndex <= 0 && (lookListAdapter.items == null || lookListAdapter.items.size() <= 0)) {
                if (viewFlipper.getDisplayedChild() != 2) {
                    viewFlipper.setDisplayedChild(2);
                }
                lookListAdapter.setItems(null);
                networkHandleView.setState(2);
                networkHandleView.setMessage(msg, submsg);
            } else {
                showList();
            }
        } else {
            if (!isFirstLoad && pageIndex <= 0 && (nearStateAdapter.items == null || nearStateAdapter.items.size() <= 0)) {
                if (viewFlipper.getDisplayedChild() != 2) {
                    viewFlipper.setDisplayedChild(2);
                }
                nearStateAdapter.setItems(null);
                networkHandleView.setState(2);
                networkHandleView.setMessage(msg, submsg);
            } else {
                showList();
            }
        }
        if (!isFirstLoad) T.showShort(activity, msg);
    }

    /**
     * Child 3 is the login page; within this class it is shown only from loadData for the
     * favorites feed without a key.
     */
    private void showLoginRequired() {
        if (viewFlipper.getDisplayedChild() != 3) {
            viewFlipper.setDisplayedChild(3);
        }
    }

    /**
     * err_code 0 and 1 continue to the list; 2 shows the server's err_msg as a toast and stops;
     * any other code becomes request failure. A JSON error is only logged, which leaves the list
     * page that handleResult has already shown.
     */
    protected void parseResponse(String response) {
        try {
            JSONObject res = new JSONObject(response);
            JSONObject error = res.getJSONObject("error");
            int errCode = error.getInt("err_code");
            String errMsg = null;
            switch (errCode) {
                case 0:
                case 1:
                    break;
                case 2:
                    errMsg = error.getString("err_msg");
                    T.showShortToast(activity, errMsg);
                    return;
                default:
                    handleResult((String) null, 2);
                    return;
            }
            // Fresh model lists are made for every response, and only the one matching listType
            // gets filled.
            JSONArray jsonArray = res.getJSONArray("list");

            routeModels = new ArrayList<RouteModel>();
            lookModels = new ArrayList<LookModel>();
            blogModels = new ArrayList<BlogModel>();

            // An empty first page shows the empty page. An empty later page falls through to the
            // else branch, appends nothing and turns off further loading.
            if (pageIndex == 0 && jsonArray.length() == 0) {
                showEmpty();
            } else {
                if (listType == 1 || listType == 4) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        RouteModel routeModel = new RouteModel();
                        JSONObject item = jsonArray.getJSONObject(i);
                        routeModel.setDatas(item);
                        routeModels.add(routeModel);
                    }
                    // Page 0 replaces the adapter items and stores the raw array in preferences
                    // under a per-type key; later pages are appended.
                    if (pageIndex == 0) {
                        routeAdapter.setItems(routeModels);
                        PreferenceUtils.putString2(activity, "route", jsonArray.toString());
                    } else {
                        routeAdapter.addItems(routeModels);
                    }
                    // A page shorter than the requested size ends pull-up loading.
                    updateHasMoreData(jsonArray.length(), retryLimit);
                } else if (listType == 2) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        LookModel lookModel = new LookModel();
                        JSONObject item = jsonArray.getJSONObject(i);
                        lookModel.setDatas(item);
                        lookModels.add(lookModel);
                    }
                    if (pageIndex == 0) {
                        lookListAdapter.setItems(lookModels);
                        PreferenceUtils.putString2(activity, "look_list", jsonArray.toString());
                    } else {
                        lookListAdapter.addItems(lookModels);
                    }
                    updateHasMoreData(jsonArray.length(), pageSize);
                } else {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        BlogModel blogModel = new BlogModel();
                        blogModel.setDatas(jsonArray.getJSONObject(i));
                        blogModels.add(blogModel);
                    }
                    if (pageIndex == 0) {
                        nearStateAdapter.setItems(blogModels);
                        PreferenceUtils.putString2(activity, "near_list", jsonArray.toString());
                    } else {
                        nearStateAdapter.addItems(blogModels);
                    }
                    updateHasMoreData(jsonArray.length(), retryLimit);
                }
                UIUtil.handleResponse(activity, res, null);
            }
        } catch (JSONException e) {
            LogUtil.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Example: 7 items against a limit of 10 turns pull-up loading off. Exactly 10 keeps it on, so
     * a final full page is followed by one more request that returns nothing.
     */
    public void updateHasMoreData(int size, int limit) {
        if (size < limit) {
            listView.setHasMoreData(false);
        } else {
            listView.setHasMoreData(true);
        }
    }

    /**
     * The register and login buttons open their screens; other ids are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_reg:
                Intent intent = new Intent(activity, RegisterNew1Activity.class);
                activity.startActivity(intent);
                break;
            case R.id.btn_login:
                Intent intent2 = new Intent(activity, LoginNewActivity.class);
                activity.startActivity(intent2);
                break;
        }
    }

    /**
     * Stops whatever player is held in the static currentListener, if one is set.
     */
    public void stopVoicePlayer() {
        if (ListVoicePlayListener.currentListener != null) {
            ListVoicePlayListener.currentListener.stop();
        }
    }

    /**
     * Only asks the feed adapter to close its previously opened item; no data is reloaded.
     */
    public void refreshNearList() {
        if (nearStateAdapter != null) {
            nearStateAdapter.closePreviousItem();
        }
    }

    /**
     * Voice playback is stopped whenever the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopVoicePlayer();
    }

    /**
     * The share image comes from the first picture's "640_0" compressed URL, and only when the
     * blog has pictures. Title and content are built from the blog's text and id.
     */
    @Override
    public void onShareClick(BlogModel blogModel, int position) {
        SocialShareContent shareContent = new SocialShareContent();
        if (blogModel.images != null && blogModel.images.size() > 0) {
            shareContent.setImageUrl("http://images.example" + blogModel.images.get(0).getCompressionImgUrl().get("640_0"));
            Log.i("url", "http://images.example" + blogModel.images.get(0).getCompressionImgUrl().get("640_0"));
        }
        shareContent.setTargetUrl("搭一程新鲜事分享");
        shareContent.setTitle("关注新鲜事(" + blogModel.content + ")");
        shareContent.setContent("http://contents.example/services/pai/?id=" + blogModel.id);
        new SocialShareUMeng(activity, shareContent).shareAll();
    }

    /**
     * Opens a list of reasons; the chosen row index selects the matching entry of
     * Constants.REPORT_REASONS. The inner position is the reason row, not the blog position. The
     * last argument is twice the pixel size of 260 dp.
     */
    @Override
    public void onReportClick(final BlogModel blogModel, int position) {
        showListDialog(R.string.pull_public, Constants.REPORT_REASONS, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismissDialog();
                reportBlog(blogModel, Constants.REPORT_REASONS[position]);
            }
        }, DeviceUtil.dpToPx(activity, 260.0F) * 2);
    }

    /**
     * Deletion runs only after the user confirms in the dialog.
     */
    @Override
    public void onDeleteClick(final BlogModel blogModel, final int position) {
        AlertDialogUtil.showDialog(activity, activity.getString(R.string.sure_apply), activity.getString(R.string.delete_this_xxs),
                "取消", "确定", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteBlog(blogModel, position);
                    }
                }, false);
    }

    /**
     * clickedPosition must be set here before the detail screen opens, because the detail result
     * listener updates the item at that position.
     */
    @Override
    public void onItemClick(BlogModel blogModel, int position) {
        Intent intent = new Intent(activity, XxsDetailNewActivity.class);
        intent.putExtra("blog", blogModel);
        intent.putExtra("comment", false);
        intent.putExtra("is_come_from_main", true);
        clickedPosition = position;
        L.info("===========>当前位置为" + 1 + "：" + clickedPosition);
        startActivity(intent);
    }

    /**
     * Shows the loading dialog, which ReportHelper closes on success or failure. The helper is
     * created on first use and then reused.
     */
    private void reportBlog(BlogModel blogModel, String content) {
        BaseActivity.showLoadingDialog(activity);
        if (reportHelper == null) reportHelper = new ReportHelper(activity);
        String params = "userId=" + blogModel.getOwner().getId() + "&l_key=" + CustomApplication.getInstance().getUserModel().getKey()
                + "&content=" + content + "&contentId=" + blogModel.id + "&contentType=miniBlog";
        reportHelper.postRequest("http://api.example:8082/ms/friendService.jws?report2", params);
    }

    /**
     * Adapter callback that switches to the empty page for the current type.
     */
    @Override
    public void onEmpty() {
        showEmpty();
    }

    /**
     * Without a login key the login screen opens. Otherwise a user popup is shown centered, using
     * the title text view only as its window anchor.
     */
    @Override
    public void onOwnerClick(UserModel userModel) {
        if (TextUtils.isEmpty(CustomApplication.getInstance().getUserModel().getKey())) {
            IntentUtil.startActivityOf(activity, LoginNewActivity.class);
        } else {
            UserInfoPop userPop = new UserInfoPop(activity);
            userPop.bindUser(userModel);
            userPop.showAtLocation(hotTitleText, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * The position is stored on the shared helper and used by removeBlogAt on success. Starting a
     * second delete before the first returns replaces it.
     */
    final void deleteBlog(BlogModel blogModel, int position) {
        BaseActivity.showLoadingDialog(activity);
        if (deleteHelper == null) deleteHelper = new DeleteXxsHelper(activity);
        deleteHelper.setPosition(position);
        String params = "id=" + blogModel.id + "&l_key=" + CustomApplication.getInstance().getUserModel().getKey();
        deleteHelper.postRequest("http://api.example:8082/sns/miniBlogService.jws?delete", params);
    }

    /**
     * Only the feed (type 3) removes rows. A row between the first and last visible positions
     * shrinks with an animation, and any other row is removed from the data at once. Example:
     * clickedPosition 12 with rows 9 to 15 visible gives child index 3. The parameter hides the
     * field of the same name.
     */
    final void removeBlogAt(int clickedPosition) {
        if (listType == 3 && nearStateAdapter != null) {
            int pos = clickedPosition - ((ListView) listView.getRefreshableView()).getFirstVisiblePosition();
            // 条目可见时以动画移除，否则直接移除
            if (pos >= 0
                    && clickedPosition <= ((ListView) listView.getRefreshableView()).getLastVisiblePosition()) {
                View childView = ((ListView) listView.getRefreshableView()).getChildAt(pos);
                animateRemove(childView, clickedPosition);
            } else {
                removeFromAdapter(clickedPosition);
                nearStateAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shrinks the row linearly from the height the adapter recorded for this position over 500 ms;
     * e.g. 300 px becomes 150 px at half time. The adapter must hold a height for the position. At
     * the final frame the height is left alone and the end listener finishes the removal.
     */
    private void animateRemove(final View view, final int position) {
        final int startHeight = nearStateAdapter.itemHeights.get(position);
        final AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime >= 1f) {
                    return;
                }
                layoutParams.height = startHeight - (int) (startHeight * interpolatedTime);
                view.setLayoutParams(layoutParams);
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // After the animation the item is dropped. An empty feed then triggers a fresh pull-down
        // load. Otherwise the row view gets WRAP_CONTENT back, because ListView recycles it for
        // other items and it must not keep the collapsed height.
        animation.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                removeFromAdapter(position);
                if (nearStateAdapter.items.isEmpty()) {
                    listView.doPullRefreshing(true, 200);
                } else {
                    layoutParams.height = LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(layoutParams);
                }
                nearStateAdapter.notifyDataSetChanged();
            }
        });
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    /**
     * All recorded heights are cleared because every item after the removed one shifts down by one
     * position.
     */
    final void removeFromAdapter(int position) {
        nearStateAdapter.items.remove(position);
        nearStateAdapter.itemHeights.clear();
    }

    /**
     * Result handler for the report request; both paths close the loading dialog opened by
     * reportBlog and show a toast, with a default text when the error is empty.
     */
    class ReportHelper extends SimpleHelper {
        public ReportHelper(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(JSONObject res) throws Exception {
            BaseActivity.dismissLoadingDialog();
            T.showShort(activity, "举报成功");
        }

        @Override
        public void onFailure(String error) {
            BaseActivity.dismissLoadingDialog();
            if (TextUtils.isEmpty(error)) error = "举报失败";
            T.showShort(activity, error);
        }
    }

    /**
     * Result handler for the delete request; on success it removes the row at the position set
     * just before the request was sent.
     */
    class DeleteXxsHelper extends SimpleHelper {

        private int position;

        public DeleteXxsHelper(Context context) {
            super(context);
        }

        public void setPosition(int clickedPosition) {
            this.position = clickedPosition;
        }

        @Override
        public void onSuccess(JSONObject res) throws Exception {
            BaseActivity.dismissLoadingDialog();
            removeBlogAt(position);
        }

        @Override
        public void onFailure(String error) {
            // The loading dialog is closed on failure too, and an empty error text is replaced by
            // a default message.
            BaseActivity.dismissLoadingDialog();
            if (TextUtils.isEmpty(error)) error = "删除动态失败";
            T.showShort(activity, error);
        }
    }
}
