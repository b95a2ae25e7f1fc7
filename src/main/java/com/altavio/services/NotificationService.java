/*
 * Polls a server once a minute for pending messages of the user whose ID is saved in shared
 * preferences, and posts a system notification for each message that has content. A static started
 * flag makes repeated start commands share one Timer. onDestroy cancels that Timer and clears the
 * flag, so a later start can schedule a new one. Replies are JSON with an error object and a list
 * of messages, and anything else is only logged.
 */
package com.altavio.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.NotificationUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;
import com.altavio.models.NotificationModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service
{
    private final String TAG = "NotificationService";

    /**
     * Static, so it holds across service instances in the same process.
     */
    private static boolean started = false;

    SharedPreferences preferences = null;

    private Timer timer = null;
    private TimerTask timerTask = null;

    public NotificationService()
    {
        super();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Mode 0 keeps the preferences private to the app; the userId key here both gates and
        // parameterizes every poll.
        preferences = getSharedPreferences("Letu", 0);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(!started)
        {
            started = true;

            timer = new Timer("time");
            timerTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // The request is skipped while no user ID is saved, so polling keeps running
                    // but sends nothing until one appears.
                    if(!StringUtil.isEmpty(preferences.getString("userId", "")))
                        fetchNotifications();
                }
            };
            // The first run fires immediately, then every 60000 ms (once a minute) on the Timer's
            // own thread.
            timer.schedule(timerTask, 0, 60000);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onRebind(Intent intent)
    {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        timerTask.cancel();
        timer.cancel();
        // Reset so that the next onStartCommand creates a fresh timer.
        started = false;

        super.onDestroy();
    }

    final void fetchNotifications()
    {
        String url = "http://app.service.example:8082/api.ashx?method=Message.AndroidPush&userid=" + preferences.getString("userId", "");
        HttpManage.sendRequest(this, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String result)
            {
                parseNotifications(result);
            }

            public void parseNotifications(String result)
            {
                if(result!=null){
                    try{
                        JSONObject rootJSON = new JSONObject(result);

                        JSONObject errorJSON = rootJSON.getJSONObject("error");
                        // err_code 0 means success; any other value logs err_msg and shows
                        // nothing.
                        if(errorJSON.getInt("err_code") == 0){
                            JSONArray jsonArray = rootJSON.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NotificationModel notificationModel = new NotificationModel();
                                notificationModel.setDatas(jsonArray.getJSONObject(i));

                                // Entries whose content is empty or the literal text "null" are
                                // skipped without a notification.
                                if(StringUtil.isEmpty(notificationModel.getContent()) || notificationModel.getContent().equals("null"))
                                    continue;
                                // The hash of the value returned for the new notification is
                                // stored in the static notificationId.
                                notificationId = NotificationUtil.createNotificationWithIntent(NotificationService.this,
                                        R.drawable.app_icon,"您有新消息", notificationModel.getContent(),
                                        notificationModel.getContent(),NotificationService.class).hashCode();
                                LogUtil.error("System.out","notificationMsg"+notificationModel.getContent());
                            }
                        }else{
                            String errMsg = errorJSON.getString("err_msg");
                            LogUtil.error(TAG,errMsg);
                        }
                    } catch (JSONException e) {
                        LogUtil.error(TAG,e.getMessage());
                    }
                }else{
                    LogUtil.error(TAG,"连接网络失败！");
                }
            }
        },
        new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                // Network and HTTP errors from the request end here with only a log line.
                LogUtil.error(TAG, "连接网络失败！");
            }
        });
    }

    static int notificationId = 0;
}
