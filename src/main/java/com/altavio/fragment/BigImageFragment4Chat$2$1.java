/*
 * Main-thread task for a finished download: decodes the downloaded file scaled to the screen size,
 * then either shows and caches the bitmap or shows a fallback picture and a failure toast, and
 * reports the result to the status listener in both cases.
 */
package com.altavio.fragment;

import android.util.DisplayMetrics;

import com.renrelin.frame.utils.T;
import com.easemob.util.ImageUtils;
import com.zalnovia.utils.ImageCache;
import com.altavio.R;

class BigImageFragment4Chat$2$1 implements Runnable {
   final BigImageFragment4Chat$2 callback;

   BigImageFragment4Chat$2$1(final BigImageFragment4Chat$2 callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      DisplayMetrics metrics = new DisplayMetrics();
      // Reads the screen size through the fragment's activity field, so the fragment must still be
      // attached when this runs.
      this.callback.fragment.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      int width = metrics.widthPixels;
      int height = metrics.heightPixels;
      BigImageFragment4Chat fragment = this.callback.fragment;
      fragment.bitmap = ImageUtils.decodeScaleImage(fragment.localPath, width, height);
      if(fragment.bitmap == null) {
         fragment.photoView.setImageResource(R.drawable.signin_local_gallry);
         // 8 is View.GONE, so the progress bar also gives up its layout space.
         fragment.progressBar.setVisibility(8);
         T.showShort(fragment.activity, "加载大图失败");
         fragment.notifyStatus(fragment.position, false);
      } else {
         fragment.photoView.setImageBitmap(fragment.bitmap);
         // The cache key is the downloaded file path, so a later lookup finds this bitmap only
         // under that exact path.
         ImageCache.getInstance().put(fragment.localPath, fragment.bitmap);
         fragment.imageLoaded = true;
         fragment.progressBar.setVisibility(8);
         fragment.notifyStatus(fragment.position, true);
      }
   }
}
