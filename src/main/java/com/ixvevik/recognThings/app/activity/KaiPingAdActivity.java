/*
 * Shows a splash ad from the ad SDK's SplashAD in a full-screen container and closes once the ad
 * is over. onCreate builds the SplashAD with a 7000 ms fetch timeout and a custom skip view, and
 * the SDK then calls back into this class. onADTick updates the skip countdown, onADClicked adds
 * 20 points, and onNoAD closes the screen at once. onADDismissed goes through next(), where
 * canJump, together with onPause and onResume, defers closing while the activity is paused until
 * it is resumed.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.constants.GlobalInfo;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 开屏广告
 */
public class KaiPingAdActivity extends Activity implements SplashADListener{

    private static final String TAG = "KaiPingAd";
    // 拉取开屏广告的超时时间(ms)
    private static final int AD_TIME_OUT = 7000;
    /**
     * %d is filled with the whole seconds left.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";
    
    private SplashAD splashAD;
    private ViewGroup container;
    private TextView skipView;// 可跳过 UI

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_kaiping_ad);
        
        container = (ViewGroup) this.findViewById(R.id.splash_container);
        skipView = (TextView) findViewById(R.id.skip_view);
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip closes the screen directly without waiting for the SDK's dismiss callback.
                KaiPingAdActivity.this.finish();
            }
        });
        
        String posId = "YOUR_SPLASH_POS_ID";//推广位ID
        fetchSplashAD(this, container, skipView, posId, this, AD_TIME_OUT);
    }

    /**
     * 拉取开屏广告
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的大容器
     * @param skipContainer 自定义的跳过按钮
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长
     */
    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer,
            String posId, SplashADListener adListener, int fetchDelay) {
        // fetchDelay is the fetch timeout, and skipContainer is handed to the SDK as the skip
        // control.
        splashAD = new SplashAD(activity, skipContainer, posId, adListener, fetchDelay);
        splashAD.fetchAndShowIn(adContainer);
    }

    /**
     * SplashADListener
     */
    @Override
    public void onADPresent() {
        Log.i(TAG, "SplashADPresent");
    }
    
    @Override
    public void onADClicked() {
        Log.i(TAG, "SplashADClicked");
        // Points are read from GlobalInfo, raised by 20 and written back, so each click callback
        // adds another 20.
        GlobalInfo.setCurrentPoints(KaiPingAdActivity.this, GlobalInfo.getCurrentPoints(KaiPingAdActivity.this) + 20);
        Toast.makeText(KaiPingAdActivity.this, "获得20积分！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 倒计时回调，返回广告还将被展示的剩余时间。
     *
     * @param millisUntilFinished 剩余毫秒数
     */
    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i(TAG, "SplashADTick " + millisUntilFinished + "ms");
        // Milliseconds are rounded to the nearest second; for example, 4600 ms shows 5 and 4400 ms
        // shows 4.
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }
    
    @Override
    public void onADDismissed() {
        Log.i(TAG, "SplashADDismissed");
        next();
    }
    
    @Override
    public void onNoAD(AdError error) {
        Log.i(TAG, String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                error.getErrorMsg()));
        // When no ad is available, the screen closes right away.
        finish();
    }
    
    /**
     * Cleared in onPause and set at the end of each onResume. If the ad is dismissed while the
     * activity is paused, next() only sets the flag, so the following onResume sees true and
     * finishes. If it is dismissed while resumed, next() finishes straight away.
     */
    public boolean canJump = false;
    
    private void next() {
        if (canJump) {
            finish();
        } else {
            canJump = true;
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (canJump) {
            next();
        }
        canJump = true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onADExposure() {}

    @Override
    public void onADLoaded(long expireTimestamp) {}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed. The screen closes through the skip view, the end of the ad
        // or a failed fetch.
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
