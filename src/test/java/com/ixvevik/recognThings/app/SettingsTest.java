/*
 * Drives the settings screens under Robolectric. It taps rows on the personal-center screen and
 * checks which activity each started intent names. It checks that the suggestion screen refuses
 * empty input and otherwise hands the text to a mailto SENDTO intent, and it checks the fixed
 * texts of the about, agreement and privacy screens. It also checks that the ad switch flips its
 * drawable and that the switch state outlives the screen, read back through UserSession from a
 * second, freshly built instance.
 */
package com.ixvevik.recognThings.app;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.ixvevik.recognThings.app.activity.AboutAppActivity;
import com.ixvevik.recognThings.app.activity.AdSettingActivity;
import com.ixvevik.recognThings.app.activity.PersonalCenterActivity;
import com.ixvevik.recognThings.app.activity.PrivacyPolicyActivity;
import com.ixvevik.recognThings.app.activity.SuggestActivity;
import com.ixvevik.recognThings.app.activity.UserConcealActivity;
import com.ixvevik.recognThings.app.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.ixvevik.recognThings.app.Steps.byText;
import static com.ixvevik.recognThings.app.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: suggestion, about, user agreement, privacy policy and ad setting, reached from the Mine tab's rows. */
public class SettingsTest extends AppTest {

    /**
     * The two switch states differ only in their background image, so the state is read from the
     * drawable resource id that Robolectric's shadow recorded when the background was created.
     */
    private static int switchImage(AdSettingActivity screen) {
        return shadowOf(screen.findViewById(R.id.switch_button).getBackground()).getCreatedFromResId();
    }

    @Test
    public void mineRowsOpenTheirScreens() {
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        // Each pair holds a row's view id and the activity its click must start.
        // getNextStartedActivity consumes one intent per call, so every click is checked against
        // its own intent.
        Object[][] rows = {{R.id.layout_suggest, SuggestActivity.class}, {R.id.layout_about, AboutAppActivity.class},
                {R.id.conceal_layout, UserConcealActivity.class}, {R.id.privacy_layout, PrivacyPolicyActivity.class}};
        for (Object[] row : rows) {
            center.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        }
        ((View) byText(center.getWindow().getDecorView(), "广告设置").getParent()).performClick();
        assertEquals(AdSettingActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void suggestionGoesToTheMailAppAndEmptyIsRefused() {
        SuggestActivity suggest = Robolectric.buildActivity(SuggestActivity.class).setup().get();
        suggest.findViewById(R.id.suggest_send_button).performClick();
        // An empty input must only show the toast; the null check proves that no mail intent was
        // started.
        assertEquals("请输入您的意见或建议", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(suggest).getNextStartedActivity());

        ((EditText) suggest.findViewById(R.id.suggest_input)).setText("希望能识别更多的花");
        suggest.findViewById(R.id.suggest_send_button).performClick();
        Intent mail = shadowOf(suggest).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("希望能识别更多的花", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Once the text is handed off, the suggestion screen closes itself.
        assertTrue(suggest.isFinishing());
    }

    @Test
    public void aboutAgreementAndPrivacyShowTheirTexts() {
        AboutAppActivity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertEquals("拍照识物 2.7.9", text(about, R.id.version));
        UserConcealActivity agreement = Robolectric.buildActivity(UserConcealActivity.class).setup().get();
        assertTrue(text(agreement, R.id.user_conceal_text).startsWith("拍照识物隐私政策\n"));
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        assertTrue(text(privacy, R.id.policy_text_info).startsWith("拍照识物隐私政策\n"));
    }

    @Test
    public void adSwitchFlipsAndIsKept() {
        ActivityController<AdSettingActivity> setting = Robolectric.buildActivity(AdSettingActivity.class).setup();
        // Before any tap the switch shows the on image.
        assertEquals(R.drawable.switcher_on, switchImage(setting.get()));
        setting.get().findViewById(R.id.switch_button).performClick();
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.switcher_off, switchImage(setting.get()));
        // The screen is taken through pause, stop and destroy before a new one is built, so the
        // off state seen next must come from storage and not from the old instance.
        setting.pause().stop().destroy();

        AdSettingActivity again = Robolectric.buildActivity(AdSettingActivity.class).setup().get();
        // The stored flag and the new screen's drawable must agree. Tapping again turns the switch
        // back on, both in storage and on screen.
        assertFalse(UserSession.isPersonalizedAdEnabled(again));
        assertEquals(R.drawable.switcher_off, switchImage(again));
        again.findViewById(R.id.switch_button).performClick();
        assertEquals("已开启", ShadowToast.getTextOfLatestToast());
        assertTrue(UserSession.isPersonalizedAdEnabled(again));
        assertEquals(R.drawable.switcher_on, switchImage(again));
    }
}
