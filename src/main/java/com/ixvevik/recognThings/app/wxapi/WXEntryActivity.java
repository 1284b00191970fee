/*
 * Receives the WeChat authorization result and runs sign-in as a chain of worker threads. The code
 * is traded for an access token and openid, the token fetches the profile, and the profile leads
 * to a Bmob lookup or sign-up. Workers report progress only through messageHandler, whose codes
 * 102, 103 and 104 show the dialog, hide it, or fail the sign-in. onCreate must build the handler
 * and dialog before handling the first intent, because a success at once sends 102.
 */
package com.ixvevik.recognThings.app.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.net.HttpHelper;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Built in onCreate on the main thread, so it is bound to the main looper and worker threads
     * can post to it.
     */
    StatusHandler messageHandler = null;
    private Dialog loadingDialog = null;

    private void requestAccessToken(String code) {
        Message message = new Message();
        message.arg1 = 102;
        // Shows the loading dialog before any network work starts; later steps hide it with 103.
        this.messageHandler.sendMessage(message);
        String accessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        (new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpHelper.get(accessTokenUrl, null);
                try {
                    JSONObject json = new JSONObject(response);
                    // getString throws JSONException when a key is absent, as in an error reply,
                    // and that path sends code 104.
                    String openID = json.getString("openid").trim();
                    String accessToken = json.getString("access_token").trim();
                    // Called on this worker thread, it only starts another thread for the profile
                    // request.
                    WXEntryActivity.this.fetchUserInfo(accessToken, openID);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message errorMessage = new Message();
                    errorMessage.arg1 = 104;
                    WXEntryActivity.this.messageHandler.sendMessage(errorMessage);
                }

            }
        })).start();
    }

    private void fetchUserInfo(String accessToken, String openId) {
        String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;
        (new Thread(new UserInfoFetcher(this, userInfoUrl, openId))).start();
    }

    private void handleAuthResult(Intent intent) {
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        // Only responses of type 1 are handled; any other type leaves the activity open and
        // untouched.
        if (resp.getType() == 1) {
            // Codes -4 and -2 show a toast and close, 0 with a non-empty code continues the login,
            // 0 without a code shows a toast and closes, and any other code closes silently.
            switch(resp.errCode) {
                case -4:
                    Toast.makeText(this, "授权出错", Toast.LENGTH_SHORT).show();
                    this.finish();
                    return;
                case -2:
                    Toast.makeText(this, "取消登录", Toast.LENGTH_SHORT).show();
                    this.finish();
                    return;
                case 0:
                    String code = resp.code;
                    if (!TextUtils.isEmpty(code)) {
                        this.requestAccessToken(code);
                        return;
                    }

                    Toast.makeText(this, "成功", Toast.LENGTH_SHORT).show();
                    this.finish();
                    return;
                default:
                    this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wx_entry);
        this.messageHandler = new StatusHandler();
        this.loadingDialog = Progress.createDialog(this, "正在登陆...");
        this.handleAuthResult(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later result delivered to the running activity takes the same path as the first one.
        this.handleAuthResult(intent);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
    }

    class StatusHandler extends Handler {
        private StatusHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            // Codes other than 102, 103 and 104 are ignored.
            switch(message.arg1) {
                case 102:
                    if (WXEntryActivity.this.loadingDialog != null) {
                        WXEntryActivity.this.loadingDialog.show();
                    }
                    break;
                case 104:
                    // A failed sign-in is told and the screen closes, then the dialog closes as on 103.
                    Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    WXEntryActivity.this.finish();
                case 103:
                    if (WXEntryActivity.this.loadingDialog != null && WXEntryActivity.this.loadingDialog.isShowing()) {
                        WXEntryActivity.this.loadingDialog.dismiss();
                    }
            }
            super.handleMessage(message);
        }
    }
}
