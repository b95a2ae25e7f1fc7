// Stands in for the old Aliyun OSS SDK's service: objects are stored under the folder the replacement server serves.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class OSSService {
    private AuthenticationType authType;
    private StsTokenGetter tokenGetter;

    public void setApplicationContext(Context context) {
    }

    /** The endpoint: every object goes to {@link #dir()} instead. */
    public void setGlobalDefaultHostId(String endPoint) {
    }

    public void setAuthenticationType(AuthenticationType type) {
        authType = type;
    }

    public void setGlobalDefaultStsTokenGetter(StsTokenGetter getter) {
        tokenGetter = getter;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(this, bucket, objectKey);
    }

    /** False when federation-token sign-in is on and no token can be had. */
    public boolean authorized() {
        if (authType != AuthenticationType.FEDERATION_TOKEN) return true;
        OSSFederationToken token = tokenGetter == null ? null : tokenGetter.getFederationToken();
        return token != null;
    }

    public static File dir() {
        return new File(System.getProperty("oss.dir", System.getProperty("java.io.tmpdir") + "/altavio-oss"));
    }
}
