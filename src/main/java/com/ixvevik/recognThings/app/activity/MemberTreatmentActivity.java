/*
 * Runs a membership purchase screen with two payment routes. The Alipay route builds and signs an
 * order string, runs the payment on a background thread, and on the success status marks the user
 * as a member both in the local session and in the cloud user record, then reports the outcome as
 * a toast through a main-thread handler. The WeChat route starts payment through a helper, and its
 * result arrives later as a broadcast carrying an errCode extra, handled by an inner receiver that
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.alipay.sdk.app.PayTask;
import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.model.NewUserInfo;
import com.ixvevik.recognThings.app.tools.PayUtils;
import com.ixvevik.recognThings.app.tools.PayResult;
import com.ixvevik.recognThings.app.wxapi.WxPayHelper;

import java.util.Map;

public class MemberTreatmentActivity extends Activity implements android.view.View.OnClickListener {

    private ImageView backButton = null;
    /**
     * Written by the payment thread just before it posts its message, and read by PayHandler when
     * it shows the toast.
     */
    private String payMessage = "";
    private PayHandler handler = null;
    /**
     * Created with the activity so the instance registered in onCreate is the same one
     * unregistered in onDestroy.
     */
    private MyReceiver payResultReceiver = new MyReceiver();
    private IntentFilter resultFilter = new IntentFilter();

    private void initHandler() {
        // A Handler built without a looper argument binds to the current thread's looper; created
        // from onCreate it runs handleMessage on the main thread, which is what lets the payment
        // thread show toasts through it.
        this.handler = new PayHandler();
    }
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.activity_member_treatment_back_btn);
        backButton.setOnClickListener(this);
    }

    public void gotoAlipay(View view) {
        Map<String, String> params = PayUtils.buildOrderParamMap("YOUR_ALIPAY_APP_ID", true);
        String orderParam = PayUtils.buildOrderParam(params);
        String sign = PayUtils.getSign(params, "YOUR_RSA2_PRIVATE_KEY", true);
        // The signature part is joined to the order parameters with an ampersand to form the
        // single string passed to payV2.
        final String signedOrderParam = orderParam + "&" + sign;

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(MemberTreatmentActivity.this);
                // payV2 blocks until the payment flow returns, which is why it runs on payThread
                // and not on the main thread.
                Map<String, String> result = alipay.payV2(signedOrderParam, true);
                Log.i("MemberTreatmentActivity", result.toString());

                PayResult payResult = new PayResult(result);
                payResult.getResultInfo();
                String resultStatus = payResult.getResultStatus();

                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // Membership is recorded twice: in the local session here, and below in the
                    // cloud user record addressed by the session's user id.
                    UserSession.setMember(MemberTreatmentActivity.this, true);
                    payMessage = "支付成功，重启APP后生效";
                    // 支付成功后更新云端用户信息中的会员权益信息
                    NewUserInfo userInfo = new NewUserInfo();
                    userInfo.setMember(true);
                    userInfo.update(UserSession.getUserId(MemberTreatmentActivity.this), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                        }
                    });

                    // Both branches post the same code 1000 and differ only in payMessage, so
                    // PayHandler needs just that one case.
                    Message msg = new Message();
                    msg.arg1 = 1000;
                    handler.sendMessage(msg);


                } else {
                    Log.i("MemberTreatmentActivity", "支付失败");
                    payMessage = "支付失败";
                    Message msg = new Message();
                    msg.arg1 = 1000;
                    handler.sendMessage(msg);
                }
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public void gotoWxpay(View view) {

        WxPayHelper wxPayHelper = new WxPayHelper(this);

        wxPayHelper.startWxPay();
    }

    private class PayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only arg1 1000 is acted on; any other message goes straight to the default handling.
            switch (msg.arg1) {
                case 1000:
                    Toast.makeText(MemberTreatmentActivity.this, MemberTreatmentActivity.this.payMessage, Toast.LENGTH_SHORT).show();
                    break;
            }

            super.handleMessage(msg);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_member_treatment_back_btn:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_member_treatment);

        initViews();
        initHandler();

        // The action string must match the one the WeChat result is broadcast with;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        resultFilter.addAction("com.ixvevik.recognThings.app.weixinpay");
        ContextCompat.registerReceiver(this, payResultReceiver, resultFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not stay registered after
        // the activity is gone.
        unregisterReceiver(payResultReceiver);
    }

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.ixvevik.recognThings.app.weixinpay".equals(intent.getAction())){
                // A missing extra yields -1, which falls into the failure branch; 0 takes the
                // success branch and -2 shows the cancel toast.
                int errCode = intent.getIntExtra("errCode", -1);

                if (errCode == 0) {
                    Toast.makeText(MemberTreatmentActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                    UserSession.setMember(MemberTreatmentActivity.this, true);
                    // 支付成功后更新云端用户信息中的会员权益信息
                    NewUserInfo userInfo = new NewUserInfo();
                    userInfo.setMember(true);
                    userInfo.update(UserSession.getUserId(MemberTreatmentActivity.this), new UpdateListener() {
                        @Override
                        public void done(BmobException e) {
                        }
                    });
                } else if (errCode == -2) {
                    Toast.makeText(MemberTreatmentActivity.this, "取消支付", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MemberTreatmentActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
