/*
 * Receives the WeChat payment result through IWXAPI.handleIntent. It rebroadcasts the result
 * inside the app with the error code as an extra, then closes.
 */
package com.ixvevik.recognThings.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixvevik.recognThings.app.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wx_pay_entry);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent before the SDK parses it.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq baseReq) {
    }

    // 发送到微信请求的响应结果
    @Override
    public void onResp(BaseResp baseResp) {
        // Only responses of type 5 are forwarded, and others leave the activity open. Receivers
        // registered for this action read the int extra errCode.
        if (baseResp.getType() == 5) {
            Intent intent = new Intent();
            intent.setAction("com.ixvevik.recognThings.app.weixinpay");
            intent.putExtra("errCode", baseResp.errCode);
            sendBroadcast(intent);
            finish();
        }
    }
}
