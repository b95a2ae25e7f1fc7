/*
 * Shows one user's profile header above the list of people who applied to an activity. onCreate
 * reads the activity id and the header user's details from intent extras, initViews fills the
 * header and attaches the adapter, and loadData fetches the activity detail and adds each entry of
 * obj.activityApplys as a row. Tapping the header avatar or a row's avatar opens PersonNewActivity
 * with that user's id as otherUserId. LoadDateTask holds the same fetch-and-parse steps in
 * AsyncTask form.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.LogUtil;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.models.ActivityApplysModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精彩活动 报名人数列表
 */

@Deprecated
public class ActivityApplysActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Log tag used when a JSON reply cannot be parsed.
     */
    private final String tag = "ActivityApplysActivity";
    private ImageView avatarView;
    private TextView nameView;
    private ImageView genderView;
    private TextView signView;
    private Button backButton = null;
    private RefreshListView listView = null;
    /**
     * Shared image loader from BitmapManage.getInstance, used for the header avatar and every row
     * icon.
     */
    private BitmapManage bitmapManager = null;
    Adapter adapter = null;
    /**
     * These empty defaults are overwritten in onCreate by getStringExtra, which gives null for a
     * missing extra; userGender and userId must therefore be supplied, as initViews and onClick
     * call equals on them.
     */
    private String activityId = "";
    private String userId = "";
    private String userName = "";
    private String userSign = "";
    private String userPhoto = "";
    private String userGender = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_act_count);
        bitmapManager = BitmapManage.getInstance(this);

        // The extras are read before initViews, which writes userName, userSign, userGender and
        // userPhoto into the header.
        Intent idta = getIntent();
        activityId = idta.getStringExtra("activityId");
        userId = idta.getStringExtra("userId");
        userName = idta.getStringExtra("userName");
        userSign = idta.getStringExtra("userSign");
        userPhoto = idta.getStringExtra("userPhoto");
        userGender = idta.getStringExtra("userGender");
        initViews();
        initListeners();

        // The list is fetched once per onCreate; nothing in this class reloads it.
        loadData();
    }

    private void initViews() {
        setTitleBar("查看报名人数", -1, 0);
        backButton = (Button) findViewById(R.id.btnLeft);

        avatarView = (ImageView) findViewById(R.id.img_cactivity_icon);
        genderView = (ImageView) findViewById(R.id.img_cactivity_gender);
        nameView = (TextView) findViewById(R.id.tv_cactivity_username);
        signView = (TextView) findViewById(R.id.tv_cactivity_sign);
        // Prefixing an empty string turns a null name or sign into the text null.
        nameView.setText("" + userName);
        signView.setText("" + userSign);
        // Gender code 1 picks the male icon; any other value, including empty, picks the female
        // icon.
        if (userGender.equals("1")) {
            // 男
            genderView.setImageResource(R.drawable.nearly_male);
        } else {
            // 女
            genderView.setImageResource(R.drawable.nearly_female);
        }
        // The photo path from the extras is appended to the image host prefix and loaded into the
        // header avatar.
        bitmapManager.loadImage("http://images.example" + userPhoto, avatarView);

        // 列表
        this.adapter = new Adapter(this);
        listView = (RefreshListView) findViewById(R.id.list_view);
        listView.setAdapter(this.adapter);
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view identity: the back button closes the screen and the avatar
        // opens the header user's profile.
        if (v == backButton) {
            finish();
        } else if (v == avatarView) {
            Intent intent = new Intent(this, PersonNewActivity.class);

            // 判断是否为自己
            if (this.userId.equals(appSession.getUserModel().getId())) {
                intent.setClass(this, PersonNewActivity.class);
            } else {
                intent.setClass(this, PersonNewActivity.class);
            }
            intent.putExtra("otherUserId", this.userId);
            startActivity(intent);
        }
    }

    /**
     * Requests the activity detail with the session key and activity id. err_code 0 or 1 adds one
     * ActivityApplysModel per obj.activityApplys entry; code 4 shows nothing; other codes toast
     * err_msg. A null reply toasts a fixed connection message, a Volley error a fixed network
     * message, and a JSON error is only logged under tag.
     */
    public void loadData() {
        String url = "http://api.example:8082/activity/activityService.jws";
        String method = "?activityDetail";
        // Here the parameters start with l_key and no leading &; the ? comes from method.
        String params = "l_key=" + appSession.getUserModel().getKey() + "&id=" + activityId;

        HttpManage.sendRequest(this, url + method, params, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String result = (String) response;
                if (result != null) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        JSONObject error = resultObject.getJSONObject("error");
                        int errCode = error.getInt("err_code");
                        if (errCode == 0 || errCode == 1) {
                            JSONObject data = resultObject.getJSONObject("obj");
                            JSONArray dataList = data.getJSONArray("activityApplys");
                            ArrayList<ActivityApplysModel> models = new ArrayList<ActivityApplysModel>();
                            for (int i = 0; i < dataList.length(); i++) {
                                ActivityApplysModel model = new ActivityApplysModel();
                                JSONObject o = dataList.getJSONObject(i);
                                model.setDatas(o);
                                models.add(model);
                            }

                            // addItems appends, so each call to loadData adds the whole applicant
                            // list again.
                            adapter.addItems(models);
                        } else if (errCode == 4) {
                            // err_code 4 shows no message
                        } else {
                            String errMsg = error.getString("err_msg");
                            Toast.makeText(ActivityApplysActivity.this, errMsg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        LogUtil.e(tag, e.getMessage());
                    }
                } else {
                    Toast.makeText(ActivityApplysActivity.this, "网络连接不可用，请稍后重试！",
                            Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(ActivityApplysActivity.this, "网络似乎不太好，请稍后重试！", Toast.LENGTH_SHORT)
                        .show();
            }
        });

    }

    /**
     * AsyncTask form of the detail request: doInBackground fetches synchronously through
     * HttpManage.requestSync off the UI thread, and onPostExecute hands the text to showResult on
     * the UI thread, which parses it with the same err_code rules as loadData and toasts through
     * the stored context.
     */
    private class LoadDateTask extends AsyncTask {
        /**
         * Context kept for the synchronous request and for the toasts in showResult.
         */
        private Context context = null;

        public LoadDateTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The params are cast to String[], but requestDetail builds its URL only from
            // activityId and the session key.
            return requestDetail((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((String) result);
        }

        /**
         * Blocks until HttpManage.requestSync returns, so it is only called from doInBackground.
         */
        protected String requestDetail(String... params) {
            String key = ActivityApplysActivity.this.appSession.getUserModel().getKey();
            String url = "http://api.example:8082/activity/activityService.jws"
                    + "?activityDetail&&l_key=" + key + "&id=" + activityId;
            return HttpManage.requestSync(this.context, url);
        }

        protected void showResult(String result) {
            // Runs the base AsyncTask onPostExecute with the result before parsing it.
            super.onPostExecute(result);
            if (result != null) {
                try {
                    JSONObject resultObject = new JSONObject(result);
                    JSONObject error = resultObject.getJSONObject("error");
                    int errCode = error.getInt("err_code");
                    if (errCode == 0 || errCode == 1) {
                        JSONObject data = resultObject.getJSONObject("obj");
                        JSONArray dataList = data.getJSONArray("activityApplys");
                        ArrayList<ActivityApplysModel> models = new ArrayList<ActivityApplysModel>();
                        for (int i = 0; i < dataList.length(); i++) {
                            ActivityApplysModel model = new ActivityApplysModel();
                            JSONObject o = dataList.getJSONObject(i);
                            model.setDatas(o);
                            models.add(model);
                        }

                        // As in loadData, the parsed applicants are appended to whatever the
                        // adapter already holds.
                        adapter.addItems(models);
                    } else if (errCode == 4) {
                        // err_code 4 shows no message
                    } else {
                        String errMsg = error.getString("err_msg");
                        Toast.makeText(context, errMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    LogUtil.e(tag, e.getMessage());
                }
            } else {
                Toast.makeText(context, "网络连接不可用，请稍后重试！",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Row adapter over ActivityApplysModel items held by CommonListAdapter; each row shows avatar,
     * name, gender icon and apply date.
     */
    class Adapter extends CommonListAdapter {
        private Context context = null;
        private LayoutInflater inflater = null;

        public Adapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view is reused only when it carries a ViewHolder tag; otherwise a new row
            // is inflated and its child views looked up.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_activity_applys,
                        null);
                holder.icon = (ImageView) convertView
                        .findViewById(R.id.img_activity_applys_userface);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_activity_applys_username);
                holder.genderView = (ImageView) convertView
                        .findViewById(R.id.img_activity_applys_gender);
                holder.signText = (TextView) convertView
                        .findViewById(R.id.tv_activity_applys_usersign);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ActivityApplysModel model = (ActivityApplysModel) this.items
                    .get(position);
            // Prefers the 100_100 entry of the photo map and falls back to the full photo path
            // when that entry is null or empty.
            String userPhoto = (String) model.getUserPhotoMap().get("100_100");
            userPhoto = TextUtils.isEmpty(userPhoto) ? model.getUserPhoto()
                    : userPhoto;
            bitmapManager.loadSimpleImage("http://images.example" + userPhoto,
                    holder.icon);
            holder.nameText.setText("" + model.getUserName());
            // The second line shows a fixed label followed by the apply date, not the user's
            // signature.
            holder.signText.setText("报名时间:" + model.getApplyDate());
            // Same gender rule as the header: code 1 shows the male icon, anything else the female
            // one.
            if (model.getUserGender().equals("1")) {
                holder.genderView.setImageResource(R.drawable.nearly_male);
            } else {
                holder.genderView.setImageResource(R.drawable.nearly_female);
            }

            // A new listener per bind captures this row's model, so a reused row opens the profile
            // of the user it currently shows.
            IListener listener = new IListener(model);
            holder.icon.setOnClickListener(listener);

            return convertView;
        }

        /**
         * Holds one applicant's model and opens PersonNewActivity for it when the avatar is
         * tapped.
         */
        class IListener implements View.OnClickListener {

            private ActivityApplysModel model;

            public IListener(ActivityApplysModel model) {
                this.model = model;
            }

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                // Both branches set the same target; the applicant's id goes in otherUserId either
                // way.
                if (this.model.getUserId().equals(
                        ActivityApplysActivity.this.appSession.getUserModel().getId())) {
                    intent.setClass(Adapter.this.context,
                            PersonNewActivity.class);
                } else {
                    intent.setClass(Adapter.this.context,
                            PersonNewActivity.class);
                }
                intent.putExtra("otherUserId", this.model.getUserId());
                // startActivity belongs to the enclosing activity, so the profile is launched from
                // it rather than from the adapter's context.
                startActivity(intent);
            }

        }

        /**
         * Caches the four child views of a row so binding skips repeated findViewById calls.
         */
        class ViewHolder {
            ImageView icon;
            TextView nameText;
            ImageView genderView;
            TextView signText;
        }

    }

}
