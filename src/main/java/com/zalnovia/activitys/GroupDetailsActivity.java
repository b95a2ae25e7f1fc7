/*
 * Shows and manages one chat group's details: its member grid, notice, linked activity and
 * message-blocking switch, plus exit, dissolve, add-member, rename, block-user and clear-history
 * actions. onCreate reads the group id from the intent and finishes at once if the SDK has no
 * local group. Otherwise it starts two loads that are not ordered against each other.
 * loadGroupFromServer refreshes the SDK group and the owner and blocking controls, while
 * loadGroupDetails fetches the server-side GroupModel and replaces the grid with its applicant
 * list, so whichever answer arrives last decides what the grid shows. Confirmation screens report
 * back through onActivityResult, keyed by the REQUEST_ constants, and slow SDK calls run on new
 * threads that hand UI work back with runOnUiThread.
 */
package com.zalnovia.activitys;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.zalnovia.db.UserDao;
import com.zalnovia.domain.User;
import com.zalnovia.utils.UserUtils;
import com.zalnovia.widget.ExpandGridView;
import com.altavio.R;
import com.altavio.activitys.AcNewDetailActivity;
import com.altavio.activitys.user.LetoAgreementWebView;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.RoundAngleImageView;
import com.altavio.models.ContactsModel;
import com.altavio.models.GroupModel;
import com.altavio.utils.httphelper.GetModelHelper;
import com.altavio.utils.httphelper.SimpleHelper;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupDetailsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GroupDetailsActivity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
     * must stay distinct.
     */
    private static final int REQUEST_ADD_MEMBERS = 0;
    private static final int REQUEST_EXIT_GROUP = 1;
    private static final int REQUEST_DISSOLVE_GROUP = 2;
    private static final int REQUEST_CLEAR_CONVERSATION = 3;
    private static final int REQUEST_BLOCK_USER = 4;
    private static final int REQUEST_CHANGE_NAME = 5;

    TextView groupNoticeText;
    private ContentResolver contentResolver;
    GridAdapter gridAdapter;
    ProgressDialog progressDialog;
    String groupId;
    EMGroup group;
    Button exitButton;
    Button exitDeleteButton;
    RelativeLayout blockMsgLayout;
    ImageView blockMsgOnIcon;
    ImageView blockMsgOffIcon;
    /**
     * User that the REQUEST_BLOCK_USER branch blocks in this group; it starts null and is read
     * only in that branch.
     */
    String blockUserId = null;
    String peopleLabel = "";
    TextView activityInfoText;
    /**
     * Server-side group record; it may be null until loadGroupDetails answers, which is why
     * onClick, getView and cancelActivityApply check it first.
     */
    GroupModel groupModel;
    private ContentObserver userObserver = new UserContentObserver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentResolver = getContentResolver();
        groupId = getIntent().getStringExtra("groupId");
        groupModel = (GroupModel) getIntent().getSerializableExtra("groupModel");
        // Prefer the model handed over by the caller, then the copy cached in the application; if
        // both are missing, groupModel stays null until loadGroupDetails answers.
        if (groupModel == null) {
            groupModel = CustomApplication.getInstance().getGroup(groupId);
        }
        group = EMGroupManager.getInstance().getGroup(groupId);
        // we are not supposed to show the group if we don't find the group
        Uri user_uri = Uri.parse("content://com.altavio.hxim.provider.user/uers");
        // The observer is registered before the null check below, so an activity that finishes at
        // once still has it registered, and onDestroy unregisters it.
        getContentResolver().registerContentObserver(user_uri, true, userObserver);
        if (group == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_group_details);
        peopleLabel = getResources().getString(R.string.people);
        TextView back = (TextView) findViewById(R.id.tv_left_back);
        activityInfoText = (TextView) findViewById(R.id.tv_info_activity);
        (findViewById(R.id.layout_activity)).setOnClickListener(this);
        groupNoticeText = (TextView) findViewById(R.id.tv_groupNotice);

        /**
         * 群组成员gridview
         */
        ExpandGridView userGridview = (ExpandGridView) findViewById(R.id.gridview);

        exitButton = (Button) findViewById(R.id.btn_exit_grp);
        exitDeleteButton = (Button) findViewById(R.id.btn_exitdel_grp);
        blockMsgLayout = (RelativeLayout) findViewById(R.id.rl_switch_block_groupmsg);
        blockMsgOnIcon = (ImageView) findViewById(R.id.iv_switch_block_groupmsg);
        blockMsgOffIcon = (ImageView) findViewById(R.id.iv_switch_unblock_groupmsg);
        blockMsgLayout.setOnClickListener(this);

        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        /**
         * 群主能看到解散群的button
         */
        if (group.getOwner() == null || "".equals(group.getOwner()) || !group.getOwner().equals(EMChatManager.getInstance().getCurrentUser())) {
            exitButton.setVisibility(View.GONE);
            exitDeleteButton.setVisibility(View.GONE);
        }
        /**
         * 群主不能退群
         */
        if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
            exitButton.setVisibility(View.GONE);
            exitDeleteButton.setVisibility(View.VISIBLE);
        }
        TextView logoText = (TextView) findViewById(R.id.tv_logo);
        logoText.setText("群资料");
        logoText.setVisibility(View.VISIBLE);

        // Members are copied into a new list because ArrayAdapter keeps the list it is given, and
        // its clear() in reloadMembers would otherwise empty whatever list getMembers returned.
        List<String> members = new ArrayList<String>();
        members.addAll(group.getMembers());
        gridAdapter = new GridAdapter(this, R.layout.grid, members);
        userGridview.setAdapter(gridAdapter);
        // 保证每次进详情看到的都是最新的group
        loadGroupFromServer();
        loadGroupDetails();
    }

    /**
     * 返回
     */
    public void back(View view) {
        // Reports RESULT_OK to the caller before closing, as onBackPressed does.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String st1 = getResources().getString(R.string.being_added);
        final String st2 = getResources().getString(R.string.is_quit_the_group_chat);
        final String st3 = getResources().getString(R.string.chatting_is_dissolution);
        final String st4 = getResources().getString(R.string.are_empty_group_of_news);
        final String st5 = getResources().getString(R.string.is_modify_the_group_name);
        final String st6 = getResources().getString(R.string.Modify_the_group_name_successful);
        final String st7 = getResources().getString(R.string.change_the_group_name_failed_please);
        final String st8 = getResources().getString(R.string.Are_moving_to_blacklist);
        final String st9 = getResources().getString(R.string.failed_to_move_into);
        final String st10 = getResources().getString(R.string.Move_into_blacklist_success);
        // Cancelled dialogs are ignored; every action below runs only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            // One ProgressDialog is created lazily and reused; each branch that shows it sets its
            // own message first, and each of its completion paths dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(GroupDetailsActivity.this);
                progressDialog.setMessage(st1);
                progressDialog.setCanceledOnTouchOutside(false);
            }
            switch (requestCode) {
                case REQUEST_ADD_MEMBERS:
                    // The picker returns the chosen user ids under the newmembers extra.
                    final String[] newmembers = data.getStringArrayExtra("newmembers");
                    progressDialog.setMessage(st1);
                    progressDialog.show();
                    addMembers(newmembers);
                    break;
                case REQUEST_EXIT_GROUP:
                    cancelActivityApply();
                    break;
                case REQUEST_DISSOLVE_GROUP:
                    progressDialog.setMessage(st3);
                    progressDialog.show();
                    dissolveGroup();
                    break;
                case REQUEST_CLEAR_CONVERSATION:
                    progressDialog.setMessage(st4);
                    progressDialog.show();
                    clearConversation2();
                    break;
                case REQUEST_BLOCK_USER:
                    progressDialog.setMessage(st8);
                    progressDialog.show();
                    // blockUser is a network call, so it runs on a worker thread; on success the
                    // grid is rebuilt from the group's member list.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                EMGroupManager.getInstance().blockUser(groupId, blockUserId);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        reloadMembers();
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), st10, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (final EaseMobException e) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), st9, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();
                    break;
                case REQUEST_CHANGE_NAME:
                    final String returnData = data.getStringExtra("data");
                    // An empty or missing name returns without showing the dialog or calling the
                    // SDK.
                    if (!TextUtils.isEmpty(returnData)) {
                        progressDialog.setMessage(st5);
                        progressDialog.show();

                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // Only the SDK group name changes; nothing on this screen is
                                    // updated from returnData.
                                    EMGroupManager.getInstance().changeGroupName(groupId, returnData);
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), st6, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (EaseMobException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            progressDialog.dismiss();
                                            Toast.makeText(getApplicationContext(), st7, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 同步刷新应邀入群成员
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void reloadMembers() {
        // Rebuilds the grid from the SDK group's member list, copied for the same reason as in
        // onCreate. ArrayAdapter.addAll(Collection) exists only from API 11, hence the TargetApi
        // annotation. It must run on the UI thread, and every caller in this class reaches it
        // through runOnUiThread.
        gridAdapter.clear();
        List<String> members = new ArrayList<String>();
        members.addAll(group.getMembers());
        gridAdapter.addAll(members);
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the grid with the keys of groupModel.applyUsers, in the map's iteration order. It
     * then drops from the local SDK group every member who is not an applicant, so later
     * reloadMembers calls match the applicant list. For example, applicants {a, b} and local
     * members [a, b, c] leave a and b in the grid and remove c from the local group. groupModel
     * and its applyUsers must be set, which loadGroupDetails ensures by storing the model first.
     */
    final void syncApplyUsers() {
        Iterator<String> iter = groupModel.applyUsers.keySet().iterator();
        gridAdapter.clear();
        List<String> members = new ArrayList<String>();
        while (iter.hasNext()) {
            members.add(iter.next());
        }

        gridAdapter.addAll(members);
        gridAdapter.notifyDataSetChanged();

        // 在本地群聊中删除不在报名名单里的成员
        for (String item : group.getMembers()) {
            if (!groupModel.applyUsers.keySet().contains(item)) {
                group.removeMember(item);
            }
        }
    }

    /**
     * Opens the confirmation screen; on RESULT_OK the REQUEST_EXIT_GROUP branch runs
     * cancelActivityApply. The View parameter is not used.
     */
    public void exitGroup(View view) {
        startActivityForResult(new Intent(this, ExitGroupDialog.class), REQUEST_EXIT_GROUP);
    }

    /**
     * Uses the same confirmation screen, with the dissolve hint passed as deleteToast; confirming
     * leads to dissolveGroup.
     */
    public void exitDeleteGroup(View view) {
        startActivityForResult(new Intent(this, ExitGroupDialog.class).putExtra("deleteToast", getString(R.string.dissolution_group_hint)),
                REQUEST_DISSOLVE_GROUP);
    }

    /**
     * 清空群聊天记录
     */
    public void clearConversation2() {
        // Runs on the UI thread without a worker, then dismisses the dialog that onActivityResult
        // showed for it.
        EMChatManager.getInstance().clearConversation(group.getGroupId());
        progressDialog.dismiss();
    }

    // 退出活动群
    private void cancelActivityApply() {
        // Leaving happens in two stages. First the activity service cancels the user's
        // application, and only if that succeeds does a worker thread delete the local
        // conversation and leave the SDK group. A service failure stops before any SDK call, while
        // an SDK failure comes after the application was already cancelled.
        final String st23 = getResources().getString(R.string.Exit_the_group_chat_failure);
        SimpleHelper simpleHelper = new SimpleHelper(this) {
            @Override
            public void onSuccess(JSONObject result) throws Exception {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // 删除和此群的聊天记录
                            EMChatManager.getInstance().deleteConversation(groupId, true, true);
                            // 退出群聊
                            EMGroupManager.getInstance().exitFromGroup(groupId);
                            // On success the caller gets RESULT_OK, an exitGroup broadcast goes
                            // out, and both this screen and an open chat screen close.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.createHorizontalProgressDialog(GroupDetailsActivity.this.context, BaseActivity.loadingDialog, "退出了群聊" + groupModel.name);
                                    setResult(RESULT_OK);
                                    Intent intent = new Intent("com.altavio.action.exitGroup");
                                    sendBroadcast(intent);
                                    finish();
                                    if (ChatActivity.instance != null) {
                                        ChatActivity.instance.finish();
                                    }
                                }
                            });

                        } catch (EaseMobException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DialogUtil.createHorizontalProgressDialog(GroupDetailsActivity.this.context, BaseActivity.loadingDialog, st23);
                                }
                            });
                        }
                    }
                }).start();

            }

            @Override
            public void onFailure(String resultFail) {
                // The failure text from the service is appended after a comma.
                DialogUtil.createHorizontalProgressDialog(GroupDetailsActivity.this.context, BaseActivity.loadingDialog, st23 + "," + resultFail);
            }
        };
        // The request needs the activity id, which can be absent, for example while
        // loadGroupDetails has not yet answered; in that case the user is asked to try again
        // instead.
        if (groupModel != null && !TextUtils.isEmpty(groupModel.activityId)) {
            String currentUserId = CustomApplication.getInstance().getCurrentUser().getKey();
            String url = "http://api.example:8082/activity2/activityService.jws?cancelApply";
            // The form body carries the activity id and the current user's key.
            String body = "activityId=" + groupModel.activityId + "&l_key=" + currentUserId;
            simpleHelper.postRequest(url, body);
            // The loading dialog is stored in the shared loadingDialog field that the callbacks
            // above pass to DialogUtil.
            loadingDialog = DialogUtil.showLoadingDialog(this, "加载中…");
        } else {
            T.showShortToast(this, "正在获取群资料，请稍候再试");
        }


    }

    /**
     * 解散群
     */
    private void dissolveGroup() {
        final String st6 = getResources().getString(R.string.Dissolve_group_chat_tofail);
        // exitAndDeleteGroup runs off the UI thread. On success the caller gets RESULT_OK and this
        // screen and any open chat screen close; on failure the exception message is appended to
        // the toast.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMGroupManager.getInstance().exitAndDeleteGroup(groupId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            setResult(RESULT_OK);
                            finish();
                            if (ChatActivity.instance != null) {
                                ChatActivity.instance.finish();
                            }
                        }
                    });

                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), st6 + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 添加群成员
     */
    private void addMembers(final String[] newmembers) {
        final String st6 = getResources().getString(R.string.Add_group_members_fail);
        // Either path ends by rebuilding the grid from the SDK group and dismissing the dialog.
        // Invitations are sent with a null reason. Any exception, not only SDK ones, becomes a
        // toast carrying its message.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 创建者调用add方法
                    if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
                        EMGroupManager.getInstance().addUsersToGroup(groupId, newmembers);
                    } else {
                        // 一般成员调用invite方法
                        EMGroupManager.getInstance().inviteUser(groupId, newmembers, null);
                    }
                    runOnUiThread(new Runnable() {
                        public void run() {
                            reloadMembers();
                            progressDialog.dismiss();
                        }
                    });
                } catch (final Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(getApplicationContext(), st6 + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        String st5 = getResources().getString(R.string.Is_unblock);
        final String st6 = getResources().getString(R.string.remove_group_of);
        switch (v.getId()) {
            case R.id.rl_switch_block_groupmsg: // 屏蔽群消息

                // The row stays disabled until the worker reports back, so repeated taps cannot
                // start overlapping block and unblock calls; both outcomes enable it again.
                blockMsgLayout.setEnabled(false);

                // The on icon's visibility is the only record of the current state here: visible
                // means blocked, so a tap unblocks.
                if (blockMsgOnIcon.getVisibility() == View.VISIBLE) {
                    EMLog.d(TAG, "change to unblock group msg");
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                EMGroupManager.getInstance().unblockGroupMessage(groupId);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        blockMsgOnIcon.setVisibility(View.INVISIBLE);
                                        blockMsgOffIcon.setVisibility(View.VISIBLE);
                                        blockMsgLayout.setEnabled(true);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // On failure the icons are left unchanged, so the switch
                                        // still shows the previous state.
                                        T.showShortToast(context, st6);
                                        blockMsgLayout.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    String st3 = getResources().getString(R.string.group_is_blocked);
                    final String st4 = getResources().getString(R.string.group_of_shielding);
                    EMLog.d(TAG, "change to block group msg");
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                EMGroupManager.getInstance().blockGroupMessage(groupId);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        blockMsgOnIcon.setVisibility(View.VISIBLE);
                                        blockMsgOffIcon.setVisibility(View.INVISIBLE);
                                        blockMsgLayout.setEnabled(true);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        T.showShortToast(context, st4);
                                        blockMsgLayout.setEnabled(true);
                                    }
                                });
                            }
                        }
                    }).start();
                }
                break;
            case R.id.layout_activity:
                if (groupModel != null) {
                    // Opens the linked activity by its id; while groupModel is null the tap does
                    // nothing.
                    startActivity(new Intent(this, AcNewDetailActivity.class).putExtra("id", groupModel.activityId));
                }
                break;
            case R.id.tv_left_back:
                // Closes without setting a result, unlike back() and onBackPressed().
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 群员Adapter
     */
    class GridAdapter extends ArrayAdapter<String> {

        private List<String> members;
        /**
         * Layout inflated for each new cell.
         */
        private int res;

        public GridAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
            members = objects;
            res = textViewResourceId;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New cells are inflated and sized once; recycled cells reuse the ViewHolder stored in
            // their tag and keep the size set here.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(res, null);
                holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_avatar);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
                // The avatar side is the screen width minus 100 dp, split over four columns, with
                // 0.5 added before the cast. For example, 1080 px with a 300 px margin gives 780 /
                // 4 = 195, and 195.5 truncates back to 195.
                int width = (int) ((GroupDetailsActivity.this.screenWidth - DeviceUtil.dpToPx(GroupDetailsActivity.this.context, 100.0F)) / 4 + 0.5f);
                // Width and height are equal, so the avatar is square.
                layoutParams.height = layoutParams.width = width;
                holder.avatar.setLayoutParams(layoutParams);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String username = getItem(position);
            String avatarStr = "";
            // Applicant data from groupModel is used when it has an entry for this username;
            // otherwise, and whenever groupModel is still null, the name and avatar come from
            // UserUtils.
            if (groupModel != null) {
                ContactsModel contactsModel = groupModel.applyUsers.get(username);
                if (contactsModel != null) {
                    holder.name.setText(contactsModel.getFullName());
                    // The avatar path for size 100_100 is appended to the image host, and a
                    // placeholder shows while the image loads.
                    Picasso.with(GroupDetailsActivity.this.context)
                            .load("http://images.example" + contactsModel.getUserAvatar("100_100"))
                            .placeholder(R.drawable.mini_avatar_shadow)
                            .into(holder.avatar);
                    // For applicants, the contact id becomes the value the click listener checks
                    // and opens.
                    avatarStr = contactsModel.getId();
                } else {
                    UserUtils.loadAvatar(getContext(), username, holder.avatar);
                    String usernick = UserUtils.getDisplayName(GroupDetailsActivity.this.context, username);
                    holder.name.setText(usernick);
                    // For other users, the string from UserUtils.getAvatar becomes that value.
                    avatarStr = UserUtils.getAvatar(GroupDetailsActivity.this.context, username);
                }
            } else {
                UserUtils.loadAvatar(getContext(), username, holder.avatar);
                String usernick = UserUtils.getDisplayName(GroupDetailsActivity.this.context, username);
                holder.name.setText(usernick);
                avatarStr = UserUtils.getAvatar(GroupDetailsActivity.this.context, username);
            }
            // A new listener is made on every bind, so a recycled cell never opens the previous
            // row's user.
            holder.avatar.setOnClickListener(new AvatarClickListener(avatarStr, username));
            return convertView;
        }
    }

    /**
     * Stores the value chosen in getView as userId and the row's username as category. If userId
     * is empty, a click does nothing. The fixed username compared below opens the web-view screen
     * with isUserPoint and pointNum set. Any other user opens PersonNewActivity with userId as
     * otherUserId.
     */
    private class AvatarClickListener implements View.OnClickListener {

        String userId;
        String category;

        public AvatarClickListener(String userStr, String username) {
            this.userId = userStr;
            this.category = username;
        }

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(userId)) {
                if (TextUtils.equals(category, "dayicheng")) {
                    Intent intent = new Intent(context, LetoAgreementWebView.class);
                    intent.putExtra("isUserPoint", true);
                    intent.putExtra("pointNum", 7);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, PersonNewActivity.class);
                    intent.putExtra("otherUserId", userId);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Views of one grid cell, kept in the cell's tag so getView skips findViewById when the cell
     * is reused.
     */
    private class ViewHolder {
        RoundAngleImageView avatar;
        TextView name;
    }

    protected void loadGroupFromServer() {
        // Fetches the group from the server and stores it through createOrUpdateLocalGroup. Then,
        // on the UI thread, it rebuilds the grid and sets the exit buttons and block icons. Those
        // UI steps read the group field set in onCreate, not groupFromServer. Any exception is
        // swallowed, leaving the controls as onCreate set them.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMGroup groupFromServer =
                            EMGroupManager.getInstance().getGroupFromServer(groupId);
                    EMGroupManager.getInstance().createOrUpdateLocalGroup(groupFromServer);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            reloadMembers();
                            // Non-owners get the plain exit button here, which onCreate kept
                            // hidden.
                            if (EMChatManager.getInstance().getCurrentUser().equals(group.getOwner())) {
                                exitButton.setVisibility(View.GONE);
                                exitDeleteButton.setVisibility(View.VISIBLE);
                            } else {
                                exitButton.setVisibility(View.VISIBLE);
                                exitDeleteButton.setVisibility(View.GONE);
                            }
                            EMLog.d(TAG, "group msg is blocked:" + group.getMsgBlocked());
                            // The icons follow the stored blocking state, which the switch in
                            // onClick later reads back from the on icon.
                            if (group.isMsgBlocked()) {
                                blockMsgOnIcon.setVisibility(View.VISIBLE);
                                blockMsgOffIcon.setVisibility(View.INVISIBLE);
                            } else {
                                blockMsgOnIcon.setVisibility(View.INVISIBLE);
                                blockMsgOffIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK, as back() does.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // With gridAdapter set to null, a change notice arriving after this point is skipped by
        // the handler's null check.
        gridAdapter = null;
        System.gc();
        super.onDestroy();
        contentResolver.unregisterContentObserver(userObserver);
    }

    private void loadGroupDetails() {
        // Posts groupId to the group service and parses the reply into a GroupModel; failures are
        // ignored, leaving groupModel as it was.
        new GetModelHelper<GroupModel>(this, GroupModel.class) {
            @Override
            public void onModelLoaded(GroupModel model, JSONObject result) {
                // From here on, the server's model replaces whatever came from the intent or the
                // cache.
                groupModel = model;
                UserDao dao = new UserDao(context);
                ContentResolver cr = context.getContentResolver();
                // This local User hides the EMGroup field of the same name. It stores the group as
                // a contact record keyed by groupId, with the group name as nick, its 0_300 image
                // as avatar, and the current user's info time as a string.
                User group = new User();
                group.setUsername(groupId);
                group.setNick(model.name);
                group.setAvatar(model.images.get("0_300"));
                group.setActivityId(model.activityId);
                group.setInfoTime(CustomApplication.getInstance().getCurrentUser().getMyInfoTime() + "");
                // The record is saved through the content resolver, then added to the
                // application's contact and group caches.
                dao.saveUser(cr, group);

                CustomApplication.getInstance().addHxContact(group);
                CustomApplication.getInstance().addGroup(model);
                groupNoticeText.setText(model.description);
                activityInfoText.setText(model.activitySubject);
                // Runs last, so the grid switches to the applicant list only after groupModel is
                // set.
                syncApplyUsers();
            }

            @Override
            public void onFailure(String message) {
            }
        }.postRequest("http://api.example:8082/easemob/chatGroupsService.jws?chatGroups",
                "groupId=" + groupId);

    }

    /**
     * Turns user-provider change notices into a grid repaint; the message it sends carries no
     * data.
     */
    private class UserContentObserver extends ContentObserver {

        public UserContentObserver() {
            // Fields initialise in declaration order, so when userObserver is built, the handler
            // field below is still null and ContentObserver receives no Handler. onChange then
            // runs on a binder thread, and sending a message to handler moves the repaint onto the
            // main thread.
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            handler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Created while the activity is constructed, so it handles messages on the main looper; every
     * message just repaints the grid, whatever its content.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.debug("HC_IM", "---GroupDetails---观察到数据变化，更新");
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    };
}
