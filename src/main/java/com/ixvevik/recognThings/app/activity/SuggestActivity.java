/*
 * A feedback screen. The back button closes it. The send button takes the trimmed text from the
 * input box and hands it to a mail app through an ACTION_SENDTO intent. onCreate must set the
 * layout before initViews runs, because every findViewById call there needs the content view to
 * exist already.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvevik.recognThings.app.R;

/**
 * Feedback: the text typed here is handed to the mail app as a message to the developer.
 */
public class SuggestActivity extends Activity implements View.OnClickListener {

    /**
     * Recipient of the mailto: URI built in sendSuggest. With ACTION_SENDTO, only apps that handle
     * mailto URIs are offered the message.
     */
    private static final String FEEDBACK_EMAIL = "feedback@mail.example";

    private ImageView backButton = null;
    private EditText suggestInput = null;
    private Button sendButton = null;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.suggest_back_button);
        backButton.setOnClickListener(this);
        suggestInput = (EditText) findViewById(R.id.suggest_input);
        sendButton = (Button) findViewById(R.id.suggest_send_button);
        sendButton.setOnClickListener(this);
    }

    private void sendSuggest() {
        String content = suggestInput.getText().toString().trim();
        // Input made only of spaces is empty after trim, so a toast prompts for text and no intent
        // is started.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "请输入您的意见或建议", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " 意见反馈");
        intent.putExtra(Intent.EXTRA_TEXT, content);
        startActivity(intent);
        // The screen closes as soon as the mail intent starts, whether or not the mail is actually
        // sent.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suggest_back_button:
                finish();
                break;
            case R.id.suggest_send_button:
                sendSuggest();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android rejects them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_suggest);
        initViews();
    }
}
