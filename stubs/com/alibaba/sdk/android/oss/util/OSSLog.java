// Stands in for the old Aliyun OSS SDK's log switch.
package com.alibaba.sdk.android.oss.util;

import android.util.Log;

public class OSSLog {
    private static boolean enabled;

    public static void enableLog() {
        enabled = true;
    }

    public static void logD(String message) {
        if (enabled) Log.d("OSS", message);
    }
}
