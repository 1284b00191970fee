/*
 * Shows the recognition results passed in the launching Intent and places ads around them.
 * onCreate binds views and builds the image popup in initViews. initData then reads the result
 * type, image path and JSON from the extras, fills a ListView through RecognResultAdapter, updates
 * the recognize and free counters in UserSession, and for some types stores each item through
 * ResultLists.save and over HTTP. The banner is requested last. Taps open a detail screen or the
 * question screen, or toggle a full-window popup of the captured image, and a failed full-screen
 * video request falls back to a Ks interstitial.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.ixvevik.recognThings.app.MyApplication;
import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.adapter.RecognResultAdapter;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.net.HttpHelper;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.model.FoodResult;
import com.ixvevik.recognThings.app.tools.AdManager;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.dialog.Progress;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognResultActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "RecognResultActivity";

    /**
     * Holds the banner view. It is cleared before each load, on a load error, on a dislike choice
     * and before a rendered view is added, so it holds at most one banner.
     */
    private FrameLayout adContainer;
    /**
     * Created by AdManager in initViews and used only for the banner; the full-screen video builds
     * its own native instance.
     */
    private TTAdNative adNative;
    /**
     * Kept so onDestroy can destroy it; it stays null until a banner load returns at least one ad.
     */
    private TTNativeExpressAd bannerAd;
    private TTFullScreenVideoAd fullScreenVideoAd;
    private ImageView backButton = null;
    /**
     * Raw JSON from the extras. A missing key leaves it empty, and parsing an empty string throws
     * JSONException, which initData catches.
     */
    private String resultJson = "";
    private TextView questionButton = null;
    /**
     * Image path forwarded to the question and detail screens and loaded into the popup; while it
     * is empty the popup is never shown.
     */
    private String imagePath = "";

    /**
     * Requests Ks interstitials for the fixed scene ID and, on success, shows only the first ad of
     * the returned list at once. It is reached only as the fallback when the full-screen video
     * request fails, and errors are only logged.
     */
    private void loadKsInterstitialAd() {
        //准备广告信息，设置广告位ID
        KsScene scene = new KsScene.Builder(6361000235L).build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            //请求广告失败时回调
            @Override
            public void onError(int code, String msg) {
                Log.e(TAG, "onNoAD, error code: " + code + "error msg: " + msg);
            }

            //请求广告成功时回调
            @Override
            public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> adList) {
                // A null or empty list shows nothing.
                if (adList != null && adList.size() > 0) {
                    KsInterstitialAd ksInterstitialAd = adList.get(0);
                    KsVideoPlayConfig config = new KsVideoPlayConfig.Builder().build();
                    ksInterstitialAd.showInterstitialAd(RecognResultActivity.this, config);
                }
            }

            @Override
            public void onRequestResult(int adNumber) {
            }
        });
    }

    /**
     * 拉取横幅广告
     */
    private void loadBannerAd() {
        // Drops any banner left from an earlier load, then asks for one express banner. Rendering
        // is asynchronous, and the view is added to the container only in onRenderSuccess.
        adContainer.removeAllViews();
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("945103640")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        //请求广告，对请求回调的广告作渲染处理
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "load error : " + code + ", " + message);
                adContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Picks a random ad from the list; for a list of one, nextInt(1) returns 0.
                int i = new Random().nextInt(ads.size());
                bannerAd = ads.get(i);
                // The listener is set before render() at the end of this callback, because
                // rendering reports its result through onRenderSuccess and onRenderFail.
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i(TAG, "广告展示");
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i(TAG, "广告被点击");
                    }


                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        //渲染成功，展示广告
                        adContainer.removeAllViews();
                        // Old views are removed first, so the container holds only this rendered
                        // view.
                        adContainer.addView(view);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("ExpressView", "render fail ");
                    }
                });
                //设置dislike弹窗
                bannerAd.setDislikeCallback(RecognResultActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onCancel() {
                        Log.i(TAG, "点击取消");
                    }

                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Choosing any dislike reason removes the banner, and no new one is
                        // requested.
                        adContainer.removeAllViews();
                    }
                });
                //当前广告返回支持交互类型时，设置下载类型监听
                if (bannerAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    // Only download-type ads get this listener, and each of its callbacks only
                    // logs or does nothing.
                    bannerAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Log.i(TAG, "点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i(TAG, "下载暂停，点击继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i(TAG, "下载失败，点击重新下载");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.i(TAG, "安装完成，点击图片打开");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.i(TAG, "点击安装");
                        }
                    });
                }
                //render 渲染广告
                bannerAd.render();
            }

        });
    }


    /**
     * Image view inside the popup; clicking it dismisses the popup through onClick.
     */
    private ImageView popupImage = null;

    /**
     * Category code from the extras, defaulting to 0. It picks the title, which JSON fields are
     * read, whether results are saved, and the type code sent over HTTP.
     */
    private int resultType = 0;
    private TextView titleView = null;
    private ListView listView = null;
    /**
     * Rows of the list. After initData it holds at least one entry, because a fallback row is
     * added when nothing was parsed.
     */
    private ArrayList<FoodResult> resultItems = null;
    private RecognResultAdapter adapter = null;

    private Dialog loadingDialog = null;
    private ResultHandler handler = null;

    /**
     * Only read in onDestroy, where it is dismissed if set.
     */
    private Dialog dialog = null;

    /**
     * Dispatches on msg.arg1 rather than msg.what: 1000 shows loadingDialog, 1001 hides it, and
     * any other value is ignored. It runs on the thread whose Looper was current when initViews
     * created it, which is the main thread during onCreate.
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {

                /* 显示加载框 */
                case 1000:
                    // Showing is skipped while the activity is finishing, so no dialog is attached
                    // to a window that is going away.
                    if (isFinishing() || null == loadingDialog) {
                        return;
                    }
                    loadingDialog.show();
                    break;

                /* 隐藏加载框 */
                case 1001:
                    // The isShowing check means a hide message that arrives before any show does
                    // nothing.
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Persists one parsed result twice: through ResultLists.save, whose error is only logged, and
     * as an HTTP GET on a new background thread. Items named 未知 or with an empty image URL are
     * skipped. resultType is read from the field, so initData must set it before calling this.
     */
    private void saveResult(@NonNull FoodResult foodResult) {
        //未知(the really do not know)
        if (foodResult.getName().equals("未知") || TextUtils.isEmpty(foodResult.getImageUrl())) {
            return;
        }
        final ResultLists result = new ResultLists();
        // Saved records are marked releasable, unlike the list rows built in initData, which use
        // false.
        result.setCanRelease(true);
        result.setBaike_url(foodResult.getBaikeUrl());
        result.setCalorie(foodResult.getCalorie());
        result.setDescription(foodResult.getDescription());
        result.setImage_url(foodResult.getImageUrl());
        result.setName(foodResult.getName());
        result.setSimilar_score(foodResult.getSimilarScore());
        result.setResultType(resultType);
        result.save(new SaveListener<String>() {

            @Override
            public void done(String s, BmobException e) {
                if (e != null) {
                    Log.e(TAG, "e:" + e.getMessage());
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Maps the category to the server code. resultType 2 sends 2 and any other value
                // sends 3, so types 3 and 4, the other types initData saves, are both sent as 3.
                int type = 2;
                if (resultType != type) {
                    type = 3;
                }
                // The text and URL values are encoded, so an '&', '=', '+' or '%' in them stays
                // inside their field.
                HttpHelper.get("https://results.example:8848/savePzswResult?" +
                        "name=" + Uri.encode(foodResult.getName())
                        + "&description=" + Uri.encode(foodResult.getDescription())
                        + "&similar_score=" + foodResult.getSimilarScore()
                        + "&resultType=" + type
                        + "&image_url=" + Uri.encode(foodResult.getImageUrl())
                        + "&baike_url=" + Uri.encode(foodResult.getBaikeUrl())
                        + "&calorie=" + foodResult.getCalorie(), null);
            }
        }).start();
    }

    /**
     * Reads the extras in two passes, first the type for the title, then the image path and JSON.
     * It must run after initViews because it writes titleView and listView. Types missing from the
     * switch, such as 0 or 6, leave the title as it is.
     */
    private void initData() {
        if (null != getIntent() && null != getIntent().getExtras()) {
            resultType = getIntent().getExtras().getInt("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 0);
            switch (resultType) {
                case 1: {
                    titleView.setText("菜品");
                }
                break;
                case 2: {
                    titleView.setText("动物");
                }
                break;
                case 3: {
                    titleView.setText("植物");
                }
                break;
                case 4: {
                    titleView.setText("花卉");
                }
                break;
                case 5: {
                    titleView.setText("果蔬类食材");
                }
                break;
                case 7: {
                    titleView.setText("车辆");
                }
                break;
            }
        }
        resultItems = new ArrayList<>();
        if (null != getIntent() && null != getIntent().getExtras()) {
            imagePath = getIntent().getExtras().getString("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE", "");
            resultJson = getIntent().getExtras().getString("PREFERENCES_GLOBAL_COMMON_RESULT", "");
            try {
                JSONObject jsonObject = new JSONObject(resultJson);
                JSONArray array = jsonObject.optJSONArray("result");
                // A missing or non-array result key counts as a failed recognition: a toast is
                // shown, and no counter changes and no ad loads.
                if (array != null) {
                    /* 当前识别结果有效，计数+1 */
                    UserSession.setRecognizeCount(this, UserSession.getRecognizeCount(this) + 1);

                    // The recognize counter has already been raised above, even if every entry
                    // below is filtered out.
                    for (int i = 0; i < array.length(); i++) {
                        // Entries whose name contains any of the six negative category markers are
                        // dropped. An absent name reads as empty and is kept.
                        if (array.optJSONObject(i).optString("name", "").contains("非动物")
                                || (array.optJSONObject(i).optString("name", "").contains("非植物"))
                                || (array.optJSONObject(i).optString("name", "").contains("非菜"))
                                || (array.optJSONObject(i).optString("name", "").contains("非花"))
                                || (array.optJSONObject(i).optString("name", "").contains("非果蔬食材"))
                                || (array.optJSONObject(i).optString("name", "").contains("非车类"))
                        ) {
                            continue;
                        }
                        FoodResult result = new FoodResult();
                        result.setCanRelease(false);
                        result.setPlaceholder(false);

                        // Vehicle results (type 7) append the year field, so name X with year Y
                        // becomes X——年代 Y.
                        if (resultType != 7) {
                            result.setName(array.optJSONObject(i).optString("name", ""));
                        } else {
                            result.setName(array.optJSONObject(i).optString("name", "") +
                                    "——年代 " + array.optJSONObject(i).optString("year", ""));
                        }
                        // Dishes (type 1) read probability and calorie; every other type reads
                        // score and leaves calorie unset.
                        if (resultType == 1) {
                            result.setSimilarScore(array.optJSONObject(i).optString("probability", ""));
                            result.setCalorie(array.optJSONObject(i).optString("calorie", ""));
                        } else {
                            result.setSimilarScore(array.optJSONObject(i).optString("score", ""));
                        }
                        JSONObject infoJsonObject = array.optJSONObject(i).optJSONObject("baike_info");
                        // Without baike_info, this code gives the item no image URL, link or
                        // description.
                        if (infoJsonObject != null) {
                            result.setImageUrl(infoJsonObject.optString("image_url", ""));
                            result.setBaikeUrl(infoJsonObject.optString("baike_url", ""));
                            result.setDescription(infoJsonObject.optString("description", ""));
                        }
                        resultItems.add(result);

                        // Only types 2, 3 and 4 are saved, once for each kept entry.
                        if (2 == resultType ||
                                3 == resultType ||
                                4 == resultType) {
                            saveResult(result);
                        }

                    }

                    // Non-members spend one free use per valid result set, and nothing here stops
                    // the count from going below zero. nextInt(4) returns 0 to 3, so only a draw
                    // of 2 loads the video, a one-in-four chance when ads are enabled.
                    if (!UserSession.isMember(MyApplication.getContext())) {
                        UserSession.setFreeCount(this, UserSession.getFreeCount(this) - 1);

                        if (AdConfig.isAdEnabled() && new Random().nextInt(4) == 2) {
                            loadFullScreenVideo();
                        }
                    }
                } else {
                    Toast.makeText(RecognResultActivity.this, "抱歉未能正确识别，调整拍照角度再试试吧", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // After a parse error the list falls back to the single message row added below.
                e.printStackTrace();
                Log.e(TAG, e.getMessage());
            }
        }
        // The fallback row carries the retry message as its name and a score of "0", so the list
        // is never empty. Tapping it opens the detail screen, because its name is not 未知.
        if (resultItems.size() < 1) {
            FoodResult result = new FoodResult();
            result.setCanRelease(false);
            result.setPlaceholder(false);
            result.setName("抱歉未能正确识别，调整拍照角度再试试吧");
            result.setSimilarScore("0");
            resultItems.add(result);
        }
        adapter = new RecognResultAdapter(RecognResultActivity.this, resultItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(RecognResultActivity.this);
    }

    /**
     * Binds the views, click listeners, loading dialog and handler, builds the image popup and
     * creates the banner ad factory. initData and loadBannerAd depend on the fields set here.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(RecognResultActivity.this);
        questionButton = (TextView) findViewById(R.id.question_button);
        questionButton.setOnClickListener(RecognResultActivity.this);
        titleView = (TextView) findViewById(R.id.title_view);
        listView = (ListView) findViewById(R.id.listview);
        loadingDialog = Progress.createDialog(this, getString(R.string.message_is_loading));
        handler = new ResultHandler();

        // A second, detached inflation of the activity layout, used only as the popup's anchor in
        // onItemClick.
        anchorView = LayoutInflater.from(this).inflate(R.layout.activity_recogn_result, null, false);
        View popupView = LayoutInflater.from(this).inflate(R.layout.layout_image_popup, null, false);
        // Tapping anywhere on the popup view dismisses it, dropping focus first, the same order
        // used in onClick and onKeyDown.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
            }
        });

        // The popup fills the window, is touchable and closes on touches outside it.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // 设置PopupWindow的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置PopupWindow是否能响应外部点击事件
        popupWindow.setOutsideTouchable(true);
        // 设置PopupWindow是否能响应点击事件
        popupWindow.setTouchable(true);

        popupImage = (ImageView) popupView.findViewById(R.id.image_view);
        popupImage.setOnClickListener(this);

        adContainer = (FrameLayout) findViewById(R.id.banner_ad_container);
        // loadBannerAd uses this, so it must be set before onCreate requests the banner.
        adNative = AdManager.get().createAdNative(this);

    }

    private void loadFullScreenVideo() {
        //创建全屏视频adslot,请求广告
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("948672273")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        // Requests one full-screen video through its own native instance. On load the ad is shown
        // at once, without waiting for the cache callbacks. On error the Ks interstitial is tried
        // instead, and the interaction callbacks only log.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(this);
        ttAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "loadFullScreenVideoAd onError: " + message);
                loadKsInterstitialAd();
            }

            @Override
            public void onFullScreenVideoCached() {

            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (ad == null) {
                    return;
                }
                fullScreenVideoAd = ad;
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        Log.i(TAG, "onAdShow");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.i(TAG, "onAdVideoBarClick");
                    }

                    @Override
                    public void onAdClose() {
                        Log.i(TAG, "onAdClose");
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.i(TAG, "onVideoComplete");
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.i(TAG, "onSkippedVideo");
                    }
                });

                // Shown with the GAME_GIFT_BONUS scene constant as soon as the load callback
                // delivers it.
                fullScreenVideoAd.showFullScreenVideoAd(RecognResultActivity.this, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            }
        });
    }

    /**
     * Back closes the screen, and the question button opens QuestionActivity with the image path.
     * The popup image dismisses the popup if it is showing, and other ids are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.question_button:
                Intent intent = new Intent(this, QuestionActivity.class);
                intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE", imagePath);
                startActivity(intent);
                break;
            case R.id.image_view:
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
                break;
        }
    }

    /**
     * The order matters. The title bar is removed before setContentView, as requestWindowFeature
     * requires, and the layout must exist before initViews looks up views. initViews must run
     * before initData and loadBannerAd, which use those views and adNative.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recogn_result);
        initViews();
        initData();
        if (AdConfig.isAdEnabled()) {
            loadBannerAd();
        }
    }

    /**
     * Dismisses the dialog field if set and destroys the banner ad. The full-screen video and the
     * interstitial are not touched here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * Both are built in initViews and read by onItemClick, onClick and onKeyDown.
     */
    private View anchorView = null;
    private PopupWindow popupWindow = null;

    /**
     * Turns the list position into a resultItems index by subtracting header views. With no
     * headers and two rows, position 1 gives index 1, while position 2 is rejected because the
     * size, 2, is not greater than 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headViewCount = listView.getHeaderViewsCount();
        Log.i(TAG, "onItemClick():: headViewCount is " + headViewCount);
        if (resultItems.isEmpty() || (resultItems.size() <= (position - headViewCount))) {
            return;
        }
        Log.i(TAG, "onItemClick():: position is " + (position - headViewCount));
        FoodResult result = resultItems.get(position - headViewCount);
        if (result != null) {
            // Placeholder rows toggle the popup: a showing popup is closed; otherwise, if an image
            // path exists, Glide loads the image into the popup, which is then shown.
            if (result.isPlaceholder()) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    //隐藏
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                } else {
                    if (!TextUtils.isEmpty(imagePath)) {
                        Glide.with(this).load(imagePath).into(popupImage);
                        popupWindow.showAsDropDown(anchorView, 0, 0);
                    }
                }
            } else {
                //未知(the really do not know)
                if (!result.getName().equals("未知")) {
                    Intent intent = new Intent(this, RecognResultDetailActivity.class);
                    // The detail screen gets the item, the image path and the type under the same
                    // keys this activity reads.
                    intent.putExtra("PREFERENCES_GLOBAL_REC_RESULT_DETAIL", result);
                    intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE", imagePath);
                    intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", resultType);
                    startActivity(intent);
                }
            }

        }
    }

    /**
     * Back or Home while the popup is showing only closes it and consumes the event by returning
     * true. Otherwise normal key handling runs, so Back then finishes the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
