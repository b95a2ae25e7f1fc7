// Stands in for the old Aliyun OSS SDK's STS token source.
package com.alibaba.sdk.android.oss.model;

public abstract class StsTokenGetter {
    public abstract OSSFederationToken getFederationToken();
}
