// Stands in for Umeng's update agent: the check finds no newer version, so nothing is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void c(Context context) {}
}
