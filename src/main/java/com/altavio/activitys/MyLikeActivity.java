/*
 * Shows the signed-in user's favourited activities in a paged pull-to-refresh list, fetched from
 * the server by form-encoded POST. onCreate finds the views and then attaches listeners; onStart,
 * a pull-down and a pull-up each set the page number and call loadData, whose response listener
 * hands the JSON to parseResponse. Each parsed page either replaces or extends the adapter's list,
 * and the page's size decides whether more data is offered. One loading layout shows progress and
 * errors and doubles as a retry button, and tapping a row opens AcDetailActivity with that row's
 * model.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.altavio.R;
import com.altavio.models.ActivitiesModel;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class MyLikeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout noContentLayout;
    private FrameLayout contentLayout;
    PullToRefreshListView listView;
    /**
     * Created in initViews; the pull-up listener reads its count, so it must exist before any
     * refresh fires.
     */
    private Adapter adapter = null;
    LinearLayout loadingLayout;
    ImageView loadingImage;
    TextView descText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_like);

        initViews();

        // Must run after initViews, because it dereferences loadingLayout and listView, which stay
        // null until initViews assigns them.
        setListeners();
    }

    private void setListeners() {
        loadingLayout.setOnClickListener(this);

        // 刷新事件监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Page 0 makes parseResponse replace the whole list rather than append to it.
                pageNo = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next page is derived from rows already loaded, by integer division: with a
                // pageSize of 10 and 20 rows shown, pageNo becomes 2.
                pageNo = adapter.getCount() / pageSize;
                loadData();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs every time the screen becomes visible, including on return from the detail screen,
        // so the list is always reloaded from the first page.
        pageNo = 0;
        loadData();
    }

    /**
     * 加载数据
     */
    final void loadData() {
        // Without a user model the method does nothing: no loading state and no request.
        if (session.getUserModel() != null) {

            DialogUtil.showLoading(loadingLayout, descText, loadingImage);

            // Form-encoded body carrying the login key plus the current paging values, so pageNo
            // must be set before this call.
            String body = "l_key=" + session.getLoginInfo().getKey() + "&page_size=" + pageSize
                    + "&page_no=" + pageNo;

            String url = "http://api.example:8082/activity2/activityService.jws?myActivityFavoriteList";

            Response.Listener<String> responseListener = new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    // Both callbacks stop the refresh indicator first, whatever the outcome.
                    listView.onRefreshComplete();

                    if (response != null) {
                        parseResponse(response);

                    } else {
                        DialogUtil.showError(loadingLayout, descText,
                                loadingImage, "网络似乎不太好，请稍后重试！");
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listView.onRefreshComplete();
                    DialogUtil.showError(loadingLayout, descText, loadingImage,
                            "网络似乎不太好，请稍后重试！");
                }
            };

            // A return code of 1 is handled as the network-unavailable case; neither listener is
            // relied on here, so the indicator is stopped and the network error state is shown
            // directly.
            int code = HttpManage.post(requestTag, url, body,
                    responseListener, errorListener);
            if (code == 1) {
                listView.onRefreshComplete();
                DialogUtil.showNetworkErrorState(loadingLayout, descText, loadingImage);

            }
        }
    }

    private void parseResponse(String response) {
        try {
            JSONObject ret = new JSONObject(response);

            JSONObject error = ret.getJSONObject("error");

            int err_code = error.getInt("err_code");
            String err_msg = error.getString("err_msg");

            // Error codes 0 and 1 both count as success; any other code shows the server's
            // err_msg. A missing "error" or "list" key throws JSONException and lands in the
            // load-failed state.
            if (err_code == 0 || err_code == 1) {

                JSONArray array = ret.getJSONArray("list");

                ArrayList<ActivitiesModel> list = new ArrayList<ActivitiesModel>();


                // The empty-state view appears only when the first page is empty; an empty later
                // page keeps the rows already shown.
                if (pageNo == 0 && array.length() == 0) {
                    contentLayout.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }

                ActivitiesModel model;
                for (int i = 0; i < array.length(); i++) {
                    model = new ActivitiesModel();
                    model.setDatas(array.getJSONObject(i));

                    list.add(model);
                }

                // The first page replaces the adapter's data and later pages append to it.
                if (pageNo == 0) {
                    adapter.setList(list);
                } else {
                    adapter.addList(list);
                }

                updateLoadMoreState(array.length());

            } else {

                DialogUtil.showError(loadingLayout, descText, loadingImage,
                        err_msg);
            }

        } catch (JSONException e) {
            DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
            LogUtil.e(MyLikeActivity.this.getClass().getSimpleName(),
                    e.getMessage());
        }
    }

    /**
     * 根据返回数量更新是否还有更多数据
     *
     * @param length 服务器数据量
     */
    private void updateLoadMoreState(int length) {

        // A page shorter than pageSize means the server has no more rows: with a pageSize of 10, a
        // page of 7 turns paging off. A page of exactly 10 keeps paging on, even when it was the
        // last one.
        if (length < pageSize) {
            listView.setHasMoreData(false);

        } else {
            listView.setHasMoreData(true);
        }
    }

    /**
     * 初始化ui
     */
    private void initViews() {
        setTitleText(R.string.my_like);

        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        contentLayout = (FrameLayout) findViewById(R.id.ll_content);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // The adapter goes on the ListView wrapped by the pull-to-refresh view, and pull-load is
        // enabled so that pull-up paging works.
        adapter = new Adapter(this);
        ((ListView) listView.getRefreshableView()).setAdapter(adapter);
        listView.setPullLoadEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_loading:
                // Tapping the loading or error area retries with the current pageNo.
                loadData();
                break;

            default:
                break;
        }
    }

    /**
     * Builds the list rows from dataList, which CommonListAdapter fills through setList and
     * addList.
     */
    class Adapter extends CommonListAdapter {
        Context context = null;
        private LayoutInflater inflater = null;

        public Adapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getItemView(int position, View convertView,
                                ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated and looked up only once, then reused through its tag, so the image
            // sizing below also happens only when a row is inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_new_act, null);

                holder.image = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.imageContainer = (FrameLayout) convertView.findViewById(R.id.ll_image);

                holder.subjectText = (TextView) convertView.findViewById(R.id.tv_subject);
                holder.subtitleText = (TextView) convertView.findViewById(R.id.tv_content);
                holder.praiseText = (TextView) convertView.findViewById(R.id.tv_praise);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.image.getLayoutParams();

                layoutParams.width = screenWidth;
                // The image height is 3/5 of its width, computed in integers: a screenWidth of
                // 1080 gives a height of 648.
                layoutParams.height = (int) (layoutParams.width * 3 / 5 + 0.5f);
                holder.image.setLayoutParams(layoutParams);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ActivitiesModel model = (ActivitiesModel) dataList
                    .get(position);
            // A failure while binding is printed rather than thrown, so one bad model does not
            // crash the list and the row is still returned.
            try {
                bindItem(model, holder);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The listener is set again on every bind so that it captures this position's model;
            // without that, a recycled row would open the activity it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            AcDetailActivity.class);

                    Bundle bundle = new Bundle();
                    // The detail screen receives the whole model as a Serializable under the key
                    // "ac".
                    bundle.putSerializable("ac", model);
                    intent.putExtras(bundle);

                    startActivity(intent);
                }
            });

            return convertView;
        }

        private void bindItem(final ActivitiesModel model,
                              ViewHolder holder) {

            holder.subjectText.setText(model.getSubject());
            holder.subtitleText.setText(model.getSubtitle());

            // 设置图片
            String url = null;
            // Only the first compressed image is used, taking its "0_300" entry appended to the
            // image host; with no images, url stays null.
            if (model.getImagesCompression() != null && model.getImagesCompression().size() > 0) {
                url = "http://images.example" + (String) ((Map) model.getImagesCompression().get(0)).get("0_300");
            }

            holder.image.setTag(url);
            FileUtils.displayImage(holder.image, url, FileUtils.imageOptions(R.drawable.moren_pic_300_300));

            // The count is concatenated with "" so that setText receives a String; passing the int
            // directly would make Android treat it as a resource id.
            holder.praiseText.setText(model.getDatingCount() + "");
        }

        private class ViewHolder {
            ImageView image;
            FrameLayout imageContainer;
            TextView subjectText;
            TextView subtitleText;
            TextView timeText;
            TextView praiseText;
        }
    }
}
