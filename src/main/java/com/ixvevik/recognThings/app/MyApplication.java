package com.ixvevik.recognThings.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.bmob.v3.Bmob;

import com.ixvevik.recognThings.app.tools.AdConfig;

/**
 * The manifest's application. Keeps the application context for code that has none at hand,
 * tracks the activity in front for AdConfig.getActivity() and initialises the Bmob backend before
 * the first screen opens.
 */
public class MyApplication extends Application {

    // The Application ID from the Bmob console
    private static final String BMOB_APP_KEY = "YOUR_BMOB_APP_KEY";

    private static Context context = null;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Every resumed activity, tab children included, becomes the one AdConfig hands out.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AdConfig.setActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        Bmob.initialize(this, BMOB_APP_KEY);
    }
}
