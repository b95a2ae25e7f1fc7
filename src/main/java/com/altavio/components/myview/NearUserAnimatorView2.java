/*
 * Shows a round avatar that cycles through a list of users above a GIF view, and can switch to a
 * timeout state. setData stores the list, restarts from the first user and posts cycleTask on the
 * main thread. Each load's finish or failure calls cycleImage, which fades the icon, advances
 * index and reposts the task a second later unless paused is set. pauseGif and resumeGif stop and
 * restart both the GIF and the cycle. showTimeout sets paused, recycles the GIF and swaps in a
 * timeout image and tip.
 */
package com.altavio.components.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.L;
import com.altavio.R;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.UserModel;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NearUserAnimatorView2 extends RelativeLayout {

    @Bind(R.id.img_user_icon)
    RoundedImageView userIcon;
    @Bind(R.id.gif_view)
    GifImageView gifView;
    @Bind(R.id.tv_timeout_tips)
    TextView tvTimeoutTips;


    ArrayList<UserModel> users;
    int index = 0;
    int count;
    /**
     * Set when cycleTask runs and cleared only by removeCycle; setData and resumeGif post the task
     * only while it is false.
     */
    boolean running;
    /**
     * Set by showTimeout and never cleared, so after a timeout no path posts cycleTask again.
     */
    private boolean paused;

    private Handler handler;

    public NearUserAnimatorView2(Context context) {
        super(context);
        initView(context);
    }

    public NearUserAnimatorView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_near_user_animator_2, this);
        ButterKnife.bind(this);
        handler = new Handler(Looper.getMainLooper());
        tvTimeoutTips.setVisibility(View.GONE);
    }

    /**
     * Null or empty input leaves the current cycle alone. Otherwise the cycle is stopped without
     * recycling the GIF, and it restarts from the first user.
     */
    public void setData(ArrayList<UserModel> models) {
        if (models == null || models.isEmpty())
            return;
        stopAnimations(false);
        users = models;
        count = models.size();
        index = 0;
        if (!running && !paused)
            handler.post(cycleTask);
    }


    /**
     * With 4 users index runs 0 to 3 and wraps to 0. When paused is set the task is not reposted,
     * so the cycle ends after this image.
     */
    final void cycleImage() {
        L.info("循环替换图片线程  开始==============");
        AlphaAnimation animation = new AlphaAnimation(1, 0.5f);
        animation.setDuration(1000);
        userIcon.startAnimation(animation);
        index++;
        if (index >= users.size()) {
            index = 0;
        }
        if (!paused)
            handler.postDelayed(cycleTask, 1000);
    }

    /**
     * The next step is scheduled only from the load listener. A null entry, or an index not below
     * count, ends the chain while running stays true, until removeCycle clears it.
     */
    private Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            running = true;
            if (count <= 0 || index >= count)
                return;
            if (userIcon.getAnimation() != null)
                userIcon.clearAnimation();
            UserModel model = users.get(index);
            if (model != null) {
                String resize100 = model.getUserPhotoCompression().get("100_100");
                String url = TextUtils.isEmpty(resize100) ? model.getUserPhoto() : resize100;
                // both genders fall back to the same default avatar
                FileUtils.showImageWithListener(userIcon, "http://images.sample-host.example" + url, FileUtils.createDisplayOptions(
                        "1".equals(model.getGender()) ? R.drawable.default_avatar_girl : R.drawable.default_avatar_girl
                ), new SimpleImageLoadingListener() {
                    // Failure advances the cycle just as success does, so a photo that cannot load
                    // does not stall it.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        cycleImage();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        cycleImage();
                    }
                });
            }
        }
    };

    /**
     * paused is set first so no later load callback reposts the task. The GIF is then recycled,
     * the avatar hidden and the GIF view resized to 130 dp for the timeout image.
     */
    public void showTimeout() {
        paused = true;
        stopAnimations(true);
        userIcon.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (LayoutParams) gifView.getLayoutParams();
        params.width = params.height = DeviceUtil.dpToPx(getContext(), 130);
        gifView.setLayoutParams(params);
        gifView.setImageResource(R.drawable.fb_icon_timeout);
        tvTimeoutTips.setVisibility(View.VISIBLE);
    }
    /**
     * 暂停gif 动画的执行和循环替换图片线程的执行
     */
    public void pauseGif() {
        // The recycled check skips a GifDrawable already freed by stopAnimations(true).
        if (gifView != null) {
            Drawable drawable = gifView.getDrawable();
            if (drawable != null) {
                if (drawable instanceof GifDrawable && !((GifDrawable) drawable).isRecycled()) {
                    ((GifDrawable) drawable).stop();
                }
            }
        }
        removeCycle();
    }
    /**
     * 启动gif 动画的执行和循环替换图片线程的执行
     */
    public void resumeGif() {
        if (gifView != null) {
            Drawable drawable = gifView.getDrawable();
            if (drawable != null) {
                if (drawable instanceof GifDrawable && !((GifDrawable) drawable).isRecycled()) {
                    ((GifDrawable) drawable).start();
                }
            }
        }
        // pauseGif's removeCycle cleared running, so this posts again unless a timeout has set
        // paused.
        if (!running && !paused)
            handler.post(cycleTask);
    }

    /**
     * recycle true also stops and frees the GifDrawable; setData passes false so the GIF keeps
     * playing while the list changes.
     */
    public void stopAnimations(boolean recycle) {
        if (userIcon != null && userIcon.getAnimation() != null) {
            userIcon.clearAnimation();
        }
        removeCycle();
        if (recycle && gifView != null) {
            Drawable drawable = gifView.getDrawable();
            if (drawable != null && drawable instanceof GifDrawable) {
                ((GifDrawable) drawable).stop();
                if (!((GifDrawable) drawable).isRecycled())
                    ((GifDrawable) drawable).recycle();
            }
        }
    }

    /**
     * Leaves running false so that a later setData or resumeGif can post a fresh task.
     */
    private void removeCycle() {
        if (handler != null && running) {
            L.info("循环替换图片线程 删除 ==============");
            handler.removeCallbacks(cycleTask);
            running = false;
        }
    }
}
