package com.altavio.activitys.fragmentactivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.UICheckUpdateCallback;
import com.renrelin.frame.components.ActivityHistory;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMGroupChangeListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;
import com.easemob.util.HanziToPinyin;
import com.easemob.util.NetUtils;
import com.zalnovia.activitys.ChatActivity;
import com.zalnovia.controler.DemoHXSDKHelper;
import com.zalnovia.controler.HXSDKHelper;
import com.zalnovia.db.InviteMessgeDao;
import com.zalnovia.db.UserDao;
import com.zalnovia.domain.InviteMessage;
import com.zalnovia.domain.User;
import com.zalnovia.utils.UserUtils;
import com.altavio.R;
import com.altavio.activitys.AppointPublishActivity;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.OrderDoingActivity;
import com.altavio.activitys.OrderResultActivity;
import com.altavio.activitys.RouteReadyingActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.DycBar;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.components.myview.NewStateHeaderView;
import com.altavio.fragment.BaseFragment;
import com.altavio.fragment.ChatHistoryFragment;
import com.altavio.fragment.DycFragment;
import com.altavio.fragment.FindFragment;
import com.altavio.fragment.PublishFragment;
import com.altavio.fragment.UserNewNewFragment;
import com.altavio.httpimageres.SourceSetUtil;
import com.altavio.models.RouteModel;
import com.altavio.models.SourceModel;
import com.altavio.models.UserModel;
import com.altavio.ossserver.OssUtil;
import com.altavio.services.MainLoadService;
import com.altavio.utils.Bimp;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.httphelper.GetModelHelper;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 程序主框架页面
 */
public class MainFragmentActivity extends BaseFragmentActivity implements EMEventListener, DycBar.OnClickTabBarListener {


    public static final int REQUEST_CODE_MAIN = 12345;


    public interface OnPublishXxsSuccessListener {
        void onPublishSuccess();
    }
    private OnPublishXxsSuccessListener publishSuccessListener;
    /**
     * 返回键监听
     *
     */
    public interface OnBackDownListener {
        /**
         * 如果返回true则会拦截返回键事件
         *
         * @return
         */
        public boolean onBackPressedIntercept();
    }

    private OnBackDownListener backDownListener;

    public DycBar dycBar;
    public int dycBarHeight;

    AlertDialog.Builder conflictDialogBuilder;
    AlertDialog.Builder removedDialogBuilder;
    AlertDialog conflictDialog;
    private boolean conflictHandled;
    private boolean removedHandled;
    public boolean isConflictShown = false;
    /**
     * 通知被移除
     */
    private boolean isAccountRemoved = false;
    private InviteMessgeDao inviteMessgeDao;
    private UserDao userDao;
    ChatHistoryFragment chatHistoryFragment;
    private GetModelHelper<RouteModel> routeHelper;
    private MyConnectionListener connectionListener = null;
    private MyGroupChangeListener groupChangeListener = null;

