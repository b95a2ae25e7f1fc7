/*
 * Gives each image URL a file in one cache folder. The constructor picks the folder: a "LazyList"
 * folder on external storage when it is mounted, else the app's internal cache dir. getFile maps a
 * URL to a path there, and clear empties the folder.
 */
package com.altavio.handle;

import android.content.Context;

import java.io.File;

public class FileCache {
	
    private File cacheDir;
    
    public FileCache(Context context){
        //Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "LazyList");
        else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    /**
     * The file is named by the decimal String.hashCode of the URL. It is only a path and is not
     * created here, so callers must check that it exists.
     */
    public File getFile(String url){
        //Images are identified by the hash code of their url.
        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        return f;
    }
    
    public void clear(){
        File[] files = cacheDir.listFiles();
        // listFiles returns null when the folder is missing or cannot be read, so there is nothing
        // to delete.
        if (files == null)
            return;
        for (File f : files) {
			f.delete();
		}
    }
}
