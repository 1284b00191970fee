/*
 * Binds LatesTopicsItemModel entries to latestopics_item_layout rows that show a type, content,
 * release time and an optional picture loaded by Picasso. The list is held by reference and a
 * ViewHolder is cached in each row's tag. A recycled NativeExpressADView is never reused, and
 * ad-flagged items get null instead of a row.
 */
package com.ixvevik.recognThings.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.model.LatesTopicsItemModel;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LatesTopicsListAdapter extends BaseAdapter {

	private String TAG = "LatesTopicsListAdapter";
	private Context mContext = null;
	private ArrayList<LatesTopicsItemModel> mLists = null;
	
	public LatesTopicsListAdapter(Context context, ArrayList<LatesTopicsItemModel> lists){
		this.mContext = context;
		this.mLists = lists;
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
		// Ids are plain positions and shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions outside the list return convertView without binding.
		if(!mLists.isEmpty() && mLists.size() > position){
			LatesTopicsItemModel model = mLists.get(position);
			
			if (model.isAdView()) {
				return null;
	        }
			
			ViewHolder holder;
			// A fresh row is inflated when there is nothing to recycle, or when the recycled view
			// is an ad view, which carries no ViewHolder tag.
			if(convertView == null || (convertView instanceof NativeExpressADView)){
				convertView = View.inflate(mContext, R.layout.latestopics_item_layout, null);
				holder = new ViewHolder();
				holder.type = (TextView) convertView.findViewById(R.id.type_TextView);
				holder.content_TextView = (TextView) convertView.findViewById(R.id.content_TextView);
				holder.mainimage_iv = (ImageView) convertView.findViewById(R.id.image_iv);
				holder.release_time = (TextView) convertView.findViewById(R.id.time_TextView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.type.setText(model.getData_type());
			holder.content_TextView.setText(model.getContent());
			holder.release_time.setText(model.getRelease_time());
			
			// fit() scales the image to the view's measured size. Without a URL the view is
			// hidden, so a recycled row does not show the previous item's picture.
			if(!TextUtils.isEmpty(model.getPicUrl())) {
				Picasso.with(mContext).load(model.getPicUrl()).fit()
				.placeholder(mContext.getResources().getDrawable(R.drawable.app_ad_background))
				.into(holder.mainimage_iv);
				holder.mainimage_iv.setVisibility(View.VISIBLE);
			} else {
				holder.mainimage_iv.setVisibility(View.GONE);
			}
			
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView type;
		TextView content_TextView;
		ImageView mainimage_iv;
		TextView release_time;
	}

}
