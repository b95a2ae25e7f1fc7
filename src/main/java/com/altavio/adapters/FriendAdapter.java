/*
 * Shows a list of friends with avatar, a male or female age badge, name and star sign. Tapping a
 * row starts a chat with that friend, and tapping the avatar opens their profile with a reduced
 * UserModel. Every notifyDataSetChanged call, including the one made by setFriends during
 * construction, then calls the OnNotifyEndListener if one is set.
 */
package com.altavio.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.StringUtil;
import com.zalnovia.activitys.ChatActivity;
import com.altavio.R;
import com.altavio.activitys.user.PersonNewActivity;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.FriendModel;
import com.altavio.models.UserModel;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter {

    List<FriendModel> friends = null;
    LayoutInflater inflater = null;
    Context context;
    private OnNotifyEndListener listener;

    public FriendAdapter(Context context, List<FriendModel> friends) {
        super();
        this.context = context;
        // The context is used as the listener when it implements the interface, and this is set
        // before setFriends so it is already called during construction.
        listener = context instanceof OnNotifyEndListener ? (OnNotifyEndListener) context : null;
        this.inflater = LayoutInflater.from(context);
        setFriends(friends);
    }

    /**
     * Null or empty input is replaced by a new empty list, so getCount and getFriend never see a
     * null list.
     */
    public void setFriends(List<FriendModel> friends) {
        if (friends != null && friends.size() > 0) {
            this.friends = friends;
        } else {
            this.friends = new ArrayList<FriendModel>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    public FriendModel getFriend(int position) {
        return friends.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getFriend(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across data changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_page_friend, parent, false);
            holder.header = (RoundedImageView) convertView.findViewById(R.id.iv_header);
            holder.boyAge = (TextView) convertView.findViewById(R.id.tv_boy_age);
            holder.girlAge = (TextView) convertView.findViewById(R.id.tv_girl_age);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.star = (TextView) convertView.findViewById(R.id.tv_star);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FriendModel model = getFriend(position);
        if (model != null) {
            bindItem(model, holder);
        }

        // The listener is attached even when the model is null, but in that case a tap does
        // nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (model != null) {
                    ChatActivity.startChat(context, model.getUser().getLoginName(),
                            model.getUser().getFullName());
                }
            }
        });

        return convertView;
    }

    /**
     * Builds a new UserModel holding only avatar, name, gender and id, and the avatar click passes
     * that to the profile screen.
     */
    private void bindItem(final FriendModel model, ViewHolder holder) {
        final UserModel user = new UserModel();

        // Requests the 200_200 size avatar, and the same path is used for both genders.
        final String userAvatar = model.getUser().getUserAvatar("200_200");
        final String fullName = model.getUser().getFullName();
        final String gender = model.getUser().getGender();
        user.setFullName(fullName);
        user.setGender(gender);
        user.setUserPhoto(userAvatar);
        user.setId(model.getUser().getId());

        // Gender "1" shows the boy placeholder and age badge; any other value, null included,
        // shows the girl ones.
        if ("1".equals(gender)) {
            FileUtils.showImage(holder.header, "http://images.example" + userAvatar, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
            holder.boyAge.setVisibility(View.VISIBLE);
            holder.girlAge.setVisibility(View.GONE);
            holder.boyAge.setText(model.getUser().getAge());
        } else {
            FileUtils.showImage(holder.header, "http://images.example" + userAvatar, FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));
            holder.boyAge.setVisibility(View.GONE);
            holder.girlAge.setVisibility(View.VISIBLE);
            holder.girlAge.setText(model.getUser().getAge());
        }
        holder.name.setText(fullName);

        // The star-sign label is hidden when no constellation name is set.
        if (TextUtils.isEmpty(model.getUser().getConstellationName())) {
            holder.star.setVisibility(View.GONE);
        } else {
            StringUtil.parseIntSafe(model.getUser().getConstellation());
            // Adds the 座 suffix to the name, e.g. "白羊" becomes "白羊座".
            holder.star.setText(String.format("%s座", model.getUser().getConstellationName()));
            holder.star.setVisibility(View.VISIBLE);
        }


        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("owner", user);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    class ViewHolder {
        RoundedImageView header;
        TextView boyAge;
        TextView girlAge;
        TextView name;
        TextView star;
    }

    /**
     * The listener runs after every refresh, whether setFriends or an outside caller triggered it.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listener != null) {
            listener.onNotifyEnd();
        }
    }

    /**
     * Replaces any listener taken from the context; passing null stops the callbacks.
     */
    public void setOnNotifyEndListener(OnNotifyEndListener listener) {
        this.listener = listener;
    }

    public interface OnNotifyEndListener {
        public void onNotifyEnd();
    }
}
