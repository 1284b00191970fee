/*
 * Shows one question record, fetched with BmobQuery by the id passed in the launching Intent, and
 * lists its comments newest first. It also lets the user post a comment and fills four header
 * slots with ads from three ad SDKs. onCreate builds the views, then initData reads the id and
 * calls loadDetail; a successful detail load posts a message that makes MessageHandler run
 * loadComments, so comments load only after a detail load succeeds or a comment is saved. The arg1
 * codes handled by MessageHandler also show and hide one shared loading dialog around each network
 * call. The header view, popup window and ad objects are fields shared by the loaders, the click
 * handlers and onDestroy, which releases them.
 */
package com.ixvevik.recognThings.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.ixvevik.recognThings.app.model.CommentItem;
import com.ixvevik.recognThings.app.model.CommentLists;
import com.ixvevik.recognThings.app.model.QuestionLists;
import com.ixvevik.recognThings.app.session.UserSession;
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
 * The activity is its own listener for view clicks, swipe-to-refresh and list item clicks; the
 * annotation silences lint's restricted-API check for this class.
 */
@SuppressLint("RestrictedApi")
public class QuestionDetailActivity extends ComponentActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener{
    private ImageView backButton = null;
    /**
     * Object id of the question, read from the Intent in initData. It stays empty when no extra is
     * given, and it is used both to fetch the question and to filter and tag comments.
     */
    private String detailId = "";
    private TextView userNameView;
    private TextView titleView;
    private TextView timeView;
    private ImageView contentImage;
    /**
     * Set from each fetched question; only a non-empty value is loaded into headImageView.
     */
    private String headImageUrl = "";
    private SwipeRefreshView refreshLayout = null;
    private ListView listView = null;
    private CommentListAdapter commentAdapter = null;
    /**
     * The same list object is handed to commentAdapter, so loadComments edits it in place and then
     * calls notifyDataSetChanged; assigning a new list here would leave the adapter showing the
     * old one.
     */
    private ArrayList<CommentItem> commentList = null;
    /**
     * Created in initData before the first loadDetail call, because loadDetail posts to it at
     * once.
     */
    private MessageHandler handler = null;
    private EditText commentInput = null;
    private Button submitButton = null;
    /**
     * Shown on message 1003 and dismissed on 1004; one instance serves every request.
     */
    private Dialog loadingDialog = null;
    private CircleImageView headImageView = null;
    /**
     * Inflated separately and added as a ListView header, so the question, its image and every ad
     * container scroll together with the comments; all header widgets are looked up in this view,
     * not in the activity layout.
     */
    private View headerView;
    /**
     * Full image address; it is set only when a question has one, and onClick opens the popup only
     * while it is non-empty.
     */
    private String nativeImageUrl = "";

    /**
     * A second inflated copy of the activity layout, used only as the anchor passed to
     * showAsDropDown.
     */
    private View popupAnchor = null;
    private PopupWindow popupWindow = null;
    private ImageView popupImage = null;

    private FrameLayout bannerContainer;
    private FrameLayout feedContainer;
    private FrameLayout expressContainer;
    private RelativeLayout nativeAdContainer;
    /**
     * The ad view picked in loadGdtAd; the old one is destroyed before each replacement, and the
     * current one is destroyed in onDestroy.
     */
    private NativeExpressADView gdtAdView = null;
    private TTAdNative adNative;
    /**
     * The ad chosen by each TT loader, kept so onDestroy can release it.
     */
    private TTNativeExpressAd bannerAd;
    private TTNativeExpressAd expressAd;

