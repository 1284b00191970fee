/*
 * Binds CommunityItemModel entries to community_item_layout rows in a ListView, reading straight
 * from the list it is given. The owner therefore changes that list and calls notifyDataSetChanged.
 * getView reuses a row's cached ViewHolder unless the recycled view is a NativeExpressADView. It
 * then fills the text fields and loads the avatar and two images with Picasso. Items flagged as ad
 * views get null from this adapter instead of a row.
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

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.model.CommunityItemModel;
import com.ixvevik.recognThings.app.view.CircleImageView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommunityListAdapter extends BaseAdapter {

	private String TAG = "CommunityListAdapter";
	private Context mContext = null;
	private ArrayList<CommunityItemModel> mCommunityItemModelLists = null;
	
	/**
	 * The list is stored by reference, not copied, so the caller's later changes are what getCount
	 * and getView see.
	 */
	public CommunityListAdapter(Context context, ArrayList<CommunityItemModel> lists){
		this.mContext = context;
		this.mCommunityItemModelLists = lists;
	}
	
	@Override
	public int getCount() {
		return mCommunityItemModelLists.size();
	}

	@Override
	public Object getItem(int position) {
		return mCommunityItemModelLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions outside the list skip binding and return convertView unchanged.
		if(!mCommunityItemModelLists.isEmpty() && mCommunityItemModelLists.size() > position){
			CommunityItemModel communityItemModel = mCommunityItemModelLists.get(position);
			
			if (communityItemModel.isAdView()) {
				return null;
	        }
			
			ViewHolder holder;
			// A recycled NativeExpressADView has no ViewHolder tag, so it is replaced by a fresh
			// inflate instead of being reused.
			if(convertView == null || (convertView instanceof NativeExpressADView)){
				convertView = View.inflate(mContext, R.layout.community_item_layout, null);
				holder = new ViewHolder();
				holder.user_name = (TextView) convertView.findViewById(R.id.username_TextView);
				holder.head_view_civ = (CircleImageView) convertView.findViewById(R.id.head_imageView);
				holder.result_content_TextView = (TextView) convertView.findViewById(R.id.result_content_TextView);
				holder.similar = (TextView) convertView.findViewById(R.id.similar_TextView);
				holder.description = (TextView) convertView.findViewById(R.id.description_TextView);
				holder.calorie = (TextView) convertView.findViewById(R.id.calorie_TextView);
				holder.release_time = (TextView) convertView.findViewById(R.id.time_TextView);
				holder.howToRaiseTextView = (TextView) convertView.findViewById(R.id.howto_raise_Tv);
				holder.calorieLayout = (RelativeLayout) convertView.findViewById(R.id.calorie_layout);
				
				holder.similar_image_view_0 = (ImageView) convertView.findViewById(R.id.similar_image_view_0);
				holder.similar_image_view_1 = (ImageView) convertView.findViewById(R.id.similar_image_view_1);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A null or empty user name shows 匿名用户 instead.
			if(TextUtils.isEmpty(communityItemModel.getUser_name())){
				holder.user_name.setText("匿名用户");
			}else{
				holder.user_name.setText(communityItemModel.getUser_name());
			}
			
			holder.result_content_TextView.setText(communityItemModel.getName());
			
			holder.release_time.setText(communityItemModel.getRelease_time());
			
			if(!TextUtils.isEmpty(communityItemModel.getSimilar_score())){
				// The score is stored as a fraction in text form; for example, "0.5" is shown as
				// 50.0%. Float.parseFloat throws on text that is not a number.
				float score = Float.parseFloat(communityItemModel.getSimilar_score());
				Log.i(TAG, "score is " + score);
				holder.similar.setText((100 * score) + "%");
			}else{
				holder.similar.setText("--");
			}
			
			holder.description.setText(communityItemModel.getDescription());
			// When there is no calorie value, the whole calorie layout is hidden. Otherwise the
			// text gets "/100g" appended and the layout is shown again, which matters for recycled
			// rows.
			if(TextUtils.isEmpty(communityItemModel.getCalorie())){
				holder.calorieLayout.setVisibility(View.GONE);
			}else{
				holder.calorie.setText(communityItemModel.getCalorie() + "/100g");
				holder.calorieLayout.setVisibility(View.VISIBLE);
			}
			
			int resultType = communityItemModel.getResultType();
			// Result types 2, 3 and 4 show the how-to-raise text. Every other type hides it, which
			// also resets rows recycled from one of those types.
			if(resultType == 2 ||
					resultType == 3 ||
					resultType == 4){
				//显示如何种植
				holder.howToRaiseTextView.setVisibility(View.VISIBLE);
			}else{
				holder.howToRaiseTextView.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(communityItemModel.getHead_image_url())){
				Picasso.with(mContext).load(communityItemModel.getHead_image_url())
				.placeholder(mContext.getResources().getDrawable(R.drawable.app_default_headview))
				.into(holder.head_view_civ);
			}else{
				// Without an avatar URL, any pending Picasso load on this recycled view is
				// cancelled before the default image is set, so an older row's avatar cannot land
				// on it afterwards.
				Picasso.with(mContext).cancelRequest(holder.head_view_civ);
				holder.head_view_civ.setImageResource(R.drawable.app_default_headview);
			}
			
			// Each image view is shown only when its URL is present. Otherwise it is hidden, so a
			// recycled row does not keep the previous item's picture.
			if(!TextUtils.isEmpty(communityItemModel.getNative_image_url())) {
				Picasso.with(mContext).load(communityItemModel.getNative_image_url()).fit()
				.placeholder(mContext.getResources().getDrawable(R.drawable.app_ad_background))
				.into(holder.similar_image_view_0);
				holder.similar_image_view_0.setVisibility(View.VISIBLE);
			} else {
				holder.similar_image_view_0.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(communityItemModel.getImage_url())) {
				Picasso.with(mContext).load(communityItemModel.getImage_url()).fit()
				.placeholder(mContext.getResources().getDrawable(R.drawable.app_ad_background))
				.into(holder.similar_image_view_1);
				holder.similar_image_view_1.setVisibility(View.VISIBLE);
			} else {
				holder.similar_image_view_1.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		CircleImageView head_view_civ;
		TextView user_name;
		TextView result_content_TextView;
		TextView similar;
		TextView description;
		TextView calorie;
		TextView release_time;
		TextView howToRaiseTextView;
		RelativeLayout calorieLayout;
		
		ImageView similar_image_view_0;
		ImageView similar_image_view_1;
	}

}
