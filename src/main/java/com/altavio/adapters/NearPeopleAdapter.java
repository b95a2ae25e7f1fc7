/*
 * Fills a list of nearby users with an avatar, a name and two formatted counts for each. The final
 * position never shows a user; it always draws a fixed "more" entry with a bundled drawable and
 * fixed text. The other rows load a compressed avatar, fall back to the full photo, and reuse
 * recycled views through HolderView.
 */
package com.altavio.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.FileUtils;
import com.altavio.R;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.UserModel;

public class NearPeopleAdapter extends CommonAdapter {

	private Context context;

	public NearPeopleAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_findpage_near_people, parent, false);
			viewHolder = new HolderView();
			viewHolder.avatarView = findView(convertView, R.id.img_near_people_icon);
			viewHolder.nameView = findView(convertView, R.id.tv_near_people_name);
			viewHolder.appointNumView = findView(convertView, R.id.tv_near_people_appoint_num);
			viewHolder.activityNumView = findView(convertView, R.id.tv_near_people_activity_num);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HolderView) convertView.getTag();
		}
		UserModel item = (UserModel) getItem(position);
		// The last position always draws the "more" entry, so the data's final element is never
		// shown as a user.
		if (position == getCount() - 1) {
			viewHolder.avatarView.setImageResource(R.drawable.found_nearby_bt_more);
			viewHolder.nameView.setText("查看更多");
			viewHolder.appointNumView.setText("附近的小伙伴");
			viewHolder.activityNumView.setText("都在这里");
		} else {
			// Prefers the "100_100" compressed photo; if that is null or empty, the full photo
			// path is used, and either path is appended to the image host prefix.
			String icon=item.getUserPhotoCompression().get("100_100");
			String icon100="http://images.example"+(TextUtils.isEmpty(icon) ? item.getUserPhoto(): icon );
			FileUtils.showImage(viewHolder.avatarView, icon100,FileUtils.createDisplayOptions(R.drawable.moren_pic_300_300));

			viewHolder.nameView.setText(item.getFullName());
			// The counts fill the format placeholders in the string resources.
			viewHolder.appointNumView.setText(String.format(context.getString(R.string.success_appoint_num), item.getDatingSuccessCount()));
			viewHolder.activityNumView.setText(String.format(context.getString(R.string.join_activity_num), item.getActivityCount()));
		}
		return convertView;
	}

	/**
	 * Caches the row's views in the tag, so that recycled rows skip findView.
	 */
	static class HolderView {
		RoundedImageView avatarView;
		TextView nameView;
		TextView appointNumView;
		TextView activityNumView;
	}
}
