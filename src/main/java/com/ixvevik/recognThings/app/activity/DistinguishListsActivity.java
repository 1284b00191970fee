/*
 * Shows saved recognition results as a newest-first list, fetched from the Bmob ResultLists table
 * 20 rows at a time, with pull-to-refresh and load-more paging. The refresh and load-more
 * callbacks only post codes to MyHandler, which calls getInitData. getInitData shows the progress
 * dialog and runs the query. Its callback hides the dialog, turns each row into a
 * CommunityItemModel appended to the list shared with CommunityListAdapter, and moves mCurrentPage
 * on or resets it. Tapping a row opens DistinguishDetailActivity with that row's objectId, and
 * Back must be pressed twice within two seconds to close the screen.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.adapter.CommunityListAdapter;
import com.ixvevik.recognThings.app.model.CommunityItemModel;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别记录列表
 */
public class DistinguishListsActivity extends Activity implements AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener,SwipeRefreshView.OnLoadMoreListener{
	
	private final String TAG = "DistinguishLists";
	
	private SwipeRefreshView mSwipeRefreshView = null;
	private ListView mListView = null;
	private CommunityListAdapter mCommunityListAdapter = null;
	private ArrayList<CommunityItemModel> mCommunityItemModelLists = null;
	private MyHandler mMyHandler = null;
	private Dialog mLoadProgressDialog = null;
	/**
	 * 1-based page counter: a reload that brings rows sets it back to 1 and each non-empty
	 * load-more adds one, so it counts the pages shown since the last such reload.
	 */
	private int mCurrentPage = 1;//分页，当前分页数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_distinguish_list);
		initView();
		initData();
	}
	
	private void initView() {
		mSwipeRefreshView = (SwipeRefreshView)findViewById(R.id.community_SwipeRefreshView);
		mSwipeRefreshView.setColorSchemeResources(
				R.color.color_theme,
                android.R.color.holo_blue_bright,
                R.color.colorPrimaryDark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple);
		// The page size 20 is also hard-coded in getInitData's limit and skip, so keep all three
		// in step.
		mSwipeRefreshView.setItemCount(20);//设置每页的条数
		mSwipeRefreshView.measure(0, 0);
		mSwipeRefreshView.setOnRefreshListener(this);
		mSwipeRefreshView.setOnLoadMoreListener(this);
		
		mListView = (ListView) findViewById(R.id.community_listView);
		mListView.setOnItemClickListener(this);
	}
	
	private void initData() {
		// The dialog and handler must exist before the first getInitData call, because that call
		// posts to mMyHandler at once.
		mLoadProgressDialog = Progress.createDialog(this, getString(R.string.loading));
		// The no-argument Handler constructor binds to the calling thread's Looper, here the main
		// thread, so handleMessage runs on the UI thread.
		mMyHandler = new MyHandler();
		
		mCommunityItemModelLists = new ArrayList<CommunityItemModel>();
		// The adapter keeps this exact list object, so rows added to it later appear after
		// notifyDataSetChanged.
		mCommunityListAdapter = new CommunityListAdapter(this, mCommunityItemModelLists);
		mListView.setAdapter(mCommunityListAdapter);
		
		getInitData(false);
	}
	
	/**
	 * Dispatches on msg.arg1: 1000 reloads, 1001 loads the next page, 1002 shows the progress
	 * dialog and 1003 hides it. Any other code is ignored.
	 */
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1){
				case 1000:// onRefresh
					getInitData(false);
					break;
				case 1001:// onLoadMore
					getInitData(true);
					break;
				case 1002:// showDialog
					// isFinishing() stops the dialog from being shown after finish() has been
					// called.
					if(!isFinishing() && mLoadProgressDialog != null){
						mLoadProgressDialog.show();
					}
					break;
				case 1003:// dismissDialog
					if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
						mLoadProgressDialog.dismiss();
					}
					break;
			}
		}
	}
	
	/**
	 * 查询数据
	 * isMore = false，第一次初始化或者下拉刷新，否则就是上拉加载更多
	 */
	private void getInitData(final boolean isMore){
		Message message = new Message();
    	message.arg1 = 1002;
    	mMyHandler.sendMessage(message);
		
		BmobQuery<ResultLists> query = new BmobQuery<ResultLists>();
		// Rows come newest first. With a limit of 20 and a skip of mCurrentPage*20, a load-more
		// after the first page (mCurrentPage 1) asks for rows 21 to 40. Once those rows arrive the
		// counter becomes 2, so the next request skips 40.
		query.order("-createdAt");
		query.setLimit(20);//每页的数量
		if(isMore){
			query.setSkip(mCurrentPage * 20);
		}
		
		query.findObjects(new FindListener<ResultLists>() {
			@Override
			public void done(List<ResultLists> list, BmobException e) {
				// The dialog is hidden on every outcome, whether rows, an empty result or an
				// error, before the result is examined.
				Message message = new Message();
		    	message.arg1 = 1003;
		    	mMyHandler.sendMessage(message);
		    	
		    	if(e == null){
		    		// An empty result changes nothing. On load-more the counter stays, so the same
		    		// skip is tried again next time. On reload the old rows stay on screen and
		    		// mCurrentPage is not reset.
		    		if(list.size() > 0){
		    			if(isMore) {
				    		mCurrentPage ++;
				    	} else {
				    		// A reload empties the list in place and starts counting pages again. The
				    		// adapter holds this same list object, so the field must not be reassigned.
				    		mCurrentPage = 1;
				    		mCommunityItemModelLists.clear();
				    	}
		    			
		    			// Each server row becomes a non-ad model whose detail id is the row's
		    			// objectId, which onItemClick later passes on.
		    			for(int i = 0; i < list.size(); i ++){
		    				CommunityItemModel communityItemModel = new CommunityItemModel();
		    				communityItemModel.setAdView(false);
		    				communityItemModel.setUser_name(list.get(i).getUser_name());
		    				communityItemModel.setHead_image_url(list.get(i).getHead_image_url());
		    				communityItemModel.setDetail_id(list.get(i).getObjectId());
		    				communityItemModel.setBaike_url(list.get(i).getBaike_url());
		    				communityItemModel.setCalorie(list.get(i).getCalorie());
		    				communityItemModel.setDescription(list.get(i).getDescription());
		    				communityItemModel.setImage_url(list.get(i).getImage_url());
		    				communityItemModel.setRelease_time(list.get(i).getCreatedAt());
		    				communityItemModel.setName(list.get(i).getName());
		    				communityItemModel.setSimilar_score(list.get(i).getSimilar_score());
		    				communityItemModel.setNative_image_url(list.get(i).getNative_image_url());
		    				communityItemModel.setResultType(list.get(i).getResultType());
		    				mCommunityItemModelLists.add(communityItemModel);
		    			}
		    			mCommunityListAdapter.notifyDataSetChanged();
		    		}
		    	}else{
		    		// Failures are only logged, and the list and page counter stay as they were.
		    		Log.e(TAG, "失败：" + e.getMessage() + "," + e.getErrorCode());
		    	}
		    }
		});
	}
	
	@Override
	public void onRefresh() {
		Message message = new Message();
		message.arg1 = 1000;
		mMyHandler.sendMessage(message);
		// The spinner is stopped at once, not when the data arrives, so the progress dialog is
		// what covers the wait.
		mSwipeRefreshView.setRefreshing(false);
	}

	@Override
	public void onLoadMore() {
		Message message = new Message();
		message.arg1 = 1001;
		mMyHandler.sendMessage(message);
		// The load-more indicator is likewise cleared right away; the query result arrives later
		// through the handler path.
		mSwipeRefreshView.setLoading(false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count any header views, so these are subtracted; with one header, position 3
		// is list index 2. The bounds check then drops taps on headers (negative index) and on
		// anything past the list's end.
		int index = position - mListView.getHeaderViewsCount();
		if(!mCommunityItemModelLists.isEmpty() && mCommunityItemModelLists.size() > index && index > -1){
			CommunityItemModel model = mCommunityItemModelLists.get(index);
			if(model != null){
				Intent it = new Intent(this, DistinguishDetailActivity.class);
				// The record's objectId is sent under this extra key.
				it.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID", model.getDetail_id());
				startActivity(it);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing dialog from outliving the activity's window.
		if(mLoadProgressDialog != null && mLoadProgressDialog.isShowing()){
			mLoadProgressDialog.dismiss();
		}
		System.gc();
	}
	
	private long exitTime = 0L;//第一次按BACK按键的时间参数
	/**
	 * A Back or Home press more than 2000 ms after the last recorded press only shows a toast and
	 * records the time, and a second press inside that window finishes the activity. Returning
	 * true consumes the key in both branches, so the default handling never runs for these two
	 * keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
