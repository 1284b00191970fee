/*
 * Loads one full-screen video ad, shows it, and then opens MainTabActivity. onCreate shows the
 * placeholder and calls loadAd. Each load callback either calls showad or falls through to next,
 * and a five-second timer navigates on its own if neither callback has set adback. next defers
 * navigation while the activity is paused by setting finishAD, and onResume calls next again when
 * that flag is set. Back and home key presses are consumed so the screen cannot be left by key.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.ixvevik.recognThings.app.R;
import com.kwad.components.core.internal.api.VideoPlayConfigImpl;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.ixvevik.recognThings.app.tools.AdConfig;

import java.util.List;

public class KSFullScreenActivity extends Activity {
    /**
     * Null until a load succeeds; then it holds the first ad of the returned list.
     */
    private KsFullScreenVideoAd mFullScreenVideoAd;
    private ViewGroup mPlaceholderContainerView;
    private ViewGroup ks_fullscreen;
    /**
     * Set in onPause and cleared in onResume; next reads it to decide whether it can navigate now.
     */
    private boolean paused;
    /**
     * Tells onResume to finish the hand-off. Every listener callback sets it, including click and
     * play start, so resuming after any of them navigates away.
     */
    private boolean finishAD=false;
    /**
     * Set by either load callback so the timer knows the request has answered.
     */
    private boolean adback=false;
    /**
     * While paused, this only records finishAD; onResume then calls it again. Otherwise it starts
     * MainTabActivity with no transition animation and closes this screen.
     */
    private void next()
    {
        if(paused)
        {
            finishAD=true;
            return;
        }else
        {
            Intent intent=new Intent(KSFullScreenActivity.this,MainTabActivity.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();
        }
    }
    private void showad()
    {
        // Without a usable ad, the else branch goes straight to next, so the screen never stays
        // empty.
        if(mFullScreenVideoAd!=null&&mFullScreenVideoAd.isAdEnable())
        {

            // Each callback that ends the ad calls next; a click only sets the flag and relies on
            // onResume.
            mFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                @Override
                public void onAdClicked() {
                    KSFullScreenActivity.this.showTips("开屏广告点击");
                    finishAD=true;
                }

                @Override
                public void onPageDismiss() {
                    finishAD=true;
                    KSFullScreenActivity.this.showTips("开屏广告显示结束");
                    next();
                }

                @Override
                public void onSkippedVideo() {
                    finishAD=true;
                    KSFullScreenActivity.this.showTips("开屏广告显示结束");
                    next();
                }

                @Override
                public void onVideoPlayEnd() {
                    finishAD=true;
                    KSFullScreenActivity.this.showTips("开屏广告显示结束");
                    next();
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    finishAD=true;
                    KSFullScreenActivity.this.showTips("开屏广告显示结束");
                    next();
                }

                @Override
                public void onVideoPlayStart() {
                    finishAD=true;
                    // The skip button is added to the activity returned by AdConfig.getActivity().
                    // Its click starts MainTabActivity, then finishes that activity as well as
                    // this one.
                    Button skipBtn=new Button(AdConfig.getActivity());
                    skipBtn.bringToFront();
                    skipBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent=new Intent(KSFullScreenActivity.this,MainTabActivity.class);
                            KSFullScreenActivity.this.startActivity(intent);
                            KSFullScreenActivity.this.overridePendingTransition(0,0);
                            AdConfig.getActivity().finish();
                            KSFullScreenActivity.this.finish();
                        }
                    });
                    skipBtn.setText("跳过广告");
                    skipBtn.setTextColor(getResources().getColor(R.color.colorWhite));
                    skipBtn.setTextSize(14);
                    skipBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    skipBtn.setBackground(getResources().getDrawable(R.drawable.btnselector));
                    // MATCH_PARENT and WRAP_CONTENT give a full-width button with
                    // 20 px margins on the left, top and right.
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(20,20,20,0);
                    AdConfig.getActivity().addContentView(skipBtn,layoutParams);
                }
            });
            // 在调用showFullScreenVideoAd前，需要调用isAdEnable判断广告对象是否有效
            // 关闭视频播放的声音
            KsVideoPlayConfig videoPlayConfig = new VideoPlayConfigImpl();
            videoPlayConfig.setVideoSoundEnable(false);
            // 展示全屏视频广告
            mFullScreenVideoAd.showFullScreenVideoAd(this, videoPlayConfig);
        }else
        {
            finishAD=true;
            KSFullScreenActivity.this.showTips("开屏广告显示结束");
            next();
        }
    }
    @Override
    public void finish() {
        super.finish();
    }

    public void loadAd()
    {
        // Cleared before the request so showad cannot pick up an earlier ad.
        mFullScreenVideoAd = null;
        /**
         *  positionId 代码位id
         */
        long positionId = 6361000178L;
        KsScene scene = new KsScene.Builder(positionId)
                .screenOrientation(1)
                .build();

        final KsLoadManager mLoadManager = KsAdSDK.getLoadManager();

        mLoadManager.loadFullScreenVideoAd(scene, new KsLoadManager.FullScreenVideoAdListener(){

            /**
             * 请求失败的回调
             */
            @Override
            public void onError(int code, String msg) {

                if (isFinishing()) {
                    return; // the 5 s timeout below has already routed on
                }
                // Stops the timer from navigating, and restores the placeholder in place of the ad
                // container before moving on.
                adback=true;
                ks_fullscreen.setVisibility(View.GONE);
                mPlaceholderContainerView.setVisibility(View.VISIBLE);
                KSFullScreenActivity.this.showTips("开屏广告请求失败"+code+msg);
                next();
            }

            @Override
            public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> list) {


            }

            /**
             * 请求广告数据成功的回调
             */
            @Override
            public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                // Once the timer has finished this activity, a late ad is dropped instead of
                // shown.
                if (isFinishing()) {
                    return;
                }
                adback=true;
                // An empty or null result skips showad and navigates at once.
                if(list!=null&&list.size()>0)
                {
                    mFullScreenVideoAd=list.get(0);
                    ks_fullscreen.setVisibility(View.VISIBLE);
                    mPlaceholderContainerView.setVisibility(View.GONE);
                    KSFullScreenActivity.this.showTips("开始数据返回成功");
                    showad();
                }else
                {
                    next();
                }
            }
        });


        //如果5秒内没有返回结果，跳转至主活动
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The timer navigates only when no callback has answered. For example, a reply at
                // 3 s sets adback, so the 5 s check does nothing. A reply at 6 s finds isFinishing
                // true and returns.
                if(!adback)
                {
                    Intent intent=new Intent(KSFullScreenActivity.this,MainTabActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0,0);

                    finish();
                }

            }
        },1000*5);

    }
    /**
     * Only writes to the debug log; nothing is shown to the user.
     */
    void showTips(String info) {
        Log.d("KSFullScreenActivity","showTips "+info);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ksfullscreen);
        // The placeholder stays visible and the ad container hidden until an ad actually loads.
        mPlaceholderContainerView=findViewById(R.id.fullcontainer_placeholder);
        mPlaceholderContainerView.setVisibility(View.VISIBLE);
        ks_fullscreen=findViewById(R.id.ks_fullscreen);
        ks_fullscreen.setVisibility(View.GONE);
        loadAd();


    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming these keys keeps the user on this screen until the ad flow navigates.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                || (keyCode == KeyEvent.KEYCODE_HOME)) {

            return true;
        }else {
            return super.onKeyDown(keyCode, event);

        }
    }
    protected void onPause() {
        super.onPause();
        paused=true;
    }

    /**
     * Completes a hand-off that next deferred, for example when the ad ended while the activity
     * was paused.
     */
    protected void onResume() {
        super.onResume();
        paused=false;
        if(finishAD)
        {
            next();
        }
    }

}
