/*
 * Shows the user's personal center. The header's name, member label and avatar come from
 * UserSession, a set of rows opens other screens, and up to four feed ads come from three ad SDKs.
 * onCreate binds the views in initViews and, only when AdConfig.isAdEnabled() is true, starts the
 * four ad loads; each load answers later through its own callback, which fills its own container
 * and marker icon. onResume redraws the header from UserSession, and clearUserInfo wipes that
 * session and redraws the same views in place, both for logout and for account cancellation, which
 * also deletes the user's rows on the Bmob backend. Back and home key presses are consumed: they
 * open an exit popup carrying one more ad, or, with ads off, they need a second press within two
 * seconds to finish.
 */
package com.ixvevik.recognThings.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ComponentActivity;

import com.squareup.picasso.Picasso;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.dialog.ConfirmDialogs;
import com.ixvevik.recognThings.app.model.NewUserInfo;
import com.ixvevik.recognThings.app.model.QuestionLists;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.tools.AdManager;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.view.CircleImageView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Random;

/**
 * androidx.core.app.ComponentActivity is restricted to its own library group, so extending it
 * needs the RestrictedApi lint check suppressed. The activity is also the single click listener
 * for the rows set up in initViews and for the two popup buttons, and onClick tells them apart by
 * view id.
 */
@SuppressLint("RestrictedApi")
public class PersonalCenterActivity extends ComponentActivity implements View.OnClickListener {
    /**
     * Created in initViews through AdManager. Both TT loaders call into it, so it must be set
     * before they run, which onCreate ensures by calling initViews first.
     */
    private TTAdNative mTTAdNative;
    private TextView username = null;
    private CircleImageView userAvatar = null;
    private RelativeLayout suggestLayout = null;
    private RelativeLayout releaseRecord = null;
    private RelativeLayout questionLayout = null;
    private RelativeLayout collectRecipeLayout = null;
    private RelativeLayout aboutLayout = null;
    private RelativeLayout concealLayout = null;
    private RelativeLayout privacyLayout = null;
    private RelativeLayout logoutLayout = null;
    private RelativeLayout cancelLayout = null;
    private Dialog mDialog = null;
    private TextView renewal = null;
    private RelativeLayout renewalLayout = null;
    private MyHandler mHandler = null;
    /**
     * Holds the TT banner view; the tt_red_ads_icon marker is shown and hidden along with it.
     */
    private FrameLayout mTTAdContainer;
    /**
     * Holds the Ks feed view, paired with the ks_red_ads_icon marker.
     */
    private FrameLayout mKsAdContainer;
    /**
     * Lives inside the popup's layout, not the activity's, and is refilled by loadKsPopUpFeedAd
     * each time the popup opens.
     */
    private FrameLayout mKsPopUpContainer;
    private FrameLayout mTTNativeAdContainer;
    /**
     * Last ad chosen by loadTTBannerExpressAd, kept in a field so onDestroy can destroy it.
     */
    private TTNativeExpressAd mTTAd;
    /**
     * Last ad chosen by loadNativeExpressAd, kept for the same release in onDestroy.
     */
    private TTNativeExpressAd mTTNativeExpressAd;
    /**
     * Receives the GDT view in onRenderSuccess; onRenderSuccess checks it for null before using
     * it.
     */
    private RelativeLayout adContainer = null;
    /**
     * The current GDT view. onADLoaded destroys the previous one before replacing it, and
     * onDestroy releases the last one.
     */
    private NativeExpressADView nativeExpressADView = null;
    /**
     * A second inflation of the screen layout, separate from the one setContentView shows;
     * onKeyDown uses it as the popup's anchor.
     */
    private  View contentView = null;
    /**
     * Full-screen popup built from pop_view in initViews, opened from onKeyDown and closed by the
     * pop_close and popup_exit buttons.
     */
    private  PopupWindow popupWindow = null;
    private Button close = null;
    private Button exit = null;
    /**
     * Starts at 0, so the first back press with ads off is seen as more than 2000 ms after the
     * last one and shows the hint instead of finishing.
     */
    private long lastTime = 0;   //上次点击时间

