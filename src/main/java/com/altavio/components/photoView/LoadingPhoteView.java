/*
 * FrameLayout that stacks a full-size PhotoView under a ProgressBar centred over it. Both are
 * public fields so that outside code can reach them.
 */
package com.altavio.components.photoView;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/*
 * photo view with a centered ProgressBar
 */
public class LoadingPhoteView extends FrameLayout {

    public ProgressBar progressBar;
    public PhotoView photoView;

    public LoadingPhoteView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        photoView = new PhotoView(context);
        addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(false);
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        // Added after the photo view so it is drawn on top of the image.
        addView(progressBar);
    }


}
