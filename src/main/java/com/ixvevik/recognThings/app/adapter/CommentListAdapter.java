/*
 * Adapter that shows a list of CommentItem rows, each with a nickname, content text and time.
 * getView reuses convertView when the list supplies one. The looked-up TextViews are kept in a
 * CommentViewHolder stored as the view's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.ixvevik.recognThings.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.model.CommentItem;

import java.util.ArrayList;

/*
评论列表 的adapter
 */
public class CommentListAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * The caller's list is held by reference, so count and items always come straight from it.
     */
    private ArrayList<CommentItem> comments = null;

    public CommentListAdapter(Context context, ArrayList<CommentItem> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override

    public int getCount() {
        return this.comments.size();
    }

    @Override
    public Object getItem(int position) {
        return this.comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // For an empty list or a position past the end, convertView is returned untouched, and it
        // may be null.
        if (!comments.isEmpty()) {
            if (comments.size() > position) {
                CommentItem commentItem = comments.get(position);
                CommentViewHolder viewHolder = null;
                if (view == null) {
                    view = View.inflate(context, R.layout.listview_comment_item, null);
                    viewHolder = new CommentViewHolder();
                    viewHolder.nickname = (TextView) view.findViewById(R.id.comment_nickname);
                    viewHolder.content = (TextView) view.findViewById(R.id.comment_content);
                    viewHolder.time = (TextView) view.findViewById(R.id.comment_time);
                    view.setTag(viewHolder);
                } else {
                    // A recycled view carries the holder set when this adapter inflated it, since
                    // each view it creates gets one.
                    viewHolder = (CommentViewHolder) view.getTag();
                }
                // A null or empty nickname is shown as the anonymous-user label.
                if (TextUtils.isEmpty(commentItem.getNickname())) {
                    viewHolder.nickname.setText("匿名用户");
                } else {
                    viewHolder.nickname.setText(commentItem.getNickname());
                }
                viewHolder.content.setText(commentItem.getContent());
                viewHolder.time.setText(commentItem.getTime());
            }
        }
        return view;
    }


    private class CommentViewHolder {
        //评论者名字
        TextView nickname = null;
        //评论内容
        TextView content = null;
        //评论时间
        TextView time = null;
    }
}
