/*
 * Shows the user's ride orders as a paged pull-to-refresh list and opens a screen chosen by the
 * state of a tapped order. List requests go through one list helper, created on first use. Its
 * callback replaces all rows for page 0 or appends a later page. It keeps the last appended page
 * in cachedRoutes, so reloading that page swaps its rows instead of duplicating them. pageNo is
 * shared by the refresh listener, the request body and the callbacks, which read it as it stands
 * when a response arrives. Tapping a row posts a detail request and routes on the returned status
 * and role.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.OrderDoingActivity;
import com.altavio.activitys.OrderResultActivity;
import com.altavio.activitys.RouteReadyingActivity;
import com.altavio.activitys.fragmentactivity.RouteDetailActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.UserInfoPop;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.httpimageres.SourceSetUtil;
import com.altavio.models.RouteModel;
import com.altavio.models.SourceModel;
import com.altavio.models.UserModel;
import com.altavio.utils.httphelper.GetListHelper;
import com.altavio.utils.httphelper.GetModelHelper;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyRouteActivity extends BaseActivity {
    @Bind(R.id.tv_left_back)
    TextView tvLeftBack;
    @Bind(R.id.tv_logo)
    TextView tvLogo;
    @Bind(R.id.listView)
    PullToRefreshListView listView;
    @Bind(R.id.ll_loading)
    LinearLayout llLoading;
    @Bind(R.id.iv_loading)
    ImageView ivLoading;
    @Bind(R.id.tv_desc)
    TextView tvDesc;

    /**
     * Created on the first avatar tap, then shared by every row; each tap rebinds it to that row's
     * user.
     */
    UserInfoPop userInfoPop;
    MyAdapter adapter;

    /**
     * Each helper is built once on first use and reused for every later request.
     */
    private GetListHelper<RouteModel> routeListHelper;
    private GetModelHelper<RouteModel> routeDetailHelper;

    /**
     * Holds the rows of the most recently appended page (pageNo above 0). lastPage is the number
     * of that page, so a reload of the same page can find and remove the old rows.
     */
    private ArrayList<RouteModel> cachedRoutes = new ArrayList<RouteModel>();
    int lastPage;

    public static final int REQUEST_CODE = 0x101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_my);
        // The views must be bound before initView touches them.
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adapter is never null here, because initView in onCreate runs first. When rows exist,
        // the page in pageNo is fetched again quietly. For example, with pageNo 2 only page 2 is
        // requested and its rows are swapped. With no rows, the list starts its own pull-down with
        // delay argument 200.
        if (adapter.getCount() > 0) {
            loadRoutes();
        } else {
            listView.doPullRefreshing(true, 200);
        }
    }

    private void initView() {
        // Asks for ten routes per request, starting at page 0. updateHasMoreData measures each
        // response against pageSize.
        pageSize = 10;
        pageNo = 0;

        tvLeftBack.setVisibility(View.VISIBLE);
        tvLogo.setText("我的顺风车");
        tvLogo.setVisibility(View.VISIBLE);

        adapter = new MyAdapter();
        listView.setPullLoadEnabled(true);
        listView.getRefreshableView().setAdapter(adapter);
        // Pull-down restarts at page 0. Pull-up advances pageNo before requesting, and onFailure
        // steps it back if that page fails.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 0;
                loadRoutes();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo++;
                loadRoutes();
            }
        });
    }

    @Override
    public void refresh() {
        // With rows on screen, the list's own refresh is started. With none, the list is hidden
        // and the loading panel shows its loading state while page pageNo is requested.
        if (adapter.getCount() > 0) {
            listView.doPullRefreshing(true, 200);
        } else {
            listView.setVisibility(View.GONE);
            llLoading.setVisibility(View.VISIBLE);
            DialogUtil.showLoadingState(llLoading, tvDesc, ivLoading);
            loadRoutes();
        }
    }

    final void loadRoutes() {
        if (routeListHelper == null) {
            routeListHelper = new GetListHelper<RouteModel>(this, RouteModel.class) {
                @Override
                public void onListLoaded(ArrayList<RouteModel> models, JSONObject response) {
                    // Stops the refresh indicator first, in every outcome.
                    listView.onRefreshComplete();
                    if (models.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        llLoading.setVisibility(View.GONE);
                        if (pageNo == 0) {
                            adapter.setItems(models);
                        } else {
                            // Example: page 1 arrives with ten rows, then onResume reloads page 1.
                            // The second load removes the first ten from adapter.items, caches the
                            // new ten and appends them, so only one copy stays. If page 2 follows
                            // page 1 instead, only a copy of page 2 is cached and page 1's rows
                            // stay.
                            if (lastPage == pageNo)
                                updateRoutes(models);
                            else
                                cachedRoutes = new ArrayList<RouteModel>(models);
                            lastPage = pageNo;
                            adapter.addItems(models);
                        }

                    } else {
                        // An empty later page leaves the screen as it is. An empty page 0 hides
                        // the list and puts the empty-state message in the loading panel.
                        if (pageNo == 0) {
                            listView.setVisibility(View.GONE);
                            llLoading.setVisibility(View.VISIBLE);
                            DialogUtil.showStateMessage(llLoading, tvDesc, ivLoading, "暂无顺风车订单！");
                        }

                    }
                    // Also runs for empty pages, so an empty pull-up result turns off further
                    // loading.
                    updateHasMoreData(models.size());
                }

                @Override
                public void onFailure(String error) {
                    listView.onRefreshComplete();
                    // A failed first page shows the error text in the loading panel. For a failed
                    // later page, pageNo steps back so the next pull-up asks for the same page.
                    // For example, a failure on page 3 leaves pageNo at 2, and the next pull-up
                    // requests 3 again.
                    if (pageNo == 0) {
                        DialogUtil.showStateMessage(llLoading, tvDesc, ivLoading, error);
                    } else {
                        pageNo--;
                    }

                }
            };
        }

        StringBuilder body = new StringBuilder();
        // The form-encoded body carries the user's key, the page size, the page number and a fixed
        // all flag. app.getUserModel() must return a user here.
        body.append("l_key=").append(app.getUserModel().getKey());
        body.append("&page_size=").append(pageSize);
        body.append("&page_no=").append(pageNo);
        body.append("&all=all_remote");
        String url = "http://api.carpool.example:8082/ride/rideService.jws?myList2";
        routeListHelper.postRequest(url, body.toString());
    }

    /* 将要更新得数据替换缓存中的数据 */
    private void updateRoutes(ArrayList<RouteModel> models) {
        // Relies on cachedRoutes still holding the objects appended by the previous load of this
        // page. clear and addAll keep the same list object, unlike the new copy made when a
        // different page arrives.
        for (RouteModel model : cachedRoutes)
            adapter.items.remove(model);
        cachedRoutes.clear();
        cachedRoutes.addAll(models);
    }

    public void updateHasMoreData(int size) {
        // Example with pageSize 10: seven rows end paging. Exactly ten keep it on, and an empty
        // next page then ends it.
        if (size < pageSize) {
            listView.setHasMoreData(false);
        } else {
            listView.setHasMoreData(true);
        }
    }

    // listener
    public void goBack(View v) {
        finish();
    }

    private void loadDetail(String routeId) {
        // The dialog is shown before the request and dismissed in both callbacks. loadingDialog is
        // replaced on every call.
        loadingDialog = DialogUtil.showLoadingDialog(this, "加载中…");
        if (routeDetailHelper == null) {
            routeDetailHelper = new GetModelHelper<RouteModel>(this, RouteModel.class) {
                @Override
                public void onModelLoaded(RouteModel model, JSONObject response) {
                    DialogUtil.dismissDialog(context, loadingDialog);
                    Class jumpTo = null;
                    // -2 only shows a short toast. 0 opens RouteReadyingActivity. -1, 2 and 3 open
                    // OrderResultActivity. 1 opens OrderDoingActivity when currentRole is 2, and
                    // RouteDetailActivity otherwise. Any other status opens nothing.
                    switch (model.status) {
                        case -2:
                            T.showShort(context, "订单状态已更新，请刷新页面");
                            break;
                        case 0:
                            jumpTo = RouteReadyingActivity.class;
                            break;
                        case -1:
                        case 2:
                        case 3:
                            jumpTo = OrderResultActivity.class;
                            break;
                        case 1:
                            if (model.currentRole == 2) {
                                jumpTo = OrderDoingActivity.class;

                            } else {
                                // This branch passes the model under the key "model" instead of
                                // "route_model", and it returns so the shared start below is
                                // skipped.
                                Intent i = new Intent(context, RouteDetailActivity.class);
                                i.putExtra("model", model);
                                startActivity(i);
                                return;
                            }
                            break;
                    }
                    if (jumpTo != null) {
                        Intent i = new Intent(MyRouteActivity.this, jumpTo);
                        i.putExtra("route_model", model);
                        startActivity(i);
                    }
                }

                @Override
                public void onFailure(String error) {
                    DialogUtil.dismissDialogWithMessage(context, loadingDialog, error);
                }
            };
        }

        StringBuilder body = new StringBuilder();
        body.append("l_key=").append(app.getUserModel().getKey());
        // Requests one order by its id, using the same user key as the list.
        body.append("&rideId=").append(routeId);
        String url = "http://api.carpool.example:8082/ride/rideService.jws?detail";
        routeDetailHelper.postRequest(url, body.toString());
    }


    public class MyAdapter extends CommonListAdapter {
        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflates without a parent. The long-distance icon depends on no item, so it is
                // applied only here. Everything that depends on the item is rebound below on every
                // call.
                convertView = LayoutInflater.from(MyRouteActivity.this.context).inflate(R.layout.item_list_myroute, null);
                holder = new ViewHolder(convertView);
                bindLongDistanceIcon(holder.ivDistanceType);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final RouteModel model = (RouteModel) items.get(position);
            bindRoute(model, holder);
            // A new listener is set on every call, so a recycled row opens the item it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDetail(model.id);
                }
            });
            return convertView;
        }

        private void bindRoute(RouteModel model, ViewHolder holder) {
			/* Profile */
            UserModel user = model.applyOwner;
            // The row normally shows applyOwner. If that is null or equals app.getUserModel(), it
            // shows model.owner instead, which must then be non-null because it is dereferenced
            // below.
            if (user == null || user.equals(MyRouteActivity.this.app.getUserModel())) {
                user = model.owner;
            }
            // Final copy so the avatar click listener can capture it.
            final UserModel userModel = user;

            String avatar = user.getUserAvatar("200_200");
            Picasso.with(MyRouteActivity.this.context).load("http://images.carpool.example" + avatar).placeholder(R.drawable.mini_avatar_shadow).into(holder.ivAvatar);
            holder.tvName.setText(user.getFullName());
            // Gender "1" picks the man icon. Any other value, null included, picks the woman icon.
            if ("1".equals(user.getGender())) {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_man, 0);
            } else {
                holder.tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_woman, 0);
            }

            /* 时间 */
            holder.tvTime.setText(model.timeDistance);

            /*距离 */
            if (2 == model.distanceType) {//长途
                // Only distanceType 2 shows model.number with both views. Other rows use
                // INVISIBLE, which keeps their space so the row layout does not shift.
                holder.tvDistanceType.setText(String.format("%d位", model.number));
                holder.tvDistanceType.setVisibility(View.VISIBLE);
                holder.ivDistanceType.setVisibility(View.VISIBLE);
            } else {//短途
                holder.tvDistanceType.setVisibility(View.INVISIBLE);
                holder.ivDistanceType.setVisibility(View.INVISIBLE);
            }

            //弹出用户信息
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (userInfoPop == null) {
                        userInfoPop = new UserInfoPop(MyRouteActivity.this.context);
                    }
                    userInfoPop.bindUser(userModel);
                    // tvLeftBack only supplies the window. Gravity.CENTER with zero offsets
                    // centres the popup on screen.
                    userInfoPop.showAtLocation(tvLeftBack, Gravity.CENTER, 0, 0);
                }
            });


            /* 角色类型 */
            if (1 == model.currentRole) {
                // currentRole 1 is labelled owner. Any other value, 2 included, is labelled
                // passenger.
                holder.tvType.setText(R.string.owner);
            } else {
                holder.tvType.setText(R.string.passenger);
            }

            /* 订单状态 */
            if (model.status < 0 || 3 == model.status) {
                // Negative statuses and 3 use colour C11. The statuses 0 to 2 and anything above 3
                // use C1.
                holder.tvStatus.setTextColor(getResources().getColor(R.color.C11));
            } else {
                holder.tvStatus.setTextColor(getResources().getColor(R.color.C1));
            }
            holder.tvStatus.setText(model.statusText);

			/* 位置信息 */
            holder.tvStart.setText(model.startAddress);
            holder.tvEnd.setText(model.endAddress);
        }

        private void bindLongDistanceIcon(final ImageView iv) {
            SourceModel source = CustomApplication.getInstance().getSource();
            // With no source set, the icon view is left unchanged.
            if (source != null) {
                SourceSetUtil sourceUtil = new SourceSetUtil(MyRouteActivity.this.context);
                sourceUtil.applyBackground((View) iv, source.longDistanceIcon);
            }
        }

        class ViewHolder {
            @Bind(R.id.tv_time)
            TextView tvTime;
            @Bind(R.id.tv_distanceType)
            TextView tvDistanceType;
            @Bind(R.id.iv_distanceType)
            ImageView ivDistanceType;
            @Bind(R.id.tv_type)
            TextView tvType;
            @Bind(R.id.iv_avatar)
            RoundedImageView ivAvatar;
            @Bind(R.id.tv_status)
            TextView tvStatus;
            @Bind(R.id.tv_name)
            TextView tvName;
            @Bind(R.id.tv_start)
            TextView tvStart;
            @Bind(R.id.tv_end)
            TextView tvEnd;

            ViewHolder(View v) {
                // Runs once per inflated row. The holder is then kept as that row's tag and
                // reused.
                ButterKnife.bind(this, v);
            }
        }
    }

    /**
     * Bound to taps on the loading panel, so tapping an error or empty message runs refresh again.
     */
    @OnClick(R.id.ll_loading)
    public void retry() {
        refresh();
    }
}
