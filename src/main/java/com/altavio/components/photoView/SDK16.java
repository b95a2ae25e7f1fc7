/*
 * Calls View.postOnAnimation, which exists only from API 16, so callers must check the SDK version
 * before using it.
 */
package com.altavio.components.photoView;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {

	public static void postOnAnimation(View view, Runnable runnable) {
		view.postOnAnimation(runnable);
	}
}
