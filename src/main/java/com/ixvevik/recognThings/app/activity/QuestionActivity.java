/*
 * Posts a question about a photo to the Bmob backend. onCreate binds the views and reads the photo
 * path from the intent. The submit button checks the title, fills a QuestionLists row from
 * UserSession and the path, and saves it asynchronously. The save callback closes the loading
 * dialog and then either finishes the screen or turns submit back on for another try.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.bumptech.glide.Glide;
import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.dialog.Progress;
import com.ixvevik.recognThings.app.model.QuestionLists;
import com.ixvevik.recognThings.app.session.UserSession;

import java.io.File;

/**
 * Asks the community about a photo: the photo passed in by the result screens, a title, and a
 * submit that saves a QuestionLists row for the question feed.
 */
public class QuestionActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "QuestionActivity";

    private ImageView backButton = null;
    private ImageView photoView = null;
    private EditText titleInput = null;
    private Button submitButton = null;
    private Dialog loadingDialog = null;
    /**
     * This stays null or empty when no photo extra was passed; submitQuestion then stores an empty
     * image URL.
     */
    private String imagePath = null;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.question_back_button);
        backButton.setOnClickListener(this);
        photoView = (ImageView) findViewById(R.id.question_photo);
        titleInput = (EditText) findViewById(R.id.question_title_input);
        submitButton = (Button) findViewById(R.id.question_submit_button);
        submitButton.setOnClickListener(this);
        loadingDialog = Progress.createDialog(this, getString(R.string.mdt_network_request_running));
    }

    private void initData() {
        imagePath = getIntent().getStringExtra("PREFERENCES_GLOBAL_COMMON_RESULT_IMAGE");
        if (!TextUtils.isEmpty(imagePath)) {
            Glide.with(this).load(imagePath).into(photoView);
        }
    }

    private void submitQuestion() {
        // Trimming makes a title of spaces only count as empty, so it gets the prompt toast.
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            Toast.makeText(this, "请输入问题描述", Toast.LENGTH_SHORT).show();
            return;
        }
        QuestionLists question = new QuestionLists();
        // The name and head image are read from UserSession at submit time, where the WeChat login
        // stores them.
        question.setUser_name(UserSession.getUserName(this));
        question.setHead_image_url(UserSession.getHeadImageUrl(this));
        question.setTitle(title);
        // The feeds load this with Picasso, which needs a file: URI for a local photo.
        question.setNative_image_url(TextUtils.isEmpty(imagePath) ? "" : Uri.fromFile(new File(imagePath)).toString());
        question.setCanRelease(true);
        // Submit is disabled before the save starts, so a second tap cannot post the same question
        // while the first is pending; only a failure turns it back on.
        submitButton.setEnabled(false);
        loadingDialog.show();
        question.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                // The dialog is checked before dismissing because onDestroy may already have
                // closed it.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (e == null) {
                    Toast.makeText(QuestionActivity.this, "提问成功", Toast.LENGTH_SHORT).show();
                    // On success the screen closes at once, and the button stays disabled.
                    finish();
                } else {
                    Log.e(TAG, "save failed: " + e.getMessage());
                    Toast.makeText(QuestionActivity.this, "提问失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    submitButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.question_back_button:
                finish();
                break;
            case R.id.question_submit_button:
                submitQuestion();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_question);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A save still running when the screen closes would leave the dialog showing, so it is
        // dismissed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
