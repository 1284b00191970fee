/*
 * Shows one landmark recognition result and lets a logged-in user submit it for publishing.
 * onCreate sets up the views first, then reads the result type, the JSON result and the image path
 * from the launching Intent. It then queues creation of an OSS client and, when enabled, loads a
 * banner ad. Tapping send uploads the image on a single background thread that reuses that client,
 * then saves a ResultLists record; progress and outcome reach the UI through MessageHandler codes
 * 1000, 1001 and 1002. Tapping the thumbnail toggles a full-screen popup of the same image, and
 * each resume may show a donation prompt.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.dialog.ConfirmDialog;
import com.ixvevik.recognThings.app.dialog.ConfirmDialogs;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.tools.AdManager;
import com.ixvevik.recognThings.app.tools.AlipayUtils;
import com.ixvevik.recognThings.app.dialog.Progress;

import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick handles the back icon, the thumbnail and the send
 * button, dispatched by view id.
 */
public class RecognBuildingActivity extends Activity implements View.OnClickListener{

    private ImageView mBackView = null;

    /**
     * mLandmark stays empty unless the Intent's JSON carries result.landmark, and an empty value
     * makes publishResult refuse to upload. mImagePath is both the Glide source for the thumbnail
     * and popup and the local file handed to the upload request.
     */
    private String mResult = "", mLandmark = "", mImagePath = "";
    /**
     * Read from an Intent extra; only values 1 through 7 change the type label, and anything else
     * leaves it as laid out.
     */
    private int mResultType = 0;

    private TextView mResultTypeView = null;

    private Button mPublishButton = null;
    private ImageView mImageIcon = null;

    /**
     * Anchor used when showing the popup; it is a freshly inflated copy of the activity layout,
     * not a view from the displayed hierarchy.
     */
    private View mAnchorView = null;
    private PopupWindow mImagePopupWindow = null;
    private ImageView mPopupImageIcon = null;
    private TextView mResultView = null;
    private Dialog mLoadingDialog = null;

    /**
     * Created in initViews on the main thread, so messages posted from the upload thread or the
     * save callback are handled on the UI thread.
     */
    private MessageHandler mHandler = null;

    //打赏相关的
    private ConfirmDialog mAlipayDialog = null;

    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private Dialog mLoginDialog = null;

    //广告
    private FrameLayout adContainer;
    private TTAdNative mTTAdNative;
    /**
     * The ad chosen and rendered by the latest load; released in onDestroy.
     */
    private TTNativeExpressAd mTTAd;

