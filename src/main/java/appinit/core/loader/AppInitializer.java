package appinit.core.loader;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvevik.recognThings.app.activity.PrivacyPolicyActivity;
import com.ixvevik.recognThings.app.constants.GlobalInfo;
import com.ixvevik.recognThings.app.netWorkClass.AuthService;
import com.ixvevik.recognThings.app.session.UserSession;

/**
 * Set-up run by MainTabActivity each time it is created: fetches the Baidu access token that every
 * recognition call sends, and shows the privacy policy until the user has agreed to it.
 */
public class AppInitializer {

    private static final String TAG = "AppInitializer";

    // The API key and secret key from the Baidu Cloud console
    private static final String API_KEY = "YOUR_BAIDU_API_KEY";
    private static final String SECRET_KEY = "YOUR_BAIDU_SECRET_KEY";

    public static void init(Context context) {
        final Context appContext = context.getApplicationContext();
        // getAuth blocks on the network, so it runs off the main thread. A failed fetch keeps the
        // token stored earlier.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String token = AuthService.getAuth(API_KEY, SECRET_KEY);
                if (token != null) {
                    GlobalInfo.setToken(appContext, token);
                } else {
                    Log.e(TAG, "access token not received");
                }
            }
        }).start();

        // Agreeing stores the consent and returns here, disagreeing closes the app.
        if (!UserSession.isPolicyAgreed(context)) {
            context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
        }
    }
}
