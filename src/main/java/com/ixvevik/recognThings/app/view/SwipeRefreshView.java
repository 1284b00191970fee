/*
 * Adds pull-up loading for the first ListView child on top of pull-to-refresh. dispatchTouchEvent
 * records the Y of each press and asks canLoadMore on every move. When canLoadMore agrees,
 * loadData sets the loading flag, adds a footer with a spinner and text, and calls the listener.
 * The caller ends the cycle with setLoading(false), which removes the footer and resets the press
 * position. The ListView is found lazily on the first check and then cached.
 */
package com.ixvevik.recognThings.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 下拉刷新、上拉加载更多的 SwipeRefreshLayout，子控件为 ListView。
 * 在最后一行上拉、条目数不少于 setItemCount 且没有在加载或刷新时，显示底部加载布局并回调 onLoadMore；
 * setLoading(false) 移除底部加载布局。
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    /**
     * This is the minimum upward travel in pixels before a move counts as a pull.
     */
    private final int mScaledTouchSlop;
    private final View mFooterView;
    private ListView mListView;
    private OnLoadMoreListener mListener;

    /*是否正在加载更多*/
    private boolean isLoading = false;
    /*每页条数，条目数不少于它时才加载更多*/
    private int mItemCount = 0;

    /**
     * This holds the Y of the last ACTION_DOWN, and each move's Y is subtracted from it to measure
     * upward travel.
     */
    private float mDownY;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 底部加载布局
        LinearLayout footer = new LinearLayout(context);
        footer.setOrientation(LinearLayout.HORIZONTAL);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // This converts 10 dp to pixels, e.g. 30 px at density 3.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(padding, padding, padding, padding);
        footer.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView textView = new TextView(context);
        textView.setText("正在加载...");
        textView.setPadding(padding, 0, 0, 0);
        footer.addView(textView);
        mFooterView = footer;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (canLoadMore(ev.getY())) {
                    loadData();
                }
                break;
            default:
                break;
        }
        // Events are always forwarded to SwipeRefreshLayout, so refresh and list scrolling keep
        // working while the load checks run.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 上拉超过触摸阈值、列表显示到最后一行、条目数不少于每页条数、且没有在加载或刷新。
     */
    private boolean canLoadMore(float y) {
        // These cheap checks come first, so a load in flight or a refresh blocks any repeat
        // trigger.
        if (mListener == null || isLoading || isRefreshing()) {
            return false;
        }
        if (mListView == null) {
            // A found list is cached, and a null result is retried on the next move.
            mListView = findListView();
        }
        if (mListView == null || mListView.getAdapter() == null) {
            return false;
        }
        // For example, a press at 800 and a move to 770 with a slop of 24 is a travel of 30, which
        // counts as a pull.
        boolean pullUp = (mDownY - y) >= mScaledTouchSlop;
        int count = mListView.getAdapter().getCount();
        boolean lastItem = mListView.getLastVisiblePosition() == count - 1;
        // With setItemCount(20), a list of 15 items never loads more, while the default 0 allows
        // any size.
        return pullUp && lastItem && count >= mItemCount;
    }

    private ListView findListView() {
        for (int i = 0; i < getChildCount(); i++) {
            // Only the first ListView child is used.
            if (getChildAt(i) instanceof ListView) {
                return (ListView) getChildAt(i);
            }
        }
        return null;
    }

    private void loadData() {
        // The flag is set before the listener runs, so moves during the callback are already
        // blocked.
        setLoading(true);
        mListener.onLoadMore();
    }

    /**
     * 设置加载状态：true 显示底部加载布局，false 移除。
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
        // Until a move has found the list, only the flag changes and no footer is added or
        // removed.
        if (mListView == null) {
            return;
        }
        if (loading) {
            mListView.addFooterView(mFooterView);
        } else {
            mListView.removeFooterView(mFooterView);
            // 需要新的一次按下才会再次触发加载
            mDownY = 0;
        }
    }

    public void setItemCount(int itemCount) {
        this.mItemCount = itemCount;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
