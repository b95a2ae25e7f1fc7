/*
 * Shows the users linked to the logged-in user by follows, in one of two directions chosen by the
 * "isCare" intent extra. Each onStart posts the login key to one of two list endpoints through
 * FriendListHelper, which calls back into showFriends or into the empty and failed states through
 * the package-visible layout fields. FriendAdapter renders the rows. When careMode is false it
 * also offers a follow checkbox that calls followUser; on success that checks the box and drops
 * the model from the list a second later. Tapping a row opens PersonNewActivity, and when it was
 * started for a result, onActivityResult applies the returned follow and block flags to the tapped
 * entry.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.FriendModel;
import com.altavio.models.UserModel;
import com.altavio.utils.httphelper.GetListHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Package-visible so FriendListHelper can switch between the loading, failed and loaded
     * states; tapping it reloads the list (see onClick).
     */
    LinearLayout loadingLayout;
    ImageView loadingImage;
    TextView descText;

    /**
     * Shown instead of contentLayout when a load returns no friends.
     */
    LinearLayout emptyLayout;
    /**
     * 好友列表
     */
    FrameLayout contentLayout;
    private ListView listView;

    FriendAdapter adapter;
    /**
     * Null until showFriends first runs. After that it is the same list object the adapter
     * displays, because setFriends keeps any non-empty list as given, so removals here show up in
     * the list.
     */
    List<FriendModel> friends = null;

    /**
     * Built at field initialization with this activity as both callback target and Context;
     * requests are only posted from loadFriends, which runs after onCreate has assigned the views
     * the callbacks touch.
     */
    private GetListHelper<FriendModel> listHelper = new FriendListHelper(this, this, FriendModel.class);
    /**
     * onActivityResult reacts only when this code comes back paired with RESULT_CODE_UPDATE and
     * non-null data.
     */
    public static final int REQUEST_CODE_PERSON = 0x100;
    public static final int RESULT_CODE_UPDATE = 0x200;

    /**
     * Read from the "isCare" extra in initViews; it picks the title, the endpoint, whether rows
     * show a follow checkbox and how a row click opens the profile.
     */
    boolean careMode = false;//false:care me,true:me care

    /**
     * Set only by a row click when careMode is false; -1 means no row has been opened yet.
     */
    int selectedPosition = -1;//当前正在打开的联系人位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_care);

        initViews();
        setListeners();

    }

    /**
     * Runs on every start, so returning from a profile or from the background refetches the whole
     * list and rebinds the adapter.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadFriends();
    }

    /**
     * Copies the models into a fresh list and hands it to the adapter. FriendListHelper calls this
     * only with a non-empty list, so the adapter keeps this exact object.
     */
    public void showFriends(ArrayList<FriendModel> models) {
        friends = new ArrayList<FriendModel>();
        for (int i = 0; i < models.size(); i++) {
            FriendModel m = models.get(i);
            friends.add(m);
        }
        Log.i("size", friends.size() + "");
        adapter.setFriends(friends);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the loading state, then posts the form body "l_key=<login key>" to the endpoint chosen
     * by careMode; the outcome arrives through FriendListHelper's callbacks.
     */
    private void loadFriends() {
        DialogUtil.showLoadingState(loadingLayout, descText, loadingImage);
        StringBuilder postParams = new StringBuilder();
        postParams.append("l_key=");
        postParams.append(app.getLoginUser().getKey());
        String url;
        if (!careMode) {
            url = "http://api.example:8082/user/favoriteService.jws?favoriteMyList";
        } else {
            url = "http://api.example:8082/user/favoriteService.jws?myFavoriteListV2";
        }

        listHelper.postRequest(url, postParams.toString());
    }

    private void setListeners() {
        loadingLayout.setOnClickListener(this);
    }

    /**
     * Must run before loadFriends: it sets careMode, which picks the endpoint, and assigns the
     * views FriendListHelper updates.
     */
    private void initViews() {

        careMode = getIntent().getBooleanExtra("isCare", false);
        if (careMode) {
            setTitleText(R.string.my_care);
        } else {
            setTitleText(R.string.care_me);
        }

        contentLayout = (FrameLayout) findViewById(R.id.ll_content);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_content);
        listView = (ListView) findViewById(R.id.lv_friend);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);

        // friends is still null here, so the adapter starts on its own empty list until
        // showFriends replaces it.
        adapter = new FriendAdapter(context, friends);
        listView.setAdapter(adapter);
    }

    /**
     * Posts a follow request for the row's user and settles the row's checkbox: checked on
     * success, reset to unchecked on every failure path. The click handler sets adapter.requesting
     * before calling this, and each path ends in updateCareState, which clears it when the view is
     * a CheckBox.
     */
    protected void followUser(final FriendModel model, final View view) {
        loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        loadingDialog.setCanceledOnTouchOutside(false);
        int result = HttpManage.post(this, "http://api.example:8082/user/favoriteService.jws?add",
                "userId=" + model.getUser().getId() + "&l_key=" + app.getLoginUser().getKey(), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String t) {
                        if (t != null) {
                            try {
                                JSONObject obj = new JSONObject(t);
                                JSONObject error = obj.getJSONObject("error");
                                int errCode = error.getInt("err_code");
                                String errMsg = error.getString("err_msg");
                                // An err_code of 0 or 1 both count as success. Any other code
                                // shows err_msg and falls through to the unchecked reset below.
                                if (errCode == 0 || errCode ==1) {
                                    DialogUtil.dismissDialogWithMessage(MyCareActivity.this.context, loadingDialog, "关注成功");
                                    model.getUser().setFavorite("true");
                                    updateCareState(view, true);
                                    // After one second the followed user is dropped from the list,
                                    // but only if friends still holds this model. The return below
                                    // skips the reset at the end of onResponse.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (friends != null && friends.size() > 0) {
                                                if (friends.contains(model)) {
                                                    friends.remove(model);
                                                    adapter.setFriends(friends);
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }, 1000l);
                                    return;
                                } else {
                                    DialogUtil.dismissDialogWithMessage(MyCareActivity.this.context, loadingDialog, errMsg);
                                }
                            } catch (JSONException e) {
                                DialogUtil.dismissDialog(MyCareActivity.this.context, loadingDialog);
                            }
                        } else {
                            DialogUtil.dismissDialog(MyCareActivity.this.context, loadingDialog);
                        }
                        // Reached on a null response, a non-success code or a JSON parse error;
                        // each undoes the checked state the click gave the box.
                        updateCareState(view, false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        updateCareState(view, false);
                        DialogUtil.dismissDialog(MyCareActivity.this.context, loadingDialog);
                    }
                });

        // A return of 1 from HttpManage.post is handled like a failure: the dialog closes and the
        // box resets immediately.
        if (result == 1) {
            DialogUtil.dismissDialogWithError(context, loadingDialog);
            updateCareState(view, false);
        }

    }

    /**
     * Keeps the checkbox's tag, checked state and label in step. The click handler reads the tag
     * rather than isChecked, so the tag has to change along with the checked state.
     */
    private void updateCareState(View view, boolean state) {
        if (view != null && (view instanceof CheckBox)) {
            adapter.requesting = false;
            view.setTag(state);
            ((CheckBox) view).setChecked(state);
            ((CheckBox) view).setText(state ? "已关注" : "关注");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_loading:
                loadFriends();
                break;
        }
    }

    /**
     * Applies the profile screen's outcome to the row opened last. The isCare extra becomes the
     * user's favorite flag, and isBlack removes that row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PERSON && resultCode == RESULT_CODE_UPDATE && data != null) {
            if (selectedPosition >= 0) {
                FriendModel model = adapter.getFriend(selectedPosition);
                if (model != null) {
                    UserModel user = model.getUser();
                    boolean followed = data.getBooleanExtra("isCare", false);
                    boolean isBlack = data.getBooleanExtra("isBlack", false);
                    user.setFavorite(String.valueOf(followed));
                    if (isBlack) {//如果被加入黑名单了，在列表里去掉这个被拉黑的人
                        // Removes from the adapter's list directly, which after a load is the same
                        // object as friends.
                        if (selectedPosition < adapter.getCount()) {
                            adapter.getFriends().remove(selectedPosition);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Row adapter over a list that is never null, since setFriends swaps a null or empty input for
     * a new ArrayList. requesting is one flag shared by all rows, so a new follow request starts
     * only when none is marked as running.
     */
    class FriendAdapter extends BaseAdapter {

        List<FriendModel> friends = null;
        LayoutInflater inflater = null;
        boolean requesting = false;

        @Override
        public Object getItem(int index) {
            return getFriend(index);
        }

        public FriendAdapter(Context context, List<FriendModel> friends) {
            this.inflater = LayoutInflater.from(context);
            setFriends(friends);
        }

        public List<FriendModel> getFriends() {
            return friends;
        }

        public void setFriends(List<FriendModel> friends) {
            if (friends != null && friends.size() > 0) {
                this.friends = friends;
            } else {
                this.friends = new ArrayList<FriendModel>();
            }
        }

        @Override
        public int getCount() {
            return friends.size();
        }

        /**
         * No bounds check: an out-of-range index throws from List.get.
         */
        public FriendModel getFriend(int index) {
            return friends.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Reuses row views through ViewHolder. Checkbox visibility is set only when a row is first
         * inflated, which is enough because careMode changes only in initViews.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = this.inflater.inflate(R.layout.item_page_friend, null);
                holder.avatar = (RoundedImageView) view.findViewById(R.id.iv_header);
                holder.boyAgeText = (TextView) view.findViewById(R.id.tv_boy_age);
                holder.girlAgeText = (TextView) view.findViewById(R.id.tv_girl_age);
                holder.nameText = (TextView) view.findViewById(R.id.tv_name);
                holder.starText = (TextView) view.findViewById(R.id.tv_star);
                holder.careCheckBox = (CheckBox) view.findViewById(R.id.cb_care);
                if (!careMode) {
                    holder.careCheckBox.setVisibility(View.VISIBLE);
                } else {
                    holder.careCheckBox.setVisibility(View.GONE);
                }
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final FriendModel model = getFriend(position);
            if (model != null) {
                bindView(model, holder);
            }

            // Each bind sets a fresh listener that captures this position and model. In careMode
            // the profile opens without expecting a result; otherwise selectedPosition is recorded
            // and the result returns through onActivityResult.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (careMode) {
                        Intent intent = new Intent(MyCareActivity.this.context, PersonNewActivity.class);
                        intent.putExtra("owner", model.getUser());
                        startActivity(intent);
                    } else {
                        selectedPosition = position;
                        Intent intent = new Intent(MyCareActivity.this.context, PersonNewActivity.class);
                        intent.putExtra("key_come_from_which_activity", 1);
                        intent.putExtra("owner", model.getUser());
                        startActivityForResult(intent, REQUEST_CODE_PERSON);
                    }
                }
            });

            return view;
        }

        /**
         * The avatar path is the "100_100" entry of the compressed-photo map, or the full photo
         * path when that entry is empty, appended to the fixed image host. A gender of "1" picks
         * the boy placeholder and age badge; any other value picks the girl ones.
         */
        private void bindView(final FriendModel model, ViewHolder holder) {
            UserModel user = model.getUser();

            String url = (String) user.getUserPhotoCompression().get("100_100");
            if (TextUtils.isEmpty(url)) {
                url = user.getUserPhoto();
            }
            String displayName = user.getFullName();

            if ("1".equals(user.getGender())) {
                FileUtils.showImage(holder.avatar, "http://pictures.example" + url, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));

                holder.boyAgeText.setVisibility(View.VISIBLE);
                holder.girlAgeText.setVisibility(View.GONE);
                holder.boyAgeText.setText(user.getAge());
            } else {
                FileUtils.showImage(holder.avatar, "http://pictures.example" + url,FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));

                holder.boyAgeText.setVisibility(View.GONE);
                holder.girlAgeText.setVisibility(View.VISIBLE);
                holder.girlAgeText.setText(user.getAge());
            }

            holder.nameText.setText(displayName);

            // The constellation badge appears only when a name exists; the name is shown with a
            // suffix appended.
            if (TextUtils.isEmpty(user.getConstellationName())) {
                holder.starText.setVisibility(View.GONE);
            } else {
                StringUtil.parseIntSafe(user.getConstellation());
                holder.starText.setText(user.getConstellationName() + "座");
                holder.starText.setVisibility(View.VISIBLE);
            }

            // favorite is a string, and only "true" (in any letter case) counts as followed, so
            // null or any other text renders the follow label.
            boolean isCare = Boolean.parseBoolean(user.getFavorite());
            holder.careCheckBox.setText(!isCare ? getString(R.string.care_him) : getString(R.string.have_care));
            holder.careCheckBox.setChecked(isCare);
            // The tag mirrors the followed state and is what the click listener checks, because
            // the checkbox has already toggled its checked state by the time onClick runs.
            holder.careCheckBox.setTag(isCare);
            holder.careCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isCare = false;
                    if (view.getTag() != null && (view.getTag() instanceof Boolean)) {
                        isCare = (boolean) view.getTag();
                    }
                    // An already-followed box is forced back to checked, undoing the toggle;
                    // otherwise a follow request starts only when requesting is false.
                    if (isCare) {
                        T.showShort(MyCareActivity.this.context, "已关注过");
                        ((CheckBox) view).setChecked(true);
                    } else if (!requesting) {
                        requesting = true;
                        followUser(model, view);
                    }
                }
            });
        }

        /**
         * Cached child views of one row, stored as that row's tag.
         */
        class ViewHolder {
            RoundedImageView avatar;
            TextView boyAgeText;
            TextView girlAgeText;
            TextView nameText;
            TextView starText;
            CheckBox careCheckBox;
        }
    }

}
