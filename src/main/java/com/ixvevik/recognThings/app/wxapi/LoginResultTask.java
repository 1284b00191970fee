/*
 * Finishes sign-in on the main thread after the user lookup returns. A matching record is copied
 * into UserSession and the activity closes. No match leads to a new record, saved through
 * UserSaveCallback, and a lookup error is shown as a toast. It reaches the activity, the avatar
 * URL and the composed name through the query callback and its fetcher.
 */
package com.ixvevik.recognThings.app.wxapi;

import android.os.Message;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;

import com.ixvevik.recognThings.app.model.NewUserInfo;
import com.ixvevik.recognThings.app.session.UserSession;

import java.util.List;
import java.util.UUID;

class LoginResultTask implements Runnable {
    final UserQueryCallback queryCallback;
    final BmobException exception;
    final List<NewUserInfo> users;

    LoginResultTask(UserQueryCallback callback, BmobException exception, List<NewUserInfo> users) {
        this.queryCallback = callback;
        this.exception = exception;
        this.users = users;
    }

    @Override
    public void run() {
        // The user list is read only inside this branch, so a null list that comes with an error
        // is never touched.
        if (this.exception == null) {
            if (this.users.size() > 0) {
                UserSession.setUsername(this.queryCallback.fetcher.activity, this.users.get(0).getUsername());
                UserSession.setObjectId(this.queryCallback.fetcher.activity, this.users.get(0).getObjectId());
                UserSession.setMember(this.queryCallback.fetcher.activity, ((NewUserInfo)this.users.get(0)).isMember());
                // The avatar is the fresh one from the profile response held by the callback, not
                // the one stored on the record.
                UserSession.setHeadImageUrl(this.queryCallback.fetcher.activity, this.queryCallback.imageUrl);
                Toast.makeText(this.queryCallback.fetcher.activity, "登录成功！", Toast.LENGTH_SHORT).show();
                this.queryCallback.fetcher.activity.finish();
            } else {
                // Code 102 shows the loading dialog again, because UserQueryCallback hid it with
                // 103 before posting this task.
                Message message = new Message();
                message.arg1 = 102;
                this.queryCallback.fetcher.activity.messageHandler.sendMessage(message);
                NewUserInfo newUserInfo = new NewUserInfo();
                newUserInfo.setUsername(this.queryCallback.username);
                newUserInfo.setMember(false);
                // The phone field gets the current milliseconds as text, so 1234567 becomes
                // "1234567", and the password is a random UUID.
                newUserInfo.setMobilePhoneNumber(String.valueOf(System.currentTimeMillis()));
                newUserInfo.setPassword(UUID.randomUUID().toString());
                newUserInfo.setHead_image_url(this.queryCallback.imageUrl);
                newUserInfo.save(new UserSaveCallback(this));
            }
        } else {
            Toast.makeText(this.queryCallback.fetcher.activity, "登录失败：" + this.exception.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }
}
