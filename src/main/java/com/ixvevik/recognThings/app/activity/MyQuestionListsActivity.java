/*
 * Lists the signed-in user's question records from Bmob in a pull-to-refresh list, twenty per page
 * and newest first, and opens a detail screen for a tapped row. Refresh and load-more gestures do
 * not query directly: they post integer codes in arg1 to MessageHandler, which calls loadData or
 * shows and hides the loading dialog. loadData and its query callback share items, adapter and
 * page. onCreate must run initViews before initData, because initData binds the adapter to
 * listView and creates the handler that loadData posts to at once.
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
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.adapter.QuestionListAdapter;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.model.QuestionLists;
import com.ixvevik.recognThings.app.model.QuestionItem;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionListsActivity extends Activity implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshView.OnLoadMoreListener, View.OnClickListener {
	private ImageView backButton = null;
	private ImageView emptyView = null;
	private SwipeRefreshView refreshView = null;
	private ListView listView = null;

	private QuestionListAdapter adapter = null;
	private ArrayList<QuestionItem> items = null;
	private MessageHandler handler = null;
	private Dialog loadingDialog = null;
	/**
	 * Number of 20-row pages already in the list; a refresh resets it to 1 and each non-empty
	 * load-more adds one.
	 */
	private int page = 1;

	/**
	 * A refresh (false) fetches rows 0–19 with no skip, and a load-more skips page*20. Example:
	 * after a refresh page is 1, so load-more skips 20 and gets rows 20–39; page then becomes 2
	 * and the next skip is 40.
	 */
	private void loadData(final boolean isLoadMore) {
		// Code 1002 makes the handler show the loading dialog before the network call starts.
		Message message = new Message();
		message.arg1 = 1002;
		handler.sendMessage(message);

		if (!isLoadMore) {
			page = 1;
		}

		BmobQuery<QuestionLists> bmobQuery = new BmobQuery<QuestionLists>();
		bmobQuery.addWhereEqualTo("user_name",
				UserSession.getUserName(this));
		bmobQuery.order("-createdAt");
		bmobQuery.setLimit(20);
		if (isLoadMore) {
			bmobQuery.setSkip(page * 20);
		}

		bmobQuery.findObjects(new FindListener<QuestionLists>() {
			@Override
			public void done(List<QuestionLists> list, BmobException e) {
				// Code 1003 dismisses the dialog for every outcome: rows, empty result or error.
				Message message = new Message();
				message.arg1 = 1003;
				handler.sendMessage(message);

				if (null == e) {
					// An empty load-more leaves page unchanged, so the next pull repeats the same
					// skip.
					if (list.size() > 0) {
						if (isLoadMore) {
							page = page + 1;
						} else {
							// Rows are cleared only when a refresh has answered, so the old list
							// stays visible until then.
							items.clear();
						}

						// Each server row becomes a new unchecked QuestionItem appended to the
						// list the adapter was built on.
						for (int i = 0; i < list.size(); ++i) {
							QuestionItem questionItem = new QuestionItem();
							questionItem.setChecked(false);
							questionItem.setUserName(list.get(i).getUser_name());
							questionItem.setObjectId(list.get(i).getObjectId());
							questionItem.setNativeImageUrl(list.get(i).getNative_image_url());
							questionItem
									.setCreatedAt(list.get(i).getCreatedAt());
							questionItem
									.setTitle(list.get(i).getTitle());
							items.add(questionItem);
						}
						// The adapter shares the items list, so notifying it is enough to redraw
						// the new rows.
						adapter.notifyDataSetChanged();

						emptyView.setVisibility(View.GONE);
					} else if (!isLoadMore) {
						// Only an empty refresh clears the list and shows the empty image and
						// toast; an empty load-more changes nothing.
						items.clear();
						adapter.notifyDataSetChanged();
						emptyView.setVisibility(View.VISIBLE);

                        Toast toast = Toast.makeText(MyQuestionListsActivity.this,
                                "您还没有记录哦", Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					// Failures are only logged; the rows on screen stay as they were and page is
					// not advanced.
					Log.e("MyQuestionLists", "失败：" + e.getMessage() + ","
							+ e.getErrorCode());
				}
			}
		});

	}

	/**
	 * Needs listView from initViews, and creates handler before loadData, which posts to it
	 * immediately.
	 */
	private void initData() {
		loadingDialog = Progress.createDialog(MyQuestionListsActivity.this,
				getString(R.string.title_loading));

		handler = new MessageHandler();
		items = new ArrayList<>();
		adapter = new QuestionListAdapter(this, items);
		listView.setAdapter(adapter);

		loadData(false);
	}

	private void initViews() {
		backButton = findViewById(R.id.backButtonTitleBar);
		backButton.setOnClickListener(this);

		emptyView = findViewById(R.id.emptyResultRecord);

		refreshView = findViewById(R.id.refreshViewMyQuestion);
		refreshView.setColorSchemeResources(R.color.colorPrimary,
				android.R.color.holo_blue_bright, R.color.colorPrimaryDark,
				android.R.color.holo_orange_dark,
				android.R.color.holo_red_dark, android.R.color.holo_purple);
		// Matches the 20-row limit used by the query.
		refreshView.setItemCount(20);
		refreshView.measure(0, 0);
		refreshView.setOnRefreshListener(this);
		refreshView.setOnLoadMoreListener(this);

		listView = findViewById(R.id.listViewMyQuestion);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButtonTitleBar:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_question_lists);

		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a dialog shown during a pending query from outliving the
		// activity's window.
		if (null != loadingDialog) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
		System.gc();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows shift the reported position, so they are subtracted before indexing items;
		// the bounds check then ignores taps outside the data rows.
		position = position - listView.getHeaderViewsCount();
		if ((items.isEmpty()) || (items.size() <= position) || (position <= -1)) {
			return;
		}

		QuestionItem questionItem = items.get(position);
		if (null != questionItem) {
			Intent intent = new Intent(MyQuestionListsActivity.this,
					MyQuestionDetailActivity.class);
			// The detail screen receives the record's Bmob objectId under this key.
			intent.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID",
					questionItem.getObjectId());
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		Message message = new Message();
		message.arg1 = 1001;
		handler.sendMessage(message);

		// The swipe indicator stops at once; while the queued load runs, the loading dialog shows
		// progress instead.
		refreshView.setLoading(false);
	}

	@Override
	public void onRefresh() {
		Message message = new Message();
		message.arg1 = 1000;
		handler.sendMessage(message);

		refreshView.setRefreshing(false);
	}

	/*
	 * 消息更新
	 */
	private class MessageHandler extends Handler {
		/**
		 * Dispatches on arg1: 1000 refreshes, 1001 loads more, 1002 shows the dialog unless the
		 * activity is finishing, and 1003 dismisses it only if it is showing.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1000) {
				// 下拉刷新
				loadData(false);
			} else if (msg.arg1 == 1001) {
				// 上拉更多
				loadData(true);
			} else if (msg.arg1 == 1002) {
				// 显示对话框
				if ((!isFinishing()) && (null != loadingDialog)) {
					loadingDialog.show();
				}
			} else if (msg.arg1 == 1003) {
				// 关闭对话框
				if ((null != loadingDialog) && (loadingDialog.isShowing())) {
					loadingDialog.dismiss();
				}
			}
		}
	}
}
