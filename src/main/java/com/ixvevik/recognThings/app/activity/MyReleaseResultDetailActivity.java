/*
 * Shows one saved recognition result from the Bmob backend with its comment thread, and lets the
 * user comment on it, delete it, open a reference page for it and see up to three ad slots.
 * onCreate builds the header views, then initData reads the record id from the Intent and starts
 * loadResult. When that query succeeds it fills the header and posts a message that makes
 * ResultHandler call loadComments. Load steps reach ResultHandler through Message.arg1 codes: 1003
 * shows the shared loading dialog, 1004 hides it, 1002 loads comments and 1000 reloads the result,
 * which is how swipe-to-refresh and the network callbacks reach the same steps. The ad containers
 * live inside the list header, so ads scroll with the result and are requested only after the
 * views and the TTAdNative instance exist.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.ixvevik.recognThings.app.R;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.ixvevik.recognThings.app.adapter.CommentListAdapter;
import com.ixvevik.recognThings.app.dialog.ConfirmDialog;
import com.ixvevik.recognThings.app.dialog.ConfirmDialogs;
import com.ixvevik.recognThings.app.model.CommentItem;
import com.ixvevik.recognThings.app.model.CommentLists;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.tools.AdManager;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.view.CircleImageView;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the click listener for the back, delete, submit and search views and as the refresh
 * listener of the swipe layout, so taps are routed through onClick and pulls through onRefresh.
 */
public class MyReleaseResultDetailActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener{
    private ImageView backView = null;
    private TextView deleteView = null;
    /**
     * Object id of the shown ResultLists record; it keys the getObject query, the comment filter,
     * new comments and the delete, and stays empty when the Intent carries no extras.
     */
    private String detailId = "";
    private SwipeRefreshView swipeRefreshView = null;
    private ListView listView = null;
    private CommentListAdapter commentAdapter = null;
    /**
     * Backing list handed to CommentListAdapter; loadComments clears and refills it in place and
     * then notifies, so it must stay the same instance the adapter was built with.
     */
    private ArrayList<CommentItem> commentList = null;
    private ResultHandler handler = null;
    private EditText commentInput = null;
    private Button submitView = null;
    private Dialog loadingDialog = null;
    /**
     * Inflated header holding the result views and all three ad containers; it is added to
     * listView so it scrolls above the comments.
     */
    private View headerView;
    private CircleImageView headImageView = null;
    private TextView searchView = null;
    /**
     * Filled by loadResult and read by the search click; both this and resultName stay empty until
     * the first result query succeeds.
     */
    private String baikeUrl = "";
    private String resultName = "";
    /**
     * Set from the return of ConfirmDialogs.showConfirmDialog so the button listeners can dismiss
     * the dialog they belong to.
     */
    private ConfirmDialog confirmDialog = null;
    private FrameLayout bannerAdContainer;
    private TTAdNative adNative;
    /**
     * Kept so onDestroy can destroy the rendered banner; replaced each time a banner load
     * succeeds.
     */
    private TTNativeExpressAd bannerAd;
    private FrameLayout feedAdContainer;
    private FrameLayout expressAdContainer;
    private TTNativeExpressAd expressAd;

