package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.session.UserSession;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in. The button asks WeChat for authorisation; its answer comes to WXEntryActivity,
 * which stores the user in UserSession. This screen closes once a user is stored.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private ImageView backButton = null;
    private TextView loginButton = null;
    private IWXAPI wxApi = null;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.login_back_button);
        backButton.setOnClickListener(this);
        loginButton = (TextView) findViewById(R.id.login_wechat_button);
        loginButton.setOnClickListener(this);
    }

    private void loginWithWeChat() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
            wxApi.registerApp(WX_APP_ID);
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "recognThings_wx_login";
        // false means the request never reached WeChat (not installed or not reachable).
        if (!wxApi.sendReq(req)) {
            Toast.makeText(this, "无法打开微信，请确认已安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back_button:
                finish();
                break;
            case R.id.login_wechat_button:
                loginWithWeChat();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from WeChat and WXEntryActivity: a stored user name means the login went through.
        if (!TextUtils.isEmpty(UserSession.getUserName(this))) {
            finish();
        }
    }
}
