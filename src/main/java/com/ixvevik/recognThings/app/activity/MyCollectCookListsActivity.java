/*
 * Lists the current user's saved cook entries from the cloud, newest first, in pages of twenty,
 * with pull-to-refresh, load-more, a search box and tap-to-open. Every trigger, including the
 * swipe callbacks, becomes a message for RefreshHandler, which either calls loadCollects or shows
 * or hides the loading dialog. loadCollects queries asynchronously and in its callback either
 * replaces the list on refresh or appends to it on load-more, with pageIndex counting the pages
 * loaded. Tapping a row or searching opens CookActivity with a name under the keyword extra.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.adapter.MyCollectCookListAdapter;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.model.CollectCook;
import com.ixvevik.recognThings.app.model.CollectCookItemModel;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MyCollectCookListsActivity extends Activity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshView.OnLoadMoreListener, android.view.View.OnClickListener{

    private EditText searchInput = null;
    private RelativeLayout searchButton = null;
    private SwipeRefreshView swipeRefresh = null;
    private ListView listView = null;
    private MyCollectCookListAdapter adapter = null;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so assigning a new list here would detach it from the adapter.
     */
    private ArrayList<CollectCookItemModel> items = null;
    private RefreshHandler handler = null;
    private Dialog loadingDialog = null;
    /**
     * Number of pages already shown; a load-more skips pageIndex times 20 rows. It starts at 1
     * because the first load fills page one.
     */
    private int pageIndex = 1;

    private void loadCollects(boolean isLoadMore) {
        // 显示loading
        Message msg = new Message();
        msg.arg1 = 1002;
        // Code 1002 shows the loading dialog; the callback below posts 1003 to hide it whether the
        // query succeeded or failed.
        handler.sendMessage(msg);

        //最终调用云端
        BmobQuery<CollectCook> query = new BmobQuery<CollectCook>();
        // 添加查询条件
        query.addWhereEqualTo("user_name", UserSession.getUserName(this));

        // The leading minus sorts by createdAt descending, so the most recently saved entry comes
        // first.
        query.order("-createdAt");
        query.setLimit(20);
        if(isLoadMore == true) {
            // Worked example: after the first load pageIndex is 1, so the first load-more skips 20
            // rows and fetches rows 21 to 40; if any come back pageIndex becomes 2 and the next
            // load-more skips 40. A refresh sets no skip and fetches the first 20.
            query.setSkip(pageIndex * 20);
        }

        // A final copy so the anonymous callback can read the flag.
        final boolean loadMoreFlag = isLoadMore;
        //执行查询方法
        query.findObjects(new FindListener<CollectCook>() {
            @Override
            public void done(List<CollectCook> list, BmobException e) {
                // 隐藏loading
                Message msg = new Message();
                msg.arg1 = 1003;
                handler.sendMessage(msg);

                if(e==null){
                    // A refresh that finds nothing left empties the list.
                    if(list.size() > 0 || loadMoreFlag == false) {
                        if(loadMoreFlag == true) {
                            // A load-more that returns nothing skips this whole block, so
                            // pageIndex does not advance and the next load-more tries the same
                            // offset again.
                            pageIndex++;
                        } else {
                            // Pages are counted again only when the list starts over, so a failed
                            // refresh leaves the next load-more where it was.
                            pageIndex = 1;
                            items.clear();
                        }

                        // Each cloud row is copied into a list model holding only its image url,
                        // its cook name and its creation time as the collect time.
                        for(int k=0; k<list.size(); k++) {
                            CollectCookItemModel item = new CollectCookItemModel();
                            item.setCook_image_url(list.get(k).getCook_image_url());
                            item.setCollect_time(list.get(k).getCreatedAt());
                            item.setCook_name(list.get(k).getCook_name());
                            items.add(item);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }else{
                    Log.e("MyCollectCookLists", "失败：" + e.getMessage() + "," + e.getErrorCode());
                }
            }
        });
    }

    private void onSearch() {
        String searchText = searchInput.getText().toString();

        // Empty input shows a toast and returns before any activity is started.
        if (TextUtils.isEmpty(searchText)) {
            Toast.makeText(MyCollectCookListsActivity.this, "名称内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent cookIntent = new Intent(MyCollectCookListsActivity.this, CookActivity.class);
        // The typed text goes under the same extra key that onItemClick uses for a row's cook
        // name.
        cookIntent.putExtra("PREFERENCES_GLOBAL_COOK_KEYWORD", searchInput.getText().toString());
        startActivity(cookIntent);
    }
    private void initData() {
        // 初始化 loading窗口
        loadingDialog = Progress.createDialog(this, this.getString(R.string.loading_data_text));
        // The handler must exist before loadCollects below, which posts to it straight away;
        // initViews must also run first because listView is assigned there.
        handler = new RefreshHandler();
        items = new ArrayList<>();
        adapter = new MyCollectCookListAdapter(this, items);
        listView.setAdapter(adapter);

        loadCollects(false);
    }

    private void initViews() {
        searchInput = findViewById(R.id.activity_my_collect_cook_lists_title);
        searchButton = findViewById(R.id.activity_search_cook_button);
        searchButton.setOnClickListener(this);

        swipeRefresh = findViewById(R.id.activity_my_collect_cook_lists_swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, android.R.color.holo_blue_bright, R.color.colorPrimaryDark, android.R.color.holo_orange_dark, android.R.color.holo_red_dark, android.R.color.holo_purple);
        // 20 is the same page size loadCollects passes to setLimit.
        swipeRefresh.setItemCount(20);
        swipeRefresh.measure(0, 0);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setOnLoadMoreListener(this);

        listView = findViewById(R.id.activity_my_collect_cook_lists_content);
        listView.setOnItemClickListener(this);
    }
    @Override
    public void onLoadMore() {
        Message msg = new Message();
        msg.arg1 = 1001;
        handler.sendMessage(msg);

        // The swipe view's own loading state is cleared at once; the loading dialog shown by
        // loadCollects serves as the progress indicator instead.
        swipeRefresh.setLoading(false);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_search_cook_button:
                onSearch();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_collect_cook_lists);

        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing a dialog that is still showing keeps it from outliving the destroyed
        // activity's window.
        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        System.gc();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so they are subtracted; with one header, position 1
        // maps to items index 0. The bounds check then ignores taps on headers or on positions
        // past the last item.
        int index = position - listView.getHeaderViewsCount();

        if(!items.isEmpty() && items.size() > index && index > -1) {
            CollectCookItemModel item = items.get(index);
            if(item != null) {
                Intent cookIntent = new Intent(MyCollectCookListsActivity.this, CookActivity.class);
                cookIntent.putExtra("PREFERENCES_GLOBAL_COOK_KEYWORD", item.getCook_name());
                startActivity(cookIntent);
            }
        }
    }

    @Override
    public void onRefresh() {
        Message msg = new Message();
        msg.arg1 = 1000;
        handler.sendMessage(msg);

        // As in onLoadMore, the swipe spinner stops at once and the loading dialog takes over as
        // the indicator.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Codes 1000 and 1001 start a refresh or a load-more, 1002 and 1003 show and hide the loading
     * dialog.
     */
    private class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.arg1) {
                case 1000:
                    loadCollects(false);
                    break;
                case 1001:
                    loadCollects(true);
                    break;
                case 1002:
                    // Showing a dialog from an activity that is finishing fails, so the show is
                    // skipped in that case.
                    if (!isFinishing()) {
                        if(loadingDialog != null) {
                            loadingDialog.show();
                        }
                    }
                    break;
                case 1003:
                    if(loadingDialog != null &&
                            loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
        }
    }
}
