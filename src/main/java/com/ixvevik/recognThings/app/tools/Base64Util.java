/*
 * Turns bytes into one-line standard Base64, because NO_WRAP drops Android's default line breaks.
 */
package com.ixvevik.recognThings.app.tools;

import android.util.Base64;

/**
 * Base64 编码工具。
 */
public class Base64Util {

    /**
     * 标准 Base64 编码，不换行。
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
