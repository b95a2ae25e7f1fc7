// Stand-in for the EaseMob IM SDK's PathUtil (folders for chat pictures and voice files).
package com.easemob.util;

import android.content.Context;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    /**
     * Unlike the SDK, where initDirs sets these folders once, each call builds and creates one.
     */
    private File dir(String name) {
        Context context = EMChat.getInstance().getAppContext();
        File base = null;
        if (context != null) {
            base = context.getExternalFilesDir(null);
            if (base == null) base = context.getFilesDir();
        }
        if (base == null) base = new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "chat/" + name);
        dir.mkdirs();
        return dir;
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }
}
