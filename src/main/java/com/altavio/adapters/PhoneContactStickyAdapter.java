/*
 * Shows phone contacts in one sticky-header list: contacts who are already registered come first,
 * then unregistered ones, each group under its own header. The constructor appends the
 * unregistered list onto the registered list, so `registeredContacts` holds every row, and
 * `registeredCount` marks where the groups split. The view type, the header id and the header text
 * are all chosen by comparing a position with that count. A registered row's add button posts a
 * message to the supplied `Handler`; an unregistered row's invite button opens an SMS composer
 * filled with `shareText`.
 */
package com.altavio.adapters;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;
import com.altavio.components.RoundImageView;
import com.altavio.models.ContactRegisteredPeople;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class PhoneContactStickyAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    BaseActivity activity;
    final String logTag = "phone";

    Handler handler;

    /**
     * After construction this holds both groups, registered first; every position-based lookup
     * reads from it.
     */
    List<ContactRegisteredPeople> registeredContacts = new ArrayList<>();
    private List<ContactRegisteredPeople> unregisteredContacts = new ArrayList<>();

    private LayoutInflater inflater;
    private BitmapManage bitmapManager = null;

    /**
     * Both counts are taken before the merge, so `registeredCount` stays the index of the first
     * unregistered row.
     */
    private int registeredCount;
    private int unregisteredCount;

    final String shareText;

    // 注册用户条目类型
    private final int TYPE_REGISTERED = 0;
    // 未注册用户条目类型
    private final int TYPE_UNREGISTERED = 1;

    private class ViewHolder {
        private TextView nickName;
        private TextView name;

        private RoundImageView avatar;

        private TextView addFriendButton;// 添加好友
        private TextView inviteButton;// 邀请好友
    }


    /**
     * Both lists must be non-null. The caller's `registered` list is changed in place: the
     * unregistered items are appended to it. For example, 3 registered and 5 unregistered contacts
     * give counts 3 and 5 and a combined list of 8. `activity.app` must already hold a user model,
     * because `shareText` reads the full name and login name here.
     */
    public PhoneContactStickyAdapter(List<ContactRegisteredPeople> registered,
                                     List<ContactRegisteredPeople> unregistered,
                                     BaseActivity activity,
                                     Handler handler) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.registeredContacts = registered;
        this.unregisteredContacts = unregistered;
        this.handler = handler;
        registeredCount = registeredContacts.size();
        unregisteredCount = unregisteredContacts.size();
        // 已注册在前，未注册在后，合并为一个列表
        registeredContacts.addAll(unregisteredContacts);
        this.bitmapManager =BitmapManage.getInstance(this.activity);

        shareText = "我是 " + activity.app.getUserModel().getFullName() + " 我正在使用搭一程拼车，你敢不敢来和我搭一程？"
                + "http://www.carpool.example/share/?u=" + activity.app.getUserModel().getLoginName() + " ";
    }

    @Override
    public int getCount() {
        // Returns the combined size, which is `registeredCount + unregisteredCount` unless the
        // list changes after construction.
        return registeredContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return registeredContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        L.error(logTag, "getView(): " + position);
        if (convertView == null) {
            holder = new ViewHolder();
            int type = getItemViewType(position);
            if (type == TYPE_REGISTERED) {
                convertView = inflater.inflate(R.layout.item_contacts_registered, parent, false);
                holder.avatar = (RoundImageView) convertView.findViewById(R.id.riv_user_head);
                holder.nickName = (TextView) convertView.findViewById(R.id.tv_letu_nick_name);
                holder.name = (TextView) convertView.findViewById(R.id.tv_phone_name);
                holder.addFriendButton = (TextView) convertView.findViewById(R.id.ibtn_add_friend);
            } else {
                convertView = inflater.inflate(R.layout.item_contacts_unregistered, parent, false);
                holder.name = (TextView) convertView.findViewById(R.id.tv_phone_contact_name);
                holder.inviteButton = (TextView) convertView.findViewById(R.id.tv_sms_Invite);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every call, new or recycled view, so the text, the image and the
        // listeners always match the current position.
        if (getItemViewType(position) == TYPE_REGISTERED) {
            holder.nickName.setText(registeredContacts.get(position).getNickname());
            holder.name.setText("通讯录好友: " + registeredContacts.get(position).getRemark());

            String remark = registeredContacts.get(position).getPhoto();
            // The avatar view's tag is set to the same URL that is passed to the image loader.
            holder.avatar.setTag("http://images.photohost.example" + remark);
            bitmapManager.loadImage("http://images.photohost.example" + remark,holder.avatar);

            holder.addFriendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message uses `what` 111 and carries the contact's link id as `obj`; the
                    // handler's owner decides what to do with it.
                    handler.obtainMessage(111, registeredContacts.get(position).getLinkId()).sendToTarget();
                }
            });
        } else {
            holder.name.setText(registeredContacts.get(position).getRemark());

            holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds an `smsto:` URI for the contact's phone number and puts `shareText`
                    // in `sms_body`, so the system SMS composer opens pre-filled.
                    Uri smsToUri = Uri.parse("smsto:" + registeredContacts.get(position).getPhone());
                    Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intent.putExtra("sms_body", shareText);
                    activity.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView holderView;
        if(convertView==null){
            holderView = (TextView) inflater.inflate(R.layout.item_language_header, parent, false);
            holderView.setBackgroundColor(activity.getResources().getColor(R.color.line_gray));
            holderView.setTextColor(activity.getResources().getColor(R.color.item_grar));
        } else {
            holderView = (TextView)convertView;
        }
        // With 3 registered contacts, positions 0–2 show the registered count and positions 3
        // onward show the unregistered count.
        if (position < registeredCount) {
            holderView.setText(registeredCount + "位好友可添加");
        } else {
            holderView.setText(unregisteredCount + "位好友可邀请");
        }
        return holderView;
    }

    @Override
    public long getHeaderId(int i) {
        // The list starts a new sticky header where the id changes, so the two ids split the list
        // at `registeredCount`.
        return i < registeredCount ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        L.debug(logTag, "getItemViewType: " + position);
        // The same split decides the row layout, keeping row type and header group in step.
        return position < registeredCount ? TYPE_REGISTERED : TYPE_UNREGISTERED;
    }

    @Override
    public int getViewTypeCount() {
        L.info(logTag, "getViewTypeCount: ");
        // Must match the number of distinct values `getItemViewType` can return.
        return 2;
    }

    // 发送好友请求
    private void sendFriendRequest(String linkId) {
        // Sends a friend application for `linkId` as form content, together with the current
        // user's key, through `HttpManage`; the result arrives asynchronously in the listeners
        // below.
        String urlPattern = "http://appb.carpool.example:8082/ms/friendService.jws?applyFriend";
        String content = "loginName=" + linkId + "&message=好友测试&l_key=" + activity.app.getUserModel().getKey();

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!StringUtil.isEmpty(response)) {
                    try {
                        // The outcome is read from the `error` object in the JSON reply; a missing
                        // key or malformed JSON falls into the catch and is only logged.
                        JSONObject jsonObject = new JSONObject(response).getJSONObject("error");
                        int errCode = jsonObject.getInt("err_code");
                        // Codes 0 and 1 both count as success, code 4 is only logged, and any
                        // other code shows the server's `err_msg` to the user.
                        if (errCode == 0 || errCode == 1) {
                            Toast.makeText(activity, "发送申请成功！", Toast.LENGTH_SHORT).show();
                        } else if (errCode == 4) {
                            L.error(logTag, "errCode == WarnCode.SERVER_CODE_4");
                        } else {
                            String errMsg = jsonObject.getString("err_msg");
                            Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT).show();
                            L.error(logTag, errMsg);
                        }

                    } catch (JSONException e) {
                        L.error(logTag, e.getMessage());
                    }
                } else {
                    L.error(logTag, "isEmpty");
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.error(logTag, "error: " + error);
            }
        };

        // The return code from `HttpManage.request` is checked only for the value 1, which is
        // logged.
        int code = HttpManage.request(activity, urlPattern, content, listener, errorListener);
        if (code == 1) {
            L.error(logTag, "code == 1");
        }

    }


}
