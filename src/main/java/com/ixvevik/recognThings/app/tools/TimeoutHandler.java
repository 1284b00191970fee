/*
 * Delivers each message on the main thread to a callback held only weakly. Messages that arrive
 * after the callback has been collected are dropped, not retried.
 */
package com.ixvevik.recognThings.app.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 主线程 Handler，把每条消息转给 MessageCallback。只持有回调的弱引用，不会拖住 Activity。
 */
public class TimeoutHandler extends Handler {

    public interface MessageCallback {
        void handleMsg(Message msg);
    }

    private final WeakReference<MessageCallback> mCallback;

    public TimeoutHandler(MessageCallback callback) {
        // The handler binds to the main looper whatever thread creates it, so handleMsg always
        // runs on the UI thread.
        super(Looper.getMainLooper());
        this.mCallback = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageCallback callback = mCallback.get();
        if (callback != null) {
            callback.handleMsg(msg);
        }
    }
}
