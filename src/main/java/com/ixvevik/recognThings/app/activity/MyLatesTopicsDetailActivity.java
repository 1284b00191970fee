/*
 * Shows one collected topic: its type and text sit in a list header, the comments saved for it
 * fill the list, an input posts a new comment, a button deletes the collection record, and two
 * express ads can appear in the header. onCreate runs initViews, then initData, which reads the
 * intent extras and queues the first comment load; ads load afterwards when enabled. Loading and
 * the progress dialog run through DetailHandler messages keyed by arg1: 1000 and 1002 lead to
 * loadComments, 1003 shows the dialog and 1004 hides it. The comments list is shared with
 * CommentListAdapter, and every reload clears it and refills it from the query result.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.ixvevik.recognThings.app.R;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixvevik.recognThings.app.adapter.CommentListAdapter;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.model.CollectTopic;
import com.ixvevik.recognThings.app.model.CommentLists;
import com.ixvevik.recognThings.app.model.CommentItem;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.tools.AdManager;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Implements the click and refresh listeners itself, so initViews registers this activity for the
 * back, collect and submit buttons and for the swipe layout.
 */
public class MyLatesTopicsDetailActivity extends Activity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{

    private TextView typeText;
    private TextView contentText;
    private ImageView backButton = null;
    private TextView collectButton = null;
    /**
     * Object id from the "LATES_TOPICS_ID" extra; used as the detailId filter for comments, as
     * detailId on new comments and as the record id that removeCollection deletes. It stays ""
     * when the extra is absent.
     */
    private String topicId = "";
    private SwipeRefreshView refreshLayout = null;
    private ListView listView = null;
    private CommentListAdapter commentAdapter = null;
    /**
     * Backing list handed to commentAdapter in initData; it is changed in place, so each change
     * must be followed by notifyDataSetChanged for the list to redraw.
     */
    private ArrayList<CommentItem> comments = null;
    private EditText commentInput = null;
    private Button submitButton = null;
    private DetailHandler handler = null;
    private Dialog loadingDialog = null;
    //广告位容器
    private FrameLayout bannerContainer;
    private FrameLayout nativeContainer;
    //穿山甲广告
    private TTAdNative adLoader;
    /**
     * Set only when a native load returns at least one ad; held so onDestroy can destroy it.
     */
    private TTNativeExpressAd nativeAd;
    /**
     * Same role as nativeAd for the banner slot; null until a banner load returns an ad.
     */
    private TTNativeExpressAd bannerAd;
    /**
     * Scrolls with the comments because it is the list's header; it holds the topic text and both
     * ad containers.
     */
    private View headerView;

    private void initViews() {
        backButton = findViewById(R.id.imgback);
        backButton.setOnClickListener(this);
        collectButton = findViewById(R.id.btn_collect);
        collectButton.setOnClickListener(this);
        commentInput = findViewById(R.id.comment_input);
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);

        //额外头部
        headerView = LayoutInflater.from(this).inflate(R.layout.topic_detail_header,null,false);
        // Looked up through headerView rather than the activity, because the inflated header is
        // not yet part of the activity's view tree.
        typeText = headerView.findViewById(R.id.tv_type);
        contentText = headerView.findViewById(R.id.tv_content);
        bannerContainer = headerView.findViewById(R.id.banner_container);
        nativeContainer = headerView.findViewById(R.id.native_ad_container);

        // Created even when ads are disabled; only the load calls in onCreate depend on AdConfig.
        adLoader = AdManager.get().createAdNative(this);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_blue_bright,R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        refreshLayout.setItemCount(50);
        // Runs a measure pass with zero specs before the first layout.
        refreshLayout.measure(0, 0);
        refreshLayout.setOnRefreshListener(this);

        listView = findViewById(R.id.my_list_view);
        // Added here, before initData sets the adapter; passing false for selectable keeps taps on
        // the header from counting as list item clicks.
        listView.addHeaderView(headerView,null,false);

    }


