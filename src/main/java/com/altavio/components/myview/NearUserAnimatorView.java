/*
 * Drives two looping size pulses on two background views and cycles a round avatar through a list
 * of users, all on the main thread. setData stops everything, stores the list, restarts both
 * pulses and posts cycleTask. cycleTask loads the current user's photo, and that load's finish or
 * failure calls cycleImage, which fades the icon, advances index and reposts cycleTask a second
 * later. Each pulse phase starts the next one from its end listener, and once per cycle the small
 * pulse realigns the big one. stopAnimations detaches the pulse listeners, clears the animations
 * and bumps generation so stale load callbacks are ignored.
 */
package com.altavio.components.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.L;
import com.altavio.R;
import com.altavio.components.listeners.MyAnimationListener;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.UserModel;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

@Deprecated
public class NearUserAnimatorView extends RelativeLayout {

    /**
     * Bound in initView. imgBig pulses between maxSize and minSize and imgSmall between midSize
     * and minSize, each loop kept going by its own listeners.
     */
    @Bind(R.id.img_big)
    View imgBig;
    @Bind(R.id.img_small)
    View imgSmall;
    @Bind(R.id.img_user_icon)
    RoundedImageView imgUserIcon;

    private Context context;

    int minSize;
    int maxSize;
    int midSize;

    ArrayList<UserModel> users;
    /**
     * Position in users of the avatar being shown. It wraps to 0 after the last entry and is
     * reset to 0 when setData swaps in a list too short for it.
     */
    int index = 0;
    /**
     * Size of users as of setData; cycleTask stops instead of loading when index is not below it.
     */
    int count;
    /**
     * Set when cycleTask runs and cleared by stopAnimations; setData posts a new task only while
     * it is false.
     */
    boolean running;
    /**
     * Bumped by every stopAnimations; each load captures it and calls cycleImage only if it is
     * unchanged, so an image that finishes after setData or a stop does not start a second chain.
     */
    int generation;
    long startTime;
    /**
     * Bound to the main looper, so cycleTask and its delayed reposts run on the thread that owns
     * the views.
     */
    private Handler handler;

    public NearUserAnimatorView(Context context) {
        super(context);
        initView(context);
    }

