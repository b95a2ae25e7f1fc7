/*
 * Shows a short summary of recent blog posts: a title, a count and one row of thumbnails. setData
 * resets the row and, when there are images, registers a global layout listener. The listener
 * waits until the row has a width, adds as many thumbnails as fit, capped at 3 for the user's own
 * posts and 4 for others, and then removes itself. Each thumbnail carries its image model as a
 * tag, and onClick opens the detail screen for that image's blog id.
 */
package com.altavio.components.myview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.altavio.R;
import com.altavio.activitys.XxsDetailNewActivity;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.LastBlogImagesModel;

import java.util.ArrayList;

/**
 * 动态的简略视图：标题、数量和一行缩略图
 */
public class NewStateSimpleView extends LinearLayout implements View.OnClickListener {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_count)
    TextView tvCount;
    @Bind(R.id.ll_pics)
    LinearLayout llPics;

    Context context;
    /**
     * Static but recomputed from the context in every init: 46 dp per thumbnail and 4 dp between
     * them.
     */
    static int itemSize;
    static int itemSpacing;

    private boolean isMine;
    /**
     * The listener registered by the latest setData call; older listeners compare themselves to it
     * and remove themselves.
     */
    private ViewTreeObserver.OnGlobalLayoutListener picsLayoutListener;

    public NewStateSimpleView(Context context) {
        super(context);
        init(context);
    }

    public NewStateSimpleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        inflate(context, R.layout.view_new_state_simple, this);
        ButterKnife.bind(this);

        itemSize = DeviceUtil.dpToPx(context, 46);
        itemSpacing = DeviceUtil.dpToPx(context, 4);
    }


    public void setData(final boolean isMine, final ArrayList<LastBlogImagesModel> images) {
        this.isMine = isMine;
        // Old thumbnails are cleared, and the null field makes any listener still pending from an
        // earlier call remove itself without adding views.
        llPics.removeAllViews();
        picsLayoutListener = null;
        setVisibility(VISIBLE);

        // With no images, the user's own view stays visible and shows the prompt to post; anyone
        // else's view is hidden.
        if (images == null || images.isEmpty()) {
            if (isMine)
                tvCount.setText("发布第一条个人动态");
            else
                setVisibility(GONE);
        } else {
            tvTitle.setText(isMine ? "我的动态" : "个人动态");
            tvTitle.setTextColor(getResources().getColor(isMine ? R.color.C14 : R.color.C11));

            tvCount.setText(String.format("%d", images.size()));

            // 等宽度确定后，按可容纳的数量添加缩略图
            llPics.getViewTreeObserver().addOnGlobalLayoutListener(picsLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (this != picsLayoutListener) {
                        llPics.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        return;
                    }
                    int ll_width = llPics.getWidth();
                    // While the width is still 0, the listener stays registered and tries again on
                    // the next layout pass.
                    if (ll_width > 0) {
                        LinearLayout.LayoutParams ppp1 = new LinearLayout.LayoutParams(itemSize, itemSize);
                        LinearLayout.LayoutParams ppp2 = new LinearLayout.LayoutParams(itemSpacing, LayoutParams.MATCH_PARENT);

                        int maxSize = Math.min(images.size(), isMine ? 3 : 4);
                        // n thumbnails need n-1 gaps, so one spacing is added to the width before
                        // dividing. E.g. 300 px wide, 138 px items, 12 px gaps: 312 / 150 = 2
                        // thumbnails.
                        int count = Math.min((ll_width + itemSpacing) / (itemSize + itemSpacing), maxSize);
                        for (int i = 0; i < count; i++) {
                            RoundedImageView img = new RoundedImageView(context);
                            img.setLayoutParams(ppp1);
                            img.setCornerRadius(context.getResources().getDimension(R.dimen.app_corners));
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            img.setOnClickListener(NewStateSimpleView.this);

                            LastBlogImagesModel image = images.get(i);
                            // An image with no url is skipped but still uses up its index, so the
                            // row can hold fewer than count thumbnails.
                            if (image != null && !TextUtils.isEmpty(image.getImgUrl())) {
                                FileUtils.showImage(img, "http://images.host.example" + image.getImgUrl(), FileUtils.createDisplayOptions(R.drawable.default_image));
                                img.setTag(image);
                                llPics.addView(img);

                                // A spacer follows each thumbnail except the one at the last
                                // index.
                                if (i != count - 1) {
                                    View view = new View(context);
                                    view.setLayoutParams(ppp2);
                                    llPics.addView(view);
                                }
                            }
                        }
                        llPics.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        Object obj = v.getTag();
        // Only views tagged with an image model react, which are the thumbnails added in setData.
        if (obj != null && obj instanceof LastBlogImagesModel) {
            LastBlogImagesModel image = (LastBlogImagesModel) obj;
            XxsDetailNewActivity.start(context, null, image.getBlogId());
        }
    }
}
