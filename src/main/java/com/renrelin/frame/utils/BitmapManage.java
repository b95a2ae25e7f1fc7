/*
 * Loads images into ImageViews from three tiers: a byte-bounded LruCache in memory, files in
 * cacheDir named MD5.digest(url) plus the url's last four characters, and downloads through
 * DownloadRequest. Each load method checks memory under a key with a one-character suffix ("0"
 * screen-fitted, "1" sampled, "2" circular, "3" square). On a miss it decodes the cached file, and
 * if that also misses it starts a LoadDownloadRequest, or queues a WillLoadModel when three
 * counted downloads are already running. A finished or failed download decrements the shared
 * loadingCount and starts the oldest queued load. putBitmap feeds both memoryCache and the
 * insertion-ordered bitmapMap, which trimMemory prunes in batches. getInstance must run before
 * clearExpiredFiles, because it sets the static cacheDir.
 */
package com.renrelin.frame.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.altavio.R;
import com.altavio.components.RoundImageView;
import com.altavio.touchview.TouchView;
import com.altavio.utils.DownloadLoadingRequest;
import com.altavio.utils.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class BitmapManage {

	private final String TAG = "BitmapManage";
	/**
	 * Threshold for trimMemory. A put that finds 70 entries evicts a batch before adding, so
	 * bitmapMap never holds more than 70 entries.
	 */
	public final static int MAX_CACHED_BITMAPS = 70;
	/**
	 * Number of oldest entries evicted per trim. With 70 entries, a put trims the map to 63 and
	 * then adds its own entry, leaving 64.
	 */
	public final static int RELEASE_BATCH_SIZE = 7;
	
    /**
     * Shared by every load path. Keys are MD5.digest(url) plus a variant suffix, so one url can be
     * held as up to four differently processed bitmaps at once.
     */
    private LruCache<String, Bitmap> memoryCache;
	
	/**
	 * Created lazily by getInstance; the first context passed is the one every later call uses.
	 */
	public static BitmapManage instance = null;
	/**
	 * Used for resources, requests and T.showShort. decodeLocalFile and decodeBytes cast it to
	 * Activity, so the context given to the first getInstance must be an Activity for those paths.
	 */
	public Context context = null;
	/**
	 * Insertion-ordered record of keys added through putBitmap. trimMemory walks it from the
	 * oldest end. Putting an existing key again keeps its original position.
	 */
	private LinkedHashMap<String, Bitmap> bitmapMap = null;
	/**
	 * Holds each putBitmap key once, placed at the front or back according to insertAtFront.
	 */
	private List<String> keyOrder = null;
	
	/**
	 * Static so clearExpiredFiles can use it without an instance, but it stays null until the
	 * constructor has run once.
	 */
	public static String cacheDir = null;
	/** Cleared when a screen pauses or stops (two names, one per base screen class). */
	public static boolean canLoad = true, loadEnabled = true;
	
	/**正在下载的数量达到3个时，暂存待加载的图片*/
	private List<WillLoadModel> pendingLoads = null;
	/**正在加载图片数量*/
	int loadingCount = 0;
	
	/** 是否将新载入的Bitmap添加到数组前面 **/
	public static boolean insertAtFront = false;
	
	/**
	 * Private, so instances come only from getInstance.
	 */
	private BitmapManage(){}
	/**
	 * Creates the images directory before reading its path into cacheDir. memoryCache is sized at
	 * one eighth of the heap limit in bytes, so a 256 MB limit gives 32 MB. sizeOf has to return
	 * bytes (rowBytes times height) for that limit to mean bytes; LruCache's default sizeOf counts
	 * each entry as 1.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private BitmapManage(Context context){
		this.context = context;
		this.bitmapMap = new LinkedHashMap<String, Bitmap>();
		this.keyOrder = new ArrayList<String>();
		this.pendingLoads = new ArrayList<BitmapManage.WillLoadModel>();
		
		FileUtil.createImagesDir(context);
		cacheDir = FileUtil.getImagesDir(context);

        //获取应用程序的MaxMemory
        long maxMemory = Runtime.getRuntime().maxMemory();
        L.info(TAG, "maxMemory: "+maxMemory);

        //使用1/8的MaxMemory作为LruCache的最大值
        int cacheSize = (int) (maxMemory / 8);
        L.info(TAG, "cacheSize: "+cacheSize);
        memoryCache = new LruCache<String, Bitmap>(cacheSize)
        {
            @Override
            protected int sizeOf(String key, Bitmap value){
                //这里用于计算每个bitmap大小
                return value.getRowBytes() * value.getHeight();
            }
        };
	}
	/**
	 * Returns the existing instance whatever context is passed after the first call.
	 */
	public static BitmapManage getInstance(Context context){
		if(instance == null){
			instance = new BitmapManage(context);
		}
		return instance;
	}
	/**
	 * 获取一张图片,如该图片存在内存里直接返回,存在缓存目录里就解码后返回
	 * @param url
	 * @return
	 */
	public Bitmap getBitmap(String url){
		Bitmap bitmap = null;
       
        // A url whose length equals that of the fixed literal returns null without a lookup; only
        // the lengths are compared, not the text.
        if (url != null && url.length() == "http://pics.demo.example".length()) {
            return bitmap;
        }
		
		// Only the sampled "1" variant is consulted. A bitmap decoded from the file is returned
		// but not put into either cache.
		String imageName = MD5.digest(url);
		/** 如果有把该文件放到内存里 **/
		bitmap = getFromMemory(imageName+"1");
		LogUtil.debug("HC_Bitmap", "---BitmapManage---getIamge--从内存拿图:bitmap="+bitmap);
		
		/** 如果在内存里取不到bitmap **/
		if(bitmap == null){
			// The extension is the url's last four characters with "/" replaced by "-", matching
			// the name onDataLoaded writes: a url ending ".jpg" maps to <digest>.jpg, one ending
			// "p/12" to <digest>p-12.
			String type = url.substring(url.length()-4, url.length()).replace("/", "-");
			
			String path = cacheDir+imageName+type;
			
			// Two-pass decode. The bounds-only pass fills outWidth/outHeight without pixels, then
			// calculateInSampleSize keeps the result near 64*1024 pixels. A 1024x768 file gives
			// ceil(sqrt(786432/65536)) = ceil(3.46) = 4.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			   opts.inJustDecodeBounds = true;
			   BitmapFactory.decodeFile(path, opts);
			   opts.inSampleSize = calculateInSampleSize(opts,
			     -1 , 64*1024);
			   opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, opts);
			LogUtil.debug("HC_Bitmap", "---BitmapManage---getIamge--从缓存拿图:bitmap="+bitmap);
		}
		return bitmap;
	}
	
	/**
	 * 将本地缓存目录中的图片加载到指定的ImageView中
	 */
	public void loadImage(String url,ImageView imageview){
		
		// Screen-fitted variant, suffix "0". A memory hit skips the whole block and goes straight
		// to setImageBitmap.
		String imageName = MD5.digest(url);
		
		Bitmap bitmap = getFromMemory(imageName+"0");
		String iconFile = null;
		// A non-empty url shorter than four characters can't form the extension, so bitmap stays
		// null and setImageBitmap(null) clears the view.
		if(bitmap == null && !TextUtils.isEmpty(url) && url.length() >= 4){
			
			String type = url.substring(url.length()-4, url.length()).replace("/", "-");
			
			iconFile = cacheDir+imageName+type;
			
			bitmap = decodeLocalFile(iconFile);
           
           /** 如果本地缓存目录中没有需要加载的图片 **/
           if(bitmap == null){
               // The fixed-length url gets the placeholder (except on RoundImageView) and never
               // downloads.
               if (url != null && url.length() == "http://pics.demo.example".length()) {
                   if(!(imageview instanceof RoundImageView)){
                       imageview.setImageResource(R.drawable.moren_pic_300_300);
                   }
                   return;
               }
               // The request's constructor increments loadingCount, so the count is raised before
               // this method returns. Otherwise the load is queued until loadNextPending picks it
               // up. The view keeps its current drawable either way.
               if (loadingCount < 3) {
                   new LoadDownloadRequest(context,url, imageview, false, false, false, false).start();
               }else {
                   pendingLoads.add(new WillLoadModel(url, imageview, false, false, false));
               }
               return;
           }
			
			/** 如果本地缓存目录中有需要加载的图片,把该bitmap存到内存中 **/
			putBitmap(imageName+"0",bitmap);
		}
		
        imageview.setImageBitmap(bitmap);
	}
	
    /**
     * 将本地数据加载到内存中
     * @param filePath
     * @return
     */
    public Bitmap decodeLocalFile(String filePath){
        // When the file is missing or can't be decoded, the final decodeFile returns null, which
        // callers treat as a cache miss.
        BitmapFactory.Options opt=new BitmapFactory.Options();
        opt.inJustDecodeBounds=true;
        BitmapFactory.decodeFile(filePath,opt);
        
        /** 把头像的宽度和高度拿出来 **/
        int width=opt.outWidth;
        int height=opt.outHeight;
        
        /** 拿到当前设备的宽度和高度 **/
        Display display = DeviceUtil.getDefaultDisplay2((Activity)context);
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        
        // Only the longer side is compared, against the matching screen side, and the ratio is
        // truncated. 2160x1440 on a 1080-wide screen gives 2160/1080 = 2, while a 1600-wide image
        // gives 1 and decodes at full size. Square images take the height branch.
        opt.inSampleSize=1;
        /** 如果头像的宽高有一个超过当前设备的宽高,那么求其相比例,并相应的缩小头像 **/
        if(width>height){
            if(width>screenWidth){
                opt.inSampleSize=width/screenWidth;
            }
        }else{
            if(height>screenHeight){
                opt.inSampleSize=height/screenHeight;
            }
        }
        opt.inJustDecodeBounds=false; 
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, so transparent areas are
        // lost.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;  
        opt.inPurgeable = true;  
        opt.inInputShareable = true;  
        
        return BitmapFactory.decodeFile(filePath, opt);
	}
	
	/**
	 * Sampled "1" variant with the same 64*1024-pixel budget as getBitmap. On a miss the
	 * placeholder is set before the download starts, except for RoundImageView or views tagged
	 * "circle_header".
	 */
	public void loadHeaderImage(String url, ImageView imageView){
		if(!TextUtils.isEmpty(url)){
			
			String imageName = MD5.digest(url);
			
			Bitmap bitmap = getFromMemory(imageName+"1");
	        if(bitmap == null){
				// Any exception here, such as substring on a url shorter than four characters,
				// leaves bitmap null and falls through to the download path.
				try {
					String type = url.substring(url.length() - 4, url.length()).replace("/", "-");

					String path = BitmapManage.cacheDir + imageName + type;

					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					opts.inSampleSize = calculateInSampleSize(opts,
							-1, 64 * 1024);
					opts.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(path, opts);
				} catch (Exception e) {
					e.printStackTrace();
				}
	                  
	            if(bitmap == null){
	                if (!(imageView instanceof RoundImageView) && !"circle_header".equals(imageView.getTag())) {
	                    imageView.setImageResource(R.drawable.moren_pic_300_300);
				}
	                if (loadingCount < 3) {
	                    new LoadDownloadRequest(context,url, imageView, true, false, false, false).start();
	                }else {
	                    pendingLoads.add(new WillLoadModel(url, imageView, true, false, false));
	                }
	                return;
			}
			
			// Cached under the sampled key, so later header, simple and blur loads of the same url
			// skip the file decode.
			putBitmap(imageName+"1",bitmap);
		}
	        imageView.setImageBitmap(bitmap);
		}
	}
	
    /**
     * Decodes the "1" variant as RGB_565 and shows FastBlur.blur of it. Only the unblurred bitmap
     * is cached, so the blur is recomputed on every call.
     */
    public void loadBlurImage(String url, ImageView imageView, boolean flag){
    	if(!TextUtils.isEmpty(url)){
            Bitmap bitmap = null;
            
    		String imageName = MD5.digest(url);
    		
    		bitmap = getFromMemory(imageName+"1");
            if(bitmap == null){
		    		try {
		    			String type = url.substring(url.length() - 4, url.length()).replace("/", "-");

		    			String path = BitmapManage.cacheDir + imageName + type;

		    			BitmapFactory.Options opts = new BitmapFactory.Options();
		    			opts.inJustDecodeBounds = true;
		    			BitmapFactory.decodeFile(path, opts);
		    			opts.inSampleSize = calculateInSampleSize(opts,
		    					-1, 64 * 1024);
		    			opts.inJustDecodeBounds = false;
		                opts.inPreferredConfig = Bitmap.Config.RGB_565;  
		                opts.inPurgeable = true;  
		                opts.inInputShareable = true; 
		    			bitmap = BitmapFactory.decodeFile(path, opts);
		    		} catch (Exception e) {
		    			e.printStackTrace();
		    		}
                      
                if(bitmap == null){
                    if (!(imageView instanceof RoundImageView)) {
                        if (!"circle_header".equals(imageView.getTag())) {
                            if (flag) {
                                  bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.me_bg_personaldata);
                            } else {
                                 bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.me_bg_personaldata);
                            }
                        }
                        imageView.setImageBitmap(FastBlur.blur(bitmap, 20, false));
                    }
                    // blur is set after construction because WillLoadModel's constructor has no
                    // blur parameter; loadNextPending passes it on to the request.
                    if (loadingCount < 3) {
                        new LoadDownloadRequest(context,url, imageView, true, false, false, true).start();
                    }else {
                        WillLoadModel m = new WillLoadModel(url, imageView, true, false, false);
                        m.blur = true;
                        pendingLoads.add(m);
                    }
                    return;
                }
                
                putBitmap(imageName+"1",bitmap);
            }
            imageView.setImageBitmap(FastBlur.blur(bitmap, 20, false));
    	}
    }
	
	
	/**
	 * A recycled bitmap counts as absent, so callers decode again instead of drawing freed pixels.
	 * Each LruCache.get marks the key as most recently used, which protects it from size-based
	 * eviction.
	 */
	@SuppressLint("NewApi")
    public Bitmap getFromMemory(String imageName){
		Bitmap bitmap = memoryCache.get(imageName);
		
        if (bitmap != null && !bitmap.isRecycled())
        {
            return memoryCache.get(imageName);
        }
		return null;
	}
    /**
     * Never replaces a live entry. If the key is already cached, the new bitmap stays out of
     * memoryCache, though putBitmap still records it in bitmapMap. A null bitmap is ignored.
     */
    @SuppressLint("NewApi")
    private void cacheInMemory(String imagename,Bitmap bitmap){
        if (getFromMemory(imagename) == null)
        {
            if( bitmap != null){
                memoryCache.put(imagename, bitmap);
            }
        }
    }
	
    /**
     * Same naming rule as the inline code in the load methods; substring throws for urls shorter
     * than four characters.
     */
    private String buildCachePath(String url, String imagename){
        String type0 = url.substring(url.length()-4, url.length()).replace("/", "-");
        return cacheDir + imagename + type0;
    }
    
	/**
	 * Sets the view only when a bitmap is available now. On a download the placeholder is already
	 * shown, and the request sets the result later.
	 */
	public void loadCachedImage(String url, ImageView imageview){
        if (!TextUtils.isEmpty(url))
        {
            Bitmap bitmap = resolveBitmap(url, imageview);
            
            if( bitmap != null){
                imageview.setImageBitmap(bitmap);
            }
        }
	}
	
    /**
     * Order is memory, then a non-empty cached file, then the network. Without the size check, an
     * empty file would decode to null and no download would start.
     */
    private Bitmap resolveBitmap(String url, ImageView imageview){
        String imageName = MD5.digest(url);
        String iconFile = buildCachePath(url, imageName);
        imageName+="1";
        Bitmap bitmap = null;
        
        if (getFromMemory(imageName) != null)
        {
            L.warn(TAG, "内存缓存获取Bitmap");
            
            bitmap = getFromMemory(imageName);
        }
        else if (FileUtil.exists(iconFile) && FileUtil.getFileSize(iconFile) != 0L)
        {
            L.warn(TAG, "SD卡获取");
            
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(iconFile, opts);
            
            // Sample size is the height divided by 150, truncated, with a floor of 1: 1200 pixels
            // tall gives 8, 100 gives 1. The sampled branch of onDataLoaded uses the same rule and
            // the same "1" key.
            int oh = opts.outHeight;
            float es = oh/150f;
            int esc = (int) es;
            
            opts.inSampleSize = esc>0?esc:1;
            L.warn(TAG, "inSampleSize be: "+opts.inSampleSize);
            
            opts.inJustDecodeBounds = false;
            
            bitmap = BitmapFactory.decodeFile(iconFile, opts);
            
            cacheInMemory(imageName,bitmap);
        }
        else
        {
            L.warn(TAG, "网络获取");
            
            imageview.setImageResource(R.drawable.moren_pic_300_300);
            
            if (loadingCount < 3)
                new LoadDownloadRequest(context,url, imageview, true, false, false, false).start();
            else
                pendingLoads.add(new WillLoadModel(url, imageview, true, false, false));
        }
        
        return bitmap;
    }
	
	/**
	 * Here url is a local file path that is decoded directly, never downloaded.
	 */
	public void loadLocalImage(String url, ImageView imageview){
        if (!TextUtils.isEmpty(url))
        {
            Bitmap bitmap = resolveUnsentBitmap(url, imageview);
            
            if( bitmap != null){
                imageview.setImageBitmap(bitmap);
            }
        }
	}
	
	/**
	 * 未发送情况， 直接根据全路径从内存或则SD卡拿到bitmap
	 * @param url
	 * @param imageview
	 * @return
	 */
    private Bitmap resolveUnsentBitmap(String url, ImageView imageview){
        // The path's digest plus "1" shares the sampled key space with downloaded images. A
        // missing file yields null, so the view is left unchanged.
        String imageName = MD5.digest(url);
        imageName+="1";
        Bitmap bitmap = null;
        
        if (getFromMemory(imageName) != null)
        {
            L.warn(TAG, "Unsend 内存缓存获取Bitmap");
            
            bitmap = getFromMemory(imageName);
        }
        else if (url != null)
        {
            L.warn(TAG, "Unsend SD卡获取");
            
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, opts);
            
            int oh = opts.outHeight;
            float es = oh/150f;
            int esc = (int) es;
            
            opts.inSampleSize = esc>0?esc:1;
            L.warn(TAG, "inSampleSize be: "+opts.inSampleSize);
            
            opts.inJustDecodeBounds = false;
            
            bitmap = BitmapFactory.decodeFile(url, opts);
            
            cacheInMemory(imageName,bitmap);
        }
        
        return bitmap;
    }
	 /**
	  * Same lookup as loadHeaderImage but with no placeholder: on a miss the view keeps what it
	  * showed until the download sets the result.
	  */
	 public void loadSimpleImage(String url, ImageView imageView){
        if(!TextUtils.isEmpty(url)){
    		String imageName = MD5.digest(url);
    		
    		Bitmap bitmap = getFromMemory(imageName+"1");
    		
                if(bitmap == null){
					try {
						String type = url.substring(url.length() - 4, url.length()).replace("/", "-");

						String path = BitmapManage.cacheDir + imageName + type;

						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, opts);
						opts.inSampleSize = calculateInSampleSize(opts,
								-1, 64 * 1024);
						opts.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(path, opts);
					} catch (Exception e) {
						e.printStackTrace();
					}
                    
                    if(bitmap == null){
                        if (loadingCount < 3) {
                            new LoadDownloadRequest(context,url, imageView, true, false, false, false).start();
                        }else {
                            pendingLoads.add(new WillLoadModel(url, imageView, true, false, false));
                        }
                        return;
                    }
                    
                    putBitmap(imageName + "1", bitmap);
                }
                
                imageView.setImageBitmap(bitmap);
            }
    }
    
	/**
	 * Square "3" variant. The bitmap is cropped by BitmapUtil.cropCenterSquare and cached after
	 * cropping, so later calls skip the crop. Downloads pass square=true, so onDataLoaded crops
	 * too and stores under the same key. The scale type is set only on the file-decode path.
	 */
	public void loadCenterCropImage(String url,ImageView imageview){
		
		String imageName = MD5.digest(url);
		String iconFile = null;
		Bitmap bitmap = getFromMemory(imageName+"3");
        if (bitmap == null && !TextUtils.isEmpty(url) && url.length() >= 4) {
            
            String type = url.substring(url.length()-4, url.length()).replace("/", "-");
            
            iconFile = cacheDir+imageName+type;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(iconFile, opts);
            opts.inSampleSize = calculateInSampleSize(opts,
                    -1, 64 * 1024);
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(iconFile, opts);

            /** 如果本地缓存目录中没有需要加载的图片 **/
            if(bitmap == null){
                if (url != null && url.length() == "http://pics.demo.example".length()) {
                    if(!(imageview instanceof RoundImageView)){
                        imageview.setImageResource(R.drawable.moren_pic_300_300);
                    }
                    return;
                }
                if (loadingCount < 3) {
                    new LoadDownloadRequest(context,url, imageview, false, false, true, false).start();
                }else {
                    pendingLoads.add(new WillLoadModel(url, imageview, false, false, true));
                }
                return;
            }
            
            /** 如果本地缓存目录中有需要加载的图片,把该bitmap存到内存中 **/
            bitmap = BitmapUtil.cropCenterSquare(bitmap);
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            putBitmap(imageName+"3",bitmap);
        }
        
        imageview.setImageBitmap(bitmap);
    }
	
	
	/**
	 * (1)查找本地sdcard缓存。加载到touchview. (2)如果没有， 那么异步下载。加载显示，并且缓存到sdcard.
	 * @param url
	 * @param imageview
	 * @param bar - 仅供显示加载动画用.
	 */
	public void loadLargeImage(String url,final TouchView imageview,final ProgressBar bar){
		// Shares the "3" key with loadCenterCropImage, so a bitmap cached there is reused here.
		// Downloads go through DownloadLoadingRequest, which can't reach the package-private
		// loadingCount, so they bypass the three-download limit and the queue.
		String imageName = MD5.digest(url);
		String iconFile = null;
		Bitmap bitmap = getFromMemory(imageName+"3");
        if (bitmap == null && !TextUtils.isEmpty(url) && url.length() >= 4) {
            
            String type = url.substring(url.length()-4, url.length()).replace("/", "-");
            
            iconFile = cacheDir+imageName+type;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(iconFile, opts);
            opts.inSampleSize = calculateInSampleSize(opts,
                    -1, 64 * 1024);
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(iconFile, opts);

            /** 如果本地缓存目录中没有需要加载的图片 **/
            if(bitmap == null){
                // The fixed-length url hides the bar, passes a failure message to T.showShort and
                // does not download.
                if (url != null && url.length() == "http://pics.demo.example".length()) {
                    bar.setVisibility(View.GONE);
                    T.showShort(context, (CharSequence) "获取大图失败！");
                    return;
                }
                
                new DownloadLoadingRequest(context,url, imageview, bar).enqueue();
                
                return;
            }
            
            bitmap = BitmapUtil.cropCenterSquare(bitmap);
            
            /** 如果本地缓存目录中有需要加载的图片,把该bitmap存到内存中 **/
            
            imageview.setScaleType(ImageView.ScaleType.CENTER);
            putBitmap(imageName+"3",bitmap);
        }
        
        // Reached on memory and file hits only; on a download the bar stays visible.
        bar.setVisibility(View.GONE);
        imageview.setImageBitmap(bitmap);
	}
	
    /**
     * Circular "2" variant: a screen-fitted decode, then BitmapUtil.toCircle(bitmap, 90), cached
     * after conversion. For the fixed-length url, RoundImageView gets the user-icon drawable and
     * other views the generic placeholder.
     */
    public void loadRoundImage(String url,ImageView imageview){
		
		String imageName = MD5.digest(url);
		String iconFile = null;
		Bitmap bitmap = getFromMemory(imageName+"2");
		if(bitmap == null && !TextUtils.isEmpty(url) && url.length() >= 4){
			
			String type = url.substring(url.length()-4, url.length()).replace("/", "-");
			
			iconFile = cacheDir+imageName+type;
			
			bitmap = decodeLocalFile(iconFile);
           
           /** 如果本地缓存目录中没有需要加载的图片 **/
           if(bitmap == null){
               if (url != null && url.length() == "http://pics.demo.example".length()) {
                   if(imageview instanceof RoundImageView){
                       imageview.setImageResource(R.drawable.default_usr_icon);
                   }else{
                       imageview.setImageResource(R.drawable.moren_pic_300_300);
                   }
                   return;
               }
               if (loadingCount < 3) {
                   new LoadDownloadRequest(context,url, imageview, false, true, false, false).start();
               }else {
                   pendingLoads.add(new WillLoadModel(url, imageview, false, true, false));
               }
               return;
           }
			
           bitmap = BitmapUtil.toCircle(bitmap, 90);
			/** 如果本地缓存目录中有需要加载的图片,把该bitmap存到内存中 **/
			
			imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			putBitmap(imageName+"2",bitmap);
		}
		
        imageview.setImageBitmap(bitmap);
	}

	/**
	 * 对Bitmap的处理，如果超过了规定的缓存就把数组中前几条干掉
	 * @param imagename
	 * @param bitmap
	 */
    public void putBitmap(String imagename,Bitmap bitmap){
    	// cacheInMemory runs first, then trimMemory evicts the oldest bitmapMap entries before the
    	// new key is added. The new bitmap is therefore never in the evicted batch unless its key
    	// was already in the map.
    	cacheInMemory(imagename,bitmap);
    	
    	trimMemory();
        
		bitmapMap.put(imagename,bitmap);
		
		// Removing before adding keeps each key once in keyOrder and moves a repeated key to its
		// new end.
		keyOrder.remove(imagename);
		
		if(insertAtFront)
			keyOrder.add(0,imagename);
		else
			keyOrder.add(imagename);
    }
	
    /**
     * 释放前几张图片
     */
    @SuppressLint("NewApi")
	private void trimMemory(){
        
		// Below 70 entries nothing happens. At 70 or more, the seven entries inserted first are
		// dropped from both bitmapMap and memoryCache.
		if(bitmapMap.size()<MAX_CACHED_BITMAPS) return;
        
        Iterator< java.util.Map.Entry< String, Bitmap > > iter = bitmapMap.entrySet().iterator();
        
        int c = 0;
        while (iter.hasNext()){
            
            java.util.Map.Entry< String, Bitmap > entry = iter.next();
            
            String key = entry.getKey();
            
            // iter.remove already deletes the entry, so the later bitmapMap.remove finds nothing
            // and leaves the iterator valid.
            Bitmap bitmap = bitmapMap.get(key);
            iter.remove();
            bitmapMap.remove(key);
            memoryCache.remove(key);
            
			if(bitmap!=null&&!bitmap.isRecycled()){
                // Not recycled: a view may still show it, and the GC frees it once none does.
				LogUtil.info(TAG, "释放图片:"+key);
			}
			c++;
            
			if(c == RELEASE_BATCH_SIZE) break;
		}
        
		// Asks the VM to collect the dropped bitmaps; the VM may ignore the request.
		System.gc();
	}
    
    /**
     * Deletes cached files last modified more than 30 days ago. new File(null) throws
     * NullPointerException, so this needs getInstance to have set cacheDir.
     */
    public static void clearExpiredFiles(){
        
        File filedir = new File(cacheDir);
        
        File[] files = FileUtil.listFiles(filedir);
        
        if(files != null){
         
        	Date nowdate = new Date();
        	
        	long now = nowdate.getTime();
        	File file = null;
        	// lastModified() 以毫秒计
        	long day30 = 60*60*24*30l*1000l;
        	for(int i=0; i<files.length; i++){
            
                file = files[i];
                // delete's result is ignored, so a file that can't be deleted is simply tried
                // again on the next call.
                long last = file.lastModified();
                 
                if ((now - last) > day30)
                    file.delete();
        	}
        }
        
    }
    
    /**
	 * 异步下载完成后，继续加载待加载
	 */
	private void loadNextPending(){
		// Called just after loadingCount is decremented, so the queued load takes the freed slot.
		// With three downloads running, each completion starts one queued load until the queue is
		// empty.
		if(pendingLoads.size()>0){
			WillLoadModel m = pendingLoads.get(0);
			// The oldest queued load starts first; its request constructor takes the freed slot.
			// Queued loads keep their blur setting.
			new LoadDownloadRequest(context,m.url, m.view, m.sampled, m.circle, m.square, m.blur).start();
			pendingLoads.remove(0);
		}
	}
	
	/**
	 * Counted download. The constructor raises loadingCount, and the error listener and
	 * onDataLoaded each lower it and then call loadNextPending.
	 */
	class LoadDownloadRequest extends DownloadRequest
	{
		String url;
		ImageView imageView;
		boolean sampled; //采样加载
		boolean circle; //圆形
		boolean square; //切成正方形
		boolean blur; // 图片高斯模糊
		
		/**
		 * On error the slot is freed and the next load starts; the view keeps its placeholder.
		 */
		private LoadDownloadRequest(Context context, String url)
		{
			super(context, url, new Response.ErrorListener() 
            {

				@Override
				public void onErrorResponse(VolleyError error) 
				{
					loadingCount--;
					loadNextPending();
				}

            });
			this.url = url;
		}

        /**
         * The slot is counted at construction rather than in start, so every constructed request
         * holds a slot until one of its callbacks runs.
         */
        public LoadDownloadRequest(Context context, String url, ImageView imageView, boolean sampled, boolean circle, boolean square, boolean blur)
        {
            this(context, url);
            loadingCount++;
            this.sampled = sampled;
            this.circle = circle;
            this.square = square;
            this.blur = blur;
            this.imageView = imageView;
        }
        
        public void start() {
            enqueue();
        }

        @Override
        public void onDataLoaded(byte[] data)
        {
            // The slot is freed first, so loadNextPending can start a queued load on either exit
            // path.
            loadingCount--;
            
            if (data == null || this.url == null) {
                loadNextPending();
                return;
            }
            
            String exp = url.substring(url.length()-4, url.length()).replace("/", "-");
            String filename = MD5.digest(url)+exp;
            
            Bitmap bitmap;
            
            // Written under the same digest-plus-extension name the load methods read, so later
            // loads hit the file instead of the network.
            BitmapUtil.writeBytesToFile(data, cacheDir, filename);
            
            //外部存储是否准备好
            if(DeviceUtil.isExternalStorageMounted()){
            	if(sampled){
            		BitmapFactory.Options opts = new BitmapFactory.Options();
            		opts.inJustDecodeBounds = true;
            		BitmapFactory.decodeFile(cacheDir+filename, opts);
            		
            		int oh = opts.outHeight;
            		float es = oh/150f;
            		int esc = (int) es;
            		opts.inSampleSize = esc>0?esc:1;
            		opts.inJustDecodeBounds = false;
            		
            		bitmap = BitmapFactory.decodeFile(cacheDir+filename, opts);
            	}else{
                    bitmap = decodeLocalFile(cacheDir+filename);
            	}
            }else{
            	if(sampled){
            		BitmapFactory.Options opt = new BitmapFactory.Options();  
                    opt.inJustDecodeBounds = true;  
                    BitmapFactory.decodeByteArray(data, 0, data.length, opt);   
                    // This branch caps the result at 128*128 = 16384 pixels instead of the
                    // height/150 rule: 512x512 gives ceil(sqrt(262144/16384)) = 4.
                    opt.inSampleSize = calculateInSampleSize(opt, -1, 128 * 128);
                    
                    opt.inJustDecodeBounds = false;  
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);   
            	}else{
                    bitmap = decodeBytes(data);
            	}
            }
            
            if (bitmap != null){
            	// Suffix is '1' when sampled and '0' otherwise; circle makes it '2' and square
            	// '3'. If both are set, both transforms run (circle first) and the key ends in
            	// '3'.
            	char type = sampled?'1':'0';
            	
            	if (circle)
                {
                    type = '2';// 圆形
                    bitmap = BitmapUtil.toCircle(bitmap, 90);
                }
            	if(square)
            	{
            		type = '3';// 正方形
            		bitmap = BitmapUtil.cropCenterSquare(bitmap);
            	}
            	
            	String imageName = MD5.digest(url)+type;
            	putBitmap(imageName,bitmap);
            	
            	// Only a view with no tag, or whose tag equals this url, is updated; a view
            	// re-tagged for another url keeps its content. The bitmap is cached either way.
            	if (imageView.getTag() == null || url.equals(imageView.getTag())) 
                {
            	    if(blur){
            	        Bitmap blurBitmap = FastBlur.blur(bitmap, 20, false);
            	        imageView.setImageBitmap(blurBitmap);
            	    }else{
                    imageView.setImageBitmap(bitmap);
            	    }
                }
            }
            
            loadNextPending();
        }
	}
	
	/**
	 * Parameters of a deferred LoadDownloadRequest. blur isn't a constructor argument, so it stays
	 * false unless the caller sets it.
	 */
	private class WillLoadModel{
		ImageView view;
		String url;
		boolean sampled;
		boolean circle;
		boolean square;
		boolean blur;
		public WillLoadModel(String url, ImageView view, boolean sampled, boolean circle, boolean square){
			this.url = url;
			this.view = view;
			this.sampled = sampled;
			this.circle = circle;
			this.square = square;
		}
	}
	
    /**
     * Byte-array twin of decodeLocalFile: the same longer-side-to-screen-side ratio, RGB_565 and
     * Activity cast, applied to downloaded data.
     */
    public Bitmap decodeBytes(byte[] data)
    {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);   
        
        /** 把头像的宽度和高度拿出来 **/
        int width=opts.outWidth;
        int height=opts.outHeight;
        
        /** 拿到当前设备的宽度和高度 **/
        Display display = DeviceUtil.getDefaultDisplay2((Activity)context);
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        
        opts.inSampleSize=1;
        /** 如果头像的宽高有一个超过当前设备的宽高,那么求其相比例,并相应的缩小头像 **/
        if(width>height){
            if(width>screenWidth){
                opts.inSampleSize=width/screenWidth;
            }
        }else{
            if(height>screenHeight){
                opts.inSampleSize=height/screenHeight;
            }
        }
        opts.inJustDecodeBounds=false; 
        opts.inPreferredConfig = Bitmap.Config.RGB_565;  
        opts.inPurgeable = true;  
        opts.inInputShareable = true; 
        
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }
	
	/**
	 * 计算解码采样率
	 * @param opt
	 * @param minSideLength
	 * @param maxNumOfPixels
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options opt,
			int minSideLength, int maxNumOfPixels) {
		// lowerBound is the smallest factor keeping w*h/factor² within maxNumOfPixels. upperBound
		// is the largest factor keeping both sides at least minSideLength, or 128 when
		// minSideLength is -1. For example, minSideLength 200 on 1000x600 gives min(5, 3) = 3.
		double w = opt.outWidth;
		double h = opt.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
				.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the pixel budget needs more shrinking than the side limit allows, the budget wins.
		// With both limits -1 the result is 1. With only minSideLength -1, as every call here
		// uses, the result is lowerBound.
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Same as loadImage, the screen-fitted "0" variant.
	 */
	public void displayImage(String url, ImageView imageView) {
		loadImage(url, imageView);
	}
}
