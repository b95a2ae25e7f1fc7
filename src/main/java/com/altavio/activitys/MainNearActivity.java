/*
 * Shows a pull-to-refresh list of nearby users, fetched page by page from a user service using the
 * Baidu location that the app object holds when the screen is created. On start the last first
 * page saved in preferences is shown, then a refresh is triggered that calls loadData. A drop-down
 * filter window posts the chosen indexes back through the handler; applyFilter turns them into
 * request values and starts a fresh refresh. Responses for page 0 replace the list and the cache,
 * later pages append, and the nested Adapter binds each UserModel to a recycled row.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.SelectNearWindow;
import com.altavio.models.UserModel;
import com.altavio.share.SocialShareUMeng;
import com.altavio.utils.Constants;
import com.altavio.view.pullRefreshView.PullToRefreshBase;
import com.altavio.view.pullRefreshView.PullToRefreshListView;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近的人
 *
 */
public class MainNearActivity extends BaseActivity implements View.OnClickListener {
    private final String logTag = "MainNearActivity";
    /**
     * Read once in onCreate; when the app has no location, latitude and longitude keep their
     * default 0.0 and are sent as such.
     */
    private BDLocation loc = null;
    //下拉刷新列表组件
    PullToRefreshListView mListView = null;
    //选择筛选窗口
    private SelectNearWindow sPopupWindow = null;
    //自定义适配器
    Adapter adapter = null;
    //百度地图纬度
    private double latitude;
    //百度地图经度
    private double longitude;
    private View mTitleLayout;
    //附近人列表
    ArrayList<UserModel> userList = null;
    /**
     * Empty means no gender filter, though the gender parameter is still sent with an empty value;
     * "1" and "2" come from indexes 1 and 2 of the filter window.
     */
    private String gender_selection = "";//性别筛选
    /**
     * Zero means the loginTime parameter is left out of the request; otherwise it holds 30, 60 or
     * 180.
     */
    private int time_selection = 0;//登陆时间筛选
    TextView tv_ok;
    private Button btn_invite;
    //分享控制器
    SocialShareUMeng mController;
    /**
     * sex_selection and time keep the raw indexes picked in the window so the next window can open
     * with them preselected, while gender_selection and time_selection hold the values that are
     * sent.
     */
    int sex_selection = 0;
    int time = 0;
    LinearLayout ll_no_content;
    /**
     * Receives messages posted with this handler, which toggleNearWindow hands to
     * SelectNearWindow: 1001 carries the two chosen indexes in arg1 and arg2, 1002 asks to close
     * the window.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001://筛选条件已选择
                    sex_selection = msg.arg1;
                    time = msg.arg2;
                    applyFilter(sex_selection, time);
                    break;
                case 1002://关闭筛选窗口
                    dismissNearWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks isShowing so it can be called from onPause, onDestroy and applyFilter whether or not
     * a window was ever opened.
     */
    final void dismissNearWindow() {
        if (sPopupWindow != null && sPopupWindow.isShowing()) {
            sPopupWindow.dismiss();
        }
    }

    /**
     * The first argument picks the gender value and the second the login time value; indexes
     * outside the listed cases leave the previous value in place. For example (2, 1) gives gender
     * "2" and loginTime 30.
     */
    final void applyFilter(int locationType, int gender) {
        switch (locationType) {
            case 0:
                gender_selection = "";
                break;
            case 1:
                gender_selection = "1";
                break;
            case 2:
                gender_selection = "2";
                break;
        }
        switch (gender) {
            case 0:
                time_selection = 0;
                break;
            case 1:
                time_selection = 30;
                break;
            case 2:
                time_selection = 60;
                break;
            case 3:
                time_selection = 180;
                break;
        }
        // A short-delay pull-down refresh resets the page counter to 0, so the filtered results
        // replace the list rather than being appended.
        mListView.doPullRefreshing(true, 200);
        dismissNearWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_near);
        //初始化界面参数
        initViews();

