/*
 * Adapter for a question feed built from QuestionItem entries, each with nickname, avatar, time,
 * text and an optional image. Each getView call inflates a new row and fills it, with Picasso
 * loading the avatar and the image from their URLs and default drawables as placeholders.
 * convertView is returned only when the list is empty or the position is out of range.
 */
package com.ixvevik.recognThings.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.model.QuestionItem;
import com.ixvevik.recognThings.app.view.CircleImageView;

import java.util.ArrayList;

/*
问答列表 的adapter
 */
public class QuestionListAdapter extends BaseAdapter {
    private String tag = "QuestionListAdapter";
    private Context context = null;
    /**
     * Held by reference; getCount and getItem read the caller's list directly.
     */
    private ArrayList<QuestionItem> questions = null;

    public QuestionListAdapter(Context context, ArrayList<QuestionItem> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override

    public int getCount() {
        return this.questions.size();
    }

    @Override
    public Object getItem(int position) {
        return this.questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (!questions.isEmpty()) {
            if (questions.size() > position) {
                QuestionItem questionItem = questions.get(position);
                // Because a fresh row is inflated each call, a question with no avatar URL keeps
                // whatever drawable the layout gives the avatar, since nothing is set in that
                // case.
                view = View.inflate(context, R.layout.listview_question_item, null);
                QuestionListViewHolder questionListViewHolder = new QuestionListViewHolder();
                questionListViewHolder.nickname = (TextView) view.findViewById(R.id.user_nickname);
                questionListViewHolder.avatar = (CircleImageView) view.findViewById(R.id.avatar);
                questionListViewHolder.time = (TextView) view.findViewById(R.id.time);
                questionListViewHolder.content= (TextView) view.findViewById(R.id.content);
                questionListViewHolder.image = (ImageView) view.findViewById(R.id.imageview);
                // A null or empty nickname falls back to the anonymous-user label.
                if (TextUtils.isEmpty(questionItem.getNickname())) {
                    questionListViewHolder.nickname.setText("匿名用户");
                } else {
                    questionListViewHolder.nickname.setText(questionItem.getNickname());
                }
                questionListViewHolder.time.setText(questionItem.getTime());
                questionListViewHolder.content.setText(questionItem.getContent());
                if (!TextUtils.isEmpty(questionItem.getAvatarUrl())) {
                    // default_avatar shows until Picasso finishes loading the avatar URL.
                    Picasso.with(context).load(questionItem.getAvatarUrl()).placeholder(this.context.getResources().getDrawable(R.drawable.default_avatar)).into(questionListViewHolder.avatar);
                }
                if (!TextUtils.isEmpty(questionItem.getImageUrl())) {
                    // fit() makes Picasso wait until the ImageView is measured, then scales the
                    // image to that size; default_image shows meanwhile.
                    Picasso.with(context).load(questionItem.getImageUrl()).fit().placeholder(this.context.getResources().getDrawable(R.drawable.default_image)).into(questionListViewHolder.image);
                } else {
                    // With no image URL, default_image is set directly, so the slot is never left
                    // blank.
                    questionListViewHolder.image.setImageDrawable(this.context.getResources().getDrawable(R.drawable.default_image));
                }
            }
        }
        return view;
    }

    private static class QuestionListViewHolder {
        //头像
        CircleImageView avatar = null;
        //名字
        TextView nickname = null;
        //时间
        TextView time = null;
        //问题内容
        TextView content = null;
        //问题图片
        ImageView image = null;
    }
}
