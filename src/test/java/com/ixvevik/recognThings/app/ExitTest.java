/*
 * Checks how the tab screens exit on Back. With membership set, the first Back shows a hint toast,
 * and a second press within two seconds by the wall clock finishes the screen. Without membership,
 * Back opens an exit pop-up, whose close button dismisses it and whose exit button finishes the
 * screen. For the three feed screens, that pop-up must carry a window token and be dismissed when
 * the screen is destroyed.
 */
package com.ixvevik.recognThings.app;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.ixvevik.recognThings.app.activity.AnimalListsActivity;
import com.ixvevik.recognThings.app.activity.ImageRecognitionActivity;
import com.ixvevik.recognThings.app.activity.PersonalCenterActivity;
import com.ixvevik.recognThings.app.activity.PlantListsActivity;
import com.ixvevik.recognThings.app.activity.QuestionListsActivity;
import com.ixvevik.recognThings.app.session.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.ixvevik.recognThings.app.Steps.byText;
import static com.ixvevik.recognThings.app.Steps.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 8, the exit from the tab screens: Back twice within 2 s, or the exit pop-up when ads are on. */
public class ExitTest extends AppTest {

    private static void back(Activity screen) {
        // Only a key-down event is sent, and it alone drives each screen's response.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void memberLeavesWithBackTwiceWithinTwoSeconds() throws InterruptedException {
        // Membership is stored before the screen is built, and with it Back follows the two-press
        // rule.
        UserSession.setMember(RuntimeEnvironment.getApplication(), true);
        Activity mine = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();

        back(mine);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(mine.isFinishing());
        Thread.sleep(2100);                 // the screen reads the wall clock: too late, only the hint again
        // Toasts are reset so the assertion sees a fresh hint rather than the first one.
        ShadowToast.reset();
        back(mine);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(mine.isFinishing());
        // No exit pop-up was created for a member.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // This press comes within two seconds of the previous one, so it finishes the screen.
        back(mine);
        assertTrue(mine.isFinishing());

        // The recognition screen follows the same two-press rule.
        Activity recogn = Robolectric.buildActivity(ImageRecognitionActivity.class).setup().get();
        ShadowToast.reset();
        back(recogn);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(recogn.isFinishing());
        back(recogn);
        assertTrue(recogn.isFinishing());
    }

    @Test
    public void withAdsOnBackOpensTheExitPopUpWhoseButtonsCloseItOrTheApp() {
        Activity plants = Robolectric.buildActivity(PlantListsActivity.class).setup().get();
        // Three seconds of main-looper time pass before the first Back.
        idleFor(3000);

        back(plants);
        idleFor(500);                       // the pop-up's ad answers "no ad"
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        // The ad container holds no child view because no ad came back.
        assertEquals(0, ((ViewGroup) content.findViewById(R.id.ad_container)).getChildCount());
        content.findViewById(R.id.close_btn).performClick();
        // The close button only hides the pop-up and leaves the screen running.
        assertFalse(popup.isShowing());
        assertFalse(plants.isFinishing());

        back(plants);
        back(plants);                       // a quick second Back does not leave while ads are on
        assertFalse(plants.isFinishing());
        // The earlier pop-up instance is shown again rather than a new one.
        assertTrue(popup.isShowing());
        content.findViewById(R.id.exit_btn).performClick();
        assertFalse(popup.isShowing());
        assertTrue(plants.isFinishing());

        // The recognition screen opens its own pop-up, identified by its confirmation text, with
        // different close and exit ids.
        Activity recogn = Robolectric.buildActivity(ImageRecognitionActivity.class).setup().get();
        back(recogn);
        PopupWindow exit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(exit.isShowing());
        assertNotNull(byText(exit.getContentView(), "确定要退出拍照识物吗？"));
        exit.getContentView().findViewById(R.id.pop_close).performClick();
        assertFalse(exit.isShowing());
        assertFalse(recogn.isFinishing());
        // Back reopens that pop-up, so its exit button can be clicked through the content view
        // that was captured earlier.
        back(recogn);
        exit.getContentView().findViewById(R.id.popup_exit).performClick();
        assertTrue(recogn.isFinishing());
    }

    @Test
    public void theFeedsExitPopUpShowsInTheScreensWindowAndClosesWithIt() {
        // Each feed screen gets the same check in turn within one test.
        for (Class<? extends Activity> feed : Arrays.asList(PlantListsActivity.class, AnimalListsActivity.class, QuestionListsActivity.class)) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(feed).setup();
            idleFor(3000);
            back(screen.get());
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // The pop-up's root layout params must carry a window token, which they have only once
            // the pop-up is attached to a window.
            assertNotNull(((WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams()).token);
            // Tearing the screen down fully must dismiss its pop-up as well.
            screen.pause().stop().destroy();
            assertFalse(popup.isShowing());
        }
    }
}
