/*
 * Adapter for food recognition results, with two row shapes chosen by FoodResult.isPlaceholder. A
 * placeholder row shows only the name, "---" as the score and an image loaded with Glide, hiding
 * the subtitle, its label and the calorie line. A normal row shows the score as a percentage, the
 * description, a per-100-gram calorie line when present, and an image loaded with Picasso, or
 * hides the image when there is no URL. Each call inflates a fresh row, so visibilities set for
 * one item never carry over to another.
 */
package com.ixvevik.recognThings.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import com.bumptech.glide.Glide;
import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.model.FoodResult;

import java.util.ArrayList;

/*
识别结果 的列表内容的adapter
 */
public class RecognResultAdapter extends BaseAdapter {
    private String tag = "RecognResultAdapter";
    private Context context = null;
    /**
     * Held by reference; getCount and getItem read the caller's list directly.
     */
    private ArrayList<FoodResult> results = null;

    public RecognResultAdapter(Context context, ArrayList<FoodResult> results) {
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
        // An empty list or a position past the end returns convertView unchanged, which may be
        // null.
        if (!results.isEmpty()) {
            if (results.size() > position) {
                FoodResult foodResult = results.get(position);
                // Because the row is new, the branches below only set the visibilities they change
                // and never restore the others.
                view = View.inflate(context, R.layout.listview_recognition_item, null);
                RecognResultViewHolder recognResultViewHolder = new RecognResultViewHolder();
                recognResultViewHolder.name = (TextView) view.findViewById(R.id.nickname);
                recognResultViewHolder.score = (TextView) view.findViewById(R.id.score);
                recognResultViewHolder.subtitle = (TextView) view.findViewById(R.id.subtitle);
                recognResultViewHolder.calorie = (TextView) view.findViewById(R.id.weight);
                recognResultViewHolder.calorieLayout= (RelativeLayout) view.findViewById(R.id.weight_layout);
                recognResultViewHolder.picture = (ImageView) view.findViewById(R.id.result_image);
                recognResultViewHolder.subtitleLabel = (TextView) view.findViewById(R.id.subtitle_label);
                recognResultViewHolder.name.setText(foodResult.getName());
                // Placeholder entries skip score parsing, so their score string is never read.
                if (foodResult.isPlaceholder()) {
                    recognResultViewHolder.score.setText("---");
                    recognResultViewHolder.subtitle.setVisibility(View.GONE);
                    recognResultViewHolder.calorieLayout.setVisibility(View.GONE);
                    recognResultViewHolder.subtitleLabel.setVisibility(View.GONE);
                    if ( !TextUtils.isEmpty(foodResult.getImageUrl()) ) {
                        // Glide requests the image at 350 by 200; with no URL, default_image is
                        // shown instead.
                        Glide.with(context).load(foodResult.getImageUrl()).override(350, 200).into(recognResultViewHolder.picture);
                    } else {
                        recognResultViewHolder.picture.setImageDrawable(this.context.getResources().getDrawable(R.drawable.default_image));
                    }
                } else {
                    // For example "0.5" is shown as "50.0%"; a null or non-numeric string makes
                    // parseFloat throw.
                    float score = Float.parseFloat(foodResult.getSimilarScore());
                    Log.i(tag, "score is " + score);
                    recognResultViewHolder.score.setText(score * 100 + "%");
                    recognResultViewHolder.subtitle.setText(foodResult.getDescription());
                    recognResultViewHolder.subtitle.setVisibility(View.VISIBLE);
                    recognResultViewHolder.subtitleLabel.setVisibility(View.VISIBLE);
                    // A null or empty calorie value hides the whole calorie line.
                    if (TextUtils.isEmpty(foodResult.getCalorie())) {
                        recognResultViewHolder.calorieLayout.setVisibility(View.GONE);
                    } else {
                        // For example "52" is shown as "52/100g".
                        recognResultViewHolder.calorie.setText(foodResult.getCalorie() + "/100g");
                        recognResultViewHolder.calorieLayout.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(foodResult.getImageUrl())) {
                        // Picasso resizes to 350 by 200 and shows default_image while loading.
                        // Unlike the placeholder branch, a missing URL hides the picture instead
                        // of showing the default.
                        Picasso.with(context).load(foodResult.getImageUrl()).placeholder(this.context.getResources().getDrawable(R.drawable.default_image)).resize(350, 200).into(recognResultViewHolder.picture);
                    } else {
                        recognResultViewHolder.picture.setVisibility(View.GONE);
                    }
                }
            }
        }
        return view;
    }

    /**
     * Holds the views of one row for a single getView call. It is not stored as a tag, so nothing
     * reuses it.
     */
    private static class RecognResultViewHolder {
        //识别结果名字
        TextView name = null;
        //识别结果分数
        TextView score = null;
        //识别结果副标题
        TextView subtitle = null;
        //识别结果副标题描述旁边
        TextView subtitleLabel = null;
        //热量
        TextView calorie = null;

        //热量行
        RelativeLayout calorieLayout = null;

        //图片
        ImageView picture = null;
    }
}
