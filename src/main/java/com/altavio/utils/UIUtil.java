/*
 * Closes a progress dialog once a server answer arrives, reading the answer's error part through
 * JSONUtil.parseErrorModel. The two Activity overloads route to the same Context method.
 */
package com.altavio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.renrelin.frame.components.DialogUtil;
import com.altavio.models.ErrorModel;

import org.json.JSONObject;

/**
 * 处理服务器应答的 error: 关掉进度框, 失败时提示 err_msg
 */
public class UIUtil {

	public static void handleResult(Context context, JSONObject json, AlertDialog dialog) {
		try {
			ErrorModel error = JSONUtil.parseErrorModel(json);
			if (error.success) {
				DialogUtil.dismissDialog(context, dialog);
			} else {
				DialogUtil.dismissDialogWithMessage(context, dialog, error.message);
			}
		} catch (Exception e) {
			// A throw from parsing lands here, so the dialog is still dismissed, using
			// DialogUtil's error form instead of a server message.
			DialogUtil.dismissDialogWithError(context, dialog);
		}
	}

	public static void handleListResult(Activity activity, JSONObject json, AlertDialog dialog) {
		handleResult(activity, json, dialog);
	}

	public static void handleResponse(Activity activity, JSONObject json, AlertDialog dialog) {
		handleResult(activity, json, dialog);
	}
}
