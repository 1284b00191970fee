/*
 * Shows the privacy text, read from the asset file pzsw_yszc.txt and turned into a string by
 * PrivacyPolicyActivity.readStream. A back button closes the screen, and the text is loaded once,
 * in initViews, after the layout is set.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvevik.recognThings.app.R;

import java.io.IOException;

/**
 * The full privacy text, opened from the "用户隐私协议" row and from the link on PrivacyPolicyActivity.
 */
public class UserConcealActivity extends Activity implements View.OnClickListener {

    private ImageView backButton = null;
    private TextView concealText = null;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.user_conceal_back_button);
        backButton.setOnClickListener(this);
        concealText = (TextView) findViewById(R.id.user_conceal_text);
        try {
            // The asset stream is passed straight to readStream.
            concealText.setText(PrivacyPolicyActivity.readStream(getAssets().open("pzsw_yszc.txt")));
        } catch (IOException e) {
            // If the asset cannot be opened or read, the IOException is only logged, and the text
            // view keeps whatever the layout gave it.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_conceal_back_button) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar is removed before the layout is set, as window features require.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_conceal);
        initViews();
    }
}
