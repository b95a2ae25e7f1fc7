/*
 * Pop-up list of photo folders (ImageBucket) for a picture picker. The constructor stores the
 * handler, the folder list and the selection state, inflates the list, and sizes the window to
 * full width and the given height. Each row shows a folder name, its selected count and a
 * thumbnail loaded through BitmapCache. Tapping a row posts one message to the handler and closes
 * the window: what 1112 for the first row, and 1111 carrying the bucket for the others.
 */
package com.altavio.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altavio.R;
import com.altavio.activitys.BitmapCache;
import com.altavio.models.ImageBucket;

import java.util.ArrayList;
import java.util.List;

public class AllPhotoPopWindow extends PopupWindow {

	/**
	 * Log tag used by the image callback.
	 */
	final String className = getClass().getSimpleName();
	private Context context;
	private ListView listView;
	private View contentView;
	private ImageListAdapter adapter;
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	Handler handler;
	private boolean multiSelect;
	private boolean singleSelect = true;
	/**
	 * Rows whose preview uses the folder's first image instead of its last. Only read when
	 * singleSelect is false. The constructor replaces this initial list.
	 */
	private List<Integer> selectedPositions = new ArrayList<Integer>(); // 已选的position


	public AllPhotoPopWindow(Context context, Handler handler, int height,
			List<ImageBucket> imageBucketList, boolean multi,
			boolean singleSelect, List<Integer> selectedPositions) {
		this.context = context;
		this.handler = handler;
		// The caller's list is handed to the adapter by reference. A null list becomes an empty
		// list inside the adapter.
		buckets = imageBucketList;
		this.multiSelect = multi;
		this.singleSelect = singleSelect;
		this.selectedPositions = selectedPositions;

		// Must run before setContentView, which needs the inflated contentView.
		initView();

		// 设置弹出窗口的View
		this.setContentView(contentView);
		// 设置下拉菜单的宽度
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置下拉菜单的高度
		this.setHeight(height);
		// 设置下拉菜单弹出的背景颜色
		this.setBackgroundDrawable(new ColorDrawable(context.getResources()
				.getColor(R.color.white)));
		// 设置弹出窗口可点击
		this.setFocusable(true);

	}

	private void initView() {

		contentView = LayoutInflater.from(context).inflate(
				R.layout.pop_image_list, null);

		adapter = new ImageListAdapter(context, buckets);
		listView = ((ListView) contentView.findViewById(R.id.lv_photos));
		listView.setAdapter(adapter);
	}

	/**
	 * 图片文件夹列表的适配器
	 */
	class ImageListAdapter extends BaseAdapter {
		@Override
		public Object getItem(int position) {
			return getBucket(position);
		}

		/**
		 * Guards recycled rows. A bitmap is shown only if the URL passed back as the first param
		 * still equals the view's tag from getView, so a late load for a reused view is dropped
		 * and logged.
		 */
		BitmapCache.ImageCallback imageCallback = new BitmapCache.ImageCallback() {

			@Override
			public void onImageLoaded(ImageView imageView, Bitmap bitmap,
					Object... params) {
				if (imageView != null && bitmap != null) {
					String url = (String) params[0];
					if (url != null && url.equals((String) imageView.getTag())) {
						((ImageView) imageView).setImageBitmap(bitmap);
					} else {
						Log.e(className, "callback, bmp not match");
					}
				} else {
					Log.e(className, "callback, bmp null");
				}
			}
		};

		private List<ImageBucket> buckets;

		/**
		 * One cache per adapter, shared by all rows.
		 */
		BitmapCache bitmapCache = new BitmapCache();

		/**
		 * 构造函数
		 */
		public ImageListAdapter(Context context, List<ImageBucket> buckets) {
			if (buckets == null) {
				this.buckets = new ArrayList<ImageBucket>();
			} else {
				this.buckets = buckets;
			}
		}

		/**
		 * 获取有多少组信息
		 */
		@Override
		public int getCount() {
			return buckets.size();
		}

		/**
		 * 获取一组信息
		 */
		public ImageBucket getBucket(int position) {
			return buckets.get(position);
		}

		/**
		 * 获取一个item的id
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * 获取一个具体的view
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			
			// Standard holder pattern: child views are looked up once per inflated row and reused
			// through the view tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// 获得一个layout
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_image_list, parent, false);

				viewHolder.numText = (TextView) convertView
						.findViewById(R.id.tv_photo_num);

				viewHolder.typeText = (TextView) convertView
						.findViewById(R.id.tv_photo_type);

				viewHolder.firstPhoto = (ImageView) convertView
						.findViewById(R.id.iv_first_photo);

				viewHolder.selectedIcon = (ImageView) convertView
						.findViewById(R.id.iv_selected);

				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}


			// 展示每个item
			final ImageBucket bucket = buckets.get(position);
			// A count of zero shows empty text rather than "0".
			if (bucket.selectedCount > 0) {
				viewHolder.numText.setText("" + bucket.selectedCount);
			}else {
				viewHolder.numText.setText("");
			}

			viewHolder.typeText.setText(bucket.bucketName);

			// The tag starts as the folder name. It is replaced by photoUrl when the folder has
			// images, so the image callback only matches the latest request.
			viewHolder.firstPhoto.setTag(bucket.bucketName);

			// The selection icon is hidden on every row here.
			viewHolder.selectedIcon.setVisibility(View.GONE);

			// Row 0 is a fixed entry. It shows a default drawable and sends its own message,
			// whatever its bucket holds.
			if (position == 0) {
				viewHolder.firstPhoto
						.setImageResource(R.drawable.default_avatar_boy);
			} else if (bucket.imageList != null && bucket.imageList.size() > 0) {

				String thumbPath = "";
				String photoUrl = "";
				// When singleSelect is false and the row is in selectedPositions, the preview uses
				// the first image. Otherwise it uses the last one; for example, a five-image
				// folder previews index 4.
				if (!singleSelect) {
					if (selectedPositions.contains(position)) {
						thumbPath = bucket.imageList.get(0).thumbnailPath;
						photoUrl = bucket.imageList.get(0).imagePath;
					} else {
						thumbPath = bucket.imageList.get(bucket.imageList.size() - 1).thumbnailPath;
						photoUrl = bucket.imageList.get(bucket.imageList.size() - 1).imagePath;
					}
				}else {
					thumbPath = bucket.imageList.get(bucket.imageList.size() - 1).thumbnailPath;
					photoUrl = bucket.imageList.get(bucket.imageList.size() - 1).imagePath;
				}

				viewHolder.firstPhoto.setTag(photoUrl);

				bitmapCache.loadBitmap(viewHolder.firstPhoto, thumbPath,
						photoUrl, imageCallback);

			} else {
				// Clears any bitmap left in a recycled view for a folder with no images.
				viewHolder.firstPhoto.setImageBitmap(null);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (position == 0) {
						handler.obtainMessage(1112).sendToTarget();
					}else {
						// Records the row index on the bucket so the message receiver knows which
						// row was tapped.
						bucket.position = position;
						Log.i("mPosition",bucket.position + "cc");
						handler.obtainMessage(1111, bucket).sendToTarget();
					}
					// Every tap closes the window after posting its message.
					dismiss();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView numText, typeText;
			ImageView firstPhoto, selectedIcon;
		}

	}

}
