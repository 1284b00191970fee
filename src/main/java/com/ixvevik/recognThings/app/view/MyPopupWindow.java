/*
 * Shows a bitmap full-screen in a popup and hides it again. The constructor inflates the given
 * layout into an inner PopupWindow that fills the screen and accepts outside touches. For type 1
 * it finds the image view and makes a tap on the content dismiss the popup. showMyBigImage works
 * as a toggle, and dismissMyBigImage hides the popup if it is showing.
 */
package com.ixvevik.recognThings.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ixvevik.recognThings.app.R;

/**
 * 自定义的弹窗显示类
 */
public class MyPopupWindow extends PopupWindow {
    private Context mContext = null;
    private View mParentView = null;
    private int mLayoutResource = 0;
    /**
     * Only the value 1 sets up the image view and tap-to-dismiss.
     */
    private int mPopupWindowType = 0;
    
    /**
     * Stays null if inflation returns no view.
     */
    private PopupWindow mPopupWindow = null;
    private ImageView mBigImageView = null;
    
    public MyPopupWindow(Context context, View parentView, int layoutResource, 
            int popupWindowType) {
        super(context);
        mContext = context;
        mParentView = parentView;
        mLayoutResource = layoutResource;
        mPopupWindowType = popupWindowType;
        initView();
    }
    
    private void initView() {
        View popView = LayoutInflater.from(mContext).inflate(
                mLayoutResource, null, false);
        if (popView != null) {
            mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mPopupWindow.setOutsideTouchable(true);
            // Together with setOutsideTouchable, a non-null background lets touches outside
            // dismiss the window.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setTouchable(true);
            if (mPopupWindowType == 1) {
                gotoLoadBigImageView(popView);
            }
        }
    }
    
    private void gotoLoadBigImageView(View popView) {
        // A tap anywhere on the popup content closes it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.setFocusable(false);
                    mPopupWindow.dismiss();
                }
            }
        });
        mBigImageView = (ImageView) popView.findViewById(R.id.show_imageView);
    }
    
    /**
     * 显示大图片
     * @param bitmap
     */
    public void showMyBigImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // A call while the popup is showing closes it and ignores the new bitmap.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.setFocusable(false);
            mPopupWindow.dismiss();
            return;
        }
        // Needs type 1, since only then is mBigImageView assigned.
        mBigImageView.setImageBitmap(bitmap);
        // Anchored directly below the parent view, with no offset.
        mPopupWindow.showAsDropDown(mParentView, 0, 0);
    }
    
    /**
     * 关闭图片的显示
     */
    public void dismissMyBigImage() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.setFocusable(false);
            mPopupWindow.dismiss();
        }
    }
}
