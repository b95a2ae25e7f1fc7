// Stands in for Umeng's analytics agent: records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void d(Context context) {}
    public static void e(boolean enabled) {}
    public static void onEvent(Context context, String eventId, String label) {}
    /**
     * No session timing, unlike Umeng's agent.
     */
    public static void onResume(Context context) {}
    public static void onPause(Context context) {}
    public static void onKillProcess(Context context) {}
}
