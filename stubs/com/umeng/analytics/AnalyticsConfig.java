// Stands in for Umeng's analytics settings: nothing is recorded, so nothing to set.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static void a(boolean enabled) {}
}
