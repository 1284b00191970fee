/*
 * Shows one stored recognition result and its comment thread. It lets the user post comments, view
 * either image full screen, open web lookups and save the sample image, and it fills ad slots in
 * the list header. onCreate builds the views, then initData reads the result id from the intent
 * and calls loadDetail. On success, loadDetail sends message 1002 so DetailHandler runs
 * loadComments, and pull-to-refresh sends 1000 to repeat that chain. The loading dialog is only
 * opened and closed through messages 1003 and 1004. Values that loadDetail stores (name, reference
 * link, image URLs) drive the click handlers, and a single PopupWindow is reused for both images.
 */
package com.ixvevik.recognThings.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ComponentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;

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
import com.ixvevik.recognThings.app.adapter.CommentListAdapter;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.model.CommentItem;
import com.ixvevik.recognThings.app.model.CommentLists;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.tools.AdManager;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.view.CircleImageView;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 识别结果详情
 */
@SuppressLint("RestrictedApi")
public class DistinguishDetailActivity extends ComponentActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener {
    private ImageView backButton = null;//返回按钮
    /**
     * Read from the intent extra in initData and left empty when the extra is absent. It is the
     * key for the detail query, the filter for the comment query and the link stored on each new
     * comment, so all three always refer to the same result.
     */
    private String detailId = "";//识别结果id
    private SwipeRefreshView swipeRefreshView = null; //下拉刷新控件
    private ListView listView = null; //列表控件
    private CommentListAdapter commentAdapter = null;//适配器
    /**
     * Created once in initData and handed to CommentListAdapter, so it must be changed in place
     * (clear/add) and never reassigned, or the adapter would keep showing the old instance.
     */
    private ArrayList<CommentItem> comments = null;//评论列表
    /**
     * Every loading-dialog change and the detail-then-comments chain go through this handler as
     * arg1 codes rather than direct calls.
     */
    private DetailHandler handler = null;//消息处理
    private EditText commentInput = null;//评论输入框
    private Button submitButton = null;//评论提交按钮
    private Dialog loadingDialog = null;//加载中弹窗

    //头部信息
    private View headerView;
    private CircleImageView avatarView = null;//用户头像
    private TextView userNameView;//用户昵称
    private TextView nameView;//分类名称
    private TextView scoreView;//相似度
    private TextView descriptionView;//描述
    private TextView calorieView;//热量
    private TextView timeView;//识别时间
    private RelativeLayout calorieLayout;//热量布局
    private ImageView nativeImageView;//预览图
    private ImageView imageView;//样图
    private TextView baikeButton;//百科按钮
    private TextView searchButton;//搜索按钮
    /**
     * These start empty and are only set by a successful loadDetail; the image and lookup click
     * handlers check for emptiness before using them.
     */
    private String avatarUrl = "";
    private String nativeImageUrl = "";
    private String imageUrl = "";
    private String baikeUrl = "";//百科链接
    private String foodName = "";//分类名称

    //广告
    private FrameLayout bannerAdContainer;//banner广告
    private FrameLayout feedAdContainer;//信息流广告
    private FrameLayout nativeExpressAdContainer;//模板广告
    /**
     * Shared by both ad loaders; it is created in initViews, which onCreate runs before any ad
     * load, so it is never null when used there.
     */
    private TTAdNative ttAdNative;
    /**
     * Kept as fields so onDestroy can destroy whichever express ads were actually loaded; they
     * stay null if a load fails or ads are disabled.
     */
    private TTNativeExpressAd bannerAd;
    private TTNativeExpressAd nativeExpressAd;

    /**
     * Inflated on its own and never attached as content; it only serves as the anchor passed to
     * showAsDropDown for the image popup.
     */
    private View popupAnchorView = null;
    private PopupWindow popupWindow = null;
    private ImageView popupImageView = null;
    private RelativeLayout gdtAdContainer = null;
    /**
     * Only the chosen ad view is kept; it is destroyed before being replaced by a new load and
     * again in onDestroy.
     */
    private NativeExpressADView gdtAdView = null;

