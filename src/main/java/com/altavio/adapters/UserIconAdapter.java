/*
 * Builds square avatar cells for a grid of users, four per row. Each cell is a freshly made
 * FrameLayout holding a centered, cropped avatar. Tapping the avatar forwards the user and the
 * cell to the hosting context when that context implements OnImgIconClickListener.
 */
package com.altavio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.altavio.R;
import com.altavio.models.UserModel;

public class UserIconAdapter extends CommonAdapter {

	/**
	 * Side length in px: screen width minus 72dp, divided by 4. At 1080 px wide and density 3,
	 * this is (1080-216)/4 = 216.
	 */
	private int itemSize;

	public UserIconAdapter(Context context) {
		super();
		
		// Otherwise listener stays null and taps do nothing.
		if (context instanceof OnImgIconClickListener) {
			this.listener = (OnImgIconClickListener) context;
		}
		
		// 每行四个，扣除72dp留白
		itemSize = (DeviceUtil.getScreenWidth(context) - DeviceUtil.dip2px(context, 72)) / 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// convertView is not reused; every call builds a new cell.
		final FrameLayout layout = new FrameLayout(parent.getContext());
	    
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
		layout.setLayoutParams(layoutParams);
		layout.setBackgroundColor(parent.getContext().getResources().getColor(android.R.color.transparent));

	    final ImageView imageView = new ImageView(parent.getContext());
	    // 4 px smaller than the cell and centered, which leaves a 2 px margin on each side.
	    FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(itemSize - 4, itemSize - 4);
	    flParams.gravity = Gravity.CENTER;
	    imageView.setLayoutParams(flParams);
		
	    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    
	    final UserModel model = (UserModel) getItem(position);
	    // Prefers the "100_100" compressed photo path and falls back to the full photo when that
	    // path is null or empty.
	    String compressed = (String) model.getUserPhotoCompression().get("100_100");
	    String url = "http://images.example" + (TextUtils.isEmpty(compressed) ? model.getUserPhoto() : compressed);
		FileUtils.showImage(imageView, url, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
		 
		imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   if (listener != null) {
				   // Passes the whole cell layout, not the ImageView.
				   listener.onIconClick(model, layout);
			   }
			}
		});

	    layout.addView(imageView);
		
		return layout;
	}
	
	OnImgIconClickListener listener;
	
	/**
	 * 图片点击事件
	 */
	public interface OnImgIconClickListener{
		
		public void onIconClick(UserModel model, View imgLayout);
	}

}
