/*
 * Shows the privacy policy text read from a bundled asset and records the user's choice in
 * UserSession. Opening the screen clears the first-open flag at once. Agreeing stores true and
 * closes the screen; disagreeing asks for confirmation, then stores false and finishes this
 * activity and those below it with the same affinity. Back and Home key-downs do not reach the
 * default handler, which leaves the buttons as the way out.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.dialog.ConfirmDialogs;
import com.ixvevik.recognThings.app.session.UserSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class PrivacyPolicyActivity extends Activity implements View.OnClickListener{
    private TextView userConcealLink = null;
    private TextView policyText = null;
    private Button agreeButton = null;
    private Button disagreeButton = null;
    private Dialog disagreeDialog = null;

    /**
     * Reads the stream as UTF-8, line by line, and ends every line with \n. Any line ending
     * becomes \n, and non-empty text always ends in \n even when the source did not. An
     * IOException during the read returns the text read so far. The stream is not closed here;
     * readAssetText closes it.
     */
    public static String readStream(InputStream is) {
        InputStreamReader isr;
        try {
            isr = new InputStreamReader(is, "utf-8");
        }catch (UnsupportedEncodingException e){
            isr = null;
            e.printStackTrace();
        }
        BufferedReader br = new BufferedReader(isr);
        String line = "";
        StringBuffer bs = new StringBuffer("");
        try {
            while ((line = br.readLine()) != null) {
                bs.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bs.toString();
    }

    /**
     * Runs when the screen is created, before the user chooses, so the flag is cleared even if no
     * button is ever tapped.
     */
    private void initPolicyState(){
        UserSession.setFirstOpen(this, false);
    }

    private void initViews(){
        userConcealLink = (TextView)findViewById(R.id.privacy_policy_detail);
        userConcealLink.setOnClickListener(this);
        policyText = (TextView)findViewById(R.id.policy_text_info);
        policyText.setText(readAssetText("pzsw_yszc.txt"));
        agreeButton = (Button)findViewById(R.id.agree_policy);
        agreeButton.setOnClickListener(this);
        disagreeButton = (Button)findViewById(R.id.disagree_policy);
        disagreeButton.setOnClickListener(this);
    }

    /**
     * Returns the whole asset as text, or null when the asset cannot be opened. A read error
     * inside readStream still returns the partial text.
     */
    public String readAssetText(String assetfile) {
        AssetManager am = getAssets();
        InputStream in;
        String strToAssets = null;
        try {
            in = am.open(assetfile);
            strToAssets = readStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return strToAssets;
    }

    @Override
    public void onClick(View view) {
        int buttonId = view.getId();
        switch (buttonId){
            case R.id.privacy_policy_detail:
                startActivity(new Intent(PrivacyPolicyActivity.this, UserConcealActivity.class));
                break;
            case R.id.agree_policy:
                UserSession.setPolicyAgreed(this, true);
                finish();
                break;
            case R.id.disagree_policy:
                // The dialog is kept in disagreeDialog so both listeners can dismiss it. They read
                // the field when clicked, after showConfirmDialog has returned and set it.
                disagreeDialog = ConfirmDialogs.showConfirmDialog(this,
                        "很抱歉，不同意隐私政策将无法使用我们的APP，是否不同意？", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (disagreeDialog != null) {
                                    disagreeDialog.dismiss();
                                }
                            }
                        }, R.string.cancel_string, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (disagreeDialog != null) {
                                    disagreeDialog.dismiss();
                                }
                                UserSession.setPolicyAgreed(PrivacyPolicyActivity.this, false);
                                finish();
                                // finishAffinity also finishes the activities below this one that
                                // share its affinity, so disagreeing closes more than this screen.
                                finishAffinity();
                            }
                        }, R.string.disagree_btn_title);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_privacy_policy);

        initViews();
        // Runs after initViews, so the policy text is already in place when the flag is cleared.
        initPolicyState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning false without calling super.onKeyDown skips the default Back handling that
            // starts there.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