    private TextView userNameView;
    private TextView nameView;
    private TextView scoreView;
    private TextView descriptionView;
    private RelativeLayout calorieLayout;
    private TextView calorieView;
    private TextView timeView;
    private ImageView nativeImageView;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_release_result_detail);
        // initViews must run first: initData sets the adapter on listView, and the ad loaders use
        // the containers and the adNative instance that initViews creates.
        initViews();
        initData();
        // When AdConfig disables ads, all three requests are skipped and their header containers
        // stay empty.
        if (AdConfig.isAdEnabled()){
            loadBannerAd();
            loadFeedAd();
            loadExpressAd();
        }
    }

    /**
     * Requests one express banner for the banner container and adds it only after the SDK reports
     * a successful render; a load error or a dislike leaves the container empty.
     */
    private void loadBannerAd() {
        // Clears any earlier banner so a repeat call never stacks two views.
        bannerAdContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("945103640") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(640f, 0) //期望模板广告view的size
                .setImageAcceptedSize(640, 320 )
                .build();

        //请求广告
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error clears the container so no stale banner stays in the header.
                Log.e("MyReleaseResult", "load error : " + code + ", " + message);
                bannerAdContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0){
                    return;
                }
                // Picks one ad at random from what came back; for a list of one, nextInt(1)
                // returns 0, so the only ad is used.
                Random random = new Random();
                int index = random.nextInt(ads.size());
                bannerAd = ads.get(index);
                bannerAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i("MyReleaseResult", "广告被点击");
                    }
                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i("MyReleaseResult", "广告展示");
                    }
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("ExpressView", "render fail ");
                    }
                    // The view enters the header only here, so an ad that fails to render is never
                    // shown.
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        bannerAdContainer.removeAllViews();
                        bannerAdContainer.addView(view);
                    }
                });
                // Choosing a dislike reason removes the banner from the header.
                bannerAd.setDislikeCallback(MyReleaseResultDetailActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        bannerAdContainer.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                        Log.i("MyReleaseResult", "点击取消");
                    }
                });
                // The download listener is attached only for ads whose click starts an app
                // download; its callbacks only log.
                if(bannerAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
                    bannerAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Log.i("MyReleaseResult", "点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {


                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("MyReleaseResult", "下载暂停，点击继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("MyReleaseResult", "下载失败，点击重新下载");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.i("MyReleaseResult", "安装完成，点击图片打开");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.i("MyReleaseResult", "点击安装");
                        }
                    });
                }
                // Rendering starts after the listeners are attached, so onRenderSuccess is in
                // place to receive the view and place it in the container.
                bannerAd.render();
            }
        });
    }

    /**
     * Same flow as loadBannerAd, but goes through loadNativeExpressAd with its own code id and
     * uses expressAd and expressAdContainer as its slot.
     */
    private void loadExpressAd() {
        expressAdContainer.removeAllViews();
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("946499257") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(640f, 0) //期望模板广告view的size
                .setImageAcceptedSize(640, 320 )
                .build();

        //请求广告
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("MyReleaseResult", "load error : " + code + ", " + message);
                expressAdContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0){
                    return;
                }
                Random random = new Random();
                int index = random.nextInt(ads.size());
                // Stored in the field so onDestroy can release it.
                expressAd = ads.get(index);
                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.i("MyReleaseResult", "广告被点击");
                    }
                    @Override
                    public void onAdShow(View view, int type) {
                        Log.i("MyReleaseResult", "广告展示");
                    }
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Log.e("ExpressView", "render fail ");
                    }
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Log.i("ExpressView", "render suc ");
                        Log.i("MyReleaseResult", "渲染成功");
                        expressAdContainer.removeAllViews();
                        expressAdContainer.addView(view);
                    }
                });
                expressAd.setDislikeCallback(MyReleaseResultDetailActivity.this, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        expressAdContainer.removeAllViews();
                    }

                    @Override
                    public void onCancel() {
                        Log.i("MyReleaseResult", "点击取消");
                    }
                });
                if(expressAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
                    expressAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Log.i("MyReleaseResult", "点击开始下载");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("MyReleaseResult", "下载中，点击暂停");

                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("MyReleaseResult", "下载暂停，点击继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Log.i("MyReleaseResult", "下载失败，点击重新下载");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Log.i("MyReleaseResult", "安装完成，点击图片打开");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Log.i("MyReleaseResult", "点击安装");
                        }
                    });
                }
                expressAd.render();
            }
        });
    }

    /**
     * Fetches the single ResultLists record for detailId and fills the header views from it. On
     * success this method does not hide the loading dialog shown by the 1003 message; the 1002
     * message chains into loadComments, whose query callback sends 1004. On failure 1004 is sent
     * directly, so the dialog closes without loading comments.
     */
    private void loadResult(){
        Message message = new Message();
        message.arg1 = 1003;
        handler.sendMessage(message);
        Log.i("MyReleaseResult", "mDetailId is " + detailId);
        BmobQuery<ResultLists> query = new BmobQuery<>();
        query.getObject(detailId, new QueryListener<ResultLists>() {
            @Override
            public void done(ResultLists result, BmobException e) {
                if(e==null){
                    // A missing user name shows a fixed anonymous label instead of blank text.
                    if (TextUtils.isEmpty(result.getUser_name())){
                        userNameView.setText("匿名用户");
                    } else {
                        userNameView.setText(result.getUser_name());
                    }
                    // Picasso is called only when there is a head image URL; otherwise the avatar
                    // keeps what the layout gives it.
                    if (!TextUtils.isEmpty(result.getHead_image_url())){
                        Picasso.with(MyReleaseResultDetailActivity.this)
                                .load(result.getHead_image_url())
                                .placeholder(getResources().getDrawable(R.drawable.default_avatar))
                                .into(headImageView);
                    }

                    nameView.setText(result.getName());
                    // Saved for the search click, which falls back to a query built from this name
                    // when no reference URL is stored.
                    resultName = result.getName();
                    baikeUrl = result.getBaike_url();
                    timeView.setText(result.getCreatedAt());
                    // similar_score is stored as a fraction in a string; for example "0.5" parses
                    // to 0.5f and is shown as "50.0%". An empty score leaves the view's text
                    // unchanged.
                    if (!TextUtils.isEmpty(result.getSimilar_score())){
                        float score = Float.parseFloat(result.getSimilar_score());
                        Log.i("MyReleaseResult", "score is " + score);
                        scoreView.setText(score * 100.0f + "%");
                    }
                    descriptionView.setText(result.getDescription());
                    // The calorie row is hidden when there is no value, otherwise shown with a
                    // per-100g suffix, so "52" becomes "52/100g".
                    if (TextUtils.isEmpty(result.getCalorie())){
                        calorieLayout.setVisibility(View.GONE);
                    } else {
                        calorieView.setText(result.getCalorie() + "/100g");
                        calorieLayout.setVisibility(View.VISIBLE);
                    }
                    // Both images are loaded resized and center-cropped to 1280 by 1280; an image
                    // view with no URL is hidden instead of showing its placeholder.
                    if (!TextUtils.isEmpty(result.getNative_image_url())){
                        Picasso.with(MyReleaseResultDetailActivity.this).load(result.getNative_image_url()).resize(1280,1280).centerCrop().placeholder(getResources().getDrawable(R.drawable.default_image)).into(nativeImageView);
                    } else {
                        nativeImageView.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(result.getImage_url())){
                        Picasso.with(MyReleaseResultDetailActivity.this).load(result.getImage_url()).resize(1280,1280).centerCrop().placeholder(getResources().getDrawable(R.drawable.default_image)).into(imageView);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                    // 1002 makes the handler load the comments, so comments are fetched only after
                    // the result itself has arrived.
                    Message message = new Message();
                    message.arg1 = 1002;
                    handler.sendMessage(message);
                }else{
                    Message message = new Message();
                    message.arg1 = 1004;
                    handler.sendMessage(message);
                    Log.e("MyReleaseResult","失败："+e.getMessage()+","+e.getErrorCode());
                }
            }
        });
    }

    /**
     * Clears the list first, so each call replaces the comments instead of appending to the
     * previous load. The adapter is notified of the clear at once and of the rows when the query
     * succeeds.
     */
    private void loadComments(){
        // The dialog shown here is hidden by the 1004 that the query callback sends on both
        // success and failure.
        Message message = new Message();
        message.arg1 = 1003;
        handler.sendMessage(message);
        commentList.clear();
        commentAdapter.notifyDataSetChanged();
        BmobQuery<CommentLists> query = new BmobQuery<>();
        // Only comments whose detailId field matches this record are fetched, newest first because
        // of the descending createdAt order.
        query.addWhereEqualTo("detailId", detailId);
        query.order("-createdAt");
        //执行查询方法
        query.findObjects(new FindListener<CommentLists>() {
            @Override
            public void done(List<CommentLists> list, BmobException e) {
                if(e==null){
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    handler.sendMessage(msg);
                    // Each server row is copied into a CommentItem with its id, author name, text
                    // and creation time.
                    for (int x = 0; x < list.size(); x++) {
                        CommentItem item = new CommentItem();
                        item.setObjectId(list.get(x).getObjectId());
                        item.setUserName(list.get(x).getComment_username());
                        item.setContent(list.get(x).getCommentContent());
                        item.setCreatedAt(list.get(x).getCreatedAt());
                        commentList.add(item);
                    }
                    // One notify after the whole loop redraws the list once instead of once per
                    // row.
                    commentAdapter.notifyDataSetChanged();
                } else {
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    handler.sendMessage(msg);
                    Toast.makeText(MyReleaseResultDetailActivity.this, "获取失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Saves a new CommentLists row under detailId with the session user's name as author, then
     * reloads the thread.
     */
    private void submitComment(){
        // Only an empty field is refused; text made only of spaces passes this check and is saved
        // as typed.
        if(TextUtils.isEmpty(commentInput.getText().toString())){
            Toast.makeText(MyReleaseResultDetailActivity.this,"评论不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        Message message = new Message();
        message.arg1 = 1003;
        handler.sendMessage(message);
        CommentLists commentLists = new CommentLists();
        commentLists.setDetailId(detailId);
        commentLists.setComment_username(UserSession.getUserName(MyReleaseResultDetailActivity.this));
        commentLists.setCommentContent(commentInput.getText().toString() + "");
        commentLists.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // The dialog is hidden before the result is checked, so it closes on both success
                // and failure.
                Message msg = new Message();
                msg.arg1 = 1004;
                handler.sendMessage(msg);
                if(e==null){
                    Toast.makeText(MyReleaseResultDetailActivity.this,"评论成功",Toast.LENGTH_SHORT).show();
                    // Reloading replaces the whole list, so the new comment appears with its
                    // server timestamp in newest-first order; loadComments shows the dialog again
                    // while it runs.
                    loadComments();
                    // The input is cleared only on success, so a failed save keeps the text for
                    // another try.
                    commentInput.setText("");
                }else{
                    Toast.makeText(MyReleaseResultDetailActivity.this,"评论失败：" + e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks for confirmation before deleting the shown record on the server; the listener passed
     * with R.string.cancel only closes the dialog.
     */
    private void showDeleteDialog() {
        confirmDialog = ConfirmDialogs.showConfirmDialog(MyReleaseResultDetailActivity.this, "确认要删除该条记录吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded because confirmDialog is assigned only when ConfirmDialogs.showConfirmDialog returns.
                if (confirmDialog != null){
                    confirmDialog.dismiss();
                }
            }
        }, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmDialog != null){
                    confirmDialog.dismiss();
                }
                // A ResultLists with only its object id set is enough to address the record for
                // deletion.
                ResultLists lists = new ResultLists();
                lists.setObjectId(detailId);
                lists.delete(new UpdateListener() {
                    @Override
                    public void done(BmobException e) {
                        if(e==null){
                            Toast.makeText(MyReleaseResultDetailActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                            // After a successful delete the screen closes, since the record it
                            // shows is gone; on failure it stays open and shows the error message.
                            finish();
                        }else{
                            Toast.makeText(MyReleaseResultDetailActivity.this,"删除失败：" + e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, R.string.ok);

    }

    /**
     * Reads the record id, builds the handler and adapter, then starts the first load; the handler
     * must exist before loadResult runs, because loadResult posts to it at once.
     */
    private void initData(){
        // One dialog is created up front and shared by every load; the 1003 and 1004 messages show
        // and hide this same instance.
        loadingDialog = Progress.createDialog(MyReleaseResultDetailActivity.this, getString(R.string.loading));
        if (getIntent() != null && getIntent().getExtras() != null){
            // A missing extra falls back to an empty id.
            detailId  = getIntent().getExtras().getString("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", "");
            Log.i("MyReleaseResult", "mDetailId is " + detailId);
        }

        handler = new ResultHandler();
        commentList = new ArrayList<>();
        // The header was already added to listView in initViews, before this setAdapter call.
        commentAdapter = new CommentListAdapter(this, commentList);
        listView.setAdapter(commentAdapter);

        loadResult();
    }

    /**
     * Finds the activity views, inflates the header and pulls every result field, image and ad
     * container out of it, then attaches the header to the list last.
     */
    private void initViews(){
        backView = findViewById(R.id.image_back);
        backView.setOnClickListener(this);
        deleteView = findViewById(R.id.delete_button);
        deleteView.setOnClickListener(this);
        commentInput = findViewById(R.id.comment_edit);
        submitView = findViewById(R.id.submit_comment);
        submitView.setOnClickListener(this);
        // Inflated without a parent, because the list attaches it as a header at the end of this
        // method.
        headerView = LayoutInflater.from(this).inflate(R.layout.header_my_release_result_detail, null, false);
        headImageView = headerView.findViewById(R.id.head_image);
        userNameView = headerView.findViewById(R.id.user_name_text);
        nameView = headerView.findViewById(R.id.result_name);
        scoreView = headerView.findViewById(R.id.score_text);
        descriptionView = headerView.findViewById(R.id.description_text);
        calorieView = headerView.findViewById(R.id.calorie_text);
        timeView = headerView.findViewById(R.id.time_text);

        calorieLayout = headerView.findViewById(R.id.calorie_layout);

        nativeImageView = headerView.findViewById(R.id.similar_image_0);
        imageView = headerView.findViewById(R.id.similar_image_1);

        searchView = headerView.findViewById(R.id.search_text);
        searchView.setOnClickListener(this);

        bannerAdContainer = headerView.findViewById(R.id.tt_banner_container);
        feedAdContainer = headerView.findViewById(R.id.feed_container);
        expressAdContainer = headerView.findViewById(R.id.tt_express_container);
        // adNative is created here so the banner and express loaders, which onCreate runs after
        // initViews, can use it.
        adNative = AdManager.get().createAdNative(this);

        swipeRefreshView = findViewById(R.id.swipe_refresh);
        swipeRefreshView.setColorSchemeResources(R.color.colorPrimary,android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark, android.R.color.holo_purple
        );
        swipeRefreshView.setItemCount(50);
        swipeRefreshView.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        //为刷新布局添加监听事件
        swipeRefreshView.setOnRefreshListener(this);
        listView = findViewById(R.id.swipe_list);
        // The header is passed as not selectable, so taps on it are not treated as list item
        // clicks; its own child views keep their click listeners.
        listView.addHeaderView(headerView, null, false);
    }

    /**
     * Loads one feed ad through KsAdSDK for a fixed scene id and adds its view straight to the
     * feed container. Unlike the other two slots there is no render callback. A load error only
     * logs, which leaves the container cleared.
     */
    private void loadFeedAd(){

        feedAdContainer.removeAllViews();
        KsScene scene = new KsScene.Builder(6361000236L).adNum(1).build();
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e("MyReleaseResult", "onError：" + code + "，" + msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> ksFeedAds) {
                if (ksFeedAds == null || ksFeedAds.isEmpty()){
                    return;
                }
                // 只取一个广告
                KsFeedAd ksFeedAd = ksFeedAds.get(0);
                ksFeedAd.setAdInteractionListener(new KsFeedAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onDislikeClicked() {
                        // A dislike removes the feed ad from the header.
                        feedAdContainer.removeAllViews();
                    }

                    @Override
                    public void onDownloadTipsDialogShow() {

                    }

                    @Override
                    public void onDownloadTipsDialogDismiss() {

                    }
                });
                feedAdContainer.addView(ksFeedAd.getFeedView(MyReleaseResultDetailActivity.this));
            }
        });
    }

    /**
     * Routes taps by view id; only the four views registered in initViews reach it.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.image_back://返回
                finish();
                break;
            case R.id.delete_button://删除
                showDeleteDialog();
                break;
            case R.id.submit_comment://提交
                submitComment();
                break;
            case R.id.search_text:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = null;
                // With no stored reference URL, which includes every tap before the result has
                // loaded, a web search for resultName opens instead; when both are empty the
                // search term is empty.
                if (TextUtils.isEmpty(baikeUrl)){
                    content_url = Uri.parse("https://www.baidu.com/s?wd="+resultName);
                } else {
                    content_url = Uri.parse(baikeUrl);
                }
                intent.setData(content_url);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still showing is closed with the screen, and pending messages dropped.
        if (loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        // A null field means that slot never loaded an ad, so there is nothing to destroy.
        if (bannerAd != null){
            bannerAd.destroy();
        }
        if (expressAd != null){
            expressAd.destroy();
        }
        System.gc();
    }

    /**
     * A pull reloads the result, and through it the comments, via the 1000 message. The swipe
     * spinner is stopped at once, so progress is shown only by the loading dialog.
     */
    @Override
    public void onRefresh() {
        Message message = new Message();
        message.arg1 = 1000;
        handler.sendMessage(message);
        swipeRefreshView.setRefreshing(false);
    }

    /**
     * Created with no arguments in initData on the main thread, so it is bound to that thread's
     * looper and the dialog and reload steps it triggers always run on the UI thread, whichever
     * thread posted the message.
     */
    private class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                case 1000:
                    loadResult();
                    break;
                case 1002:
                    loadComments();
                    break;
                case 1003:
                    // isFinishing is checked so the dialog is not shown over a screen that is
                    // closing, such as one the delete has just finished.
                    if (!isFinishing() && loadingDialog != null){
                        loadingDialog.show();
                    }
                    break;
                case 1004:
                    // Dismissing only a showing dialog makes an extra 1004 harmless; loadResult
                    // and then loadComments can send two 1003 messages before a single 1004
                    // arrives.
                    if (loadingDialog != null && loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
