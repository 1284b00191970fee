/*
 * Adapter for advanced recognition results, showing each AdvancedResultModel's keyword and its
 * similarity score as a percentage. getView inflates a new row per call and parses the score
 * string to a float before scaling it by 100.
 */
package com.ixvevik.recognThings.app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.model.AdvancedResultModel;

import java.util.ArrayList;

/*
识别结果 的列表内容的adapter，用于高级识别
 */
public class RecognAdvancedAdapter extends BaseAdapter {
    private String tag = "RecognAdvancedAdapter";
    private Context context = null;
    /**
     * Held by reference; count and items come straight from the caller's list.
     */
    private ArrayList<AdvancedResultModel> results = null;

    public RecognAdvancedAdapter(Context context, ArrayList<AdvancedResultModel> results) {
        this.context = context;
        this.results = results;
    }

    @Override

    public int getCount() {
        return this.results.size();
    }

    @Override
    public Object getItem(int position) {
        return this.results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // An empty list or a position past the end returns convertView unchanged.
        if (!results.isEmpty()) {
            if (results.size() > position) {
                AdvancedResultModel result = results.get(position);
                view = View.inflate(context, R.layout.listview_recognition_advanced_item, null);
                RecognAdvancedViewHolder recognAdvancedViewHolder = new RecognAdvancedViewHolder();
                recognAdvancedViewHolder.name = (TextView) view.findViewById(R.id.nickname);
                recognAdvancedViewHolder.score = (TextView) view.findViewById(R.id.score);
                recognAdvancedViewHolder.name.setText(result.getKeyword());
                // The score arrives as a string. For example "0.5" becomes 0.5f and is shown as
                // "50.0%", because the float product keeps its decimal part when joined to "%". A
                // null or non-numeric string makes parseFloat throw.
                float score = Float.parseFloat(result.getSimilar_score());
                Log.i(tag, "score is " + score);
                recognAdvancedViewHolder.score.setText(score * 100 + "%");
            }
        }
        return view;
    }

    private static class RecognAdvancedViewHolder {
        //识别结果名字
        TextView name = null;
        //识别结果分数
        TextView score = null;
    }
}
