/*
 * Displays a list of comments and lets the signed-in author delete their own. getItemView fills
 * each recycled row in one of two ways chosen by type: for type 3 it reads avatar, name and gender
 * from the comment's owner UserModel and loads the avatar with Picasso; for any other type it
 * reads them from fields on the comment itself and uses the FileUtils image cache. Tapping a row
 * opens the login screen when no login key is stored, and otherwise sends a REPLY_COMMENT message
 * to the caller's handler. A long press on your own comment shows a confirm dialog, then
 * deleteComment posts to an endpoint picked by type, and on success sends what 1 to the handler
 * one second later. The context must be a BaseActivity, because the constructor casts it.
 */
package com.altavio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.FileUtils;
import com.zalnovia.utils.SmileUtils;
import com.altavio.R;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.activitys.XxsDetailNewActivity;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.CustomApplication;
import com.altavio.components.RoundAngleImageView;
import com.altavio.models.ActivityCommentModel;
import com.altavio.models.UserModel;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * 评论Adapter
 */
public class CommentAdapter extends CommonListAdapter {
    /**
     * Values for type that choose the delete endpoint; the value 3 is tested as a literal and
     * selects both the owner-based row layout and a third endpoint.
     */
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_MINI_BLOG = 2;
    /**
     * The what code a row tap sends to handler; in the type 3 branch the same number is written as
     * the literal 2222.
     */
    public static final int REPLY_COMMENT = 2222;

    public Context context;

    /**
     * Supplies the signed-in user's login key and id, used to gate replies and deletions.
     */
    CustomApplication application;
    /**
     * Receives the reply requests from row taps and the delayed what 1 message after a successful
     * delete.
     */
    Handler handler;
    private int type;
    private String count;

    /**
     * Throws ClassCastException unless context is a BaseActivity; getItemView also inflates
     * through it as an Activity.
     */
    public CommentAdapter(Context context, Handler handler, int type) {
        this.context = context;
        this.application = (CustomApplication) ((BaseActivity) context).getApplication();
        this.handler = handler;
        this.type = type;
    }

    public void setListComment(List<? extends ActivityCommentModel> list) {
        setItems(list);
    }

    /**
     * Empties the list held by the base class in place, and does nothing when no list was ever
     * set.
     */
    public void clearList() {
        if (items != null) {
            items.clear();
        }
    }

    public void setCount(String count) {
        this.count = count;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        // Standard holder reuse: child views are looked up once per inflated row and stored in the
        // row's tag.
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_list_comment,
                    null);
            holder = new ViewHolder();
            holder.avatar = (RoundAngleImageView) convertView.findViewById(R.id.iv_head);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.reply = (TextView) convertView.findViewById(R.id.tv_huifu);
            holder.otherName = (TextView) convertView.findViewById(R.id.tv_other_name);
            holder.age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ActivityCommentModel model = (ActivityCommentModel) items.get(position);

        // Type 3 takes the user data from the owner object and binds nothing at all when the owner
        // is null.
        if (type == 3) {
            final UserModel owner = model.getOwner();
            UserModel replyUser = model.getReplyUser();
            if (owner != null) {
                Map<String, String> userPhotoCompression = owner.getUserPhotoCompression();
                String avatarUrl = "";

                // Prefers the 200_200 compressed photo, e.g. {"200_200": "/p/s.jpg"} gives
                // "/p/s.jpg", and falls back to the full photo path when that entry is empty or
                // missing.
                String _200_200 = (String) userPhotoCompression.get("200_200");
                if (TextUtils.isEmpty(_200_200)) {
                    avatarUrl += owner.getUserPhoto();
                } else {
                    avatarUrl += _200_200;
                }

                // Only gender "1" counts as male; any other value, null included, gets the girl
                // placeholder.
                boolean isMale = TextUtils.equals("1", owner.getGender());
                Picasso.with(context).load("http://images.example" + avatarUrl)
                        .placeholder(isMale ? R.drawable.default_avatar_boy : R.drawable.default_avatar_girl)
                        .into(holder.avatar);
                holder.time.setText(model.getTimeDistance());
                holder.name.setText(owner.getFullName());
                // Visibility is set in both branches because a recycled row may still show the
                // previous comment's reply label.
                if (replyUser != null) {
                    holder.otherName.setVisibility(View.VISIBLE);
                    holder.reply.setVisibility(View.VISIBLE);
                    holder.otherName.setText(replyUser.getUserName());
                    holder.content.setText(SmileUtils.getSmiledText( context,  model.content, holder.content.getTextSize()),
                            BufferType.SPANNABLE);
                } else {
                    holder.otherName.setVisibility(View.GONE);
                    holder.reply.setVisibility(View.GONE);
                    holder.content.setText(SmileUtils.getSmiledText( context,  model.content, holder.content.getTextSize()),
                            BufferType.SPANNABLE);
                }

                holder.avatar.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PersonNewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("owner", owner);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });

