/*
 * Carries a temporary storage credential: access key id, access key secret, security token and
 * expiry time, all mutable through setters.
 */
package com.altavio.ossserver;

/**
 * FederationToken定义，这个Token由App Server获取。
 */
public class FederationToken {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * Epoch milliseconds taken by FederationTokenGetter from the server's expiration text via
     * Date.getTime; OssUtil passes it unchanged into OSSFederationToken.
     */
    private long expireTime;

    /**
     * Stores the four values as given with no checks, so null strings are kept as null.
     */
    public FederationToken(String accessKeyId, String accessKeySecret, String securityToken, long expireTime) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expireTime = expireTime;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

}