    /**
     * Evaluated once when the activity object is built; true from API 29 on, where gotoDownloadImg
     * uses scoped saving.
     */
    private boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_question_detail);
        // initViews must run before initData: initData sets the adapter on listView, and
        // loadDetail writes into header views, and both are found in initViews.
        initViews();
        initData();

        // The four ad loaders run only when AdConfig allows ads; they are independent, and each
        // fills its own header container and divider.
        if(AdConfig.isAdEnabled()){
            loadBannerAd();
            loadKsFeedAd();
            loadExpressAd();
            loadGdtAd();
        }
    }

    /**
     * Requests one banner express ad, renders it into bannerContainer, and shows ad_divider1 when
     * it is displayed; the container is cleared first so a reload never stacks two banners.
     */
    private void loadBannerAd(){
        bannerContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_BANNER_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("QuestionDetail", "load error : " + code + ", " + message);
                // On a load error the banner slot is left empty; the divider is changed only by
                // onAdShow and the dislike callback.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }

                // Picks one ad at random from the batch: for a list of one ad, nextInt(1) returns
                // 0; for three ads it returns 0, 1 or 2.
                int index = new Random().nextInt(ads.size());
                bannerAd = ads.get(index);
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i("QuestionDetail", "广告被点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i("QuestionDetail", "广告展示");
                        // The divider appears only once the ad is actually shown, not when it
                        // loads.
                        headerView.findViewById(R.id.ad_divider1).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("ExpressView", "render fail ");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The rendered view arrives only here, so it is added after a successful
                        // render, and clearing first keeps at most one view in the container.
                        bannerContainer.removeAllViews();
                        bannerContainer.addView(view);
                    }
                });
                //反馈
                bannerAd.setDislikeCallback(QuestionDetailActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onCancel() {
                        Log.i("QuestionDetail", "点击取消");
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Choosing a dislike reason removes the banner and hides its divider,
                        // undoing onAdShow.
                        bannerContainer.removeAllViews();
                        headerView.findViewById(R.id.ad_divider1).setVisibility(View.GONE);
                    }

                    @Override
                    public void onShow() {

                    }
                });
                // A download listener is attached only to ads whose interaction type is a
                // download; its callbacks only log.
                if (bannerAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    bannerAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Log.i("QuestionDetail", "点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("QuestionDetail", "下载暂停，点击继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("QuestionDetail", "下载失败，点击重新下载");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.i("QuestionDetail", "点击安装");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.i("QuestionDetail", "安装完成，点击图片打开");
                        }
                    });
                }

                // Nothing appears until render() is called; the view then comes back through
                // onRenderSuccess above.
                bannerAd.render();
            }
        });
    }

    /**
     * Same flow as loadBannerAd but through loadNativeExpressAd; it fills expressContainer and
     * toggles ad_divider2.
     */
    private void loadExpressAd(){
        expressContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_TT_NATIVE_EXPRESS_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(640, 0)
                .setImageAcceptedSize(640, 320)
                .build();

        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("QuestionDetail", "load error : " + code + ", " + message);
                expressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) return;
                int index = new Random().nextInt(ads.size());
                expressAd = ads.get(index);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i("QuestionDetail", "广告被点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i("QuestionDetail", "广告展示");
                        headerView.findViewById(R.id.ad_divider2).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("ExpressView", "render fail ");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Log.i("ExpressView", "render suc ");
                        Log.i("QuestionDetail", "渲染成功");
                        // Clearing before adding keeps a single ad view even if rendering succeeds
                        // more than once.
                        expressContainer.removeAllViews();
                        expressContainer.addView(view);
                    }
                });
                //反馈
                expressAd.setDislikeCallback(QuestionDetailActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onCancel() {
                        Log.i("QuestionDetail", "点击取消");
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Dislike removes the ad and hides ad_divider2, reversing what onAdShow
                        // did.
                        expressContainer.removeAllViews();
                        headerView.findViewById(R.id.ad_divider2).setVisibility(View.GONE);
                    }

                    @Override
                    public void onShow() {

                    }
                });
                if (expressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    expressAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Log.i("QuestionDetail", "点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("QuestionDetail", "下载中，点击暂停");
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("QuestionDetail", "下载暂停，点击继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("QuestionDetail", "下载失败，点击重新下载");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.i("QuestionDetail", "点击安装");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.i("QuestionDetail", "安装完成，点击图片打开");
                        }
                    });
                }

                expressAd.render();
            }
        });
    }

    /**
     * Fetches the question by detailId and fills the header. For example, onCreate leads to
     * initData and then loadDetail, which posts 1003 (dialog up); success posts 1002, and
     * loadComments posts 1003 again and finally 1004 (dialog down). On failure, 1004 hides the
     * dialog at once and no comments are requested.
     */
    private void loadDetail(){
        Message msg = new Message();
        msg.arg1 = 1003;
        handler.sendMessage(msg);
        BmobQuery<QuestionLists> bmobQuery = new BmobQuery<>();
        bmobQuery.getObject(detailId, new QueryListener<QuestionLists>() {
            @Override
            public void done(QuestionLists object, BmobException e) {
                if(e == null){
                    // A missing or empty user name is replaced by a fixed anonymous label.
                    if(TextUtils.isEmpty(object.getUser_name())){
                        userNameView.setText("匿名用户");
                    }
                    else{
                        userNameView.setText(object.getUser_name());
                    }
                    headImageUrl = object.getHead_image_url();
                    Log.i("QuestionDetail", "mHeadImageUrl is " + headImageUrl);
                    // With no head image URL, no request is made and headImageView keeps what it
                    // already shows.
                    if (!TextUtils.isEmpty(headImageUrl)){
                        Picasso.with(QuestionDetailActivity.this).
                                load(headImageUrl).placeholder(getResources().getDrawable(R.drawable.user_default_img)).
                                into(headImageView);
                    }
                    titleView.setText(object.getTitle());
                    timeView.setText(object.getCreatedAt());
                    if(!TextUtils.isEmpty(object.getNative_image_url())){
                        nativeImageUrl = object.getNative_image_url();
                        // resize with centerCrop fills a 1280 by 1280 square. For example, a
                        // 2560x1280 picture needs scale max(0.5, 1) = 1, so it keeps full size and
                        // loses 640 pixels from each side.
                        Picasso.with(QuestionDetailActivity.this)
                                .load(nativeImageUrl)
                                .resize(1280, 1280)
                                .centerCrop()
                                .placeholder(getResources().getDrawable(R.drawable.default_img))
                                .into(contentImage);
                    }
                    else{
                        // Without an image URL the default picture is shown and nativeImageUrl is
                        // left unchanged, so on a first load it stays empty and image taps do
                        // nothing.
                        contentImage.setImageDrawable(getResources().getDrawable(R.drawable.default_img));
                    }

                    // Only success chains into the comment load, and only through message 1002.
                    Message msg = new Message();
                    msg.arg1 = 1002;
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    handler.sendMessage(msg);
                    Log.e("QuestionDetail","失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    /**
     * Loads each comment whose detailId matches, newest first (the leading minus in -createdAt
     * makes the order descending), and appends a CommentItem for each to commentList.
     */
    private void loadComments(){
        Message msg = new Message();
        msg.arg1 = 1003;
        handler.sendMessage(msg);
        // The list is emptied before the query returns, and the adapter is told at once. If the
        // query fails, it stays empty.
        commentList.clear();
        commentAdapter.notifyDataSetChanged();
        BmobQuery<CommentLists> query = new BmobQuery<CommentLists>();
        // 查询满足特定条件的数据
        query.addWhereEqualTo("detailId", detailId);
        query.order("-createdAt");
        // 调用findObjects方法查询数据
        query.findObjects(new FindListener<CommentLists>() {
            @Override
            public void done(List<CommentLists> list, BmobException e) {
                if(e==null){
                    // The dialog is dismissed before the loop, so it closes even while rows are
                    // still being added.
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    handler.sendMessage(msg);
                    // Copies the object id, user name, user id, content and creation time field by
                    // field; nothing else from CommentLists reaches the adapter.
                    for (int i=0; i<list.size(); i++){
                        CommentItem item = new CommentItem();
                        item.setObjectId(list.get(i).getObjectId());
                        item.setUserName(list.get(i).getComment_username());
                        item.setUserId(list.get(i).getComment_user_id());
                        item.setContent(list.get(i).getCommentContent());
                        item.setCreatedAt(list.get(i).getCreatedAt());
                        commentList.add(item);
                    }
                    // A single notify after the loop redraws all rows at once; an empty result
                    // just leaves the list empty.
                    commentAdapter.notifyDataSetChanged();
                }else{
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    handler.sendMessage(msg);
                    Toast.makeText(QuestionDetailActivity.this, "获取失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Saves a new comment tied to detailId with the session's user name and id. TextUtils.isEmpty
     * only tests for zero length, so a comment made only of spaces passes the check.
     */
    private void submitComment(){
        if(TextUtils.isEmpty(commentInput.getText().toString())){
            Toast.makeText(QuestionDetailActivity.this, "评论不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Message msg = new Message();
        msg.arg1 = 1003;
        handler.sendMessage(msg);
        CommentLists comment = new CommentLists();
        comment.setDetailId(detailId);
        // The user fields come from UserSession. gotoDownloadImg uses the same user name to tell a
        // logged-in user.
        comment.setComment_username(UserSession.getUserName(this));
        comment.setComment_user_id(UserSession.getUserId(this));
        comment.setCommentContent(commentInput.getText().toString()+"");
        comment.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // The dialog is dismissed in both outcomes. On success the list is reloaded from
                // the server, which shows the dialog again, and the input is cleared; on failure
                // the typed text stays for another try.
                Message msg = new Message();
                msg.arg1 = 1004;
                handler.sendMessage(msg);
                if(e==null){
                    Toast.makeText(QuestionDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    loadComments();
                    commentInput.setText("");
                }else{
                    Toast.makeText(QuestionDetailActivity.this, "评论失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initData(){
        // The dialog is built once here and reused for every request.
        loadingDialog = Progress.createDialog(this, getString(R.string.mdt_network_request_running));
        if(getIntent() != null && getIntent().getExtras() != null){
            // A default of empty is passed, so a missing key yields "" rather than null; without
            // extras detailId also stays "".
            detailId = getIntent().getExtras().getString("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", "");
        }
        handler = new MessageHandler();
        commentList = new ArrayList<CommentItem>();
        // The adapter keeps this list, which loadComments later fills.
        commentAdapter = new CommentListAdapter(QuestionDetailActivity.this, commentList);
        listView.setAdapter(commentAdapter);

        // Only the detail is requested here; comments follow through message 1002.
        loadDetail();
    }

    private void initViews(){
        // This copy is never set as content; it only gives showAsDropDown an anchor view.
        popupAnchor = LayoutInflater.from(this).inflate(R.layout.activity_question_detail, null, false);
        backButton = (ImageView)this.findViewById(R.id.param_back);
        backButton.setOnClickListener(this);

        commentInput = (EditText)findViewById(R.id.comment_input_id);
        submitButton = (Button)findViewById(R.id.commit_button_id2);
        submitButton.setOnClickListener(this);

        // Header widgets, the three TT/Ks containers and the native container below are all looked
        // up in this header view.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_detail_layout, null, false);
        headImageView = (CircleImageView)headerView.findViewById(R.id.head_img_id);
        userNameView = (TextView) headerView.findViewById(R.id.user_name_id);
        contentImage = (ImageView)headerView.findViewById(R.id.content_img_id);
        contentImage.setOnClickListener(this);
        titleView = headerView.findViewById(R.id.title_id);
        timeView = headerView.findViewById(R.id.comment_time_id);

        bannerContainer = headerView.findViewById(R.id.ad_banner_container);
        feedContainer = headerView.findViewById(R.id.ks_feed_container);
        expressContainer = headerView.findViewById(R.id.ad_express_container);
        // One TTAdNative instance serves both loadBannerAd and loadExpressAd.
        adNative = AdManager.get().createAdNative(this);

        nativeAdContainer = headerView.findViewById(R.id.ad_native_container);

        refreshLayout = (SwipeRefreshView)findViewById(R.id.swipe_refresh_layout_detail);
        refreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        refreshLayout.setItemCount(20);
        refreshLayout.measure(0, 0);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.detail_list_id);
        // Passing false for isSelectable keeps the header out of item selection. The header takes
        // list position 0, so the first comment sits at position 1.
        listView.addHeaderView(headerView, null, false);
        listView.setOnItemClickListener(this);

        View popupView = LayoutInflater.from(this).inflate(R.layout.float_popup_window_layout_img, null, false);
        // A tap anywhere on the popup content closes it, in the same way as the image tap and the
        // back key.
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
            }
        });
        // The popup covers the whole window, in both width and height.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable is set so setOutsideTouchable takes effect; PopupWindow ignores
        // outside touches without one on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupImage = (ImageView)popupView.findViewById(R.id.pop_image_popupid);
        popupImage.setOnClickListener(this);
    }

    /**
     * Requests one full-width, auto-height express ad through NativeExpressAD, renders it, and
     * puts it in nativeAdContainer with ad_divider3 shown.
     */
    private void loadGdtAd(){
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);

        //创建 NativeExpressAD，应传入参数，监听广告加载回调接口。
        NativeExpressAD nativeExpressAD = new NativeExpressAD(QuestionDetailActivity.this, adSize, "YOUR_GDT_NATIVE_EXPRESS_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                if(ads != null && ads.size() > 0){
                    // The earlier ad view is destroyed before a new one replaces it in gdtAdView.
                    if(gdtAdView != null){
                        gdtAdView.destroy();
                    }
                    int index = new Random().nextInt(ads.size());
                    gdtAdView = ads.get(index);
                    gdtAdView.render(); //调用 render 方法后广告开始渲染
                }
            }
            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                //广告渲染成功的回调
                if(nativeAdContainer != null){
                    // The container is cleared and then gets the stored gdtAdView, so it holds at
                    // most one ad.
                    nativeAdContainer.removeAllViews();
                    if(gdtAdView != null){
                        nativeAdContainer.addView(gdtAdView);
                        headerView.findViewById(R.id.ad_divider3).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                //广告渲染失败的回调
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                //广告曝光回调
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                //广告点击回调
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                // Closing the ad hides ad_divider3.
                headerView.findViewById(R.id.ad_divider3).setVisibility(View.GONE);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                //广告离开当前应用的回调
            }
            @Override
            public void onNoAD(AdError error) {
                //广告失败回调
                Log.e("QuestionDetail","onNoAD，error code: " + error.getErrorCode() + "，error msg: " + error.getErrorMsg());
            }
        });

        // Videos autoplay only on Wi-Fi and start muted.
        nativeExpressAD.setVideoOption(new VideoOption.Builder()
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.WIFI) // WIFI 条件下可自动播放视频
                .setAutoPlayMuted(true) // 自动播放时为静音
                .build()); // 设置视频播放相关的属性
        // Asks for one ad, matching the single native slot in the header.
        nativeExpressAD.loadAD(1); // 加载广告
    }

    /**
     * Requests one feed ad from KsAdSDK's load manager and adds the first returned view straight
     * into feedContainer; unlike the TT loaders there is no render step and no random pick.
     */
    private void loadKsFeedAd(){
        feedContainer.removeAllViews();
        KsScene scene = new KsScene.Builder(0L)
                .adNum(1)
                .build();
        KsLoadManager manager = KsAdSDK.getLoadManager();
        manager.loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                // On error the container stays empty, since it was cleared at the start.
                Log.e("QuestionDetail", "onError：" + code + "，" + msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                if (list == null || list.isEmpty()) {
                    return;
                }
                final KsFeedAd feedAd = list.get(0);
                feedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdShow() {
                        // As with the other loaders, the divider appears only once the ad is
                        // shown.
                        headerView.findViewById(R.id.ad_divider4).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDislikeClicked() {
                        // Dislike removes the feed view and hides ad_divider4.
                        feedContainer.removeAllViews();
                        headerView.findViewById(R.id.ad_divider4).setVisibility(View.GONE);
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {
                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {
                    }
                });

                // 获取联盟广告流View
                View adView = feedAd.getFeedView(QuestionDetailActivity.this);
                feedContainer.addView(adView);
            }
        });
    }

    /**
     * Saves the content image for members (UserSession.isMember). Others go to LoginActivity when
     * UserSession.getUserName is empty and to MemberTreatmentActivity when it is not.
     */
    public void gotoDownloadImg(View view){
        // Membership is checked first; for members, the bitmap currently held by contentImage is
        // saved.
        if(UserSession.isMember(this)){
            Bitmap bitMap = ((BitmapDrawable)contentImage.getDrawable()).getBitmap();
            // From API 29 the scoped saver is used, and below it the legacy one; the same toast
            // follows either way.
            if(isAndroidQ){
                AdConfig.saveBitmapScoped(this, bitMap);
            }
            else{
                AdConfig.saveBitmapLegacy(this, bitMap);
            }
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        }
        else{
            // An empty session user name is treated as not logged in.
            if(TextUtils.isEmpty(UserSession.getUserName(this))){
                Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, LoginActivity.class));
            }
            else{
                Toast.makeText(this, "会员独享，请成为会员！", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, MemberTreatmentActivity.class));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One handler serves the back button, the header image, the submit button and the popup
        // image, told apart by view id.
        switch (v.getId()){
            case R.id.param_back:
                finish();
                break;
            case R.id.content_img_id:
                // A tap on the header image toggles the popup: it closes it if open, otherwise it
                // loads the image without resizing into popupImage and shows it. With no image URL
                // the tap does nothing.
                if(!TextUtils.isEmpty(nativeImageUrl)){
                    if(popupWindow != null && popupWindow.isShowing()){
                        popupWindow.setFocusable(false);
                        popupWindow.dismiss();
                    }
                    else{
                        Picasso.with(this)
                                .load(nativeImageUrl)
                                .placeholder(getResources().getDrawable(R.drawable.default_img))
                                .into(popupImage);
                        popupWindow.showAsDropDown(popupAnchor, 0, 0);
                    }
                }
                break;
            case R.id.commit_button_id2:
                submitComment();
                break;
            case R.id.pop_image_popupid:
                // A tap on the enlarged image closes the popup.
                if(popupWindow != null && popupWindow.isShowing()){
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An open popup is dismissed so its window does not outlive the activity.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        // Likewise for a loading dialog still showing; pending messages are dropped.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        // A null token removes every pending message, so a queued 1000 to 1004 cannot call
        // loadDetail or touch the dialog after destruction.
        handler.removeCallbacksAndMessages(null);
        // Each loaded ad is destroyed; ads that never loaded are still null and are skipped.
        if(bannerAd != null){
            bannerAd.destroy();
        }
        if(expressAd != null){
            expressAd.destroy();
        }
        if(gdtAdView != null){
            gdtAdView.destroy();
        }
        // System.gc only asks the runtime to collect and may do nothing.
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home first close an open popup and consume the key, so the activity stays open;
        // with no popup the default handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            if(popupWindow != null && popupWindow.isShowing()){
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Item taps are received but ignored; header position 0 would be counted in any position used
     * here.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onRefresh() {
        // The pull only queues message 1000, which reruns loadDetail and through it loadComments.
        // The spinner is stopped at once, so the loading dialog, not the swipe spinner, shows
        // progress.
        Message msg = new Message();
        msg.arg1 = 1000;
        handler.sendMessage(msg);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Created on the main thread in initData, so it handles messages on that thread's Looper.
     * Codes: 1000 reloads the detail, 1002 loads comments, 1003 shows the dialog, 1004 hides it;
     * any other code is ignored.
     */
    private class MessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 1000:
                    loadDetail();
                    break;
                case 1002:
                    loadComments();
                    break;
                case 1003:
                    // The dialog is not shown once the activity is finishing.
                    if(!isFinishing()){
                        if(loadingDialog != null) loadingDialog.show();
                    }
                    break;
                case 1004:
                    // The isShowing guard makes a repeated 1004 harmless, as when submitComment
                    // and the reload it triggers both send one.
                    if(loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
