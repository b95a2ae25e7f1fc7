/*
 * Volley error listener with an empty body, so a failed request has no visible effect.
 */
package com.altavio.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class ChatHistoryFragment$10 implements Response.ErrorListener {
   final ChatHistoryFragment fragment;

   ChatHistoryFragment$10(final ChatHistoryFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onErrorResponse(VolleyError error) {
   }
}
