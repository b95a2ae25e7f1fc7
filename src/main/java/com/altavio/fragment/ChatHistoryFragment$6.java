/*
 * Search watcher. Each text change filters the adapter by the whole current text and shows the
 * clear button only while the text is non-empty. Here 0 is View.VISIBLE and 4 is View.INVISIBLE,
 * which keeps the button's space in the layout.
 */
package com.altavio.fragment;

import android.text.Editable;
import android.text.TextWatcher;

class ChatHistoryFragment$6 implements TextWatcher {
   final ChatHistoryFragment fragment;

   ChatHistoryFragment$6(final ChatHistoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void afterTextChanged(Editable editable) {
   }

   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
      this.fragment.adapter.getFilter().filter(text);
      if(text.length() > 0) {
         this.fragment.clearButton.setVisibility(0);
      } else {
         this.fragment.clearButton.setVisibility(4);
      }
   }
}
