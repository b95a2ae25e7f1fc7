/*
 * Card that shows one activity item as an image, a label and a title, all inflated from a layout.
 * updateLayout should run before setViewData, because setViewData picks the label text from the
 * official flag that updateLayout stores. A click on the card goes to an OnActivityClickListener.
 * That listener is taken from the context when the context implements the interface, and
 * setOnActivityClickListener can replace it.
 */
package com.altavio.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.easemob.util.DensityUtil;
import com.altavio.R;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.ActivitiesModel;
import com.nostra13.universalimageloader.utils.L;

import java.util.Map;

public class ActivityView extends LinearLayout {
    private RoundedImageView imageView;
    private LinearLayout rootLayout;
    private TextView activityLabel;
    private TextView titleView;
    /**
     * Package-private. While it is null, clicks do nothing.
     */
    OnActivityClickListener clickListener;
    private boolean official;

    public ActivityView(Context context) {
        super(context);
        initView(context);
    }

    public ActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.item_find_activity_view, this);
        setFocusable(true);
        imageView = (RoundedImageView) findViewById(R.id.img_activity_pic);
        rootLayout = (LinearLayout) findViewById(R.id.ll_activity_content_root);
        activityLabel = (TextView) findViewById(R.id.tv_activity);
        titleView = (TextView) findViewById(R.id.tv_activity_title);
        // Lets a hosting activity get clicks without any wiring. A later
        // setOnActivityClickListener call overrides it.
        if (context instanceof OnActivityClickListener) {
            clickListener = (OnActivityClickListener) context;
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after init still receives the
                // click.
                if (ActivityView.this.clickListener != null) {
                    ActivityView.this.clickListener.onActivityClick();
                }
            }
        });
    }

    /**
     * The image height is 169/360 of the usable width, using integer division. On a 1080 px screen
     * an official item gets 1080*169/360 = 507 px. A non-official item first loses 6 dp on each
     * side, so if 12 dp is 36 px it gets (1080-36)*169/360 = 490 px.
     */
    public void updateLayout(Context context, boolean official) {
        this.official = official;
        RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The cast requires the image's parent in the inflated layout to be a RelativeLayout; any
        // other parent makes it throw.
        RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (official) {
            imageLayoutParams.height = DeviceUtil.getScreenWidth(context) * 169 / 360;
            imageView.setLayoutParams(imageLayoutParams);
            // Official images get square corners. The other branch leaves the corner radius
            // unchanged.
            imageView.setCornerRadius(0f);
            L.i("屏幕宽度为：" + DeviceUtil.getScreenWidth(context) + "官方图片 宽度为：" + imageLayoutParams.width + "高度为:" + imageLayoutParams.height);
            int mar = DensityUtil.dip2px(context, 17);
            rootLayoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.img_activity_pic);
            rootLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_activity_pic);
            rootLayoutParams.setMargins(mar, DensityUtil.dip2px(context, 16), mar, 0);
            // Official items hide the text block that overlays the image.
            rootLayout.setVisibility(GONE);
        } else {
            imageLayoutParams.height = (DeviceUtil.getScreenWidth(context) - DeviceUtil.dpToPx(context, 6 * 2)) * 169 / 360;
            imageView.setLayoutParams(imageLayoutParams);
            L.i("推荐图片 宽度为：" + imageLayoutParams.width + "高度为:" + imageLayoutParams.height);
            int mar = DensityUtil.dip2px(context, 11);
            // For non-official items, the text block sits over the image's bottom-left corner with
            // 11 dp margins and is made visible.
            rootLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.img_activity_pic);
            rootLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_activity_pic);
            rootLayoutParams.setMargins(mar, 0, mar, mar);
            rootLayout.setVisibility(VISIBLE);
            rootLayout.setLayoutParams(rootLayoutParams);
        }
    }

    /**
     * A null model leaves the view unchanged. The image URL is a fixed host prefix plus the
     * "0_300" entry of the first compression map. With no compression list, null is passed
     * together with the default-picture display options.
     */
    public void setViewData(ActivitiesModel activity) {
        if (activity != null) {
            String imageUrl = null;
            if (activity.getImagesCompression() != null && activity.getImagesCompression().size() > 0) {
                imageUrl = "http://images.example" + (String) ((Map) activity.getImagesCompression().get(0)).get("0_300");
            }
            FileUtils.showImage(imageView, imageUrl, FileUtils.createDisplayOptions(R.drawable.moren_pic_300_300));
            // Reads the flag stored by the last updateLayout call; before any call it is false, so
            // the label shows the non-official text.
            activityLabel.setText(official ? "官方" : "推荐");
            titleView.setText(activity.getSubject());
        }
    }

    public void setOnActivityClickListener(OnActivityClickListener listener) {
        this.clickListener = listener;
    }


    public interface OnActivityClickListener {
        public void onActivityClick();
    }

}
