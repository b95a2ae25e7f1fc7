// Stands in for the old Aliyun OSS SDK's upload callback; each short name hands on to its long-named twin.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public abstract class SaveCallback {
    public void a(String objectKey) {
        onSuccess(objectKey);
    }

    public void a(String objectKey, int byteCount, int totalSize) {
        onProgress(objectKey, byteCount, totalSize);
    }

    public void a(String objectKey, OSSException e) {
        onFailure(objectKey, e);
    }

    public void onSuccess(String objectKey) {
    }

    public void onProgress(String objectKey, int byteCount, int totalSize) {
    }

    public void onFailure(String objectKey, OSSException e) {
    }
}
