/*
 * Draws a conversation's messages from a snapshot array that refresh rebuilds, with one layout for
 * sent rows and one for received rows. Each row shows a time header when its message is first or
 * comes more than five minutes after the previous one. It then shows one content view chosen by
 * message type, with taps that open the picture viewer, play voice, resend a failed message or
 * open a context menu through the hosting screen. Thumbnails come from a shared cache, the disk,
 * or a download that redraws the list when done; voice plays through a single player that
 * stopVoice releases.
 */
package com.zalnovia.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.zalnovia.activitys.ChatActivity;
import com.zalnovia.activitys.ContextMenu;
import com.zalnovia.activitys.ShowBigImage4Chat;
import com.zalnovia.utils.CommonUtils;
import com.zalnovia.utils.ImageCache;
import com.zalnovia.utils.ImageUtils;
import com.zalnovia.utils.SmileUtils;
import com.zalnovia.utils.UserUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The messages of one conversation: text (with emoticons), pictures and voice, sent on the right, received on the left. */
public class MessageAdapter extends BaseAdapter {

    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long TIME_GAP = 5 * 60 * 1000;
    private final Activity activity;
    private final EMConversation conversation;
    /**
     * Snapshot of the conversation's messages; new messages appear only after refresh.
     */
    private EMMessage[] messages = new EMMessage[0];
    /**
     * At most one player exists, because playVoice releases the previous one before making the
     * next.
     */
    private MediaPlayer player;

    public MessageAdapter(Activity activity, EMConversation conversation) {
        this.activity = activity;
        this.conversation = conversation;
        refresh();
    }

    /** Reloads the conversation's messages and redraws. */
    public void refresh() {
        // toArray copies the list, so positions stay fixed between refreshes.
        messages = conversation.getAllMessages().toArray(new EMMessage[0]);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.length;
    }

