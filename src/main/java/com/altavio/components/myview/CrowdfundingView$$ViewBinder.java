/*
 * Binds the views of a CrowdfundingView after its layout has been inflated. Each required view is
 * looked up by id in the source, cast to its field's type and stored on the target, and unbind
 * clears those fields again. The crowd-fee row also gets a debounced click listener that calls
 * openFundingUsers on the target.
 */
package com.altavio.components.myview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.altavio.R;
import com.altavio.components.MyGridView;

public class CrowdfundingView$$ViewBinder<T extends CrowdfundingView>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    target.tvTitle = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'"), R.id.tv_title, "field 'tvTitle'"));
    target.gridView = ((MyGridView)finder.castView((View)finder.findRequiredView(source, R.id.gridView, "field 'gridView'"), R.id.gridView, "field 'gridView'"));
    target.tvNoCrowd = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_no_crowd, "field 'tvNoCrowd'"), R.id.tv_no_crowd, "field 'tvNoCrowd'"));
    target.tvFee = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_fee, "field 'tvFee'"), R.id.tv_fee, "field 'tvFee'"));
    // The row is looked up only once and then used for both the field and the click listener, so
    // the description names both uses and a missing id reports both.
    View view = (View)finder.findRequiredView(source, R.id.ll_crowdFee, "field 'llCrowdFee' and method 'toCrowdDetails'");
    target.llCrowdFee = ((LinearLayout)finder.castView(view, R.id.ll_crowdFee, "field 'llCrowdFee'"));
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View v)
      {
        target.openFundingUsers();
      }
    });
  }

  /**
   * Unbind nulls the fields but leaves the click listener on the row's view in place.
   */
  @Override
  public void unbind(T target)
  {
    target.tvTitle = null;
    target.gridView = null;
    target.tvNoCrowd = null;
    target.tvFee = null;
    target.llCrowdFee = null;
  }
}
