/*
 * Shows the user's friend list under a header with three shortcut labels and a friend count.
 * onResume fills the list from the app-wide cache when it is empty, then always asks the server
 * for the full list; parseFriends rebuilds the list, saves each friend to UserDao and replaces the
 * app cache keyed by login name. A long press asks for confirmation, and DeleteLisenter then runs
 * deleteFriend, which removes the friend locally after the server reports success. The adapter
 * shares the friends list object and calls onNotifyEnd after updates, which refreshes the count
 * label and the empty view.
 */
package com.altavio.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.zalnovia.db.UserDao;
import com.zalnovia.domain.User;
import com.altavio.R;
import com.altavio.activitys.MyCareActivity;
import com.altavio.activitys.NearPeopleActivity;
import com.altavio.adapters.FriendAdapter;
import com.altavio.components.CustomApplication;
import com.altavio.models.FriendModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends BaseFragment implements View.OnClickListener,FriendAdapter.OnNotifyEndListener {
    private TextView tvNews;
    private TextView tvMyCare;
    private TextView tvCareMe;
    private ListView friendList;
    private TextView friendCountText;
    /**
     * Created in initViews and handed to the adapter, so every loader changes this same object;
     * createView must run before onResume uses it.
     */
    List<FriendModel> friends;
    private LinearLayout emptyView;
    FriendAdapter friendAdapter;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        View view=inflater.inflate(R.layout.page_new_friend,parent,false);
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_news:
                IntentUtil.startActivityOf(activity, NearPeopleActivity.class);
                break;
            case R.id.tv_my_care:
                Intent myCare=new Intent(activity, MyCareActivity.class);
                // MyCareActivity is opened with isCare true for the my-care label and false for
                // the care-me label.
                myCare.putExtra("isCare",true);
                activity.startActivity(myCare);
                break;
            case R.id.tv_care_me:
                Intent careMe=new Intent(activity, MyCareActivity.class);
                careMe.putExtra("isCare",false);
                activity.startActivity(careMe);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is used only when nothing is shown yet, so a filled list is not replaced while
        // the server reply is pending.
        if (friends.size() == 0) {
            loadFriendsFromCache();
        }
        loadFriends();
    }

    private void loadFriends() {
        String l_key = app.getUserModel().getKey();
        String url = "http://api.example:8082/user/favoriteService.jws?myFriendList2";
        // Page size Integer.MAX_VALUE with page 0 asks for all friends in a single page.
        String params = "l_key=" + l_key + "&page_size=2147483647&page_no=0";
        int result = HttpManage.request(activity, url, params, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object arg0) {
                String result = (String) arg0;
                if (result != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        JSONObject error = jsonObj.getJSONObject("error");
                        int err_code = error.getInt("err_code");
                        // err_code 0 and 1 both count as success; other codes leave the list and
                        // adapter untouched.
                        if (err_code == 0 || err_code == 1) {
                            JSONArray list = jsonObj.getJSONArray("list");
                            parseFriends(list);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("HCService", "-----MainLoadService.loadFriends()==========>" + e.getMessage());
                        // parseFriends clears the list before parsing, so after a bad entry the
                        // adapter shows only the friends parsed before it.
                        friendAdapter.setFriends(friends);
                    }
                } else {
                    friendAdapter.setFriends(friends);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                friendAdapter.setFriends(friends);
            }
        });
        // A return value of 1 from HttpManage.request pushes the current list to the adapter at
        // once, as the failure paths do.
        if (result == 1) {
            friendAdapter.setFriends(friends);
        }
    }


    private void deleteFriend(final FriendModel friend) {
        // The loading dialog is kept in the static BaseActivity.loadingDialog, and each path below
        // dismisses it.
        BaseActivity.loadingDialog = DialogUtil.showLoadingDialog(activity, "提交中…");
        String l_key = app.getUserModel().getKey();
        String url = "http://api.example:8082/user/favoriteService.jws?delete";
        String params = "userId=" + friend.getUser().getId() + "&l_key=" + l_key;
        int result = HttpManage.request(activity, url, params, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object input) {
                String result = (String) input;
                if (!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject jsonObject = new JSONObject(result).getJSONObject("error");
                        int errcode = jsonObject.getInt("err_code");
                        // err_msg is read before the code is checked, so a reply without it lands
                        // in the catch, which only closes the dialog and keeps the friend.
                        String errmsg = jsonObject.getString("err_msg");
                        if (errcode == 0 || errcode == 1) {
                            // Removal uses the exact FriendModel captured at long-press time.
                            friends.remove(friend);
                            friendAdapter.setFriends(friends);
                            DialogUtil.dismissDialogWithMessage(activity, BaseActivity.loadingDialog, "删除成功！");
                        } else {
                            DialogUtil.dismissDialogWithMessage(activity, BaseActivity.loadingDialog, errmsg);
                        }
                    } catch (JSONException e) {
                        DialogUtil.dismissDialog(activity, BaseActivity.loadingDialog);
                    }
                } else {
                    DialogUtil.dismissDialog(activity, BaseActivity.loadingDialog);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError eError) {
                DialogUtil.dismissDialog(activity, BaseActivity.loadingDialog);
            }
        });
        if (result == 1) {
            DialogUtil.dismissDialogWithError(activity, BaseActivity.loadingDialog);
        }
    }

    /**
     * Each entry becomes a FriendModel and a User saved through UserDao, stamped with the current
     * user's info time. With duplicate login names both entries stay in the list, but the later
     * one overwrites the earlier one in the cache map.
     */
    public void parseFriends(JSONArray list) throws JSONException {
        UserDao db = new UserDao(activity);
        Map<String, FriendModel> friendsCache = new HashMap<String, FriendModel>();
        int size = list.length();
        friends.clear();
        for (int i = 0; i < size; i++) {
            FriendModel friend = new FriendModel();
            friend.setDatas(list.getJSONObject(i));
            User user = new User();
            user.setUsername(friend.getUser().getLoginName());
            user.setNick(friend.getUser().getFullName());
            user.setUserPhoto(friend.getUser().getUserPhoto());
            user.setUserId(friend.getUser().getId());
            user.setInfoTime("" + CustomApplication.getInstance().getUserModel().getMyInfoTime());
            db.saveUser(user);
            friendsCache.put(friend.getUser().getLoginName(), friend);
            friends.add(friend);
        }
        // Replaces the app-wide map that loadFriendsFromCache reads on a later resume.
        CustomApplication.getInstance().setFriends(friendsCache);
        friendAdapter.setFriends(friends);
    }

    private void loadFriendsFromCache() {
        friends.clear();
        // A null cache leaves the list empty and the adapter untouched; otherwise the order
        // follows the stored map's iteration, not the server's order.
        Map<String, FriendModel> friendsCache = CustomApplication.getInstance().getFriends();
        if (friendsCache != null) {
            for (Map.Entry<String, FriendModel> entry : friendsCache.entrySet()) {
                friends.add(entry.getValue());
            }
            friendAdapter.setFriends(friends);
        }
    }

    private void initViews(View view){
        TextView txTitle = (TextView) view.findViewById(R.id.tv_logo);
        txTitle.setText(R.string.find_act);
        txTitle.setVisibility(View.VISIBLE);

        emptyView = (LinearLayout) view.findViewById(R.id.ll_no_content);
        friendList= (ListView) view.findViewById(R.id.lv_friend);
        friends = new ArrayList<FriendModel>();

        // Inflated with the list as parent but not attached, then added with addHeaderView before
        // setAdapter, which older ListView versions require.
        View header=activity.getLayoutInflater().inflate(R.layout.header_friend,friendList,false);
        tvNews= (TextView) header.findViewById(R.id.tv_news);
        tvMyCare= (TextView) header.findViewById(R.id.tv_my_care);
        tvCareMe= (TextView) header.findViewById(R.id.tv_care_me);
        friendCountText= (TextView) header.findViewById(R.id.tv_friend);
        friendList.addHeaderView(header);
        friendAdapter = new FriendAdapter(activity, friends);
        friendAdapter.setOnNotifyEndListener(this);
        friendList.setAdapter(friendAdapter);
        bindListeners();
    }

    private void bindListeners(){
        tvNews.setOnClickListener(this);
        tvMyCare.setOnClickListener(this);
        tvCareMe.setOnClickListener(this);
        friendList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
                // List positions include the header view
                int index = position - friendList.getHeaderViewsCount();
                // Rejects the header (negative index) and any position past the data; returning
                // false leaves the long press unhandled.
                if (index < 0 || index >= friends.size()) {
                    return false;
                }
                FriendModel model = friends.get(index);
                showConfirmDialog(R.string.del_friend_suc, "确定删除好友 " + model.getUser().getFullName()
                        + " 吗?", new DeleteLisenter(model), false);
                return true;
            }
        });
    }

    @Override
    public void onNotifyEnd() {
        // Example: three friends set the label to "好友3" and hide the empty view; zero friends show
        // it.
        friendCountText.setText(String.format("好友%d", friends.size()));
        emptyView.setVisibility(friends.size() == 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Holds the friend chosen at long-press time and passes it to deleteFriend when the dialog
     * button is clicked.
     */
    class DeleteLisenter implements View.OnClickListener {
        FriendModel model;

        public DeleteLisenter(FriendModel model) {
            super();
            this.model = model;
        }

        @Override
        public void onClick(View arg0) {
            deleteFriend(model);
        }
    }
}
