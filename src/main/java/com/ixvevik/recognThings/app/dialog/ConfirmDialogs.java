/*
 * A single static helper that builds a ConfirmDialog, shows it and hands it back, so that button
 * callbacks can close it.
 */
package com.ixvevik.recognThings.app.dialog;

import android.content.Context;
import android.view.View;

public class ConfirmDialogs {

    /**
     * 创建并显示确认对话框，返回该对话框以便在按钮回调中关闭。
     */
    public static ConfirmDialog showConfirmDialog(Context context, String message,
                                                  View.OnClickListener leftListener, int leftStrId,
                                                  View.OnClickListener rightListener, int rightStrId) {
        ConfirmDialog dialog = new ConfirmDialog(context, message, leftListener, leftStrId, rightListener, rightStrId);
        // Shown before returning, so the caller always receives a dialog that is already visible.
        dialog.show();
        return dialog;
    }
}