    /**
     * Requests banner express ads asynchronously; the listener picks one ad, binds callbacks and
     * renders it, and the rendered view only enters adContainer in onRenderSuccess.
     */
    private void loadExpressAd() {
        // Clears any earlier ad view so a reload never stacks banners.
        adContainer.removeAllViews();
        float expressViewWidth = 640;
        float expressViewHeight = 0;

        //创建广告请求参数AdSlot

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("")
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(640, 320)
                .build();
        // Results arrive through this listener; on error the container is emptied so no stale
        // banner stays visible.
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.e("RecognBuilding", "load error : " + code + ", " + message);
                adContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // With up to three ads requested, nextInt(size) picks uniformly: three ads give
                // index 0, 1 or 2, and a single ad always gives 0.
                int adIndex = new Random().nextInt(ads.size());
                mTTAd = ads.get(adIndex);
                bindAdListener(mTTAd);
                // Rendering is asynchronous; the view is attached later in onRenderSuccess, and a
                // render failure only logs, leaving the container empty.
                mTTAd.render();
            }
        });
    }

    /**
     * Attaches interaction and dislike callbacks to the chosen ad, plus download callbacks for
     * download-type ads only.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("RecognBuilding", "");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("RecognBuilding", "");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail ");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("ExpressView", "render suc ");
                Log.i("RecognBuilding", "");
                // Replaces whatever the container held, so only the freshly rendered view is
                // shown.
                adContainer.removeAllViews();
                adContainer.addView(view);
            }
        });
        //dislike设置
        bindDislike(ad, false);
        // 仅交互类型为 4 的广告设置下载监听
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            // Ads of any other interaction type return here without a download listener.
            return;
        }

        //设置下载监听
        ad.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onIdle() {
                Log.i("RecognBuilding", "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("RecognBuilding", "");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("RecognBuilding", "下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i("RecognBuilding", "安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i("RecognBuilding", "");
            }
        });
    }

    /**
     * Registers the dislike callback against this activity; choosing a reason removes the banner
     * from adContainer, while cancelling only logs.
     */
    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
                adContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i("RecognBuilding", "");
            }
        });
    }

    /*
     * 打赏
     * */
    private void rewardAuthor() {
        // Checks that the payment client is installed before launching it; without it the user
        // only gets a toast.
        if (AlipayUtils.isAlipayInstalled(this)) {
            AlipayUtils.startAlipayClient(this, "");
        } else {
            Toast.makeText(this, "未检测到支付宝，无法实现打赏功能", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * OSS客户端
     */
    private OSSClient oss = null;

    // 创建OSS客户端和上传依次在这一个后台线程上执行，所以上传时客户端已经创建好
    private final ExecutorService mOssExecutor = Executors.newSingleThreadExecutor();

    /*
     * 上传
     * */
    private void publishResult() {
        // Publishing needs a recognized landmark; with mLandmark empty the else branch shows a
        // toast and nothing is uploaded. Login has already been checked in onClick.
        if (!TextUtils.isEmpty(mLandmark)) {
            Message msg = new Message();
            // Code 1000 makes MessageHandler show the loading dialog before the background work
            // starts.
            msg.arg1 = 1000;
            mHandler.sendMessage(msg);

            // 上传和保存在OSS的后台线程上进行，结果经mHandler回到主线程
            mOssExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The object key is the current time in milliseconds plus ".jpg", so a time of
                    // 12345 gives "12345.jpg".
                    String objectKey = "" + System.currentTimeMillis() + ".jpg";
                    String imageUrl = "";

                    // 构造上传请求
                    PutObjectRequest request = new PutObjectRequest("", objectKey, mImagePath);

                    try {

                        // Blocking upload of the local file at mImagePath; a client or service
                        // failure jumps to the catch, which reports code 1002 with the exception
                        // message.
                        oss.putObject(request);
                        // 上传成功
                        imageUrl = "" + objectKey;
                        Log.i("RecognBuilding", "imageUrl is " + imageUrl);

                        // Built only after a successful upload; the uploaded object's URL goes
                        // into both the baike and native image URL fields, and canRelease is
                        // false.
                        final ResultLists result = new ResultLists();
                        result.setCanRelease(false);
                        result.setUser_name(UserSession.getUserName(RecognBuildingActivity.this));
                        result.setHead_image_url(UserSession.getHeadImageUrl(RecognBuildingActivity.this));
                        result.setUser_id(UserSession.getUserId(RecognBuildingActivity.this));

                        result.setBaike_url(imageUrl);
                        result.setCalorie("0");
                        result.setDescription("识别结果是：" + mLandmark);
                        result.setImage_url("https://timgsa.baidu.com/timg?image&quality=80&size=b9999_10000&sec=1589645920461&di=20de1858b450016c8da98f7ccfe6b94b&imgtype=0&src=http%3A%2F%2Fimg.redocn.com%2F201111%2F3%2F30650_13203058423eEt.jpg");
                        result.setName(mLandmark);
                        result.setSimilar_score("0.99");

                        result.setNative_image_url(imageUrl);

                        result.setResultType(0);

                        // Asynchronous save; done reports 1001 on success or 1002 with the error
                        // text on failure, both through mHandler so the dialog is handled on the
                        // UI thread.
                        result.save(new SaveListener<String>() {

                            @Override
                            public void done(String s, BmobException e) {

                                Message msg = new Message();
                                msg.arg1 = 1001;
                                if (e != null) {
                                    // 保存失败：关闭等待框并提示，页面留着可以再发布
                                    msg.arg1 = 1002;
                                    msg.obj = e.getMessage();
                                }
                                mHandler.sendMessage(msg);

                                // Only a successful save closes the page; after a failure the user
                                // stays here and can tap send again.
                                if (e == null) {
                                    finish();
                                }
                            }
                        });

                    } catch (ClientException | ServiceException e1) {
                        // 捕获异常
                        e1.printStackTrace();
                        // Upload failed, so no record is saved; the loading dialog is dismissed
                        // and the exception message shown.
                        Message msg = new Message();
                        msg.arg1 = 1002;
                        msg.obj = e1.getMessage();
                        mHandler.sendMessage(msg);
                    }
                }
            });
        } else {
            Toast.makeText(this, "抱歉，识别失败不能发布，可以提问哦！", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Builds the OSS client on mOssExecutor instead of the main thread; because that executor has
     * one thread and runs tasks in order, any later publish task sees oss assigned.
     */
    private void initOssClient() {
        mOssExecutor.execute(new Runnable() {

            @Override
            public void run() {
                ClientConfiguration conf = new ClientConfiguration();
                // 15 s connect and socket timeouts, at most 5 concurrent requests and 2 retries on
                // error.
                conf.setConnectionTimeout(15 * 1000);
                conf.setSocketTimeout(15 * 1000);
                conf.setMaxConcurrentRequest(5);
                conf.setMaxErrorRetry(2);

                OSSLog.enableLog();

                String endpoint = "https://oss-cn-hangzhou.aliyuncs.com";
                OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider("",
                        "");

                // The field is written on the executor thread and read only by later tasks on that
                // same thread.
                oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the image popup is showing, back or home closes only the popup and returns true so
        // the activity stays open; otherwise the key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {//监控返回键
            if (mImagePopupWindow != null && mImagePopupWindow.isShowing()) {
                mImagePopupWindow.setFocusable(false);
                mImagePopupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run after initViews because it writes to mResultTypeView, mResultView and mImageIcon.
     * Without extras nothing is read, and mResult, mLandmark and mImagePath stay empty.
     */
    private void loadResultFromIntent() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            mResultType = getIntent().getExtras().getInt("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 0);
            Log.i("RecognBuilding", "mResultType is " + mResultType);

            // Cases 1 to 7 each set the type label; the default leaves the text from the layout
            // unchanged.
            switch (mResultType) {
                case 1: {
                    mResultTypeView.setText("");
                }
                break;
                case 2: {
                    mResultTypeView.setText("");
                }
                break;
                case 3: {
                    mResultTypeView.setText("");
                }
                break;
                case 4: {
                    mResultTypeView.setText("");
                }
                break;
                case 5: {
                    mResultTypeView.setText("");
                }
                break;
                case 6: {
                    mResultTypeView.setText("");
                }
                break;
                case 7: {
                    mResultTypeView.setText("");
                }
                break;
                default: {

                }
            }
            mResult = getIntent().getExtras().getString("PREFERENCES_GLOBAL_COMMON_RESULT", "");
            Log.i("RecognBuilding", "mResult is " + mResult);

            // The result string is parsed as JSON with a nested "result" object:
            // {"result":{"landmark":"X"}} yields mLandmark "X" and the label "识别到的结果：X". A missing
            // "result" object shows a toast and finishes; malformed text only logs, leaving
            // mLandmark empty so publishing is refused.
            try {
                JSONObject jsonObject = new JSONObject(mResult);
                //获取result
                JSONObject result = jsonObject.optJSONObject("result");
                if(result!=null){
                    mLandmark = result.optString("landmark", "");
                    Log.i("RecognBuilding", "landmark is " + mLandmark);
                    mResultView.setText("识别到的结果：" + mLandmark);
                }else{
                    Toast.makeText(RecognBuildingActivity.this, "", Toast.LENGTH_SHORT).show();
                    // finish only schedules closing; the rest of this method and of onCreate still
                    // run.
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("RecognBuilding", e.getMessage());
            }

            mImagePath = getIntent().getExtras().getString("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE", "");
            Log.i("RecognBuilding", "mImagePath is " + mImagePath);

            // An empty path leaves the thumbnail as laid out and also keeps the popup from opening
            // in onClick.
            if(!TextUtils.isEmpty(mImagePath)){
                Glide.with(this).load(mImagePath).into(mImageIcon);
            }
        }
    }

    /**
     * Looks up views, creates the loading dialog and MessageHandler, builds the full-screen image
     * popup and creates the ad loader; the rest of onCreate depends on these fields.
     */
    private void initViews() {
        mBackView = (ImageView) this.findViewById(R.id.image_view_back);
        mBackView.setOnClickListener(this);

        mResultTypeView = (TextView) this.findViewById(R.id.text_view_result_type);

        mImageIcon = (ImageView) this.findViewById(R.id.image_view_icon);
        mImageIcon.setOnClickListener(this);

        mResultView = (TextView) this.findViewById(R.id.text_view_result);
        mPublishButton = (Button) this.findViewById(R.id.button_send);
        mPublishButton.setOnClickListener(this);

        // 等待框
        mLoadingDialog = Progress.createDialog(this, getString(R.string.saving));
        mHandler = new MessageHandler();

        mAnchorView = LayoutInflater.from(this).inflate(R.layout.activity_recogn_building, null, false);

        View contentView = LayoutInflater.from(this).inflate(R.layout.mine_recomm_image_popup_layout, null, false);
        // Tapping anywhere on the popup's content closes it.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImagePopupWindow != null && mImagePopupWindow.isShowing()) {
                    mImagePopupWindow.setFocusable(false);
                    mImagePopupWindow.dismiss();
                }
            }
        });
        // A background drawable is set because on older platform versions a PopupWindow only
        // dismisses on an outside touch or the back key when it has one.
        mImagePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mImagePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mImagePopupWindow.setOutsideTouchable(true);//外部可单击
        mImagePopupWindow.setTouchable(true);
        mPopupImageIcon = (ImageView) contentView.findViewById(R.id.image_view_popup_icon);

        adContainer = findViewById(R.id.express_container);

        // The ad loader is created here but only used when AdConfig enables ads in onCreate.
        mTTAdNative = AdManager.get().createAdNative(this);
    }

    /**
     * Maps arg1 codes to UI actions: 1000 shows the loading dialog, 1001 dismisses it with a
     * success toast, and 1002 dismisses it with a failure toast that appends msg.obj.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1000) {
                if (mLoadingDialog != null) {
                    mLoadingDialog.show();
                }
            } else if (msg.arg1 == 1001) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(RecognBuildingActivity.this, "提交成功，审核通过后会进行发布！", Toast.LENGTH_SHORT).show();
            } else if (msg.arg1 == 1002) {
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                Toast.makeText(RecognBuildingActivity.this, "提交失败：" + msg.obj, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature must be requested before setContentView, or the platform throws.
        setContentView(R.layout.activity_recogn_building);

        // Order matters: the views must exist before the Intent data fills them, and the OSS
        // client task must be queued before any upload can be queued behind it.
        initViews();

        //获取数据结果
        loadResultFromIntent();

        initOssClient();

        //banner广告
        if(AdConfig.isAdEnabled()) loadExpressAd();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a showing popup so its window is not left attached after the activity goes
        // away.
        if (mImagePopupWindow != null && mImagePopupWindow.isShowing()) {
            mImagePopupWindow.dismiss();
        }
        if(mTTAd != null){
            mTTAd.destroy();
        }
        // shutdown lets an upload already queued finish, but the executor accepts no new tasks.
        mOssExecutor.shutdown();

        if(mAlipayDialog!=null){
            mAlipayDialog.dismiss();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_view_back: {
                finish();
            }
            break;
            // Toggles the popup: a second tap closes it, and opening loads the same image into the
            // popup but needs a non-empty mImagePath.
            case R.id.image_view_icon: {
                // 显示弹框
                if (mImagePopupWindow != null && mImagePopupWindow.isShowing()) {
                    mImagePopupWindow.setFocusable(false);
                    mImagePopupWindow.dismiss();
                } else {
                    //判断是否为空
                    if (!TextUtils.isEmpty(mImagePath)) {
                        Glide.with(this).load(mImagePath).into(mPopupImageIcon);
                        mImagePopupWindow.showAsDropDown(mAnchorView, 0, 0);
                    }
                }
            }
            break;
            case R.id.button_send: {
                // An empty stored user name counts as logged out; the dialog's cancel button only
                // dismisses it, and the ok button dismisses it and opens LoginActivity.
                if (TextUtils.isEmpty(UserSession.getUserName(this))) {
                    mLoginDialog = ConfirmDialogs.showConfirmDialog(RecognBuildingActivity.this, "您还没有登录，请先登录！", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mLoginDialog != null) {
                                mLoginDialog.dismiss();
                            }
                        }
                    }, R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mLoginDialog != null) {
                                mLoginDialog.dismiss();
                            }
                            Intent intent = new Intent(RecognBuildingActivity.this, LoginActivity.class);
                            startActivity(intent);
                        }
                    }, R.string.ok);
                } else {
                    // 这里直接上传了

                    publishResult();
                }
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // nextInt(20) returns 0 to 19, so the donation prompt appears on about one resume in
        // twenty; any number other than 12 shows nothing.
        Random r = new Random();
        int number = r.nextInt(20);

        //幸运12
        if(number == 12){
            // Refuse only dismisses the prompt, while donate dismisses it and calls rewardAuthor;
            // the reference is kept so onDestroy can dismiss a prompt that is still showing.
            mAlipayDialog = ConfirmDialogs.showConfirmDialog(RecognBuildingActivity.this, "感谢您的使用，为了帮助我们更好的开发APP，可以给程序员哥哥点打赏吗？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAlipayDialog != null) {
                        mAlipayDialog.dismiss();
                    }
                }
            }, R.string.dialog_refuse, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAlipayDialog != null) {
                        mAlipayDialog.dismiss();
                    }
                    rewardAuthor();
                }
            }, R.string.donate);
        }
    }
}
