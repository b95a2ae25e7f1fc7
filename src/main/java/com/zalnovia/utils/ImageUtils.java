/*
 * Maps a remote image URL to a local file path in the image directory given by PathUtil, using the
 * text after the last slash as the file name.
 */
package com.zalnovia.utils;

import com.easemob.util.EMLog;
import com.easemob.util.PathUtil;

public class ImageUtils {

    public static String getImagePath2(String remoteUrl){
        String imageName = remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1, remoteUrl.length());
        String path = PathUtil.getInstance().getImagePath() + "/" + imageName;
        EMLog.d("msg", "image path:" + path);
        return path;

    }

    public static String getThumbnailPath(String thumbRemoteUrl){
        String thumbImageName = thumbRemoteUrl.substring(thumbRemoteUrl.lastIndexOf("/") + 1, thumbRemoteUrl.length());
        // Thumbnails get a th prefix. A URL ending in /abc.jpg maps to imagePath/abc.jpg for the
        // full image and imagePath/thabc.jpg for its thumbnail.
        String path = PathUtil.getInstance().getImagePath() + "/"+ "th" + thumbImageName;
        EMLog.d("msg", "thum image path:" + path);
        return path;
    }
}
