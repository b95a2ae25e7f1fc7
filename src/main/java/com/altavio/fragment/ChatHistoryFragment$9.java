/*
 * Casts each Volley response to String and passes it to handleResponse, whose body is empty.
 */
package com.altavio.fragment;

import com.android.volley.Response;

class ChatHistoryFragment$9 implements Response.Listener {
   final ChatHistoryFragment fragment;

   ChatHistoryFragment$9(final ChatHistoryFragment fragment) {
      this.fragment = fragment;
   }

   public void handleResponse(String result) {
   }

   @Override
   public void onResponse(Object response) {
      this.handleResponse((String)response);
   }
}
