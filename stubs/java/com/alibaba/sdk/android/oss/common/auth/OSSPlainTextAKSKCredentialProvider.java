/* Stand-in for Aliyun's OSS Android SDK (not served here): an access key id and secret given in plain text (a local copy needs none). */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSPlainTextAKSKCredentialProvider implements OSSCredentialProvider {
    public OSSPlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
    }
}
