/*
 * Shows a pull-to-refresh list of published recognition results, loaded page by page from a Bmob
 * query. On back or home it either shows an ad popup or asks for a second press within two seconds
 * before closing. Refresh and load-more gestures post codes to UiHandler, which calls loadData.
 * loadData queries 20 rows, newest first, and either replaces or extends the shared items list
 * that CommunityListAdapter renders. When the list is still empty after a query, a background
 * thread fetches rows over HTTP and appends them on the main thread. initViews must run before
 * initData, because initData binds the adapter to the ListView that initViews looks up.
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

import com.ixvevik.recognThings.app.R;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.ixvevik.recognThings.app.adapter.CommunityListAdapter;
import com.ixvevik.recognThings.app.net.HttpHelper;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.model.CommunityItemModel;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已发布的识别结果列表
 */
public class AnimalListsActivity extends Activity implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshView.OnLoadMoreListener, View.OnClickListener {

    private SwipeRefreshView swipeRefreshView = null;
    private ListView listView = null;

    private CommunityListAdapter adapter = null;
    /**
     * The adapter is built on this exact list, so loadData changes it in place and then notifies
     * the adapter rather than assigning a new list.
     */
    private ArrayList<CommunityItemModel> items = null;
    /**
     * Counts the pages fetched so far: a refresh resets it to 1, and only a load-more that returns
     * rows raises it, so the skip of page*20 moves forward only on success. For example, after a
     * refresh and two successful load-mores page is 3, and the next load-more skips 60 rows.
     */
    private int page = 1;
    /**
     * Set when a refresh fails or returns nothing, so the list holds the server's rows; the next
     * refresh clears it. onItemClick ignores taps while it is set.
     */
    private boolean endReached = false;

