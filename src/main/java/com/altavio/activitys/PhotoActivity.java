/*
 * Full-screen pager for viewing selected images, with optional deletion. When the "canDetel" extra
 * is true, the default, it copies the bitmaps, paths and count held statically on Bimp into local
 * lists. Deletes then change only those local lists. The finish button writes them back to Bimp
 * and deletes the recorded files; the back button discards every edit. When the extra is false it
 * hides the buttons and shows just the image loaded from the "path" extra. Each bitmap becomes one
 * ImageView page, and the pager opens at the "ID" extra.
 */
package com.altavio.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.BitmapUtil;
import com.renrelin.frame.utils.FileUtils;
import com.altavio.R;
import com.altavio.utils.Bimp;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity extends BaseActivity {
	ViewPager viewPager;
	MyPageAdapter pageAdapter;// 滑动适配器
	/**
	 * Set only by pageListener when a page is selected; the delete button removes the entry at
	 * this index from all three lists.
	 */
	int currentIndex;
	/**
	 * Starts from Bimp.selectedCount and drops by one per delete; it replaces Bimp.selectedCount
	 * only on finish.
	 */
	public int selectedIndex; // 已选图片的数量，删除一张减一
	RelativeLayout layout;
	/**
	 * 图片的view
	 */
	ArrayList<View> views = null;
	/**
	 * 显示的图片集合
	 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	/**
	 * 图片对应的路径
	 */
	public List<String> paths = new ArrayList<String>();
	/**
	 * 删除图片的路径集合
	 */
	public List<String> deletedPaths = new ArrayList<String>();
	/**
	 * 是否可以删除
	 */
	private boolean canDelete = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		initViews();
		initData();
	}

	private void initData() {
	}

	private void initViews() {
		setTitleText(R.string.pic_choose);
		layout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
		// ARGB value with alpha 0x70 over black, giving a translucent dark background.
		layout.setBackgroundColor(0x70000000);

		Button exitbButton = (Button) findViewById(R.id.photo_bt_exit);// 返回按钮
		Button deleteButton = (Button) findViewById(R.id.photo_bt_del);// 删除按钮
		Button enterButton = (Button) findViewById(R.id.photo_bt_enter);// 完成按钮

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		canDelete = this.getIntent().getBooleanExtra("canDetel", true);
		if (canDelete) {
			// Copied element by element so deletes here leave Bimp's own lists untouched until the
			// finish button assigns the local lists back.
			for (int i = 0; i < Bimp.bitmaps.size(); i++) {
				bitmaps.add(Bimp.bitmaps.get(i));
			}
			for (int i = 0; i < Bimp.paths.size(); i++) {
				paths.add(Bimp.paths.get(i));
			}
			selectedIndex = Bimp.selectedCount;

			exitbButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();// 退出不保存修改
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// With one page left, deleting it skips the page removal. Instead it deletes
					// the files recorded so far, empties Bimp and closes.
					if (views.size() == 1) {// 图片剩一张时，直接清空图片
						for (int i = 0; i < deletedPaths.size(); i++) {
							FileUtils.deleteAppFile(deletedPaths.get(i) + ".JPEG");
						}
						Bimp.bitmaps.clear();
						Bimp.paths.clear();
						Bimp.selectedCount = 0;
						finish();
					} else {// 图片剩2张以上时，删除当前图片
						// 获取当前即将删除的图片文件名
						String tempPath = paths.get(currentIndex).substring(
								paths.get(currentIndex).lastIndexOf("/") + 1,
								paths.get(currentIndex).lastIndexOf("."));
						// 删除图片及路径
						bitmaps.remove(currentIndex);
						paths.remove(currentIndex);
						deletedPaths.add(tempPath);
						selectedIndex--;
						// Together with getItemPosition returning POSITION_NONE and the adapter's
						// recounted size, this makes the pager rebuild every page from the
						// shortened list.
						viewPager.removeAllViews();
						// 删除view
						views.remove(currentIndex);
						pageAdapter.setViews(views);
						pageAdapter.notifyDataSetChanged();
					}
				}
			});

			enterButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 将修改的值保存到bimp中
					Bimp.bitmaps = bitmaps;
					Bimp.paths = paths;
					Bimp.selectedCount = selectedIndex;
					// 删除文件
					for (int i = 0; i < deletedPaths.size(); i++) {
						// 文件管理器 的 删除文件 根据名字删除
						FileUtils.deleteAppFile(deletedPaths.get(i) + ".JPEG");
					}
					finish();
				}
			});
		} else {
			enterButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			exitbButton.setVisibility(View.GONE);

			String imgPath = this.getIntent().getStringExtra("path");
			if (!TextUtils.isEmpty(imgPath)) {
				try {

					// If loading throws, the stack trace is printed and bitmaps stays empty, so
					// the pager shows no pages.
					bitmaps.add(BitmapUtil.loadBitmap(imgPath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		viewPager.setOnPageChangeListener(pageListener);// 页面变化时的监听器
		viewPager.setOffscreenPageLimit(1);
	
		for (int i = 0; i < bitmaps.size(); i++) {
			addPageView(bitmaps.get(i));
		}

		pageAdapter = new MyPageAdapter(views);// 构造 adapter
		viewPager.setAdapter(pageAdapter);
		// Starting page index; defaults to 0 when the extra is absent.
		int id = this.getIntent().getIntExtra("ID", 0);
		viewPager.setCurrentItem(id);// 设置当前显示的页面

	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			currentIndex = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Creates the views list on first use; with no bitmaps it is never called and views stays
	 * null, which the adapter counts as 0 pages.
	 */
	private void addPageView(Bitmap bitmap) {
		if (views == null) {
			views = new ArrayList<View>();
		}
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(0xff000000);
		imageView.setImageBitmap(bitmap);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		views.add(imageView);// 向集合中添加图片view
	}

	/**
	 * Caches the page count when given a list, so after removing a view setViews must be called
	 * again or the count goes stale.
	 */
	class MyPageAdapter extends PagerAdapter {
		private ArrayList<View> views;
		private int count;

		public MyPageAdapter(ArrayList<View> views) {
			this.views = views;
			count = views == null ? 0 : views.size();
		}

		// 修改views
		public void setViews(ArrayList<View> views) {
			this.views = views;
			count = views == null ? 0 : views.size();
		}

		public int getCount() {
			return count;
		}

		/**
		 * Pages are keyed by the ImageView itself, so a match is by identity.
		 */
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE for every page forces notifyDataSetChanged to drop and
			// re-create all pages.
			return POSITION_NONE;
		}

		/**
		 * For in-range positions position % count is the position itself, e.g. 2 % 3 = 2.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position % count));

		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * Any exception from addView is swallowed and the view is still returned as the page key.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			try {
				((ViewPager) container).addView(views.get(position % count), 0);
			} catch (Exception e) {
			}
			return views.get(position % count);
		}
	}
}
