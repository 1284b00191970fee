/*
 * Tests the app's start under Robolectric. The splash screen routes by device brand, either
 * straight to the tab screen or through a full-screen ad screen, and a later 5-second fallback
 * must not route a second time. It follows the consent screen that the tab screen starts on first
 * run, the token fetch, and the five tabs' indicator heights and colours. It also covers cases
 * where the user leaves and returns before the ad answers. Started intents are taken from the
 * application's shadow one at a time, so each next() consumes one started screen, and a null
 * proves nothing more was started.
 */
package com.ixvevik.recognThings.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.TabHost;

import com.ixvevik.recognThings.app.activity.AnimalListsActivity;
import com.ixvevik.recognThings.app.activity.CSJSplashActivity;
import com.ixvevik.recognThings.app.activity.ImageRecognitionActivity;
import com.ixvevik.recognThings.app.activity.KSFullScreenActivity;
import com.ixvevik.recognThings.app.activity.MainTabActivity;
import com.ixvevik.recognThings.app.activity.PersonalCenterActivity;
import com.ixvevik.recognThings.app.activity.PlantListsActivity;
import com.ixvevik.recognThings.app.activity.PrivacyPolicyActivity;
import com.ixvevik.recognThings.app.activity.QuestionListsActivity;
import com.ixvevik.recognThings.app.constants.GlobalInfo;
import com.ixvevik.recognThings.app.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static com.ixvevik.recognThings.app.Steps.clickDialogButton;
import static com.ixvevik.recognThings.app.Steps.idleFor;
import static com.ixvevik.recognThings.app.Steps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1, the start: splash routing by brand, the 5 s fallback, the privacy consent, the five tabs, the token. */
public class StartTest extends AppTest {

    /**
     * The application context, used to read stored session state, colours and display density.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest unread started intent from the application's shadow, or returns null when
     * none is left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String nameOf(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The splash for the given brand, answered "no ad", and the screen it sends to. */
    private static Intent routeFor(String brand) {
        // Build.BRAND is a static final field, so it is set by reflection before the splash reads
        // it.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
        Activity splash = Robolectric.buildActivity(CSJSplashActivity.class).setup().get();
        // The main looper's clock moves only when advanced; one second lets the ad answer arrive
        // and the splash finish.
        idleFor(1000);
        assertTrue(brand, splash.isFinishing());
        Intent to = next();
        idleFor(5000);    // the 5 s fallback comes after the answer and must not route again
        // A null here means the fallback timer started no second screen.
        assertNull(brand, next());
        return to;
    }

    /**
     * Reads a tab indicator's background colour; the cast requires that background to be a
     * ColorDrawable.
     */
    private static int tabColour(TabHost host, String tag) {
        return ((ColorDrawable) shadowOf(shadowOf(host).getSpecByTag(tag)).getIndicatorAsView().getBackground()).getColor();
    }

