/*
 * Shows a paged, pull-to-refresh list of users who recently viewed the current user, and lets the
 * user follow any of them. loadData requests the page held in pageNo. handleListResponse parses
 * the "list" array into ApplyListModel items, then either replaces or appends the adapter items
 * and switches between the empty, content and loading views. Every failure path steps pageNo back
 * by one, so the next pull asks for the same page again. The inner Adapter binds each row and
 * sends follow-checkbox clicks to toggleFavorite, one at a time through the favoriteBusy flag.
 * Tapping a row opens the person screen, and onActivityResult applies the follow or block state it
 * returns to that row.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.ApplyListModel;
import com.altavio.models.UserModel;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @see 约看
 *
 */
public class AppointLookActivity extends BaseActivity implements View.OnClickListener {

    // 来自个人详情界面
    public static final int REQUEST_CODE_PERSON = 0X100;
    /**
     * Result code expected back from the person screen; onActivityResult updates a row only when
     * this code arrives together with REQUEST_CODE_PERSON.
     */
    public static final int RESULT_CODE_FAVORITE_CHANGED = 0X200;

    private LinearLayout noContentLayout;
    private FrameLayout contentLayout;
    /**
     * Shared state panel that DialogUtil fills with loading, error and retry messages; onClick
     * also uses it as the retry button.
     */
    LinearLayout loadingLayout;
    ImageView loadingImage;
    TextView descText;
    private TextView noContentText;

    PullToRefreshListView listView;
    private Adapter adapter = null;

