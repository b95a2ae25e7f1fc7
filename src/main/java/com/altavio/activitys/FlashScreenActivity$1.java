/*
 * Launch-image callback: when a source model arrives it applies the model's launch image to the
 * splash image view, then moves on to navigation either way.
 */
package com.altavio.activitys;

import com.altavio.httpimageres.SourceSetUtil;
import com.altavio.models.SourceModel;

class FlashScreenActivity$1 implements SourceSetUtil.OnGetSourceListener {
    final FlashScreenActivity activity;
    final SourceSetUtil sourceUtil;

    FlashScreenActivity$1(FlashScreenActivity activity, SourceSetUtil sourceUtil) {
        this.activity = activity;
        this.sourceUtil = sourceUtil;
    }

    @Override
    public void onGetSource(SourceModel model) {
        if (model != null) {
            sourceUtil.applyImage(activity.flashImageView, model.launchImage);
        }
        // Navigation runs for a null model too, so a missing image still leads onward.
        activity.navigateNext();
    }
}
