/*
 * Row click listener that routes a conversation by its user name. The user's own account only
 * shows a short toast with the st21 text. The "dycvisitor" name marks all its messages read and
 * opens AppointLookActivity. Any other name opens ChatActivity.
 */
package com.altavio.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.renrelin.frame.utils.IntentUtil;
import com.easemob.chat.EMConversation;
import com.zalnovia.activitys.ChatActivity;
import com.zalnovia.adapter.ChatAllHistoryAdapter;
import com.altavio.activitys.AppointLookActivity;
import com.altavio.components.CustomApplication;

class ChatHistoryFragment$4 implements AdapterView.OnItemClickListener {
   final ChatHistoryFragment fragment;
   final String st21;

   ChatHistoryFragment$4(final ChatHistoryFragment fragment, final String st21) {
      this.fragment = fragment;
      this.st21 = st21;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The row's tag must be the adapter's ViewHolder, whose name text is later sent as the
      // nickname.
      ChatAllHistoryAdapter.ViewHolder holder = (ChatAllHistoryAdapter.ViewHolder)view.getTag();
      EMConversation conversation = this.fragment.adapter.getItem(position);
      String username = conversation.getUserName();
      if(username.equals(CustomApplication.getInstance().getHxAccount())) {
         Toast.makeText(this.fragment.activity, this.st21, 0).show();
      } else if("dycvisitor".equals(username)) {
         conversation.markAllMessagesAsRead();
         IntentUtil.startActivityOf(this.fragment.activity, AppointLookActivity.class);
      } else {
         Intent intent = new Intent(this.fragment.activity, ChatActivity.class);
         // Chat rooms get chatType 3 and a groupId. Other groups get chatType 2, a groupId and the
         // group model from the application. One-to-one chats send only userId.
         if(conversation.isGroup()) {
            if(conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
               intent.putExtra("chatType", 3);
               intent.putExtra("groupId", username);
            } else {
               intent.putExtra("chatType", 2);
               intent.putExtra("groupId", username);
               intent.putExtra("groupModel", CustomApplication.getInstance().getGroup(username));
            }
         } else {
            intent.putExtra("userId", username);
         }

         intent.putExtra("nickname", holder.name.getText().toString());
         this.fragment.activity.startActivity(intent);
      }
   }
}
