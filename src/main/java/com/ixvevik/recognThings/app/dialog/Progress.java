/*
 * Builds the loading dialog shown while work runs: it inflates a layout, starts a frame animation
 * on its image and shows the given text. The two static fields keep the views of the most recent
 * dialog, so each call overwrites them. The dialog is returned unshown, and the caller shows and
 * closes it.
 */
package com.ixvevik.recognThings.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevik.recognThings.app.R;

public class Progress {

    public static ImageView wLoading;
    public static TextView msg;

    public static Dialog createDialog(Context context, String text){
        //LayoutInflater主要是把布局文件（xml）,转变成View
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ll_loading, null);

        wLoading = (ImageView) view.findViewById(R.id.ll_loading_image);
        wLoading.setBackgroundResource(R.drawable.spinner_small);
        // The cast requires spinner_small to be an animation-list drawable; any other drawable
        // type throws ClassCastException here.
        AnimationDrawable animationDrawable = (AnimationDrawable) wLoading.getBackground();
        animationDrawable.start();

        msg= (TextView) view.findViewById(R.id.ll_loading_msg);
        msg.setText(text);

        // 创建对话框并设置布局
        Dialog dialog = new Dialog(context,R.style.LLDialogLoading);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        dialog.setContentView(view);

        dialog.setCancelable(true);

        return dialog;
    }
}
