/* Stand-in for Aliyun's OSS Android SDK (not served here): a failure answered by the OSS service (never raised by this local replacement). */
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
}
