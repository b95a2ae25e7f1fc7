/*
 * Shows a list of image paths as full-screen swipeable pages, opened through launch with a start
 * index and the paths as intent extras. onCreate reads the extras, createPageViews builds one
 * LoadingPhoteView per path whose tap closes the screen, and initPager attaches MyPageAdapter and
 * the circle indicator. The adapter hands back the pre-built views and, each time a page is
 * instantiated, requests that path's image with a fixed host prefix in front of it.
 * MyLoadingListener drives that page's own progress bar while the image loads.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.photoView.LoadingPhoteView;
import com.altavio.components.photoView.PhotoViewAttacher;
import com.altavio.indicator.CirclePageIndicator;
import com.altavio.indicator.IconPagerAdapter;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName:ShowImageViewActivity
 * 图片显示组建
 */
@Deprecated
public class ShowImageViewActivity extends BaseActivity{
	/**图片视图*/
	private ViewPager pager;
	/**页面指示可*/
	private CirclePageIndicator indicator;
	/**加载进度条*/
	private ProgressBar progressBar;
	/**当前位置*/
	private int position;
	/**PhotoView视图集合*/
	private List<View> pageViews;
	/**图片集合*/
	private List<String> imageList;
	
	/**
	 * 重写onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_image_page);
		/* 获取从上个页面传过来的数据 */
		Intent intent = getIntent();
		if (intent != null) {
			// Falls back to page 0 when the extra is absent; imageList stays null if the intent
			// carries no list.
			position = intent.getIntExtra("position", 0);
			imageList = intent.getStringArrayListExtra("imageList");
		}
		
		// Page views must exist before initPager, because the adapter indexes pageViews by page
		// position and takes its count from imageList.
		createPageViews();
		initPager();
	}

	/**
	 * 静态方法，启动ShowImageViewActivity，便于其他类调用
	 * @param context 上下文对象
	 * @param position 当前位置
	 * @param imageList 图片集合
	 */
	public static void launch(Context context, int position, ArrayList<String> imageList) {
		Intent intent = new Intent(context, ShowImageViewActivity.class);
		// These keys must match the ones read back in onCreate.
		intent.putExtra("position", position);
		intent.putExtra("imageList", imageList);
		context.startActivity(intent);
	}
	
	/**
	 * 创建PhotoViews并设置点击关闭页面的监听
	 */
	private void createPageViews() {
		pageViews = new ArrayList<View>();
		// Each view is created once and kept for the life of the screen; the adapter reuses these
		// instances rather than creating new ones.
		for (int i = 0; i < imageList.size(); i++) {
			LoadingPhoteView view = new LoadingPhoteView(this);
			view.photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					finish();
				}
			});
			pageViews.add(view);
		}
	}

	private void initPager() {
		pager = (ViewPager) findViewById(R.id.pager);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		/* 若图片只有一张，则隐藏指引 */
		if (imageList != null && imageList.size() < 2) {
			// With zero or one image the indicator is removed from the layout; a null list skips
			// this check.
			indicator.setVisibility(View.GONE);
		}
		pager.setAdapter(new MyPageAdapter());
		// The adapter is set first, so the pager has pages to move to when asked for the start
		// index.
		pager.setCurrentItem(position);
		indicator.setViewPager(pager);
	}
	
	private class MyPageAdapter extends PagerAdapter implements IconPagerAdapter {

		public int getCount() {
			return imageList.size();
		}

		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The identity check works because instantiateItem returns the page view itself as the
			// key object.
			return view == object;
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Only detaches the view; the instance stays in pageViews and is added back when the
			// page is instantiated again.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Reuses the pre-built view for this index, so each return to a page requests its
			// image again into the same view.
			LoadingPhoteView view = (LoadingPhoteView) pageViews.get(position);
			MyLoadingListener listener = new MyLoadingListener(view.progressBar);
			FileUtils.showImageWithListener(
					view.photoView,
					"http://images.photos.example"
							+ imageList.get(position),
					FileUtils.createDisplayOptions(
							R.drawable.index_bg,
							R.drawable.icon_default_image), listener);
			// The view is added at full size before being returned, so the pager can match it in
			// isViewFromObject.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

	}
	
	/**
	 * Ties one image request to the progress bar of the page that made it, showing it on start and
	 * hiding it on completion, failure or cancellation.
	 */
	private class MyLoadingListener implements ImageLoadingListener {

		ProgressBar progressBar;
		
		public MyLoadingListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			progressBar.setVisibility(View.GONE);
			// A failure also passes the fail_LoadingImage string resource to T.showLong.
			T.showLong(context, R.string.fail_LoadingImage);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			progressBar.setVisibility(View.GONE);
		}
		
	}
	
}
