// Stands in for the old Aliyun OSS SDK's bucket (objects are kept by key alone, as the replacement server serves them).
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
    public OSSBucket(String name) {
    }
}
