// Stands in for the old Aliyun OSS SDK's sign-in modes.
package com.alibaba.sdk.android.oss.model;

public enum AuthenticationType {
    FEDERATION_TOKEN
}
