/* Stand-in for androidx.core (not served here): the activity base class, a plain Activity. */
package androidx.core.app;

import android.app.Activity;

public class ComponentActivity extends Activity {
}
