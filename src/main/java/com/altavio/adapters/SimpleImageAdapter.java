/*
 * Shows a row of square image thumbnails for LastBlogImagesModel items, building each cell in code
 * as a RelativeLayout around one ImageView. setItems turns the models into a list of image paths,
 * preferring the "300_300" compressed version, and getView loads the path at the row's position
 * with a placeholder image. Thumbnail size and spacing are converted from dp to pixels in the
 * constructor and kept in static fields.
 */
package com.altavio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.altavio.R;
import com.altavio.components.dialog.ShowImgDialog;
import com.altavio.models.LastBlogImagesModel;

import java.util.ArrayList;
import java.util.List;

public class SimpleImageAdapter extends CommonAdapter {
    private Context context;
    /**
     * These static fields are set again by every constructor call from the given context's
     * density, so all instances share the last computed values.
     */
    private static int imageWidth;
    private static int imageSpacing;
    public ArrayList<String> imageUrls;
    private ShowImgDialog imageDialog;

    public SimpleImageAdapter(Context context) {
        super();
        this.context = context;
        imageWidth = DeviceUtil.dpToPx(context, 68);
        imageSpacing = DeviceUtil.dpToPx(context, 10);
    }

    @Override
    public void setItems(List<?> list) {
        super.setItems(list);
        // imageUrls is rebuilt only for a non-empty list, one entry per item in the same order;
        // getView indexes into it by position.
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            imageUrls = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                LastBlogImagesModel single = (LastBlogImagesModel) list.get(i);
                // When the compression map is missing, or its "300_300" entry is empty, the full
                // image path is used instead.
                String imageUrl = single.getCompressionImgUrl() == null ? single.getImgUrl() : (TextUtils.isEmpty(single.getCompressionImgUrl().get("300_300")) ? single.getImgUrl() : single.getCompressionImgUrl().get("300_300"));
                imageUrls.add(imageUrl);
            }
        }
    }

    /**
     * Adding items does nothing here, so only setItems fills imageUrls.
     */
    @Override
    public void addItems(List<?> list) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        // A new cell is a RelativeLayout with a single ImageView of 68dp by 68dp and a 10dp right
        // margin. A recycled cell reuses that view as child 0.
        if (convertView == null) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            convertView = relativeLayout;
            imageView = new ImageView(context);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
            lp.rightMargin = imageSpacing;
            imageView.setLayoutParams(lp);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            relativeLayout.addView(imageView);
        } else {
            imageView = (ImageView) ((RelativeLayout) convertView).getChildAt(0);
        }
		// Loads the image again on each call, including for recycled cells, showing the 300x300
		// default picture as the placeholder.
		FileUtils.showImage(imageView, "http://images.rides.example"+imageUrls.get(position), FileUtils.createDisplayOptions(R.drawable.moren_pic_300_300));
        return convertView;

    }
}