    // 点击的列表项在adapter中的位置
    int clickedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appoint_look);

        initViews();
        setListeners();
        loadData();
    }

    private void setListeners() {
        loadingLayout.setOnClickListener(this);
        // The click listener is registered but the panel starts disabled, so taps on it do nothing
        // until it is enabled again.
        loadingLayout.setEnabled(false);

        // listView上拉、下拉监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 0, so handleListResponse replaces the adapter items
                // instead of appending to them.
                pageNo = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up advances the page before the request; a failed request decrements it
                // again, so a failure while loading page 2 leaves pageNo at 1.
                pageNo++;
                loadData();
            }
        });
    }

    private void initViews() {
        setTitleText(R.string.nearest_looker);

        noContentLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        contentLayout = (FrameLayout) findViewById(R.id.ll_content);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);
        noContentText = (TextView) findViewById(R.id.tv_no_content);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new Adapter(this);
        // Turns on pull-up loading; updateHasMore later switches the "more" footer off when a page
        // comes back short.
        listView.setPullLoadEnabled(true);
        ((ListView) listView.getRefreshableView()).setAdapter(adapter);
    }

    /**
     * 加载最近看我的好友
     */
    final void loadData() {
        // The loading state is shown for every request, including those started by a pull gesture.
        DialogUtil.showLoadingState(loadingLayout, descText, loadingImage);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Ends the pull animation first, so it stops whatever the outcome.
                listView.onRefreshComplete();
                if (response != null) {
                    handleListResponse(response);
                } else {
                    // The guard keeps pageNo from dropping below 0 when the first page fails.
                    if (pageNo > 0) pageNo--;
                    DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, "网络似乎不太好，请稍后重试！");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.onRefreshComplete();
                if (pageNo > 0) pageNo--;
                DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, "网络似乎不太好，请稍后重试！");
            }
        };
        String url = "http://appb.example:8082/user/favoriteService.jws?vistorList";
        // Appended to a url that already holds a "?", hence the leading "&"; with pageNo 2 this
        // asks for the third page, since pull-down counts pages from 0.
        String params = "&l_key=" + appSession.getUserModel().getKey() + "&page_size=" + pageSize + "&page_no=" + pageNo;
        int requestState = HttpManage.sendRequest(this, url, params, listener, errorListener);
        // 返回1表示网络异常，请求未发出
        if (requestState == 1) {
            // An unsent request is handled right here: the refresh ends, the page advance is
            // undone and the network-error state is shown.
            listView.onRefreshComplete();
            if (pageNo > 0) pageNo--;
            DialogUtil.showNetworkErrorState(loadingLayout, descText, loadingImage);
        }
    }

    /**
     * 处理网络请求的返回结果
     *
     * @param response
     */
    private void handleListResponse(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // Every response must carry an "error" object with err_code and err_msg; a missing key
            // throws JSONException and leads to the load-failed state.
            JSONObject errorObject = jo.getJSONObject("error");
            int errorCode = errorObject.getInt("err_code");
            String errorMsg = errorObject.getString("err_msg");

            switch (errorCode) {
                // Codes 0 and 1 both count as success; any other code shows err_msg and undoes the
                // page advance.
                case 0:
                case 1:
                    // 解析data数组
                    JSONArray dataArray = jo.getJSONArray("list");
                    List<ApplyListModel> models = new ArrayList<ApplyListModel>();
                    // Only an empty first page shows the no-content view; an empty later page
                    // keeps the current list and just turns off loading more through
                    // updateHasMore(0).
                    if (pageNo == 0 && dataArray.length() == 0) {
                        contentLayout.setVisibility(View.GONE);
                        noContentLayout.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                    } else {
                        contentLayout.setVisibility(View.VISIBLE);
                        noContentLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject data = dataArray.getJSONObject(i);
                        ApplyListModel model = new ApplyListModel();
                        model.setDatas(data);
                        models.add(model);
                    }
                    // 是否下啦刷新
                    if (pageNo == 0) {
                        // Page 0 replaces the items, so a pull-down refresh drops the older rows;
                        // later pages are appended.
                        adapter.setItems(models);
                    } else {
                        adapter.addItems(models);
                    }
                    updateHasMore(dataArray.length());
                    break;
                default:
                    if (pageNo > 0) pageNo--;
                    DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, errorMsg);
                    break;
            }
        } catch (JSONException e) {
            if (pageNo > 0) pageNo--;
            DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
            LogUtil.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * 根据返回的数据动态更改是否有加载更多的按钮
     *
     * @param length
     */
    private void updateHasMore(int length) {
        // A short page means no more rows: with pageSize 20, a page of 15 turns loading off, while
        // exactly 20 keeps it on even if the next page turns out empty.
        if (length < pageSize) {
            listView.setHasMoreData(false);
        } else {
            listView.setHasMoreData(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_loading:
                // Retries the current page without changing pageNo.
                loadData();
                break;
        }
    }

    /**
     * Sends a follow request for the given user and shows the outcome on the row's checkbox.
     * Success codes 0 or 1 set the model's favorite flag to "true" and show the box as followed.
     * Every other path resets the box to unfollowed: another code, an unparsable or null response,
     * a Volley error, or a request that was never sent. Each path also closes the progress dialog,
     * and setFollowState clears adapter.favoriteBusy.
     */
    protected void toggleFavorite(final UserModel model, final View mCareCheckBox) {
        progressDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        // Outside taps cannot close the dialog while the request is pending.
        progressDialog.setCanceledOnTouchOutside(false);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject errorObject = new JSONObject(response).getJSONObject("error");
                        int errorCode = errorObject.getInt("err_code");
                        String errorMsg = errorObject.getString("err_msg");


                        switch (errorCode) {
                            case 0:
                            case 1:
                                DialogUtil.dismissDialog(context, progressDialog);
                                // 改变关注后，更改model状态
                                model.setFavorite("true");
                                setFollowState(mCareCheckBox, true);
                                // Returns early so the shared failure reset after the switch does
                                // not undo the success state.
                                return;
                            default:
                                DialogUtil.dismissDialogWithMessage(context, progressDialog, errorMsg);
                                break;
                        }
                    } catch (JSONException e) {
                        DialogUtil.dismissDialog(context, progressDialog);
                    }
                } else {
                    DialogUtil.dismissDialog(context, progressDialog);
                }
                // Reached by every non-success path of this listener, so the box goes back to
                // unfollowed.
                setFollowState(mCareCheckBox, false);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setFollowState(mCareCheckBox, false);
                DialogUtil.dismissDialog(context, progressDialog);
            }
        };

        String url = "http://appb.example:8082/user/favoriteService.jws?add";
        String params = "userId=" + model.getId() + "&l_key=" + appSession.getUserModel().getKey();
        int requestStatus = HttpManage.sendRequest(this, url, params, listener, errorListener);
        // 返回1表示网络异常，请求未发出
        if (requestStatus == 1) {
            DialogUtil.dismissDialogWithError(context, progressDialog);
            setFollowState(mCareCheckBox, false);
        }
    }

    private void setFollowState(View mCareCheckBox, boolean isFollowed) {
        // favoriteBusy is cleared only when a CheckBox is passed in. The tag mirrors the checked
        // state because the row's click handler reads the tag, not isChecked, to decide whether
        // the user is already followed.
        if (mCareCheckBox != null && mCareCheckBox instanceof CheckBox) {
            adapter.favoriteBusy = false;
            mCareCheckBox.setTag(isFollowed);
            ((CheckBox) mCareCheckBox).setChecked(isFollowed);
            ((CheckBox) mCareCheckBox).setText(isFollowed ? "已关注" : "关注");
        }
    }

    class Adapter extends CommonListAdapter {

        Context context = null;
        private LayoutInflater inflater = null;

        // 是否正在向服务器发送请求
        boolean favoriteBusy = false;

        public Adapter(Context context) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A recycled row reuses the ViewHolder stored in its tag; a new row is inflated only
            // when no view is passed in.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_gird_look, null);
                holder.avatar = (RoundedImageView) convertView.findViewById(R.id.iv_header);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_username);
                holder.boyAgeText = (TextView) convertView.findViewById(R.id.tv_boy_age);
                holder.girlAgeText = (TextView) convertView.findViewById(R.id.tv_girl_age);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.careCheckBox = (CheckBox) convertView.findViewById(R.id.cb_looker_care);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ApplyListModel model = (ApplyListModel) items.get(position);
            try {
                // Listeners are set again on every bind, because a recycled view would otherwise
                // keep one that captured the previous row's model and position.
                holder.careCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The tag written by bindItem or setFollowState is the follow state; a
                        // missing or non-Boolean tag counts as not followed.
                        boolean hasFollowed = v.getTag() != null && (v.getTag() instanceof Boolean)
                                && (Boolean) v.getTag();
                        if (hasFollowed) {
                            T.showShort(context, "已关注过");
                            ((CheckBox) v).setChecked(true);
                        } else {
                            // Clicks are dropped while another follow request is in flight;
                            // setFollowState clears the flag when that request ends.
                            if (!favoriteBusy) {
                                favoriteBusy = true;
                                toggleFavorite(model.getUser(), v);
                            }
                        }
                    }
                });
                bindItem(model, holder);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 记录当前点击的列表项在adapter中的位置
                        clickedPosition = position;
                        Intent intent = new Intent(context, PersonNewActivity.class);
                        intent.putExtra("key_come_from_which_activity", 1);
                        intent.putExtra("owner", model.getUser());
                        // The result returns to onActivityResult, which finds the row again
                        // through clickedPosition.
                        startActivityForResult(intent, REQUEST_CODE_PERSON);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        private void bindItem(ApplyListModel model, ViewHolder holder) {
            UserModel user = model.getUser();
            // Prefers the 100_100 compressed photo path and falls back to the full photo when that
            // entry is null or empty.
            String photoUrl = (String) user.getUserPhotoCompression().get("100_100");
            if(TextUtils.isEmpty(photoUrl)){
                photoUrl = user.getUserPhoto();
            }
            // The tag and the Picasso load both use the same host-prefixed path.
            holder.avatar.setTag("http://images.example" + photoUrl);

            holder.nameText.setText(user.getUserName());
            // parseBoolean is true only for "true", ignoring case, so a null or any other value
            // shows the row as unfollowed.
            boolean mIsFavorite = Boolean.parseBoolean(user.getFavorite());
            holder.careCheckBox.setText(!mIsFavorite ? getString(R.string.care_him) : getString(R.string.have_care));
            holder.careCheckBox.setChecked(mIsFavorite);
            holder.careCheckBox.setTag(mIsFavorite);
            // Gender "1" gets the boy placeholder and age label; any other value, including null,
            // gets the girl ones.
            if ("1".equals(user.getGender())) {
                Picasso.with(context).load("http://images.example" + photoUrl).placeholder(R.drawable.default_avatar_boy).into(holder.avatar);
                holder.boyAgeText.setVisibility(View.VISIBLE);
                holder.girlAgeText.setVisibility(View.GONE);
                holder.boyAgeText.setText(user.getAge());
            } else {
                Picasso.with(context).load("http://images.example" + photoUrl)
                        .placeholder(R.drawable.default_avatar_girl).into(holder.avatar);
                holder.boyAgeText.setVisibility(View.GONE);
                holder.girlAgeText.setVisibility(View.VISIBLE);
                holder.girlAgeText.setText(user.getAge());
            }
            // Clears the text when there is no time, so a recycled row does not keep the previous
            // user's value.
            if (!TextUtils.isEmpty(model.getTimeDistance())) {
                holder.timeText.setText(model.getTimeDistance() + " 看过你");
            } else {
                holder.timeText.setText("");
            }
        }

        private class ViewHolder {
            RoundedImageView avatar;
            TextView nameText, timeText;
            TextView boyAgeText, girlAgeText;
            CheckBox careCheckBox;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All four checks must pass; null data, or a clickedPosition still at -1, leaves the list
        // untouched.
        if (requestCode == REQUEST_CODE_PERSON && resultCode == RESULT_CODE_FAVORITE_CHANGED && data != null && clickedPosition >= 0) {
            ApplyListModel model = (ApplyListModel) adapter.getItem(clickedPosition);
            if (model != null && model.getOwner() != null) {
                UserModel userModel = model.getOwner();
                boolean isCare = data.getBooleanExtra("isCare", false);
                boolean isBlack = data.getBooleanExtra("isBlack", false);
                // Relation type is "2" when blocked, else "1" when followed, else "0"; for
                // example, isCare true and isBlack false give favorite "true" and type "1".
                userModel.setFavorite(String.valueOf(isCare));
                userModel.setRelationType(isBlack ? "2" : (isCare ? "1" : "0"));
                // Blocked users are removed from the list; the bounds check covers a list that
                // shrank since the click.
                if (isBlack && clickedPosition < adapter.getCount()) {
                    adapter.items.remove(clickedPosition);
                }
                // Redraws the rows so the updated follow state or the removal becomes visible.
                adapter.notifyDataSetChanged();
            }
        }
    }

}
