/*
 * Lets two fingers zoom the image. A ScaleGestureDetector turns the touches into scale steps, and
 * each step is folded into one matrix that is set as the image matrix. At the start of a gesture
 * the matrix is copied from what is currently shown and the scale type switches to MATRIX, so each
 * new pinch continues from the present zoom.
 */
package com.ixvevik.recognThings.app.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 双指缩放的图片：两指捏合时以两指中点为中心缩放图片。
 */
public class PinchImageView extends ImageView {

    private final ScaleGestureDetector mScaleDetector;
    private final Matrix mMatrix = new Matrix();

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // 从当前显示的状态开始缩放
                mMatrix.set(getImageMatrix());
                setScaleType(ScaleType.MATRIX);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factors multiply, so steps of 1.1 then 1.2 give 1.32 overall, each
                // step around that step's focus point.
                mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 两指时不让父控件（列表）拦截
        if (event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mScaleDetector.onTouchEvent(event);
        // Every event is consumed so the detector sees whole gestures, while single-finger moves
        // reach it and change nothing.
        return true;
    }
}
