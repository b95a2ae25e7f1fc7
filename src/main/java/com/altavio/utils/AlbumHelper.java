/*
 * Reads the device image library through a ContentResolver and groups the images into buckets by
 * folder. init must be called with a context first; without it both queries are skipped and an
 * empty list is returned. getImageBuckets first loads a map from image id to thumbnail path. It
 * then walks every image row, creating a bucket on the first image of each folder and attaching
 * the thumbnail path found for that image id.
 */
package com.altavio.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.altavio.models.ImageBucket;
import com.altavio.models.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取相册: 媒体库里的图片按所在文件夹分组
 */
public class AlbumHelper {

	/**
	 * Created lazily on the first getInstance call, and the resolver set by init is shared by
	 * every caller.
	 */
	private static AlbumHelper instance;

	private ContentResolver resolver;

	public static AlbumHelper getInstance() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	public List<ImageBucket> getImageBuckets() {
		Map<String, String> thumbnails = getThumbnails();
		// LinkedHashMap keeps the buckets in the order their first image appears in the cursor.
		Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		Cursor cursor = resolver == null ? null
				: resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					String path = cursor.getString(1);
					String bucketId = cursor.getString(2);
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketName = cursor.getString(3);
						// The first image seen in a folder becomes its cover.
						bucket.coverPath = path;
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem(id, path);
					// Null when the thumbnail table has no row for this image id.
					item.thumbnailPath = thumbnails.get(id);
					bucket.imageList.add(item);
					// Both counters follow the list size after each add, so a folder with three
					// images ends with count 3.
					bucket.count = bucket.imageCount = bucket.imageList.size();
				}
			} finally {
				// Closing in finally releases the cursor even if reading a row throws.
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/** 图片 id 到缩略图路径 */
	@SuppressWarnings("deprecation")
	private Map<String, String> getThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		String[] columns = {MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
		Cursor cursor = resolver == null ? null
				: resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, columns, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// If two thumbnail rows share an image id, the later row wins.
					thumbnails.put(cursor.getString(0), cursor.getString(1));
				}
			} finally {
				cursor.close();
			}
		}
		return thumbnails;
	}
}
