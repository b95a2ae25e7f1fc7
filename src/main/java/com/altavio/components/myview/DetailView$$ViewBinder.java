/*
 * Binds the thirteen views of a DetailView. Each one is looked up as a required view in the
 * source, so a missing id fails at bind time, then cast to the field's type and stored on the
 * target. No listeners are attached here; DetailView sets the audio click itself in setViewData.
 * Unbind nulls the same thirteen fields.
 */
package com.altavio.components.myview;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;

public class DetailView$$ViewBinder<T extends DetailView>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    target.tvSubject = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_subject, "field 'tvSubject'"), R.id.tv_subject, "field 'tvSubject'"));
    // Although the field is named like an image view, it is cast to Button, so the layout view
    // must be a Button or a subclass of one.
    target.ivAudio = ((Button)finder.castView((View)finder.findRequiredView(source, R.id.iv_audio, "field 'ivAudio'"), R.id.iv_audio, "field 'ivAudio'"));
    target.tvAudioLength = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_audio_length, "field 'tvAudioLength'"), R.id.tv_audio_length, "field 'tvAudioLength'"));
    target.llAudio = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.ll_audio, "field 'llAudio'"), R.id.ll_audio, "field 'llAudio'"));
    target.tvFee = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_fee, "field 'tvFee'"), R.id.tv_fee, "field 'tvFee'"));
    // The description text differs from the field name tvFeeFree, which only changes the wording
    // of the bind error.
    target.tvFeeFree = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_fee_free, "field 'tv_fee_free'"), R.id.tv_fee_free, "field 'tv_fee_free'"));
    target.tvTime = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'"), R.id.tv_time, "field 'tvTime'"));
    target.tvStart = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_start, "field 'tvStart'"), R.id.tv_start, "field 'tvStart'"));
    target.tvDistance = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_distance, "field 'tvDistance'"), R.id.tv_distance, "field 'tvDistance'"));
    target.tvEnd = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_end, "field 'tvEnd'"), R.id.tv_end, "field 'tvEnd'"));
    // This container is what hideSubject hides.
    target.llSubject = ((LinearLayout)finder.castView((View)finder.findRequiredView(source, R.id.ll_subject, "field 'llSubject'"), R.id.ll_subject, "field 'llSubject'"));
    target.tvSeat = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_seat, "field 'tvSeat'"), R.id.tv_seat, "field 'tvSeat'"));
    target.tvGenderLimit = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_genderLimit, "field 'tvGenderLimit'"), R.id.tv_genderLimit, "field 'tvGenderLimit'"));
  }

  /**
   * After this runs, any DetailView method that touches these fields, such as setViewData or
   * hideSubject, would throw NullPointerException.
   */
  @Override
  public void unbind(T target)
  {
    target.tvSubject = null;
    target.ivAudio = null;
    target.tvAudioLength = null;
    target.llAudio = null;
    target.tvFee = null;
    target.tvFeeFree = null;
    target.tvTime = null;
    target.tvStart = null;
    target.tvDistance = null;
    target.tvEnd = null;
    target.llSubject = null;
    target.tvSeat = null;
    target.tvGenderLimit = null;
  }
}
