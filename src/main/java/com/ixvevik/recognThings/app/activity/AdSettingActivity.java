/*
 * Lets the user turn personalized ad recommendation on or off. onCreate picks the switch image
 * from the flag that UserSession stores. onSwitch flips that stored flag and pushes the new state
 * to GlobalSetting and KsAdSDK, so the image, the stored flag and the SDK settings change
 * together.
 */
package com.ixvevik.recognThings.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.Toast;

import com.kwad.sdk.api.KsAdSDK;
import com.ixvevik.recognThings.app.R;
import com.ixvevik.recognThings.app.session.UserSession;
import com.qq.e.comm.managers.setting.GlobalSetting;

/*
设置个性化广告推荐
 */
public class AdSettingActivity extends Activity {
    //代表开关的按钮
    private ImageButton switchButton = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ad_setting);
        switchButton = (ImageButton) findViewById(R.id.switch_button);
        // The stored flag, not a field, decides the first image, so the screen shows the setting
        // saved on an earlier visit.
        if ( UserSession.isPersonalizedAdEnabled(this) ) {
            switchButton.setBackgroundResource(R.drawable.switcher_on);
        } else {
            switchButton.setBackgroundResource(R.drawable.switcher_off);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Takes a View, the signature an XML onClick attribute needs.
     */
    public void onGoBack(View view) {
        finish();
    }

    /**
     * Reads the stored flag again on every tap and inverts it. GlobalSetting gets 1 when turning
     * off and 0 when turning on, the opposite of the boolean given to the other calls.
     */
    public void onSwitch(View view) {
        if ( UserSession.isPersonalizedAdEnabled(this) ) {
            switchButton.setBackgroundResource(R.drawable.switcher_off);
            UserSession.setPersonalizedAdEnabled(this, false);
            GlobalSetting.setPersonalizedState(1);
            KsAdSDK.setPersonalRecommend(false);
            KsAdSDK.setProgrammaticRecommend(false);
            Toast.makeText(this, "已关闭", Toast.LENGTH_SHORT).show();
        } else {
            switchButton.setBackgroundResource(R.drawable.switcher_on);
            UserSession.setPersonalizedAdEnabled(this, true);
            GlobalSetting.setPersonalizedState(0);
            KsAdSDK.setPersonalRecommend(true);
            KsAdSDK.setProgrammaticRecommend(true);
            Toast.makeText(this, "已开启", Toast.LENGTH_SHORT).show();
        }
    }
}
