/*
 * Shows a splash ad and then routes to the next screen once, whichever path gets there first.
 * onCreate queues a 5-second fallback message; handleMsg goes to MainTabActivity if no load
 * callback has set isAdLoaded by then. A loaded ad is shown in mSplashContainer, and a skip or the
 * end of its countdown goes to the main screen. An error or SDK timeout picks the next screen by
 * device brand, and returning to this screen after onStop goes straight to the main screen.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.ixvevik.recognThings.app.R;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.ixvevik.recognThings.app.tools.AdManager;
import com.ixvevik.recognThings.app.tools.DeviceUtils;
import com.ixvevik.recognThings.app.tools.TimeoutHandler;

public class CSJSplashActivity extends Activity implements TimeoutHandler.MessageCallback {
    private final TimeoutHandler mTimeoutHandler = new TimeoutHandler(this);
    private FrameLayout mSplashContainer;
    private TTAdNative mTTAdNative;
    /**
     * Set in onStop and read in onResume to tell a return from the first resume.
     */
    private boolean isPause = false;
    /**
     * Set by every load callback (error, load or SDK timeout). Once it is true the fallback does
     * nothing, so a fallback still queued after onError or onTimeout has navigated does not route
     * a second time.
     */
    private boolean isAdLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_t_q_t_splash);
        mSplashContainer = (FrameLayout) this.findViewById(R.id.splash_container);
        mTTAdNative = AdManager.get().createAdNative(this);

        // 广告加载超时兜底
        mTimeoutHandler.sendEmptyMessageDelayed(1, 5000);
        loadSplashAd();
    }

    /**
     * Requests a 1080x1920 splash ad that supports deep links. Each callback checks isFinishing
     * first, since the fallback or onResume may already have routed away.
     */
    private void loadSplashAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_CSJ_SPLASH_CODE_ID")
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            @MainThread
            public void onError(int code, String message) {
                Log.d("CSJSplashActivity", message);
                if (isFinishing()) {
                    return; // the fallback or a return to this screen has already routed on
                }
                isAdLoaded = true;

                Intent intent = null;
                // Upper-casing makes the substring test ignore case; brands containing any of
                // these go to MainTabActivity and all others to KSFullScreenActivity.
                String phoneBrand = DeviceUtils.getBrand().toUpperCase();
                if(phoneBrand.contains("HUAWEI") || phoneBrand.contains("HONOR") || phoneBrand.contains("XIAOMI") || phoneBrand.contains("REDMI") || phoneBrand.contains("MI")){
                    intent = new Intent(CSJSplashActivity.this, MainTabActivity.class);
                }else{
                    intent = new Intent(CSJSplashActivity.this, KSFullScreenActivity.class);
                }
                startActivity(intent);
                // Passing 0 for both animations removes the screen transition.
                overridePendingTransition(0, 0);
                finish();
            }

            @Override
            @MainThread
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("CSJSplashActivity", "开屏广告请求成功");
                if (isFinishing()) {
                    return;
                }
                isAdLoaded = true;
                // Unlike onError and onTimeout, a successful load cancels the fallback, because
                // the ad's skip and countdown callbacks now decide when to leave.
                mTimeoutHandler.removeCallbacksAndMessages(null);
                if (ad == null) {
                    return;
                }
                //获取SplashView
                View splashView = ad.getSplashView();
                if (splashView != null) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(splashView);
                } else {
                    // With no view to show, the splash goes straight on to the main screen.
                    skipToMain();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("CSJSplashActivity", "onAdClicked");
                        reportAdEvent("开屏广告点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("CSJSplashActivity", "onAdShow");
                        reportAdEvent("开屏广告展示");

                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("CSJSplashActivity", "onAdSkip");
                        reportAdEvent("开屏广告跳过");
                        skipToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("CSJSplashActivity", "onAdTimeOver");
                        reportAdEvent("开屏广告倒计时结束");
                        skipToMain();
                    }
                });

                // The download listener is attached only to download-type ads. hasShow limits the
                // active-download report to the first call, while pause and failure report on
                // every call.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                reportAdEvent("下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            reportAdEvent("下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            reportAdEvent("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }

            @Override
            @MainThread
            public void onTimeout() {
                if (isFinishing()) {
                    return;
                }
                isAdLoaded = true;

                Intent intent = null;
                String phoneBrand = DeviceUtils.getBrand().toUpperCase();
                if(phoneBrand.contains("HUAWEI") || phoneBrand.contains("HONOR") || phoneBrand.contains("XIAOMI") || phoneBrand.contains("REDMI") || phoneBrand.contains("MI")){
                    intent = new Intent(CSJSplashActivity.this, MainTabActivity.class);
                }else{
                    intent = new Intent(CSJSplashActivity.this, KSFullScreenActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {
        // Only what 1 is the fallback queued in onCreate; other messages are ignored.
        if (msg.what == 1) {
            if (!isAdLoaded) {
                reportAdEvent("广告已超时，跳到主页面");
                skipToMain();
            }
        }
    }

    /**
     * Empties the container before finish so the ad view is detached from this screen.
     */
    private void skipToMain() {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        mSplashContainer.removeAllViews();
        finish();
    }

    private void reportAdEvent(String event) {
    }

    @Override
    protected void onResume() {
        // isPause is false on the first resume. Only a return after onStop leaves, and it cancels
        // any pending fallback first (a later load callback finds the screen finishing) so
        // navigation happens once.
        if (isPause) {
            mTimeoutHandler.removeCallbacksAndMessages(null);
            skipToMain();
        }
        super.onResume();
    }

    /**
     * Marks that the screen has left view, for example when an ad click opens another screen, so
     * that the next onResume goes to the main screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isPause = true;
    }
}
