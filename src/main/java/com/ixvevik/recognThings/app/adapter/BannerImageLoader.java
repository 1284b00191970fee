/*
 * Loads banner images: a non-empty path string goes, with the default_image drawable and the
 * target ImageView, through the t call chain. An empty path leaves the view as it is.
 */
package com.ixvevik.recognThings.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import b.c.a.t;

/*
轮播图加载器
 */
public class BannerImageLoader extends com.youth.banner.d.a_2 {
    @Override
    public void b(Context context, Object path, ImageView imageView) {
        String url = path.toString();
        if (!TextUtils.isEmpty(url)) {
            t.o(context).j(url).g(context.getResources().getDrawable(com.ixvevik.recognThings.app.R.drawable.default_image)).c().e(imageView);
        }
    }
}
