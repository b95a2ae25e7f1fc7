// Stands in for the old Aliyun OSS SDK's object: uploading copies the local file to <oss.dir>/<objectKey>.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.util.OSSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSFile {
    private final OSSService service;
    private final String objectKey;
    private File source;

    /**
     * The bucket is ignored, so equal keys from different buckets land on one file, whereas the
     * OSS SDK keeps each bucket's objects apart.
     */
    public OSSFile(OSSService service, OSSBucket bucket, String objectKey) {
        this.service = service;
        this.objectKey = objectKey;
    }

    /** An upload setting that has no effect on a local folder. */
    public void k() {
    }

    public void setUploadFilePath(String localPath, String kind) throws FileNotFoundException {
        File f = new File(localPath);
        if (!f.isFile()) throw new FileNotFoundException(localPath);
        source = f;
    }

    /** Uploads in the background: progress, then success with the object key, or failure. */
    public void uploadInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!service.authorized()) throw new OSSException("no federation token");
                    File out = new File(OSSService.dir(), objectKey);
                    out.getParentFile().mkdirs();
                    int total = (int) source.length(), done = 0, n;
                    byte[] buf = new byte[8192];
                    try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(out)) {
                        while ((n = in.read(buf)) > 0) {
                            os.write(buf, 0, n);
                            done += n;
                            callback.onProgress(objectKey, done, total);
                        }
                    }
                    OSSLog.logD("stored " + out);
                } catch (Exception e) {
                    OSSLog.logD("upload of " + objectKey + " failed: " + e);
                    callback.onFailure(objectKey, e instanceof OSSException ? (OSSException) e : new OSSException(e.toString()));
                    return;
                }
                callback.onSuccess(objectKey);
            }
        }).start();
    }
}
