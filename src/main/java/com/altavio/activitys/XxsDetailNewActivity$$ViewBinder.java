/*
 * Connects an activity to the views of its inflated layout. bind looks up each required view by
 * resource id inside source, casts it to the type of the matching field on target and stores it
 * there; for five of the views it also attaches a click listener that calls a method on target.
 * unbind reverses the field assignments. bind must run after the layout has been set on source,
 * because every lookup requires the view to exist. The text argument of each lookup is the
 * description used in the error raised when a view is missing or has the wrong type.
 */
package com.altavio.activitys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;

/**
 * Typed on the activity class so that bind and unbind can write its package-private view fields
 * directly.
 */
public class XxsDetailNewActivity$$ViewBinder<T extends com.altavio.activitys.XxsDetailNewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Views are looked up one after another and each field is assigned immediately, so a missing id
   * stops binding part way and leaves the later fields null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same local view is used for the field cast and for the listener below, so the listener
    // is attached to exactly the view stored in the field.
    view = finder.findRequiredView(source, R.id.iv_title_header, "field 'iv_title_header' and method 'seePerson'");
    target.ivTitleHeader = finder.castView(view, R.id.iv_title_header, "field 'iv_title_header'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      // The debouncing base class drops further clicks on any debounced view until the main thread
      // has handled the first one, so a burst of taps opens the author profile only once.
      @Override public void doClick(
        View p0
      ) {
        target.openAuthorProfile();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_btns_hold, "field 'layout_btns_hold'");
    target.layoutBtnsHold = finder.castView(view, R.id.layout_btns_hold, "field 'layout_btns_hold'");
    view = finder.findRequiredView(source, R.id.gv_photos, "field 'gv_photos'");
    target.gvPhotos = finder.castView(view, R.id.gv_photos, "field 'gv_photos'");
    view = finder.findRequiredView(source, R.id.tv_width, "field 'tv_width'");
    target.tvWidth = finder.castView(view, R.id.tv_width, "field 'tv_width'");
    view = finder.findRequiredView(source, R.id.lv_comment, "field 'lv_comment'");
    target.lvComment = finder.castView(view, R.id.lv_comment, "field 'lv_comment'");
    view = finder.findRequiredView(source, R.id.layout_iv_back, "field 'layout_iv_back' and method 'back'");
    target.layoutIvBack = finder.castView(view, R.id.layout_iv_back, "field 'layout_iv_back'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      // Besides the debouncing here, target.back itself does nothing while a submit is still
      // running.
      @Override public void doClick(
        View p0
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_title_name, "field 'tv_title_name'");
    target.tvTitleName = finder.castView(view, R.id.tv_title_name, "field 'tv_title_name'");
    view = finder.findRequiredView(source, R.id.layout_iv_more, "field 'layout_iv_more' and method 'showMore'");
    target.layoutIvMore = finder.castView(view, R.id.layout_iv_more, "field 'layout_iv_more'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // The menu opens only for a signed-in user and once the post owner is known; both checks
        // are made inside showMoreMenu.
        target.showMoreMenu();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_content, "field 'll_content'");
    target.llContent = finder.castView(view, R.id.ll_content, "field 'll_content'");
    view = finder.findRequiredView(source, R.id.sv_content, "field 'sv_content'");
    target.svContent = finder.castView(view, R.id.sv_content, "field 'sv_content'");
    view = finder.findRequiredView(source, R.id.ll_title, "field 'll_title'");
    target.llTitle = finder.castView(view, R.id.ll_title, "field 'll_title'");
    view = finder.findRequiredView(source, R.id.ll_title1, "field 'll_title1'");
    target.llTitle1 = finder.castView(view, R.id.ll_title1, "field 'll_title1'");
    view = finder.findRequiredView(source, R.id.ll_all_comments, "field 'll_all_comments'");
    target.llAllComments = finder.castView(view, R.id.ll_all_comments, "field 'll_all_comments'");
    view = finder.findRequiredView(source, R.id.tv_more, "field 'tv_more' and method 'showPraiseList'");
    target.tvMore = finder.castView(view, R.id.tv_more, "field 'tv_more'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // Tapping the like counter opens the full list of people who liked the post.
        target.showAppointPeople();
      }
    });
    view = finder.findRequiredView(source, R.id.cb_emoticons, "field 'cb_emoticons'");
    target.cbEmoticons = finder.castView(view, R.id.cb_emoticons, "field 'cb_emoticons'");
    view = finder.findRequiredView(source, R.id.et_sendmessage, "field 'et_sendmessage'");
    target.etSendMessage = finder.castView(view, R.id.et_sendmessage, "field 'et_sendmessage'");
    view = finder.findRequiredView(source, R.id.tv_pop_send, "field 'tv_pop_send' and method 'comment'");
    target.tvPopSend = finder.castView(view, R.id.tv_pop_send, "field 'tv_pop_send'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        // sendComment trims the input first, so tapping send with only whitespace does nothing.
        target.sendComment();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_no_comment, "field 'tv_no_comment'");
    target.tvNoComment = finder.castView(view, R.id.tv_no_comment, "field 'tv_no_comment'");
    view = finder.findRequiredView(source, R.id.edittext_layout, "field 'edittext_layout'");
    target.edittextLayout = finder.castView(view, R.id.edittext_layout, "field 'edittext_layout'");
    view = finder.findRequiredView(source, R.id.ll_photos, "field 'll_photos'");
    target.llPhotos = finder.castView(view, R.id.ll_photos, "field 'll_photos'");
    view = finder.findRequiredView(source, R.id.vPager, "field 'faceView'");
    target.vPager = finder.castView(view, R.id.vPager, "field 'faceView'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
    target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    view = finder.findRequiredView(source, R.id.ll_faceView, "field 'll_faceView'");
    target.llFaceView = finder.castView(view, R.id.ll_faceView, "field 'll_faceView'");
    view = finder.findRequiredView(source, R.id.iv_loading, "field 'iv_loading'");
    target.ivLoading = finder.castView(view, R.id.iv_loading, "field 'iv_loading'");
    view = finder.findRequiredView(source, R.id.ll_loading, "field 'll_loading'");
    target.llLoading = finder.castView(view, R.id.ll_loading, "field 'll_loading'");
    view = finder.findRequiredView(source, R.id.tv_desc, "field 'tv_desc'");
    target.tvDesc = finder.castView(view, R.id.tv_desc, "field 'tv_desc'");
    view = finder.findRequiredView(source, R.id.customView, "field 'customView'");
    target.customView = finder.castView(view, R.id.customView, "field 'customView'");
    view = finder.findRequiredView(source, R.id.ll_edit, "field 'll_edit'");
    // The field is declared as a plain View, so the found view is stored without a cast.
    target.llEdit = view;
  }

  /**
   * Clears every field that bind set, one for one, so the activity no longer holds its views after
   * teardown; the click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.ivTitleHeader = null;
    target.layoutBtnsHold = null;
    target.gvPhotos = null;
    target.tvWidth = null;
    target.lvComment = null;
    target.layoutIvBack = null;
    target.tvTitleName = null;
    target.layoutIvMore = null;
    target.llContent = null;
    target.svContent = null;
    target.llTitle = null;
    target.llTitle1 = null;
    target.llAllComments = null;
    target.tvMore = null;
    target.cbEmoticons = null;
    target.etSendMessage = null;
    target.tvPopSend = null;
    target.tvNoComment = null;
    target.edittextLayout = null;
    target.llPhotos = null;
    target.vPager = null;
    target.indicator = null;
    target.llFaceView = null;
    target.ivLoading = null;
    target.llLoading = null;
    target.tvDesc = null;
    target.customView = null;
    target.llEdit = null;
  }
}
