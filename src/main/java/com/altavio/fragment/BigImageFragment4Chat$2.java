/*
 * Download callback that logs progress and, on success or error, posts the matching task to the
 * main looper so the view updates run on the UI thread.
 */
package com.altavio.fragment;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.util.EMLog;

import java.io.File;

class BigImageFragment4Chat$2 implements EMCallBack {
   final BigImageFragment4Chat fragment;

   BigImageFragment4Chat$2(final BigImageFragment4Chat fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onError(int errorCode, String message) {
      EMLog.e("HC_IM", "offline file transfer error:" + message);
      // Removes a partly written file so a failed download does not leave a broken image at
      // localPath.
      File file = new File(this.fragment.localPath);
      if(file.exists() && file.isFile()) {
         file.delete();
      }

      Handler handler = new Handler(Looper.getMainLooper());
      BigImageFragment4Chat$2$2 task = new BigImageFragment4Chat$2$2(this);
      handler.post(task);
   }

   @Override
   public void onProgress(int progress, String status) {
      EMLog.d("HC_IM", "Progress: " + progress);
   }

   @Override
   public void onSuccess() {
      Handler handler = new Handler(Looper.getMainLooper());
      BigImageFragment4Chat$2$1 task = new BigImageFragment4Chat$2$1(this);
      handler.post(task);
   }
}
