/*
 * Binds CookItemModel entries to cook_item_layout rows, each holding a text line and a main image
 * loaded with Picasso. A row is inflated once with a ViewHolder and its image sized to the screen
 * width. It is reused afterwards unless the recycled view is a NativeExpressADView. The list is
 * held by reference, so its owner changes it and calls notifyDataSetChanged.
 */
package com.ixvevik.recognThings.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.model.CookItemModel;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CookListAdapter extends BaseAdapter {
	
	private String TAG = "CookListAdapter";
	private Context mContext = null;
	private ArrayList<CookItemModel> mModelLists = null;
	
	public CookListAdapter(Context context, ArrayList<CookItemModel> lists){
		this.mContext = context;
		this.mModelLists = lists;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Positions past the end of the list return convertView without binding.
		if(!mModelLists.isEmpty() && mModelLists.size() > position){
			CookItemModel model = mModelLists.get(position);
			ViewHolder holder;
			// A recycled ad view carries no ViewHolder tag, so a fresh row is inflated in that
			// case.
			if(convertView == null || (convertView instanceof NativeExpressADView)){
				convertView = View.inflate(mContext, R.layout.cook_item_layout, null);
				holder = new ViewHolder();
				holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
				holder.main_iv = (ImageView) convertView.findViewById(R.id.main_iv);
				
				WindowManager wm = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				// The default display's width in pixels. The image is made that wide and capped at
				// five sixths of it in height; for example, a width of 1080 allows at most 900
				// high.
				int width = wm.getDefaultDisplay().getWidth();
				
				ViewGroup.LayoutParams params = holder.main_iv.getLayoutParams();
				params.width = width;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.main_iv.setLayoutParams(params);
				holder.main_iv.setMaxWidth(width);
				holder.main_iv.setMaxHeight(5 * width / 6);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.content_tv.setText(model.getContent());
			
			if(!TextUtils.isEmpty(model.getImage())){
				Picasso.with(mContext)
				.load(model.getImage())
				.placeholder(mContext.getResources().getDrawable(R.drawable.app_ad_background))
				.into(holder.main_iv);
			}else{
				// With no image URL the placeholder drawable is set, which also replaces a
				// recycled row's old picture.
				holder.main_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.app_ad_background));
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView content_tv;
		ImageView main_iv;
	}

}
