/*
 * Connects the activity's view fields to the views of its inflated layout and later releases them.
 * bind looks up each required view by resource id in the given source, checks its type, and stores
 * it in the matching field of the target. unbind sets those same fields back to null. Both methods
 * cover the same twenty-two fields, so a field added to one must be added to the other. bind must
 * run before any code reads these fields.
 */
package com.altavio.activitys.user;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.components.rounded.RoundedImageView;

/**
 * The type bound lets bind assign directly to the package-private fields of
 * CarIdentifyNewActivity, which works because both classes are in the same package.
 */
public class CarIdentifyNewActivity$$ViewBinder<T extends CarIdentifyNewActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    /**
     * ButterKnife.bind(this) in onCreate passes the activity as both target and source. Each
     * lookup is independent, so the order of the pairs does not matter. If any id is absent, the
     * finder throws, and the fields after that point stay unset.
     */
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One scratch reference is reused for every lookup and holds only the last view found.
        View view;
        // findRequiredView fails instead of returning null when the id is missing, and the quoted
        // label names the field in that error. castView likewise fails if the view is not a
        // TextView.
        view = (View) finder.findRequiredView(source, R.id.tv_car_city, "field 'tv_city'");
        target.carCityText = (TextView) finder.castView(view, R.id.tv_car_city, "field 'tv_city'");
        view = (View) finder.findRequiredView(source, R.id.et_car_number, "field 'et_number'");
        target.carNumberEdit = (EditText) finder.castView(view, R.id.et_car_number, "field 'et_number'");
        view = (View) finder.findRequiredView(source, R.id.iv_delete, "field 'iv_delete'");
        target.deleteButton = (ImageView) finder.castView(view, R.id.iv_delete, "field 'iv_delete'");
        view = (View) finder.findRequiredView(source, R.id.et_id_card, "field 'et_card_id'");
        target.idCardEdit = (EditText) finder.castView(view, R.id.et_id_card, "field 'et_card_id'");
        // Both photo slots are cast to RoundedImageView, so the layout must declare that class for
        // these ids or the cast fails.
        view = (View) finder.findRequiredView(source, R.id.iv_card_driving, "field 'iv_card_driving'");
        target.drivingLicensePhoto = (RoundedImageView) finder.castView(view, R.id.iv_card_driving, "field 'iv_card_driving'");
        view = (View) finder.findRequiredView(source, R.id.tv_drivingCard, "field 'tv_drivingCard'");
        target.drivingCardTitle = (TextView) finder.castView(view, R.id.tv_drivingCard, "field 'tv_drivingCard'");
        view = (View) finder.findRequiredView(source, R.id.iv_drivingCard, "field 'iv_drivingCard'");
        target.drivingCardImage = (ImageView) finder.castView(view, R.id.iv_drivingCard, "field 'iv_drivingCard'");
        view = (View) finder.findRequiredView(source, R.id.tv_info_drivingCard, "field 'tv_info_drivingCard'");
        target.drivingInfoText = (TextView) finder.castView(view, R.id.tv_info_drivingCard, "field 'tv_info_drivingCard'");
        view = (View) finder.findRequiredView(source, R.id.tv_resonse_drivingCard, "field 'tv_resonse_drivingCard'");
        target.drivingResponseText = (TextView) finder.castView(view, R.id.tv_resonse_drivingCard, "field 'tv_resonse_drivingCard'");
        view = (View) finder.findRequiredView(source, R.id.ll_drivingCard, "field 'll_drivingCard'");
        target.drivingCardLayout = (LinearLayout) finder.castView(view, R.id.ll_drivingCard, "field 'll_drivingCard'");
        view = (View) finder.findRequiredView(source, R.id.fl_drivingCard, "field 'fl_drivingCard'");
        target.drivingCardFrame = (FrameLayout) finder.castView(view, R.id.fl_drivingCard, "field 'fl_drivingCard'");
        view = (View) finder.findRequiredView(source, R.id.fl_left, "field 'fl_left'");
        target.leftFrame = (FrameLayout) finder.castView(view, R.id.fl_left, "field 'fl_left'");
        view = (View) finder.findRequiredView(source, R.id.iv_card_car, "field 'iv_card_car'");
        target.carCardPhoto = (RoundedImageView) finder.castView(view, R.id.iv_card_car, "field 'iv_card_car'");
        view = (View) finder.findRequiredView(source, R.id.tv_carCard, "field 'tv_carCard'");
        target.carCardTitle = (TextView) finder.castView(view, R.id.tv_carCard, "field 'tv_carCard'");
        view = (View) finder.findRequiredView(source, R.id.iv_carCard, "field 'iv_carCard'");
        target.carCardImage = (ImageView) finder.castView(view, R.id.iv_carCard, "field 'iv_carCard'");
        view = (View) finder.findRequiredView(source, R.id.tv_info_carCard, "field 'tv_info_carCard'");
        target.carInfoText = (TextView) finder.castView(view, R.id.tv_info_carCard, "field 'tv_info_carCard'");
        view = (View) finder.findRequiredView(source, R.id.tv_resonse_carCard, "field 'tv_resonse_carCard'");
        target.carResponseText = (TextView) finder.castView(view, R.id.tv_resonse_carCard, "field 'tv_resonse_carCard'");
        view = (View) finder.findRequiredView(source, R.id.ll_carCard, "field 'll_carCard'");
        target.carCardLayout = (LinearLayout) finder.castView(view, R.id.ll_carCard, "field 'll_carCard'");
        view = (View) finder.findRequiredView(source, R.id.fl_carCard, "field 'fl_carCard'");
        target.carCardFrame = (FrameLayout) finder.castView(view, R.id.fl_carCard, "field 'fl_carCard'");
        view = (View) finder.findRequiredView(source, R.id.fl_right, "field 'fl_right'");
        target.rightFrame = (FrameLayout) finder.castView(view, R.id.fl_right, "field 'fl_right'");
        view = (View) finder.findRequiredView(source, R.id.tv_info, "field 'tv_info'");
        target.infoText = (TextView) finder.castView(view, R.id.tv_info, "field 'tv_info'");
        view = (View) finder.findRequiredView(source, R.id.bt_ok, "field 'bt_ok'");
        target.submitButton = (Button) finder.castView(view, R.id.bt_ok, "field 'bt_ok'");
    }

    /**
     * Clears every field that bind set, so the activity keeps no references to a discarded view
     * tree. Any later access to these fields sees null.
     */
    @Override public void unbind(T target) {
        target.carCityText = null;
        target.carNumberEdit = null;
        target.deleteButton = null;
        target.idCardEdit = null;
        target.drivingLicensePhoto = null;
        target.drivingCardTitle = null;
        target.drivingCardImage = null;
        target.drivingInfoText = null;
        target.drivingResponseText = null;
        target.drivingCardLayout = null;
        target.drivingCardFrame = null;
        target.leftFrame = null;
        target.carCardPhoto = null;
        target.carCardTitle = null;
        target.carCardImage = null;
        target.carInfoText = null;
        target.carResponseText = null;
        target.carCardLayout = null;
        target.carCardFrame = null;
        target.rightFrame = null;
        target.infoText = null;
        target.submitButton = null;
    }
}
