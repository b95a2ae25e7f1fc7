/*
 * Drives the chat screens, the messages tab and the group screens under Robolectric against the
 * chat SDK's singleton manager. The tests check that texts, emoticons and pictures are sent,
 * listed, searched, marked read and deleted, and that a group can be joined and left. Each test
 * logs in through PeopleTest's login, builds the activities it needs, clicks views and waits on
 * conditions with await. Small helpers open a chat, read a conversation's newest text or send as
 * another account. The chat manager is shared process-wide state, so tests clear conversations
 * first and the @After step logs out and re-initialises the SDK.
 */
package com.altavio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.altavio.activitys.fragmentactivity.MainFragmentActivity;
import com.altavio.components.page.ChatHistoryPage;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.zalnovia.activitys.ChatActivity;
import com.zalnovia.activitys.ContextMenu;
import com.zalnovia.activitys.ExitGroupDialog;
import com.zalnovia.activitys.GroupDetailsActivity;
import com.zalnovia.activitys.ShowBigImage4Chat;
import com.zalnovia.db.UserDao;
import com.zalnovia.domain.User;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static com.altavio.PeopleTest.A;
import static com.altavio.PeopleTest.B;
import static com.altavio.PeopleTest.await;
import static com.altavio.PeopleTest.login;
import static com.altavio.PeopleTest.post;
import static com.altavio.PeopleTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

    /**
     * Runs after every test: logs out of the shared chat manager, then re-initialises the SDK with
     * the current test's application, so the next test starts with nobody signed in.
     */
    @After
    public void logout() {
        EMChatManager.getInstance().logout();
        EMChat.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a ChatActivity through create, start and resume, with the partner in the userId
     * extra. The messages tab puts the same key in the intent it starts, as the unread test
     * asserts.
     */
    static ChatActivity chatWith(String user) {
        return Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("userId", user)).setup().get();
    }

    /**
     * Returns the text of the newest message in the conversation with the given id, or null when
     * the conversation has none. Precondition: that message must be a text message, because its
     * body is cast to TextMessageBody.
     */
    static String lastText(String with) {
        EMMessage m = EMChatManager.getInstance().getConversation(with).getLastMessage();
        return m == null ? null : ((TextMessageBody) m.getBody()).getMessage();
    }

    /** Sends a text from another account straight through the chat SDK. */
    static void sendAs(String from, String to, String text) {
        // Logs in as the sender with the shared test password and logs out once the send is handed
        // to the SDK. The caller must therefore log in as the receiver afterwards.
        EMChatManager.getInstance().login(from, "123456", null);
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
        m.addBody(new TextMessageBody(text));
        m.setTo(to);
        EMChatManager.getInstance().sendMessage(m, null);
        EMChatManager.getInstance().logout();
    }

    /**
     * Builds the home screen and selects item 1 through onClick with a null view. The tests then
     * read the conversation rows from this screen.
     */
    static MainFragmentActivity messagesTab() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.onClick(null, 1);
        return main;
    }

    @Test
    public void textAndEmojiAreSentListedSearchedAndDeleted() {
        login(A);
        // Drops any conversation with B left by earlier runs, so the last-message and deletion
        // checks see only this test's message.
        EMChatManager.getInstance().deleteConversation(B, false, true);
        ChatActivity chat = chatWith(B);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
        // Opens the emoticon panel and clicks its first cell. The send check below expects that
        // emoticon's bracketed code appended to the typed text.
        chat.findViewById(R.id.iv_emoticons).performClick();
        await(() -> chat.findViewById(R.id.gridview) != null);
        AdapterView<?> grid = chat.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        chat.findViewById(R.id.btn_send).performClick();
        // The SDK stores the emoticon as bracketed text, while the bubble must render it through
        // exactly one ImageSpan, as the checks below require.
        assertTrue(await(() -> "你好[微笑]".equals(lastText(B))));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
        assertTrue(await(() -> shows(chat, "你好[微笑]")));
        android.text.Spanned shown = (android.text.Spanned) ((android.widget.TextView)
                PeopleTest.find(chat.getWindow().getDecorView(), "你好[微笑]")).getText();
        assertEquals(1, shown.getSpans(0, shown.length(), android.text.style.ImageSpan.class).length);

        MainFragmentActivity main = messagesTab();
        assertTrue(await(() -> shows(main, "演示乘客") && shows(main, "你好[微笑]")));
        EditText search = main.findViewById(R.id.query);
        // A query matching neither the contact name nor the message hides the row. A partial match
        // on the name brings it back.
        search.setText("zzz");
        assertTrue(await(() -> !shows(main, "你好[微笑]")));
        search.setText("演示");
        assertTrue(await(() -> shows(main, "你好[微笑]")));

        ListView list = main.findViewById(R.id.list);
        // The long press starts ContextMenu for a result. Robolectric only records that start, so
        // the test builds the menu from the recorded intent, clicks delete and hands its result
        // code and intent back to the home screen.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult menuIntent = shadowOf(main).getNextStartedActivityForResult();
        ContextMenu menu = Robolectric.buildActivity(ContextMenu.class, menuIntent.intent).setup().get();
        menu.findViewById(R.id.delete_conversation).performClick();
        shadowOf(main).receiveResult(menuIntent.intent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        assertTrue(await(() -> !shows(main, "你好[微笑]")));
        // Deleting must remove the conversation from the SDK as well as from the list.
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(B));
    }

    @Test
    public void emptyMessageIsNotSent() {
        login(A);
        EMChatManager.getInstance().deleteConversation(B, false, true);
        ChatActivity chat = chatWith(B);
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("   ");
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals("不能发送空白消息", ShadowToast.getTextOfLatestToast());
        assertEquals(0, EMChatManager.getInstance().getConversation(B).getAllMessages().size());
    }

    @Test
    public void receivedMessageIsUnreadUntilItsChatOpens() {
        // The message is sent while B is logged in. A then logs in, and the conversation with B
        // must report one unread message until its chat is opened.
        sendAs(B, A, "在吗");
        login(A);
        MainFragmentActivity main = messagesTab();
        assertTrue(await(() -> shows(main, "在吗")));
        assertEquals(1, EMChatManager.getInstance().getConversation(B).getUnreadMsgCount());
        // Tapping the row starts ChatActivity with B as userId. Building that activity from the
        // same intent must bring the unread count to 0.
        PeopleTest.clickItem(main, "在吗");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(B, open.getStringExtra("userId"));
        Activity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        assertTrue(await(() -> shows(chat, "在吗")));
        assertEquals(0, EMChatManager.getInstance().getConversation(B).getUnreadMsgCount());
    }

    @Test
    public void chatHistoryPageListsConversations() {
        sendAs(B, A, "明早七点见");
        login(A);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // Drives ChatHistoryPage directly: its root view is added to the activity's content, and
        // onResume is called by hand so the page loads its list.
        ChatHistoryPage page = new ChatHistoryPage(main);
        main.addContentView(page.getRootView(), new android.view.ViewGroup.LayoutParams(-1, -1));
        page.onResume();
        assertTrue(await(() -> texts(page.getRootView()).contains("演示乘客") && texts(page.getRootView()).contains("明早七点见")));
    }

    @Test
    public void chatHistoryPageIsPausedTwice() {
        sendAs(B, A, "又在吗");
        login(A);
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        ChatHistoryPage page = new ChatHistoryPage(main);
        main.addContentView(page.getRootView(), new android.view.ViewGroup.LayoutParams(-1, -1));
        // Resumes three times and pauses twice in turn, checking that the page still loads the
        // received text after pausing more than once.
        page.onResume();
        page.onPause();
        page.onResume();
        page.onPause();
        page.onResume();
        assertTrue(await(() -> texts(page.getRootView()).contains("又在吗")));
        // Leaves the conversation with B with no unread messages.
        EMChatManager.getInstance().getConversation(B).markAllMessagesAsRead();
    }

    @Test
    public void ownAccountConversationDoesNotOpenAChat() {
        login(A);
        // Clears A's conversation with itself, then sends a message from A to A straight through
        // the SDK, so a self-conversation appears in the list.
        EMChatManager.getInstance().deleteConversation(A, false, true);
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
        m.addBody(new TextMessageBody("自言自语"));
        m.setTo(A);
        EMChatManager.getInstance().sendMessage(m, null);
        MainFragmentActivity main = messagesTab();
        assertTrue(await(() -> shows(main, "自言自语")));
        PeopleTest.clickItem(main, "自言自语");
        // Clicking the self-conversation shows the can't-chat toast and starts no activity.
        assertEquals(main.getString(R.string.Cant_chat_with_yourself), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }

    @Test
    public void pictureIsSentAndShownBig() throws Exception {
        login(A);
        File png = File.createTempFile("pic", ".png");
        // Writes a 64x48 PNG, all black because TYPE_INT_RGB starts zeroed, to a temp file for the
        // picker result.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        ChatActivity chat = chatWith(B);
        chat.findViewById(R.id.btn_more).performClick();
        chat.findViewById(R.id.btn_picture).performClick();
        // The picture button starts ACTION_PICK for a result. Answering RESULT_OK with the file's
        // Uri must produce an IMAGE message.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertTrue(await(() -> EMChatManager.getInstance().getConversation(B).getLastMessage().getType() == EMMessage.Type.IMAGE));
        ListView list = chat.findViewById(R.id.list);
        // Waits for the single picture row. Clicking its bubble opens ShowBigImage4Chat, whose
        // photo view must end up with a drawable.
        await(() -> list.getChildCount() == 1);
        View bubble = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.ll_bubble);
        bubble.performClick();
        Activity big = next(chat);
        assertTrue(big instanceof ShowBigImage4Chat);
        assertTrue(await(() -> ((ImageView) big.findViewById(R.id.photeView)).getDrawable() != null));
    }

    @Test
    public void eventOwnerReadsWhatTheGroupSaidBeforeHeOpenedIt() {
        // Takes the first server activity and applies to it as B by posting its id and B's key. B
        // then opens the group chat with chatType 2 and the group id.
        server.ActivityApi.Act act = server.ActivityApi.activities.get(0);
        login(B);
        post("/activity2/activityService.jws?apply", "activityId=" + act.id + "&l_key=" + server.Db.byPhone(B).key);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatType", 2)
                .putExtra("groupId", act.groupId)).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("有人一起去吗");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(await(() -> "有人一起去吗".equals(lastText(act.groupId))));
        // Switches from B to A. The group message must appear in A's messages tab and in the chat
        // opened from its row.
        logout();
        login(A);
        MainFragmentActivity main = messagesTab();
        assertTrue(await(() -> shows(main, "有人一起去吗")));
        PeopleTest.clickItem(main, "有人一起去吗");
        Activity owner = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(await(() -> shows(owner, "有人一起去吗")));
    }

    @Test
    public void groupConversationIsListedWhileOffline() {
        server.ActivityApi.Act act = server.ActivityApi.activities.get(0);
        login(B);
        post("/activity2/activityService.jws?apply", "activityId=" + act.id + "&l_key=" + server.Db.byPhone(B).key);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatType", 2)
                .putExtra("groupId", act.groupId)).setup().get();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("路上见");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(await(() -> "路上见".equals(lastText(act.groupId))));
        // Clears the active network before the messages tab opens, so the group conversation must
        // be listed with no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainFragmentActivity main = messagesTab();
        assertTrue(await(() -> shows(main, "路上见")));
    }

    @Test
    public void groupDetailsClosesWhileAContactIsSaved() {
        server.ActivityApi.Act act = server.ActivityApi.activities.get(1);
        login(B);
        post("/activity2/activityService.jws?apply", "activityId=" + act.id + "&l_key=" + server.Db.byPhone(B).key);
        ActivityController<GroupDetailsActivity> details = Robolectric.buildActivity(GroupDetailsActivity.class,
                new Intent().putExtra("groupId", act.groupId)).setup();
        assertTrue(await(() -> shows(details.get(), act.subject)));
        // Saves a contact under A's login name through UserDao while the details screen is up. The
        // test then backs out and drives the rest of the lifecycle.
        User contact = new User();
        contact.setUsername(server.Db.byPhone(A).loginName);
        new UserDao(details.get()).saveUser(details.get().getContentResolver(), contact);
        details.get().onBackPressed();
        details.pause().stop().destroy();
        // Idling the main looper runs any queued work, and the screen must still end up destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(details.get().isDestroyed());
    }

    @Test
    public void groupChatJoinsAndIsLeftThroughGroupDetails() {
        server.ActivityApi.Act act = server.ActivityApi.activities.get(1);
        login(B);
        post("/activity2/activityService.jws?apply", "activityId=" + act.id + "&l_key=" + server.Db.byPhone(B).key);
        // The nickname extra must appear as text on the chat screen.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chatType", 2)
                .putExtra("groupId", act.groupId).putExtra("nickname", "夜跑群")).setup().get();
        assertTrue(shows(chat, "夜跑群"));
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("大家好");
        chat.findViewById(R.id.btn_send).performClick();
        assertTrue(await(() -> "大家好".equals(lastText(act.groupId))));

        // The right-hand more button opens GroupDetailsActivity for this group.
        chat.findViewById(R.id.tv_right_more).performClick();
        GroupDetailsActivity details = (GroupDetailsActivity) next(chat);
        assertNotNull(details);
        assertTrue(await(() -> shows(details, act.subject)));
        // exitGroup starts ExitGroupDialog for a result; the test clicks its exit button and feeds
        // back the result code by hand.
        details.exitGroup(null);
        ShadowActivity.IntentForResult ask = shadowOf(details).getNextStartedActivityForResult();
        ExitGroupDialog dialog = Robolectric.buildActivity(ExitGroupDialog.class, ask.intent).setup().get();
        dialog.findViewById(R.id.btn_exit).performClick();
        shadowOf(details).receiveResult(ask.intent, shadowOf(dialog).getResultCode(), null);
        // After leaving, both the details screen and the chat must finish, B must be gone from the
        // activity's members, and the group conversation must be removed.
        assertTrue(await(() -> details.isFinishing() && chat.isFinishing()));
        assertFalse(act.members.containsKey(server.Db.byPhone(B).id));
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(act.groupId));
    }
}
