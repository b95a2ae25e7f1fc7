/*
 * Decodes a local image scaled to the given width and height and shows it in a PhotoView, with a
 * progress bar visible while this runs. AsyncTask calls onPreExecute and onPostExecute on the main
 * thread and doInBackground on a worker thread, so only the decode runs off the UI thread. A
 * decoded bitmap is stored in ImageCache under its file path before it is shown. When decoding
 * gives null, a placeholder drawable is shown and nothing is cached.
 */
package com.zalnovia.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.altavio.R;
import com.altavio.components.photoView.PhotoView;
import com.easemob.util.ImageUtils;
import com.zalnovia.utils.ImageCache;

/** Decodes a local chat picture scaled to the given size off the main thread, caches it under its path and shows it. */
public class LoadLocalBigImgTask extends AsyncTask<Void, Void, Bitmap> {

    private final Activity activity;
    private final String path;
    private final PhotoView photoView;
    private final ProgressBar progressBar;
    private final int width;
    private final int height;

    public LoadLocalBigImgTask(Activity activity, String path, PhotoView photoView, ProgressBar progressBar, int width,
                               int height, int position) {
        this.activity = activity;
        this.path = path;
        this.photoView = photoView;
        this.progressBar = progressBar;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onPreExecute() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Null here, for a file that cannot be decoded, leads to the placeholder branch below.
        return ImageUtils.decodeScaleImage(path, width, height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        progressBar.setVisibility(View.GONE);
        // The progress bar is hidden before this check, so it is gone even when the screen is
        // closing. In that case the bitmap is neither cached nor shown.
        if (activity.isFinishing()) return;
        if (bitmap != null) {
            ImageCache.getInstance().put(path, bitmap);
            photoView.setImageBitmap(bitmap);
        } else {
            photoView.setImageResource(R.drawable.signin_local_gallry);
        }
    }
}
