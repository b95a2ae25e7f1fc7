/*
 * Lets the user pick photos from the device albums or take one with the camera, and hands the
 * chosen file paths to the rest of the app through the static lists in Bimp. initData merges every
 * album bucket from AlbumHelper into allImages, sorts it, and shows it in a grid. The grid adapter
 * and the album popup talk back through the handler's message codes. Finishing copies the
 * adapter's selected paths into Bimp.imagePaths up to maxSelectCount, and a camera result adds its
 * file the same way; both then go through back().
 */
package com.altavio.activitys;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.FileUtil;
import com.altavio.R;
import com.altavio.adapters.ImageGridAdapter;
import com.altavio.components.AllPhotoPopWindow;
import com.altavio.models.ActivitiesModel;
import com.altavio.models.ImageBucket;
import com.altavio.models.ImageItem;
import com.altavio.utils.AlbumHelper;
import com.altavio.utils.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择图片主Activity，进入该界面，可以查看所有图片，并进行选择，该类整合了AllPhotoPopWindow
 */
public class ImageGirdActivity extends BaseActivity implements
		OnClickListener {

	GridView gridView;
	ImageGridAdapter gridAdapter;

	List<ImageItem> allImages = new ArrayList<ImageItem>();// 用来显示所有图片
	List<ImageItem> currentImages = new ArrayList<ImageItem>(); // 当前显示的图片
	List<ImageItem> bucketImages; // 某个专辑的图片

	private List<ImageBucket> albumBuckets;
	int selectedCount;
	/**
	 * Static and set from the launch type: "publish" and "appointment" set it to 1 and "create"
	 * sets it to 5, while any other type keeps the value left by an earlier launch.
	 */
	public static int maxSelectCount = 0;

	String pendingPath = null;
	String launchType;
	ActivitiesModel appointModel = null;

	TextView allPhotosButton; // 显示所有图片的文本
	private AllPhotoPopWindow allPhotoPopup; // 所有图片弹出的框
	TextView finishButton; // 完成按钮
	/**
	 * Read from the intent; when true, back() opens PublishActivity before closing.
	 */
	private boolean isFirst;
	private boolean firstPopupOpen = true;
	public static Bitmap previewBitmap;
	boolean firstLoad = true;
	/**
	 * Collects, in order, the position of each album opened from the popup, and is handed to the
	 * popup when it is built.
	 */
	List<Integer> selectedPositions = new ArrayList<Integer>();
	AlbumHelper albumHelper;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {

			// Code 0 means the selection limit was hit, 222 opens the camera, 1111 shows one
			// album, and 1112 shows all images.
			switch (msg.what) {
			case 0:
				if ("publish".equals(launchType)) {
					showToast(getString(R.string.pic_max_num1));
				} else if ("create".equals(launchType)) {
					showToast(getString(R.string.pic_max_num5));
				} else if ("appointment".equals(launchType)) {
					showToast(getString(R.string.pic_max_num1));
				}
				break;

			case 222:
				// Cached bitmaps in Bimp are cleared before a camera capture starts.
				Bimp.bitmaps.clear();
				openCamera();
				break;
			case 1111:// 显示某个专辑下的图片
				firstLoad = false;
				ImageBucket bucket = (ImageBucket) msg.obj; // 该专辑下的所有图片
				if (bucket != null) {
					selectedPositions.add(bucket.position);
					// currentImages now refers to the bucket's own list, so the sort below
					// reorders that album's list in place.
					currentImages = bucket.imageList;
					allPhotosButton.setText(bucket.bucketName);
				}
				if (currentImages != null && currentImages.size() > 0) {
					Collections.sort(currentImages, new YMComparator());
					gridAdapter.setItems(currentImages);
					// The camera cell is offered only in the all-images view.
					gridAdapter.setShowCamera(false);
					gridAdapter.notifyDataSetChanged();
					gridView.smoothScrollToPosition(0);
				}
				break;
			case 1112: // 显示所有图片
				firstLoad = false;
				if (allImages != null && allImages.size() > 0) {
					Collections.sort(allImages, new YMComparator());
					allPhotosButton.setText("所有图片");
					gridAdapter.setShowCamera(true);
					gridAdapter.setItems(allImages);
					gridAdapter.notifyDataSetChanged();
					gridView.smoothScrollToPosition(0);
				}
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// photoFileName is restored because the activity can be destroyed while the camera app
		// runs, and onActivityResult needs the name to rebuild the file path.
		if (savedInstanceState != null) {
			photoFileName = savedInstanceState.getString("photoFileName");
		}
		setContentView(R.layout.activity_image_grid);
		initData();
		initListeners();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoFileName", photoFileName);
	}

	private void initListeners() {
		allPhotosButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
	}

	String photoFileName = null;

	private void back() {
		if (isFirst) {
			Intent intent = new Intent(context,
					PublishActivity.class);
			startActivity(intent);
		}
		finish();
	}

	private void initData() {
		setTitleText(R.string.pic_choose);
		albumHelper = AlbumHelper.getInstance();
		albumHelper.init(getApplicationContext());
		albumBuckets = albumHelper.getImageBuckets();
		// Every bucket's image list is appended, so before sorting allImages is the concatenation
		// of all albums.
		for (int i = 0; i < albumBuckets.size(); i++) {
			bucketImages = new ArrayList<ImageItem>();
			bucketImages = albumBuckets.get(i).imageList;
			allImages.addAll(bucketImages);
		}
		Collections.sort(allImages, new YMComparator());
		finishButton = (TextView) findViewById(R.id.tv_finish);
		allPhotosButton = (TextView) findViewById(R.id.tv_all_photos);
		gridView = (GridView) findViewById(R.id.gridview);
		// A transparent selector removes the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(0x0000));

		gridAdapter = new ImageGridAdapter(ImageGirdActivity.this, allImages,
				handler);
		gridAdapter.setShowCamera(true);
		gridView.setAdapter(gridAdapter);

		gridAdapter.setTextCallback(new ImageGridAdapter.TextCallback() {
			// The adapter calls this with the current selection count, so with 3 selected the
			// finish label is followed by "(3)".
			public void onCountChanged(int count) {
				finishButton.setText(getResources().getString(R.string.finish)
						+ "(" + count + ")");
			}
		});

		isFirst = getIntent().getBooleanExtra("isFirst", false);
		launchType = getIntent().getStringExtra("type");
		if ("publish".equals(launchType)) {
			maxSelectCount = 1;
		} else if ("create".equals(launchType)) {
			maxSelectCount = 5;
		} else if ("appointment".equals(launchType)) {
			maxSelectCount = 1;
		}
	}

	protected void openCamera() {
		// The name is a timestamp string. The camera writes a .jpeg of that name into the photo
		// directory, which is where onActivityResult looks for it.
		photoFileName = DateFormat.format("yyyyMMddhhmmss", System.currentTimeMillis()).toString();
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		File out = new File(FileUtil.getPhotoDir(context) + photoFileName + ".jpeg");
		Uri uri = Uri.fromFile(out);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		// startActivityForResult throws ActivityNotFoundException when no app handles the capture
		// intent, and that case shows an alert instead.
		try {
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			AlertDialogUtil.showAlert(context, "温馨提示",
					"该手机摄像头存在问题！");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all_photos:// 按钮方式弹出所有图片框
			showAllPhotoPopup();
			break;
		case R.id.tv_finish:// 完成按钮
			List<String> images = new ArrayList<String>();
			if (gridAdapter != null && gridAdapter.selectedPaths != null && !gridAdapter.selectedPaths.isEmpty() ) {
				images.addAll(gridAdapter.selectedPaths.values());
			}
			// When loadEnabled is set, finish is requested and the flag is cleared, but the code
			// below still runs and adds the paths.
			if (Bimp.loadEnabled) {
				finish();
				Bimp.loadEnabled = false;
			}
			// Paths are added only while the list is below the cap. With a cap of 5 and 3 already
			// held, 4 selected paths add just the first 2.
			for (int i = 0; i < images.size(); i++) {
				if (Bimp.imagePaths.size() < maxSelectCount) {
					Bimp.imagePaths.add(images.get(i));
				}
			}
			back();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			File out = new File(FileUtil.getPhotoDir(this) + photoFileName + ".jpeg");
			String path = out.getPath();
			// The photo is kept only when the cap leaves room, but back() runs either way.
			if (Bimp.imagePaths.size() < maxSelectCount) {
				Bimp.imagePaths.add(path);
			}
			back();
		}
	}

	private void showAllPhotoPopup() {
		// The popup is built once and reused, and a tap while it is already showing does nothing.
		if (allPhotoPopup == null || !allPhotoPopup.isShowing()) { // 初始化所有图片弹出框
			if (allPhotoPopup == null) {
				ImageBucket imageBucket = new ImageBucket();
				imageBucket.bucketName = "所有图片";
				if (firstPopupOpen) {
					// The all-images entry is a new bucket carrying only a name, placed at index 0
					// so it heads the album list; firstPopupOpen keeps it from being inserted
					// twice.
					albumBuckets.add(0, imageBucket); // 把所有图片放到专辑列表中
				}

				// The popup is 4/7 of the screen height, about 1097 pixels on a 1920-pixel screen,
				// and is anchored to the bottom of the root view.
				allPhotoPopup = new AllPhotoPopWindow(context, handler, screenHeight * 4 / 7,
						albumBuckets, firstPopupOpen, firstLoad,
						selectedPositions);
			}
			allPhotoPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			firstPopupOpen = false; // 如果已经为专辑列表动态增加了所有图片选项，就不再增加了
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here stops a popup that is still showing from outliving the activity's
		// window.
		if (allPhotoPopup != null && allPhotoPopup.isShowing()) {
			allPhotoPopup.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 比照
	 */
	class YMComparator implements Comparator {

		public int compare(Object lhs, Object rhs) {
			return compareByImageId((ImageItem) lhs, (ImageItem) rhs);
		}

		/**
		 * Orders by reversed string comparison of imageId, not numeric comparison, so "9" sorts
		 * before "10".
		 */
		public int compareByImageId(ImageItem obj1, ImageItem obj2) {
			return obj2.imageId.compareTo(obj1.imageId);
		}
	}
}
