/*
 * onCreate reads the intent extras and resolves the target id, joining a chat room or group first.
 * It then opens the SDK conversation, binds MessageAdapter and wires the input controls and the
 * two-page emoticon pager. Every outgoing message is built by newMessage, which sets chat type and
 * recipient. It then goes through send, which adds it to the conversation, hands it to
 * EMChatManager and refreshes the list on the UI thread. onActivityResult handles context-menu
 * choices, camera and gallery pictures, and the return from group details. Incoming-message events
 * are registered in onResume and removed in onStop. The static instance fields track the latest
 * resumed screen.
 */
package com.zalnovia.activitys;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.altavio.R;
import com.altavio.components.RecordButton;
import com.altavio.models.GroupModel;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatRoom;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.PathUtil;
import com.renrelin.frame.components.BaseActivity;
import com.zalnovia.adapter.ExpressionAdapter;
import com.zalnovia.adapter.MessageAdapter;
import com.zalnovia.controler.HXSDKHelper;
import com.zalnovia.utils.SmileUtils;
import com.zalnovia.utils.UserUtils;
import com.zalnovia.widget.ExpandGridView;
import com.zalnovia.widget.PasteEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat with one user (extra "userId") or a group ("chatType" 2 or 3 with "groupId", "groupModel"); "nickname" is
 * the title. Sends text with emoticons, voice (RecordButton) and pictures (gallery or camera).
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, EMEventListener {

    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;
    public static final int CHATTYPE_CHATROOM = 3;
    /**
     * Matched in onActivityResult together with ContextMenu.RESULT_CODE, whose reply carries the
     * chosen item "id" and the row "position".
     */
    public static final int REQUEST_CODE_CONTEXT_MENU = 3;
    static final int REQUEST_CODE_CAMERA = 18;
    static final int REQUEST_CODE_LOCAL = 19;
    static final int REQUEST_CODE_GROUP_DETAIL = 21;

    /** The open chat screen, null when none. */
    public static ChatActivity activityInstance;
    /**
     * Always assigned and cleared together with activityInstance.
     */
    public static ChatActivity instance;

    /**
     * The peer's user id in a single chat, or the group id in a group or chat room. It keys the
     * conversation and is every sent message's recipient.
     */
    private String toChatUsername;
    private int chatType;
    private GroupModel groupModel;
    private EMConversation conversation;
    private MessageAdapter adapter;
    private ListView listView;
    private PasteEditText messageEdit;
    private RecordButton speakButton;
    private View faceContainer, moreContainer, voiceModeButton, keyboardModeButton;
    /**
     * File the camera is asked to write to; it is read back when the camera result arrives.
     */
    private File cameraFile;

    public static void start(Context context, String username, String nick) {
        context.startActivity(new Intent(context, ChatActivity.class).putExtra("userId", username).putExtra("nickname", nick));
    }

    public static void startChat(Context context, String username, String nick) {
        start(context, username, nick);
    }

    public static void startGroupChat(Context context, String groupId, String groupName, GroupModel groupModel) {
        context.startActivity(new Intent(context, ChatActivity.class).putExtra("chatType", CHATTYPE_GROUP)
                .putExtra("groupId", groupId).putExtra("groupModel", groupModel).putExtra("nickname", groupName));
    }

    public String getToChatUsername() {
        return toChatUsername;
    }

    private void closeWithError(final String error) {
        // Callers are SDK callbacks or the join thread, so the toast and finish are posted to the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ChatActivity.this, error, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // A missing "chatType" means single chat. Any other value takes the group branch, where
        // only 3 selects a chat room.
        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
        String nickname = getIntent().getStringExtra("nickname");
        TextView title = (TextView) findViewById(R.id.tv_logo);
        EMConversation.EMConversationType type = EMConversation.EMConversationType.Chat;
        if (chatType == CHATTYPE_SINGLE) {
            toChatUsername = getIntent().getStringExtra("userId");
        } else {
            toChatUsername = getIntent().getStringExtra("groupId");
            groupModel = (GroupModel) getIntent().getSerializableExtra("groupModel");
            // Without the extra, the app's own group record is used; the title then falls back to
            // the group name, then to the user display name.
            if (groupModel == null) groupModel = app.getGroup(toChatUsername);
            if (TextUtils.isEmpty(nickname) && groupModel != null) nickname = groupModel.name;
            type = chatType == CHATTYPE_CHATROOM ? EMConversation.EMConversationType.ChatRoom
                    : EMConversation.EMConversationType.GroupChat;
            if (chatType == CHATTYPE_CHATROOM) {
                // The chat-room join is asynchronous: success does nothing and an error closes the
                // screen with its message.
                EMChatManager.getInstance().joinChatRoom(toChatUsername, new EMValueCallBack<EMChatRoom>() {
                    @Override
                    public void onSuccess(EMChatRoom room) {
                    }

                    @Override
                    public void onError(int code, String error) {
                        closeWithError(error);
                    }
                });
            } else {
                // joinGroup throws EaseMobException and is called off the UI thread, so the screen
                // is usable meanwhile; a failure closes it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            EMGroupManager.getInstance().joinGroup(toChatUsername);
                        } catch (EaseMobException e) {
                            closeWithError(e.getMessage());
                        }
                    }
                }).start();
            }
            View more = findViewById(R.id.tv_right_more);
            // The group-details button is shown only for group and chat-room chats.
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(this);
        }
        title.setText(TextUtils.isEmpty(nickname) ? UserUtils.getDisplayName(this, toChatUsername) : nickname);
        findViewById(R.id.tv_left_back).setOnClickListener(this);

        conversation = EMChatManager.getInstance().getConversationByType(toChatUsername, type);
        // Opening the chat marks all its messages as read.
        conversation.markAllMessagesAsRead();
        listView = (ListView) findViewById(R.id.list);
        adapter = new MessageAdapter(this, conversation);
        listView.setAdapter(adapter);
        // Scrolls to the newest message.
        listView.setSelection(adapter.getCount() - 1);

        messageEdit = (PasteEditText) findViewById(R.id.et_sendmessage);
        speakButton = (RecordButton) findViewById(R.id.btn_press_to_speak);
        faceContainer = findViewById(R.id.ll_face_container);
        moreContainer = findViewById(R.id.ll_btn_container);
        voiceModeButton = findViewById(R.id.btn_set_mode_voice);
        keyboardModeButton = findViewById(R.id.btn_set_mode_keyboard);
        // Recordings are saved in the SDK voice folder; sendVoice drops any file that is no longer
        // present.
        speakButton.setSavePath(PathUtil.getInstance().getVoicePath().getAbsolutePath());
        speakButton.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
            @Override
            public void onRecordFinished(String filePath, int seconds) {
                sendVoice(filePath, seconds);
            }
        });
        for (int id : new int[]{R.id.btn_send, R.id.btn_more, R.id.iv_emoticons, R.id.btn_set_mode_voice,
                R.id.btn_set_mode_keyboard, R.id.btn_picture, R.id.btn_take_picture, R.id.et_sendmessage}) {
            findViewById(id).setOnClickListener(this);
        }
        // The names are split into a page of the first 20 and a page of the rest, so
        // getExpressionRes must return at least 20 names or subList throws.
        List<String> expressions = SmileUtils.getExpressionRes(35);
        final List<View> pages = new ArrayList<View>();
        pages.add(expressionPage(expressions.subList(0, 20)));
        pages.add(expressionPage(expressions.subList(20, expressions.size())));
        ((ViewPager) findViewById(R.id.vPager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page views are returned as the pager's keys, so identity finds the page.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Both statics are set only after setup has finished.
        instance = activityInstance = this;
    }

    /** A page of emoticons; the last cell deletes the last emoticon or character before the cursor. */
    private View expressionPage(List<String> names) {
        View view = View.inflate(this, R.layout.expression_gridview, null);
        ExpandGridView grid = (ExpandGridView) view.findViewById(R.id.gridview);
        // Copies the sublist before appending the delete marker; adding to the sublist itself
        // would insert into the shared backing list.
        List<String> list = new ArrayList<String>(names);
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this, 1, list);
        grid.setAdapter(expressionAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String filename = expressionAdapter.getItem(position);
                if (!"delete_expression".equals(filename)) {
                    try {
                        // The cell name is read reflectively as a static String field of
                        // SmileUtils. Its value, an emoticon key, is appended as an image span
                        // sized to the text. Any failure is printed and the tap is ignored.
                        String key = (String) SmileUtils.class.getField(filename).get(null);
                        messageEdit.append(SmileUtils.getSmiledText(ChatActivity.this, key, messageEdit.getTextSize()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Deletes backward from the cursor. If the text from the last '[' to the cursor is
                // a known key, the whole key goes; otherwise one character does. For "ab" with the
                // cursor at 2, start becomes 1 and "b" is removed.
                int end = messageEdit.getSelectionStart();
                // Nothing to delete with the cursor at the start or no selection (-1).
                if (end <= 0) return;
                String before = messageEdit.getText().toString().substring(0, end);
                int start = before.lastIndexOf('[');
                if (start < 0 || !SmileUtils.containsKey(before.substring(start))) start = end - 1;
                messageEdit.getEditableText().delete(start, end);
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // One handler serves every wired view, chosen by id.
        int id = v.getId();
        if (id == R.id.tv_left_back) {
            finish();
        } else if (id == R.id.tv_right_more) {
            startActivityForResult(new Intent(this, GroupDetailsActivity.class).putExtra("groupId", toChatUsername)
                    .putExtra("groupModel", groupModel), REQUEST_CODE_GROUP_DETAIL);
        } else if (id == R.id.btn_send) {
            String text = messageEdit.getText().toString();
            // Whitespace-only text is refused, but accepted text is sent untrimmed.
            if (text.trim().length() == 0) {
                Toast.makeText(this, "不能发送空白消息", Toast.LENGTH_SHORT).show();
                return;
            }
            sendText(text);
        } else if (id == R.id.iv_emoticons) {
            // The emoticon and more panels exclude each other: opening one hides the other, and a
            // second tap toggles it shut.
            moreContainer.setVisibility(View.GONE);
            faceContainer.setVisibility(faceContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.btn_more) {
            faceContainer.setVisibility(View.GONE);
            moreContainer.setVisibility(moreContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.et_sendmessage) {
            faceContainer.setVisibility(View.GONE);
            moreContainer.setVisibility(View.GONE);
        } else if (id == R.id.btn_set_mode_voice || id == R.id.btn_set_mode_keyboard) {
            // Voice mode shows the record button and the keyboard-mode button and hides the text
            // field; keyboard mode reverses that. Both panels close either way.
            boolean voice = id == R.id.btn_set_mode_voice;
            speakButton.setVisibility(voice ? View.VISIBLE : View.GONE);
            messageEdit.setVisibility(voice ? View.GONE : View.VISIBLE);
            voiceModeButton.setVisibility(voice ? View.GONE : View.VISIBLE);
            keyboardModeButton.setVisibility(voice ? View.VISIBLE : View.GONE);
            faceContainer.setVisibility(View.GONE);
            moreContainer.setVisibility(View.GONE);
        } else if (id == R.id.btn_picture) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    REQUEST_CODE_LOCAL);
        } else if (id == R.id.btn_take_picture) {
            // A millisecond timestamp names the file; EXTRA_OUTPUT asks the camera to write the
            // full image there.
            cameraFile = new File(PathUtil.getInstance().getImagePath(), System.currentTimeMillis() + ".jpg");
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), REQUEST_CODE_CAMERA);
        }
    }

    private EMMessage newMessage(EMMessage.Type type) {
        EMMessage message = EMMessage.createSendMessage(type);
        // Group and chat-room messages get their chat type; a single chat leaves the type
        // createSendMessage gives.
        if (chatType == CHATTYPE_GROUP) message.setChatType(EMMessage.ChatType.GroupChat);
        else if (chatType == CHATTYPE_CHATROOM) message.setChatType(EMMessage.ChatType.ChatRoom);
        message.setTo(toChatUsername);
        return message;
    }

    private void sendText(String text) {
        EMMessage message = newMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        send(message);
        messageEdit.setText("");
    }

    void sendVoice(String filePath, int seconds) {
        File file = new File(filePath);
        // A missing recording is dropped silently, while a missing picture shows a toast.
        if (!file.isFile()) return;
        EMMessage message = newMessage(EMMessage.Type.VOICE);
        message.addBody(new VoiceMessageBody(file, seconds));
        send(message);
    }

    void sendPicture(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
            return;
        }
        EMMessage message = newMessage(EMMessage.Type.IMAGE);
        message.addBody(new ImageMessageBody(file));
        send(message);
    }

    /** Sends a message again after it failed. */
    public void resendMessage(EMMessage message) {
        // Goes through send, so status returns to INPROGRESS and the list refreshes.
        send(message);
    }

    private void send(EMMessage message) {
        // The message is added before sending so it shows at once, marked INPROGRESS. Both
        // callbacks post to the UI thread, so they may arrive on any thread.
        conversation.addMessage(message);
        message.status = EMMessage.Status.INPROGRESS;
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
            @Override
            public void onSuccess() {
                refreshList();
            }

            @Override
            public void onError(int code, final String error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChatActivity.this, "发送失败：" + error, Toast.LENGTH_SHORT).show();
                        adapter.refresh();
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        refreshList();
        // RESULT_OK tells the caller that at least one message was sent.
        setResult(RESULT_OK);
    }

    private void refreshList() {
        // Posts the refresh and a scroll to the newest row to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refresh();
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The position is checked against the adapter before use. The copy item casts to
        // TextMessageBody, which holds because only the text menu offers copy. Any other item
        // removes the message from the conversation.
        if (requestCode == REQUEST_CODE_CONTEXT_MENU && resultCode == ContextMenu.RESULT_CODE && data != null) {
            int position = data.getIntExtra("position", -1);
            if (position < 0 || position >= adapter.getCount()) return;
            EMMessage message = adapter.getItem(position);
            if (data.getIntExtra("id", -1) == R.id.copy) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextMessageBody) message.getBody()).getMessage()));
            } else {
                conversation.removeMessage(message.getMsgId());
                adapter.refresh();
            }
        } else if (resultCode != RESULT_OK) {
            // Every other request needs RESULT_OK; a cancelled camera or picker stops here.
            return;
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // The camera wrote to cameraFile; sendPicture shows a toast if the file is absent.
            if (cameraFile != null) sendPicture(cameraFile.getAbsolutePath());
        } else if (requestCode == REQUEST_CODE_LOCAL && data != null && data.getData() != null) {
            String path = pathOf(data.getData());
            // A gallery Uri without a readable path sends nothing.
            if (path != null) sendPicture(path);
        } else if (requestCode == REQUEST_CODE_GROUP_DETAIL) {
            adapter.refresh();
        }
    }

    private String pathOf(Uri uri) {
        // A file Uri gives its path directly; other Uris are queried for the DATA column, and the
        // cursor is closed in finally.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        List<EMMessage> messages = new ArrayList<EMMessage>();
        // Event data may be one message or a list; both end up in messages.
        if (event.getData() instanceof EMMessage) messages.add((EMMessage) event.getData());
        else if (event.getData() instanceof List) messages.addAll((List<EMMessage>) event.getData());
        for (EMMessage message : messages) {
            // Single-chat messages are keyed by sender, and group and room messages by their
            // target group id. Messages for this chat refresh the list; new messages for other
            // chats raise a notification, while offline ones do not.
            String from = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
            if (toChatUsername.equals(from)) {
                conversation.markAllMessagesAsRead();
                refreshList();
            } else if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
                HXSDKHelper.getInstance().getNotifier().notifyNewMessage(message);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityInstance = instance = this;
        // Events are received only between onResume and onStop. The refresh picks up messages that
        // arrived while stopped.
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{
                EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage});
        adapter.refresh();
    }

    @Override
    protected void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        // Playing voice stops when the screen is no longer visible.
        adapter.stopVoice();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics are cleared only if they still point here, so a newer chat screen that
        // resumed first keeps its reference.
        if (activityInstance == this) activityInstance = instance = null;
    }
}
