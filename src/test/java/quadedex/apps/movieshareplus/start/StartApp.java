/*
 * A manual runner rather than a check: it boots the app through its launcher intent against the
 * server set up by ServerTestBase. It waits for registration and the settings fetch, then drains
 * delayed main-looper work. It prints the texts visible on screen and in every dialog still
 * showing, using StartTest.texts with onScreen set. The activity's decor view is drawn into a
 * bitmap, each showing dialog is drawn centred over it, and the result is written as a PNG. Native
 * graphics mode makes the drawing produce real pixels.
 */
package quadedex.apps.movieshareplus.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import quadedex.apps.movieshareplus.ServerTestBase;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

/**
 * The start command (not part of the test run): starts the stand-in server, then, as the host
 * would, the application and its launcher activity, lets the start run, and prints the visible
 * texts of the screen and of the dialogs on it; the screen is drawn to a PNG file
 * (-Dstart.screenshot=PATH, by default target/start-screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent comes from the package manager, so whichever activity the manifest
        // marks as launcher is started, not a fixed class.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Registration counts as done once the application holds a non-empty session id.
        waitFor("registration", () -> !MovieShareApplication.getInstance().getSessionId().isEmpty());
        waitFor("settings", () -> server.actions().contains("GET_PARA"));
        // what the app posts for later (push token, guide notice) runs in the next seconds
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        System.out.println("== stand-in server " + server.url() + ", requests: " + server.actions());
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        StartTest.texts(screen, true).forEach(t -> System.out.println("  " + t));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View window = dialog.getWindow().getDecorView();
                System.out.println("== dialog: " + dialog.getClass().getSimpleName());
                StartTest.texts(window, true).forEach(t -> System.out.println("  " + t));
                // The saved state is restored after each dialog, so the next dialog's translation
                // starts from the origin again.
                int save = canvas.save();
                // Centring example: a 1080-wide shot and a 900-wide dialog window give an x offset
                // of (1080 - 900) / 2 = 90.
                canvas.translate((shot.getWidth() - window.getWidth()) / 2f, (shot.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restoreToCount(save);
            }
        }
        // The start.screenshot system property overrides the path; a relative path resolves
        // against the working directory.
        File file = new File(System.getProperty("start.screenshot", "target/start-screen.png"));
        // Going through the absolute file gives a parent even for a bare file name, so mkdirs has
        // a folder to create.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }
}
