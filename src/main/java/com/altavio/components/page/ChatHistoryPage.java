/*
 * Shows the message list page: chat conversations are read from EMChatManager, sorted by last
 * message time (newest first), filtered by the search box, opened on tap and deleted through a
 * long-press context menu. A ContentObserver on UserProvider posts to changeHandler, which redraws
 * the list, and a broadcast receiver for the exitGroup action reloads the whole list. Both
 * registrations are removed in onPause and set up again in onResume, and onResume also triggers a
 * visitor check request. BasePage calls createView() before this class's initialized fields exist,
 * so createView only fills view fields without initializers, and loadData runs afterwards from the
 * constructor.
 */
package com.altavio.components.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.LogUtil;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.zalnovia.activitys.ChatActivity;
import com.zalnovia.activitys.ContextMenu;
import com.zalnovia.adapter.ChatAllHistoryAdapter;
import com.zalnovia.db.InviteMessgeDao;
import com.zalnovia.db.UserProvider;
import com.zalnovia.utils.UserUtils;
import com.altavio.R;
import com.altavio.activitys.AppointLookActivity;
import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.components.CustomApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/**
 * 主界面之一（消息）
 *
 */
public class ChatHistoryPage extends BasePage {
    EditText searchEdit;
    ImageButton clearButton;
    private ListView listView;
    public RelativeLayout errorLayout;
    public TextView errorText;
    public ChatAllHistoryAdapter adapter;
    private ContentResolver resolver;
    private boolean hasLoaded;
    /**
     * The adapter is built on this same list object, and refreshConversations edits it in place so
     * the adapter sees the new contents.
     */
    private List<EMConversation> conversations = new ArrayList<EMConversation>();
    private InputMethodManager inputMethodManager;
    /**
     * Created on the thread that constructs the page, so its messages and the observer callbacks
     * run on that thread.
     */
    private Handler changeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.debug("HC_IM", "---ChatHistoryPage---观察到数据变化，更新");
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Declared after changeHandler, so changeHandler is already set when UserContentObserver's
     * constructor passes it to super.
     */
    private ContentObserver observer = new UserContentObserver();
    private BroadcastReceiver receiver;
    /**
     * Allows at most one retry of checkVisitor per onResume.
     */
    private boolean visitorRetried;