    public NearUserAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_near_user_animator, this);
        ButterKnife.bind(this);
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        minSize = DeviceUtil.dpToPx(context, 98);
        maxSize = DeviceUtil.dpToPx(context, 178);
        midSize = DeviceUtil.dpToPx(context, 138);
    }

    /**
     * Null or empty input is ignored and leaves any current cycle running. Otherwise
     * stopAnimations runs first so the old pulses and pending task cannot overlap the new ones.
     */
    public void setData(ArrayList<UserModel> models) {
        if (models == null || models.isEmpty())
            return;
        stopAnimations();
        users = models;
        count = models.size();
        if (index >= count)
            index = 0;
        // Both pulses start their shrink phase together, which the realignment in animateSmall
        // depends on.
        animateSmall(true);
        animateBig(true);
        if (!running)
            handler.post(cycleTask);
    }


    private void animateView(final View view, final boolean out, final int start) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int difference = start - minSize;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime > 1)
                    return;
                if (out) {
                    params.width -= (difference * interpolatedTime);
                    params.height -= (difference * interpolatedTime);
                } else {
                    params.width += (difference * interpolatedTime);
                    params.height += (difference * interpolatedTime);
                }
                view.setLayoutParams(params);
            }
        };
        animation.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.width = out ? minSize : start;
                params.height = out ? minSize : start;
                view.setLayoutParams(params);
                animateView(view, !out, start);
            }
        });
        animation.setDuration(view == imgBig ? (out ? 1200 : 400) : 800);
        animation.setInterpolator(new LinearInterpolator());
        view.startAnimation(animation);
    }

    /**
     * expand true shrinks imgSmall from midSize to minSize and false grows it back, each phase
     * lasting 800 ms. The end listener starts the opposite phase, so the loop runs until
     * stopAnimations removes the listener. The start and end listeners pin exact sizes because
     * frame sizes are truncated.
     */
    private void animateSmall(final boolean expand) {
        Animation animation = createAnimation(expand, imgSmall, midSize);
        animation.setAnimationListener(new MyAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgSmall.getLayoutParams();
                params.width = params.height = expand ? midSize : minSize;
                imgSmall.setLayoutParams(params);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgSmall.getLayoutParams();
                params.width = params.height = expand ? minSize : midSize;
                imgSmall.setLayoutParams(params);
                //说明这次动画的小圆是即将往回缩小
                if (!expand) {
                    // Here imgSmall has just grown back, ending its 1600 ms cycle. imgBig's cycle
                    // is also 1600 ms (1200 + 400), so it should now sit at exactly maxSize. If it
                    // does not, its loop is restarted from the shrink phase so both begin together
                    // again.
                    RelativeLayout.LayoutParams bigParams = (RelativeLayout.LayoutParams) imgBig.getLayoutParams();
                    if (!(bigParams.width == maxSize && bigParams.height == maxSize)) {
                        imgBig.clearAnimation();
                        animateBig(true);
                        L.info("同步 校验 ====");
                    }
                }
                animateSmall(!expand);
            }
        });
        animation.setDuration(800);
        animation.setInterpolator(new LinearInterpolator());
        imgSmall.startAnimation(animation);
    }

    /**
     * expand true shrinks imgBig from maxSize to minSize over 1200 ms, and false grows it back
     * over 400 ms. As with the small pulse, the end listener starts the opposite phase.
     */
    final void animateBig(final boolean expand) {
        Animation animation = createAnimation(expand, imgBig, maxSize);
        animation.setAnimationListener(new MyAnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgBig.getLayoutParams();
                params.width = params.height = expand ? maxSize : minSize;
                imgBig.setLayoutParams(params);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgBig.getLayoutParams();
                params.width = params.height = expand ? minSize : maxSize;
                imgBig.setLayoutParams(params);
                animateBig(!expand);
            }
        });
        animation.setDuration(expand ? 1200 : 400);
        animation.setInterpolator(new LinearInterpolator());
        imgBig.startAnimation(animation);
    }

    /**
     * Builds a linear size tween between start and minSize; callers add the listener, duration and
     * interpolator. Each frame recomputes the size from the fraction. For example, with minSize 98
     * and start 138 the difference is 40, so at 0.25 expand gives 128 and not expand gives 108.
     * The int cast truncates.
     */
    @NonNull
    private Animation createAnimation(final boolean expand, final View view, final int start) {
        final int difference = start - minSize;
        Animation result = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (view == imgBig)
                    L.info("大图" + "时间系数：" + interpolatedTime);
                else
                    L.info("小图" + "时间系数：" + interpolatedTime);
                if (interpolatedTime > 1)
                    return;
                int newSize = (int) (expand ? start - difference * interpolatedTime : minSize + difference * interpolatedTime);
                params.height = params.width = newSize;
                view.setLayoutParams(params);
            }
        };
        return result;
    }

    /**
     * Runs from a current-generation load callback. It fades the icon from full to half opacity
     * over one second, moves index on and schedules the next load a second later; with 3 users
     * index goes 0, 1, 2, 0.
     */
    final void cycleImage() {
        L.info("循环替换图片线程开始运行==============");
        AlphaAnimation animation = new AlphaAnimation(1, 0.5f);
        animation.setDuration(1000);
        imgUserIcon.startAnimation(animation);
        index++;
        if (index >= users.size()) {
            index = 0;
        }
        handler.postDelayed(cycleTask, 1000);
    }

    /**
     * One step of the avatar cycle: it loads users[index] and leaves the next step to the load
     * listener, so a new image is requested only after the previous one finished or failed. An
     * empty list, an out-of-range index or a null entry ends the chain without a repost, and
     * running stays true.
     */
    private Runnable cycleTask = new Runnable() {
        @Override
        public void run() {
            running = true;
            if (count <= 0 || index >= count)
                return;
            if (imgUserIcon.getAnimation() != null)
                imgUserIcon.clearAnimation();
            UserModel model = users.get(index);
            final int gen = generation;
            if (model != null) {
                // Uses the 100_100 compressed photo and falls back to the full photo when that
                // entry is null or empty.
                String resize100 = model.getUserPhotoCompression().get("100_100");
                String url = TextUtils.isEmpty(resize100) ? model.getUserPhoto() : resize100;
                // both genders fall back to the same default avatar
                FileUtils.showImageWithListener(imgUserIcon, "http://images.sample-host.example" + url, FileUtils.createDisplayOptions(
                        "1".equals(model.getGender()) ? R.drawable.default_avatar_girl : R.drawable.default_avatar_girl
                ), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        startTime = System.currentTimeMillis();
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        long cost = System.currentTimeMillis() - startTime;
                        if (gen == generation)
                            cycleImage();
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (gen == generation)
                            cycleImage();
                    }
                });
            }
        }
    };

    /**
     * The bound views are null-checked because unbind sets them to null. The pulse listeners are
     * removed before clearing, since a listener that ran on clearing would start the next phase.
     * Bumping generation keeps in-flight loads from calling cycleImage, and any pending cycleTask
     * post is dropped.
     */
    public void stopAnimations() {
        if (imgBig != null && imgBig.getAnimation() != null) {
            imgBig.getAnimation().setAnimationListener(null);
            imgBig.clearAnimation();
        }
        if (imgSmall != null && imgSmall.getAnimation() != null) {
            imgSmall.getAnimation().setAnimationListener(null);
            imgSmall.clearAnimation();
        }
        if (imgUserIcon != null && imgUserIcon.getAnimation() != null) {
            imgUserIcon.clearAnimation();
        }
        generation++;
        if (handler != null) {
            handler.removeCallbacks(cycleTask);
            running = false;
        }
    }
}
