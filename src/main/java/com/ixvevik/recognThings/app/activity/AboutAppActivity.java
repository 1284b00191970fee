/*
 * Shows an about screen with the app name and version and, when ads are enabled, fetches native
 * express ads into a container below them. onCreate inflates the layout, looks up the views and
 * creates the ad loader, then fills in the version text and, if AdConfig allows, starts loadAd.
 * The load listener keeps one randomly chosen ad in adView and wires its click, render, dislike
 * and download callbacks through bindInteraction and bindDislike before rendering it. The rendered
 * view enters adContainer only once rendering succeeds, and adView is the one ad the activity
 * releases in onDestroy.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.tools.AdManager;

import java.util.List;
import java.util.Random;

public class AboutAppActivity extends Activity implements View.OnClickListener{
    /**
     * Created in initViews, so loadAd must not run before initViews has.
     */
    private TTAdNative adLoader;
    //显示广告的视图
    private FrameLayout adContainer;
    /**
     * The single ad that survives selection in loadAd. It stays null when ads are disabled,
     * loading fails or an empty list arrives, which is why onDestroy checks it.
     */
    private TTNativeExpressAd adView;
    private TextView versionText = null;
    private ImageView backButton = null;

    /**
     * Clears any earlier ad view first, then asks the loader asynchronously for up to three
     * express ads 640 wide with a height of 0, and images of 640 by 320. Results come back only
     * through the listener below.
     */
    private void loadAd() {
        adContainer.removeAllViews();
        AdSlot mAdSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(3)
                //接收期望的广告大小
                .setExpressViewAcceptedSize(640, 0)
                //接收期望的图片大小
                .setImageAcceptedSize(640, 320)
                .build();
        adLoader.loadNativeExpressAd(mAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("AboutAppActivity", "load error : " + code + ", " + message);
                adContainer.removeAllViews();
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the container empty and adView unchanged.
                if(ads == null || ads.size() == 0) {
                    return;
                }
                Random random = new Random();
                // nextInt returns 0 to size minus 1, so with three ads the index is 0, 1 or 2 and
                // always inside the list.
                int num = random.nextInt(ads.size());
                // Only the chosen ad is kept in adView, the one onDestroy releases. The other ads
                // are destroyed here.
                adView = ads.get(num);
                AdManager.destroyAllBut(ads, adView);
                bindInteraction(adView);
                // render only starts rendering; the view is put on screen later, in
                // onRenderSuccess.
                adView.render();
            }
        });
    }

    /**
     * Attaches the callbacks for one ad. Only onRenderSuccess and a dislike selection change the
     * UI; the other callbacks just log. Download callbacks are attached only when the ad's
     * interaction type is download, since the method returns early otherwise.
     */
    private void bindInteraction(TTNativeExpressAd ad) {
        //设置广告互动监听回调
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("AboutAppActivity", "广告被点击");
            }
            @Override
            public void onAdShow(View view, int type) {
                Log.i("AboutAppActivity", "广告展示");
            }
            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail ");
            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("ExpressView","render suc ");
                Log.i("AboutAppActivity", "渲染成功");
                // Removing first keeps at most one ad view in the container, even if success is
                // reported more than once.
                adContainer.removeAllViews();
                adContainer.addView(view);
            }
        });
        bindDislike(ad, false);
        //如果是下载广告，可以设置下载回调
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.i("AboutAppActivity", "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("AboutAppActivity", "下载中，点击暂停");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("AboutAppActivity", "下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("AboutAppActivity", "下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i("AboutAppActivity", "安装完成，点击图片打开");
            }
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i("AboutAppActivity", "点击安装");
            }
        });
    }

    /**
     * Uses the default dislike dialog tied to this activity. Picking a reason removes the ad view
     * from the container, while showing or cancelling the dialog leaves it in place.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        //使用默认的dislike弹出样式
        ad.setDislikeCallback(AboutAppActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                adContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i("AboutAppActivity", "点击取消");
            }
        });
    }

    /**
     * Reads versionName of this app's own package from PackageManager, with flags 0.
     */
    private String getVersionName() {
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }


    /**
     * Joins the app_name string and the version with a space, so version 1.2 gives the app name
     * followed by " 1.2". It writes to versionText, so it must run after initViews.
     */
    private void showVersion() {
        String versionName = getVersionName();
        Log.i("AboutAppActivity", "version is " + versionName);
        String text = getResources().getString(R.string.app_name) + " " + versionName;
        versionText.setText(text);
    }

    // 初始化视图
    private void initViews() {
        // findViewById only finds these ids after setContentView has loaded about_app, so onCreate
        // calls this method after it.
        versionText = (TextView) findViewById(R.id.version);
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        // The loader is bound to this activity and used by every later loadAd call.
        adLoader = AdManager.get().createAdNative(this);
    }

    @Override
    public void onClick(View v) {
        // backButton is the only view given this listener, so the id check matches just that
        // button.
        if (v.getId() == backButton.getId()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws; here it hides
        // the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_app);
        initViews();
        showVersion();
        // With ads disabled, the container stays empty and adView stays null.
        if ( AdConfig.isAdEnabled() ) {
            loadAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            // Releases the one kept ad when the activity goes away.
            adView.destroy();
        }
        System.gc();
    }
}
