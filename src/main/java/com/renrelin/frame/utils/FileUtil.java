/*
 * Builds the app's folder paths from one base: the external app folder when storage is mounted,
 * else the internal files folder. getter methods that go through dir also create the folder, while
 * getImagesDir, getDownloadDir and getLogsDir do not. File helpers add recursive sizing, null-free
 * listing, deletion and Uri-to-path lookup, mostly by delegating to FileUtils.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * App folders (paths end with a separator, except getDownloadDir) and file helpers. The folders
 * lie under FileUtils.appDir on mounted external storage, else under the app's files folder.
 */
public class FileUtil {

	private static String baseDir(Context context) {
		// The internal path gets a trailing "/" so that appending "images/" or "logs/" forms a
		// valid child path.
		return FileUtils.isSdCardMounted() ? FileUtils.appDir : context.getFilesDir().getAbsolutePath() + "/";
	}

	private static String dir(String path) {
		// mkdirs runs only when the path is missing and its result is ignored, so a failure to
		// create shows up only when the path is later used.
		createDir(path);
		return path;
	}

	/** Photos taken or cropped for upload. */
	public static String getSdImagesDir(Context context) {
		return dir(baseDir(context) + "images/");
	}

	public static String getImageDir(Context context) {
		return getSdImagesDir(context);
	}

	public static String getPhotoDir(Context context) {
		return getSdImagesDir(context);
	}

	/** Image cache folder. */
	public static String getImagesDir(Context context) {
		// This path is not created here; createImagesDir does that.
		return FileUtils.getImageCacheDir(context).getAbsolutePath() + "/";
	}

	public static void createImagesDir(Context context) {
		createDir(getImagesDir(context));
	}

	public static String getDownloadDir(Context context) {
		// Drops the last character of FileUtils.downloadDir so both branches end without a
		// separator.
		return FileUtils.isSdCardMounted() ? FileUtils.downloadDir.substring(0, FileUtils.downloadDir.length() - 1)
				: baseDir(context) + "download";
	}

	public static void createDownloadDir(Context context) {
		createDir(getDownloadDir(context));
	}

	public static String getFilesDirPath(Context context) {
		return dir(context.getFilesDir().getAbsolutePath() + "/");
	}

	public static String getLogsDir(Context context) {
		// Unlike the images folder, the logs folder is not created by this getter.
		return baseDir(context) + "logs/";
	}

	public static void createDir(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** Size in bytes; folders count all they hold. */
	public static long getFileSize(File file) {
		// A null or missing file counts 0. A file counts its length. A folder sums its children
		// recursively, and a folder that cannot be listed counts 0 through listFiles.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		for (File child : listFiles(file)) {
			size += getFileSize(child);
		}
		return size;
	}

	public static long getFileSize(String path) {
		return getFileSize(new File(path));
	}

	public static String formatFileSize(long size) {
		return StringUtil.formatFileSize(size);
	}

	public static void deleteRecursively(File dir) {
		FileUtils.deleteDirectory(dir);
	}

	public static boolean exists(String path) {
		return FileUtils.fileExists(path);
	}

	public static File[] listFiles(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		// File.listFiles returns null for a non-folder or an I/O error; this turns that into an
		// empty array so callers can loop without a check.
		return files == null ? new File[0] : files;
	}

	/** File path of a picked file or gallery image, or null. */
	public static String getPathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri carries its path directly. Other Uris are queried for the MediaStore DATA
		// column, giving null when there is no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// The finally closes the cursor even if getString throws.
			cursor.close();
		}
	}
}
