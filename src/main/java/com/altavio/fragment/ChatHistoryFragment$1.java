/*
 * Handler that logs a change and redraws the conversation adapter of the fragment it was built
 * with, for any message it receives.
 */
package com.altavio.fragment;

import android.os.Handler;
import android.os.Message;

import com.renrelin.frame.utils.LogUtil;

class ChatHistoryFragment$1 extends Handler {
   final ChatHistoryFragment fragment;

   ChatHistoryFragment$1(final ChatHistoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void handleMessage(Message message) {
      LogUtil.log("HC_IM", "---ChatHistoryPage---观察到数据变化，更新");
      this.fragment.adapter.notifyDataSetChanged();
   }
}
