/*
 * Binds a list of collected-cook entries to list rows, each showing a name, a collection time and
 * a circular picture. The adapter reads the list it was given, so counts and items follow whatever
 * the caller puts in it. getView looks entries up by position at bind time. Rows are inflated once
 * and their child views are cached in a ViewHolder stored as the view's tag, so recycled rows skip
 * the lookups. Pictures are fetched asynchronously by Picasso into the cached image view.
 */
package com.ixvevik.recognThings.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.model.CollectCookItemModel;
import com.ixvevik.recognThings.app.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyCollectCookListAdapter extends BaseAdapter {

    private String TAG = "MyCollectCookListAdapter";
    private Context mContext = null;
    private ArrayList<CollectCookItemModel> mModelLists = null;

    public MyCollectCookListAdapter(Context mContext, ArrayList<CollectCookItemModel> mModelLists) {
        this.mContext = mContext;
        this.mModelLists = mModelLists;
    }

    @Override
    public int getCount() {
        return mModelLists.size();
    }

    @Override
    public Object getItem(int position) {
        return mModelLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays tied to an entry only while the list
        // order does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With an empty list, or a position past its end, nothing is bound and the incoming
        // convertView is returned as is, which may be null.
        if (!mModelLists.isEmpty()) {
            if (mModelLists.size() > position) {
                CollectCookItemModel model = mModelLists.get(position);

                ViewHolder view_holder = null;
                // A fresh row looks up its three child views once and parks them in the tag. A
                // recycled row reads them back, which relies on every row coming from this same
                // layout.
                if (convertView == null) {
                    convertView = View.inflate(mContext, R.layout.collectcook_item_layout, null);
                    view_holder = new ViewHolder();
                    view_holder.cook_name = (TextView) convertView.findViewById(R.id.cookname_TextView);
                    view_holder.cook_civ =  (CircleImageView) convertView.findViewById(R.id.cook_imageView);
                    view_holder.time = (TextView) convertView.findViewById(R.id.time_TextView);

                    convertView.setTag(view_holder);
                } else {
                    view_holder = (ViewHolder) convertView.getTag();
                }

                // Both text fields are set on every bind, so a recycled row never keeps text from
                // its previous entry.
                view_holder.cook_name.setText(model.getCook_name());
                view_holder.time.setText(model.getCollect_time());

                // No image request is made for an empty or null URL; a recycled row then drops
                // the previous entry's picture (and any load of it still running) for the default.
                if (!TextUtils.isEmpty(model.getCook_image_url())) {
                    Picasso.with(mContext)
                            .load(model.getCook_image_url())
                            .fit()
                            .into(view_holder.cook_civ);
                } else {
                    Picasso.with(mContext).cancelRequest(view_holder.cook_civ);
                    view_holder.cook_civ.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_image));
                }

            }
        }

        return convertView;
    }

    private class ViewHolder {
        public CircleImageView  cook_civ;
        public TextView cook_name;
        public TextView time;
    }

}
