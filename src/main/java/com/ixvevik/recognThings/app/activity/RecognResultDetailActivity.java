/*
 * Shows one recognition match in full from intent extras: a kind number for the title, the photo
 * path, and a serialized FoodResult with name, score, calorie, description, picture and link.
 * initData copies the name and link into fields before any tap, and onClick uses them to open the
 * encyclopedia page or a search. The back button closes the screen.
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
import com.ixvevik.recognThings.app.model.FoodResult;

/**
 * One row of RecognResultActivity in full: the photo taken, the name, score, calorie (dishes),
 * the encyclopedia picture and description, and a link to the encyclopedia page.
 */
public class RecognResultDetailActivity extends Activity implements View.OnClickListener {

    private ImageView backButton = null;
    private TextView titleView = null;
    private ImageView photoView = null;
    private TextView nameView = null;
    private TextView scoreView = null;
    private TextView calorieView = null;
    private ImageView baikeImageView = null;
    private TextView descriptionView = null;
    private TextView baikeButton = null;

    /**
     * initData fills these from the FoodResult, and the link button reads them.
     */
    private String name = "";
    private String baikeUrl = "";

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.result_detail_back_button);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.result_detail_title);
        photoView = (ImageView) findViewById(R.id.result_detail_photo);
        nameView = (TextView) findViewById(R.id.result_detail_name);
        scoreView = (TextView) findViewById(R.id.result_detail_score);
        calorieView = (TextView) findViewById(R.id.result_detail_calorie);
        baikeImageView = (ImageView) findViewById(R.id.result_detail_baike_image);
        descriptionView = (TextView) findViewById(R.id.result_detail_description);
        baikeButton = (TextView) findViewById(R.id.result_detail_baike);
        baikeButton.setOnClickListener(this);
    }

    private void initData() {
        // The same type numbers RecognResultActivity titles its list with.
        switch (getIntent().getIntExtra("PREFERENCES_GLOBAL_COMMON_RESULT_TYPE", 0)) {
            case 1:
                titleView.setText("菜品");
                break;
            case 2:
                titleView.setText("动物");
                break;
            case 3:
                titleView.setText("植物");
                break;
            case 4:
                titleView.setText("花卉");
                break;
            case 5:
                titleView.setText("果蔬类食材");
                break;
            case 7:
                titleView.setText("车辆");
                break;
            // Kind 6, unknown kinds, and the default 0 for a missing extra all leave the title as
            // laid out.
            default:
                break;
        }
        String imagePath = getIntent().getStringExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE");
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(this).load(imagePath).into(photoView);
        }
        // Callers must pass a FoodResult under this key, because every following line reads from
        // it.
        FoodResult result = (FoodResult) getIntent().getSerializableExtra("PREFERENCES_GLOBAL_REC_RESULT_DETAIL");
        name = result.getName();
        baikeUrl = result.getBaikeUrl();
        nameView.setText(name);
        // The score is appended exactly as FoodResult returns it.
        scoreView.setText("相似度：" + result.getSimilarScore());
        // Only dish results carry a calorie value.
        if (!TextUtils.isEmpty(result.getCalorie())) {
            calorieView.setText("卡路里（每100克）：" + result.getCalorie());
            calorieView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(result.getDescription())) {
            descriptionView.setText(result.getDescription());
        }
        // The picture view is made visible only when a URL exists; otherwise it keeps the layout's
        // visibility.
        if (!TextUtils.isEmpty(result.getImageUrl())) {
            Glide.with(this).load(result.getImageUrl()).into(baikeImageView);
            baikeImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_detail_back_button:
                finish();
                break;
            case R.id.result_detail_baike:
                Intent baikeIntent = new Intent();
                baikeIntent.setAction(Intent.ACTION_VIEW);
                // Without an encyclopedia link the name is searched instead.
                if (!TextUtils.isEmpty(baikeUrl)) {
                    baikeIntent.setData(Uri.parse(baikeUrl));
                } else {
                    baikeIntent.setData(Uri.parse("https://www.baidu.com/s?wd=" + name));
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
        setContentView(R.layout.activity_recogn_result_detail);
        // initViews must run first, since initData writes into the views it looks up.
        initViews();
        initData();
    }
}
