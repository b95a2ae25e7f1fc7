/*
 * Lists conversations and narrows them by a search query without touching the caller's list: all
 * keeps that list, shown holds the subset that refilter builds, and getCount and getItem read only
 * shown. Every notifyDataSetChanged rebuilds shown first, whether it comes from the caller after
 * changing its list or from the filter after a new query, so the rows match the current list and
 * query. The filter does no matching itself; it only hands the typed text over to the UI thread.
 */
package com.zalnovia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altavio.R;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.zalnovia.utils.CommonUtils;
import com.zalnovia.utils.SmileUtils;
import com.zalnovia.utils.UserUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Conversation rows (avatar, name, last message, time, unread count). The caller's list stays the adapter's list;
 * the search filter only narrows what is shown.
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

    private final List<EMConversation> all;
    private final List<EMConversation> shown = new ArrayList<EMConversation>();
    /**
     * Current search text; empty means every conversation is shown.
     */
    private CharSequence query = "";
    private Filter filter;

    public ChatAllHistoryAdapter(Context context, int textViewResourceId, List<EMConversation> objects) {
        super(context, textViewResourceId, objects);
        all = objects;
        // Fills shown up front, because getCount reads shown and the list would otherwise look
        // empty until the first notification.
        refilter();
    }

    private void refilter() {
        shown.clear();
        // Matching ignores case and surrounding spaces: a query of " Al " becomes "al" and keeps a
        // conversation whose display name is "Sally" or whose user name contains "al", while a
        // blank query keeps all.
        String q = query.toString().trim().toLowerCase();
        for (EMConversation c : all) {
            String name = UserUtils.getDisplayName(getContext(), c.getUserName());
            if (q.length() == 0 || name.toLowerCase().contains(q) || c.getUserName().toLowerCase().contains(q)) {
                shown.add(c);
            }
        }
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public EMConversation getItem(int position) {
        return shown.get(position);
    }

    /**
     * Rebuilding here keeps shown in step with all, because the caller edits the same list object
     * this adapter was given.
     */
    @Override
    public void notifyDataSetChanged() {
        refilter();
        super.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    results.values = constraint == null ? "" : constraint.toString();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread, so query and shown are changed only on the thread
                    // that draws the list.
                    query = (CharSequence) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.row_chat_history, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.unreadLabel = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // position indexes the filtered rows, not the caller's list.
        EMConversation conversation = getItem(position);
        String username = conversation.getUserName();
        if (conversation.isGroup()) {
            UserUtils.loadGroupAvatar(getContext(), username, holder.avatar);
        } else {
            UserUtils.loadAvatar(getContext(), username, holder.avatar);
        }
        holder.name.setText(UserUtils.getDisplayName(getContext(), username));
        int unread = conversation.getUnreadMsgCount();
        holder.unreadLabel.setText(String.valueOf(unread));
        // INVISIBLE rather than GONE keeps the label's space, so rows look the same with or
        // without unread messages.
        holder.unreadLabel.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
        EMMessage last = conversation.getLastMessage();
        if (last != null) {
            holder.message.setText(SmileUtils.getSmiledText(getContext(), CommonUtils.getMessageDigest(last, getContext())));
            holder.time.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date(last.getMsgTime())));
        } else {
            holder.message.setText("");
            holder.time.setText("");
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView unreadLabel;
        public TextView message;
        public TextView time;
    }
}
