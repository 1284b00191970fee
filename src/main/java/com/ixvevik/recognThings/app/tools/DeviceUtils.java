/*
 * Reports the phone brand and an identifier that is stored per installation in private shared
 * preferences. The identifier is created on the first read and then reused.
 */
package com.ixvevik.recognThings.app.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixvevik.recognThings.app.MyApplication;

import java.util.UUID;

/**
 * 设备信息。
 */
public class DeviceUtils {

    private static final String PREFERENCES_NAME = "device_info";
    private static final String KEY_UNIQUE_ID = "unique_id";

    /*手机品牌*/
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 设备唯一标识：首次调用时生成 UUID 并保存，之后同一安装内保持不变。
     */
    public static String getUniqueId() {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String uniqueId = preferences.getString(KEY_UNIQUE_ID, null);
        if (uniqueId == null) {
            // A random UUID with its hyphens removed leaves 32 hex characters.
            uniqueId = UUID.randomUUID().toString().replace("-", "");
            // apply writes to disk in the background, but the in-memory preferences already hold
            // the value, so later calls read the same identifier.
            preferences.edit().putString(KEY_UNIQUE_ID, uniqueId).apply();
        }
        return uniqueId;
    }
}