        // The share controller must exist before onActivityResult can forward SSO results to it.
        mController = new SocialShareUMeng(this);
        //获取百度地图经纬度
        loc = app.getLocation();
        if (loc != null) {
            latitude = loc.getLatitude();
            longitude = loc.getLongitude();
            LogUtil.log("HCLocation", "----baidu---latitude=" + latitude + ",longtude=" + longitude);
        }
        // initViews must already have created the adapter, and bindListeners must run before the
        // refresh below so that the refresh can reach the listener that calls loadData.
        loadCachedList();
        bindListeners();
        mListView.doPullRefreshing(true, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes login results from the share flow's sign-in screens to the matching handler;
        // other request codes yield null and are ignored.
        UMSsoHandler ssoHandler = mController.socialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            Log.d("ym", "#### ssoHandler.authorizeCallBack");
        }
    }

    /**
     * 加载缓存的数据
     */
    private void loadCachedList() {
        // Holds the raw "list" JSON array that loadData stores after each successful page 0
        // response, so the screen shows the last result before the network answers.
        String array = PreferenceUtils.getString2(MainNearActivity.this, "nearList_main", "");
        userList = new ArrayList<UserModel>();
        if (!TextUtils.isEmpty(array)) {
            try {
                JSONArray list = new JSONArray(array);
                parseUserList(userList, list);
            } catch (JSONException e) {
                // A corrupt cache is only logged; the list then starts with whatever items were
                // parsed before the failure.
                LogUtil.e(logTag, e.getMessage());
            }
        }
        adapter.setData(userList);
        updateLoadMore(userList.size(), mListView);
    }

    /**
     * Pages are treated as full at 30 items: a page of 12 users turns off pull-up loading, while a
     * page of 30 leaves it on. Callers pass the size of the latest page, not the total.
     */
    private void updateLoadMore(int len, PullToRefreshListView mListView) {
        if (len < 30) {
            mListView.setHasMoreData(false);
        } else {
            mListView.setHasMoreData(true);
        }
    }

    /**
     * Appends to the given list rather than replacing it, one UserModel per JSON object; a
     * non-object entry throws and stops the loop.
     */
    private void parseUserList(ArrayList<UserModel> array, JSONArray list) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            UserModel user = new UserModel();
            JSONObject item = list.getJSONObject(i);
            user.setDatas(item);
            array.add(user);
        }
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        btn_invite.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // Pull-down restarts from page 0 and pull-up asks for the next page; onErrorResponse and
        // the offline branch of loadData step the counter back if that request fails.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新操作
                pageNo = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多操作
                pageNo++;
                loadData();
            }
        });
    }

    /**
     * 初始化界面参数
     */
    private void initViews() {
        setTitleText(R.string.nearby_friends);
        mTitleLayout = findViewById(R.id.title);
        tv_ok = (TextView) findViewById(R.id.tv_right_ok);
        tv_ok.setText(R.string.selectWay);
        /*
         * 无附近的人图片
         */
        ll_no_content = (LinearLayout) findViewById(R.id.ll_no_content);
        btn_invite = (Button) findViewById(R.id.bt_invite);

        mListView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new Adapter(this);
        ((ListView) mListView.getRefreshableView()).setAdapter(adapter);
        mListView.setPullLoadEnabled(true);

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Closing the filter window here keeps it from outliving the screen when the user leaves.
        dismissNearWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_invite:
                mController.openShare();
                break;
            case R.id.tv_right_ok:
                toggleNearWindow();
                break;

            default:
                break;
        }
    }

    /**
     * A new window is built each time it opens, seeded with the last chosen indexes; the
     * background is dimmed to half opacity while it shows and restored by the dismiss listener.
     */
    private void toggleNearWindow() {
        if (sPopupWindow != null && sPopupWindow.isShowing()) {
            dismissNearWindow();
        } else {
            sPopupWindow = new SelectNearWindow(mContext, handler, sex_selection, time);
            sPopupWindow.showAsDropDown(mTitleLayout);
            setBackgroundAlpha(0.5f);

            sPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1f);
                }

            });
        }
    }

    /**
     * Builds a form-encoded parameter string from the current coordinates, filters, page counter
     * and the user's key, then sends it through HttpManage with a success and an error listener.
     */
    public void loadData() {
        String lkey = app.getUserModel().getKey();
        String url = "http://api.app.example:8082/user/userService.jws?near";//请求的url地址
        String params = "longitude=" + longitude + "&latitude=" + latitude + "&gender=" + gender_selection + "&page_no=" + pageNo + "&l_key=" + lkey;//请求参数
        // Only a non-zero login time filter adds loginTime; the rest of the parameters are the
        // same in both strings.
        if (time_selection != 0) {//选择了登陆时间筛选
            params = "longitude=" + longitude + "&latitude=" + latitude + "&gender=" + gender_selection + "&loginTime=" + time_selection + "&page_no=" + pageNo + "&l_key=" + lkey;//请求参数
        }
        int r = HttpManage.request(MainNearActivity.this, url, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                parseResponse((String) response);

            }

            public void parseResponse(String response) {
                // The refresh indicator is stopped first so it ends whatever the response
                // contains.
                mListView.onRefreshComplete();
                if (response != null) {
                    try {
                        JSONObject jObject = new JSONObject(response);
                        JSONObject error = jObject.getJSONObject("error");
                        int err_code = error.getInt("err_code");
                        // Codes 0 and 1 both count as success, code 4 is dropped without a
                        // message, and any other code shows the server's err_msg.
                        switch (err_code) {
                            case 0:
                            case 1:
                                JSONArray list = jObject.getJSONArray("list");
                                ArrayList<UserModel> array = new ArrayList<UserModel>();
                                // The empty view replaces the list only when the first page is
                                // empty; an empty later page keeps the existing rows visible.
                                if (pageNo == 0 && list.length() == 0) {
                                    mListView.setVisibility(View.GONE);
                                    ll_no_content.setVisibility(View.VISIBLE);
                                } else {
                                    mListView.setVisibility(View.VISIBLE);
                                    ll_no_content.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < list.length(); i++) {
                                    UserModel user = new UserModel();
                                    JSONObject item = list.getJSONObject(i);
                                    user.setDatas(item);
                                    array.add(user);
                                }
                                // Page 0 also overwrites the cached JSON that loadCachedList reads
                                // on the next start, and the list object is replaced, not cleared,
                                // so the adapter gets a new list.
                                if (pageNo == 0) {
                                    PreferenceUtils.putString2(mContext, "nearList_main", jObject.getString("list"));
                                    userList = array;
                                } else {
                                    userList.addAll(array);
                                }
                                adapter.setData(userList);
                                updateLoadMore(array.size(), mListView);
                                // The filter button stays hidden until the first successful load.
                                tv_ok.setVisibility(View.VISIBLE);
                                break;

                            case 4://不提示错误
                                break;
                            default:
                                String err_msg = error.getString("err_msg");
                                showToast(err_msg);
                                break;
                        }
                    } catch (JSONException e) {
                        L.info(e.getMessage());
                        showToast("网络似乎不太好，请稍后重试！");
                    }
                } else {
                    try {
                        showToast("网络似乎不太好，请稍后重试！");
                    } catch (Exception e) {
                        L.info(e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.onRefreshComplete();
                // Stepping back after a failed pull-up makes the next pull-up ask for the same
                // page again; page 0 stays at 0.
                if (pageNo > 0) {
                    pageNo--;
                }
                showToast("网络似乎不太好，请稍后重试！");
            }
        });
        // A result of 1 is treated as no network connection, so the same rollback and a different
        // toast apply without a request being sent.
        if (r == 1) {
            mListView.onRefreshComplete();
            if (pageNo > 0) {
                pageNo--;
            }
            showToast("网络连接不可用，请先设置网络连接！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissNearWindow();
        L.debug("MessageActivity", "MainActivity onDestroy");
    }

    /**
     * Rows come from CommonListAdapter's dataList, filled through setData from the activity's
     * userList.
     */
    class Adapter extends CommonListAdapter {
        Context context = null;//上下文

        private LayoutInflater inflater = null;

        public Adapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their looked-up views in a ViewHolder tag, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_near_people, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_header);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.boyAgeText = (TextView) convertView.findViewById(R.id.tv_boy_age);
                holder.girlAgeText = (TextView) convertView.findViewById(R.id.tv_girl_age);
                holder.starText = (TextView) convertView.findViewById(R.id.tv_star);
                holder.signText = (TextView) convertView.findViewById(R.id.tv_sign);
                holder.distanceText = (TextView) convertView.findViewById(R.id.tv_distance);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.sendToPeopleLayout = (LinearLayout) convertView.findViewById(R.id.send_to_people);
                holder.labelsLayout = (LinearLayout) convertView.findViewById(R.id.ll_labels);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserModel model = (UserModel) dataList.get(position);
            // A failure while binding one row is printed and the row is returned partly filled
            // instead of breaking the list.
            try {
                bindItem(model, holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private void bindItem(UserModel model, ViewHolder holder) {
            // Prefers the 100_100 compressed photo and falls back to the full photo path when that
            // entry is empty.
            String avatar_path = (String) model.getUserPhotoCompression().get("100_100");
            if (TextUtils.isEmpty(avatar_path)) {
                avatar_path = model.getUserPhoto();
            }
            // The image URL is stored on the view's tag, tying the recycled view to this row's
            // image.
            holder.avatar.setTag("http://images.app.example" + avatar_path);
            holder.nameText.setText(model.getFullName());
            holder.signText.setText(model.getSign());
            if (!TextUtils.isEmpty(model.getTimeDistance())) {
                holder.timeText.setText(" | " + model.getTimeDistance());
            } else {
                holder.timeText.setText("");
            }

            if (TextUtils.isEmpty(model.getConstellationName())) {
                holder.starText.setVisibility(View.GONE);
            } else {
                StringUtil.formatConstellation(model.getConstellation());
                holder.starText.setText(model.getConstellationName() + "座");
                holder.starText.setVisibility(View.VISIBLE);
            }

            // Gender "1" gets the boy age field and default avatar; any other value, including
            // empty, gets the girl ones.
            if ("1".equals(model.getGender())) {//男生
                FileUtils.displayImage(holder.avatar, "http://images.app.example" + avatar_path, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
                holder.boyAgeText.setVisibility(View.VISIBLE);
                holder.girlAgeText.setVisibility(View.GONE);
                holder.boyAgeText.setText(model.getAge());
            } else {
                FileUtils.displayImage(holder.avatar, "http://images.app.example" + avatar_path, FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));
                holder.boyAgeText.setVisibility(View.GONE);
                holder.girlAgeText.setVisibility(View.VISIBLE);
                holder.girlAgeText.setText(model.getAge());
            }

            // The listener is replaced on every bind so a recycled row opens the profile of the
            // model now shown, passed as the serializable "owner" extra.
            holder.sendToPeopleLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonNewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("owner", model);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });


            // Values below 1 are multiplied by 1000 and shown with an m suffix, e.g. 0.35 becomes
            // 350m; 1 or more is formatted with format_distance.
            float distance = StringUtil.toFloat(model.getDistance());
            if (distance < 1) {
                holder.distanceText.setText(Math.round(distance * 1000) + "m");
            } else {
                holder.distanceText.setText(getString(R.string.format_distance, distance));
            }
            List<String> impressionLaebl = model.getImpressionLabel();
            // Cleared first because a recycled row can still hold label views from another user.
            holder.labelsLayout.removeAllViews();

            if (impressionLaebl == null || impressionLaebl.size() <= 0) {
                holder.labelsLayout.setVisibility(View.GONE);
            } else {
                holder.labelsLayout.setVisibility(View.VISIBLE);
                int len = impressionLaebl.size();

                //计算显示的内容长度
                StringBuilder builder = new StringBuilder();
                // Only the first three labels are measured. For labels of 5, 6 and 4 characters
                // the total is 15, over 14, so just two are shown; with a total of 14 or less up
                // to three are.
                for (int i = 0; i < 3 && i < len; i++) {//只显示三个标签
                    builder.append(impressionLaebl.get(i));
                }

                if (builder.length() > 14) {//如果内容长度超过14，则最多显示两个标签
                    if (len > 2) {
                        len = 2;
                    }
                } else {
                    if (len > 3) {
                        len = 3;
                    }
                }
                // One index per shown label, each used in both LABEL_BACKGROUNDS and LABEL_COLORS
                // so a label's background and text color come from the same slot.
                int colors[] = randomIndexes(len);
                LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lParams.rightMargin = 12;
                for (int i = 0; i < len; i++) {
                    // Empty labels are skipped but still use up one of the two or three slots.
                    if (!TextUtils.isEmpty(impressionLaebl.get(i))) {
                        TextView tv = new TextView(MainNearActivity.this);
                        tv.setTextColor(getResources().getColor(R.color.white));
                        tv.setTextSize(14);
                        tv.setLayoutParams(lParams);
                        tv.setText(impressionLaebl.get(i));
                        tv.setBackgroundResource(Constants.LABEL_BACKGROUNDS[colors[i]]);
                        tv.setTextColor(getResources().getColor(Constants.LABEL_COLORS[colors[i]]));
                        holder.labelsLayout.addView(tv);
                    }
                }
            }
        }

        /**
         * Holds each row's views so recycled rows skip repeated findViewById lookups.
         */
        private class ViewHolder {
            ImageView avatar;
            TextView nameText;
            TextView starText;
            TextView distanceText;
            TextView timeText;
            TextView signText;
            TextView boyAgeText;
            TextView girlAgeText;
            LinearLayout sendToPeopleLayout;
            LinearLayout labelsLayout;
        }
    }

}
