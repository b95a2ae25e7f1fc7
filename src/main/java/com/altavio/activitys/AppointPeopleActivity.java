/*
 * Shows a pageable, pull-to-refresh list of users tied to one item passed in through the launching
 * Intent. By default these are applicants to a dating entry; with the isLook extra they are its
 * viewers, and with type 3 they are the users recorded against a blog post. onCreate reads the
 * extras, and loadData builds the request from them and the shared pageNo. parseApplyList then
 * replaces or appends the Adapter's items, while the failure paths step pageNo back. Each row can
 * open the user's profile, accept an applicant through acceptApply, place a call, open the
 * appraisal screen, or follow the user through CareHelper. Row state lives in ApplyListModel
 * status strings, which those flows update in place before redrawing.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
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
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.zalnovia.activitys.ChatActivity;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.RoundAngleImageView;
import com.altavio.models.ActivitiesModel;
import com.altavio.models.ApplyListModel;
import com.altavio.models.UserModel;
import com.altavio.utils.httphelper.SimpleHelper;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ties a row tap to its asynchronous result through the adapter's selectedPosition and the
 * selectedApplyId field, which the accept and appraisal results later use to update that row.
 */
public class AppointPeopleActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code the appraisal screen is expected to return; onActivityResult only updates a row
     * when it sees this value.
     */
    public static final int REFRESH_RESULT_CODE = 512;
    private LinearLayout noContentLayout;

    private FrameLayout contentLayout;
    PullToRefreshListView listView;
    LinearLayout loadingLayout;
    ImageView loadingImage;
    TextView loadingText;
    private TextView emptyText;
    Adapter adapter = null;

    /**
     * Taken from the activities_model extra in initViews; it stays null when that extra is
     * missing, and is then sent as the text null in the list request.
     */
    private String datingId;
    private String loginKey;
    /**
     * Id of the application being accepted, set by the row's accept button just before acceptApply
     * reads it.
     */
    String selectedApplyId;
    /**
     * Switches loadData to the viewer list and makes bindItem hide the per-row accept, call and
     * appraisal controls.
     */
    private boolean isLook = false;
    private boolean showCareButton = false;
    ActivitiesModel activitiesModel;
    private String blogId;
    /**
     * Adapter position of the row just followed; CareHelper.onSuccess reads it to mark and redraw
     * that row.
     */
    private int careIndex;

    private CareHelper careHelper;
    /**
     * 3 selects the blog-record list in loadData; any other value keeps the dating lists.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ac_people);
        initViews();
        initListeners();

        // These extras are read before loadData because it builds its URL and parameters from type
        // and blogId; initViews has already set datingId, isLook and showCareButton.
        type = getIntent().getIntExtra("type", 0);
        blogId = getIntent().getStringExtra("blogId");

        loadData();
    }

    private void initListeners() {
        loadingLayout.setOnClickListener(this);
        // The loading area is registered for clicks but disabled here, so tapping it does nothing.
        loadingLayout.setEnabled(false);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 0, which makes parseApplyList replace the list
                // instead of appending to it.
                pageNo = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up advances the page before loading; if that load fails, the failure paths
                // step pageNo back so the same page is requested again.
                pageNo++;
                loadData();
            }
        });

        ((ListView) listView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter is read from the AdapterView, and a null adapter makes the tap a
                // no-op.
                Adapter adapter = (Adapter) parent.getAdapter();
                if (adapter == null) {
                    return;
                }

                ApplyListModel model = (ApplyListModel) adapter.getItem(position);
                // Rows without a model or owner are ignored rather than opening a profile.
                if (model != null && model.getOwner() != null) {
                    openPersonPage(model.getOwner());
                }
            }
        });
    }

    /**
     * Requests one page and leaves the result to parseApplyList. The URL, title and empty text
     * depend on isLook and type, and type 3 is checked last so it wins: with isLook true and type
     * 3, the blog records still load with the blog title and empty text.
     */
    final void loadData() {
        DialogUtil.showLoadingState(loadingLayout, loadingText, loadingImage);

        String loginKey = appSession.getUserModel().getKey();
        String url = "http://appb.example:8082/dating/datingService.jws?applyList";
        if (isLook) {
            url = "http://appb.example:8082/dating/datingService.jws?lookList";
            emptyText.setText("暂无浏览用户");
            titleText.setText("浏览用户");
        }
        // pageNo here is the value the pull listeners just set, so each request reflects the
        // latest gesture.
        String params = "&datingId=" + datingId + "&l_key=" + loginKey + "&page_size=" + pageSize + "&page_no=" + pageNo;

        if (type == 3) {
            titleText.setText(getString(R.string.praise_people));
            emptyText.setText(getString(R.string.no_praise_people));
            url = "http://appb.example:8082/sns/miniBlogService.jws?miniBolgRecordList";
            // The blog list uses its own parameter set, with blogId in place of datingId.
            params="&l_key="+loginKey+"&blogId="+blogId+"&page_size="+pageSize+"&page_no="+pageNo;
        }

        int url_state = HttpManage.request(this, url, params, new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResult((String)response);
                    }

                    public void handleResult(String response) {
                        // The refresh indicator is stopped first on every outcome, so a failed
                        // load does not leave the list stuck refreshing.
                        listView.finishRefresh();
                        if(response != null) {
                            parseApplyList(response);
                        }else{
                            // A null body counts as a failure, and pageNo moves back one unless it
                            // is already 0. For example, a failed pull-up from page 2 to 3 returns
                            // it to 2, while a failed pull-down stays at 0.
                            if (pageNo > 0) pageNo--;
                            DialogUtil.showStateMessage(loadingLayout, loadingText, loadingImage, "网络似乎不太好，请稍后重试！");
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same rollback as for a null body, so the next pull-up retries the page
                        // that failed.
                        listView.finishRefresh();
                        if (pageNo > 0) pageNo--;
                        DialogUtil.showStateMessage(loadingLayout, loadingText, loadingImage, "网络似乎不太好，请稍后重试！");
                    }
                });

        // A return of 1 from HttpManage.request is handled as a request that never went out: the
        // same rollback runs and the network error state is shown instead of a server message.
        if (url_state == 1) {
            listView.finishRefresh();
            if (pageNo > 0) pageNo--;
            DialogUtil.showNetworkErrorState(loadingLayout, loadingText, loadingImage);
        }
    }

    /**
     * Reads the error block first. err_code 0 or 1 both count as success, any other code shows
     * err_msg in the loading area, and malformed JSON shows the load-failed state and logs the
     * exception message.
     */
    private void parseApplyList(String result) {
        try {
            JSONObject jsonObj = new JSONObject(result);
            JSONObject errorObj = jsonObj.getJSONObject("error");
            int errCode = errorObj.getInt("err_code");
            String errMsg = errorObj.getString("err_msg");
            if (errCode == 0 || errCode == 1) {
                JSONArray jsonArray = jsonObj.getJSONArray("list");
                ApplyListModel model;
                List<ApplyListModel> items = new ArrayList<ApplyListModel>();
                //  如果集合是空，表示没有应征用户
                if(pageNo==0 && jsonArray.length()==0){
                    contentLayout.setVisibility(View.GONE);
                    noContentLayout.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }else {
                    contentLayout.setVisibility(View.VISIBLE);
                    noContentLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }
                // Each JSON entry becomes one ApplyListModel, in server order.
                for (int i = 0; i < jsonArray.length(); i++) {
                    model = new ApplyListModel();
                    model.setDatas(jsonArray.getJSONObject(i));
                    items.add(model);
                }
                // Page 0 replaces the adapter's items, so a pull-down drops earlier pages; later
                // pages are appended.
                if (pageNo == 0) {
                    adapter.setItems(items);
                } else {
                    adapter.addItems(items);
                }

                updateHasMoreData(jsonArray.length());
            } else {
                DialogUtil.showStateMessage(loadingLayout, loadingText, loadingImage, errMsg);
            }
        } catch (JSONException e) {
            DialogUtil.showLoadFailedState(loadingLayout, loadingText, loadingImage);
            LogUtil.e(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Decides whether pull-up loading stays on. With a page size of 10, a page of 7 rows means no
     * more data; a full page of 10 keeps it on, and an empty next page then turns it off.
     */
    private void updateHasMoreData(int arraySize) {
        if (arraySize < pageSize) {
            // has not more data
            listView.setHasMoreData(false);
        } else {
            listView.setHasMoreData(true);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Finds the views, attaches the adapter and reads the dating id and flag extras. It must run
     * before loadData and before rows bind, since both read datingId, isLook and showCareButton.
     */
    private void initViews() {
        initTitle(R.string.apply_user);
        noContentLayout=(LinearLayout) findViewById(R.id.ll_no_content);
        contentLayout=(FrameLayout) findViewById(R.id.ll_content);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        loadingText = (TextView) findViewById(R.id.tv_desc);
        emptyText=(TextView) findViewById(R.id.tv_no_content);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new Adapter(this);

        // Enables the pull-up gesture that drives paging.
        listView.setPullLoadEnabled(true);
        ((ListView) listView.getRefreshableView()).setAdapter(adapter);

        loginKey = appSession.getUserModel().getKey();
        activitiesModel = (ActivitiesModel) getIntent().getSerializableExtra("activities_model");
        if (activitiesModel != null) {
            datingId = activitiesModel.getId();
        }
        isLook = getIntent().getBooleanExtra("isLook", false);
        showCareButton = getIntent().getBooleanExtra("isShowCareBtn", false);
    }

    /**
     * Draws the follow control as followed or not: the label, text color and left icon all switch
     * on isCared, and the other compound drawable slots are cleared.
     */
    private void updateCareButton(TextView button, final boolean isCared) {
        button.setText(isCared ? "已关注" : "关注");
        button.setTextColor(context.getResources().getColor(isCared ? R.color.C10 : R.color.C1));
        button.setCompoundDrawablesWithIntrinsicBounds(isCared ? R.drawable.m_icon_unpass : R.drawable.m_icon_pass, 0, 0, 0);
    }

    /**
     * 发起约他
     */
    private void acceptApply(final UserModel model) {
        // Accepts the application named by selectedApplyId; the accept button sets it, together
        // with adapter.selectedPosition, before calling here. The UserModel argument only supplies
        // the user name, login name and full name for the dialog and chat.
        loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        String url = "http://appb.example:8082/dating/datingService.jws?acceptApply";
        String params = "applyId=" + selectedApplyId + "&l_key=" + loginKey;
        int postResult = HttpManage.request(this, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleAccept((String)response);
            }

            public void handleAccept(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        JSONObject error = jsonObj.getJSONObject("error");
                        int errCode = error.getInt("err_code");
                        String errMsg = error.getString("err_msg");
                        // On success the loading dialog closes and the selected row is marked
                        // status 1, which bindItem draws as accepted with a call button.
                        if (errCode == 0 || errCode == 1) {
                            loadingDialog.dismiss();
                            // Skips the row update when selectedPosition is not inside the current
                            // item list, for example after a reload with fewer rows.
                            if(adapter!=null && adapter.items!=null && adapter.items.size() > adapter.selectedPosition) {
                                ApplyListModel selectedApp = (ApplyListModel)adapter.getItem(adapter.selectedPosition);
                                selectedApp.setStatus("1");
                                adapter.items.set(adapter.selectedPosition, selectedApp);
                                adapter.notifyDataSetChanged();
                            }
                            final ApplyListModel model1 = new ApplyListModel();
                            // The call button reads the owner's mobile from this model, parsed
                            // from the response's obj entry, rather than from the list row.
                            model1.setDatas(jsonObj.getJSONObject("obj"));
                            SpannableStringBuilder styled = new SpannableStringBuilder("你已选择" + model.getUserName());
                            // The highlight color is applied after the four-character prefix, over
                            // the name; the rest of the sentence is appended afterwards.
                            styled.setSpan(new ForegroundColorSpan(highlightColor),
                                    4, styled.length()-1,
                                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            styled.append("为顺风车对象,TA的电话以向你公布,快去联系TA吧");
                            // The dialog offers a chat with the accepted user and a phone call to
                            // the mobile returned by the server.
                            showDialog(R.string.sure_apply, styled.toString(),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //发起聊天
                                            String userName = model.getLoginName();
                                            String userFriendlyName = model.getFullName();
                                            ChatActivity.startChat(context, userName, userFriendlyName);
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            //点击APP给被邀请者打电话
                                            String mobile = model1.getOwner().getMobile();
                                            Log.i("phone", mobile+"sb");
                                            // An empty mobile makes the call button do nothing.
                                            if (!TextUtils.isEmpty(mobile)) {
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                                            startActivity(intent);
                                                }
                                            }
                                    }, false, "私信TA", "打电话");
                        } else {
                            // A server error closes the loading dialog with err_msg; malformed
                            // JSON, a null body or a transport error only close it.
                            DialogUtil.dismissDialogWithMessage(context, loadingDialog, errMsg);
                        }
                    } catch (JSONException e) {
                        DialogUtil.dismissDialog(context, loadingDialog);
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
        // As in loadData, a return of 1 means the request was not sent, and the dialog is closed
        // with an error.
        if(postResult == 1) {
            DialogUtil.dismissDialogWithError(context, loadingDialog);
        }
    }

    /**
     * 关注用户
     *
     * @param userId
     */
    final void followUser(String userId, int index) {
        // CareHelper.onSuccess reads careIndex to find the row, so it is set before the request
        // goes out; it is the adapter position passed from bindItem.
        careIndex = index;
        // One CareHelper is created on first use and reused for later follows.
        if (careHelper == null) {
            careHelper = new CareHelper(context);
        }
        String params = "userId=" + userId + "&l_key=" + appSession.getUserModel().getKey();
        careHelper.postRequest("http://appb.example:8082/user/favoriteService.jws?add", params);
    }

    /**
     * Opens the profile screen, passing only the user id.
     */
    private void openPersonPage(UserModel user) {
        Intent intent = new Intent(context, PersonNewActivity.class);
        intent.putExtra("otherUserId", user.getId());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Handles the appraisal screen, the only one started with request code 0, and only from a
        // status-2 row. On REFRESH_RESULT_CODE the chosen row is marked appraised (status 3) and
        // the list scrolls back to it; -1 means no row was chosen.
        if (resultCode == REFRESH_RESULT_CODE) {
            if (requestCode == 0 && adapter.selectedPosition!=-1) {
                ApplyListModel item = (ApplyListModel)adapter.items.get(adapter.selectedPosition);
                if(item!=null){
                    item.setStatus("3");
                    adapter.notifyDataSetChanged();
                    ((ListView)listView.getRefreshableView()).setSelection(adapter.selectedPosition);
                }
            }
        }

    }

    /**
     * Receives the follow request's outcome: a failure shows the server message or a default text,
     * and a success marks the row as followed.
     */
    private class CareHelper extends SimpleHelper {

        public CareHelper(Context context) {
            super(context);
        }

        @Override
        public void onFailure(String message) {
            BaseActivity.dismissLoadingDialog();
            if (TextUtils.isEmpty(message)) {
                message = "关注失败";
            }
            T.showShort(AppointPeopleActivity.this.context, message);
        }

        @Override
        public void onSuccess(JSONObject obj) throws Exception {
            T.showShort(AppointPeopleActivity.this.context, "关注成功");
            // careIndex is checked against the current item count, so an index that no longer fits
            // the list is ignored.
            if (adapter != null && careIndex >= 0 && careIndex < adapter.getCount()) {
                //设置关注状态
                final ApplyListModel model = (ApplyListModel)adapter.items.get(careIndex);
                if (model == null || model.getUser() == null) {
                    return;
                }
                // The model is updated so the row stays followed when it is bound again later.
                model.getUser().setFavorite("true");

                //可能正好看到关注的item，重绘这个item
                int startPosit = ((ListView) listView.getRefreshableView()).getFirstVisiblePosition();
                int gotoPosit = careIndex - startPosit;
                // A negative offset, meaning the row lies above the visible area, falls back to
                // notifyDataSetChanged so the row is redrawn from the model.
                if (gotoPosit >= 0 && gotoPosit < ((ListView) listView.getRefreshableView()).getCount()) {
                    View view = ((ListView) listView.getRefreshableView()).getChildAt(gotoPosit);
                    if (view != null) {
                        TextView button = (TextView) view.findViewById(R.id.tv_care);
                        if (button != null) {
                            updateCareButton(button, true);
                        }
                    }
                } else {
                    //可能没看到，直接刷新数据即可
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Row adapter. selectedPosition holds the row chosen for accept or appraisal; it is -1 until
     * one is tapped and is read by acceptApply and onActivityResult.
     */
    class Adapter extends CommonListAdapter {
        public int selectedPosition=-1;
        private Context context = null;
        private LayoutInflater inflater = null;

        public Adapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through a ViewHolder kept in the view tag, so bindItem must reset
            // every control it may have changed for a previous row.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_activity_people, null);
                holder.photo = (RoundAngleImageView) convertView.findViewById(R.id.iv_user_icon);
                holder.name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.sign = (TextView) convertView.findViewById(R.id.tv_sign);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                // The time field is hidden once at inflation, and bindItem never shows it.
                holder.time.setVisibility(View.GONE);

                holder.yueHimButton = (TextView) convertView.findViewById(R.id.tv_yue_him);
                holder.haveYueText = (TextView) convertView.findViewById(R.id.tv_have_yue);
                holder.goCommentText = (TextView) convertView.findViewById(R.id.tv_go_comment);
                holder.phoneButton = (ImageButton) convertView.findViewById(R.id.btn_phone);
                holder.yueLayout = (LinearLayout) convertView.findViewById(R.id.ll_yue);
                holder.careText = (TextView) findView(convertView, R.id.tv_care);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ApplyListModel model = (ApplyListModel) items.get(position);

            // Binding errors, such as a row whose owner is null, are caught and printed so one bad
            // row does not stop the list from drawing.
            try {
                bindItem(model, holder, position);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return convertView;
        }

        /**
         * Fills one row from the model's owner. The avatar uses the 100_100 compressed photo when
         * present and the full photo otherwise, either one appended to a fixed image host.
         */
        private void bindItem(final ApplyListModel model, ViewHolder holder, final int position) {
            final UserModel user = model.getOwner();
            String photo = (String) user.getUserPhotoCompression().get("100_100");
            String url2 = "http://images.example" + (TextUtils.isEmpty(photo) ? user.getUserPhoto() : photo);
            holder.photo.setTag(url2);
            FileUtils.showImage(holder.photo, url2, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
            holder.name.setText(user.getUserName());
            holder.sign.setText(user.getSign());
            //点击头像跳转到对应的人员个人主页
            holder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPersonPage(user);
                }
            });

            // The status switch only applies to applicant lists; viewer lists hide the whole
            // control group.
            if (!isLook) {
                holder.yueLayout.setVisibility(View.VISIBLE);
                // Status codes: -1 and -2 show a disabled accept button and 0 an enabled one. 1
                // shows the accepted label with a call button, 2 a call button with the appraise
                // link, and 3 the call button with the appraised text; any other value hides the
                // group.
                final int status = StringUtil.parseIntSafe(model.getStatus());
                switch (status) {
                    case -1:
                    case -2:
                        holder.haveYueText.setVisibility(View.GONE);
                        holder.phoneButton.setVisibility(View.GONE);
                        holder.goCommentText.setVisibility(View.GONE);

                        holder.yueHimButton.setEnabled(false);
                        holder.yueHimButton.setVisibility(View.VISIBLE);
                        holder.yueHimButton.setBackgroundResource(R.drawable.selector_more_personal);
                        break;
                    case 0:
                        holder.haveYueText.setVisibility(View.GONE);
                        holder.goCommentText.setVisibility(View.GONE);
                        holder.phoneButton.setVisibility(View.GONE);
                        holder.yueHimButton.setEnabled(true);
                        holder.yueHimButton.setVisibility(View.VISIBLE);
                        holder.yueHimButton.setBackgroundResource(R.drawable.selector_bg_orange);
                        break;
                    case 1:
                        holder.haveYueText.setVisibility(View.VISIBLE);
                        holder.phoneButton.setVisibility(View.VISIBLE);
                        holder.yueHimButton.setVisibility(View.GONE);
                        holder.goCommentText.setVisibility(View.GONE);
                        break;
                    case 2:
                        //显示评价
                        holder.haveYueText.setVisibility(View.GONE);
                        holder.phoneButton.setVisibility(View.VISIBLE);
                        holder.yueHimButton.setVisibility(View.GONE);
                        holder.goCommentText.setVisibility(View.VISIBLE);
                        holder.goCommentText.setText(getString(R.string.appraise));
                        break;
                    case 3:
                        //已评价
                        holder.haveYueText.setVisibility(View.GONE);
                        holder.phoneButton.setVisibility(View.VISIBLE);
                        holder.yueHimButton.setVisibility(View.GONE);
                        holder.goCommentText.setVisibility(View.VISIBLE);
                        holder.goCommentText.setText(getString(R.string.hasAppraise));
                        break;
                    default:
                        holder.yueLayout.setVisibility(View.GONE);
                }

                // Tapping accept records the row position and application id before acceptApply,
                // which reads both when the response arrives.
                holder.yueHimButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPosition = position;
                        selectedApplyId = model.getId();
                        acceptApply(user);
                    }
                });

                //打电话
                holder.phoneButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Calling needs a non-empty mobile and a confirmation, and the number
                        // shown is the one dialed.
                        if(!TextUtils.isEmpty(user.getMobile())) {
                            showConfirmDialog(R.string.call_phone, user.getMobile(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + user.getMobile()));
                                    Log.i("phone", user.getMobile());
                                    startActivity(intent);
                                }
                            },
                            false);
                        }
                    }
                });
                //查看评价
                holder.goCommentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(AppointPeopleActivity.this, AppointAssessActivity.class);
                        intent.putExtra("activities_model", activitiesModel);
                        // status is captured at bind time. Only status 2 opens the appraisal
                        // screen for a result, so onActivityResult can mark this row; status 3
                        // just opens it to view.
                        if (status == 2) {
                        selectedPosition=position;
                            intent.putExtra("isNeedAssess", true);
                            AppointPeopleActivity.this.startActivityForResult(intent, 0);
                        } else {
                            startActivity(intent);
                        }
                    }
                });
            } else {
                holder.yueLayout.setVisibility(View.GONE);
            }

            if (showCareButton) {
                holder.careText.setVisibility(View.VISIBLE);
                // Boolean.parseBoolean treats anything other than true (ignoring case), including
                // null, as not followed.
                boolean isCared = Boolean.parseBoolean(user.getFavorite());
                updateCareButton(holder.careText, isCared);
                // The listener is cleared first because the view may be recycled from a row that
                // was not yet followed; only rows not yet followed get a new one.
                holder.careText.setOnClickListener(null);
                if (!isCared) {
                    holder.careText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            followUser(user.getId(), position);
                        }
                    });
                }
            } else {
                holder.careText.setVisibility(View.GONE);
            }
        }

        /**
         * Caches a row's child views so recycled rows skip the lookups.
         */
        private class ViewHolder {
            RoundAngleImageView photo;
            TextView name;
            TextView time;
            TextView sign;
            TextView yueHimButton;
            TextView haveYueText;
            TextView goCommentText;
            LinearLayout yueLayout;
            ImageButton phoneButton;
            TextView careText;
        }

    }


}
