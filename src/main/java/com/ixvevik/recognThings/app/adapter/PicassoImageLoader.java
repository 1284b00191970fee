/*
 * Adapts Picasso to the banner library's image loader, so each banner slide is loaded from the
 * string form of its path and fitted to the view.
 */
package com.ixvevik.recognThings.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixvevik.recognThings.app.R;
import com.squareup.picasso.Picasso;
import com.youth.banner.loader.ImageLoader;

/**
 * 用Picasso加载图片
 */
public class PicassoImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // An empty path starts no load and leaves the view as it was; otherwise the placeholder
        // shows until the download finishes.
        if (!TextUtils.isEmpty(path.toString())) {
            Picasso.with(context)
                    .load(path.toString())
                    .placeholder(context.getResources().getDrawable(R.drawable.app_ad_background))
                    .fit()
                    .into(imageView);
        }
    }
}
