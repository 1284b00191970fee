/*
 * Shows a paged feed of published recognition results fetched with BmobQuery. Pull-down refreshes
 * the feed and load-more extends it, and an exit popup can carry a feed ad. Refresh and load-more
 * gestures post action codes to MessageHandler, which runs loadData on the main thread; the query
 * callbacks post codes that show and hide the loading dialog. loadData replaces or extends
 * resultItems, the list given to the adapter, and keeps the next page offset in pageIndex. When a
 * query leaves the list empty, an HTTP fallback fills it from a worker thread, and noMoreData then
 * blocks item taps. initViews must run before initData, since initData hands the adapter to
 * listView.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.adapter.CommunityListAdapter;
import com.ixvevik.recognThings.app.net.HttpHelper;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.model.CommunityItemModel;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself is the item-click, refresh, load-more and popup-button listener, and
 * initViews registers it for all four.
 */
public class PlantListsActivity extends Activity implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshView.OnLoadMoreListener, View.OnClickListener {
    private SwipeRefreshView refreshLayout = null;
    private ListView listView = null;
    private CommunityListAdapter adapter = null;
    private ArrayList<CommunityItemModel> resultItems = null;
    /**
     * Count of 20-row pages held. A refresh resets it to 1 and only a non-empty load more raises
     * it, so the next skip is pageIndex * 20.
     */
    private int pageIndex = 1;//页码索引
    /**
     * Set when a refresh returns no rows or the list ends up empty, and cleared only by a refresh;
     * while it is set, onItemClick ignores taps.
     */
    private boolean noMoreData = false;
    /**
     * Null until initData, so nothing may post to it before onCreate has run initData.
     */
    private MessageHandler messageHandler = null;
    private Dialog loadingDialog = null;

    /**
     * Time in milliseconds of the last Back press that showed the toast. Starting at 0 makes the
     * first press always show the toast.
     */
    private long lastBackPressTime = 0 ;
    private View popupAnchor = null;
    private PopupWindow popupWindow = null;
    private FrameLayout adContainer;//广告展示容器
    private Button closeButton = null;
    private Button exitButton = null;