    public ChatHistoryPage(Activity activity) {
        super(activity);
        // Runs after super() and after field initializers, so conversations and observer exist by
        // now, unlike during createView.
        this.loadData(true);

        // receiver is always null here at construction; the isFinishing check avoids registering
        // on an activity that is closing.
        if (receiver == null && !activity.isFinishing()) {
            receiver = new GroupChangeReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    "com.altavio.action.exitGroup"
            );
            activity.registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public View createView() {
        // Only assigns fields with no initializer, so their values survive the subclass field
        // initialization that follows super().
        View rootView = View.inflate(this.activity, R.layout.page_chathistory, null);
        TextView title = this.findView(rootView, R.id.tv_logo);
        title.setText("消息");
        title.setVisibility(View.VISIBLE);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.rl_error_item);
        errorText = (TextView) errorLayout.findViewById(R.id.tv_connect_errormsg);
        listView = (ListView) rootView.findViewById(R.id.list);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does something only when the error bar shows the network message, in
                // which case it opens system Settings; other texts are ignored.
                if (activity.getString(R.string.the_current_network).equals(errorText.getText())) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    activity.startActivity(intent);
                }

            }
        });
        return rootView;
    }

    @Override
    public void loadData(boolean refresh) {
        // The refresh flag is not used; every call builds a new adapter and re-attaches all
        // listeners and the observer. inputMethodManager must be set here before hideInputMethod
        // can run.
        inputMethodManager = (InputMethodManager) this.activity.getSystemService(
                Context.INPUT_METHOD_SERVICE
        );
        adapter = new ChatAllHistoryAdapter(activity, 1, conversations);
        listView.setAdapter(adapter);
        // Read once so each click handler reuses the same string.
        final String cantChatMessage = activity.getResources().getString(R.string.Cant_chat_with_yourself);
        // 注册上下文菜单
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                                @Override
                                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                                    // Sends the row position to the menu; request code
                                                    // 12345 is the one onActivityResult checks before
                                                    // deleting.
                                                    Intent intent = new Intent(activity, ContextMenu.class);
                                                    intent.putExtra("position", position);
                                                    intent.putExtra("type", ContextMenu.RESULT_CODE);
                                                    activity.startActivityForResult(intent, 12345);
                                                    return true;
                                                }
                                            }

        );
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                // The row holder is read only to take the displayed
                                                // nickname for the chat screen.
                                                ChatAllHistoryAdapter.ViewHolder holder = (ChatAllHistoryAdapter.ViewHolder) view.getTag();
                                                EMConversation conversation = adapter.getItem(position);
                                                String username = conversation.getUserName();
                                                // Tapping the conversation with the user's own
                                                // account only shows a toast.
                                                if (username.equals(CustomApplication.getInstance().getHxAccount()))
                                                    Toast.makeText(activity, cantChatMessage, Toast.LENGTH_SHORT).show();
                                                else {

                                                    // This fixed username does not open a chat; it marks
                                                    // all its messages read and goes to
                                                    // AppointLookActivity, and the return skips the chat
                                                    // intent.
                                                    if ("dycvisitor".equals(username)) {
                                                        // 阅读访客消息，转至“我的预约看房”
                                                        conversation.markAllMessagesAsRead();
                                                        IntentUtil.startActivityOf(
                                                                activity,
                                                                AppointLookActivity.class
                                                        );
                                                        return;
                                                    }
                                                    Intent intent = new Intent(activity, ChatActivity.class);
                                                    // 验证是否属于群聊：团队/聊天室
                                                    if (conversation.isGroup()) {
                                                        if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                                                            // 聊天室
                                                            intent.putExtra("chatType", 3);
                                                            intent.putExtra("groupId", username);
                                                        } else {
                                                            // 团队
                                                            intent.putExtra("chatType", 2);
                                                            intent.putExtra("groupId", username);
                                                            intent.putExtra(
                                                                    "groupModel",
                                                                    CustomApplication.getInstance().getGroup(username)
                                                            );
                                                        }

                                                    } else {
                                                        intent.putExtra("userId", username);
                                                    }
                                                    intent.putExtra("nickname", holder.name.getText().toString());
                                                    activity.startActivity(intent);
                                                }

                                            }
                                        }

        );
        // Hides the keyboard on any touch of the list, and returns false so scrolling and item
        // clicks still work.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputMethod();
                return false;
            }
        });
        // 搜索
        searchEdit = (EditText) getRootView().findViewById(R.id.query);
        String strSearch = this.activity.getResources().getString(R.string.search);
        searchEdit.setHint(strSearch);

        clearButton = (ImageButton) getRootView().findViewById(R.id.search_clear);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change; clearing the text passes an empty sequence, which
                // resets the filter.
                adapter.getFilter().filter(s);
                // INVISIBLE rather than GONE keeps the clear button's space in the layout.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onTextChanged with empty text, which resets the filter and hides
                // this button.
                searchEdit.getText().clear();
                hideInputMethod();
            }
        });
        resolver = this.activity.getContentResolver();
        // Passing true also reports changes under descendant URIs of CONTENT_URI.
        resolver.registerContentObserver(UserProvider.CONTENT_URI, true, observer);
    }

    /**
     * Replaces the contents in place so the adapter's list reference stays valid; the adapter may
     * still be null if this is called before loadData.
     */
    public void refreshConversations() {
        conversations.clear();
        conversations.addAll(loadConversations());
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Builds the list from a snapshot of all SDK conversations: conversations with no messages are
     * skipped, each other one is paired with its last message time, and a user lookup is started
     * for it (as a group for GroupChat, otherwise as a single user). The pairs are then sorted and
     * unwrapped into a new list.
     */
    private List<EMConversation> loadConversations() {
        Hashtable<String, EMConversation> conversationList = EMChatManager.getInstance().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        // Holds the Hashtable's lock while iterating its values so other threads cannot change it
        // during the loop.
        synchronized (conversationList) {
            for (EMConversation conversation : conversationList.values()) {
                // Checked first because getLastMessage() is needed for the sort key.
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                    String userName = conversation.getUserName();
                    LogUtil.debug("HC_IM", "----ChatHistoryPage--[224]---加载用户：" + userName);
                    if (conversation.getType() == EMConversation.EMConversationType.GroupChat)
                        UserUtils.getUser(activity, userName, "group");
                    else
                        UserUtils.getUsers(activity, new String[]{userName});
                }
            }
        }
        // If sorting throws, the error is printed and the unsorted order is returned instead.
        try {
            sortConversations(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }

        return list;
    }

    /**
     * 根据最后一条消息的时间排序
     */
    private void sortConversations(List<Pair<Long, EMConversation>> conversationList) {
        // Sorts newest first. Example: times 300 and 100 as con1 and con2 give 100 > 300 false, so
        // -1 and the time-300 conversation goes first.
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                String username1 = con1.second.getUserName();
                String username2 = con2.second.getUserName();
                // Compares with longValue() because == on two Long objects checks identity, not
                // value.
                if (con1.first.longValue() == con2.first.longValue()) {
                    return 0;
                } else if (con2.first > con1.first) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    /**
     * Hides the keyboard only when the window's soft input mode is not SOFT_INPUT_STATE_HIDDEN,
     * some view has focus (its window token is needed) and the input method is active.
     */
    void hideInputMethod() {
        if (this.activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN &&
                this.activity.getCurrentFocus() != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(this.activity.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumes the host is a MainFragmentActivity, or the cast throws; the list is not
        // refreshed while that activity reports a conflict.
        if (!hasLoaded && !((MainFragmentActivity) this.activity).isConflictShown) {
            refreshConversations();
        }
        // Unregistering first keeps just one registration, because loadData has already registered
        // the same observer.
        resolver.unregisterContentObserver(observer);
        resolver.registerContentObserver(UserProvider.CONTENT_URI, true, observer);
        // onPause sets receiver to null, so a new receiver is created and registered on every
        // resume.
        if (receiver == null && !activity.isFinishing()) {
            receiver = new GroupChangeReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    "com.altavio.action.exitGroup"
            );
            activity.registerReceiver(receiver, intentFilter);
        }
        // Reset before each check so every resume gets one retry.
        visitorRetried = false;
        checkVisitor();
    }

    /**
     * 检测是否有访客
     */
    final void checkVisitor() {
        // Sends the current user's key as the l_key query parameter.
        String url = "http://api.example:8082/user/favoriteService.jws?checkVisitor&l_key=" + CustomApplication.getInstance().getUserModel().getKey();
        // The successful response is ignored. On a first failure visitorRetried becomes true and
        // the request is sent again; a second failure finds it true and stops.
        HttpManage.request(
                this.activity, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!visitorRetried) {
                            visitorRetried = true;
                            checkVisitor();
                        }
                    }
                }
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        resolver.unregisterContentObserver(observer);
        // The null check keeps a second onPause from unregistering twice, which Android rejects
        // with IllegalArgumentException.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the long-press request; a missing id gives -1, which falls to the
        // non-message-deleting branch, and a missing position gives 0.
        if (resultCode == ContextMenu.RESULT_CODE && requestCode == 12345) { // 删除会话
            if (data != null) {
                int id = data.getIntExtra("id", -1);
                deleteConversation(id, data.getIntExtra("position", 0));
            }
        }
    }

    /**
     * 删除会话
     *
     * @param resId   删除方式
     * @param position 项索引
     */
    private void deleteConversation(int resId, int position) {
        // Only delete_message also deletes the stored messages; delete_conversation and any other
        // id remove the conversation alone.
        boolean isDeleteMsg;
        if (resId == R.id.delete_message) // 删除会话和消息
        {
            isDeleteMsg = true;
        } else if (resId == R.id.delete_conversation)
        {
            isDeleteMsg = false;
        } else
            isDeleteMsg = false;

        // The position is the one long-pressed in the list, looked up in the adapter's current
        // items.
        EMConversation conversation = adapter.getItem(position);
        EMChatManager.getInstance().deleteConversation(conversation.getUserName(), conversation.isGroup(), isDeleteMsg);
        // Also removes invite records stored under the same username.
        InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(activity);
        inviteMessgeDao.deleteMessage(conversation.getUserName());
        adapter.remove(conversation);
        adapter.notifyDataSetChanged();
        ((MainFragmentActivity) activity).animateBackTransition();
    }

    /**
     * 主界面操作：内容变化监听接收器
     */
    private class UserContentObserver extends ContentObserver {
        /**
         * The handler passed here makes the system deliver onChange on changeHandler's thread.
         */
        public UserContentObserver() {
            super(changeHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Posts an empty message; changeHandler responds to any message by redrawing the list.
            changeHandler.obtainMessage().sendToTarget();
        }

    }

    /**
     * 群组删除接收器
     */
    private class GroupChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any exitGroup broadcast reloads every conversation from the SDK.
            refreshConversations();
        }

    }
}