    /**
     * Fixed once per instance and used by gotoDownloadImg to choose between the scoped-storage
     * save path and the legacy one.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;//安卓Q版本标识

    /**
     * 初始化界面
     */
    private void initViews() {
        // Inflated with a null parent and attachToRoot false, so it yields a detached copy of the
        // page layout whose only job is to anchor the popup.
        popupAnchorView = LayoutInflater.from(this).inflate(R.layout.activity_detail, null, false);

        backButton = (ImageView) findViewById(R.id.back_imgView);
        backButton.setOnClickListener(this);
        commentInput = (EditText) findViewById(R.id.comment_input);
        submitButton = (Button) findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        // The header holds every result field and every ad container, which is why the ad
        // callbacks later look up their wrapper layouts through headerView rather than the
        // activity.
        headerView = LayoutInflater.from(this).inflate(R.layout.item_result_detail_header, null, false);
        avatarView = headerView.findViewById(R.id.avatar);
        userNameView = headerView.findViewById(R.id.name);
        nameView = headerView.findViewById(R.id.classify_name);
        scoreView = headerView.findViewById(R.id.score);
        descriptionView = headerView.findViewById(R.id.description);
        calorieView = headerView.findViewById(R.id.calorie);
        timeView = headerView.findViewById(R.id.time);
        calorieLayout = headerView.findViewById(R.id.calorie_layout);
        nativeImageView = headerView.findViewById(R.id.preview_image);
        nativeImageView.setOnClickListener(this);
        imageView = headerView.findViewById(R.id.image);
        imageView.setOnClickListener(this);
        baikeButton = headerView.findViewById(R.id.baike);
        baikeButton.setOnClickListener(this);
        searchButton = headerView.findViewById(R.id.search);
        searchButton.setOnClickListener(this);
        bannerAdContainer = headerView.findViewById(R.id.banner_ad_container);
        feedAdContainer = headerView.findViewById(R.id.feed_ad_container);
        nativeExpressAdContainer = headerView.findViewById(R.id.native_ad_container);
        // Created here so that loadBannerAd and loadNativeExpressAd, both called after initViews
        // in onCreate, have a loader ready.
        ttAdNative = AdManager.get().createAdNative(this);
        gdtAdContainer = headerView.findViewById(R.id.gdt_ad_container);

        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.swipe_container);
        // The refresh indicator cycles through these colours in the order given.
        swipeRefreshView.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple);
        swipeRefreshView.setItemCount(50);
        // Measuring with zero specs before any layout pass gives the view measured sizes early; it
        // relies on nothing set later in this method.
        swipeRefreshView.measure(0, 0);
        swipeRefreshView.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.retStrsList);
        // Passing false for isSelectable keeps header taps from reaching onItemClick, and position
        // 0 in that callback is the header, so comment rows start at 1. The header is added here,
        // before initData sets the adapter, which older ListView versions require.
        listView.addHeaderView(headerView, null, false);
        listView.setOnItemClickListener(this);

        View popupView = LayoutInflater.from(this).inflate(R.layout.activity_show_bitmap, null, false);
        // A tap anywhere on the full-screen popup closes it; focusability is cleared before
        // dismiss, the same pattern used in onClick and onKeyDown.
        popupView.setOnClickListener(view -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
            }
        });
        // MATCH_PARENT in both directions makes the popup cover the whole window, so the image is
        // shown full screen.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // On older Android, a PopupWindow only closes on outside touches when it has a background
        // drawable, so an empty one is set before enabling setOutsideTouchable.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupImageView = popupView.findViewById(R.id.popup_image);
        // The image itself also closes the popup, via the popup_image case in onClick, because the
        // image can cover the container's own click area.
        popupImageView.setOnClickListener(this);
    }

    /**
     * 加载优量汇信息流广告
     */
    private void loadGdtAd() {
        // FULL_WIDTH with AUTO_HEIGHT lets the ad fill the header width and size its own height;
        // the listener below carries the ad through loading, rendering and closing.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_NATIVE_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // loadAD(1) asks for one ad, but any list size is handled: for example, with 3
                // views nextInt(3) picks index 0, 1 or 2. Any earlier view is destroyed first so
                // only one stays alive.
                if (list != null && list.size() > 0) {
                    if (gdtAdView != null) {
                        gdtAdView.destroy();
                    }
                    int index = new Random().nextInt(list.size());
                    gdtAdView = list.get(index);
                    // render() is asynchronous; the view is only attached to the container in
                    // onRenderSuccess, not here.
                    gdtAdView.render();
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                // This uses the stored gdtAdView rather than the callback argument, and the
                // wrapper layout stays hidden until this point, so a failed render leaves the slot
                // invisible.
                if (gdtAdContainer != null) {
                    gdtAdContainer.removeAllViews();
                    if (gdtAdView != null) {
                        gdtAdContainer.addView(gdtAdView);
                        headerView.findViewById(R.id.gdt_ad_layout).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                // Only the wrapper layout is hidden; the ad view stays in its container until the
                // next load or onDestroy.
                headerView.findViewById(R.id.gdt_ad_layout).setVisibility(View.GONE);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                // No ad leaves the wrapper layout hidden; the failure is only logged.
                Log.e("DistinguishDetail", "onNoAD，error code: " + adError.getErrorCode() + "，error msg: " + adError.getErrorMsg());
            }
        });
        // Autoplay is limited to Wi-Fi and starts muted.
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI)
                .setAutoPlayMuted(true)
                .build();
        nativeExpressAD.setVideoOption(videoOption);
        // WIFI 环境下，支持自动播放，并且将视频设置为静音
        nativeExpressAD.loadAD(1);
    }

    /**
     * 加载快手信息流广告
     */
    private void loadKsFeedAd() {
        // Emptying the container first stops repeated loads from stacking several ad views.
        feedAdContainer.removeAllViews();
        // A scene requesting one ad per load; the id passed to the builder selects the ad slot.
        KsScene scene = new KsScene.Builder(6361000236L)    //信息流广告位id
                .adNum(1).build();
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e("DistinguishDetail", "onError：" + code + "，" + msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                // A null or empty result shows nothing, and the wrapper layout keeps whatever
                // visibility it already had.
                if (null == list || list.isEmpty()) {
                    return;
                }
                // Only the first ad is used, matching the single ad requested in the scene.
                KsFeedAd feedAd = list.get(0);
                feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdShow() {
                        // The wrapper becomes visible only once the ad has actually been shown,
                        // not when its view is added.
                        headerView.findViewById(R.id.ks_ad_layout).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDislikeClicked() {
                        // Dismissing clears the container and hides the wrapper, so the slot takes
                        // no space in the header.
                        feedAdContainer.removeAllViews();
                        headerView.findViewById(R.id.ks_ad_layout).setVisibility(View.GONE);
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {

                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {

                    }
                });
                // The feed view is added right away, but it stays invisible until onAdShow reveals
                // the wrapper layout.
                View view = feedAd.getFeedView(DistinguishDetailActivity.this);
                feedAdContainer.addView(view);
            }
        });
    }

    /**
     * 加载穿山甲横幅广告
     */
    private void loadBannerAd() {
        // Cleared before each request so a reload replaces the previous banner instead of adding
        // to it.
        bannerAdContainer.removeAllViews();
        // Width 640 with height 0 in the express size lets the template pick its own height for
        // that width.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_PANGLE_BANNER_CODE_ID")//广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(640, 0) //期望模板广告view的size
                .setImageAcceptedSize(640, 320)
                .build();
        // On error the container is emptied and the wrapper layout is not made visible, so no
        // blank banner space appears.
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("DistinguishDetail", "load error : " + code + ", " + message);
                bannerAdContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list means nothing is shown and bannerAd keeps its previous
                // value, possibly null.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // With one requested ad, the list normally has size 1, so nextInt(1) always yields
                // index 0; larger lists pick a random entry.
                int index = new Random().nextInt(ads.size());
                bannerAd = ads.get(index);
                // The interaction listener must be set before render() is called below, or the
                // render callbacks would not reach this code.
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i("DistinguishDetail", "广告被点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i("DistinguishDetail", "广告展示");
                        // The wrapper is revealed on show, while the view itself is attached in
                        // onRenderSuccess; both must happen for the banner to appear.
                        headerView.findViewById(R.id.adm_banner_ad_layout).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("ExpressView", "render fail ");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Clearing before adding ensures the container holds exactly one rendered
                        // banner view.
                        bannerAdContainer.removeAllViews();
                        bannerAdContainer.addView(view);
                    }
                });

                // Choosing a dislike reason removes the banner and collapses its wrapper;
                // cancelling only logs.
                bannerAd.setDislikeCallback(DistinguishDetailActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        bannerAdContainer.removeAllViews();
                        headerView.findViewById(R.id.adm_banner_ad_layout).setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        Log.i("DistinguishDetail", "点击取消");
                    }

                    @Override
                    public void onShow() {
                    }
                });
                // The download listener is only attached for ads whose interaction type is an app
                // download; for other types, the callbacks below are never set.
                if (bannerAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    bannerAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Log.i("DistinguishDetail", "点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("DistinguishDetail", "下载暂停，点击继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("DistinguishDetail", "下载失败，点击重新下载");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.i("DistinguishDetail", "点击安装");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.i("DistinguishDetail", "安装完成，点击图片打开");
                        }
                    });
                }
                // Rendering starts only after every listener is set, so no render or show event is
                // missed.
                bannerAd.render();
            }
        });
    }

    /**
     * 加载穿山甲模板广告
     */
    private void loadNativeExpressAd() {
        // Same flow as loadBannerAd, but it uses the feed-template loader, its own slot and the
        // adm_ad_layout wrapper.
        nativeExpressAdContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_PANGLE_FEED_CODE_ID")//广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(640, 0) //期望模板广告view的size
                .setImageAcceptedSize(640, 320)
                .build();
        // A load error empties this container only; the other ad slots are unaffected.
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("DistinguishDetail", "load error : " + code + ", " + message);
                nativeExpressAdContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result leaves nativeExpressAd unchanged, so onDestroy destroys only an
                // ad that was actually loaded.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // With the single requested ad, the index is always 0.
                int index = new Random().nextInt(ads.size());
                nativeExpressAd = ads.get(index);
                nativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i("DistinguishDetail", "广告被点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i("DistinguishDetail", "广告展示");
                        // Shown and rendered states are tracked separately: showing reveals the
                        // wrapper, and a successful render attaches the view.
                        headerView.findViewById(R.id.adm_ad_layout).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("ExpressView", "render fail ");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Log.i("ExpressView", "render suc ");
                        Log.i("DistinguishDetail", "渲染成功");
                        // Any earlier view is removed so repeated renders do not stack in the
                        // container.
                        nativeExpressAdContainer.removeAllViews();
                        nativeExpressAdContainer.addView(view);
                    }
                });
                // Selecting a dislike reason clears the view and collapses the wrapper so the
                // header closes the gap.
                nativeExpressAd.setDislikeCallback(DistinguishDetailActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        nativeExpressAdContainer.removeAllViews();
                        headerView.findViewById(R.id.adm_ad_layout).setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        Log.i("DistinguishDetail", "点击取消");
                    }

                    @Override
                    public void onShow() {
                    }
                });
                // Download-progress logging is only wired up for app-download ads.
                if (nativeExpressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    nativeExpressAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Log.i("DistinguishDetail", "点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("DistinguishDetail", "下载中，点击暂停");
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("DistinguishDetail", "下载暂停，点击继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("DistinguishDetail", "下载失败，点击重新下载");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.i("DistinguishDetail", "点击安装");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.i("DistinguishDetail", "安装完成，点击图片打开");
                        }
                    });
                }
                // Starts rendering once all listeners are in place.
                nativeExpressAd.render();
            }
        });
    }

    /**
     * 加载识别详情
     */
    private void loadDetail() {
        // The dialog opens before the asynchronous query. The success path does not close it but
        // sends 1002, and loadComments closes it when its own query ends; the error path closes it
        // directly with 1004.
        Message msg = new Message();
        msg.arg1 = 1003;
        handler.sendMessage(msg);
        BmobQuery<ResultLists> query = new BmobQuery<ResultLists>();
        // The query fetches the single result whose object id equals detailId; an empty id comes
        // back through the error branch.
        query.getObject(detailId, new QueryListener<ResultLists>() {
            @Override
            public void done(ResultLists object, BmobException e) {
                if (e == null) {
                    // An empty stored user name is shown as a fixed anonymous label instead of
                    // blank text.
                    if (TextUtils.isEmpty(object.getUser_name())) {
                        userNameView.setText("匿名用户");
                    } else {
                        userNameView.setText(object.getUser_name());
                    }
                    avatarUrl = object.getHead_image_url();
                    // Without an avatar URL, no load is started and the view keeps whatever image
                    // the layout gives it.
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        Picasso.with(DistinguishDetailActivity.this)
                                .load(avatarUrl)
                                .placeholder(getResources().getDrawable(R.mipmap.ic_avatar_default))
                                .into(avatarView);
                    }
                    nameView.setText(object.getName());
                    // Kept for the search and reference buttons, which build their queries from
                    // this name.
                    foodName = object.getName();
                    baikeUrl = object.getBaike_url();
                    timeView.setText(object.getCreatedAt());
                    // The score is stored as a fraction in a string. For example, "0.5" parses to
                    // 0.5f, and 0.5f * 100 prints as "50.0%". A non-numeric string would make
                    // Float.parseFloat throw NumberFormatException.
                    if (!TextUtils.isEmpty(object.getSimilar_score())) {
                        float score = Float.parseFloat(object.getSimilar_score());
                        Log.i("DistinguishDetail", "score is " + score);
                        scoreView.setText(score * 100 + "%");
                    }
                    descriptionView.setText(object.getDescription());
                    // An empty calorie value hides the whole row; otherwise the value gets a
                    // per-100g suffix, so "52" shows as "52/100g".
                    if (TextUtils.isEmpty(object.getCalorie())) {
                        calorieLayout.setVisibility(View.GONE);
                    } else {
                        calorieView.setText(object.getCalorie() + "/100g");
                        calorieLayout.setVisibility(View.VISIBLE);
                    }
                    // The search button appears only for result types 2, 3 and 4; every other type
                    // hides it.
                    if (object.getResultType() == 2 || object.getResultType() == 3 || object.getResultType() == 4) {
                        searchButton.setVisibility(View.VISIBLE);
                    } else {
                        searchButton.setVisibility(View.GONE);
                    }
                    // The URL field is only updated when the stored value is non-empty; an empty
                    // value hides the preview so it cannot be tapped.
                    if (!TextUtils.isEmpty(object.getNative_image_url())) {
                        nativeImageUrl = object.getNative_image_url();
                        // Both images are resized to 1280x1280 and centre-cropped, which limits
                        // the decoded bitmap size; the full-screen popup loads the same URL
                        // without resizing.
                        Picasso.with(DistinguishDetailActivity.this)
                                .load(nativeImageUrl)
                                .resize(1280, 1280)
                                .centerCrop()
                                .placeholder(getResources().getDrawable(R.mipmap.ic_foods_default))
                                .into(nativeImageView);
                    } else {
                        nativeImageView.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(object.getImage_url())) {
                        imageUrl = object.getImage_url();
                        Picasso.with(DistinguishDetailActivity.this)
                                .load(imageUrl)
                                .resize(1280, 1280)
                                .centerCrop()
                                .placeholder(getResources().getDrawable(R.mipmap.ic_foods_default))
                                .into(imageView);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    // Comments are loaded only after the detail succeeds, so a failed detail load
                    // never queries comments.
                    Message msg = new Message();
                    msg.arg1 = 1002;
                    handler.sendMessage(msg);//加载详情之后加载评论列表
                } else {
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    handler.sendMessage(msg);
                    Log.e("DistinguishDetail", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    /**
     * 加载评论列表
     */
    private void loadComments() {
        // A second show request while the dialog from loadDetail is already open leaves one dialog
        // open, since it is the same instance.
        Message msg = new Message();
        msg.arg1 = 1003;
        handler.sendMessage(msg);
        // Each load replaces the list instead of appending to it, so reloading after a new comment
        // never shows duplicates. The list is told at once, as a layout may run before the query
        // answers.
        comments.clear();
        commentAdapter.notifyDataSetChanged();
        BmobQuery<CommentLists> query = new BmobQuery<CommentLists>();
        // Filters on the same detailId that submitComment stores, so newly posted comments match
        // this query.
        query.addWhereEqualTo("detailId", detailId);
        //按评论时间从晚到早排序
        query.order("-createdAt");
        query.findObjects(new FindListener<CommentLists>() {
            @Override
            public void done(List<CommentLists> list, BmobException e) {
                if (e == null) {
                    // The dialog is closed before the rows are built, on success as well as on
                    // failure.
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    handler.sendMessage(msg);
                    // Each server record is copied into a CommentItem in server order, newest
                    // first, and the adapter is notified once after the whole list is added.
                    for (int i = 0; i < list.size(); i++) {
                        CommentItem item = new CommentItem();
                        item.setObjectId(list.get(i).getObjectId());
                        item.setUserName(list.get(i).getComment_username());
                        item.setUserId(list.get(i).getComment_user_id());
                        item.setContent(list.get(i).getCommentContent());
                        item.setCreatedAt(list.get(i).getCreatedAt());
                        comments.add(item);
                    }
                    commentAdapter.notifyDataSetChanged();
                } else {
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    handler.sendMessage(msg);
                    // On failure the list stays empty from the earlier clear, and only a toast
                    // reports the error.
                    Toast.makeText(DistinguishDetailActivity.this,
                            "获取失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 提交评论
     */
    private void submitComment() {
        // Only empty text is rejected; text made only of spaces passes this check and is saved.
        if (TextUtils.isEmpty(commentInput.getText().toString())) {
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Message msg = new Message();
        msg.arg1 = 1003;
        handler.sendMessage(msg);
        CommentLists commentLists = new CommentLists();
        commentLists.setDetailId(detailId);
        // The author's name and id come from the local session at submit time, not from the result
        // being viewed.
        commentLists.setComment_username(UserSession.getUserName(this));
        commentLists.setComment_user_id(UserSession.getUserId(this));
        // Concatenating with "" always yields a String, whatever the input holds.
        commentLists.setCommentContent("" + commentInput.getText().toString());
        commentLists.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // The dialog is closed before branching, so it closes whether the save succeeds or
                // fails.
                Message msg = new Message();
                msg.arg1 = 1004;
                handler.sendMessage(msg);
                if (e == null) {
                    Toast.makeText(DistinguishDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    // A successful save reloads the whole list from the server, so the new comment
                    // appears in its sorted place rather than being inserted locally; the input is
                    // cleared afterwards.
                    loadComments();
                    commentInput.setText("");
                } else {
                    Toast.makeText(DistinguishDetailActivity.this,
                            "评论失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initData() {
        // The dialog must exist before loadDetail runs, because the first 1003 message is sent
        // from there.
        loadingDialog = Progress.createDialog(this, this.getString(R.string.loading));
        if (getIntent() != null && getIntent().getExtras() != null) {
            // When the intent or its extras are missing, detailId stays empty.
            detailId = getIntent().getExtras().getString("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", "");
        }
        // The handler is created on the thread running onCreate and must exist before loadDetail,
        // which sends to it straight away.
        handler = new DetailHandler();
        comments = new ArrayList<CommentItem>();
        // The adapter wraps the same list object that loadComments clears and refills.
        commentAdapter = new CommentListAdapter(this, comments);
        listView.setAdapter(commentAdapter);
        loadDetail();
    }

    /**
     * 保存图片
     */
    public void gotoDownloadImg(View v) {

        // Members save the sample image directly. Others are sent to login when no user name is
        // stored, or to the membership screen when one is.
        if (UserSession.isMember(this)) {
            // The cast expects imageView to hold a BitmapDrawable; any other drawable type throws
            // ClassCastException.
            Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            // Android Q and later use the scoped-storage save; earlier versions use the legacy
            // path.
            if (isAndroidQ) {
                AdConfig.saveBitmapScoped(this, bitmap);
            } else {
                AdConfig.saveBitmapLegacy(this, bitmap);
            }
            // This toast shows once the save call returns; the outcome of the save itself is not
            // checked here.
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        } else {
            // An empty stored user name is treated as being logged out.
            if (TextUtils.isEmpty(UserSession.getUserName(this))) {
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
            } else {
                Toast.makeText(this, "会员独享，请成为会员！", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, MemberTreatmentActivity.class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A single listener serves every clickable view and dispatches on its id; ids without a
        // case are ignored.
        switch (v.getId()) {
            case R.id.back_imgView:
                finish();
                break;
            case R.id.search:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The food name is appended to a fixed query phrase, encoded, and opened as a web
                // search.
                intent.setData(Uri.parse("https://www.baidu.com/s?wd=" + Uri.encode("如何养" + foodName)));
                startActivity(intent);
                break;
            case R.id.submit_btn:
                submitComment();
                break;
            case R.id.popup_image:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
                break;
            case R.id.preview_image:
                // Taps are ignored when loadDetail stored no preview URL.
                if (TextUtils.isEmpty(nativeImageUrl)) {
                    break;
                }
                // A tap while the popup is already open only closes it instead of reloading the
                // image.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                    break;
                }
                // Loaded without resizing, so the popup shows the image at full resolution.
                Picasso.with(DistinguishDetailActivity.this)
                        .load(nativeImageUrl)
                        .placeholder(getResources().getDrawable(R.mipmap.ic_foods_default))
                        .into(popupImageView);
                // The popup is anchored to the detached layout copy at offset (0,0); with
                // MATCH_PARENT size, it covers the screen.
                popupWindow.showAsDropDown(popupAnchorView, 0, 0);
                break;
            case R.id.image:
                // Same guard and toggle as the preview image, but for the sample image URL.
                if (TextUtils.isEmpty(imageUrl)) {
                    break;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                    break;
                }
                Picasso.with(DistinguishDetailActivity.this)
                        .load(imageUrl)
                        .placeholder(getResources().getDrawable(R.mipmap.ic_foods_default))
                        .into(popupImageView);
                popupWindow.showAsDropDown(popupAnchorView, 0, 0);
                break;
            // The stored reference link is opened when present; otherwise a web search for the
            // food name is used.
            case R.id.baike:
                Intent baikeIntent = new Intent();
                baikeIntent.setAction(Intent.ACTION_VIEW);
                if (!TextUtils.isEmpty(baikeUrl)) {
                    baikeIntent.setData(Uri.parse(baikeUrl));
                } else {
                    // With an empty foodName, for example before the detail has loaded, the search
                    // query is empty.
                    baikeIntent.setData(Uri.parse("https://www.baidu.com/s?wd=" + Uri.encode(foodName)));
                }
                startActivity(baikeIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before setContentView, which Android requires for window
        // features.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail);
        // Views must exist before initData, which sets the list adapter and starts loading data
        // into these views.
        initViews();
        initData();
        // The four ad loads are independent, each filling its own header container, and none of
        // them starts when ads are disabled.
        if (AdConfig.isAdEnabled()) {
            loadBannerAd();
            loadKsFeedAd();
            loadNativeExpressAd();
            loadGdtAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed here so it is not left attached to a destroyed window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Each ad is destroyed only if its load got far enough to set the field.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (nativeExpressAd != null) {
            nativeExpressAd.destroy();
        }
        if (gdtAdView != null) {
            gdtAdView.destroy();
        }
        // This only requests a collection; the runtime may ignore it.
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the popup is open, back or home closes it and consumes the key; otherwise the
        // default handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 1000 刷新详情，1002 加载评论，1003 显示加载弹窗，1004 关闭加载弹窗
     */
    private class DetailHandler extends Handler {

        /**
         * Dispatches on arg1 only; any other code is ignored, and 1001 has no case.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    loadDetail();
                    break;
                case 1002:
                    loadComments();
                    break;
                case 1003:
                    // The dialog is not opened over an activity that is finishing, so late
                    // callbacks do not show it.
                    if (!isFinishing() && loadingDialog != null) {
                        loadingDialog.show();
                    }
                    break;
                case 1004:
                    // Dismissing only when the dialog is showing makes extra 1004 messages
                    // harmless, as when both loadDetail and loadComments end.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    public void onRefresh() {
        // A refresh reruns the full chain: the detail loads again, then the comments.
        Message msg = new Message();
        msg.arg1 = 1000;
        handler.sendMessage(msg);
        // The pull spinner is hidden at once; the loading dialog shows progress instead.
        swipeRefreshView.setRefreshing(false); //隐藏进度圈
    }

    /**
     * Taps on comment rows do nothing; header taps never arrive here because the header is not
     * selectable.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
