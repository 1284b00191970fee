/* Stand-in for Aliyun's OSS Android SDK (not served here): a failure on the client side (here: the file to upload is missing or cannot be stored). */
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message) {
        super(message);
    }

    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
