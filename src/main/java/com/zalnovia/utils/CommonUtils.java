/*
 * Static helpers for an Android chat client: checking for an active network, checking whether
 * external storage is mounted, turning an EMMessage into a short preview string, and reading the
 * class name of the top running activity. The methods share no state. getMessageDigest resolves
 * its labels through getResourceString, so it needs a Context whose resources define every
 * referenced string.
 */
package com.zalnovia.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.altavio.R;

import java.util.List;

public class CommonUtils {

	private static final String TAG = "CommonUtils";

	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context yields false rather than an exception, and a device with no active
		// network also yields false through the null NetworkInfo check.
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			} else {
				return false;
			}
		}
		return false;
	}

	public static boolean isSdCardMounted() {
    	// Compares the state string against MEDIA_MOUNTED only, so a read-only mount or any other
    	// state counts as not mounted.
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
    
	/**
     * 根据消息内容和消息类型获取消息内容提示
     * 
     * @param message
     * @param context
     * @return
     */
	public static String getMessageDigest(EMMessage message, Context context) {
        String digest = "";
        switch (message.getType()) {
	        case LOCATION: 
	            // A received location returns its label at once. A sent one takes the prefix label
	            // and reaches the common return, which gives the same string.
	            if (message.direct == EMMessage.Direct.RECEIVE) {
	                digest = getResourceString(context, R.string.location_recv);
	                return digest;
	            } else {
	                digest = getResourceString(context, R.string.location_prefix);
	            }
	            break;
	        case IMAGE: 
	            digest = getResourceString(context, R.string.picture);
	            break;
	        case VOICE:
	            digest = getResourceString(context, R.string.voice);
	            break;
	        case VIDEO:
	            digest = getResourceString(context, R.string.video);
	            break;
	        case TXT:
                // Text messages whose voice-call attribute is true (a missing attribute counts as
                // false) get the voice_call label placed directly before the body text. Other text
                // messages return the body unchanged.
                if(!message.getBooleanAttribute(Constant.isVoiceCall, false)) {
    	            TextMessageBody txtBody = (TextMessageBody) message.getBody();
    	            digest = txtBody.getMessage();
                }else{
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = getResourceString(context, R.string.voice_call) + txtBody.getMessage();
                }
	            break;
	        case FILE: 
	        	digest = getResourceString(context, R.string.file);
	            break;
	        default:
	            // Types not listed here log an error and return an empty string instead of
	            // throwing.
	            EMLog.e(TAG, "error, unknow type");
	            return "";
        }

        return digest;
    }
    
    static String getResourceString(Context context, int resId) {
    	return context.getResources().getString(resId);
    }
    
    /**
     * 获取栈顶Activity名称
     * 
     * @param context
     * @return
     */
    public static String getTopActivityName(Context context){
        String topActivityClassName="";
        ActivityManager activityManager =(ActivityManager) (context.getSystemService(android.content.Context.ACTIVITY_SERVICE )) ;
        // Asks for a single task, so entry 0's top activity is the one reported. A null or empty
        // list leaves the empty string as the result.
        List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1) ;
        if(runningTaskInfos != null && !runningTaskInfos.isEmpty()){
            ComponentName componentName=runningTaskInfos.get(0).topActivity;
            topActivityClassName=componentName.getClassName();
        }
        return topActivityClassName;
    }
}
