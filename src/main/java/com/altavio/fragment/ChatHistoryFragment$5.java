/*
 * Hides the soft keyboard on any touch of the list. Returning false lets the list still scroll and
 * handle clicks.
 */
package com.altavio.fragment;

import android.view.MotionEvent;
import android.view.View;

class ChatHistoryFragment$5 implements View.OnTouchListener {
   final ChatHistoryFragment fragment;

   ChatHistoryFragment$5(final ChatHistoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      this.fragment.hideKeyboard();
      return false;
   }
}