    /**
     * Clears the popup's ad container and asks the ad SDK for one feed ad for the fixed scene id.
     * The first ad's view is added when it arrives; a load error is only logged and the popup
     * shows without an ad. This runs on every Back or Home press while ads are on, so
     * removeAllViews keeps ads from piling up in the container.
     */
    private void loadFeedAd(){
        adContainer.removeAllViews();
        KsScene scene = new KsScene.Builder(6361000215L)
                .adNum(1)
                .build();
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e("PlantListsActivity", "onError："+code+"，"+msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                if (list != null && !list.isEmpty()) {
                    KsFeedAd feedAd = list.get(0);
                    View feedView = feedAd.getFeedView(PlantListsActivity.this);
                    adContainer.addView(feedView);
                }
            }
        });
    }

    /**
     * Created with the no-argument Handler constructor in initData, which runs in onCreate, so it
     * is bound to the main looper and every case runs there. The action travels in arg1, not in
     * what: 1000 refreshes, 1001 loads more, 1002 shows the dialog, 1003 hides it. Other codes are
     * ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case 1000:
                    loadData(false);
                    break;
                case 1001:
                    loadData(true);
                    break;
                case 1002:
                    //显示等待提示框
                    if (!PlantListsActivity.this.isFinishing()) {
                        if (null != loadingDialog) {
                            loadingDialog.show();
                        }
                    }
                    break;
                case 1003:
                    //取消等待提示框
                    if (null != loadingDialog) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Fetches one page of at most 20 released records with resultType 3 or 4, newest first. With
     * isLoadMore false it resets paging and replaces the list; with true it skips the pages
     * already held and appends. The dialog is shown by message before the query and hidden by
     * message in its callback.
     */
    private void loadData(final boolean isLoadMore) {
        Message message = new Message();
        message.arg1 = 1002;
        messageHandler.sendMessage(message);

        if (false == isLoadMore) {
            pageIndex = 1;
            noMoreData = false;
        }

        //查询识物广场数据
        BmobQuery<ResultLists> query = new BmobQuery<>();
        query.order("-createdAt");
        //设置每页数据个数
        query.setLimit(20);
        //设置页码
        if (isLoadMore) {
            // After a refresh pageIndex is 1, so the first load more skips 20 rows and fetches
            // rows 21 to 40. On success pageIndex becomes 2 and the next one skips 40. A refresh
            // sets no skip and starts at the first row.
            query.setSkip(pageIndex * (20));
        }
        // Only records whose resultType lies in 3..4 and whose isCanRelease is true are listed.
        query.addWhereGreaterThanOrEqualTo("resultType", 3);
        query.addWhereLessThanOrEqualTo("resultType", 4);
        query.addWhereEqualTo("isCanRelease", true);

        query.findObjects(new FindListener<ResultLists>() {
            @Override
            public void done(List<ResultLists> list, BmobException e) {
                Message message = new Message();
                message.arg1 = 1003;
                // The dialog is hidden before the result is checked, so it closes on success, on
                // an empty reply and on an error alike.
                messageHandler.sendMessage(message);

                if (e == null) {
                    // pageIndex advances only when rows came back. An empty load-more page leaves
                    // it unchanged, so the next load more asks for the same skip again.
                    if (list.size() > 0) {
                        if (isLoadMore) {
                            pageIndex++;
                        } else {
                            // Old rows are cleared only here, inside the callback, so they stay on
                            // screen until the refresh reply arrives.
                            resultItems.clear();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            CommunityItemModel resultItem = new CommunityItemModel();
                            // Every query row is a content row; setAdView(false) keeps it tappable
                            // in onItemClick.
                            resultItem.setAdView(false);
                            resultItem.setUser_name(list.get(i).getUser_name());
                            resultItem.setHead_image_url(list.get(i).getHead_image_url());
                            // The record's objectId becomes the detail id that onItemClick passes
                            // to DistinguishDetailActivity, and createdAt below becomes the
                            // release time.
                            resultItem.setDetail_id(list.get(i).getObjectId());
                            resultItem.setBaike_url(list.get(i).getBaike_url());
                            resultItem.setCalorie(list.get(i).getCalorie());
                            resultItem.setDescription(list.get(i).getDescription());
                            resultItem.setImage_url(list.get(i).getImage_url());
                            resultItem.setRelease_time(list.get(i).getCreatedAt());
                            resultItem.setName(list.get(i).getName());
                            resultItem.setSimilar_score(list.get(i).getSimilar_score());
                            resultItem.setNative_image_url(list.get(i).getNative_image_url());
                            resultItem.setResultType(list.get(i).getResultType());
                            resultItems.add(resultItem);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (!isLoadMore) {
                        resultItems.clear();
                        adapter.notifyDataSetChanged();
                        noMoreData = true;
                    }
                }
                else {
                    // On a query error, a refresh shows an empty list while a failed load more
                    // keeps the rows already shown; in both cases the error is only logged.
                    if (!isLoadMore) {
                        resultItems.clear();
                        adapter.notifyDataSetChanged();
                    }
                    Log.e("PlantListsActivity", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }

                // When a refresh brought nothing, 60 type 3 records are fetched over HTTP on a worker
                // thread and shown under a fixed official user name. noMoreData stays set until a refresh.
                if (resultItems.size() < 1) {
                    noMoreData = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String httpUrl = "https://wxapi.service.example:8848/queryPzswResult?num=" + 60 + "&type=3";
                            String jsonData = HttpHelper.get(httpUrl, null);
                            // A null or empty reply adds nothing, and the list stays empty.
                            if (!TextUtils.isEmpty(jsonData)) {
                                final ArrayList<CommunityItemModel> rows = new ArrayList<CommunityItemModel>();
                                try {
                                    JSONObject result = new JSONObject(jsonData);
                                    // Rows are read only when the reply's code is 200; any other
                                    // code leaves rows empty, so the UI update adds nothing.
                                    if (200 == result.optInt("code")) {
                                        for (int i = 0; i < result.optJSONArray("data").length(); i++) {
                                            CommunityItemModel resultItem = new CommunityItemModel();
                                            resultItem.setAdView(false);
                                            resultItem.setUser_name("拍照识物官方");
                                            // The head image reuses the record's image_url, and
                                            // native_image_url is left empty for these rows.
                                            resultItem.setHead_image_url(result.optJSONArray("data").getJSONObject(i).getString("image_url"));
                                            resultItem.setDetail_id(result.optJSONArray("data").getJSONObject(i).getString("object_id"));
                                            resultItem.setBaike_url(result.optJSONArray("data").getJSONObject(i).getString("baike_url"));
                                            resultItem.setCalorie(result.optJSONArray("data").getJSONObject(i).getString("calorie"));
                                            resultItem.setDescription(result.optJSONArray("data").getJSONObject(i).getString("description"));
                                            resultItem.setImage_url(result.optJSONArray("data").getJSONObject(i).getString("image_url"));
                                            // save_time from the reply fills the release time, as
                                            // createdAt does for query rows.
                                            resultItem.setRelease_time(result.optJSONArray("data").getJSONObject(i).getString("save_time"));
                                            resultItem.setName(result.optJSONArray("data").getJSONObject(i).getString("name"));
                                            resultItem.setSimilar_score(result.optJSONArray("data").getJSONObject(i).getString("similar_score"));
                                            resultItem.setNative_image_url("");
                                            resultItem.setResultType(result.optJSONArray("data").getJSONObject(i).getInt("resultType"));
                                            rows.add(resultItem);
                                        }
                                    }
                                } catch (JSONException exception) {
                                    // A malformed reply or a missing field stops the loop, and
                                    // rows parsed before it are still shown.
                                    exception.printStackTrace();
                                }
                                // The list belongs to the UI thread: the rows are added and the
                                // adapter notified there.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        resultItems.addAll(rows);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Posts the refresh code instead of calling loadData, then stops the swipe spinner at once;
     * the loading dialog shows the wait instead.
     */
    @Override
    public void onRefresh() {
        //刷新
        Message message = new Message();
        message.arg1 = 1000;
        messageHandler.sendMessage(message);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Same pattern as onRefresh: the load-more indicator is cleared at once and the loading dialog
     * covers the wait.
     */
    @Override
    public void onLoadMore() {
        //加载更多
        Message message = new Message();
        message.arg1 = 1001;
        messageHandler.sendMessage(message);
        refreshLayout.setLoading(false);
    }

    /**
     * Creates the dialog, the handler, the list and the adapter before the first loadData, which
     * posts to messageHandler and writes resultItems. The adapter is given resultItems, and later
     * code changes that list and then calls notifyDataSetChanged.
     */
    private void initData() {
        loadingDialog = Progress.createDialog(this, getString(R.string.loading_string));
        messageHandler = new MessageHandler();
        resultItems = new ArrayList<CommunityItemModel>();
        adapter = new CommunityListAdapter(this, resultItems);
        listView.setAdapter(adapter);

        loadData(false);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshView) findViewById(R.id.refreshLayout);
        //设置刷新时动画颜色
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_blue_bright, R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        //设置每页加载数目
        refreshLayout.setItemCount(20);
        refreshLayout.measure(0, 0);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);

        // A separately inflated copy of the activity layout, used only as the anchor for
        // showAsDropDown in onKeyDown.
        popupAnchor = LayoutInflater.from(this).inflate(R.layout.activity_plant_lists, null, false);
        View rootView = LayoutInflater.from(this).inflate(R.layout.layout_exit_dialog, null, false);
        // The exit popup fills the screen and closes on outside touches.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);

        closeButton = (Button)rootView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(this);
        exitButton = (Button)rootView.findViewById(R.id.exit_btn);
        exitButton.setOnClickListener(this);
        // The ad container lives in the popup's layout, so loadFeedAd fills the popup and not the
        // list screen.
        adContainer = rootView.findViewById(R.id.ad_container);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_plant_lists);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An open dialog or popup is dismissed so its window is not left attached to the destroyed
        // activity.
        if (null != loadingDialog)
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        if (null != popupWindow)
            if (popupWindow.isShowing())
                popupWindow.dismiss();

        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //点击条目事件
        position = position - listView.getHeaderViewsCount();
        if (resultItems.isEmpty()) {
            return;
        }
        if (resultItems.size() <= position || position <= -1) {
            return;
        }
        CommunityItemModel resultItem = resultItems.get(position);
        if (null != resultItem) {
            // Ad rows and any tap while noMoreData is set open nothing.
            if (resultItem.isAdView()) {
                return;
            }
            if (noMoreData) {
                return;
            }

            Intent intent = new Intent(PlantListsActivity.this, DistinguishDetailActivity.class);
            intent.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", resultItem.getDetail_id());
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        // Close only dismisses the popup. Exit dismisses it and finishes the activity. Focus is
        // turned off before each dismiss.
        switch (view.getId()){
            case R.id.close_btn:
                if(null != popupWindow && popupWindow.isShowing()){
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
                break;
            case R.id.exit_btn:
                if(null != popupWindow && popupWindow.isShowing()){
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With ads on, every Back or Home press reloads the ad and shows the exit popup 40 px
        // below the anchor. Otherwise, two presses within 2000 ms finish the activity: a press at
        // 0 ms shows the toast, one at 1500 ms exits, and one at 2500 ms shows the toast again.
        // The key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (AdConfig.isAdEnabled()) {
                loadFeedAd();
                popupWindow.showAsDropDown(popupAnchor, 0, 40);
            }
            else {
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                }
                else {
                    finish();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
