/*
 * Tap listener that closes the hosting activity when the photo is tapped; the tap position is
 * ignored.
 */
package com.altavio.fragment;

import android.view.View;

import com.altavio.components.photoView.PhotoViewAttacher;

class BigImageFragment4Chat$1 implements PhotoViewAttacher.OnViewTapListener {
   final BigImageFragment4Chat fragment;

   BigImageFragment4Chat$1(final BigImageFragment4Chat fragment) {
      this.fragment = fragment;
   }

   @Override
   public void onViewTap(View view, float x, float y) {
      this.fragment.getActivity().finish();
   }
}
