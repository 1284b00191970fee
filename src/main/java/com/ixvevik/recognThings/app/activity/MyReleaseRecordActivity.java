/*
 * Lists the signed-in user's recognition results from Bmob's ResultLists records, twenty per page
 * and newest first, and opens the result detail screen for a tapped row. Pull-to-refresh and
 * load-more do not query directly: they post arg1 codes to MessageHandler, which runs loadData or
 * shows and hides the loading dialog. loadData and its query callback share items, adapter and
 * page. initViews has to come before initData, since initData binds the adapter to listView and
 * creates the handler that loadData posts to right away.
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
import com.ixvevik.recognThings.app.adapter.CommunityListAdapter;
import com.ixvevik.recognThings.app.session.UserSession;
import com.ixvevik.recognThings.app.model.ResultLists;
import com.ixvevik.recognThings.app.model.CommunityItemModel;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.List;

public class MyReleaseRecordActivity extends Activity implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshView.OnLoadMoreListener, View.OnClickListener {
	private ImageView backButton = null;
	private ImageView emptyView = null;
	private SwipeRefreshView refreshView = null;
	private ListView listView = null;

	private CommunityListAdapter adapter = null;
	private ArrayList<CommunityItemModel> items = null;
	private MessageHandler handler = null;
	private Dialog loadingDialog = null;
	/**
	 * Count of 20-row pages already shown; reset to 1 by a refresh and raised by one after each
	 * load-more that returns rows.
	 */
	private int page = 1;

	/**
	 * A refresh (false) asks for the first 20 rows, and a load-more skips page*20. Example: with
	 * page 1 the skip is 20 (rows 20–39); after those arrive page is 2, so the following skip is
	 * 40.
	 */
	private void loadData(final boolean isLoadMore) {
		// Code 1002 has the handler show the loading dialog before the query is sent.
		Message message = new Message();
		message.arg1 = 1002;
		handler.sendMessage(message);

		if (!isLoadMore) {
			page = 1;
		}

		BmobQuery<ResultLists> bmobQuery = new BmobQuery<ResultLists>();
		bmobQuery.addWhereEqualTo("user_name",
				UserSession.getUserName(this));
		bmobQuery.order("-createdAt");
		bmobQuery.setLimit(20);
		if (isLoadMore) {
			bmobQuery.setSkip(page * 20);
		}

		bmobQuery.findObjects(new FindListener<ResultLists>() {
			@Override
			public void done(List<ResultLists> list, BmobException e) {
				// Code 1003 dismisses the dialog whatever the result, including errors.
				Message message = new Message();
				message.arg1 = 1003;
				handler.sendMessage(message);

				if (null == e) {
					// When a load-more returns nothing, page stays the same and the next pull asks
					// for the same rows again.
					if (list.size() > 0) {
						if (isLoadMore) {
							page = page + 1;
						} else {
							// The list is cleared only when a refresh has answered, so existing
							// rows stay on screen until then.
							items.clear();
						}

						// Each server row is copied into a CommunityItemModel flagged as not an
						// ad; the record's objectId becomes detail_id and its createdAt becomes
						// release_time.
						for (int i = 0; i < list.size(); ++i) {
							CommunityItemModel resultItem = new CommunityItemModel();
							resultItem.setAdView(false);
							resultItem.setUser_name(list.get(i).getUser_name());
							resultItem.setDetail_id(list.get(i).getObjectId());
							resultItem.setBaike_url(list.get(i).getBaike_url());
							resultItem.setCalorie(list.get(i).getCalorie());
							resultItem
									.setDescription(list.get(i).getDescription());
							resultItem.setImage_url(list.get(i).getImage_url());
							resultItem.setRelease_time(list.get(i).getCreatedAt());
							resultItem.setName(list.get(i).getName());
							resultItem
									.setSimilar_score(list.get(i).getSimilar_score());
							resultItem
									.setNative_image_url(list.get(i).getNative_image_url());

							items.add(resultItem);
						}
						// The adapter was built on this same items list, so a notify is all that
						// is needed to show the new rows.
						adapter.notifyDataSetChanged();

						emptyView.setVisibility(View.GONE);
					} else if (!isLoadMore) {
						// Only an empty refresh clears the list and shows the empty image and
						// toast; an empty load-more leaves everything as it is.
						items.clear();
						adapter.notifyDataSetChanged();
						emptyView.setVisibility(View.VISIBLE);

                        Toast toast = Toast.makeText(MyReleaseRecordActivity.this,
                                "您还没有记录哦", Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					// On failure the error is only logged; the current rows and page are kept.
					Log.e("MyReleaseRecord", "失败：" + e.getMessage() + ","
							+ e.getErrorCode());
				}
			}
		});

	}

	/**
	 * Relies on listView from initViews; the handler must be created before loadData, which sends
	 * it a message straight away.
	 */
	private void initData() {
		loadingDialog = Progress.createDialog(MyReleaseRecordActivity.this,
				getString(R.string.title_loading));

		handler = new MessageHandler();
		items = new ArrayList<>();
		adapter = new CommunityListAdapter(this, items);
		listView.setAdapter(adapter);

		loadData(false);
	}

	private void initViews() {
		backButton = findViewById(R.id.backButtonTitleBar);
		backButton.setOnClickListener(this);

		emptyView = findViewById(R.id.emptyResultRecord);

		refreshView = findViewById(R.id.refreshViewMyRelease);
		refreshView.setColorSchemeResources(R.color.colorPrimary,
				android.R.color.holo_blue_bright, R.color.colorPrimaryDark,
				android.R.color.holo_orange_dark,
				android.R.color.holo_red_dark, android.R.color.holo_purple);
		// Same 20 as the query's page size.
		refreshView.setItemCount(20);
		refreshView.measure(0, 0);
		refreshView.setOnRefreshListener(this);
		refreshView.setOnLoadMoreListener(this);

		listView = findViewById(R.id.listViewMyRelease);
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
		setContentView(R.layout.activity_my_release_result);

		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here stops one left open by an unfinished query from outliving the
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
		// Positions count header rows too, so headers are subtracted first; the check then
		// discards any position outside items.
		position = position - listView.getHeaderViewsCount();
		if ((items.isEmpty()) || (items.size() <= position) || (position <= -1)) {
			return;
		}

		CommunityItemModel resultItem = items.get(position);
		if (null != resultItem) {
			Intent intent = new Intent(MyReleaseRecordActivity.this,
					MyReleaseResultDetailActivity.class);
			// detail_id holds the record's Bmob objectId, which the detail screen receives under
			// this key.
			intent.putExtra("PREFERENCES_GLOBAL_REC_IMAGE_RESULT_ID",
					resultItem.getDetail_id());
			startActivity(intent);
		}
	}

	@Override
	public void onLoadMore() {
		Message message = new Message();
		message.arg1 = 1001;
		handler.sendMessage(message);

		// The load-more indicator stops immediately; the loading dialog covers the time the queued
		// query takes.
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
		 * Dispatches on arg1: 1000 reloads from the first page, 1001 appends the next page, 1002
		 * shows the dialog only while the activity is not finishing, and 1003 dismisses it if it
		 * is showing.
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
