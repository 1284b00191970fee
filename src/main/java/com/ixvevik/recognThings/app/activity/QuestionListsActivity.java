/*
 * Shows a paged list of published questions fetched from the Bmob backend, newest first, with
 * pull-to-refresh and load-more. Swipe callbacks and fetch progress become Handler messages keyed
 * by arg1: 1000 refresh, 1001 load more, 1002 show the loading dialog, 1003 hide it.
 * MessageHandler calls loadQuestions, which rebuilds or extends questionList and notifies the
 * adapter. When a fetch leaves the list empty, rows come instead from a separate HTTP endpoint,
 * fetched on a worker thread and added on the UI thread. With ads enabled, Back and Home show a
 * popup holding a feed ad and dismiss and exit buttons; otherwise a second press within two
 * seconds closes the screen.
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
import com.ixvevik.recognThings.app.adapter.QuestionListAdapter;
import com.ixvevik.recognThings.app.model.QuestionItem;
import com.ixvevik.recognThings.app.model.QuestionLists;
import com.ixvevik.recognThings.app.net.HttpHelper;
import com.ixvevik.recognThings.app.tools.AdConfig;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionListsActivity extends Activity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshView.OnLoadMoreListener, View.OnClickListener {

    private SwipeRefreshView swipeRefreshView = null;
    private ListView listView = null;
    private QuestionListAdapter adapter = null;
    /**
     * Backing list shared with the adapter. It is only assigned once in initData and then changed
     * in place, so notifyDataSetChanged is enough to refresh the view.
     */
    private ArrayList<QuestionItem> questionList = null;

    /**
     * Created in initData on the main thread, so its no-argument constructor binds it to the main
     * looper and every message is handled there.
     */
    private MessageHandler handler = null;
    private Dialog loadingDialog = null;
    /**
     * Count of 20-row pages loaded. Load-more skips page * 20 rows and increments it only when
     * that fetch returns rows; a refresh resets it to 1.
     */
    private int page = 1;
    /**
     * Set true when the list ends up empty after a fetch; while true, onItemClick opens nothing.
     */
    private boolean reachedEnd = false;//是否已到回答的最后

    /**
     * A separate inflation of the activity layout, not the view passed to setContentView; it is
     * used only as the popup anchor.
     */
    private View anchorView = null;
    private PopupWindow popupWindow = null;
    private Button dismissButton = null;
    private Button exitButton = null;
    private FrameLayout adContainer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_question_lists);
        // initViews must run first, because initData sets the adapter on listView and starts the
        // first load.
        initViews();
        initData();
    }

    private void initViews() {
        swipeRefreshView = (SwipeRefreshView) findViewById(R.id.recylerView);
        swipeRefreshView.setColorSchemeResources(
                R.color.colorPrimary,
                android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple
        );
        // 20 is the same page size that loadQuestions requests and skips by.
        swipeRefreshView.setItemCount(20);
        swipeRefreshView.measure(0, 0);
        swipeRefreshView.setOnRefreshListener(this);
        swipeRefreshView.setOnLoadMoreListener(this);

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);

        //PopupWindow相关
        anchorView = LayoutInflater.from(this).inflate(R.layout.activity_question_lists, null, false);
        View menuView = LayoutInflater.from(this).inflate(R.layout.layout_popup_menu, null, false);
        // The popup fills the screen; its menu layout holds the dismiss and exit buttons and the
        // ad container that loadAd fills.
        popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);

        dismissButton = (Button) menuView.findViewById(R.id.btn_dismiss);
        dismissButton.setOnClickListener(this);
        exitButton = (Button) menuView.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(this);

        // This container lives inside the popup menu, not the main layout, so the ad is only
        // visible while the popup is showing.
        adContainer = (FrameLayout) menuView.findViewById(R.id.ad_container);

    }

    private void initData() {
        // The dialog must exist before the first load, since loadQuestions immediately posts
        // message 1002 to show it.
        loadingDialog = Progress.createDialog(this, getString(R.string.string_loading));
        handler = new MessageHandler();
        questionList = new ArrayList<QuestionItem>();
        adapter = new QuestionListAdapter(this, questionList);
        listView.setAdapter(adapter);
        // The first load is a refresh, which resets page and reachedEnd.
        loadQuestions(false);
    }

    /**
     * 加载数据项
     * @param isLoadMore : true-加载更多数据，false-刷新数据
     */
    private void loadQuestions(final boolean isLoadMore) {
        // Shows the loading dialog through the handler; the callback sends 1003 to hide it
        // whatever the outcome.
        Message msg = new Message();
        msg.arg1 = 1002;
        handler.sendMessage(msg);
        // A refresh starts over from page 1 and clears reachedEnd. The list itself is only cleared
        // once the response arrives, so the old rows stay visible while loading.
        if(! isLoadMore) {
            page = 1;
            reachedEnd = false;
        }

        BmobQuery<QuestionLists> queryBuilder = new BmobQuery<QuestionLists>();
        // Newest first, 20 per request, and only rows whose isCanRelease is true.
        queryBuilder.order("-createdAt");
        queryBuilder.setLimit(20);
        if(isLoadMore) {
            // Worked example: after a refresh page is 1, so the first load-more skips 20 rows and
            // gets rows 20–39. On success page becomes 2 and the next skip is 40. A refresh sends
            // no skip and gets rows 0–19.
            queryBuilder.setSkip(page * 20);
        }
        queryBuilder.addWhereEqualTo("isCanRelease" , true);
        queryBuilder.findObjects(new FindListener<QuestionLists>() {
            @Override
            public void done(List<QuestionLists> qList, BmobException e) {
                // 1003 is sent before the result is looked at, so the dialog closes on success, on
                // an empty result and on error alike.
                Message msg = new Message();
                msg.arg1 = 1003;
                handler.sendMessage(msg);
                if(e == null) {
                    // A non-empty result either extends the list and advances page (load-more) or
                    // replaces it (refresh). Each backend row is copied into a new QuestionItem
                    // with checked set to false.
                    if(qList.size() > 0) {
                        if(isLoadMore) {
                            page ++;
                        } else {
                            questionList.clear();
                        }
                        for(int i = 0; i < qList.size(); i++) {
                            QuestionItem item = new QuestionItem();
                            item.setChecked(false);
                            item.setUserName(qList.get(i).getUser_name());
                            item.setHeadImageUrl(qList.get(i).getHead_image_url());
                            item.setObjectId(qList.get(i).getObjectId());
                            item.setNativeImageUrl(qList.get(i).getNative_image_url());
                            item.setCreatedAt(qList.get(i).getCreatedAt());
                            item.setTitle(qList.get(i).getTitle());
                            questionList.add(item);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (!isLoadMore) {
                        questionList.clear();
                        adapter.notifyDataSetChanged();
                        reachedEnd = true;
                    }
                } else {
                    // On error a refresh empties the list, while a failed load-more keeps the rows
                    // already shown.
                    if (!isLoadMore) {
                        questionList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    Log.e("QuestionLists", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }

                // Reached after a failed or empty refresh, both of which clear the list above.
                if(questionList.size() < 1) {
                    // This is set whatever isLoadMore was. From here taps on rows are ignored,
                    // including taps on rows the worker thread adds below.
                    reachedEnd = true;
                    //没有数据，获取自己的历史数据
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The request runs on its own thread because network I/O on the main
                            // thread throws NetworkOnMainThreadException; num=60 asks for up to 60
                            // rows in one unpaged call.
                            String url = "https://api.questions.example:8848/queryPzswQuestion?num=60&isCanRelease=1" ;
                            String jsonString = HttpHelper.get(url , null);
                            // A null or empty response leaves the list as it is, and nothing is
                            // posted to the UI thread.
                            if(!TextUtils.isEmpty(jsonString)) {
                                final ArrayList<QuestionItem> rows = new ArrayList<QuestionItem>();
                                try {
                                    JSONObject object = new JSONObject(jsonString);
                                    // Only a body with code 200 yields rows. Any other code posts
                                    // an empty list, which changes nothing.
                                    if(200 == object.optInt("code")) {
                                        for(int i = 0; i < object.optJSONArray("data").length(); i++) {
                                            QuestionItem item = new QuestionItem();
                                            item.setChecked(false);
                                            item.setUserName(object.optJSONArray("data").getJSONObject(i).getString("user_name"));
                                            // Both the head image and the native image are filled
                                            // from native_image_url, and createdAt is taken from
                                            // save_time.
                                            item.setHeadImageUrl(object.optJSONArray("data").getJSONObject(i).getString("native_image_url"));
                                            item.setObjectId(object.optJSONArray("data").getJSONObject(i).getString("object_id"));
                                            item.setNativeImageUrl(object.optJSONArray("data").getJSONObject(i).getString("native_image_url"));
                                            item.setCreatedAt(object.optJSONArray("data").getJSONObject(i).getString("save_time"));
                                            item.setTitle(object.optJSONArray("data").getJSONObject(i).getString("title"));
                                            // getString throws on a missing key; the catch below
                                            // then stops the loop, and any rows already parsed are
                                            // still shown.
                                            rows.add(item);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The rows are added and the adapter is notified on the UI thread
                                // because this code runs on the worker thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Appended rather than replacing: the list was empty when
                                        // the thread was started.
                                        questionList.addAll(rows);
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

    @Override
    public void onRefresh() {
        //刷新数据
        Message msg = new Message();
        msg.arg1 = 1000;
        // The load is routed through the handler rather than called here. The swipe spinner is
        // stopped at once, and the loading dialog shown by loadQuestions stands in for it.
        handler.sendMessage(msg);
        swipeRefreshView.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        //获取更多数据
        Message msg = new Message();
        msg.arg1 = 1001;
        // Same pattern for load-more: message 1001 leads to loadQuestions(true), and the view's
        // loading flag is cleared immediately.
        handler.sendMessage(msg);
        swipeRefreshView.setLoading(false);
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every sender in this class sets only arg1 and leaves what at 0, so the switch is on
            // arg1.
            switch (msg.arg1) {
                case 1000: //刷新数据
                    loadQuestions(false);
                    break;
                case 1001: //获取更多数据
                    loadQuestions(true);
                    break;
                case 1002: //正在加载数据
                    if(loadingDialog != null) {
                        loadingDialog.show();
                    }
                    break;
                case 1003: //正在加载结束
                    // The dialog is dismissed only when it is showing, so a 1003 without an
                    // earlier 1002 does nothing.
                    if(loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are subtracted so that position indexes questionList; any index outside the
        // list is ignored.
        position -= listView.getHeaderViewsCount();
        if(questionList.isEmpty() || questionList.size() <= position || position < 0) {
            //数据不在范围内
        } else {
            //获取被选中的数据
            QuestionItem item = questionList.get(position);
            // A checked item is not opened, and while reachedEnd is true no item opens.
            if(item != null && !item.isChecked()) {//Item没有被选中则打开详情页面
                if(reachedEnd) {//已经到底后
                    return;
                }
                Intent intent = new Intent(QuestionListsActivity.this , QuestionDetailActivity.class);
                // The detail screen receives only the item's object id, under this key.
                intent.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID" , item.getObjectId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dismiss:
                if(popupWindow != null && popupWindow.isShowing()) {
                    // Focus is dropped before dismissing. Both buttons close the popup, and exit
                    // also finishes the activity.
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
                break;
            case R.id.btn_exit:
                if(popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                }
                this.finish();
                break;
        }
    }


    /**
     * Time of the last Back or Home press that showed the exit toast. It starts at 0, so the first
     * press always shows the toast.
     */
    private long lastBackPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://点了返回键
            case KeyEvent.KEYCODE_HOME://点了Home键
                // With ads enabled, each press reloads the ad into the popup and shows the popup
                // 40 pixels below the anchor; the popup's exit button then closes the activity.
                if(AdConfig.isAdEnabled()) {
                    loadAd();
                    popupWindow.showAsDropDown(anchorView , 0 , 40);
                } else {
                    long current = System.currentTimeMillis();
                    // Worked example: a press at 10000 ms shows the toast and stores 10000. A
                    // press at 11500 ms is 1500 ms later, within 2000, and finishes. A press at
                    // 12500 ms instead shows the toast again and restarts the window.
                    if(current - lastBackPressTime > 2000) {
                        Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        lastBackPressTime = current;
                    } else {
                        finish();
                    }
                }
                // Returning true consumes the key, so the default handling never runs for these
                // two keys.
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void loadAd() {
        // The container is emptied first so the popup shows only the ad from this load.
        adContainer.removeAllViews();
        long posId = 6361000215L;

        // One feed ad is requested for this placement id, and only the first ad returned is added.
        KsScene scene = new KsScene.Builder(posId)
                .adNum(1)
                .build();
        KsAdSDK.getLoadManager().loadConfigFeedAd(scene, new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                // On failure the container stays empty and the popup shows without an ad.
                Log.e("QuestionLists", "onError：" + code + "，" + msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                if (list != null && !list.isEmpty()) {
                    KsFeedAd ksAd = list.get(0);
                    View view = ksAd.getFeedView(QuestionListsActivity.this);
                    adContainer.addView(view);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any dialog or popup still showing is closed so no window stays attached to the destroyed
        // activity.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        System.gc();
    }

}
