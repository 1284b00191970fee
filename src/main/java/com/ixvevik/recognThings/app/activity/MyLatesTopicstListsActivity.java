/*
 * Lists the current user's collected topics, twenty per page, newest first, and opens
 * MyLatesTopicsDetailActivity for a tapped row with its id, type and content as extras. Pull
 * refresh and load-more post TopicsHandler messages 1000 and 1001, both of which call loadTopics.
 * loadTopics queues 1002 to show the dialog, queries CollectTopic by user name, then queues 1003
 * to hide it and merges the rows into topics, the list shared with the adapter. page holds how
 * many pages are already shown and sets the skip offset for load-more.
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
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.adapter.LatesTopicsListAdapter;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.model.CollectTopic;
import com.ixvevik.recognThings.app.model.LatesTopicsItemModel;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MyLatesTopicstListsActivity extends Activity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshView.OnLoadMoreListener, View.OnClickListener {

    private ImageView backButton = null;
    private SwipeRefreshView refreshLayout = null;
    private ListView listView = null;
    private LatesTopicsListAdapter adapter = null;
    private ArrayList<LatesTopicsItemModel> topics = null;
    private Dialog loadingDialog = null;
    private TopicsHandler handler = null;
    /**
     * Trace: the first load shows rows 0–19 with page 1; load-more skips 1*20 = 20, fetches rows
     * 20–39 and sets page to 2; the next skip is 40. A refresh resets page to 1.
     */
    private int page = 1;


    private void loadTopics(final boolean isLoadMore) {
        // 显示加载对话框
        Message handlerMessage = new Message();
        // The dialog show is queued rather than called directly, so it runs once the handler
        // reaches it.
        handlerMessage.arg1 = 1002;
        handler.sendMessage(handlerMessage);
            if(!isLoadMore){
                // A refresh always starts from the first page.
                page = 1;
            }
            //显示最新收藏的帖子
            BmobQuery<CollectTopic> query = new BmobQuery<>();
            query.order("-createdAt");
            // Page size 20 must match the multiplier in setSkip, or load-more would skip or repeat
            // rows.
            query.setLimit(20);
            //跳过之前的页数
            if (isLoadMore) {
                query.setSkip(page * 20);
            }
            // Only collection records saved under the current session's user name are returned.
            query.addWhereEqualTo("user_name",UserSession.getUserName(this));
            query.findObjects(new FindListener<CollectTopic>() {
                @Override
                public void done(List<CollectTopic> list, BmobException e) {
                    Message handlerMessage = new Message();
                    // The dialog hide is queued on success and failure alike.
                    handlerMessage.arg1 = 1003;
                    handler.sendMessage(handlerMessage);
                    if(e == null){
                        // An empty load-more changes nothing. page does not advance, so the next
                        // load-more retries the same offset. A refresh that returns nothing empties
                        // the list.
                        if(list.size()>0 || !isLoadMore){
                            if(isLoadMore){
                                page += 1;
                            }else{
                                // 为下拉刷新清除数据
                                topics.clear();
                           }
                            for(int i=0;i<list.size();i++){
                                // Only the id, type, content and time come from the record; the
                                // other display fields are set to empty strings rather than left
                                // unset.
                                LatesTopicsItemModel topic = new LatesTopicsItemModel();
                                topic.setChecked(false);
                                topic.setObjectId(list.get(i).getObjectId());
                                topic.setData_type(list.get(i).getData_type());
                                topic.setContent(list.get(i).getContent());
                                topic.setRelease_time(list.get(i).getCreatedAt());
                                topic.setPicUrl("");
                                topic.setUserName("");
                                topic.setLikeCount("");
                                topic.setCommentCount("");
                                topic.setUserId("");
                                topic.setUserAvatar("");

                                // Rows are appended, so load-more results follow the rows already
                                // shown.
                                topics.add(topic);
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }else{
                        // Failure is only logged; the list and page stay as they were.
                        Log.e("MyLatesTopicstLists","失败："+e.getMessage() + "," + e.getErrorCode());
                    }
                }
            });


    }

    private void initData() {
        // The dialog text comes from the string_loading_more resource and is used for refreshes
        // too.
        loadingDialog = Progress.createDialog(this, getString(R.string.string_loading_more));
        handler = new TopicsHandler();

        topics = new ArrayList<>();
        adapter = new LatesTopicsListAdapter(this, topics);
        listView.setAdapter(adapter);
        // The first load is a refresh, so it clears and fills the list from page one.
        loadTopics(false);
    }
    private void initViews() {
        backButton = findViewById(R.id.imgback);
        backButton.setOnClickListener(this);
        refreshLayout = findViewById(R.id.topics_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent,
                android.R.color.holo_blue_bright,R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,android.R.color.holo_red_dark,
                android.R.color.holo_purple);
        // The count passed here is independent of the page size of 20 used by loadTopics.
        refreshLayout.setItemCount(20);
        refreshLayout.measure(0, 0);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        listView = findViewById(R.id.push_list);
        // Item clicks are handled by onItemClick below.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onLoadMore() {
        Message handlerMessage = new Message();
        handlerMessage.arg1 = 1001;
        handler.sendMessage(handlerMessage);
        // The loading indicator is cleared right away; the dialog shows progress instead.
        refreshLayout.setLoading(false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.imgback) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_lates_topicst_lists);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unlike the detail screen, queued handler messages are not removed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        System.gc();
    }


        @Override
        public void onItemClick (AdapterView < ? > adapterView, View view,int position, long id){
            // No header views are added in this activity, so index equals position here;
            // subtracting the header count keeps the mapping right if headers are added.
            int index = position - listView.getHeaderViewsCount();
            // These checks together keep index inside 0 to size-1 before topics.get.
            if (!topics.isEmpty()) {
                if (topics.size() > index) {
                    if (index > -1) {
                        LatesTopicsItemModel item = topics.get(index);
                        if (item != null) {
                            Intent intent = new Intent(this, MyLatesTopicsDetailActivity.class);
                            // Extra keys must match the ones MyLatesTopicsDetailActivity reads in
                            // its initData.
                            intent.putExtra("LATES_TOPICS_ID", item.getObjectId());
                            intent.putExtra("LATES_TOPICS_TYPE", item.getData_type());
                            intent.putExtra("LATES_TOPICS_CONTENT", item.getContent());
                            startActivity(intent);
                        }
                    }
                }
            }
        }

        @Override
        public void onRefresh () {
            Message handlerMessage = new Message();
            handlerMessage.arg1 = 1000;
            handler.sendMessage(handlerMessage);
            // Hides the swipe spinner as soon as the refresh is queued.
            refreshLayout.setRefreshing(false);
        }

        /**
         * Created in initData on the thread running onCreate, so loadTopics and the dialog calls
         * run on that thread's looper.
         */
        private class TopicsHandler extends Handler {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.arg1) {
                    // 刷新
                    case 1000: {
                        loadTopics(false);
                    }
                    break;
                    // 加载更多
                    case 1001: {
                        loadTopics(true);
                    }
                    break;
                    // 显示加载对话框
                    case 1002: {
                        // Not shown while the activity is finishing.
                        if (!isFinishing() && loadingDialog != null) {
                            loadingDialog.show();
                        }
                    }
                    break;
                    // 关闭加载对话框
                    case 1003: {
                        // Dismisses only a showing dialog, so extra 1003 messages do nothing.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
                }
            }
        }
    }
