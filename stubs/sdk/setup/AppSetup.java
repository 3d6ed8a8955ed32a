// Stand-in for an outside SDK's setup entry (context, options, debug flag, log level): the
// service behind it can't be had here, so setting it up does nothing.
package setup;

import android.content.Context;

public class AppSetup {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void initialize(Context context, Object options, boolean debug, int logLevel) {
        }
    }
}
