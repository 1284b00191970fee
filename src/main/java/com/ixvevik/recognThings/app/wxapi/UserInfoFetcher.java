/*
 * Runs on a worker thread. It fetches the profile with a blocking GET and then asks Bmob for a
 * user whose name is the nickname followed by the openid, passing the result to UserQueryCallback.
 */
package com.ixvevik.recognThings.app.wxapi;

import android.os.Message;

import cn.bmob.v3.BmobQuery;

import com.ixvevik.recognThings.app.model.NewUserInfo;
import com.ixvevik.recognThings.app.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoFetcher implements Runnable {
    final WXEntryActivity activity;
    final String url;
    final String openId;

    UserInfoFetcher(WXEntryActivity activity, String url, String openId) {
        this.activity = activity;
        this.url = url;
        this.openId = openId;
    }

    @Override
    public void run() {
        String response = HttpHelper.get(this.url, null);

        try {
            JSONObject json = new JSONObject(response);
            String nickname = json.getString("nickname");
            String headImgUrl = json.getString("headimgurl");
            // No separator is used, so nickname "Amy" with openid "o12" gives "Amyo12".
            final String userName = nickname + this.openId;
            BmobQuery<NewUserInfo> query = new BmobQuery<>();
            query.addWhereEqualTo("username", userName);
            query.findObjects(new UserQueryCallback(this, headImgUrl, userName));
        } catch (JSONException e) {
            e.printStackTrace();
            Message message = new Message();
            message.arg1 = 104;
            this.activity.messageHandler.sendMessage(message);
        }

    }
}