    private UiHandler uiHandler = null;
    /**
     * Dispatches on msg.arg1 rather than what: 1000 refreshes, 1001 loads more, 1002 shows the
     * loading dialog and 1003 hides it. It is created in initData, called from onCreate, so its
     * messages run on the main thread.
     */
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case 1000: {
                    loadData(false);
                    break;
                }
                case 1001: {
                    loadData(true);
                    break;
                }
                case 1002: {
                    // The finishing check keeps show() from being called on a window that is going
                    // away.
                    if (!isFinishing() && loadingDialog != null) {
                        loadingDialog.show();
                    }
                    break;
                }
                case 1003: {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    private Dialog loadingDialog = null;

    /**
     * Shows the loading dialog through the handler, then runs an asynchronous query; the callback
     * hides the dialog first, whatever the outcome. A refresh (loadMore false) clears the old rows
     * only when the answer arrives, so they stay visible while it loads.
     */
    private void loadData(final boolean loadMore) {
        Message msg = new Message();
        msg.arg1 = 1002;
        uiHandler.sendMessage(msg);

        if (!loadMore) {
            page = 1;
            endReached = false;
        }
        BmobQuery<ResultLists> query = new BmobQuery<>();
        // The leading minus orders by createdAt descending, so the newest results come first.
        query.order("-createdAt");
        int limit = 20;
        query.setLimit(limit);
        if (loadMore) {
            query.setSkip(page * limit);
        }
        // Only rows with resultType 2 that are marked as releasable are listed.
        query.addWhereEqualTo("resultType", 2);
        query.addWhereEqualTo("isCanRelease", true);
        query.findObjects(new FindListener<ResultLists>() {
            @Override
            public void done(List<ResultLists> list, BmobException e) {
                Message msg = new Message();
                msg.arg1 = 1003;
                uiHandler.sendMessage(msg);

                if (null == e) {
                    // An empty answer to a load-more leaves both the list and page unchanged; an
                    // empty refresh clears the list and sets endReached.
                    if (list.size() > 0) {
                        if (loadMore) {
                            page++;
                        } else {
                            items.clear();
                        }
                        // Copies each server row into the adapter's model; the row's objectId
                        // becomes detail_id, which onItemClick passes to the detail screen.
                        for (int i = 0; i < list.size(); i++) {
                            CommunityItemModel item = new CommunityItemModel();
                            item.setAdView(false);
                            item.setUser_name(list.get(i).getUser_name());
                            item.setHead_image_url(list.get(i).getHead_image_url());
                            item.setDetail_id(list.get(i).getObjectId());
                            item.setBaike_url(list.get(i).getBaike_url());
                            item.setCalorie(list.get(i).getCalorie());
                            item.setDescription(list.get(i).getDescription());
                            item.setImage_url(list.get(i).getImage_url());
                            item.setRelease_time(list.get(i).getCreatedAt());
                            item.setName(list.get(i).getName());
                            item.setSimilar_score(list.get(i).getSimilar_score());
                            item.setNative_image_url(list.get(i).getNative_image_url());
                            item.setResultType(list.get(i).getResultType());
                            items.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (!loadMore) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                        endReached = true;
                    }
                } else {
                    // A failed refresh clears the list, while a failed load-more keeps the rows
                    // already shown.
                    if (!loadMore) {
                        items.clear();
                        adapter.notifyDataSetChanged();
                    }
                    Log.e("AnimalListsActivity", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }

                // Reached whenever the list is empty after any outcome, for example a refresh that
                // failed or returned nothing. Setting endReached first keeps taps ignored on the
                // rows the fallback adds.
                if(items.size() < 1){
                    endReached = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The request runs on this worker thread, not the main thread; a null
                            // or empty reply adds nothing and leaves the list empty.
                            String retJsonStr = HttpHelper.get("https://wxapi.service.example:8848/queryPzswResult?num=60&type=2", null);
                            if(!TextUtils.isEmpty(retJsonStr)){
                                final ArrayList<CommunityItemModel> rows = new ArrayList<>();
                                JSONObject retJsonObj = null;
                                try {
                                    retJsonObj = new JSONObject(retJsonStr);
                                    // Only a response whose code is 200 adds rows. getString and
                                    // getInt throw JSONException on a missing field. That ends the
                                    // loop, and the rows parsed before it are still shown.
                                    if(200 == retJsonObj.optInt("code")){
                                        // Each element of data becomes one row under a fixed user
                                        // name; its image_url fills both the avatar and the image,
                                        // and native_image_url is left empty.
                                        for(int i=0;i<retJsonObj.optJSONArray("data").length();i++){
                                            CommunityItemModel item = new CommunityItemModel();
                                            item.setAdView(false);
                                            item.setUser_name("拍照识物官方");
                                            item.setHead_image_url(retJsonObj.optJSONArray("data").getJSONObject(i).getString("image_url"));
                                            item.setDetail_id(retJsonObj.optJSONArray("data").getJSONObject(i).getString("object_id"));
                                            item.setBaike_url(retJsonObj.optJSONArray("data").getJSONObject(i).getString("baike_url"));
                                            item.setCalorie(retJsonObj.optJSONArray("data").getJSONObject(i).getString("calorie"));
                                            item.setDescription(retJsonObj.optJSONArray("data").getJSONObject(i).getString("description"));
                                            item.setImage_url(retJsonObj.optJSONArray("data").getJSONObject(i).getString("image_url"));
                                            item.setRelease_time(retJsonObj.optJSONArray("data").getJSONObject(i).getString("save_time"));
                                            item.setName(retJsonObj.optJSONArray("data").getJSONObject(i).getString("name"));
                                            item.setSimilar_score(retJsonObj.optJSONArray("data").getJSONObject(i).getString("similar_score"));
                                            item.setNative_image_url("");
                                            item.setResultType(retJsonObj.optJSONArray("data").getJSONObject(i).getInt("resultType"));
                                            rows.add(item);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The rows are added and the adapter is notified on the main
                                // thread, which owns the list and the ListView.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        items.addAll(rows);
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
     * Creates the dialog and the handler before the first loadData, which uses both.
     */
    private void initData() {
        loadingDialog = Progress.createDialog(this, getString(R.string.loading));

        uiHandler = new UiHandler();

        items = new ArrayList<>();
        adapter = new CommunityListAdapter(this, items);
        listView.setAdapter(adapter);

        loadData(false);
    }

    private void initViews() {
        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.swipe_refresh_view);
        swipeRefreshView.setColorSchemeResources(R.color.swipe_refresh_view_1, android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        // Matches the query's page size of 20 used in loadData.
        swipeRefreshView.setItemCount(20);
        swipeRefreshView.measure(0, 0);

        // 下拉刷新
        swipeRefreshView.setOnRefreshListener(this);
        // 加载更多
        swipeRefreshView.setOnLoadMoreListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        // Not added to any layout here; it serves only as the anchor for
        // popupWindow.showAsDropDown in onKeyDown.
        anchorView = LayoutInflater.from(this).inflate(R.layout.layout_mine_fragment, null, false);

        View reminderView = LayoutInflater.from(this).inflate(R.layout.ad_dialog, null, false);
        // The ad popup fills the screen. Its close button only dismisses it, while its exit button
        // also finishes the activity (see onClick).
        popupWindow = new PopupWindow(reminderView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        closeButton = (Button) reminderView.findViewById(R.id.btnClose);
        closeButton.setOnClickListener(this);
        exitButton = (Button) reminderView.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);

        contentContainer = (FrameLayout) reminderView.findViewById(R.id.ad_layout_contianer);
    }

    /**
     * Posts code 1001 instead of calling loadData directly, then clears the gesture's loading
     * indicator at once; the loading dialog shown by loadData takes its place.
     */
    @Override
    public void onLoadMore() {
        Message msg = new Message();
        msg.arg1 = 1001;
        uiHandler.sendMessage(msg);
        swipeRefreshView.setLoading(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_choose_image);
        initViews();
        initData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnClose: {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
                break;
            }
            case R.id.btn_exit: {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Consumes back and home. With ads enabled, every press reloads the ad and shows the popup,
     * and leaving goes through its exit button. Otherwise a press more than 2000 ms after the last
     * recorded one shows a toast and records the time, and a closer one finishes. For example, the
     * first press shows the toast because lastBackPressTime starts at 0, a press 1500 ms later
     * finishes, and a press 2500 ms later would show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME: {
                if (AdConfig.isAdEnabled()) {
                    loadAd();

                    popupWindow.showAsDropDown(anchorView, 0, 40);
                } else {
                    long currentTime = System.currentTimeMillis();
                    long elapsedTime = currentTime - lastBackPressTime;
                    if (elapsedTime > 2000) {
                        Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        lastBackPressTime = currentTime;
                    } else {
                        finish();
                    }
                }
                return true;
            }
            default: {
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private PopupWindow popupWindow = null;
    private View anchorView = null;
    private Button closeButton = null;
    private Button exitButton = null;
    private long lastBackPressTime = 0;
    private FrameLayout contentContainer;

    /**
     * Empties the popup's container first so repeated presses don't stack ad views, then requests
     * one feed ad and adds the view of the first one returned; on error the container stays empty.
     */
    private void loadAd() {
        contentContainer.removeAllViews();
        KsScene scene = new KsScene.Builder(0L)
                .adNum(1)
                .build();
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                Log.e("AnimalListsActivity", "onError：" + code + "，" + msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                if (null != list && !list.isEmpty()) {
                    KsFeedAd feedAd = list.get(0);
                    contentContainer.addView(feedAd.getFeedView(AnimalListsActivity.this));
                }
            }
        });
    }

    /**
     * Dismisses the dialog and the popup if they are still showing, since both are attached to
     * this activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        System.gc();
    }

    /**
     * Subtracts the header rows so that position indexes items. Out-of-range positions, ad rows
     * and any tap while endReached is set do nothing; otherwise the row's detail_id opens
     * DistinguishDetailActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        position -= listView.getHeaderViewsCount();
        if (!items.isEmpty() && items.size() > position && position > -1) {
            CommunityItemModel item = items.get(position);
            if (null != item) {
                if (item.isAdView()) return;

                if(endReached){ return; }

                Intent intent = new Intent(this, DistinguishDetailActivity.class);
                intent.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", item.getDetail_id());
                startActivity(intent);

            }
        }
    }

    /**
     * Like onLoadMore, posts a code to the handler and hides the pull indicator at once, leaving
     * the loading dialog to show progress.
     */
    @Override
    public void onRefresh() {
        Message msg = new Message();
        msg.arg1 = 1000;
        uiHandler.sendMessage(msg);
        swipeRefreshView.setRefreshing(false);
    }
}
