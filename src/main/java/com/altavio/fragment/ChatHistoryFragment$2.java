/*
 * Click listener for the connection-error bar. It opens the system settings screen only when the
 * bar shows the current-network message string; with any other message the click does nothing.
 */
package com.altavio.fragment;

import android.content.Intent;
import android.view.View;

import com.altavio.R;

class ChatHistoryFragment$2 implements View.OnClickListener {
   final ChatHistoryFragment fragment;

   ChatHistoryFragment$2(final ChatHistoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      if(this.fragment.activity.getString(R.string.the_current_network).equals(this.fragment.errorMessage.getText())) {
         Intent intent = new Intent("android.settings.SETTINGS");
         this.fragment.activity.startActivity(intent);
      }

   }
}
