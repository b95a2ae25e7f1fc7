// Stand-in for the Baidu map SDK's BaiduMapNavigation: opens navigation in the Baidu Maps app when one is
// installed and reports false when none is.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
    private static boolean supportWebNavi = true;

    public static void setSupportWebNavi(boolean support) {
        supportWebNavi = support;
    }

    public static boolean openBaiduMapNavi(NaviParaOption para, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin=latlng:"
                + para.startPoint.latitude + "," + para.startPoint.longitude + "|name:" + para.startName
                + "&destination=latlng:" + para.endPoint.latitude + "," + para.endPoint.longitude
                + "|name:" + para.endName + "&mode=driving"));
        if (intent.resolveActivity(context.getPackageManager()) == null) return false;
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
