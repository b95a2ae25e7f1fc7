/*
 * Reacts to messages posted to the detail screen's handler: what 1 reloads the comment list, and
 * what 2222 carries an ActivityCommentModel and opens the comment editor to reply to that
 * commenter.
 */
package com.altavio.activitys;

import android.os.Handler;
import android.os.Message;

import com.altavio.models.ActivityCommentModel;

class AcDetailActivity$1 extends Handler {

    final AcDetailActivity activity;

    AcDetailActivity$1(final AcDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 评论完成后的刷新
            case 1:
                activity.loadComments();
                break;
            case 2222:

                ActivityCommentModel comment = (ActivityCommentModel) msg.obj;

                // 对评论进行回复
                activity.replyUserId = comment.getUserId();
                activity.showCommentEditor();
                // This runs after showCommentEditor, which resets the hint, so the reply prefix
                // and commenter name replace the default hint.
                activity.messageEdit.setHint((new StringBuilder("\u56DE\u590D ")).append(comment.getUserName())
                        .append(":").toString());
                int textLength = activity.messageEdit.getText().toString().trim().length();
                // showCommentEditor has just cleared the text, so the trimmed length is normally 0
                // and the cursor sits at the start.
                activity.messageEdit.setSelection(textLength);
                break;
            default:
                break;
        }
    }
}