                // Deletion is allowed when the owner's id matches the signed-in user's id.
                convertView.setOnLongClickListener(new OnLongClick4Delete(model.id, owner.getId()));
                convertView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, LoginNewActivity.class);
                        if (TextUtils.isEmpty(application.getUserModel().getKey())) {
                            context.startActivity(intent);
                        } else {
                            // Here obj is the owner UserModel with no extra data, unlike the other
                            // branch, which sends the comment model and puts the ids in a bundle.
                            handler.obtainMessage(2222, owner).sendToTarget();
                        }
                    }
                });

            }
        } else {
            // Other types keep avatar, gender, age and name directly on the comment model.
            final UserModel replyUser = model.getReplyUser();

            Map<String, String> userPhotoCompression = model.getUserPhotoCompression();
            String avatarUrl = "";
            String _200_200 = (String) userPhotoCompression.get("200_200");
            if (TextUtils.isEmpty(_200_200)) {
                // Plain assignment, so a null photo leaves avatarUrl null; TextUtils.isEmpty below
                // treats that as empty and shows the placeholder.
                avatarUrl = model.getUserPhoto();
            } else {
                avatarUrl += _200_200;
            }

            boolean isMale = TextUtils.equals("1", model.userGender);
            if (TextUtils.isEmpty(avatarUrl)) {
                holder.avatar.setImageResource(isMale ? R.drawable.default_avatar_boy : R.drawable.default_avatar_girl);
            } else {
                // The tag records the URL requested for this recycled image view.
                holder.avatar.setTag("http://images.example" + avatarUrl);
                FileUtils.showCachedImage(holder.avatar, "http://images.example" + avatarUrl);
            }

            // Gender also picks the age badge's icon and background, male versus any other value.
            int res = 0;
            int bg_res = 0;
            if (isMale) {
                res = R.drawable.list_icon_boy;
                bg_res = R.drawable.round_age;
            } else {
                res = R.drawable.list_icon_girl;
                bg_res = R.drawable.round_color_c4;
            }
            holder.age.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
            holder.age.setBackgroundResource(bg_res);

            // Blank time text is set explicitly so a recycled row does not keep the previous row's
            // time.
            if (!TextUtils.isEmpty(model.getTimeDistance())) {
                holder.time.setText(model.getTimeDistance());
            } else {
                holder.time.setText("");
            }
            holder.name.setText(model.getUserName());
            holder.age.setText(model.userAge);

            if (replyUser != null) {
                holder.otherName.setVisibility(View.VISIBLE);
                holder.reply.setVisibility(View.VISIBLE);
                holder.otherName.setText(replyUser.getUserName());

                holder.content.setText(SmileUtils.getSmiledText( context,  model.content, holder.content.getTextSize()),
                        BufferType.SPANNABLE);
            } else {
                holder.otherName.setVisibility(View.GONE);
                holder.reply.setVisibility(View.GONE);

                holder.content.setText(SmileUtils.getSmiledText( context,  model.content, holder.content.getTextSize()),
                        BufferType.SPANNABLE);
            }

            holder.avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonNewActivity.class);
                    Bundle bundle = new Bundle();
                    // The profile screen gets model.getOwner(), while the row's name and avatar
                    // come from the comment's own fields.
                    bundle.putSerializable("owner", model.getOwner());
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });

            // Ownership here is checked against the comment's user id rather than an owner object.
            convertView.setOnLongClickListener(new OnLongClick4Delete(model.id, model.getUserId()));
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LoginNewActivity.class);
                    if (TextUtils.isEmpty(application.getUserModel().getKey())) {
                        context.startActivity(intent);
                    } else {
                        // obj carries the whole comment; the handler also gets the user id and
                        // name of the person being replied to.
                        Message msg = handler.obtainMessage(REPLY_COMMENT, model);
                        msg.getData().putString("replyUserId", model.getUserId());
                        msg.getData().putString("userName", model.getUserName());
                        msg.sendToTarget();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the row's child views so that rebinding skips findViewById.
     */
    class ViewHolder {
        RoundAngleImageView avatar;
        TextView time;
        TextView name;
        TextView reply;
        TextView otherName;
        TextView age;
        TextView content;
    }

    /**
     * Long-press handler that offers deletion only when ownerId equals the signed-in user's id; it
     * returns true to consume the press in that case, and otherwise false so the press is not
     * consumed.
     */
    class OnLongClick4Delete implements OnLongClickListener {

        String commentId;
        private String ownerId;

        public OnLongClick4Delete(String commentId, String ownerId) {
            this.commentId = commentId;
            this.ownerId = ownerId;
        }

        @Override
        public boolean onLongClick(final View v) {
            if (ownerId.equals(application.getUserModel().getId())) {
                // The row stays highlighted while the dialog is open, and the dismiss listener
                // below clears the highlight however the dialog closes.
                v.setSelected(true);
                AlertDialogUtil
                        .showConfirmDialog(context, "删除评论", "是否删除这条评论！", "取消", "确定", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                deleteComment(commentId);
                            }
                        }, false)
                        .setOnDismissListener(new OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                v.setSelected(false);
                            }
                        });
                return true;
            }
            return false;
        }
    }

    /**
     * Marks the host as submitting only when it is an XxsDetailNewActivity; with any other host
     * this does nothing.
     */
    private void setDeleting(boolean flag) {
        if ((context instanceof XxsDetailNewActivity)) {
            ((XxsDetailNewActivity) context).isSubmitting = flag;
        }
    }

    /**
     * Sets the submitting flag, builds a form body with the comment id and login key, and sends it
     * through HttpManage; every outcome path below clears the flag again.
     */
    private void deleteComment(String id) {
        setDeleting(true);
        String l_key = application.getUserModel().getKey();  // 登录密钥
        String url = null;
        String body = null;
        // Type 1 and type 3 send the id as commentId, while type 2 sends it as id; any other type
        // leaves url and body null.
        if (type == TYPE_ACTIVITY) {
            url = "http://api.example:8082/activity2/activityService.jws?deleteActivityComment";
            body = "commentId=" + id + "&l_key=" + l_key;
        } else if (type == TYPE_MINI_BLOG) {
            url = "http://api.example:8082/sns/miniBlogService.jws?deleteComment";
            body = "id=" + id + "&l_key=" + l_key;
        } else if (type == 3) {
            url = "http://api.example:8082/dating/datingService.jws?deleteComment";
            body = "commentId=" + id + "&l_key=" + l_key;
        }
        // A reply counts as success only when its JSON has an error object whose err_code is 0 or
        // 1; a null reply, another code or malformed JSON all give the failure toast.
        Response.Listener<String> responseListener = new Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject body = new JSONObject(response);
                        JSONObject error = body.getJSONObject("error");
                        int err_code = error.getInt("err_code");
                        if (err_code == 0 || err_code == 1) {
                            Toast.makeText(context, "删除评论成功！", Toast.LENGTH_SHORT).show();
                            // The handler receives what 1 after a 1000 ms delay; no data is
                            // attached.
                            handler.sendEmptyMessageDelayed(1, 1000);
                            // Tells an XxsDetailNewActivity host that its comment set changed.
                            if ((context instanceof XxsDetailNewActivity)) {
                                ((XxsDetailNewActivity) context).hasChangedComment = true;
                            }
                        } else {
                            Toast.makeText(context, "删除评论失败！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(context, "删除评论失败！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "删除评论失败！", Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch above, because JSON errors are caught, so the flag is
                // always reset once a reply arrives.
                setDeleting(false);
            }
        };
        // Network or server errors reported by Volley also clear the submitting flag.
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "删除评论失败！", Toast.LENGTH_SHORT).show();
                setDeleting(false);
            }
        };
        // 1: no network connection
        if (HttpManage.request(context, url, body, responseListener,
                errorListener) == 1) {
            // The flag is cleared here too, so the host is not left marked as submitting when the
            // request reports return code 1.
            Toast.makeText(context, "网络连接不可用，请稍候再试！", Toast.LENGTH_SHORT).show();
            setDeleting(false);
        }
    }
}
