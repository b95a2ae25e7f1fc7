// Stands in for the old Aliyun OSS SDK's upload callback.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public abstract class SaveCallback {
    public void onSuccess(String objectKey) {
    }

    public void onProgress(String objectKey, int byteCount, int totalSize) {
    }

    public void onFailure(String objectKey, OSSException e) {
    }
}
