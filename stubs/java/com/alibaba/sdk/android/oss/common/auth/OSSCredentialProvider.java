/* Stand-in for Aliyun's OSS Android SDK (not served here): what hands the client its credentials. */
package com.alibaba.sdk.android.oss.common.auth;

public interface OSSCredentialProvider {
}
