// Stands in for the old Aliyun OSS SDK's STS token.
package com.alibaba.sdk.android.oss.model;

public class OSSFederationToken {
    private final String accessKeyId, accessKeySecret, securityToken;
    private final long expireTime;

    public OSSFederationToken(String accessKeyId, String accessKeySecret, String securityToken, long expireTime) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expireTime = expireTime;
    }
}
