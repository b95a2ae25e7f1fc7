/*
 * Wires this fragment's bound fields and click handlers to views of its inflated layout, acting as
 * ButterKnife's view binder for it. bind looks up each id in source, casts the view to the field's
 * type and stores it on the target. Five views also get debouncing click listeners that call back
 * into the fragment. unbind clears the same eight fields so the fragment drops its view
 * references; the click listeners stay on the views.
 */
package com.altavio.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;
import com.altavio.components.myview.NewStateSimpleView;

public class UserNewNewFragment$$ViewBinder<T extends UserNewNewFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
    // findRequiredView fails with an error naming the quoted field when the layout lacks the id,
    // so every id used here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.ll_turn, "field 'll_turn'");
        target.llTurn = finder.castView(view, R.id.ll_turn, "field 'll_turn'");
    view = finder.findRequiredView(source, R.id.iv_car_type, "field 'iv_car_type'");
        target.carTypeImage = finder.castView(view, R.id.iv_car_type, "field 'iv_car_type'");
    view = finder.findRequiredView(source, R.id.iv_pass, "field 'iv_pass'");
        target.passImage = finder.castView(view, R.id.iv_pass, "field 'iv_pass'");
    view = finder.findRequiredView(source, R.id.customView, "field 'customView'");
        target.stateView = finder.castView(view, R.id.customView, "field 'customView'");
    view = finder.findRequiredView(source, R.id.tv_back, "field 'tv_back' and method 'back'");
        target.backText = finder.castView(view, R.id.tv_back, "field 'tv_back'");
        // The debouncing listener drops a repeat tap that arrives before the previous one has been
        // handled, so one tap calls back() once. The fragment later replaces this listener on
        // tv_back with its own onClick in bindListeners.
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
      target.back();
    }
  });
    view = finder.findRequiredView(source, R.id.sc_me_normal, "field 'sc_me_normal'");
        target.meScrollView = finder.castView(view, R.id.sc_me_normal, "field 'sc_me_normal'");
    view = finder.findRequiredView(source, R.id.tv_turn, "field 'tv_turn' and method 'turn'");
        target.turnText = finder.castView(view, R.id.tv_turn, "field 'tv_turn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
      target.shuffleLabels();
    }
  });
    // contentRoot is declared as a plain View, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.ll_content, "field 'contentRoot'");
        target.contentRoot = view;
    // The remaining four views are bound for clicks only; the fragment keeps no field for them, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.ll_my_album, "method 'startXxs'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
      target.openAlbumOrState();
    }
  });
    view = finder.findRequiredView(source, R.id.ll_my_score, "method 'startMyScore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
      target.openScore();
    }
  });
    view = finder.findRequiredView(source, R.id.ll_my_wallet, "method 'startMyWallet'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
      target.openWallet();
    }
  });
    view = finder.findRequiredView(source, R.id.ll_my_appoint, "method 'startMyAppoint'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
      target.openRoute();
    }
  });
    view = finder.findRequiredView(source, R.id.ll_my_car, "method 'startMyCar'");
        view.setOnClickListener(new DebouncingOnClickListener() {
          @Override
          public void doClick(View view) {
      target.openCarInfo();
    }
  });
  }

  @Override
    public void unbind(T target) {
    target.llTurn = null;
    target.carTypeImage = null;
    target.passImage = null;
    target.stateView = null;
    target.backText = null;
    target.meScrollView = null;
    target.turnText = null;
    target.contentRoot = null;
  }
}
