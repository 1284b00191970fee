/*
 * Shows reply entries as list rows of user name, message and time, reading the caller's list by
 * position at each bind. Each row is inflated once from the reply layout, and its three text views
 * are cached in a ViewHolder held in the view's tag. Recycled rows reuse that holder. A reply with
 * no user name is shown under a fixed anonymous label rather than left blank.
 */
package com.ixvevik.recognThings.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.model.ReplyItemModel;

import java.util.ArrayList;

public class ReplyListAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<ReplyItemModel> mLists = null;

    public ReplyListAdapter(Context mContext, ArrayList<ReplyItemModel> mLists) {
        this.mContext = mContext;
        this.mLists = mLists;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions and are not tied to the reply itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // An empty list or an out-of-range position skips binding and hands back convertView
        // unchanged, which may be null.
        if (!mLists.isEmpty()) {
            if (mLists.size() > position) {
                ReplyItemModel model = mLists.get(position);

                ViewHolder view_holder = null;
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.reply_item_layout, null);
                    view_holder = new ViewHolder();
                    view_holder.reply_username = (TextView) convertView.findViewById(R.id.name_textView);
                    view_holder.reply_message = (TextView) convertView.findViewById(R.id.message_textView);
                    view_holder.reply_time = (TextView) convertView.findViewById(R.id.time_textView);

                    convertView.setTag(view_holder);
                } else {
                    view_holder = (ViewHolder) convertView.getTag();
                }

                // An empty or null name falls back to the fixed label, so a recycled row never
                // keeps the previous reply's name.
                if (TextUtils.isEmpty(model.getReply_username())) {
                    view_holder.reply_username.setText("匿名用户");
                } else {
                    view_holder.reply_username.setText(model.getReply_username());
                }

                view_holder.reply_message.setText(model.getReply_message());
                view_holder.reply_time.setText(model.getReply_time());

            }
        }

        return convertView;
    }

    private class ViewHolder {
        public TextView reply_username;
        public TextView reply_message;
        public TextView reply_time;
    }

}
