// Stand-in for an outside analytics SDK's entry: the service behind it can't be had here, so
// starting it for a screen does nothing.
package analytics;

import android.app.Activity;

public class Analytics {
    public static void init(Activity activity) {
    }
}
