/*
 * Shows two blog feed pages in a swipeable pager under two tab headers, and shows tapped images in
 * a full-screen photo dialog. onCreate builds the views, creates list pages 1 and 2, fills page 1
 * from a JSON cache in preferences, then starts a refresh of the current page. The pages call back
 * through the activity's handler: message 777 opens the image picker, and 111 carries an image
 * list and a start index for the photo dialog. Publish broadcasts and request code 222 reset a
 * page's state and reload it. currentTab is 1-based while pager positions are 0-based, so each
 * conversion adds or subtracts 1.
 */
package com.altavio.activitys;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.LazyViewPager;
import com.altavio.components.MyViewPager;
import com.altavio.components.page.XxsListPage;
import com.altavio.components.photoView.LoadingPhoteView;
import com.altavio.components.photoView.PhotoView;
import com.altavio.components.photoView.PhotoViewAttacher;
import com.altavio.indicator.CirclePageIndicator;
import com.altavio.indicator.IconPagerAdapter;
import com.altavio.models.BlogModel;
import com.altavio.utils.Bimp;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XxsNewActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * A non-empty key means the user is logged in, and initViews only then shows the camera
	 * button.
	 */
	private String userKey; //用户密钥
	private LinearLayout nearTab, likeTab;
	private MyViewPager viewPager;
	/**
	 * Keys are 1 and 2, matching currentTab and pager position plus one.
	 */
	private SparseArray<XxsListPage> listPages = new SparseArray<XxsListPage>();
	/**
	 * 1 is the near page and 2 the like page; the pager item is currentTab - 1.
	 */
	int currentTab = 1;
	private ImageButton cameraButton; //头部顶部(右上角)
	TextView nearLabel, likeLabel;
	TextView nearIndicatorLine, likeIndicatorLine;
	
	/**
	 * Registered in onCreate for both publish actions and unregistered in onDestroy if it is set.
	 */
	@SuppressWarnings("unused")
	private MyBroadCastReceiver broadcastReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xxs_new);
		// Order matters: initPages needs viewPager from initViews, loadCachedBlogs needs page 1
		// from initPages, and the refresh runs last so cached items show while new data loads.
		initViews();
		initPages();
		loadCachedBlogs();
		bindClickListeners();
		listPages.get(currentTab).listView.startRefresh(true, 200L);
		LogUtil.debug("HCDebug", "-----FreshNews___oncreate");
		broadcastReceiver = new MyBroadCastReceiver();
		// The first action reloads page 1 and the second reloads page 2.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.altavio.refresh_publish");
		filter.addAction("refresh_publish1");
		registerReceiver(broadcastReceiver, filter);
	}
	
	private void initViews(){
		setTitleText(R.string.new_thing);//设置标题
		userKey = app.getUserModel().getKey();
		bitmapManage = BitmapManage.getInstance(this);
		viewPager = (MyViewPager) findViewById(R.id.viewPager);
		likeTab = (LinearLayout) findViewById(R.id.ll_like);
		nearTab = (LinearLayout) findViewById(R.id.ll_near);
		likeLabel = (TextView) findViewById(R.id.tv_like);
		nearLabel = (TextView) findViewById(R.id.tv_near);
		nearIndicatorLine = (TextView) findViewById(R.id.tv_line1);
		likeIndicatorLine = (TextView) findViewById(R.id.tv_line2);
		cameraButton = (ImageButton) findViewById(R.id.ib_right); //头部顶部(右上角)
		cameraButton.setImageResource(R.drawable.top_icon_camera);
		// Nothing here hides the button, so when the key is empty it keeps whatever visibility the
		// layout gives it.
		if (!TextUtils.isEmpty(userKey)) {//用户密钥不为空:用户已经登录
			cameraButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void initPages(){//初始化列表页面
		// Creates pages 1 and 2 (i < 3). Each page gets the activity handler so it can post
		// messages 777 and 111.
		for(int i = 1; i < 3; i++){
			XxsListPage getBlogsList = new XxsListPage(this, i, handler);
			listPages.put(i, getBlogsList);
		}
		MyPagerAdapter pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int index, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int index) {
				// Pager index 0 maps to tab 1 and index 1 to tab 2.
				currentTab = index+1;
				if(index==0){
					updateTabStyle(nearLabel, nearIndicatorLine);
				}else if(index==1){
					updateTabStyle(likeLabel, likeIndicatorLine);
				}
				// Only an empty page refetches, so swiping back to a loaded page keeps its list.
				refreshIfEmpty();
			}
		});
	}
	
	private void loadCachedBlogs(){//缓存的博客
		//从sp里读取
		String blogs1 = PreferenceUtils.getString2(this, "near_xxs", "");
		ArrayList<BlogModel> list = new ArrayList<BlogModel>();
		if(!TextUtils.isEmpty(blogs1)){
			// If parsing fails partway, the exception is logged and the items parsed before the
			// failure are still shown.
			try {
				parseBlogs(list, new JSONArray(blogs1));
			} catch (JSONException e) {
				LogUtil.error("this", e.getMessage());
			}
		}
		listPages.get(1).adapter.setData(list);
		// Passes the cached item count so the page can decide whether to offer loading more.
		listPages.get(1).updateHasMore(list.size());
	}
	
	private void bindClickListeners() {
		likeTab.setOnClickListener(this);
		nearTab.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
	}
	
	/**
	 * 关闭对话框
	 */
	@Override
	public void dismissPhotoDialog() {
		// The dialog is only created on the first image tap, so it may still be null here.
		if(null != photoDialog && photoDialog.isShowing()){
			photoDialog.dismiss();
		}
	}
	
	/**
	 * Set by handler message 111 just before showPhotoDialog. MyPageAdapter reads this field, not
	 * the method parameter, for its count and URLs.
	 */
	List<String> imageUrls;
	int photoStartIndex;
	private Dialog photoDialog;
	private List<View> photoViews;
	public void showPhotoDialog(List<String> imageUrls) {
		//加载图片
		photoViews = new ArrayList<View>();
		// Builds one view per URL up front, and the adapter takes them by position. Tapping any
		// photo closes the dialog.
		for(int i=0; i<imageUrls.size(); i++){
			LoadingPhoteView loadingPhotoView = new LoadingPhoteView(this);
			//设置图片单击事件
			loadingPhotoView.photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener(){
				@Override
				public void onViewTap(View arg0, float arg1, float arg2) {
					dismissPhotoDialog();
				}
			});
			photoViews.add(loadingPhotoView);
		}
		
		View photoView = LayoutInflater.from(context).inflate(R.layout.photo_dialog, null);
		CirclePageIndicator indicator = (CirclePageIndicator) photoView.findViewById(R.id.indicator);
		ViewPager photoPager = (ViewPager) photoView.findViewById(R.id.pager);
		photoPager.setVisibility(View.VISIBLE);
		indicator.setVisibility(View.VISIBLE);
		// With a single image there is nothing to page through, so the dot indicator is hidden.
		if (imageUrls!=null && imageUrls.size()<2) {//只有一张图片,不显示页码指示器
			indicator.setVisibility(View.GONE);
		}
		MyPageAdapter adapter = new MyPageAdapter();
		photoPager.setAdapter(adapter);
		
		// Called after setAdapter so the start index refers to pages that exist, e.g. index 2 of 4
		// opens on the third photo.
		photoPager.setCurrentItem(photoStartIndex);
		indicator.setViewPager(photoPager);
		
		photoDialog = new Dialog(context, R.style.Transparent);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER;
		
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setBackgroundColor(Color.parseColor("#ee000000"));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.addView(photoView, params);
		
		photoDialog.setContentView(linearLayout);
		photoDialog.show();
		
		// After showing, the dialog window is widened to the screen width and can be closed by
		// touching outside it.
		WindowManager.LayoutParams params1 = photoDialog.getWindow().getAttributes();
		params1.width = screenWidth;
		photoDialog.getWindow().setAttributes(params1);
		photoDialog.setCanceledOnTouchOutside(true);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}
	
	/**
	 * 解析
	 * @param l 博客模型
	 * @param jsonArray json数据
	 * @throws JSONException 异常
	 */
	private void parseBlogs(ArrayList<BlogModel> l, JSONArray jsonArray) throws JSONException{
		// Converts each array element in order with setDatas and appends it, so the list keeps the
		// JSON order.
		for (int i = 0; i < jsonArray.length(); i++) {
			BlogModel item = new BlogModel();
			JSONObject object = jsonArray.getJSONObject(i);
			item.setDatas(object);
			l.add(item);
		}
	}
	
	/**
	 * 更新标题
	 * @param tab
	 * @param indicatorLine
	 */
	private void updateTabStyle(TextView tab, TextView indicatorLine) {
		// Resets both tabs to the normal colours before highlighting the chosen one, so only one
		// tab is highlighted at a time.
		likeLabel.setTextColor(normalTextColor);
		nearLabel.setTextColor(normalTextColor);
		nearIndicatorLine.setBackgroundColor(normalLineColor);
		likeIndicatorLine.setBackgroundColor(normalLineColor);
		tab.setTextColor(highlightColor);
		indicatorLine.setBackgroundColor(highlightColor);
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 222 with a result intent resets the current page (state 0), scrolls it to the
		// top and reloads. For example, a 222 result on tab 2 reloads the like page. Every other
		// result goes to the current page's own onActivityResult.
		if(requestCode==222 && data!=null){
			listPages.get(currentTab).state = 0;
			((ListView)listPages.get(currentTab).listView.getRefreshableView()).setSelection(0);
			listPages.get(currentTab).loadBlogs();
		}else{
			listPages.get(currentTab).onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
    public void onClick(View v) {
		// Tab clicks set currentTab and move the pager. The pager's page listener then restyles
		// the tabs and refreshes the page if it is empty.
		switch (v.getId()) {
			case R.id.ll_near:
				currentTab = 1;
				viewPager.setCurrentItem(currentTab-1);
				break;
			case R.id.ll_like:
				currentTab = 2;
				viewPager.setCurrentItem(currentTab-1);
				break;
			case R.id.ib_right:
				openCamera();
				break;
		}
    }
	
	final void openCamera(){
		// Clears the shared picker selection so a new publish starts with no selected images.
		Bimp.selectedPaths.clear();
		Bimp.selectedBitmaps.clear();
		Bimp.selectedCount = 0;
		Intent intent = new Intent(context, ImageGirdActivity.class);
		intent.putExtra("isFirst", true);
		intent.putExtra("type", "publish");
		startActivity(intent);
	}
	
	final void refreshIfEmpty(){
		if (listPages.get(currentTab).adapter.getCount() == 0) {
			listPages.get(currentTab).listView.startRefresh(true, 200L);
		}
	}
	
	class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each action switches to its page, scrolls to the top, resets the state to 0 and
			// reloads, whichever tab was showing before.
			if ("com.altavio.refresh_publish".equals(action)) {
				viewPager.setCurrentItem(0);
				currentTab = 1;
				((ListView) listPages.get(currentTab).listView.getRefreshableView()).setSelection(0);
				listPages.get(currentTab).state = 0;
				listPages.get(currentTab).loadBlogs();
			}else if("refresh_publish1".equals(action)){
				viewPager.setCurrentItem(1);
				currentTab = 2;
				((ListView) listPages.get(currentTab).listView.getRefreshableView()).setSelection(0);
				listPages.get(currentTab).state = 0;
				listPages.get(currentTab).loadBlogs();
			}
		}
	};
	
	/**
	 * Reuses the root views of the two list pages instead of inflating new ones. Position p maps
	 * to listPages key p + 1.
	 */
	private class MyPagerAdapter extends PagerAdapter{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public int getCount() {
			return listPages.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			viewPager.removeView(listPages.get(position+1).getRootView());
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			viewPager.addView(listPages.get(position+1).getRootView());
			return listPages.get(position+1).getRootView();
		}
	}
	
	/**
	 * Supplies the photo dialog's pages. The icon id 0 and empty titles only satisfy
	 * IconPagerAdapter, because the indicator draws dots.
	 */
	private class MyPageAdapter extends PagerAdapter implements IconPagerAdapter{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public int getCount() {
			return imageUrls.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			//加载图片
			LoadingPhoteView loadingPhotoView = (LoadingPhoteView) photoViews.get(position);
			PhotoView image = loadingPhotoView.photoView;
			ProgressBar progressBar = loadingPhotoView.progressBar;
			
			MyLoadingListener listener = new MyLoadingListener(progressBar);
			// The entries in imageUrls are relative paths, and a fixed host prefix makes them full
			// image URLs.
			String url = "http://images.photohost.example"+imageUrls.get(position);
			// The first drawable is the image shown while loading and the second the image shown
			// when loading fails. The listener drives this page's progress bar.
			FileUtils.showImageWithListener(image, url, FileUtils.createDisplayOptions(R.drawable.index_bg, R.drawable.icon_default_image), listener);
			
			container.addView(loadingPhotoView, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			return loadingPhotoView;
		}
		@Override
		public int getIconResId(int pos) {
			return 0;
		}
		@Override
		public CharSequence getPageTitle(int position) {
			return "";
		}
	}
	
	/**
	 * Shows the page's progress bar while its image loads and hides it on completion, failure or
	 * cancel. A failure also shows a long toast.
	 */
	private class MyLoadingListener implements ImageLoadingListener{
		ProgressBar progressBar;
		
		public MyLoadingListener(ProgressBar progressBar) {
			super();
			this.progressBar = progressBar;
		}
		@Override
		public void onLoadingStarted(String imageUri, View arg0) {
			progressBar.setVisibility(View.VISIBLE);
		}
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			progressBar.setVisibility(View.GONE);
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
	
	/**
	 * Handles callbacks posted by the list pages. For 111, obj is the list of image paths and arg1
	 * the index to open first. A null or empty list shows nothing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 777:
					openCamera();
					break;
				case 111:
					imageUrls = (List<String>)msg.obj;
					photoStartIndex = msg.arg1;
					if (imageUrls!=null && imageUrls.size()>0) {//点击了图片
						showPhotoDialog(imageUrls);
					}
					break;

				default:
					break;
			}
		}
	};
	boolean unusedFlag = false;
	
	private BitmapManage bitmapManage = null;
	private int unusedOffset = 0;
	private String unusedText;
}
