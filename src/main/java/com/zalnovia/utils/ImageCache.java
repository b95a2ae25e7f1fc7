/*
 * Process-wide LRU cache of bitmaps keyed by string. It is created on the first getInstance call
 * and capped at one eighth of the heap limit.
 */
package com.zalnovia.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache {

    private static ImageCache instance = null;
    private LruCache<String, Bitmap> cache = null;

    private ImageCache(){
        // Capacity is counted in bytes. With a 256 MB heap limit the cap is 32 MB, and sizeOf
        // charges rowBytes times height, so a 1000x1000 bitmap at four bytes per pixel counts
        // 4,000,000.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        cache = new LruCache<String, Bitmap>(maxMemory){
            
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmapSize(key, bitmap);
            }

            protected int bitmapSize(String key, Bitmap bitmap){
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    public static synchronized ImageCache getInstance(){
        if(null == instance){
            instance = new ImageCache();
        }
        return instance;
    }

    public Bitmap put(String key, Bitmap bitmap){
        return cache.put(key, bitmap);
    }

    public Bitmap get(String key){
        return cache.get(key);
    }
}
