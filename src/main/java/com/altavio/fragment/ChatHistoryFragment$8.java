/*
 * Comparator over (time, conversation) pairs that puts newer times first. It returns 1 when the
 * second time is larger, -1 when it is smaller and 0 when they are equal. For example, times 5 and
 * 9 give 1, which places 9 ahead.
 */
package com.altavio.fragment;

import android.util.Pair;

import com.easemob.chat.EMConversation;

import java.util.Comparator;

class ChatHistoryFragment$8 implements Comparator {
   final ChatHistoryFragment fragment;

   ChatHistoryFragment$8(final ChatHistoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public int compare(Object first, Object second) {
      return this.compareByTime((Pair)first, (Pair)second);
   }

   public int compareByTime(Pair<Long, EMConversation> con1, Pair<Long, EMConversation> con2) {
      con1.second.getUserName();
      con2.second.getUserName();
      return con1.first.longValue() == con2.first.longValue() ? 0 : (con2.first.longValue() > con1.first.longValue() ? 1 : -1);
   }
}
