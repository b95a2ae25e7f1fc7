/*
 * Static helpers that build, post and cancel status-bar notifications through NotificationManager.
 * Both builders give the notification a PendingIntent that opens the given activity class, and
 * both post it at once, using the object's hashCode() as the notification id. notifyNotification
 * and cancelNotification use that same hashCode(), so callers must keep the returned Notification
 * object to update or remove the entry.
 */
package com.renrelin.frame.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * @title 通知消息操作类
 */
public class NotificationUtil
{

    /**
     * 通过Intent创建一个自定义的通知
     * 
     * @param context
     *            上下文
     * @param noticon
     *            图标
     * @param icontentInfo
     *            通知消息内容
     * @param contentTitle
     *            通知标题
     * @param contentText
     *            通知内容
     * @param cls
     *            跳转到指定的页面
     */
    public static Notification createNotificationWithIntent(Context context, int noticon,
            CharSequence icontentInfo, CharSequence contentTitle, CharSequence contentText,
            Class<?> cls)
    {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification itification = new Notification();
        Intent intent = new Intent(context, cls);
        // With request code 0 and no flags, calls for the same activity class get back an equal
        // PendingIntent rather than separate ones.
        PendingIntent contentItent = PendingIntent.getActivity(context, 0, intent, 0);
        itification.icon = noticon;
        itification.tickerText = icontentInfo;
        // setLatestEventInfo fills in the standard title and text layout and the tap intent in one
        // call.
        itification.setLatestEventInfo(context, contentTitle, contentText, contentItent);
        notificationManager.notify(itification.hashCode(), itification);// 去多各标识，避免相互替换 。
        return itification;
    }

    /**
     * 通过Intent创建一个自定义的通知,布局的效果
     *
     * @param context
     *            上下文
     * @param noticon
     *            图标
     * @param icontentInfo
     *            通知消息内容
     * @param cls
     *            跳转到指定的页面
     */
    public static Notification createNotificationWithView(Context context, int noticon,
                                                           CharSequence icontentInfo, int layoutId,
                                                          Class<?> cls)
    {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This constructor sets the icon, the ticker text and the timestamp shown with the entry,
        // here the current time.
        Notification itification = new Notification(noticon,icontentInfo,System.currentTimeMillis());
        Intent intent = new Intent(context, cls);
        PendingIntent contentItent = PendingIntent.getActivity(context, 0, intent, 0);
        itification.contentIntent = contentItent;
        // The custom layout replaces the standard content; its views stay as the layout file
        // defines them, since nothing is bound to them here.
        itification.contentView = new RemoteViews(context.getApplicationContext().getPackageName(), layoutId);
        notificationManager.notify(itification.hashCode(), itification);
        return itification;
    }

    /**
     * 显示通知
     * 
     * @param context
     *            上下文
     * @param itification
     *            消息
     */
    public static void notifyNotification(Context context, Notification itification)
    {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again with the same id replaces the earlier entry instead of adding a second
        // one.
        notificationManager.notify(itification.hashCode(), itification);
    }

    /**
     * 取消通知
     * 
     * @param context
     *            上下文
     * @param itification
     *            通知消息体
     */
    public static void cancelNotification(Context context, Notification itification)
    {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by the same hashCode-based id used to post; a notification posted under a
        // different id stays.
        notificationManager.cancel(itification.hashCode());
        System.gc();
    }
}
