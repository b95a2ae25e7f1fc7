/*
 * Lists the signed-in user's blacklist from the friend service and lets the user take people off
 * it. onCreate builds the views and listeners, then calls loadBlackList. The same load runs again
 * on a pull-down refresh or a tap on the loading panel. Its response is parsed into UserModel
 * items and handed to the inner ItemAdapter. Tapping a row's photo opens that person's profile.
 * Tapping the row stores the user in selectedUser and asks for confirmation, after which
 * removeFromBlackList sends the removal and drops the row locally.
 */
package com.altavio.activitys.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.altavio.components.RoundAngleImageView;
import com.altavio.models.UserModel;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class BlackListActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "BlackListActivity";
    LinearLayout loadingLayout;
    ImageView loadingImage;
    TextView descText;
    PullToRefreshListView listView;
    LinearLayout emptyLayout;
    FrameLayout contentLayout;
    /**
     * Created in initViews. Both the load callback and the removal callback reach into it, so it
     * must exist before either request is sent.
     */
    ItemAdapter adapter = null;
    /**
     * Set by a row click just before the confirm dialog opens. removeFromBlackList reads the user
     * id from here but takes the row position as a parameter, so both must come from the same row.
     */
    UserModel selectedUser;
    /**
     * getItemView inflates every row with this, so it has to be assigned before the adapter
     * renders anything.
     */
    private LayoutInflater inflater = null;
    /**
     * Captured once in onCreate and sent by removal requests, whereas loadBlackList reads the key
     * from the app's user model on each call.
     */
    private String sessionKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);


        // Assigned ahead of initViews, so the adapter built there can already inflate rows.
        inflater = LayoutInflater.from(this);
        sessionKey = app.getUserModel().getKey();

        // The listeners attach to views looked up in initViews, so the order matters. Both calls
        // must finish before loadBlackList, whose callbacks touch listView and adapter.
        initViews();
        bindListeners();

        loadBlackList();
    }

    /**
     * Shows the loading state and sends the user key as the l_key parameter. Each outcome later
     * resets the loading panel: success, server error code, bad JSON, null body, Volley error, or
     * a request that could not be sent.
     */
    final void loadBlackList() {
        DialogUtil.showLoadingState(loadingLayout, descText, loadingImage);
        int result = HttpManage.sendRequest(this, "http://api.service.example:8082/ms/friendService.jws?blacklist2",
                "l_key=" + app.getUserModel().getKey(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Every callback path stops the pull-to-refresh animation first, so a pull
                        // gesture never stays spinning whatever the result.
                        listView.onRefreshComplete();
                        if (null != response) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONObject errorObj = obj.getJSONObject("error");
                                int errCode = errorObj.getInt("err_code");
                                // An err_code of 0 or 1 counts as success. Any other code puts the
                                // server's err_msg into the state panel. A missing field or
                                // malformed JSON throws into the catch below and shows the
                                // load-failed state.
                                if (errCode == 0 || errCode == 1) {
                                    JSONArray jsonCampuss = obj.getJSONArray("list");
                                    // An empty list hides the content and shows the empty layout.
                                    // The loop below still runs, and an empty list is still passed
                                    // to the adapter, so rows from an earlier load are not kept.
                                    if (jsonCampuss.length() == 0) {
                                        contentLayout.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        loadingLayout.setVisibility(View.GONE);
                                    } else {
                                        contentLayout.setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.GONE);
                                        loadingLayout.setVisibility(View.GONE);
                                    }
                                    ArrayList<UserModel> items = new ArrayList<UserModel>();
                                    for (int i = 0; i < jsonCampuss.length(); i++) {

                                        UserModel dyWebSitCircle = new UserModel();
                                        // Each element is parsed by UserModel.setDatas. If an
                                        // element is not an object, getJSONObject throws before
                                        // setItems, so the adapter keeps its previous items and
                                        // the failed state is shown.
                                        dyWebSitCircle.setDatas(jsonCampuss.getJSONObject(i));
                                        items.add(dyWebSitCircle);

                                    }

                                    adapter.setItems(items);
                                    listView.setVisibility(View.VISIBLE);
                                    loadingLayout.setVisibility(View.GONE);

                                } else {
                                    String errMsg = errorObj.getString("err_msg");
                                    DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, errMsg);
                                }
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage());
                                DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                            }
                        } else {
                            DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures reported by Volley end the refresh and show the
                        // generic load-failed state.
                        listView.onRefreshComplete();
                        DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                    }
                });

        // 1 means the request could not be sent
        if (result == 1) {
            listView.onRefreshComplete();
            DialogUtil.showNetworkErrorState(loadingLayout, descText, loadingImage);
        }
    }

    private void initViews() {
        setTitleText(R.string.black_list);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        // The adapter goes on the inner ListView returned by getRefreshableView, not on the
        // pull-to-refresh wrapper.
        adapter = new ItemAdapter(this);
        ((ListView) listView.getRefreshableView()).setAdapter(adapter);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        contentLayout = (FrameLayout) findViewById(R.id.ll_content);
    }

    private void bindListeners() {
        // A tap on the loading panel is handled in onClick and retries the load after an error.
        loadingLayout.setOnClickListener(this);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadBlackList();
            }

            // Only pull-down reloads; pulling up does nothing, so the list is fetched whole each
            // time.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_loading:
                loadBlackList();
                break;
        }
    }

    /**
     * position is the adapter index captured when the row was bound. The request sends the session
     * key, the selected user's id and joinBlack=false. A success code shows a toast and removes
     * the row locally without refetching. Any other code only shows a failure toast, while a null
     * body, bad JSON or a Volley error just close the dialog.
     */
    private void removeFromBlackList(final int position) {
        loadingDialog = DialogUtil.showLoadingDialog(this, "正在从黑名单移除");
        int result = HttpManage.sendRequest(this, "http://api.service.example:8082/ms/friendService.jws?report2", "l_key=" + sessionKey + "&userId=" + selectedUser.getId() + "&joinBlack=false", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (null != response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject errorObject = jsonObject.getJSONObject("error");
                        int errCode = errorObject.getInt("err_code");
                        if (errCode == 0 || errCode == 1) {
                            showToast("移出黑名单成功!", 2000);
                            loadingDialog.dismiss();
                            // The row is dropped from the adapter's own list and the view is
                            // refreshed; the check skips removal when the adapter holds no items.
                            if (adapter.items != null && !adapter.items.isEmpty()) {
                                adapter.items.remove(position);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            showToast("移出黑名单失败!", 2000);
                            loadingDialog.dismiss();
                        }
                    } catch (JSONException e) {
                        DialogUtil.dismissDialog(context, loadingDialog);
                        LogUtil.e(TAG, e.getMessage());
                    }
                } else {
                    DialogUtil.dismissDialog(context, loadingDialog);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissDialog(context, loadingDialog);
            }
        });

        // When the request could not be sent at all, the dialog is closed through the error
        // variant instead of waiting for a callback.
        if (result == 1) {
            DialogUtil.dismissDialogWithError(context, loadingDialog);
        }
    }

    /**
     * Subclass of CommonListAdapter whose items list the activity also reads and edits directly
     * during removal.
     */
    class ItemAdapter extends CommonListAdapter {
        Context context = null;

        public ItemAdapter(Context context) {
            this.context = context;
        }

        /**
         * 生成一个显示条目的view
         *
         * @param index   索引
         * @param view    view
         * @param viewGrp viewGrp
         * @return view
         */
        @Override
        public View getItemView(final int index, View view, ViewGroup viewGrp) {

            ViewHolder holder = null;
            // A recycled view is reused only if it carries a holder tag; otherwise a new row is
            // inflated and tagged.
            if (view == null || view.getTag() == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.item_blacklist, null);
                holder.photo = (RoundAngleImageView) view.findViewById(R.id.iv_item_blacklist_photo);
                holder.nameText = (TextView) view.findViewById(R.id.tv_item_blacklist_name);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final UserModel dyWebSitMember = (UserModel) items.get(index);

            // Prefers the "100_100" entry of the compressed photo map and falls back to the full
            // photo path when that entry is null or empty. Either path then gets the image host
            // prefixed.
            String image = (String) dyWebSitMember.getUserPhotoCompression().get("100_100");
            if (TextUtils.isEmpty(image)) {
                image = dyWebSitMember.getUserPhoto();
            }
            holder.photo.setTag("http://images.service.example" + image);

            // A gender of "1" uses the boy placeholder. Any other value, including null, which
            // equals handles safely, uses the girl placeholder.
            if ("1".equals(dyWebSitMember.getGender())) {
                FileUtils.showImage(holder.photo, "http://images.service.example" + image, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
            } else {
                FileUtils.showImage(holder.photo, "http://images.service.example" + image, FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));
            }

            // Opens PersonNewActivity with this row's UserModel stored as a Serializable extra
            // under "owner".
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, PersonNewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("owner", dyWebSitMember);
                    i.putExtras(bundle);
                    BlackListActivity.this.startActivity(i);
                }
            });


            // Concatenating with an empty string turns a null name into the text "null" instead of
            // throwing.
            holder.nameText.setText("" + dyWebSitMember.getUserName());
            // A row tap stores the user and shows a confirm dialog. Its confirm button removes
            // using the index captured when this view was bound.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedUser = dyWebSitMember;
                    BlackListActivity.this.showConfirmDialog(R.string.pull_white, R.string.sure_pull_white,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removeFromBlackList(index);
                                }
                            }, true);
                }
            });

            return view;
        }

        /**
         * Caches the two child views per row, so recycled rows skip findViewById.
         */
        class ViewHolder {
            RoundAngleImageView photo;
            TextView nameText;
        }
    }
}
