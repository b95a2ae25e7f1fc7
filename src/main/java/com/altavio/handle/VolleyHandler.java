/*
 * Holds one app-wide Volley request queue in a static field. init must run before getRequestQueue
 * is used.
 */
package com.altavio.handle;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyHandler {

    public static RequestQueue requestQueue;

    /**
     * Each call builds a new queue and replaces the previous reference.
     */
    public static void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            // This is thrown when init has not been called yet.
            throw new IllegalStateException("RequestQueue null");
        }
    }


}
