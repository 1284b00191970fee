/*
 * Boots the app the way a launcher would. It starts a StubServer on a free port and points the
 * server property at it. It resolves the manifest's launcher activity and then follows the chain
 * of started activities, building each one and giving worker threads and delayed messages time to
 * run. Each screen is printed with its tab tags and current tab when it has a tab host, and the
 * last one built is reported as the landing screen.
 */
package com.ixvevik.recognThings.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not part of the test run: does the Android host's part under Robolectric.
 * Starts the stand-in server, points the app at it, launches the manifest's launcher activity, lets
 * the app route on and prints the screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.setProperty("recognthings.server", server.baseUrl());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher match is taken, and an empty result would throw here.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity screen = null;
        // After each screen has idled, the next intent is the next activity start recorded by the
        // shadow application, and the loop stops when none is queued.
        for (Intent next = launcher; next != null; next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(type, next).setup().get();
            System.out.println("opened " + type.getSimpleName() + tabsOf(screen));
            // Six rounds of a real 500 ms sleep plus one simulated second let server replies
            // arrive and delayed messages fire, about three simulated seconds per screen.
            for (int i = 0; i < 6; i++) {
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
        }
        System.out.println("landed on " + screen.getClass().getSimpleName());
        server.stop();
    }

    private static String tabsOf(Activity screen) {
        TabHost host = screen.findViewById(R.id.main_tab_host);
        if (host == null) {
            return "";
        }
        List<String> tags = new ArrayList<>();
        // The tab specs come from the shadow's tabSpecs field, read by reflection.
        for (TabHost.TabSpec spec : ReflectionHelpers.<List<TabHost.TabSpec>>getField(shadowOf(host), "tabSpecs")) {
            tags.add(spec.getTag());
        }
        return " with tabs " + tags + ", on " + host.getCurrentTabTag();
    }
}