    //加载穿山甲信息流广告
    private void loadTTBannerExpressAd() {
        // The old banner is removed before the request, so the container stays empty until a new
        // render succeeds or stays empty on failure.
        mTTAdContainer.removeAllViews();
        // One ad is requested, but the callback still picks an index at random; with a single
        // result, nextInt(1) gives 0.
        int adNum = 1;
        /**
         * 步骤2：创建AdSlot对象
         */
        AdSlot adSlot = new AdSlot.Builder()
                // 广告位id
                .setCodeId("931699136")
                // 是否支持DeepLink
                .setSupportDeepLink(true)
                .setAdCount(adNum)
                .setExpressViewAcceptedSize(640, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        //触发广告加载
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // 获取广告失败，移除广告位
                Log.e("PersonalCenter", "load error : " + code + ", " + message);
                // Clearing again here also drops any view that an earlier success in this
                // container left behind.
                mTTAdContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // With no ads returned nothing is rendered, and the container keeps the empty
                // state set at the top.
                if (ads == null || ads.size() == 0){
                    return;
                }
                Random rand = new Random();
                // nextInt(size) gives an index from 0 to size - 1, so get cannot go out of range
                // on a non-empty list.
                int rdInt = rand.nextInt(ads.size());
                mTTAd = ads.get(rdInt);
                //广告交互监听
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i("PersonalCenter","广告被点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i("PersonalCenter","广告展示");
                        // The marker icon is tied to the ad's display and is hidden again in
                        // onSelected when the user dislikes it.
                        findViewById(R.id.tt_red_ads_icon).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("ExpressView", "render fail ");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        //返回view的宽高 单位 px
                        mTTAdContainer.removeAllViews();
                        mTTAdContainer.addView(view);

                    }
                });
                // Dislike removes the view and the marker, but the ad object stays in mTTAd, so
                // onDestroy still destroys it.
                mTTAd.setDislikeCallback(PersonalCenterActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        mTTAdContainer.removeAllViews();
                        findViewById(R.id.tt_red_ads_icon).setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        Log.i("PersonalCenter","点击取消");
                    }

