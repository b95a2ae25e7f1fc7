/*
 * Clear-button handler. Emptying the text fires the field's text watcher, which resets the filter,
 * and then the keyboard is hidden.
 */
package com.altavio.fragment;

import android.view.View;

class ChatHistoryFragment$7 implements View.OnClickListener {
   final ChatHistoryFragment fragment;

   ChatHistoryFragment$7(final ChatHistoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View view) {
      this.fragment.searchEdit.getText().clear();
      this.fragment.hideKeyboard();
   }
}
