/*
 * Stores images and downloads under fixed external-storage directories, and shows images from a
 * local cache before falling back to the application's image loader. Bitmaps are written as JPEG
 * into appDir, and asset images are copied into hiddenDir. Downloads are streamed into downloadDir
 * on a background thread and then inserted into the MediaStore, tagged with a path-hash
 * description so the same file is not added twice. The show methods call getCachedFile and decode
 * a hit directly; on a miss they pass the URL to the loader, with options built by the
 * create*Options factories.
 */
package com.renrelin.frame.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.altavio.components.CustomApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 
* @Title: FileUtils.java 
* @Package com.renrelin.frame.utils 
* @Description: 文件工具类
 */
public class FileUtils {
    /**
     * Action broadcast by scanMediaDirectory, with a directory URI as its data.
     */
    public final static String mediaScanDirAction = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";

    /**
     * Ends in a slash because callers append names by plain string concatenation, as in new
     * File(path + fileName).
     */
    public static String appDir = Environment.getExternalStorageDirectory()
            + "/dyc/";

    /**
     * Dot-prefixed directory that receives the asset images copied by copyAssetImages.
     */
    public static String hiddenDir = Environment.getExternalStorageDirectory()
            + "/.pinche_def/";

    /**
     * Target of saveImageFromUrl, where each file is named after its encoded URL plus ".jpg".
     */
    public static String downloadDir = Environment.getExternalStorageDirectory()
            + "/dyc/download/";

	
	/**
	 * 
	* @Title: saveBitmap 
	* @Description: 将图片保存成文件
	 */
	public static void saveBitmap(Bitmap mbitmap,String fileName) {
		Log.d("FileUtils|saveBitmap", "save images !");
		FileOutputStream fos = null;
		try {
			// createDirectory only calls mkdir while storage is mounted; otherwise the stream
			// below fails with FileNotFoundException, which is logged and nothing is saved.
			if (!FileUtils.pathExistsIn("", FileUtils.appDir)) {
				FileUtils.createDirectory("", FileUtils.appDir);
			}
			// ".JPEG" is appended to the given name, so saveBitmap(bmp, "a") writes appDir/a.JPEG.
			File file = new File(appDir, fileName + ".JPEG");
			// Replaces any earlier file with the same name.
			if (file.exists()) {
				file.delete();
			}
			fos = new FileOutputStream(file);
			// Quality is 90 on the 0–100 JPEG scale.
			mbitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			Log.d("FileUtils|saveBitmap", "already save !");
		} catch (FileNotFoundException e) {
			Log.e("FileUtils|saveBitmap", "FileNotFoundException", e);
		} catch (IOException e) {
			Log.e("FileUtils|saveBitmap", "IOException", e);
		} finally {
			// Runs on every path so the stream is released; a failure while flushing or closing is
			// only logged.
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					Log.d("FileUtils|saveBitmap", "IOException", e);
				}
			}
		}
	}
	
	
	

	/**
	 * 
	* @Title: createDirectory 
	* @Description: 新建目录
	 */
	public static File createDirectory(String fileName, String path)
			throws IOException {
		// Path and name are joined with no separator, so path must end in '/', e.g.
		// createDirectory("", appDir).
		File file = new File(path + fileName);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// mkdir creates only the last segment, so the parent must already exist. The File is
			// returned whether or not it was created.
			file.mkdir();
		}
		return file;
	}

	/**
	 * 
	* @Title: pathExistsIn 
	* @Description: 判断是否存在此文件或者目录
	 */
	public static boolean pathExistsIn(String fileName, String path) {
		// Uses the same concatenation rule as createDirectory, and is true for both a file and a
		// directory.
		File file = new File(path + fileName);
		file.isFile();
		return file.exists();
	}

	
	/**
	 * 
	* @Title: deleteAppFile 
	* @Description: 删除文件
	 */
	public static void deleteAppFile(String path) {
		// The path is relative to appDir. Only regular files are removed; a directory at that path
		// is left alone.
		File file = new File(appDir + path);
		if (file.isFile()) {
			file.delete();
		}
		file.exists();
	}

	/**
	 * 
	* @Title: clearAppDir 
	* @Description: 清除目录
	 */
	public static void clearAppDir() {
		// Removes appDir itself as well as everything inside it.
		deleteDirectory(new File(FileUtils.appDir));
	}

	// 递归删除目录及其中的文件
	static void deleteDirectory(File dir) {
		if (null != dir && dir.exists() && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					deleteDirectory(file);
				}
			}
			dir.delete();
		}
	}

	/**
	 * 
	* @Title: fileExists 
	* @Description: 判断文件是否存在
	 */
	public static boolean fileExists(String path) {
		// Returns false when nothing is there or when the check throws. For example, new
		// File(null) throws NullPointerException, which is caught here.
		try {
			File file = new File(path);
			if (file.exists()) {
				return true;
			}
		} catch (Exception e) {
			Log.e("FileUtils|fileIsExists", "FileNotFoundException", e);
		}
		return false;
	}

	

    /**
     * Copies the input stream to the output stream.
     *
     * @param is       Input stream
     * @param os       Output stream
     * @throws IOException
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Reads in 10 KB chunks until read returns -1, writing only count bytes because the last
        // read may fill just part of the buffer. Neither stream is closed here; the caller owns
        // both.
        final int bufferSize = 1024 * 10;
        byte[] bytes = new byte[bufferSize];
        for (; ; ) {
            int count = is.read(bytes);
            if (count == -1) {
                break;
            }
            os.write(bytes, 0, count);
        }
    }
	 /**
     * 复制assets中images里的所有文件到SD卡上
     *
     * @param context
     * @throws IOException
     */
    public static void copyAssetImages(Context context) throws IOException {
        // If listing the assets fails, paths stays null and nothing is copied, though hiddenDir is
        // still created.
        String[] paths = null;
        final AssetManager assetManager = context.getAssets();

        try {
            paths = assetManager.list("images");
        } catch (IOException e) {
            Log.e("FileUtils|copyAssets", "Failed to get asset file list.", e);
        }
        if (!pathExistsIn("", hiddenDir)) {
            createDirectory("", hiddenDir);
        }

        if (paths != null) {
            for (String name : paths) {
                InputStream is = null;
                OutputStream os = null;
                try {
                    is = assetManager.open("images/" + name);
                    // Each copy keeps its asset name, and FileOutputStream replaces any existing
                    // file of that name.
                    final File newFile = new File(hiddenDir + name);
                    os = new FileOutputStream(newFile);
                    copyStream(is, os);
                } catch (IOException e) {
                    Log.e("FileUtils|copyAssets", "Failed to copy asset file: " + name, e);
                } finally {
                    // An IOException thrown while closing is not caught here, so it leaves the
                    // method and stops the remaining copies.
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.flush();
                        os.close();
                    }
                }
            }
            
        }
    }
	
    /**
     * encode a url.
     *
     * @param url
     * @return
     */
    public static String encodeUrl(String url) {
        // Null input gives null. Otherwise '*' is removed before encoding: "a b*c/d" becomes
        // "a+bc%2Fd". Because '/' is encoded, saveImageFromUrl can use the result as a single file
        // name.
        String res = null;
        if (url != null) {
            try {
                //去掉url中的*号后再编码
                res = URLEncoder.encode(url.replace("*", ""), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("FileUtils|encodeUrl", "Failed to url encode", e);
            }
        }
        return res;
    }
    
    /**
     * decode a url.
     * 
     * @param url
     * @return
     */
    public static String decodeUrl(String url) {
        String res = null;
        try {
            // '+' decodes to a space and %XX sequences are decoded as UTF-8 bytes.
            res = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("FileUtils|deCodeUrl", "Failed to url deCode", e);
        }
        return res;
    }
    
    /**
     * Gets the file from the cache or null.
     *
     * @param url The url.
     * @return
     */
    public static File getCachedFile(String url) {
        File res = null;
        // The cache directory is resolved again on every call, through the application context.
        File dir = getImageCacheDir(CustomApplication.getInstance().getApplicationContext());
        // The cache path is the generated name inside the directory. Returns null
        // unless a regular file is already there.
        File f = new File(dir, (new CustomApplication.MyFileNameGenerator()).generate(url));
        if (f.isFile() && f.exists()) {
            res = f;
        }
        return res;
    }
   
	// 图片本地缓存路径
	public static File getImageCacheDir(Context ctx) {
		// mkdirs also creates any missing parents. If the directory still does not exist, e.g.
		// storage is not mounted, the app's internal cache directory is used instead.
		File dir = new File(FileUtil.getSdImagesDir(ctx));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		if (!dir.exists()) {
			dir = ctx.getCacheDir();
		}
		return dir;
	}
    
    public static boolean isSdCardMounted(){
        // Compares the storage state with MEDIA_MOUNTED, ignoring case.
        if (android.os.Environment.MEDIA_MOUNTED.equalsIgnoreCase(android.os.Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }
	
	 /**
     * show the image from cache if the cache exists and the view's tag matches the url.
     * 
     * @param view
     * @param url
     */
    public static void showCachedImage(ImageView view, String url) {
        File file = FileUtils.getCachedFile(url);
        // The cached bitmap is used only when the view's tag equals url. A view with no tag or a
        // different tag falls to the loader branch, and nothing happens if url is empty.
        if (file != null && file.exists() && TextUtils.equals((String)view.getTag(), url)) {
            String imagePath = file.getPath();
            LogUtil.debug("HCDebug", "imagePath="+imagePath);
            // Decodes synchronously on the calling thread.
            view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        } else if(!TextUtils.isEmpty(url)){
            CustomApplication.getInstance().getImageLoader().displayImage(url, view);
        }
    }
    
    /**
     * 显示图片的静态方法
     * @param imgView 图片组件
     * @param url 图片的URL
     */
	public static void showImage(ImageView imgView, String url, DisplayImageOptions options) {
		File file = FileUtils.getCachedFile(url);
		// Unlike showCachedImage, no tag check is made before using the cached file.
		if (file != null && file.exists()) {
			imgView.setImageBitmap(BitmapFactory.decodeFile(file
					.getAbsolutePath()));
		} else if (!TextUtils.isEmpty(url)) {
			CustomApplication.getInstance().getImageLoader().displayImage(url, imgView, options);
		}
	}
	
	 /**
     * show the image with ImageLoadingListener.
     *
     * @param view
     * @param url
     */
    public static void showImageWithListener(ImageView view, String url,  DisplayImageOptions options , ImageLoadingListener imageListener) {
        File file = FileUtils.getCachedFile(url);
        if (file != null && file.exists()) {
            Bitmap bit = BitmapFactory.decodeFile(file.getAbsolutePath());
            view.setImageBitmap(bit);
            // Calls the listener directly on a cache hit, so callers get onLoadingComplete on both
            // paths; imageListener must not be null here.
            imageListener.onLoadingComplete(url, view, bit);
        } else if(!TextUtils.isEmpty(url)){
            CustomApplication.getInstance().getImageLoader().displayImage(url, view, options, imageListener);
        }
    }
    
    /**
     * 默认options.
     *
     * @return
     */
    public static DisplayImageOptions createDefaultOptions() {
        // Both memory and disk caching are on.
        return FileUtils.createCacheOptions(true, true);
    }
	
	/**
     * 只显示图片的options.
     * 
     * @param imageRes
     * @return
     */
    public static DisplayImageOptions createDisplayOptions(int imageRes) {
        // One resource serves for the loading, empty-URI and failure states.
        return FileUtils.createFullDisplayOptions(imageRes, imageRes, true, true);
    }

    public static DisplayImageOptions createDisplayOptions(int loadingRes, int emptyRes) {
    	return FileUtils.createFullDisplayOptions(loadingRes, emptyRes, true, true);
    }
    
    // 只需设置是否启用缓存的options.
    public static DisplayImageOptions createCacheOptions(boolean cacheInMemory, boolean cacheOnDisk) {
		// RGB_565 takes 2 bytes per pixel instead of ARGB_8888's 4, halving bitmap memory but
		// dropping alpha.
		return new DisplayImageOptions.Builder().cacheInMemory(cacheInMemory)
				.cacheOnDisc(cacheOnDisk).bitmapConfig(Bitmap.Config.RGB_565).build();				
    }
    
    
    // 带资源显示的option.
    public static DisplayImageOptions createFullDisplayOptions(int loadingRes, int emptyRes, boolean cacheInMemory,
                                                          boolean cacheOnDisk) {
        // emptyRes is shown both for an empty URI and for a failed load.
        return new DisplayImageOptions.Builder().showImageOnLoading(loadingRes).showImageForEmptyUri(emptyRes)
                .showImageOnFail(emptyRes).cacheInMemory(cacheInMemory).cacheOnDisc(cacheOnDisk)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }
    
 // 插入图片到相册
    public static void insertImageToGallery(final Context context, File imageFile) {
    	String path = imageFile.getAbsolutePath();
    	String fileName = imageFile.getName();
    	// 为避免重复将每个图片的文件路径和文件名的hashcode值作为description字段值
    	String description = "dyc_"+(path+fileName).hashCode();
    	String[] projection = {MediaStore.Images.Media.DESCRIPTION};
    	try {
    		// 判断数据表中是否已经存在此图片描述值
    		Cursor imageCursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection);
    		if (imageCursor != null) {
        		while (imageCursor.moveToNext()) {
        			if (TextUtils.equals(description, imageCursor.getString(0))) {
        				// Posted to the main looper because this method also runs on the download
        				// thread started by saveImageFromUrl.
        				new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								T.showShortToast(context, "相册中已存在此图片");
							}
						});
        				// Closes the cursor before the early return so it is not left open.
        				imageCursor.close();
        				return;
        			}
        		}
        		imageCursor.close();
        	}
    	} catch (Exception e) {
    		// A failed query is only printed; insertion is still attempted below.
    		e.printStackTrace();
    	}
    	
    	try {
    		// Stores the file name as the title and the hash tag as the description, so the query
    		// above finds it next time.
    		MediaStore.Images.Media.insertImage(context.getContentResolver(), path, fileName, description);
    		new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					T.showShortToast(context, "图片已保存到相册");		
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	
		// 通知媒体库扫描该文件
		 Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	     Uri uri = Uri.parse("file://" + path);
	     intent.setData(uri);
	     context.sendBroadcast(intent);
    }
	 // 扫描媒体文件夹
    public static void scanMediaDirectory(Context context, String path) {
        Intent intent = new Intent(mediaScanDirAction);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
    
    // 下载图片并保存
    public static void saveImageFromUrl(final Context context, final String url) {
    	if (TextUtils.isEmpty(url) || url.endsWith("null")) {
			return;
		} 
    	// The same encoding is repeated when the file is created, so this existence check and the
    	// write agree on the name.
    	String fileName = encodeUrl(url);
    	// 下载的图片以 编码后的url + ".jpg" 命名
    	if (pathExistsIn(fileName + ".jpg", downloadDir)) {
			T.showShortToast(context, "图片已保存到文件夹 "+downloadDir);
			return;
		}
    	// The existing-file check runs before the mount check.
    	if (!isSdCardMounted()) {
    		T.showShortToast(context, "无SD卡");
    		return;
		}
    	// The network transfer runs on a new thread, since Android rejects network access on the
    	// main thread.
    	new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					URL url_down = new URL(url);
					conn = (HttpURLConnection) url_down.openConnection();
					conn.setRequestMethod("GET");
					// Sets a 10-second connect timeout; no read timeout is set.
					conn.setConnectTimeout(10 * 1000);
					is = conn.getInputStream();
										
					// Creates downloadDir and any missing parents.
					File cacheDirectory = new File(downloadDir);  
					if (!cacheDirectory.exists()) {
						cacheDirectory.mkdirs();  
					}
				
					File cacheFile = new File(downloadDir + encodeUrl(url) + ".jpg");
					fos = new FileOutputStream(cacheFile);
					Log.i("CACHE_DIR", "" + cacheFile.getAbsolutePath());
					// On a copy failure the partial file is closed, deleted and rethrown to the
					// outer catch. Closing it again in finally has no further effect.
					try {
						copyStream(is, fos);
					} catch (IOException e) {
						fos.close();
						cacheFile.delete();
						throw e;
					}
										
					// Runs on this background thread, which is why insertImageToGallery posts its
					// UI work to the main looper.
					insertImageToGallery(context, cacheFile);
					
				} catch (MalformedURLException e) {
					Log.e("FileUtils|copyImgUrl2SD", "MalformedURLException:", e);
				} catch (IOException e) {
					Log.e("FileUtils|copyImgUrl2SD", "IOException:", e);
				} finally {
					// Each resource is closed separately, so a failure closing one does not skip
					// the others.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							Log.e("FileUtils|copyImgUrl2SD", "IOException:", e);
						}
					}
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							Log.e("FileUtils|copyImgUrl2SD", "IOException:", e);
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
    }

    /**
     * Same as showImage.
     */
    public static void displayImage(ImageView imgView, String url, DisplayImageOptions options) {
        showImage(imgView, url, options);
    }

    /**
     * Same as showImage.
     */
    public static void loadImage(ImageView imgView, String url, DisplayImageOptions options) {
        showImage(imgView, url, options);
    }

    /**
     * Same as createDisplayOptions(imageRes).
     */
    public static DisplayImageOptions imageOptions(int imageRes) {
        return createDisplayOptions(imageRes);
    }

    /**
     * Same as createDisplayOptions(imageRes).
     */
    public static DisplayImageOptions displayOptions(int imageRes) {
        return createDisplayOptions(imageRes);
    }
}
