/*
 * Static accessors over a private SharedPreferences file named global_info, holding the Baidu API
 * access token and a points count. Each getter reads the file afresh, and each setter writes one
 * key with apply().
 */
package com.ixvevik.recognThings.app.constants;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局信息：百度接口的 access token 和积分，保存在 SharedPreferences 中。
 */
public class GlobalInfo {

    private static final String PREFERENCES_NAME = "global_info";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_CURRENT_POINTS = "current_points";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /*百度接口 access token，未取得时为 null*/
    public static String getToken(Context context) {
        return getPreferences(context).getString(KEY_TOKEN, null);
    }

    public static void setToken(Context context, String token) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // getToken call right after already sees the new token.
        getPreferences(context).edit().putString(KEY_TOKEN, token).apply();
    }

    /*当前积分*/
    public static int getCurrentPoints(Context context) {
        // Reads 0 until a points value has been saved.
        return getPreferences(context).getInt(KEY_CURRENT_POINTS, 0);
    }

    public static void setCurrentPoints(Context context, int points) {
        getPreferences(context).edit().putInt(KEY_CURRENT_POINTS, points).apply();
    }
}
