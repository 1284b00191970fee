/*
 * Builds a dialog with no title, entirely in code. A vertical LinearLayout holds a centred message
 * and, under it, a horizontal row of two equally wide buttons. The caller gives the message, each
 * button's label as a string resource id and each button's listener. The dialog never dismisses
 * itself, so the listeners must close it through the instance that ConfirmDialogs returns.
 */
package com.ixvevik.recognThings.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 确认对话框：一段提示文字和左右两个按钮，按钮文字由字符串资源 id 指定。
 * 按钮只调用传入的监听，关闭对话框由调用方决定。
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, String message,
                         View.OnClickListener leftListener, int leftStrId,
                         View.OnClickListener rightListener, int rightStrId) {
        super(context);
        // Requested in the constructor before setContentView, since window features cannot be
        // added once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 16dp converted to pixels: density 2.0 gives 32 px and density 1.5 gives 24 px. The same
        // padding is used around the dialog and under the message.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout rootLayout = new LinearLayout(context);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 0, 0, padding);
        rootLayout.addView(messageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

        Button leftButton = new Button(context);
        leftButton.setText(leftStrId);
        leftButton.setOnClickListener(leftListener);
        // Width 0 with weight 1 on both buttons splits the row's width equally between them.
        buttonLayout.addView(leftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        Button rightButton = new Button(context);
        rightButton.setText(rightStrId);
        rightButton.setOnClickListener(rightListener);
        buttonLayout.addView(rightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        rootLayout.addView(buttonLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(rootLayout);
    }
}
