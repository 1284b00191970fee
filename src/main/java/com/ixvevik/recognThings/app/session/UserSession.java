/*
 * Static accessors over one private SharedPreferences file named user_session. It holds the user's
 * name, objectId, avatar url and password, membership, the free and total recognition counts, the
 * ad-personalisation switch, and the first-open and policy-agreement flags. Each call looks the
 * preferences up by name, and each setter writes one key with apply(), so the next getter sees the
 * value at once. Keys never written return defaults: empty strings for user fields, false for
 * flags, 0 for the total count, FREE_COUNT for free uses and true for personalised ads.
 */
package com.ixvevik.recognThings.app.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户会话信息，保存在 SharedPreferences 中。每个值只有一个键，登录写入和各页面读取都经过这里。
 */
public class UserSession {

    /*免费识别次数的初始额度*/
    private static final int FREE_COUNT = 5;

    /**
     * The file name used by every accessor here. A different name would start from empty
     * preferences, and every getter would return its default.
     */
    private static final String PREFERENCES_NAME = "user_session";

    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_HEAD_IMAGE_URL = "head_image_url";
    private static final String KEY_USER_PASSWORD = "user_password";
    private static final String KEY_MEMBER = "member";
    private static final String KEY_FREE_COUNT = "free_count";
    private static final String KEY_RECOGNIZE_COUNT = "recognize_count";
    private static final String KEY_PERSONALIZED_AD = "personalized_ad";
    private static final String KEY_FIRST_OPEN = "first_open";
    private static final String KEY_POLICY_AGREED = "policy_agreed";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /*用户名，未登录时为空*/
    public static String getUserName(Context context) {
        // Returns "" rather than null when never set, so callers can test with isEmpty() without a
        // null check. A logged-out state looks the same as a user whose name was saved as empty.
        return getPreferences(context).getString(KEY_USER_NAME, "");
    }

    public static void setUsername(Context context, String userName) {
        getPreferences(context).edit().putString(KEY_USER_NAME, userName).apply();
    }

    /*用户在云端的 objectId*/
    public static String getUserId(Context context) {
        return getPreferences(context).getString(KEY_USER_ID, "");
    }

    public static void setObjectId(Context context, String objectId) {
        getPreferences(context).edit().putString(KEY_USER_ID, objectId).apply();
    }

    /*头像url*/
    public static String getHeadImageUrl(Context context) {
        return getPreferences(context).getString(KEY_HEAD_IMAGE_URL, "");
    }

    public static void setHeadImageUrl(Context context, String headImageUrl) {
        getPreferences(context).edit().putString(KEY_HEAD_IMAGE_URL, headImageUrl).apply();
    }

    public static void setUserPassword(Context context, String password) {
        getPreferences(context).edit().putString(KEY_USER_PASSWORD, password).apply();
    }

    /*是否会员*/
    public static boolean isMember(Context context) {
        return getPreferences(context).getBoolean(KEY_MEMBER, false);
    }

    public static void setMember(Context context, boolean member) {
        getPreferences(context).edit().putBoolean(KEY_MEMBER, member).apply();
    }

    /*剩余免费识别次数，初始为 FREE_COUNT*/
    public static int getFreeCount(Context context) {
        // Nothing here decrements or bounds the count. A caller that spends one use reads 5 and
        // must write 4 itself, and a negative value would be stored as given.
        return getPreferences(context).getInt(KEY_FREE_COUNT, FREE_COUNT);
    }

    public static void setFreeCount(Context context, int freeCount) {
        getPreferences(context).edit().putInt(KEY_FREE_COUNT, freeCount).apply();
    }

    /*累计识别次数*/
    public static int getRecognizeCount(Context context) {
        return getPreferences(context).getInt(KEY_RECOGNIZE_COUNT, 0);
    }

    public static void setRecognizeCount(Context context, int recognizeCount) {
        getPreferences(context).edit().putInt(KEY_RECOGNIZE_COUNT, recognizeCount).apply();
    }

    /*个性化广告推荐，默认开启*/
    public static boolean isPersonalizedAdEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_PERSONALIZED_AD, true);
    }

    public static void setPersonalizedAdEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_PERSONALIZED_AD, enabled).apply();
    }

    /*是否首次打开（隐私政策页显示时清除）*/
    public static void setFirstOpen(Context context, boolean firstOpen) {
        getPreferences(context).edit().putBoolean(KEY_FIRST_OPEN, firstOpen).apply();
    }

    /*是否已同意隐私政策*/
    public static boolean isPolicyAgreed(Context context) {
        // Starts false, so a fresh install reads as not agreed until setPolicyAgreed(context,
        // true) has been written.
        return getPreferences(context).getBoolean(KEY_POLICY_AGREED, false);
    }

    public static void setPolicyAgreed(Context context, boolean agreed) {
        getPreferences(context).edit().putBoolean(KEY_POLICY_AGREED, agreed).apply();
    }
}
