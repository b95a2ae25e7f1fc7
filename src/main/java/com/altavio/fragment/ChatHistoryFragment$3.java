/*
 * Long-click listener that opens the ContextMenu activity for a row, passing its position and type
 * 12345. It starts the activity with request code 12345, which onActivityResult checks. Returning
 * true consumes the press, so no normal click follows.
 */
package com.altavio.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalnovia.activitys.ContextMenu;

class ChatHistoryFragment$3 implements AdapterView.OnItemLongClickListener {
   final ChatHistoryFragment fragment;

   ChatHistoryFragment$3(final ChatHistoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      Intent intent = new Intent(this.fragment.activity, ContextMenu.class);
      intent.putExtra("position", position);
      intent.putExtra("type", 12345);
      this.fragment.startActivityForResult(intent, 12345);
      return true;
   }
}
