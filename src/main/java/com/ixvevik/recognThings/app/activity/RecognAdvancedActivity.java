/*
 * Shows the objects recognised in an image, parsed from a JSON string passed in the launching
 * Intent, and opens a detail screen for a tapped entry. initResults builds the rows and always
 * leaves at least one. When a result array is present it charges one free use to non-members and,
 * with ads enabled, starts a full-screen video about one time in four. onCreate then loads a
 * banner into the page when ads are enabled. A full-screen video that fails to load falls back to
 * an interstitial from a second ad SDK. The image path from the Intent is forwarded both to the
 * detail screen and to the ask screen.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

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
import com.ixvevik.recognThings.app.adapter.RecognAdvancedAdapter;
import com.ixvevik.recognThings.app.model.AdvancedResultModel;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.tools.AdManager;
import com.ixvevik.recognThings.app.dialog.Progress;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognAdvancedActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ImageView backButton = null;
    private TextView askButton = null;

    /**
     * Raw JSON string from the Intent. It is read as a result array of objects holding keyword,
     * score and an optional baike_info object.
     */
    private String result = "";
    /**
     * Path of the recognised image. It is read from the Intent and passed on unchanged to
     * QuestionActivity and AdvancedSelectResultActivity.
     */
    private String imagePath = "";

    private FrameLayout adContainer;
    /**
     * The banner ad picked in loadBannerAd; it is destroyed in onDestroy.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Created once in initViews and used only for the banner; the full-screen video builds its own
     * loader.
     */
    private TTAdNative adNative;

    private ListView listView = null;
    private ArrayList<AdvancedResultModel> resultList = null;
    private RecognAdvancedAdapter adapter = null;

    private Dialog loadingDialog = null;
    private ResultHandler handler = null;

    /**
     * Set when a full-screen video loads; it is shown straight away from the load callback.
     */
    private TTFullScreenVideoAd fullScreenVideoAd = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_result_lists);
        // initViews must run before initResults, which sets the adapter on listView. The banner
        // loads after both, so adContainer and adNative already exist.
        initViews();
        initResults();

        if(AdConfig.isAdEnabled()) {
            loadBannerAd();
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        askButton = (TextView) findViewById(R.id.btn_get_ask);
        askButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.result_list_view);

        loadingDialog = Progress.createDialog(this , getString(R.string.string_dialog_loading_3));
        handler = new ResultHandler();

        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        // loadBannerAd depends on this loader, so it has to be set before onCreate calls that
        // method.
        adNative = AdManager.get().createAdNative(this);
    }

    private void initResults() {
        resultList = new ArrayList<AdvancedResultModel>();
        // Without an Intent or extras nothing is parsed, the free count is untouched and imagePath
        // stays empty; only the placeholder row is shown.
        if(getIntent() != null && getIntent().getExtras() != null) {
            //把集合转换成列表
            result = getIntent().getExtras().getString("PREFERENCES_GLOBAL_COMMON_RESULT" , "");
            Log.i("RecognAdvancedActivity" , "mResult is " + result);
            try {
                // An empty or malformed string makes the JSONObject constructor throw. The catch
                // below logs it, no free use is charged and the placeholder row is added.
                JSONObject object = new JSONObject(result);
                // optJSONArray returns null when result is missing or is not an array, which leads
                // to the failure toast.
                if(object.optJSONArray("result") != null) {
                    JSONArray array = object.optJSONArray("result");
                    for(int i = 0; i < array.length(); i++) {
                        AdvancedResultModel ritem = new AdvancedResultModel();
                        ritem.setChecked(false);
                        // keyword and score default to empty strings when absent, and the score is
                        // kept as text.
                        ritem.setKeyword(array.optJSONObject(i).optString("keyword" , ""));
                        ritem.setSimilar_score(array.optJSONObject(i).optString("score" , ""));
                        // The description and both URLs all come from the nested baike_info object
                        // of each entry; an entry without one leaves them empty.
                        if(array.optJSONObject(i).optJSONObject("baike_info") != null) {
                            ritem.setSimilar_description(array.optJSONObject(i).optJSONObject("baike_info").optString("description" , ""));
                            ritem.setSimilar_baike_url(array.optJSONObject(i).optJSONObject("baike_info").optString("baike_url" , ""));
                            ritem.setSimilar_image_url(array.optJSONObject(i).optJSONObject("baike_info").optString("image_url" , ""));
                        }
                        resultList.add(ritem);
                    }

                    //剩余使用次数-1
                    if(! UserSession.isMember(MyApplication.getContext())) {
                        UserSession.setFreeCount(RecognAdvancedActivity.this , UserSession.getFreeCount(RecognAdvancedActivity.this) - 1);
                        //判断要不要显示全屏视频
                        if(AdConfig.isAdEnabled()) {
                            // nextInt(4) returns 0 to 3, so matching 2 shows the video on about
                            // one result in four.
                            boolean showAd = new Random().nextInt(4) == 2 ;
                            if(showAd) {
                                loadFullScreenVideo();
                            }
                        }
                    }

                } else {
                    //未能识别结果
                    Toast.makeText(this, "抱歉未能正确识别", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("RecognAdvancedActivity" , e.getMessage());
            }

            // Read after the try block so the image path is kept even when parsing fails.
            imagePath = getIntent().getExtras().getString("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE" , "");
        }

        // Guarantees at least one row. The placeholder has score "0" and no description or URLs,
        // so tapping it sends empty strings for those extras.
        if(resultList.size() < 1) {
            //如果列表为空，强制添加一个数据
            AdvancedResultModel ritem = new AdvancedResultModel();
            ritem.setChecked(false);
            ritem.setKeyword("抱歉未能正确识别，调整拍照角度再试试吧");
            ritem.setSimilar_score("0");
            resultList.add(ritem);
        }

        adapter = new RecognAdvancedAdapter(this , resultList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where ads were disabled or no banner loaded.
        if(expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_ask: //告诉大家
                // The ask screen receives only the image path, not the recognition results.
                Intent intent = new Intent(this , QuestionActivity.class);
                intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE" , imagePath);
                startActivity(intent);
                break;
            case R.id.back_btn: //返回
                finish();
                break;
        }
    }


    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                // 1000 shows the loading dialog unless the activity is finishing, which avoids
                // showing a window for an activity that is going away; 1001 hides it if it is
                // showing.
                case 1000: //加载中...
                    if (!isFinishing() && loadingDialog != null) {
                        loadingDialog.show();
                    }
                    break;
                case 1001: //加载完成
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unlike the question list, the position is used directly as the index, and positions past
        // the end are ignored.
        if(resultList.isEmpty() || resultList.size() <= position) {
            //不做处理
        } else {
            //item被点击
            Log.i("RecognAdvancedActivity" , "onItemClick():: position is " + position);
            AdvancedResultModel item = resultList.get(position);
            if(item != null) {
                //跳转结果详情页面
                Intent intent = new Intent(this , AdvancedSelectResultActivity.class);
                // Every field of the tapped row, plus the image path, goes to the detail screen.
                intent.putExtra("PREFERENCES_GLOBAL_SEARCH_CONTENT" , item.getKeyword());
                intent.putExtra("PREFERENCES_GLOBAL_SEARCH_SCORE" , item.getSimilar_score());
                intent.putExtra("PREFERENCES_GLOBAL_SEARCH_DESCRIPTION" , item.getSimilar_description());
                intent.putExtra("PREFERENCES_GLOBAL_SEARCH_BAIKE_URL" , item.getSimilar_baike_url());
                intent.putExtra("PREFERENCES_GLOBAL_SEARCH_BAIKE_IMAGE_URL" , item.getSimilar_image_url());
                intent.putExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE", imagePath);
                startActivity(intent);
            }
        }
    }


    private void loadBannerAd() {
        // Any earlier banner is cleared before a new one is requested.
        adContainer.removeAllViews();
        // 创建TT广告请求类AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640f, 0)
                .setImageAcceptedSize(640, 320)
                .build();

        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("RecognAdvancedActivity", "load error : " + code + ", " + message);
                // On failure the container is emptied so no stale banner stays visible.
                adContainer.removeAllViews();
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }

                // One of the returned ads is picked at random; with a single ad the index is
                // always 0.
                Random r=new Random();
                int i=r.nextInt(ads.size());
                expressAd = ads.get(i);

                // The view is added only in onRenderSuccess, after render() completes. A render
                // failure is only logged and leaves the container as it was.
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i("RecognAdvancedActivity" , "广告被点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i("RecognAdvancedActivity" , "广告展示");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("ExpressView","render fail ");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                    }
                });

                // Picking a dislike reason removes the banner, while cancelling keeps it.
                expressAd.setDislikeCallback(RecognAdvancedActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        adContainer.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                        Log.i("RecognAdvancedActivity", "点击取消");
                    }
                });

                // All listeners are attached before render() is called.
                bindDownloadListener(expressAd);

                expressAd.render();
            }
        });
    }

    private void bindDownloadListener(TTNativeExpressAd ad) {
        // Only download-type ads get a listener. Its callbacks only log the download state, and
        // onDownloadActive does nothing.
        if(ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new TTAppDownloadListener() {
                @Override
                public void onIdle() {
                    Log.i("RecognAdvancedActivity","点击开始下载");
                }

                @Override
                public void onDownloadActive(long l, long l1, String s, String s1) {

                }

                @Override
                public void onDownloadPaused(long l, long l1, String s, String s1) {
                    Log.i("RecognAdvancedActivity","下载暂停，点击继续");
                }

                @Override
                public void onDownloadFailed(long l, long l1, String s, String s1) {
                    Log.i("RecognAdvancedActivity","下载失败，点击重新下载");
                }

                @Override
                public void onDownloadFinished(long l, String s, String s1) {
                    Log.i("RecognAdvancedActivity","点击安装");
                }

                @Override
                public void onInstalled(String s, String s1) {
                    Log.i("RecognAdvancedActivity","安装完成，点击图片打开");
                }
            });
        }
    }


    //=====穿山甲全屏视频广告=====begin=====
    private void loadFullScreenVideo() {
        String codeId = "YOUR_FULLSCREEN_VIDEO_CODE_ID";

        // One full-screen video with deep links allowed, loaded with TTAdLoadType.LOAD.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        // A fresh loader is created from TTAdSdk for this request instead of reusing adNative.
        TTAdSdk.getAdManager().createAdNative(RecognAdvancedActivity.this)
                .loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // On load failure the interstitial from the other SDK is tried instead;
                        // this is the only fallback.
                        Log.e("RecognAdvancedActivity", "loadFullScreenVideoAd onError: " + message);
                        //这里显示插屏广告
                        loadKsInterstitialAd();
                    }

                    @Override
                    public void onFullScreenVideoCached() {

                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        // A null ad ends here silently. Otherwise the ad is shown as soon as it
                        // loads, without waiting for the cache callbacks, which do nothing.
                        if (ad == null) {
                            return;
                        }
                        fullScreenVideoAd = ad;
                        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                Log.i("RecognAdvancedActivity" , "onAdShow");
                            }
                            @Override
                            public void onAdVideoBarClick() {
                                Log.i("RecognAdvancedActivity" , "onAdVideoBarClick");
                            }
                            @Override
                            public void onAdClose() {
                                Log.i("RecognAdvancedActivity" , "onAdClose");
                            }
                            @Override
                            public void onVideoComplete() {
                                Log.i("RecognAdvancedActivity" , "onVideoComplete");
                            }
                            @Override
                            public void onSkippedVideo() {
                                Log.i("RecognAdvancedActivity" , "onSkippedVideo");
                            }
                        });
                        // Shown immediately with the GAME_GIFT_BONUS scene and no extra scene
                        // name; the interaction callbacks above only log.
                        fullScreenVideoAd.showFullScreenVideoAd(RecognAdvancedActivity.this , TTAdConstant.RitScenes.GAME_GIFT_BONUS , null);
                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

                    }
                });
    }

    //=====穿山甲全屏视频广告=====end=====

    //=====快手插屏广告=====begin=====
    private void loadKsInterstitialAd() {
        //添加插屏广告
        long posId = 6361000235L;
        // Interstitial for this placement id with default scene settings.
        KsScene scene = new KsScene.Builder(posId).build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onRequestResult(int i) {
            }

            @Override
            public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
                // Only the first loaded ad is shown, with a default video play config.
                if (list != null && list.size() > 0) {
                    KsInterstitialAd ksInterstitialAd = list.get(0);
                    KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder().build();
                    ksInterstitialAd.showInterstitialAd(RecognAdvancedActivity.this, videoPlayConfig);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are only logged, so when both ad sources fail the user simply sees no ad.
                Log.e("RecognAdvancedActivity", "onNoAD, error code: " + code + "error msg: " + msg);
            }
        });
    }
    //=====快手插屏广告=====end=====
}