    private List<BaseFragment> fragmentList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean("account_removed", false)) {
            // 帐号已被移除：退出登录并回到登录页
            CustomApplication.getInstance().logout(null);
            finish();
            startActivity(new Intent(MainFragmentActivity.this, LoginNewActivity.class));
            return;
        } else if (savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false)) {
            finish();
            startActivity(new Intent(MainFragmentActivity.this, LoginNewActivity.class));
            return;
        }

        setContentView(R.layout.activity_main);
        exitOnBack = true;
        removeFromHistory();
        //检查app更新
        checkAppUpdate();

        initDycBar();
        initLoginUser();
        dycBar.clickTab(0);

        if (getIntent().getBooleanExtra("conflict", false) && !conflictHandled) {
            showConflictDialog();
        } else if (getIntent().getBooleanExtra("account_removed", false) && !removedHandled) {
            showRemovedDialog();
        }

        inviteMessgeDao = new InviteMessgeDao(this);
        userDao = new UserDao(this);

        //注册各种监听
        registerListeners();

        OssUtil.init(this);

        broadcastReceiver = new MyBroadCastReceiver();
        registerReceiver(broadcastReceiver, new IntentFilter("com.altavio.refresh_publish"));
    }

    /**
     * 检查程序当前更新
     * */
    private void checkAppUpdate() {
        if (TextUtils.equals("UC", "baidu")){
            BDAutoUpdateSDK.uiUpdateAction(this, new UICheckUpdateCallback() {
                public void onCheckComplete() {

                }
            });
        }else if (TextUtils.equals("UC", "help91")){
            BDAutoUpdateSDK.uiUpdateAction(this, new UICheckUpdateCallback() {
                @Override
                public void onCheckComplete() {

                }
            });
        }else if (TextUtils.equals("UC", "anzhuo")){
            BDAutoUpdateSDK.uiUpdateAction(this, new UICheckUpdateCallback() {
                @Override
                public void onCheckComplete() {

                }
            });
        }else{
            UmengUpdateAgent.c(this);
        }
    }

    /**
     * 注册一堆监听
     */
    private void registerListeners() {
        //联系人变化listener
        EMContactManager.getInstance().setContactListener(new MyContactListener());
        //连接到服务器的监听
        connectionListener = new MyConnectionListener();
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        //群组变化的监听
        groupChangeListener = new MyGroupChangeListener();
        EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
        //注册消息事件监听
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{
                        EMNotifierEvent.Event.EventNewMessage,
                        EMNotifierEvent.Event.EventOfflineMessage,
                        EMNotifierEvent.Event.EventConversationListChanged,
                        EMNotifierEvent.Event.EventNewCMDMessage
                });
    }

    @Override
    protected void onResume() {
        super.onResume();


        ActivityHistory.finishAllExcept(this);


        if (!isConflictShown && !isAccountRemoved) {
            animateBackTransition();
            animateForwardTransition();

            EMChatManager.getInstance().activityResumed();
        } else if (isConflictShown) {
            showConflictDialog();
        } else {
            showRemovedDialog();
        }


        ((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).pushActivity(this);


        SystemUtils.adjustLayout(dycBar);
        System.gc();
        L.info("自动GC");
    }

    @Override
    protected void resetToHome() {
        super.resetToHome();
        onClick(null, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((CustomApplication) getApplicationContext()).getLocationUtil().startLocating();
    }

    @Override
    protected void onStop() {
        ((DemoHXSDKHelper) DemoHXSDKHelper.getInstance()).popActivity(this);
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isConflict", isConflictShown);
        outState.putBoolean("account_removed", isAccountRemoved);
        super.onSaveInstanceState(outState);

    }


    private void initDycBar() {
        dycBar = (DycBar) findViewById(R.id.dycBar);
        dycBar.initTabs();
        dycBar.setOnClickTabBarListener(this);
        if (dycBarHeight == 0) {
            dycBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    dycBarHeight = dycBar.getHeight();

                    dycBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    L.info("dycBar 的高度为： " + dycBarHeight);
                }
            });
        }
    }

    private void addDycFragment() {
        L.info("加载主页 MainFragmentActivity");
        DycFragment dycFragment = new DycFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, dycFragment, "0").commit();
    }

    @SuppressWarnings("deprecation")
    synchronized private void selectTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(String.valueOf(index));
        if (fragment == null) {
            switch (index) {
                case 0:
                    fragment = new DycFragment();
                    break;
                case 1:
                    chatHistoryFragment = new ChatHistoryFragment();
                    fragment = chatHistoryFragment;
                    break;
                case 2:
                    fragment = new FindFragment();
                    break;
                case 3:
                    fragment = new UserNewNewFragment();
                    break;
            }
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment, String.valueOf(index)).commit();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int fm_index = 0; fm_index < 4; fm_index++) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(String.valueOf(fm_index));
            if (f != null) {
                if (fm_index != index) {
                    ft.hide(f);
                } else {
                    ft.show(f);
                }
            }
        }
        ft.commit();
        dycBar.setSelectIndex(index);

        if (index != 0) {
            Fragment f = getSupportFragmentManager().findFragmentByTag(String.valueOf(0));
            if (f != null && f instanceof DycFragment) {
                ((DycFragment) f).refreshMainList();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    @Override
    public void onClick(View v, int index) {
        selectTab(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }


    String lastMessageId;
    @Override
    public synchronized void onEvent(final EMNotifierEvent event) {
        switch (event.getEvent()) {
            case EventNewMessage: // 普通消息
            {
                new Runnable(){
                    @Override
                    public void run() {
                        synchronized (messageLock) {
                            final EMMessage message = (EMMessage) event.getData();
                            final String messageId = message.getMsgId();
                            L.info("上次消息ID ：" + lastMessageId + "当前消息ID："+ messageId);
                            if (TextUtils.equals(messageId, lastMessageId)) {
                                L.info("=============消息一样，不处理");
                                return;
                            }

                            String from = message.getFrom();
                            String to = message.getTo();

                            if (!TextUtils.equals(to, from)) { //不是自己给自己发的消息
                                //提示新消息
                                HXSDKHelper.getInstance().getNotifier().notifyNewMessage(message);
                            }

                            refreshUnreadState();
                            if (message.getType() == EMMessage.Type.TXT && EasyUtils.isAppRunningForeground(MainFragmentActivity.this)) {
                                handleRideMessage(message);
                            }

                            lastMessageId = messageId;
                        }
                    }
                }.run();

                break;
            }
            case EventOfflineMessage: {
                refreshUnreadState();
                break;
            }

            case EventConversationListChanged: {
                refreshUnreadState();
                break;
            }
            case EventNewCMDMessage: {
                EMMessage cmdMessage = (EMMessage) event.getData();
                CmdMessageBody body = (CmdMessageBody) cmdMessage.getBody();
                if (TextUtils.equals(body.action, "update")) {
                    String userName = cmdMessage.getFrom();

                    try {
                        String avatar = cmdMessage.getStringAttribute("avatar"),
                                name = cmdMessage.getStringAttribute("nick"),
                                id = cmdMessage.getStringAttribute("userid"), time = "" + application.getUserModel().getMyInfoTime();
                        User user = new User(userName, name, avatar, id, time, null, null);
                        application.getHxContacts().put(userName, user);
                        new UserDao(activity).updateContact(getContentResolver(), user);
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }


                break;
            }
        }
    }

    private synchronized void handleRideMessage(EMMessage message) {
        TextMessageBody body = (TextMessageBody) message.getBody();
        String ride_context = null;
        ride_context = body.getMessage();
        String topActivity = DeviceUtil.getTopActivityName(this);
        String contentId = message.getStringAttribute("contentId", "");
        //判断是否收到了有关拼车的消息
        if (TextUtils.equals("ride", message.getStringAttribute("contentType", ""))) {
            //表示此条消息已读
            message.setUnread(false);
            boolean isDing = ActivityHistory.hasActivityNamed(OrderDoingActivity.class.getName())
                    || ActivityHistory.hasActivityNamed(RouteReadyingActivity.class.getName())
                    || ActivityHistory.hasActivityNamed(RouteDetailActivity.class.getName())
                    || ActivityHistory.hasActivityNamed(OrderResultActivity.class.getName());
            showRideDialog(ride_context, contentId, !isDing);
        } else if (TextUtils.equals("crowdfunding", message.getStringAttribute("contentType", ""))) {
            message.setUnread(false);
            boolean showDialog = !TextUtils.equals(topActivity, RouteReadyingActivity.class.getName());
            L.info("是否显示 对话框 " + showDialog);
            showRideDialog(ride_context, contentId, showDialog);
        } else {
            L.info("================不是顺风车消息，不处理");
        }
        L.info("================消息处理完毕");
    }

    /**
     * 显示顺风车消息对话框
     *
     * @param ride_context
     * @param isShowDialog 是否显示对话框
     */
    private void showRideDialog(String ride_context, String contentId, boolean isShowDialog) {
        Intent intent = new Intent(activity, com.altavio.activitys.DialogActivity.class);
        intent.putExtra("msg", ride_context);
        intent.putExtra("rideId", contentId);
        intent.putExtra("isShowDialog", isShowDialog);
        startActivity(intent);
    }

    /**
     * 刷新未读消息数
     */
    final void refreshUnreadState() {
        runOnUiThread(new Runnable() {
            public void run() {
                animateBackTransition();
                if (chatHistoryFragment != null) {
                    chatHistoryFragment.refreshConversations();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (conflictDialogBuilder != null) {
            if (conflictDialog != null) {
                conflictDialog.dismiss();
            }
            conflictDialogBuilder = null;
        }
        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }
        if (groupChangeListener != null) {
            EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
        }
        EMChatManager.getInstance().unregisterEventListener(this);

        NewStateHeaderView.clearCommentPop();

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }

        if (((CustomApplication) getApplicationContext()).getLocationUtil() != null) {
            ((CustomApplication) getApplicationContext()).getLocationUtil().stopLocating(true);
        }

        OssUtil.init(this);

    }

    final void startAppointPublish() {
        Bimp.imagePaths.clear();
        Bimp.bitmaps.clear();
        Bimp.sampleCount = 0;

        Intent intent = new Intent(this, AppointPublishActivity.class);
        startActivity(intent);
    }

    public void fetchRideProgress(final boolean isShowDialog) {
        if (isShowDialog) {
            currentDialog = DialogUtil.showLoadingDialog(this, "加载中…");
        }

        if (routeHelper == null){
            routeHelper = new GetModelHelper<RouteModel>(this, RouteModel.class) {
                @Override
                public void onModelLoaded(final RouteModel model, JSONObject result) {
                    DialogUtil.dismissDialog(context, currentDialog);
                    if (model != null && !TextUtils.isEmpty(model.id)) {
                        final CommonDialog dialog = new CommonDialog(context, "你还有未完成的顺风车订单！", "取消", "前往");
                        dialog.setCancelClickListener(null);
                        dialog.setOkClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (1 == model.currentRole) { // 乘客
                                    if (1 == model.status) { //乘客，订单进行中
                                        Intent intent = new Intent(context, RouteDetailActivity.class);
                                        intent.putExtra("model", model);
                                        startActivity(intent);
                                    } else {
                                        OrderResultActivity.start(context, model);
                                    }
                                } else {
                                    Class cls = null;
                                    switch (model.status) {
                                        case 0: // 等待应答
                                            cls = RouteReadyingActivity.class;
                                            break;
                                        case 1: // 车主 进行中
                                            cls = OrderDoingActivity.class;
                                            break;
                                        case -1: // 车主 已取消
                                        case 2: // 车主 已完成
                                        case 3: // 车主 已点赞
                                            cls = OrderResultActivity.class;
                                            break;
                                    }
                                    if (cls != null) {
                                        Intent intent = new Intent(context, cls);
                                        intent.putExtra("route_model", model);
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                        dialog.show();
                    } else {
                        startAppointPublish();
                    }
                }

                @Override
                public void onLoadFailed(String errorMsg) {
                    DialogUtil.dismissDialogWithMessage(context, currentDialog, errorMsg);
                }
            };
        }

        String httpBody = "l_key=" + application.getUserModel().getKey();
        String url = "http://appb.carpool.example:8082/ride/rideService.jws?getRideONProgress";
        routeHelper.postRequest(url, httpBody);
    }

    /**
     * 初始化登录用户的信息
     */
    private void initLoginUser() {
        UserModel model = application.getUserModel();
        String savedId = PreferenceUtils.getString2(this, "id", "");
        if (!savedId.equals(model.getId())) { // 如果已经保存的用户id和当前这个不一样
            // 清空所有本地信息
            LogUtil.debug("HC_pref", "---Main---initDates()---清空保存的数据");
            PreferenceUtils.clearUserData(this);
            PreferenceUtils.putString2(this, "id", model.getId());
        }
        startService(new Intent(this, MainLoadService.class));
    }

    /**
     * 显示帐号在其他设备登录的对话框
     */
    final void showConflictDialog() {
        conflictHandled = true;
        CustomApplication.getInstance().logout(null);
        String title = getResources().getString(R.string.Logoff_notification);
        if (!isFinishing()) {
            try {
                if (conflictDialogBuilder == null) {
                    conflictDialogBuilder = new AlertDialog.Builder(activity);
                }
                conflictDialogBuilder.setTitle(title);
                conflictDialogBuilder.setMessage(R.string.connect_conflict);
                conflictDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        conflictDialogBuilder = null;
                        finish();
                        startActivity(new Intent(activity, LoginNewActivity.class));
                    }
                });
                conflictDialogBuilder.setCancelable(false);
                conflictDialog = conflictDialogBuilder.create();
                conflictDialog.show();
                isConflictShown = true;
            } catch (Exception e) {
                L.error("HC_IM", "---------conflictBuilder error" + e.getMessage());
            }
        }
    }

    /**
     * 显示帐号已被移除的对话框
     */
    final void showRemovedDialog() {
        removedHandled = true;
        CustomApplication.getInstance().logout(null);
        String title = getResources().getString(R.string.Remove_the_notification);
        if (!isFinishing()) {
            try {
                if (removedDialogBuilder == null) {
                    removedDialogBuilder = new AlertDialog.Builder(activity);
                }
                removedDialogBuilder.setTitle(title);
                removedDialogBuilder.setMessage(R.string.em_user_remove);
                removedDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        removedDialogBuilder = null;
                        finish();
                        startActivity(new Intent(activity, LoginNewActivity.class));
                    }
                });
                removedDialogBuilder.setCancelable(false);
                removedDialogBuilder.create().show();
                isAccountRemoved = true;
            } catch (Exception e) {
                EMLog.e("HC_IM", "---------userRemovedBuilder error" + e.getMessage());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("conflict", false) && !conflictHandled) {
            showConflictDialog();
        } else if (intent.getBooleanExtra("account_removed", false) && !removedHandled) {
            showRemovedDialog();
        }
        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(connectionListener);
        }
        if (groupChangeListener != null) {
            EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
        }
        registerListeners();
    }

    /**
     * 连接到服务器
     *
     */
    public class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            boolean groupSynced = HXSDKHelper.getInstance().isGroupsSynced();
            boolean contactsynced = HXSDKHelper.getInstance().isContactsSynced();
            if (groupSynced && contactsynced) {
                new Thread() {
                    @Override
                    public void run() {
                        HXSDKHelper.getInstance().notifySyncCompleted();
                    }
                }.start();
            } else {
                if (!groupSynced) {
                    registerInHistory();
                }
                if (!contactsynced) {
                    setupStatusBar();
                }
                if (!HXSDKHelper.getInstance().isBlacklistSynced()) {
                    handleDoubleBackExit();
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatHistoryFragment != null) {
                        if (chatHistoryFragment.errorLayout != null)
                            chatHistoryFragment.errorLayout.setVisibility(View.GONE);
                    }
                    // 本地还没有顺风车商区信息时，连接上服务器后尝试获取
                    if (dycBar != null){
                        String sourceInfo = PreferenceUtils.getString2(activity, "source_info", "");
                        if (TextUtils.isEmpty(sourceInfo)) {
                            new SourceSetUtil(activity).fetchSources(new SourceSetUtil.OnGetSourceListener() {
                                @Override
                                public void onGetSource(SourceModel sourceModel) {
                                    dycBar.refreshTabs();
                                    Fragment f = getSupportFragmentManager().findFragmentByTag(String.valueOf(0));
                                    if (f != null && f instanceof DycFragment) {
                                        f = f.getChildFragmentManager().findFragmentByTag(String.valueOf(1));
                                        if (f != null && f instanceof PublishFragment){
                                            ((PublishFragment)f).startLocate();
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        @Override
        public void onDisconnected(final int error) {
            final String st1 = getResources().getString(R.string.can_not_connect_chat_server_connection);
            final String st2 = getResources().getString(R.string.the_current_network);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (error == -1023) {
                        // 显示帐号已经被移除
                        showRemovedDialog();
                    } else if (error == -1014) {
                        //显示帐号在其他设备登录
                        showConflictDialog();
                    } else {
                        if (chatHistoryFragment != null) {
                            if (chatHistoryFragment.errorLayout != null) {

                                chatHistoryFragment.errorLayout.setVisibility(View.VISIBLE);
                                if (NetUtils.hasNetwork(activity))
                                    chatHistoryFragment.errorMessage.setText(st1);
                                else
                                    chatHistoryFragment.errorMessage.setText(st2);
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * MyGroupChangeListener
     */
    public class MyGroupChangeListener implements EMGroupChangeListener {

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
            boolean hasGroup = false;
            for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
                if (group.getGroupId().equals(groupId)) {
                    hasGroup = true;
                    break;
                }
            }
            if (!hasGroup)
                return;

            //被邀请
            String st3 = getResources().getString(R.string.Invite_you_to_join_a_group_chat);
            EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            msg.setChatType(EMMessage.ChatType.GroupChat);
            msg.setFrom(inviter);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(inviter + " " + st3));
            HXSDKHelper.getInstance().getNotifier().notifyInvitation(msg);
            runOnUiThread(new Runnable() {
                public void run() {
                    animateBackTransition();

                    if (chatHistoryFragment != null) {
                        chatHistoryFragment.refreshConversations();
                    }
                }
            });
        }

        @Override
        public void onInvitationAccpted(String groupId, String inviter, String reason) {

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {

        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        animateBackTransition();

                        if (chatHistoryFragment != null) {
                            chatHistoryFragment.refreshConversations();
                        }
                    } catch (Exception e) {
                        LogUtil.error("HC_IM", "refresh exception " + e.getMessage());
                    }
                }
            });
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName) {
            runOnUiThread(new Runnable() {
                public void run() {
                    animateBackTransition();

                    if (chatHistoryFragment != null) {
                        chatHistoryFragment.refreshConversations();
                    }
                }
            });
        }

        @Override
        public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
            InviteMessage message = new InviteMessage();
            message.setFrom(applyer);
            message.setTime(System.currentTimeMillis());
            message.setGroupId(groupId);
            message.setGroupName(groupName);
            message.setReason(reason);
            LogUtil.debug("HC_IM", applyer + " 申请加入群聊：" + groupName);
            message.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
            handleInviteMessage(message);
        }

        @Override
        public void onApplicationAccept(String groupId, String groupName, String accepter) {
            String st4 = getResources().getString(R.string.Agreed_to_your_group_chat_application);
            // 加群申请被同意
            EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            msg.setChatType(EMMessage.ChatType.GroupChat);
            msg.setFrom(accepter);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(accepter + " " + st4));
            //保存同意消息
            EMChatManager.getInstance().saveMessage(msg);
            //提醒新消息
            HXSDKHelper.getInstance().getNotifier().notifyInvitation(msg);

            runOnUiThread(new Runnable() {
                public void run() {
                    animateBackTransition();

                    if (chatHistoryFragment != null) {
                        chatHistoryFragment.refreshConversations();
                    }
                }
            });

        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
            // 加群申请被拒绝
        }

    }

    /**
     * 从服务器获取群组列表
     */
    static void registerInHistory() {
        HXSDKHelper.getInstance().fetchGroups(new EMCallBack() {

            @Override
            public void onSuccess() {
                HXSDKHelper.getInstance().setGroupsSynced(true);
                if (HXSDKHelper.getInstance().isContactsSynced()) {
                    HXSDKHelper.getInstance().notifySyncCompleted();
                }
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
                HXSDKHelper.getInstance().setGroupsSynced(false);
            }

        });
    }

    /**
     * 获取好友列表并存入本地数据库
     *
     */
    static void setupStatusBar() {
        HXSDKHelper.getInstance().fetchContacts(new EMValueCallBack<List<String>>() {

            @Override
            public void onSuccess(List<String> usernames) {
                // 保存好友列表到到local种
                handleContacts(usernames);
            }

            public void handleContacts(List<String> usernames) {
                Context context = HXSDKHelper.getInstance().getAppContext();
                System.out.println("----------------" + usernames.toString());
                EMLog.d("roster", "contacts size: " + usernames.size());
                Map<String, User> userlist = new HashMap<String, User>();
                for (String username : usernames) {
                    User user = new User();
                    user.setUsername(username);
                    user.setNick(UserUtils.getDisplayName(context, username));
                    setSortLetter(user);
                    userlist.put(username, user);
                }
                CustomApplication.getInstance().setHxContacts(userlist);
                new UserDao(context).saveContactList(new ArrayList<User>(userlist.values()));
                HXSDKHelper.getInstance().setContactsSynced(true);
                if (HXSDKHelper.getInstance().isGroupsSynced()) {
                    HXSDKHelper.getInstance().notifySyncCompleted();
                }
            }

            @Override
            public void onError(int error, String errorMsg) {
                HXSDKHelper.getInstance().setContactsSynced(false);
            }

        });
    }

    public static void setSortLetter(User user) {
        String username;
        if (!TextUtils.isEmpty(user.getNick()))
            username = user.getNick();
        else
            username = user.getUsername();
        // 如果用户user name不是汉字
        boolean flag = Character.isDigit(username.charAt(0));
        if (flag) {
            user.setHeader("#");
        } else {
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(username.substring(0, 1));
            if (tokens.size() > 0) {
                user.setHeader(tokens.get(0).target.substring(0, 1).toUpperCase());
                char header = user.getHeader().toLowerCase().charAt(0);
                if (header >= 'a' && header <= 'z')
                    user.setHeader(String.valueOf(header).toUpperCase());
                else
                    user.setHeader("#");
            } else
                user.setHeader("#");

        }
    }

    /**
     * 获取黑名单并保存到本地
     */
    static void handleDoubleBackExit() {

        HXSDKHelper.getInstance().fetchBlacklist(new EMValueCallBack<List<String>>() {

            @Override
            public void onSuccess(List<String> value) {
                saveBlacklist(value);
            }

            public void saveBlacklist(List<String> blockedList) {
                EMContactManager.getInstance().saveBlackList(blockedList);
                HXSDKHelper.getInstance().setBlacklistSynced(true);
            }

            @Override
            public void onError(int error, String errorMsg) {
                HXSDKHelper.getInstance().setBlacklistSynced(false);
            }

        });
    }

    /**
     * 保存提示消息
     *
     * @param msg
     */
    private void handleInviteMessage(InviteMessage msg) {
        //设置相应status
        saveInviteMessage(msg);
        //提示有新消息
        HXSDKHelper.getInstance().getNotifier().notifyInvitation(null);

        //刷新bottom bar消息未读数
        animateForwardTransition();

    }

    /**
     * 保存邀请等msg
     *
     * @param msg
     */
    private void saveInviteMessage(InviteMessage msg) {
        //保存msg
        inviteMessgeDao.saveMessage(msg);
        //保存未读数，这里没有精确计算
        User user = CustomApplication.getInstance().getHxContacts().get("item_new_friends");
        if (user != null) {
            int unreadMsgCount = user.getUnreadMsgCount();
            if (unreadMsgCount == 0) {
                user.setUnreadMsgCount(unreadMsgCount + 1);
            }
        }
    }

    /**
     * 联系人变化监听
     *
     */
    public class MyContactListener implements EMContactListener {
        @Override
        public void onContactAdded(List<String> usernameList) {
            // 保存增加的联系人
            Map<String, User> localUsers = CustomApplication.getInstance().getHxContacts();
            Map<String, User> toAddUsers = new HashMap<String, User>();
            for (String username : usernameList) {
                User user = buildUser(username);
                // 添加好友时可能会回调added方法两次
                if (!localUsers.containsKey(username)) {
                    userDao.saveContact(user);
                }
                toAddUsers.put(username, user);
            }
            localUsers.putAll(toAddUsers);

        }

        @Override
        public void onContactDeleted(final List<String> usernameList) {
            // 被删除
            Map<String, User> localUsers = CustomApplication.getInstance().getHxContacts();
            for (String username : usernameList) {
                localUsers.remove(username);
                userDao.deleteContact(username);
                inviteMessgeDao.deleteMessage(username);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 如果正在与此用户的聊天页面
                    String st10 = getResources().getString(R.string.have_you_removed);
                    if (ChatActivity.activityInstance != null && usernameList.contains(ChatActivity.activityInstance.getToChatUsername())) {
                        Toast.makeText(activity, ChatActivity.activityInstance.getToChatUsername() + st10, Toast.LENGTH_LONG).show();
                        ChatActivity.activityInstance.finish();
                    }
                    animateBackTransition();

                    if (chatHistoryFragment != null) {
                        chatHistoryFragment.refreshConversations();
                    }
                }
            });

        }

        @Override
        public void onContactInvited(String username, String reason) {
            List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();

            for (InviteMessage inviteMessage : msgs) {
                if (inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username)) {
                    inviteMessgeDao.deleteMessage(username);
                }
            }
            InviteMessage msg = new InviteMessage();
            msg.setFrom(username);
            msg.setTime(System.currentTimeMillis());
            msg.setReason(reason);
            Log.d("HC_IM", username + "请求加你为好友,reason: " + reason);
            msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);

            //保存msg
            handleInviteMessage(msg);
        }

        @Override
        public void onContactAgreed(String username) {
            List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
            for (InviteMessage inviteMessage : msgs) {
                if (inviteMessage.getFrom().equals(username)) {
                    return;
                }
            }
            // 自己封装的javabean
            InviteMessage msg = new InviteMessage();
            msg.setFrom(username);
            msg.setTime(System.currentTimeMillis());
            Log.d("HC_IM", username + "同意了你的好友请求");
            msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);

            handleInviteMessage(msg);

        }

        @Override
        public void onContactRefused(String username) {
            Log.d("HC_IM", username + "拒绝了你的好友请求");
        }

    }

    /**
     * 根据用户名创建联系人并设置首字母
     */
    User buildUser(String username) {
        User user = new User();
        user.setUsername(username);
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick()))
            headerName = user.getNick();
        else
            headerName = user.getUsername();
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
                    .toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
        return user;
    }

    public void animateBackTransition() {
        int unreadMsgCount = getUnreadMessageCount();
        if (unreadMsgCount > 0) {
            L.debug("HC_IM", "---MainActivity-[906]-有未读消息：" + unreadMsgCount);
            dycBar.setTabBadge(1, true, unreadMsgCount);
        } else {
            L.debug("HC_IM", "---MainActivity-[909]-没有未读消息");
            dycBar.setTabBadge(1, false, unreadMsgCount);
        }
    }

    public void animateForwardTransition() {
        runOnUiThread(new Runnable() {
            public void run() {
                int newFriendCount = getNewFriendsCount();
                if (newFriendCount > 0) {
                    L.debug("HC_IM", "---MainActivity-[922]-有申请与通知：" + newFriendCount);
                } else {
                    L.debug("HC_IM", "---MainActivity-[927]-没有申请与通知");
                }
            }
        });
    }

    /**
     * 获取未读申请与通知数
     *
     * @return
     */
    public int getNewFriendsCount() {
        int count = 0;
        if (CustomApplication.getInstance().getHxContacts() != null && CustomApplication.getInstance().getHxContacts().size() > 0) {
            User newFriends = CustomApplication.getInstance().getHxContacts().get("item_new_friends");
            if (newFriends != null)
                count = newFriends.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * 获取未读消息数（不含聊天室和访客会话）
     *
     * @return
     */
    public int getUnreadMessageCount() {
        // 未读消息count
        int unreadMsgCountTotal = 0;
        int chatroomUnreadMsgCount = 0;
        unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
        int visitorUnreadCount = 0;
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                chatroomUnreadMsgCount += conversation.getUnreadMsgCount();
            }
            if (TextUtils.equals(conversation.getUserName(), "dycvisitor")) {
                visitorUnreadCount += conversation.getUnreadMsgCount();
            }
        }
        unreadMsgCountTotal = unreadMsgCountTotal - chatroomUnreadMsgCount - visitorUnreadCount;
        return unreadMsgCountTotal;
    }

    public void setPublishSuccessListener(OnPublishXxsSuccessListener publishSuccessListener) {
        this.publishSuccessListener = publishSuccessListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backDownListener != null) {
                boolean isIntercept = backDownListener.onBackPressedIntercept();
                if (isIntercept) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setBackDownListener(OnBackDownListener backDownListener) {
        this.backDownListener = backDownListener;
    }

    class MyBroadCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals("com.altavio.refresh_publish", intent.getAction())){
                if (publishSuccessListener != null){
                    publishSuccessListener.onPublishSuccess();
                }
            }
        }
    }

    private MyBroadCastReceiver broadcastReceiver;
    final Object messageLock = new Object();


}
