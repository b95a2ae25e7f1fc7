/*
 * Shows images full screen in a ViewPager, with a page counter, a circle indicator and an optional
 * save button. initView builds one LoadingPhoteView per url, or a single one when urls is null for
 * the bitmap form. It wires tap-to-dismiss, the counter and saving, then sets the adapter and
 * shows the dialog unless selectIndex is -1. MyPageAdapter hands out those prebuilt views, filling
 * each from the shared bitmap or by loading its url with a MyLoadingListener that drives that
 * page's progress bar. The urls, views and bitmap fields are shared by initView, the adapter and
 * the save handler.
 */
package com.altavio.components.dialog;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.photoView.LoadingPhoteView;
import com.altavio.components.photoView.PhotoViewAttacher;
import com.altavio.indicator.CirclePageIndicator;
import com.altavio.indicator.IconPagerAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ShowImgDialog extends BaseDialog{

	/**
	 * Read by the save handler and showPage to find the current page.
	 */
	ViewPager viewPager;

	private List<View> views;
	private List<String> urls;
	/**
	 * When true the adapter loads urls as given; otherwise each is appended to the fixed host
	 * prefix. The save handler always uses the prefix.
	 */
	private boolean localImage=false;
	/**
	 * When non-null, every page shows this bitmap and no url is loaded.
	 */
	private Bitmap bitmap;
	private boolean hideSaveButton=false;

	/**
	 * Single-image form: urls stays null, so one page is built, the counter and indicator are
	 * hidden, and the dialog shows at once because selectIndex is 0.
	 */
	public ShowImgDialog(Context context, Bitmap bitmap,boolean hideSaveButton){
		super(context, R.style.Transparent);
		this.bitmap=bitmap;
		this.hideSaveButton=hideSaveButton;
		initView(context, null, 0);
	}

	private void initView(final Context context, final List<String> urls, int selectIndex) {
		this.urls = urls;
		views = new ArrayList<View>();

		// Page count matches getCount: one page when urls is null, otherwise one per url, e.g. 3
		// urls give 3 views.
		for(int i= 0;i<(urls==null?1:urls.size());i++){
			final  LoadingPhoteView loadingPhoteView=new LoadingPhoteView(getContext());
			loadingPhoteView.photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
					if (isShowing()) {
						ShowImgDialog.this.dismiss();
					}
				}
			});
			views.add(loadingPhoteView);
		}
		final View dialog= LayoutInflater.from(getContext()).inflate(R.layout.photo_dialog, null);
		CirclePageIndicator indicator= (CirclePageIndicator) dialog.findViewById(R.id.indicator);
		final LinearLayout ll_page= (LinearLayout) dialog.findViewById(R.id.ll_page);
		final TextView tv_one = (TextView) dialog.findViewById(R.id.tv_one);
		final TextView tv_two= (TextView) dialog.findViewById(R.id.tv_two);
		ImageView btn_save= (ImageView) dialog.findViewById(R.id.btn_save);
		if(hideSaveButton){
			btn_save.setVisibility(View.GONE);
		}else{
			btn_save.setVisibility(View.VISIBLE);
		}
		viewPager= (ViewPager) dialog.findViewById(R.id.pager);
		viewPager.setVisibility(View.VISIBLE);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				// Counter is one-based: selecting page 0 shows 1.
				tv_one.setText(String.format("%d", position+1));
				tv_one.setText(String.format("%d", viewPager.getCurrentItem()+1));
				Log.i("pager1",viewPager.getCurrentItem()+1+"");
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				Log.i("pager2",arg0+"");
				// While settling after a swipe, the counter is refreshed from the current item as
				// well.
				if(arg0 ==	 ViewPager.SCROLL_STATE_SETTLING){
					tv_one.setText(String.format("%d", viewPager.getCurrentItem()+1));
					Log.i("pager3",viewPager.getCurrentItem()+1+"");

				}
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Labeled block so a successful gallery insert can break out past the manual
				// download fallback at its end.
				tryUseUilLoader:{
					if(urls==null||urls.isEmpty()){
						return;
					}

					// Looks up the current page's image in the image loader's disk cache, using
					// the same prefixed url form the adapter uses for remote images.
					File file =ImageLoader.getInstance().getDiskCache().get("http://images.example"+ urls.get(viewPager.getCurrentItem()));

					if(file!=null&&file.exists()){
						// 把文件插入到系统图库
						//将网络获取的图片保存到相册
						String imgPath=file.getAbsolutePath();
						String filename=file.getName();
						//添加description以防多次下载
						String description="dyc_"+(imgPath+filename).hashCode();
						boolean same=false;
						String[] proj = {
								MediaStore.Images.Media.DESCRIPTION
						};
						// Scans every gallery description for the tag; a match shows a toast and
						// sets same, which ends the save. Query errors are printed and treated as
						// no match.
						try{
							Cursor cursor = MediaStore.Images.Media.query(
									context.getContentResolver(),
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									proj);

							if(cursor!=null){
								while (cursor.moveToNext()){
									String temp=cursor.getString(0);
									if (TextUtils.equals(description, temp)){
										T.showShortToast(context,"相册中已存在此图片");
										same=true;
										break;
									}
								}
								cursor.close();
							}
						}catch (Exception e){
							e.printStackTrace();
						}

						if(same){
							return;
						}
						try{
							// Copies the cached file into the gallery with the tag, then
							// broadcasts a media scan of the file path so the gallery refreshes.
							MediaStore.Images.Media.insertImage(context.getContentResolver(),imgPath, filename, description);
							// 最后通知图库更新
							context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imgPath)));
							T.showShortToast(context,"图片已保存到相册");
							// Success skips the fallback. If the file is not cached or the insert
							// throws FileNotFoundException, control reaches the FileUtils download
							// at the end of the block.
							break tryUseUilLoader;
						}catch (FileNotFoundException e){
							e.printStackTrace();
						}
					}
					//UILoader获取失败，手动保存。
					FileUtils.saveImageFromUrl(context,"http://images.example"+ urls.get(viewPager.getCurrentItem()));
				}
			}
		});

		ll_page.setVisibility(View.VISIBLE);
		// Counter and indicator are hidden for fewer than two images, since there is nothing to
		// page.
		if (urls==null||urls.size()<2){
			indicator.setVisibility(View.GONE);
			ll_page.setVisibility(View.GONE);
		}
		// Initial counter, e.g. selectIndex 2 with 5 urls shows 3 and 5; with urls null the total
		// reads 1.
		tv_one.setText(selectIndex+1+"");
		tv_two.setText(urls==null?"1":urls.size()+"");
		// The adapter is set before the indicator is attached and before setCurrentItem, both of
		// which rely on the page count.
		viewPager.setAdapter(new MyPageAdapter());
		indicator.setViewPager(viewPager);
		viewPager.setCurrentItem(selectIndex);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		contentParams.gravity= Gravity.CENTER;
		// Wraps the inflated layout in a full-size vertical LinearLayout with a dark background so
		// the content sits centered.
		LinearLayout content=new LinearLayout(getContext());
		content.setBackgroundColor(Color.parseColor("#ee000000"));
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.addView(dialog, contentParams);
		setContentView(content);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Only the width is changed, to the full screen width; the height keeps its current value.
		lp.width = DeviceUtil.getScreenWidth(getContext());
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
		// Passing -1 builds the dialog without showing it, so a caller can open it later with
		// showPage.
		if (selectIndex != -1) {
			show();
		}
	}


	/**
	 * Calls only the base constructor; initView is not run, so no pager or views are built.
	 */
	public ShowImgDialog(Context context) {
		super(context);
	}

	public ShowImgDialog(Context context, List<String> urls, int selectIndex,boolean hideSaveButton) {
		super(context, R.style.Transparent);
		this.hideSaveButton=hideSaveButton;
		initView(context, urls, selectIndex);
	}

	public ShowImgDialog(Context context, List<String> urls, int selectIndex,boolean localImage,boolean hideSaveButton) {
		super(context, R.style.Transparent);
		this.localImage = localImage;
		this.hideSaveButton=hideSaveButton;
		initView(context, urls, selectIndex);
	}

	/**
	 * Selects the page before showing, so the viewer opens on it.
	 */
	public void showPage(int page) {
		viewPager.setCurrentItem(page);
		show();
	}

	private class MyPageAdapter extends PagerAdapter implements IconPagerAdapter {
		
		public MyPageAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// Must match the number of views built in initView, since instantiateItem takes its
			// view from views at the same position.
			return urls==null?1:urls.size();
		}

		@Override
		public CharSequence getPageTitle(int index) {
			return "";
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its view, so an identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the view; it stays in views and is added again when the page is
			// instantiated again.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LoadingPhoteView view =(LoadingPhoteView) views.get(position);
			// A shared bitmap takes priority over urls and needs no progress bar.
			if(bitmap!=null) {
				view.photoView.setImageBitmap(bitmap);
				view.progressBar.setVisibility(View.GONE);
			}else{
				MyLoadingListener myLoadingListener = new MyLoadingListener(view.progressBar);
				// Local images use the url as given; remote ones get the host prefix. The two
				// drawables go to FileUtils.createDisplayOptions as the display options.
				FileUtils.showImageWithListener(view.photoView, (localImage ?urls.get(position):"http://images.example" + urls.get(position)), FileUtils.createDisplayOptions(R.drawable.index_bg, R.drawable.icon_default_image), myLoadingListener);
			}
			container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return view;
		}
	}
	
	/**
	 * Links one page's progress bar to the image loader callbacks: shown while loading, hidden on
	 * every outcome, with a toast added on failure.
	 */
	private class MyLoadingListener implements ImageLoadingListener {
		ProgressBar progressBar;

		public MyLoadingListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			progressBar.setVisibility(View.GONE);
			T.showLong(getContext(), R.string.fail_LoadingImage);			
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			progressBar.setVisibility(View.GONE);
		}
	}


}
