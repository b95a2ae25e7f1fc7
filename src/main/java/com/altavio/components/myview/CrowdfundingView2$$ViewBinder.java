/*
 * Looks up the avatar and count views of a CrowdfundingView2 by id in the source, casts them and
 * stores them on the target; because both lookups are required, a layout that lacks either id
 * fails at bind time. Unbind nulls both fields.
 */
package com.altavio.components.myview;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.altavio.R;
import com.altavio.components.rounded.RoundedImageView;

public class CrowdfundingView2$$ViewBinder<T extends CrowdfundingView2>
  implements ButterKnife.ViewBinder<T>
{
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source)
  {
    target.imgUserIcon = ((RoundedImageView)finder.castView((View)finder.findRequiredView(source, R.id.img_user_icon, "field 'imgUserIcon'"), R.id.img_user_icon, "field 'imgUserIcon'"));
    target.tvInfoCount = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.tv_info_count, "field 'tvInfoCount'"), R.id.tv_info_count, "field 'tvInfoCount'"));
  }

  @Override
  public void unbind(T target)
  {
    target.imgUserIcon = null;
    target.tvInfoCount = null;
  }
}
