/*
 * Shows one topic passed in through the launching intent, lists its comments from the Bmob backend
 * newest first, and lets the user post a comment or save the topic to a collection. onCreate finds
 * the views, reads the intent extras and starts the first comment load; pull-to-refresh and each
 * successful comment post reload the list. Showing and dismissing the progress dialog, and the
 * reloads started by refresh and initData, are sent as messages to a Handler keyed on arg1, so
 * they run in queue order on the thread that created it. When ads are enabled, a banner and a feed
 * express ad are requested, one of each kind is picked and rendered into containers inside the
 * list header, and the picked ones are destroyed in onDestroy.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ixvevik.recognThings.app.R;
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
 * 类描述：最新话题详情
 */
public class LatesTopicsDetailActivity extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Inflated list header holding the topic type and content text plus both ad containers, so
     * they scroll with the comments instead of staying fixed.
     */
    private View headerView;
    private ImageView backButton = null;
    private TextView collectButton = null;
    private TextView topicTypeText;
    private TextView topicContentText;
    /**
     * Id of the shown topic, read from the intent extras; comments are queried and saved under it
     * as detailId.
     */
    private String topicId = "";
    private SwipeRefreshView refreshView = null;
    private ListView listView = null;
    private CommentListAdapter adapter = null;
    /**
     * Same list object the adapter was built with, so fetchComments fills it in place and only has
     * to call notifyDataSetChanged.
     */
    private ArrayList<CommentItem> commentList = null;
    private EditText commentInput = null;
    private Button submitButton = null;

    //banner广告
    private FrameLayout bannerContainer;
    /**
     * The banner ad picked from the loaded batch, kept so onDestroy can destroy it; it stays null
     * if loading fails or returns nothing.
     */
    private TTNativeExpressAd bannerAd;

    //nativeExpress广告
    private FrameLayout feedContainer;
    /**
     * Same role for the feed ad picked in loadFeedAd.
     */
    private TTNativeExpressAd feedAd;

    /**
     * Ad loader made once in initViews and shared by loadBannerAd and loadFeedAd, so both must run
     * after initViews.
     */
    private TTAdNative mTTAdNative;

    /**
     * Dispatches on msg.arg1 rather than msg.what: 1000 and 1002 start a comment reload, 1003
     * shows the progress dialog and 1004 dismisses it. It is created with no Looper argument in
     * initData, so it is bound to the thread running onCreate, the UI thread.
     */
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000:
                    // 1000 does not fetch directly; loadComments posts 1002, so a refresh reaches
                    // fetchComments after a second pass through the queue.
                    loadComments();
                    break;

                case 1002:
                    fetchComments();
                    break;

                case 1003:
                    // The isFinishing check keeps a late show message from opening the dialog on a
                    // screen that is closing.
                    if (!isFinishing() && progressDialog != null) {
                        progressDialog.show();
                    }
                    break;
                case 1004:
                    // A dismiss sent while the dialog is not open does nothing, so extra 1004
                    // messages are harmless.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private UiHandler handler = null;
    /**
     * Created in initData with the loading text and shared by every operation that sends 1003 and
     * 1004.
     */
    private Dialog progressDialog = null;

    /**
     * 初始化视图控件
     *
     */
    private void initViews() {
        // Back, collect and submit all route to onClick, which tells them apart by view id.
        backButton = (ImageView)findViewById(R.id.detail_back);
        backButton.setOnClickListener(this);
        collectButton = (TextView)findViewById(R.id.detail_collect);
        collectButton.setOnClickListener(this);
        commentInput = (EditText)findViewById(R.id.detail_comment);
        submitButton = (Button)findViewById(R.id.detail_submit);
        submitButton.setOnClickListener(this);

        headerView = LayoutInflater.from(this).inflate(R.layout.latest_topics_detail_list_item, null, false);
        topicTypeText = (TextView)headerView.findViewById(R.id.topic_type);
        topicContentText = (TextView)headerView.findViewById(R.id.topic_content);

        // The ad containers live in the header, not the activity layout, hence the lookups on
        // headerView.
        bannerContainer=(FrameLayout)headerView.findViewById(R.id.detail_express_banner_container);
        feedContainer=(FrameLayout)headerView.findViewById(R.id.detail_express_banner_ad_container);
        //step2:创建TTAdNative对象
        mTTAdNative = AdManager.get().createAdNative(this);

        refreshView = (SwipeRefreshView)findViewById(R.id.detail_comment_list_view);
        refreshView.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_blue_bright, R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        refreshView.setItemCount(50);
        refreshView.measure(0, 0);
        refreshView.setOnRefreshListener(this);

        listView = (ListView)findViewById(R.id.detail_refresh_list_view);
        // The header is added before initData calls setAdapter, an order older Android versions
        // require; false makes the header unselectable, so taps on it are not list item clicks.
        listView.addHeaderView(headerView, null, false);

    }

    /**
     * Requests up to two banner ads; results arrive asynchronously in the listener below, and the
     * ad view is attached only later in onRenderSuccess.
     */
    private void loadBannerAd(){
        //step4:移除之前的显示的广告内容
        bannerContainer.removeAllViews();
        //step3:创建广告请求参数AdSlot
        AdSlot adSlot= new AdSlot.Builder()
                //广告位id
                .setCodeId("YOUR_BANNER_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(2)
                //模版广告期望的大小
                .setExpressViewAcceptedSize(640, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        // On success one ad is chosen at random, the others go to AdManager.destroyAllBut, and the
        // chosen one is bound to its listeners before render is called.
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            //请求失败回调
            @Override
            public void onError(int code, String message) {
                // On error any earlier ad view is removed, so the container is left empty rather
                // than stale.
                bannerContainer.removeAllViews();
                Log.e("LatesTopicsDetail", "load error : " + code + ", " + message);
            }

            //请求成功回调
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty batch returns early, leaving bannerAd null and the container
                // already cleared.
                if (ads == null || ads.size() == 0){
                    return;
                }
                //随机取出其中一条广告数据展示
                Random ran = new Random();
                // Up to two ads are requested, so index is 0 or 1. Only the picked ad is kept,
                // bound and later destroyed in onDestroy; the other is destroyed here.
                int index = ran.nextInt(ads.size());
                bannerAd=ads.get(index);
                AdManager.destroyAllBut(ads, bannerAd);
                bindBannerAd(bannerAd);
                bannerAd.render();
            }
        });
    }

    /**
     * Mirrors loadBannerAd for the feed slot, using loadNativeExpressAd, feedContainer and the
     * feed binding and dislike methods.
     */
    private void loadFeedAd(){
        //step4:移除之前的显示的广告内容
        feedContainer.removeAllViews();
        //step3:创建广告请求参数AdSlot
        AdSlot adSlot= new AdSlot.Builder()
                //广告位id
                .setCodeId("YOUR_FEED_CODE_ID")
                .setSupportDeepLink(true)
                .setAdCount(2)
                //模版广告期望的大小
                .setExpressViewAcceptedSize(640, 0)
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            //请求失败回调
            @Override
            public void onError(int code, String message) {
                feedContainer.removeAllViews();
                Log.e("LatesTopicsDetail", "load error : " + code + ", " + message);
            }

            //请求成功回调
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0){
                    return;
                }
                //随机取出其中一条广告数据展示
                Random ran = new Random();
                // nextInt(size) yields 0 to size minus 1, so with two ads the pick is 0 or 1 and
                // with one ad it is always 0.
                int index = ran.nextInt(ads.size());
                feedAd=ads.get(index);
                // As with the banner, the ad not picked is destroyed here.
                AdManager.destroyAllBut(ads, feedAd);
                bindFeedAd(feedAd);
                feedAd.render();
            }
        });
    }

    //信息流
    private void bindFeedAd(TTNativeExpressAd ad){
        //绑定广告操作
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            //广告被点击
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("LatesTopicsDetail", "广告被点击");
            }

            //广告展示
            @Override
            public void onAdShow(View view, int type) {
                Log.i("LatesTopicsDetail", "广告展示");
            }

            //广告渲染失败
            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail ");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("ExpressView","render suc ");
                //渲染成功后添加到布局中
                Log.i("LatesTopicsDetail", "渲染成功");
                // Clearing first keeps a single ad view in the container even if render succeeds
                // more than once.
                feedContainer.removeAllViews();
                feedContainer.addView(view);
            }
        });
        //dislike设置
        setFeedDislike(ad,false);

        //可选，下载监听器设置下载的状态
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            // Ads that do not download an app get no download listener; the listener attached
            // below only logs each download state.
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.i("LatesTopicsDetail", "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("LatesTopicsDetail", "下载中，点击暂停");
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("LatesTopicsDetail", "下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("LatesTopicsDetail", "下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i("LatesTopicsDetail", "安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i("LatesTopicsDetail", "点击安装");
            }
        });
    }

    /**
     * Same binding as bindFeedAd but targeting bannerContainer and using setBannerDislike; here
     * onDownloadActive logs nothing.
     */
    private void bindBannerAd(TTNativeExpressAd ad){
        //绑定广告操作
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            //广告被点击
            @Override
            public void onAdClicked(View view, int type) {
                Log.i("LatesTopicsDetail", "广告被点击");
            }

            //广告展示
            @Override
            public void onAdShow(View view, int type) {
                Log.i("LatesTopicsDetail", "广告展示");
            }

            //广告渲染失败
            @Override
            public void onRenderFail(View view, String msg, int code) {
                Log.e("ExpressView","render fail ");
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.i("ExpressView","render suc ");
                //渲染成功后添加到布局中
                Log.i("LatesTopicsDetail", "渲染成功");
                bannerContainer.removeAllViews();
                bannerContainer.addView(view);
            }
        });
        //dislike设置
        setBannerDislike(ad,false);

        //可选，下载监听器设置下载的状态
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Log.i("LatesTopicsDetail", "点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("LatesTopicsDetail", "下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Log.i("LatesTopicsDetail", "下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Log.i("LatesTopicsDetail", "安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Log.i("LatesTopicsDetail", "点击安装");
            }
        });
    }
    //为信息流设置显示Dislike逻辑
    private void setFeedDislike(final TTNativeExpressAd ad,boolean showBack) {
        // Choosing a dislike reason only empties feedContainer; feedAd stays set and is still
        // destroyed in onDestroy.
        ad.setDislikeCallback(LatesTopicsDetailActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
                feedContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i("LatesTopicsDetail", "点击取消");
            }
        });
    }

    //为banner设置显示Dislike逻辑
    private void setBannerDislike(final TTNativeExpressAd ad,boolean showBack) {
        // Banner counterpart: a dislike clears bannerContainer while bannerAd is kept for
        // onDestroy.
        ad.setDislikeCallback(LatesTopicsDetailActivity.this, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value, boolean enforce) {
                //用户选择不喜欢原因后，移除广告展示
                bannerContainer.removeAllViews();
            }

            @Override
            public void onCancel() {
                Log.i("LatesTopicsDetail", "点击取消");
            }
        });
    }

    /**
     *
     * 加载评论列表
     * */
    private void loadComments(){
        // Only queues message 1002; the fetch runs when the handler handles it, so a caller such
        // as initData returns before any query starts.
        Message msg = new Message();
        msg.arg1 = 1002;
        handler.sendMessage(msg);
    }

    /**
     * 获取评论列表
     * */
    private void fetchComments(){

        // The show message is queued before the query, and both callback branches queue 1004, so
        // the dialog closes whether the query succeeds or fails.
        Message msg = new Message();
        msg.arg1 = 1003;
        handler.sendMessage(msg);

        // Emptying the list first makes the old comments disappear while the query runs, and a
        // failed query leaves the list empty.
        commentList.clear();
        adapter.notifyDataSetChanged();

        //查询評論
        BmobQuery<CommentLists> query = new BmobQuery<CommentLists>();
        // Filters on detailId equal to topicId; the minus prefix in order sorts by createdAt
        // descending, newest first.
        query.addWhereEqualTo("detailId",topicId);
        query.order("-createdAt");

        query.findObjects(new FindListener<CommentLists>() {

            @Override
            public void done(List<CommentLists> list, BmobException e) {
                if(e == null){
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    handler.sendMessage(msg);
                    // Each result is copied field by field into a CommentItem and appended; with
                    // three results, commentList ends with three items in the same newest-first
                    // order.
                    for (int i = 0; i < list.size(); i++) {

                        CommentItem item = new CommentItem();
                        item.setObjectId(list.get(i).getObjectId());
                        item.setUserName(list.get(i).getComment_username());
                        item.setUserId(list.get(i).getComment_user_id());
                        item.setContent(list.get(i).getCommentContent());
                        item.setCreatedAt(list.get(i).getCreatedAt());
                        commentList.add(item);

                    }

                    // One notify after the loop redraws the list once rather than per item.
                    adapter.notifyDataSetChanged();

                }
                else{
                    Message msg = new Message();
                    msg.arg1 = 1004;
                    handler.sendMessage(msg);
                    Toast.makeText(LatesTopicsDetailActivity.this, "获取失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Saves a CollectTopic built from the session user name and the type and content text
     * currently shown in the header, not from topicId; onClick calls it only after checking that a
     * user name exists.
     */
    private void collectTopic(){
        Message msg = new Message();
        msg.arg1 = 1003;
        handler.sendMessage(msg);
        CollectTopic topic = new CollectTopic();
        topic.setUser_name(UserSession.getUserName(this));
        topic.setData_type(topicTypeText.getText().toString());
        topic.setContent(topicContentText.getText().toString());

        topic.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // The dismiss is queued before the outcome toast, on success and failure alike.
                Message msg = new Message();
                msg.arg1 = 1004;
                handler.sendMessage(msg);
                if(e==null){
                    Toast.makeText(LatesTopicsDetailActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(LatesTopicsDetailActivity.this, "收藏失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    private void submitComment(){

        // TextUtils.isEmpty rejects only zero-length text; anything else is saved unchanged.
        if(TextUtils.isEmpty(commentInput.getText().toString())){
            Toast.makeText(this, "评论不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Message msg = new Message();
        msg.arg1 = 1003;
        handler.sendMessage(msg);
        CommentLists comment = new CommentLists();
        comment.setDetailId(topicId);
        // Author name and id are read from UserSession at submit time.
        comment.setComment_username(UserSession.getUserName(this));
        comment.setComment_user_id(UserSession.getUserId(this));
        // The StringBuffer only copies the input text unchanged.
        StringBuffer sb = new StringBuffer();
        sb.append(commentInput.getText().toString());
        comment.setCommentContent(sb.toString());

        comment.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                Message msg = new Message();
                msg.arg1 = 1004;
                handler.sendMessage(msg);
                // On success the whole list is reloaded by calling fetchComments directly, so the
                // new comment shows in its sorted place, and the input is cleared; on failure the
                // text stays in the box for another try.
                if(e==null){
                    Toast.makeText(LatesTopicsDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
                    fetchComments();
                    commentInput.setText("");

                }else{
                    Toast.makeText(LatesTopicsDetailActivity.this, "评论失败："+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     *  初始化数据
     */
    private void initData() {

        // The dialog is built before anything can send 1003.
        progressDialog = Progress.createDialog(this, getString(R.string.loading));

        // Without extras, topicId and the header text keep their defaults; a missing key reads as
        // an empty string.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            topicId = bundle.getString("LATES_TOPICS_ID", "");
            topicTypeText.setText(bundle.getString("LATES_TOPICS_TYPE", ""));
            topicContentText.setText(bundle.getString("LATES_TOPICS_CONTENT", ""));
        }

        // The handler must exist before loadComments sends to it, and commentList and adapter
        // before fetchComments clears and notifies them.
        handler = new UiHandler();
        commentList = new ArrayList<>();
        adapter = new CommentListAdapter(this, commentList);
        listView.setAdapter(adapter);

        //加载評論列表
        loadComments();

    }

    /**
     * Collect requires a non-empty user name from UserSession; without one it opens LoginActivity
     * and shows a toast instead. Submit goes straight to submitComment.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detail_back:
                LatesTopicsDetailActivity.this.finish();
                break;

            case R.id.detail_collect:
                if(TextUtils.isEmpty(UserSession.getUserName(this))){
                    startActivity(new Intent(LatesTopicsDetailActivity.this, LoginActivity.class));
                    Toast.makeText(this, "请先登录！", Toast.LENGTH_SHORT).show();
                    return;
                }
                collectTopic();
                break;

            case R.id.detail_submit:
                submitComment();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which the platform enforces.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.latest_topics_detail);
        // initViews must run before initData, which writes header text and sets the adapter on
        // views found here, and before the ad loaders, which use mTTAdNative and the containers.
        initViews();
        initData();
        // With ads disabled both containers stay empty and both ad fields stay null, which
        // onDestroy skips.
        if(AdConfig.isAdEnabled()){
            loadBannerAd();
            loadFeedAd();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still showing is closed with the screen, and pending messages dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        // The picked ad of each kind is destroyed here; the others were destroyed at load. An ad
        // that never loaded leaves its field null and is skipped.
        if(feedAd!=null){
            feedAd.destroy();
        }
        if(bannerAd!=null){
            bannerAd.destroy();
        }
        //GC
        System.gc();
    }

    /**
     * The reload goes through message 1000; the spinner is turned off at once, and the progress
     * dialog shown by fetchComments marks the loading instead.
     */
    @Override
    public void onRefresh() {

        Message msg = new Message();
        msg.arg1 = 1000;
        handler.sendMessage(msg);
        refreshView.setRefreshing(false);

    }
}