    @Test
    public void firstStartRoutesToTabsAsksConsentFetchesTokenAndSwitchesTabs() throws Exception {
        // For this brand, the splash sends the user directly to the tab screen.
        Intent main = routeFor("HUAWEI");
        Activity tabs = open(MainTabActivity.class, main);
        // On first start the tab screen itself starts the consent screen, so the next intent must
        // name it.
        Intent policy = next();
        // The token fetch answers off the main thread, so waitFor polls until a token is stored.
        waitFor(() -> GlobalInfo.getToken(ctx) != null);

        Activity consent = open(PrivacyPolicyActivity.class, policy);
        consent.findViewById(R.id.agree_policy).performClick();
        assertTrue(consent.isFinishing());
        assertTrue(UserSession.isPolicyAgreed(ctx));

        TabHost host = tabs.findViewById(R.id.main_tab_host);
        String[] tags = {"RECOGN_THINGS", "PLANT", "ANIMAL", "QUESTION", "MINE"};
        Class<?>[] screens = {ImageRecognitionActivity.class, PlantListsActivity.class, AnimalListsActivity.class,
                QuestionListsActivity.class, PersonalCenterActivity.class};
        int focus = ctx.getColor(R.color.colorBottomNavBarBgFocus);
        int plain = ctx.getColor(R.color.colorBottomNavBarBg);
        // The expected indicator height is 50 dp in pixels, rounded; at density 2.0 that is 100
        // px.
        int height = Math.round(50 * ctx.getResources().getDisplayMetrics().density);
        // Walking from the last tab to the first makes each setCurrentTabByTag move the selection
        // to a different tab.
        for (int t = tags.length - 1; t >= 0; t--) {
            View indicator = shadowOf(shadowOf(host).getSpecByTag(tags[t])).getIndicatorAsView();
            // UNSPECIFIED on both axes lets the indicator report its own wanted size, free of any
            // parent limit.
            indicator.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            assertEquals(tags[t], height, indicator.getMeasuredHeight());
            host.setCurrentTabByTag(tags[t]);
            assertEquals(tags[t], host.getCurrentTabTag());
            assertEquals(screens[t].getName(), shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
            for (int i = 0; i < tags.length; i++) {
                // After each switch, only the selected tab's indicator may show the focus colour,
                // and every other indicator the plain one.
                assertEquals(tags[t] + " tab " + i, i == t ? focus : plain, tabColour(host, tags[i]));
            }
        }

        // the next start goes straight to the tabs
        open(MainTabActivity.class, main);
        // Consent is now stored, so reopening the tab screen starts nothing.
        assertNull(next());
    }

    @Test
    public void otherBrandsGoThroughTheFullScreenAd() throws Exception {
        // The other brand is routed to the full-screen ad screen, which after its own answer goes
        // to the tabs and starts nothing more once the fallback time has passed.
        Activity ks = open(KSFullScreenActivity.class, routeFor("samsung"));
        idleFor(1000);
        assertTrue(ks.isFinishing());
        assertEquals(MainTabActivity.class.getName(), nameOf(next()));
        idleFor(5000);
        assertNull(next());
    }

    @Test
    public void splashLeftAndReturnedToBeforeTheAdAnswersRoutesOnce() {
        ActivityController<CSJSplashActivity> splash = Robolectric.buildActivity(CSJSplashActivity.class).create();
        // The splash is left and returned to before the looper runs at all, yet it must still
        // route exactly once.
        splash.start().resume().pause().stop().restart().start().resume();  // leaves and returns before the "no ad" answer
        assertTrue(splash.get().isFinishing());
        assertEquals(MainTabActivity.class.getName(), nameOf(next()));
        // Six seconds cover both the ad answer and the 5 s fallback, and neither may start a
        // second screen.
        idleFor(6000);
        assertNull(next());
    }

    @Test
    public void fullScreenAdAnswerWhileAwayRoutesOnReturn() {
        ActivityController<KSFullScreenActivity> ks = Robolectric.buildActivity(KSFullScreenActivity.class).create();
        ks.start().resume().pause();                    // the user leaves before the "no ad" answer
        // The answer arrives while the screen is paused, but it must not route; the screen stays
        // open until it is resumed below.
        idleFor(1000);
        assertNull(next());
        assertFalse(ks.get().isFinishing());
        ks.resume();
        assertTrue(ks.get().isFinishing());
        assertEquals(MainTabActivity.class.getName(), nameOf(next()));
    }

    @Test
    public void disagreeingAsksFirstThenClosesAndTheConsentIsAskedAgain() throws Exception {
        Activity consent = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        consent.findViewById(R.id.disagree_policy).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel only closes the confirm dialog and keeps the consent screen open.
        clickDialogButton(R.string.cancel_string);
        assertFalse(confirm.isShowing());
        assertFalse(consent.isFinishing());

        consent.findViewById(R.id.disagree_policy).performClick();
        // The confirming button closes the screen without storing agreement.
        clickDialogButton(R.string.disagree_btn_title);
        assertTrue(consent.isFinishing());
        assertFalse(UserSession.isPolicyAgreed(ctx));

        // Without stored agreement, the tab screen asks for consent again.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertEquals(PrivacyPolicyActivity.class.getName(), nameOf(next()));
    }
}