    @Override
    public EMMessage getItem(int position) {
        return messages[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The two types match the two layouts, so the list hands back only a recycled row inflated
        // for the same direction; getView relies on this and never checks the layout it receives.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return messages[position].direct == EMMessage.Direct.SEND ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EMMessage message = getItem(position);
        boolean sent = message.direct == EMMessage.Direct.SEND;
        if (convertView == null) {
            convertView = View.inflate(activity, sent ? R.layout.row_sent_message : R.layout.row_received_message, null);
        }
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        // The header appears on the first row and whenever the gap is strictly over TIME_GAP: a
        // message 360000 ms after the previous one shows its time, and one exactly 300000 ms after
        // does not.
        if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_GAP) {
            timestamp.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(message.getMsgTime())));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            timestamp.setVisibility(View.GONE);
        }
        UserUtils.loadAvatar(activity, sent ? EMChatManager.getInstance().getCurrentUser() : message.getFrom(),
                (ImageView) convertView.findViewById(R.id.iv_userhead));

        TextView content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        ImageView picture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
        ImageView voice = (ImageView) convertView.findViewById(R.id.iv_voice);
        TextView length = (TextView) convertView.findViewById(R.id.tv_length);
        // Rows are recycled, so every content view is hidden and the bubble's tap handler cleared
        // before the current type turns on what it needs.
        content.setVisibility(View.GONE);
        picture.setVisibility(View.GONE);
        voice.setVisibility(View.GONE);
        length.setVisibility(View.GONE);
        View bubble = convertView.findViewById(R.id.ll_bubble);
        bubble.setOnClickListener(null);
        switch (message.getType()) {
            case IMAGE:
                picture.setVisibility(View.VISIBLE);
                showPicture(message, picture);
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showBigImage(position);
                    }
                });
                break;
            case VOICE:
                voice.setVisibility(View.VISIBLE);
                length.setVisibility(View.VISIBLE);
                // The voice length is shown followed by a double-quote mark.
                length.setText(((VoiceMessageBody) message.getBody()).getLength() + "\"");
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(message);
                    }
                });
                break;
            case TXT:
                content.setVisibility(View.VISIBLE);
                content.setText(SmileUtils.getSmiledText(activity, ((TextMessageBody) message.getBody()).getMessage()),
                        TextView.BufferType.SPANNABLE);
                break;
            // Any other type shows the text digest from CommonUtils.
            default:
                content.setVisibility(View.VISIBLE);
                content.setText(CommonUtils.getMessageDigest(message, activity));
        }
        View unreadVoice = convertView.findViewById(R.id.iv_unread_voice);
        // Only layouts with this view show the unread mark; a voice message counts as unheard
        // until playVoice sets its "listened" attribute.
        if (unreadVoice != null) {
            unreadVoice.setVisibility(message.getType() == EMMessage.Type.VOICE
                    && !message.getBooleanAttribute("listened", false) ? View.VISIBLE : View.GONE);
        }
        View sending = convertView.findViewById(R.id.pb_sending);
        View status = convertView.findViewById(R.id.msg_status);
        // The status views are set up only when the layout has a progress view, and msg_status is
        // then expected to exist too; the spinner shows while sending and the status view only
        // after a failure.
        if (sending != null) {
            sending.setVisibility(message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
            status.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
            // Tapping the failure mark resends through the host, which must be a ChatActivity.
            status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ChatActivity) activity).resendMessage(message);
                }
            });
        }
        bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The menu screen gets the row position and the type ordinal, and it answers the
                // host under REQUEST_CODE_CONTEXT_MENU.
                activity.startActivityForResult(new Intent(activity, ContextMenu.class).putExtra("position", position)
                        .putExtra("type", message.getType().ordinal()), ChatActivity.REQUEST_CODE_CONTEXT_MENU);
                return true;
            }
        });
        return convertView;
    }

    /** Where a picture message's file is (or will be) on this device. */
    static String localPath(EMMessage message) {
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        // A sent picture with a local copy uses that copy; every other case maps the remote URL to
        // a local path, which is also where showPicture saves a download.
        if (message.direct == EMMessage.Direct.SEND && body.getLocalUrl() != null) return body.getLocalUrl();
        return ImageUtils.getImagePath2(body.getRemoteUrl());
    }

    private void showPicture(final EMMessage message, ImageView view) {
        final String path = localPath(message);
        // Thumbnails are cached under the path plus "#th"; any code reading them must use the same
        // key.
        Bitmap bitmap = ImageCache.getInstance().get(path + "#th");
        if (bitmap == null && new File(path).isFile()) {
            // Decodes at a reduced size given as 160 by 160 and caches the result, so later
            // redraws skip the disk.
            bitmap = com.easemob.util.ImageUtils.decodeScaleImage(path, 160, 160);
            if (bitmap != null) ImageCache.getInstance().put(path + "#th", bitmap);
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            // The placeholder shows until the file is on disk.
            view.setImageResource(R.drawable.signin_local_gallry);
            String remote = ((ImageMessageBody) message.getBody()).getRemoteUrl();
            // Downloads only when there is a remote URL and no file yet; on success the redraw is
            // posted to the UI thread, where getView finds the file and decodes the thumbnail.
            if (remote != null && !new File(path).isFile()) {
                EMChatManager.getInstance().downloadFile(remote, path, null, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String error) {
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
            }
        }
    }

    /** Opens the full-size viewer on this picture, paging through all pictures of the conversation. */
    private void showBigImage(int position) {
        // Keys are list positions, so the viewer pages by the same positions the list uses;
        // positions holds the picture positions in list order.
        SparseArray<Map<String, Object>> images = new SparseArray<Map<String, Object>>();
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < messages.length; i++) {
            if (messages[i].getType() != EMMessage.Type.IMAGE) continue;
            Map<String, Object> map = new HashMap<String, Object>();
            String path = localPath(messages[i]);
            String remote = ((ImageMessageBody) messages[i].getBody()).getRemoteUrl();
            boolean local = new File(path).isFile();
            if (local) map.put("uri", Uri.fromFile(new File(path)));
            // This reads as !local || (remote starts with http): a local file with an http remote
            // gets both entries, a local file without one gets only "uri", and a missing file gets
            // "remotepath" even when that is null.
            if (!local || remote != null && remote.startsWith("http")) map.put("remotepath", remote);
            images.put(i, map);
            positions.add(i);
        }
        // The viewer reads these static fields, so they must be set before start.
        ShowBigImage4Chat.images = images;
        ShowBigImage4Chat.positions = positions;
        ShowBigImage4Chat.start(activity, position);
    }

    private void playVoice(EMMessage message) {
        VoiceMessageBody body = (VoiceMessageBody) message.getBody();
        // Plays the local file when it exists, otherwise the remote URL.
        String path = body.getLocalUrl() != null && new File(body.getLocalUrl()).isFile() ? body.getLocalUrl() : body.getRemoteUrl();
        // Marking the message as listened and redrawing hides the unread mark even if playback
        // then fails.
        message.setAttribute("listened", true);
        notifyDataSetChanged();
        try {
            if (player != null) player.release();
            player = new MediaPlayer();
            player.setDataSource(path);
            // prepare is synchronous, so start runs only once the source is loaded.
            player.prepare();
            player.start();
        } catch (Exception e) {
            // Any failure leaves no player, so stopVoice and the next playVoice have nothing stale
            // to release.
            if (player != null) player.release();
            player = null;
        }
    }

    /**
     * Releases playback; does nothing when no voice is playing.
     */
    public void stopVoice() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