/**
 * 加载banner
 * */
    private void loadBannerAd(){
        //remove previous ad
        bannerContainer.removeAllViews();
        // Asks for up to two banner ads; the load callback keeps one of them at random.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_BANNER_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setExpressViewAcceptedSize(640,0)
                .setImageAcceptedSize(640,320)
                .build();

        adLoader.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("MyLatesTopicsDetail", "load error : " + code + ", " + message);
                // Clears the container so no earlier ad stays visible after a failed load.
                bannerContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result returns early, leaving the container empty (cleared at the start
                // of the load) and bannerAd as it was.
                if (ads == null || ads.size() == 0){
                    return;
                }
                Random random = new Random();
                // With two ads returned, nextInt(2) gives 0 or 1; with one ad the index is always
                // 0.
                int index = random.nextInt(ads.size());
                bannerAd = ads.get(index);
                // The ad not picked is destroyed at once.
                AdManager.destroyAllBut(ads, bannerAd);
                bindBannerAd(bannerAd);
                // The ad view is not added here; bindBannerAd adds it to the container from
                // onRenderSuccess.
                bannerAd.render();
            }
        });
    }

    private void loadNativeAd(){
        //remove previous ad
        nativeContainer.removeAllViews();
        // Same request shape as the banner: up to two ads, one kept at random.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("YOUR_NATIVE_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(2)
                .setExpressViewAcceptedSize(640,0)
                .setImageAcceptedSize(640,320)
                .build();

        adLoader.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("MyLatesTopicsDetail", "load error : " + code + ", " + message);
                // Clears any earlier native ad after a failed load.
                nativeContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Nothing is kept or rendered when no ad comes back.
                if (ads == null || ads.size() == 0){
                    return;
                }
                Random random = new Random();
                int index = random.nextInt(ads.size());
                // Held for onDestroy, like bannerAd; the ad not picked is destroyed at once.
                nativeAd = ads.get(index);
                AdManager.destroyAllBut(ads, nativeAd);
                bindNativeAd(nativeAd);
                nativeAd.render();
            }
        });
    }

    /**
     * 设置广告的交互监听
     * @param ad
     */
    private void bindNativeAd(TTNativeExpressAd ad) {
        //设置广告交互监听回调

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("MyLatesTopicsDetail", "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("MyLatesTopicsDetail", "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail ");
            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("ExpressView", "render suc ");
                Log.i("MyLatesTopicsDetail", "渲染成功");
                // Clearing first means a second render success replaces the view instead of
                // stacking two.
                nativeContainer.removeAllViews();
                nativeContainer.addView(view);
            }
        });
        //dislike设置
        setNativeDislike(ad, false);
        // The download listener only applies to ads whose interaction type is a download; every
        // other ad is finished once the render and dislike callbacks are set.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }


        // Each download callback only logs; no UI changes with download progress.
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.i("MyLatesTopicsDetail", "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("MyLatesTopicsDetail", "下载中，点击暂停");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("MyLatesTopicsDetail", "下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("MyLatesTopicsDetail", "下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i("MyLatesTopicsDetail", "安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i("MyLatesTopicsDetail", "点击安装");
            }
        });

    }
    /**
     * Mirrors bindNativeAd, but renders into bannerContainer and wires its dislike through
     * setBannerDislike.
     */
    private  void  bindBannerAd(TTNativeExpressAd ad){
        //设置广告交互监听回调
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("MyLatesTopicsDetail", "广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Log.i("MyLatesTopicsDetail", "广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView", "render fail ");
            }
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("ExpressView", "render suc ");
                Log.i("MyLatesTopicsDetail", "渲染成功");
                // Replaces whatever is in the banner slot with the freshly rendered view.
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        //dislike设置
        setBannerDislike(ad, false);
        // Non-download ads skip the download listener.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }


        ad.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onIdle() {
                Log.i("MyLatesTopicsDetail", "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }


            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("MyLatesTopicsDetail", "下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("MyLatesTopicsDetail", "下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i("MyLatesTopicsDetail", "安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i("MyLatesTopicsDetail", "点击安装");
            }
        });
    }

    /**
     * 设置广告的不喜欢回调
     * @param ad
     * @param customStyle
     */
       private void setNativeDislike(TTNativeExpressAd ad, boolean customStyle) {
        // Registers the dislike dialog against this activity.
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //移除广告
               nativeContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i("MyLatesTopicsDetail", "点击取消");
            }
        });
    }

    private void setBannerDislike(TTNativeExpressAd ad, boolean customStyle) {
        // Same dislike handling as setNativeDislike, applied to the banner slot.
        ad.setDislikeCallback(this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //移除广告
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i("MyLatesTopicsDetail", "点击取消");
            }
        });
    }


    //请求评论
    private void requestComments() {
        // Does not query directly; it queues message 1002 so loadComments runs later from
        // DetailHandler on the handler's thread.
        Message handlerMessage = new Message();
        handlerMessage.arg1 = 1002;
        handler.sendMessage(handlerMessage);
    }

    //加载评论
    private void loadComments() {
        //显示dialog
        Message handlerMessage = new Message();
        // Queues the dialog show ahead of the query, so the dialog appears once the handler
        // reaches it.
        handlerMessage.arg1 = 1003;
        handler.sendMessage(handlerMessage);

        // The list is emptied before the query starts, so it stays empty while waiting and remains
        // empty if the query fails.
        comments.clear();
        commentAdapter.notifyDataSetChanged();
        //加载评论
        BmobQuery<CommentLists> query = new BmobQuery<>();
        // Matches comments whose detailId equals topicId; the leading minus in the order sorts
        // createdAt descending, newest first.
        query.addWhereEqualTo("detailId",topicId);
        query.order("-createdAt");
        query.findObjects(new FindListener<CommentLists>() {
            @Override
            public void done(List<CommentLists> list, BmobException e) {
                if(e == null){
                    Message handlerMessage=new Message();
                    // The dialog hide is queued before the rows are copied, so it runs after this
                    // callback returns.
                    handlerMessage.arg1 = 1004;
                    handler.sendMessage(handlerMessage);
                    // Each server row is copied into a new CommentItem in result order, which
                    // keeps newest first.
                    for(int i=0;i<list.size();i++){
                      CommentItem item = new CommentItem();
                        item.setObjectId(list.get(i).getObjectId());
                        item.setUserName(list.get(i).getComment_username());
                        item.setUserId(list.get(i).getComment_user_id());
                        item.setContent(list.get(i).getCommentContent());
                        item.setCreatedAt(list.get(i).getCreatedAt());
                      comments.add(item);
                    }
                    commentAdapter.notifyDataSetChanged();
                }else{
                    Message handlerMessage=new Message();
                    // On failure the dialog is still hidden and the list stays empty from the
                    // earlier clear.
                    handlerMessage.arg1 = 1004;
                    handler.sendMessage(handlerMessage);
                    Toast.makeText(MyLatesTopicsDetailActivity.this, "获取失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    //取消收藏
    private void removeCollection() {
        Message handlerMessage = new Message();
        handlerMessage.arg1 = 1003;
        handler.sendMessage(handlerMessage);

        // A new CollectTopic object is used only to issue a delete by topicId; no fields are read
        // from it.
        CollectTopic topic = new CollectTopic();
        topic.delete(topicId, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                //销毁dialog
                Message handlerMessage = new Message();
                handlerMessage.arg1 = 1004;
                handler.sendMessage(handlerMessage);
                if(e == null){
                    Toast.makeText(MyLatesTopicsDetailActivity.this, "成功", Toast.LENGTH_SHORT).show();
                    // On success the screen closes; the dialog hide queued above is then blocked
                    // by nothing, and onDestroy drops any messages still queued.
                    finish();
                }else{
                    // On failure the screen stays open so the user can retry.
                    Toast.makeText(MyLatesTopicsDetailActivity.this, "失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }




    private void submitComment() {
        // Only a zero-length input is rejected; text made only of spaces passes and is saved.
        if(TextUtils.isEmpty(commentInput.getText().toString())){
            Toast.makeText(this,"评论不能为空",Toast.LENGTH_SHORT).show();
        }else{
            //显示dialog
            Message handlerMessage = new Message();
            handlerMessage.arg1 = 1003;
            handler.sendMessage(handlerMessage);

            CommentLists commentLists = new CommentLists();
            // Links the new comment to this topic through the same id that loadComments filters
            // on.
            commentLists.setDetailId(topicId);
            // Author name and id come from UserSession at the moment of posting.
            commentLists.setComment_username(UserSession.getUserName(this));
            commentLists.setComment_user_id(UserSession.getUserId(this));
            commentLists.setCommentContent(commentInput.getText().toString() + "");

            commentLists.save(new SaveListener<String>() {
                @Override
                public void done(String s, BmobException e) {
                    //销毁dialog
                    Message handlerMessage = new Message();
                    handlerMessage.arg1 = 1004;
                    // Trace on success: this queues 1004, then loadComments queues 1003, so the
                    // handler hides the dialog and immediately shows it again for the reload.
                    handler.sendMessage(handlerMessage);
                    if(e == null){
                        Toast.makeText(MyLatesTopicsDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                        loadComments();
                        // Input is cleared only after a successful save; on failure the typed text
                        // remains.
                        commentInput.setText("");
                    }else{
                        Toast.makeText(MyLatesTopicsDetailActivity.this, "评论失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    private void initData() {
        // Created before any message can ask to show it; the handler checks for null in any case.
        loadingDialog = Progress.createDialog(this,getString(R.string.string_process_dialog));
        if(getIntent() != null){
            if(getIntent().getExtras() != null){
                // Each extra falls back to "" when missing, so the header shows empty text rather
                // than failing.
                topicId = getIntent().getExtras().getString("LATES_TOPICS_ID","");
                typeText.setText(getIntent().getExtras().getString("LATES_TOPICS_TYPE",""));
                contentText.setText(getIntent().getExtras().getString("LATES_TOPICS_CONTENT",""));
            }
        }
        // Created in initData, so it binds to the looper of the thread running onCreate.
        handler = new DetailHandler();
        comments = new ArrayList<CommentItem>();
        commentAdapter = new CommentListAdapter(this,comments);
        // The adapter is attached after addHeaderView in initViews, keeping the header in place.
        listView.setAdapter(commentAdapter);

        // The first load goes through the handler like a pull refresh does.
        requestComments();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case  R.id.imgback:{
                finish();
            }
            break;
            case R.id.btn_collect:{
                // An empty user name counts as logged out: the login screen opens and no delete is
                // sent.
                if(TextUtils.isEmpty(UserSession.getUserName(this))){
                    startActivity(new Intent(this,LoginActivity.class));
                    Toast.makeText(this,"请先登录！",Toast.LENGTH_SHORT).show();
                }else{
                    removeCollection();
                }
            }
            break;
            case R.id.submit_button:{
                // Last case, so no break is needed.
                submitComment();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the window feature can't be requested after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_lates_topics_detail);
        // initViews runs first because initData writes into the header views and sets the adapter
        // on listView.
        initViews();
        initData();
        // Ads load only when AdConfig allows; without them both containers stay empty.
        if(AdConfig.isAdEnabled()){
            loadBannerAd();
            loadNativeAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still showing is closed with the screen, and pending messages dropped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // A null token removes every queued message, so no handler case runs against a destroyed
        // screen.
        handler.removeCallbacksAndMessages(null);
        // Each ad is destroyed only if a load actually kept one.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if(bannerAd!=null){
            bannerAd.destroy();
        }
        System.gc();

    }

    @Override
    public void onRefresh() {
        // Routed through the handler as message 1000, which re-queues 1002 before any loading
        // happens.
        Message handlerMessage = new Message();
        handlerMessage.arg1 = 1000;
        handler.sendMessage(handlerMessage);
        // The swipe spinner is hidden at once; the progress dialog shows the reload instead.
        refreshLayout.setRefreshing(false);
    }

    /**
     * Every arg1 code used by this screen is handled here; any other value is ignored.
     */
    private class DetailHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1){
                // 刷新
                case 1000:{
                    requestComments();
                }
                break;
                // 加载评论
                case 1002:{
                    loadComments();
                }
                break;
                // 显示dialog
                case 1003:{
                    // Skips showing the dialog when the activity is finishing, for example after
                    // removeCollection calls finish.
                    if (!isFinishing() && loadingDialog != null) {
                        loadingDialog.show();
                    }
                }
                break;
                // 销毁dialog
                case 1004:{
                    // Dismisses only a showing dialog, so a repeated 1004 does nothing.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                break;
            }
        }
    }
}
