/*
 * Receives the Bmob lookup for the composed user name. It hides the loading dialog with code 103
 * and hands the list or the error to LoginResultTask.
 */
package com.ixvevik.recognThings.app.wxapi;

import android.os.Message;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ixvevik.recognThings.app.model.NewUserInfo;

import java.util.List;

class UserQueryCallback extends FindListener<NewUserInfo> {
    final UserInfoFetcher fetcher;
    final String imageUrl;
    final String username;

    UserQueryCallback(UserInfoFetcher fetcher, String imageUrl, String username) {
        this.fetcher = fetcher;
        this.imageUrl = imageUrl;
        this.username = username;
    }

    @Override
    public void done(List<NewUserInfo> list, BmobException exception) {
        Message message = new Message();
        message.arg1 = 103;
        this.fetcher.activity.messageHandler.sendMessage(message);
        // Posting through runOnUiThread keeps the task's toasts and finish() on the main thread,
        // whichever thread calls done.
        this.fetcher.activity.runOnUiThread(new LoginResultTask(this, exception, list));
    }
}
