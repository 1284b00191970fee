/* Stand-in for Aliyun's OSS Android SDK (not served here): the log switch (this local replacement has nothing to log). */
package com.alibaba.sdk.android.oss.common;

public class OSSLog {
    public static void enableLog() {
    }
}
