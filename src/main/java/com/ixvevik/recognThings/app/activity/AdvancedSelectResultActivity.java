/*
 * Shows one recognition match from intent extras. onCreate sets the layout, initViews binds the
 * views and makes this activity their click listener, and initData fills the views from the extras
 * and keeps the keyword and link in fields. Those two fields are the only state onClick reads, so
 * initData has to run before any tap. The back button closes the screen, and the link button hands
 * a URL to whatever app handles ACTION_VIEW.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvevik.recognThings.app.R;

/**
 * One row of RecognAdvancedActivity in full: the photo taken, the keyword and score, the
 * encyclopedia picture and description, and a link to the encyclopedia page.
 */
public class AdvancedSelectResultActivity extends Activity implements View.OnClickListener {

    private ImageView backButton = null;
    private ImageView photoView = null;
    private TextView nameView = null;
    private TextView scoreView = null;
    private ImageView baikeImageView = null;
    private TextView descriptionView = null;
    private TextView baikeButton = null;

    /**
     * Both are overwritten by initData. getStringExtra gives null for a missing extra, and
     * TextUtils.isEmpty treats null the same as empty, so onClick handles both alike.
     */
    private String keyword = "";
    private String baikeUrl = "";

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.advanced_select_back_button);
        backButton.setOnClickListener(this);
        photoView = (ImageView) findViewById(R.id.advanced_select_photo);
        nameView = (TextView) findViewById(R.id.advanced_select_name);
        scoreView = (TextView) findViewById(R.id.advanced_select_score);
        baikeImageView = (ImageView) findViewById(R.id.advanced_select_baike_image);
        descriptionView = (TextView) findViewById(R.id.advanced_select_description);
        baikeButton = (TextView) findViewById(R.id.advanced_select_baike);
        baikeButton.setOnClickListener(this);
    }

    /**
     * The placeholder row of RecognAdvancedActivity has only keyword and score; its other extras
     * are empty and their views stay as laid out.
     */
    private void initData() {
        // The photo is loaded only when a path is present, so a row without one keeps the image
        // the layout gives.
        String imagePath = getIntent().getStringExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE");
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(this).load(imagePath).into(photoView);
        }
        keyword = getIntent().getStringExtra("PREFERENCES_GLOBAL_SEARCH_CONTENT");
        nameView.setText(keyword);
        // The score string is appended exactly as received, with no rounding or formatting.
        scoreView.setText("相似度：" + getIntent().getStringExtra("PREFERENCES_GLOBAL_SEARCH_SCORE"));
        String description = getIntent().getStringExtra("PREFERENCES_GLOBAL_SEARCH_DESCRIPTION");
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        }
        baikeUrl = getIntent().getStringExtra("PREFERENCES_GLOBAL_SEARCH_BAIKE_URL");
        String baikeImageUrl = getIntent().getStringExtra("PREFERENCES_GLOBAL_SEARCH_BAIKE_IMAGE_URL");
        if (!TextUtils.isEmpty(baikeImageUrl)) {
            // The view is made visible only after a load is queued; with no URL it keeps whatever
            // visibility the layout gives it.
            Glide.with(this).load(baikeImageUrl).into(baikeImageView);
            baikeImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advanced_select_back_button:
                finish();
                break;
            case R.id.advanced_select_baike:
                Intent baikeIntent = new Intent();
                baikeIntent.setAction(Intent.ACTION_VIEW);
                // Without an encyclopedia link the keyword is searched instead.
                if (!TextUtils.isEmpty(baikeUrl)) {
                    baikeIntent.setData(Uri.parse(baikeUrl));
                } else {
                    baikeIntent.setData(Uri.parse("https://www.baidu.com/s?wd=" + keyword));
                }
                startActivity(baikeIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_advanced_select_result);
        // initViews must run first, since initData writes into the views it looks up.
        initViews();
        initData();
    }
}
