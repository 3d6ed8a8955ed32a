/*
 * Checks a fixed set of android.os.Build values for common emulator signatures and reports the
 * result to a listener. One shared instance is created lazily. Detection runs synchronously and
 * keeps no result.
 */
package media;

import android.content.Context;
import android.os.Build;

/**
 * Tells from the build properties whether the app runs on an emulator. The answer goes to the
 * listener; the application stores it as the preference "is_emulator".
 */
public class EmulatorDetector {

    public interface OnEmulatorDetectorListener {
        void onResult(boolean isEmulator);
    }

    private static EmulatorDetector instance;

    /**
     * Synchronized, so two threads calling first at the same time still get one instance.
     */
    public static synchronized EmulatorDetector getInstance(Context context) {
        if (instance == null) {
            instance = new EmulatorDetector();
        }
        return instance;
    }

    /**
     * Runs on the calling thread and calls the listener exactly once before returning. A null
     * listener throws.
     */
    public void detect(OnEmulatorDetectorListener listener) {
        // One matching check is enough to report an emulator. A device that matches none of them
        // gives false.
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE)
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.startsWith("sdk");
        listener.onResult(emulator);
    }
}
