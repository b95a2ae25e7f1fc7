/*
 * Main-thread task for a failed download: shows the placeholder drawable, hides the progress bar
 * with View.GONE (8), shows a failure toast and reports false to the status listener.
 */
package com.altavio.fragment;

import com.renrelin.frame.utils.T;

class BigImageFragment4Chat$2$2 implements Runnable {
   final BigImageFragment4Chat$2 callback;

   BigImageFragment4Chat$2$2(final BigImageFragment4Chat$2 callback) {
      this.callback = callback;
   }

   @Override
   public void run() {
      BigImageFragment4Chat fragment = this.callback.fragment;
      fragment.photoView.setImageResource(fragment.placeholderRes);
      fragment.progressBar.setVisibility(8);
      T.showShort(fragment.activity, "加载大图失败");
      fragment.notifyStatus(fragment.position, false);
   }
}
