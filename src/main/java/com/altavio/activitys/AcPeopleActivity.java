/*
 * Shows the people who applied to one activity as a paged pull-to-refresh list. onCreate binds the
 * views and registers the refresh handlers. onStart and each pull then reset or advance pageNo and
 * call requestData, which sends the activity id, session key and paging values to the apply-list
 * service. handleResponse turns the reply into ActivitiesModel rows, replaces or appends the
 * adapter's items depending on pageNo, and switches between the content, empty and loading
 * layouts. pageNo is shared by the handlers, requestData and handleResponse, so it must be set
 * before each request because the reply is read against its current value.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.TimeUtil;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.RoundAngleImageView;
import com.altavio.models.ActivitiesModel;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcPeopleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Pull-to-refresh wrapper whose inner ListView holds the adapter; it is told when each refresh
     * ends and whether more pages exist.
     */
    PullToRefreshListView listView;
    TextView descText;
    ImageView loadingImage;
    /**
     * loadingLayout, descText and loadingImage together form the status area that DialogUtil
     * switches between loading, message and error looks.
     */
    LinearLayout loadingLayout;
    private LinearLayout emptyLayout;
    private FrameLayout contentLayout;
    private Adapter adapter = null;
    /**
     * Taken from the acId intent extra in initViews and sent on every request; if the extra is
     * absent it is null and string concatenation sends the text null.
     */
    private String activityId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_people);
        initViews();
        setListeners();
    }

    /**
     * Runs after initViews, so listView and loadingLayout are already bound.
     */
    private void setListeners() {
        loadingLayout.setOnClickListener(this);
        // loadingLayout gets this activity as click handler but starts disabled, and onClick
        // handles no id anyway.
        loadingLayout.setEnabled(false);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 0, so handleResponse replaces the list instead of
                // appending to it.
                pageNo = 0;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page; because pageNo is then above 0, handleResponse
                // appends the rows.
                pageNo += 1;
                requestData();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every onStart reloads from page 0, so returning from a profile screen refreshes the
        // whole list.
        pageNo = 0;
        requestData();
    }

    final void requestData() {
        // The status area shows its loading look before the request goes out.
        DialogUtil.showLoadingState(loadingLayout, descText, loadingImage);

        String key = appSession.getUserModel().getKey();
        String url = "http://api.example:8082/activity2/activityService.jws";
        String method = "?applyList";

        // Example: with pageSize 10 and pageNo 2 this gives &page_size=10&page_no=2.
        String pagerParam = "&page_size=" + pageSize + "&page_no=" + pageNo;

        // The parameters begin with & because method already carries the ? query marker.
        String param = "&activityId=" + activityId + "&l_key=" + key + pagerParam;

        int code = HttpManage.sendRequest(this, url + method, param, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String result = (String) response;

                // The pull animation is ended first, whatever the reply, so the list does not stay
                // in its refreshing state.
                listView.onRefreshComplete();

                if (result != null) {
                    handleResponse(result);
                } else {
                    DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, "网络似乎不太好，请稍后重试！");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
                DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, "网络似乎不太好，请稍后重试！");
            }
        });

        // A return code of 1 from sendRequest is handled at once by ending the refresh and showing
        // the network-error state.
        if (code == 1) {
            listView.onRefreshComplete();
            DialogUtil.showNetworkErrorState(loadingLayout, descText, loadingImage);
        }
    }

    /**
     * Expects a JSON object with an error object holding err_code and err_msg and, on success, a
     * list array. Codes 0 and 1 both count as success; any other code puts err_msg in the status
     * area. A missing key or wrong type raises JSONException, which shows the load-failed state
     * and logs the message.
     */
    private void handleResponse(String result) {
        try {
            JSONObject resultObj = new JSONObject(result);

            JSONObject error = resultObj.getJSONObject("error");
            int errCode = error.getInt("err_code");
            String errMsg = error.getString("err_msg");
            if (errCode == 0 || errCode == 1) {
                JSONArray list = resultObj.getJSONArray("list");
                ArrayList<ActivitiesModel> models = new ArrayList<ActivitiesModel>();

                // The empty view appears only when the first page is empty; an empty later page
                // keeps the rows already shown.
                if (pageNo == 0 && list.length() == 0) {
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }

                for (int i = 0; i < list.length(); i++) {
                    ActivitiesModel model = new ActivitiesModel();
                    JSONObject o = list.getJSONObject(i);
                    // setDatas fills each model from its own JSON element.
                    model.setDatas(o);
                    models.add(model);
                }

                // Page 0 replaces the adapter's items and any later page appends, so rows build up
                // across pull-ups until the next pull-down or onStart.
                if (pageNo == 0) {
                    adapter.setItems(models);
                } else {
                    adapter.addItems(models);
                }

                updateHasMore(list.length());

            } else {
                DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, errMsg);
            }
        } catch (JSONException e) {
            DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
            LogUtil.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * A page shorter than pageSize is taken as the last one. Example: pageSize 10 and 7 rows
     * returned marks no more data; exactly 10 rows keeps pull-up enabled, even if the next page
     * turns out empty.
     */
    private void updateHasMore(int length) {

        if (length < pageSize) {
            listView.setHasMoreData(false);
        } else {
            listView.setHasMoreData(true);
        }

    }

    /**
     * Must run before setListeners and before onStart's first requestData, since both use the
     * views and activityId set here.
     */
    private void initViews() {
        setTitleText(R.string.ac_people);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        contentLayout = (FrameLayout) findViewById(R.id.ll_content);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        this.adapter = new Adapter(this);
        // Turns on pull-up loading so onPullUpToRefresh can fire.
        listView.setPullLoadEnabled(true);
        ListView listview = listView.getRefreshableView();
        listview.setAdapter(adapter);
        activityId = getIntent().getStringExtra("acId");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Row adapter over the ActivitiesModel items held by CommonListAdapter, reusing row views
     * through a ViewHolder kept in each view's tag.
     */
    class Adapter extends CommonListAdapter {
        Context context = null;
        private LayoutInflater inflater = null;

        public Adapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A new row is inflated and its child views cached only when no recycled view is
            // offered; otherwise the holder is read back from the tag set here.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_activity_people, null);
                holder.icon = (RoundAngleImageView) convertView.findViewById(R.id.iv_user_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.signText = (TextView) convertView.findViewById(R.id.tv_sign);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ActivitiesModel model = (ActivitiesModel) this.items.get(position);

            // A binding error is printed and swallowed, so one bad model leaves that row partly
            // filled instead of breaking the list.
            try {
                bindView(model, holder);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener is replaced on every bind, so a recycled row opens the profile of the
            // model it now shows, passed as the serializable owner extra.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, PersonNewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("owner", model.getOwner());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        private void bindView(ActivitiesModel model, ViewHolder holder) {
            // Prefers the 100_100 entry of the compressed-photo map and falls back to the full
            // photo path when that entry is null or empty; the chosen path is then appended to the
            // image host prefix.
            String userPhoto = (String) model.getUserPhotoCompression().get("100_100");

            userPhoto = TextUtils.isEmpty(userPhoto) ? model.getUserPhoto() : userPhoto;
            userPhoto = "http://images.example" + userPhoto;

            holder.icon.setTag(userPhoto);
            FileUtils.showImage(holder.icon, userPhoto,
                    FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));

            holder.nameText.setText(model.getUserName());
            holder.signText.setText(model.getUserSign());
            holder.timeText.setText(TimeUtil.formatTime(model.getCreatedDate()));
        }

        private class ViewHolder {
            RoundAngleImageView icon;
            TextView nameText;
            TextView signText;
            TextView timeText;
        }
    }
}