                    @Override
                    public void onShow() {
                    }
                });

                //绑定下载监听
                if (mTTAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    mTTAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Log.i("PersonalCenter","点击开始下载");

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("PersonalCenter","下载暂停，点击继续");

                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("PersonalCenter","下载失败，点击重新下载");

                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.i("PersonalCenter","点击安装");

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.i("PersonalCenter","安装完成，点击图片打开");

                        }
                    });
                }
                //执行渲染
                mTTAd.render();
            }
        });
    }

    //加载穿山甲信息流模板广告
    private void loadNativeExpressAd() {
        // This container receives the TT native express ad. The GDT ad goes into adContainer.
        mTTNativeAdContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                // 广告位id
                .setCodeId("931699455")
                // 是否支持DeepLink
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        // Same flow as loadTTBannerExpressAd, but through loadNativeExpressAd, into
        // mTTNativeAdContainer and the tt_native_red_ads_icon marker.
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("PersonalCenter", "load error : " + code + ", " + message);
                mTTNativeAdContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0){
                    return;
                }
                Random rand = new Random();
                // A random pick among the returned ads, as in the banner loader; with one ad the
                // index is 0.
                int rdInt = rand.nextInt(ads.size());
                mTTNativeExpressAd = ads.get(rdInt);
                mTTNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i("PersonalCenter","广告被点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i("PersonalCenter","广告展示");
                        // Shown with the ad and hidden again in onSelected below.
                        findViewById(R.id.tt_native_red_ads_icon).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("ExpressView", "render fail ");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Log.i("ExpressView", "render suc ");
                        Log.i("PersonalCenter","渲染成功");
                        mTTNativeAdContainer.removeAllViews();
                        // The view is added only after a successful render, and the container is
                        // cleared first so it holds one view.
                        mTTNativeAdContainer.addView(view);
                    }
                });
                // Dislike clears this container and its marker; mTTNativeExpressAd is kept for
                // onDestroy.
                mTTNativeExpressAd.setDislikeCallback(PersonalCenterActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        mTTNativeAdContainer.removeAllViews();
                        findViewById(R.id.tt_native_red_ads_icon).setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        Log.i("PersonalCenter","点击取消");
                    }

                    @Override
                    public void onShow() {
                    }
                });

                //绑定下载监听
                if (mTTNativeExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    mTTNativeExpressAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Log.i("PersonalCenter","点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("PersonalCenter","下载中，点击暂停");
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("PersonalCenter","下载暂停，点击继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("PersonalCenter","下载失败，点击重新下载");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.i("PersonalCenter","点击安装");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.i("PersonalCenter","安装完成，点击图片打开");
                        }
                    });
                }
                //执行渲染
                mTTNativeExpressAd.render();
            }
        });
    }

    //加载快手信息流广告
    private void loadKSFeedAd() {
        // The previous Ks view is removed before the request, so a failed load leaves the
        // container empty.
        mKsAdContainer.removeAllViews();

        // Builds the scene from the numeric id and asks for one ad.
        KsScene scene = new KsScene.Builder(6361000236L)
                .adNum(1).build();

        KsAdSDK.getLoadManager().loadConfigFeedAd(scene,new KsLoadManager.FeedAdListener(){
            @Override
            public void onError(int code, String msg) {
                // 错误回调
                Log.e("PersonalCenter","onError："+code+"，"+msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> adList) {
                // 信息流广告加载结果回调
                if (adList == null || adList.isEmpty()) {
                    return;
                }

                // Takes the first ad rather than a random one, unlike the TT and GDT loaders.
                KsFeedAd mKsFeedAd = adList.get(0);

                // The listener is set before the view is added, so onAdShow can show the marker
                // the first time the ad appears.
                mKsFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener(){

                    @Override public void onDislikeClicked() {
                        // 广告不喜欢
                        mKsAdContainer.removeAllViews();
                        findViewById(R.id.ks_red_ads_icon).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdShow() {
                        //广告展示
                        findViewById(R.id.ks_red_ads_icon).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {

                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {

                    }
                });
                // The Ks ad has no separate render step: the feed view is built with this activity
                // as its context and added right here.
                mKsAdContainer.addView(mKsFeedAd.getFeedView(PersonalCenterActivity.this));
            }

        });
    }

    //快手自定义弹窗feed广告
    private void loadKsPopUpFeedAd() {
        // Runs on each back or home press with ads on, so the popup's old ad view is dropped
        // before a new one is requested.
        mKsPopUpContainer.removeAllViews();

        // Uses a different numeric scene id from loadKSFeedAd, with one ad requested.
        KsScene scene = new KsScene.Builder(6361000215L)
                .adNum(1).build();

        KsAdSDK.getLoadManager().loadConfigFeedAd(scene,new KsLoadManager.FeedAdListener(){
            @Override
            public void onError(int code, String msg) {
                // 错误回调
                Log.e("PersonalCenter","onError："+code+"，"+msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> adList) {
                // 信息流广告加载结果回调
                if (adList == null || adList.isEmpty()) {
                    return;
                }
                // No interaction listener is set for this ad, and the popup has no marker icon to
                // toggle.
                KsFeedAd mKsFeedAd = adList.get(0);
                // The view may arrive after the popup is already showing and is then added to its
                // open layout.
                mKsPopUpContainer.addView(mKsFeedAd.getFeedView(PersonalCenterActivity.this));

            }

        });
    }

    //加载优量汇原生模板广告
    private void loadGdtNativeExpressAd() {
        // Asks the SDK for a view that fills the width, with its height chosen by the ad.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        // The loader is kept only in this local variable; its results reach the activity through
        // the listener fields and nativeExpressADView.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(this, adSize, "1092135487634895", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // An empty or null list leaves the field and adContainer as they were.
                if (list != null && list.size() > 0){
                    if (nativeExpressADView != null) {
                        // The earlier view is destroyed before the field is replaced, so only one
                        // GDT view stays alive.
                        nativeExpressADView.destroy();
                    }
                    Random rand = new Random();
                    int rdInt = rand.nextInt(list.size());
                    // A random index from 0 to size - 1, with loadAD(1) below this is normally 0.
                    nativeExpressADView = list.get(rdInt);
                    //render
                    nativeExpressADView.render();
                }
            }
            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                // The view added is the one held in the field, not the adView argument, and the
                // marker is shown only when it is added.
                if (adContainer != null){
                    adContainer.removeAllViews();
                    if (nativeExpressADView != null){
                        adContainer.addView(nativeExpressADView);
                        findViewById(R.id.gdt_red_ads_icon).setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onRenderFail(NativeExpressADView adView) {}
            @Override
            public void onNoAD(AdError adError) {
                Log.e("PersonalCenter","onNoAD，error code: "+adError.getErrorCode()+"，error msg: "+adError.getErrorMsg());
            }
            @Override
            public void onADClosed(NativeExpressADView adView) {
                // Closing hides the marker only; adContainer is not cleared here.
                findViewById(R.id.gdt_red_ads_icon).setVisibility(View.GONE);
            }
            @Override
            public void onADClicked(NativeExpressADView adView) {}
            @Override
            public void onADExposure(NativeExpressADView adView) {}
            @Override
            public void onADLeftApplication(NativeExpressADView adView) {}
        });
        // Video ads autoplay only on Wi-Fi and start muted.
        nativeExpressAD.setVideoOption(
                new VideoOption.Builder().setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI).setAutoPlayMuted(true).build());
        // Requests one ad; results arrive in onADLoaded.
        nativeExpressAD.loadAD(1);

    }


    private void initHandler(){
        // The no-argument Handler binds to the calling thread's looper, which is the main thread,
        // since onCreate calls this.
        mHandler = new MyHandler();
    }

    /**
     * Must run after setContentView, since every lookup except the popup's goes through the
     * activity's content view.
     */
    private void initViews(){
        username = findViewById(R.id.username);
        username.setOnClickListener(this);
        renewal = findViewById(R.id.renewal);
        renewal.setOnClickListener(this);
        renewalLayout = findViewById(R.id.renewal_layout);
        renewalLayout.setOnClickListener(this);
        // The avatar gets no click listener, so tapping it has no effect in onClick.
        userAvatar = findViewById(R.id.user_avatar);
        releaseRecord = findViewById(R.id.layout_release_record);
        releaseRecord.setOnClickListener(this);
        questionLayout = findViewById(R.id.question_layout);
        questionLayout.setOnClickListener(this);
        collectRecipeLayout = findViewById(R.id.collect_layout);
        collectRecipeLayout.setOnClickListener(this);
        suggestLayout = findViewById(R.id.layout_suggest);
        suggestLayout.setOnClickListener(this);
        aboutLayout = findViewById(R.id.layout_about);
        aboutLayout.setOnClickListener(this);
        concealLayout = findViewById(R.id.conceal_layout);
        concealLayout.setOnClickListener(this);
        privacyLayout = findViewById(R.id.privacy_layout);
        privacyLayout.setOnClickListener(this);
        logoutLayout = findViewById(R.id.logout);
        logoutLayout.setOnClickListener(this);
        cancelLayout = findViewById(R.id.cancel_layout);
        cancelLayout.setOnClickListener(this);

        // These three containers must be found before the ad loaders run, because each loader
        // clears its container on its first line.
        mTTAdContainer = findViewById(R.id.fl_tt_banner_container);
        mKsAdContainer = findViewById(R.id.fl_ks_feed_container);
        mTTNativeAdContainer = findViewById(R.id.fl_tt_native_container);

        //穿山甲SDK初始化TTAdNative步骤：
        // 步骤1：创建TTAdNative对象，用于调用广告请求接口
        mTTAdNative = AdManager.get().createAdNative(this);

        adContainer = findViewById(R.id.bannerContainer);
        // Inflated with no parent, so it is a separate view tree from the displayed screen; it
        // only serves as the popup anchor.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_user_center, null,false);

        View popView = LayoutInflater.from(this).inflate(R.layout.pop_view, null, false);
        // MATCH_PARENT in both directions makes the popup cover the screen, and outside touches
        // are allowed to dismiss it.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);

        // Found through popView, not the activity, because these buttons live in the popup's own
        // layout.
        close = (Button) popView.findViewById(R.id.pop_close);
        close.setOnClickListener(this);
        exit = (Button) popView.findViewById(R.id.popup_exit);
        exit.setOnClickListener(this);
        // Also inside pop_view; loadKsPopUpFeedAd fills it.
        mKsPopUpContainer = popView.findViewById(R.id.ll_fl_ks_popup_feed_container);
    }

    @Override
    public void onClick(View view){
        // Rows that need an account send the user to LoginActivity with a toast when the stored
        // user name is empty; otherwise they open their screen.
        switch (view.getId()){
            case R.id.username:
                // With a stored name this row does nothing.
                if (TextUtils.isEmpty(UserSession.getUserName(this))){
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this,"请先登录或注册",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_release_record:
                if (TextUtils.isEmpty(UserSession.getUserName(this))){
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(PersonalCenterActivity.this,"请先登录或注册",Toast.LENGTH_SHORT).show();
                }else {
                    startActivity(new Intent(this, MyReleaseRecordActivity.class));
                }
                break;
            case R.id.question_layout:
                if (TextUtils.isEmpty(UserSession.getUserName(this))){
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this,"请先登录或注册",Toast.LENGTH_SHORT).show();
                }else {
                    startActivity(new Intent(this, MyQuestionListsActivity.class));
                }
                break;
            case R.id.collect_layout:
                if (TextUtils.isEmpty(UserSession.getUserName(this))){
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this,"请先登录或注册",Toast.LENGTH_SHORT).show();
                }else {
                    startActivity(new Intent(this, MyCollectCookListsActivity.class));
                }
                break;
            case R.id.layout_suggest:
                startActivity(new Intent(this, SuggestActivity.class));
                break;
            case R.id.layout_about:
                startActivity(new Intent(this, AboutAppActivity.class));
                break;
            case R.id.conceal_layout:
                startActivity(new Intent(this,UserConcealActivity.class));
                break;
            case R.id.privacy_layout:
                startActivity(new Intent(this,PrivacyPolicyActivity.class));
                break;
            case R.id.logout:
                clearUserInfo();
                break;
            // Opens a confirmation; deletion starts only from its confirm button.
            case R.id.cancel_layout:
                showCancelMyAccountDialog();
                break;
            case R.id.renewal:
            case R.id.renewal_layout:
                // Membership is checked before login, so a member gets the toast and stays here; a
                // non-member with no name goes to login; a non-member with a name opens
                // MemberTreatmentActivity.
                if (UserSession.isMember(this)) {
                    Toast.makeText(this, "您已经是会员，无需再开通！", Toast.LENGTH_SHORT).show();
                    // Returning here ends onClick just as break would.
                    return;
                }
                if (TextUtils.isEmpty(UserSession.getUserName(this))) {
                    startActivity(new Intent(this, LoginActivity.class));
                    Toast.makeText(this, "请先登录或注册", Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(this, MemberTreatmentActivity.class));
                }
                break;
            case R.id.pop_close:
                //关闭窗体
                if(popupWindow !=null && popupWindow.isShowing()){
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
                break;
            case R.id.popup_exit:
                //关闭窗体
                if(popupWindow !=null && popupWindow.isShowing()){
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
                // Exit finishes the activity after the popup is closed; this is the way out when
                // onKeyDown shows the popup instead of leaving.
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; Android throws if it comes
        // after.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_center);
        // initViews runs before the ad loads because they need the containers, adContainer and
        // mTTAdNative it sets.
        initViews();
        initHandler();
        // With ads off, no loader runs, and the containers and marker icons keep their layout
        // state.
        if (AdConfig.isAdEnabled()) {
            //加载穿山甲信息流广告
            loadTTBannerExpressAd();
            //加载快手信息流广告
            loadKSFeedAd();
            //加载穿山甲信息流模板广告
            loadNativeExpressAd();
            //加载优量汇信息流模板广告
            loadGdtNativeExpressAd();
        }
    }

    private void showCancelMyAccountDialog(){
        // The returned dialog is stored so both button listeners can dismiss it.
        mDialog = ConfirmDialogs.showConfirmDialog(this,
                "确定要注销您的账户吗？注销会将您的发布记录全部删除！",
                new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; no session data or server rows change.
                        if (mDialog != null){
                            mDialog.dismiss();
                        }
                    }
                },R.string.cancel,
                new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        if (mDialog != null){
                            mDialog.dismiss();
                        }
                        // The name and id are read before clearUserInfo, which blanks them;
                        // reading them afterward would give empty strings and skip every deletion
                        // below.
                        String userName = UserSession.getUserName(PersonalCenterActivity.this);
                        String objectId = UserSession.getUserId(PersonalCenterActivity.this);
                        clearUserInfo();
                        // With no stored user name, no server rows are deleted and only the local
                        // session is cleared.
                        if (!TextUtils.isEmpty(userName)){
                            NewUserInfo userInfo = new NewUserInfo();
                            userInfo.setObjectId(objectId);
                            // Deletes the user row by objectId alone. The request is asynchronous,
                            // and its answer is shown; the local session is already cleared
                            // either way.
                            userInfo.delete(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e != null) {
                                        Log.e("PersonalCenter", String.valueOf(e.getMessage()));
                                        Toast.makeText(PersonalCenterActivity.this,"注销失败：" + e.getMessage(),Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(PersonalCenterActivity.this,"注销成功！",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            //删除用户发布记录数据
                            BmobQuery<ResultLists> bmobQuery = new BmobQuery<>();
                            // Rows are matched by the user_name column against the name saved
                            // above.
                            bmobQuery.addWhereEqualTo("user_name",userName);
                            // The user delete and these two queries run independently; none waits
                            // for the others, and their toasts may show in any order.
                            bmobQuery.findObjects(new FindListener<ResultLists>() {
                                @Override
                                public void done(List<ResultLists> resultLists, BmobException e) {
                                    // A null list ends the callback, so none of this user's
                                    // records are deleted, and the failure is shown.
                                    if (resultLists == null) {
                                        Toast.makeText(PersonalCenterActivity.this,"注销失败：" + e.getMessage(),Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Logs how many rows were found for this name before each is
                                    // deleted.
                                    Log.i("PersonalCenter","ResultLists size is "+resultLists.size());
                                    for (int i =0 ;i<resultLists.size(); i++){
                                        // A fresh instance carrying only the objectId is enough to
                                        // target that row for deletion. Each row becomes its own
                                        // asynchronous request, and a failure is shown.
                                        ResultLists result = new ResultLists();
                                        result.setObjectId(resultLists.get(i).getObjectId());
                                        result.delete(new UpdateListener(){
                                            @Override
                                            public void done(BmobException e) {
                                                if (e != null) {
                                                    Toast.makeText(PersonalCenterActivity.this,"注销失败：" + e.getMessage(),Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                            //删除用户发布问答记录数据
                            BmobQuery<QuestionLists> queryQuestion = new BmobQuery<>();
                            queryQuestion.addWhereEqualTo("user_name",userName);
                            // Same pattern as the ResultLists cleanup, applied to this user's
                            // QuestionLists rows.
                            queryQuestion.findObjects(new FindListener<QuestionLists>() {
                                @Override
                                public void done(List<QuestionLists> questionLists, BmobException e) {
                                    // A null list ends the callback, so no question rows are
                                    // deleted, and the failure is shown.
                                    if (questionLists == null) {
                                        Toast.makeText(PersonalCenterActivity.this,"注销失败：" + e.getMessage(),Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    Log.i("PersonalCenter","QuestionLists size is "+questionLists.size());
                                    for (int i =0 ;i<questionLists.size(); i++){
                                        // Only the objectId is copied into the new instance before
                                        // it is deleted.
                                        QuestionLists question = new QuestionLists();
                                        question.setObjectId(questionLists.get(i).getObjectId());
                                        question.delete(new UpdateListener(){
                                            @Override
                                            public void done(BmobException e) {
                                                if (e != null) {
                                                    Toast.makeText(PersonalCenterActivity.this,"注销失败：" + e.getMessage(),Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                                    }
                                }
                            });

                        }
                    }
                },R.string.ok);
    }

    /**
     * Blanks the name, id, avatar URL and password and clears the member flag in UserSession.
     * onResume reads an empty name as logged out, so later visits stay logged out until a new
     * login writes these values again.
     */
    private void clearUserInfo(){
        UserSession.setUsername(this,"");
        UserSession.setObjectId(this,"");
        UserSession.setHeadImageUrl(this,"");
        UserSession.setUserPassword(this,"");
        UserSession.setMember(this,false);
        // The logout and cancel rows, the name label and the member label change here as onResume
        // shows them logged out, since this screen stays resumed.
        logoutLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.GONE);
        username.setText("点击登陆");
        renewal.setText("非会员");
        renewal.setTextColor(Color.GRAY);
    }

    /**
     * Public with a single View parameter, which is the form a layout's android:onClick attribute
     * needs; it opens AdSettingActivity.
     */
    public void onAdSetting(View view) {
        Intent intent = new Intent(this, AdSettingActivity.class);
        startActivity(intent);
    }

    private class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.arg1;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the three ads held in fields. The Ks ads are held only by their containers'
        // views, so there is nothing here to destroy for them.
        super.onDestroy();
        if (mTTAd != null) {
            mTTAd.destroy();
        }
        if (mTTNativeExpressAd != null) {
            mTTNativeExpressAd.destroy();
        }
        if (nativeExpressADView != null) {
            nativeExpressADView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true below consumes the key, so the default back action of finishing the
        // activity does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if(AdConfig.isAdEnabled()){
                // Each press requests a fresh popup ad before the popup opens; the ad view is
                // added whenever its callback arrives.
                loadKsPopUpFeedAd();
                // Opens the popup below the contentView anchor, 40 px down; the user leaves
                // through popup_exit or stays through pop_close.
                popupWindow.showAsDropDown(contentView,0,40);
            } else{
                // Two presses within 2000 ms finish the screen. With lastTime at 10000, a press at
                // 11500 gives 1500 and finishes; a press at 12500 gives 2500, shows the hint again
                // and sets lastTime to 12500.
                if(System.currentTimeMillis() - lastTime > 2000){
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastTime = System.currentTimeMillis();
                }else{
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // The header is redrawn from UserSession on every resume, so coming back from
        // LoginActivity or MemberTreatmentActivity shows the new state.
        super.onResume();
        // An empty stored name means logged out: the login prompt is shown and the logout and
        // cancel rows are hidden.
        if (TextUtils.isEmpty(UserSession.getUserName(this))){
            username.setText("点击登陆");
            logoutLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);
        }else {
            username.setText(UserSession.getUserName(this));
            logoutLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.VISIBLE);
        }

        // The member label is red for members and gray otherwise, the same gray clearUserInfo
        // sets.
        if (UserSession.isMember(this)) {
            renewal.setText("会员");
            renewal.setTextColor(Color.RED);
        } else {
            renewal.setText("非会员");
            renewal.setTextColor(Color.GRAY);
        }

        String avatarUrl = UserSession.getHeadImageUrl(this);
        // With an empty URL no load is started and the avatar view is left as it is.
        if (!TextUtils.isEmpty(avatarUrl)){
            // Picasso loads the image asynchronously and shows the placeholder drawable until it
            // arrives.
            Picasso.with(this)
                    .load(UserSession.getHeadImageUrl(this))
                    .placeholder(getResources().getDrawable(R.drawable.user_placeholder))
                    .into(userAvatar);
        }
    }
}
