/*
 * Handles the result of saving a newly created user. It hides the loading dialog; on success it
 * records the session and closes the activity, and on failure it shows the error and leaves the
 * activity open.
 */
package com.ixvevik.recognThings.app.wxapi;

import android.os.Message;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.ixvevik.recognThings.app.session.UserSession;

class UserSaveCallback extends SaveListener<String> {
    final LoginResultTask loginTask;

    UserSaveCallback(LoginResultTask task) {
        this.loginTask = task;
    }

    @Override
    public void done(String objectId, BmobException exception) {
        Message message = new Message();
        message.arg1 = 103;
        this.loginTask.queryCallback.fetcher.activity.messageHandler.sendMessage(message);
        if (exception == null) {
            // The object id comes from the save result because the record had none when
            // LoginResultTask built it, and the member flag is false to match the record just
            // saved.
            UserSession.setObjectId(this.loginTask.queryCallback.fetcher.activity, objectId);
            UserSession.setUsername(this.loginTask.queryCallback.fetcher.activity, this.loginTask.queryCallback.username);
            UserSession.setMember(this.loginTask.queryCallback.fetcher.activity, false);
            UserSession.setHeadImageUrl(this.loginTask.queryCallback.fetcher.activity, this.loginTask.queryCallback.imageUrl);
            Toast.makeText(this.loginTask.queryCallback.fetcher.activity, "登录成功！", Toast.LENGTH_SHORT).show();
            this.loginTask.queryCallback.fetcher.activity.finish();
        } else {
            Toast.makeText(this.loginTask.queryCallback.fetcher.activity, "失败：" + exception.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}
