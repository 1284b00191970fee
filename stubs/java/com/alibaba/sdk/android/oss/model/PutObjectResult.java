/* Stand-in for Aliyun's OSS Android SDK (not served here): the answer to a stored object. */
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
}
