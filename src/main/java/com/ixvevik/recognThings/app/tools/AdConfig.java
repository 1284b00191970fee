/*
 * Static helpers for three jobs. Ads are enabled only for non-members, read from UserSession
 * through the application context. The foreground Activity is kept under a WeakReference, so it
 * can still be collected once destroyed. Images are decoded from Base64 and saved to the public
 * Pictures folder, through MediaStore or by writing a file for the media scanner; the caller
 * chooses which save method to call.
 */
package com.ixvevik.recognThings.app.tools;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.ixvevik.recognThings.app.MyApplication;
import com.ixvevik.recognThings.app.session.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * 广告开关、当前前台 Activity，以及图片的解码和保存。
 */
public class AdConfig {

    /*当前前台的 Activity，由 MyApplication 的生命周期回调设置*/
    private static WeakReference<Activity> sActivity = new WeakReference<>(null);

    /**
     * 非会员显示广告。
     */
    public static boolean isAdEnabled() {
        // Checked on each call, so membership takes effect as soon as UserSession.setMember stores
        // true.
        return !UserSession.isMember(MyApplication.getContext());
    }

    public static Activity getActivity() {
        return sActivity.get();
    }

    public static void setActivity(Activity activity) {
        // A new WeakReference replaces the old one. Passing null clears it, and getActivity
        // returns null once the activity has been garbage-collected.
        sActivity = new WeakReference<>(activity);
    }

    /**
     * Base64 字符串转 Bitmap，无法解码时返回 null。
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, which is caught
            // below. Bytes that decode but are not an image make decodeByteArray return null
            // instead.
            byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 保存图片到系统相册（Android Q 及以上，MediaStore）。
     */
    public static void saveBitmapScoped(Context context, Bitmap bitmap) {
        ContentValues values = new ContentValues();
        // Named from the current time in milliseconds, so two saves within the same millisecond
        // get the same display name.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // insert returns null when the row cannot be created; in that case nothing is written.
        if (uri == null) {
            return;
        }
        try {
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片到 Pictures 目录并通知媒体库扫描（Android Q 以下）。
     */
    public static void saveBitmapLegacy(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is ignored. If the folder is missing and cannot be created, the
        // FileOutputStream below throws and the error is only logged.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
