/*
 * Gives Robolectric tests a running local HTTP server and an app wired to it. Before each test, it
 * replaces AsyncTask's default executor, starts StandInServer, publishes the server's URL in the
 * app.server.url system property, and registers real instances of the two task services for
 * bindService. After each test, it stops the server and nulls the app's singletons so the next
 * test builds them again. Subclasses drive screens and poll with waitFor, which repeatedly drains
 * the main looper and then checks a condition.
 */
package quadedex.apps.movieshareplus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.api.DownloadApi;
import app.api.ServerApi;
import app.database.MovieShareDb;
import app.media.FileManager;
import media.EmulatorDetector;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.service.DownloadTaskService;
import quadedex.apps.movieshareplus.service.UploadTaskService;
import security.SecurityHelper;
import stubserver.StandInServer;

/**
 * Starts the stand-in server on loopback and points the app at it; waits for replies by running
 * the main looper, where loopj delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    /**
     * Replaced by a new server in every startServer; subclasses use it to add shares, inject part
     * failures and read the actions it received.
     */
    protected StandInServer server;
    /**
     * The very instances the app receives when it binds these services, so tests can inspect or
     * drive them directly.
     */
    protected DownloadTaskService downloadService;
    protected UploadTaskService uploadService;

    @Before
    public void startServer() throws ReflectiveOperationException {
        // A new process has its own AsyncTask queue: tasks an earlier test left running must not
        // hold up this one's.
        Constructor<?> serial = Class.forName("android.os.AsyncTask$SerialExecutor").getDeclaredConstructor();
        serial.setAccessible(true);
        Field executor = AsyncTask.class.getDeclaredField("sDefaultExecutor");
        executor.setAccessible(true);
        // The field is static, so the target object is null; the new executor starts with an empty
        // queue.
        executor.set(null, serial.newInstance());
        server = StandInServer.start();
        // Set before any service or activity is built below or in the test, so everything created
        // afterwards sees this test's server URL.
        System.setProperty("app.server.url", server.url());
        // The host creates a bound service on the first bindService; Robolectric leaves that to us.
        downloadService = bindable(DownloadTaskService.class);
        uploadService = bindable(UploadTaskService.class);
    }

    /**
     * Runs the service's create step and registers its onBind result for an Intent naming the
     * class, so a bindService from app code with such an intent connects to this instance instead
     * of never connecting.
     */
    private static <T extends Service> T bindable(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(type).create().get();
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    @After
    public void stopServer() throws ReflectiveOperationException {
        server.stop();
        Glide.tearDown();  // Glide, too, is a singleton of the process
        // Robolectric keeps one class loader for the run, so the app's singletons would carry a
        // closed database and an old context into the next test: the host starts a new process.
        for (Class<?> type : new Class<?>[] {MovieShareDb.class, ServerApi.class, DownloadApi.class,
                FileManager.class, SecurityHelper.class, EmulatorDetector.class}) {
            // Every listed class must declare a static field named exactly instance; if one is
            // missing, NoSuchFieldException fails the test in teardown. Setting it to null keeps
            // the next test from reusing this test's object.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /**
     * Starts the launcher screen as the user does, with its notification permission granted, so no
     * permission screen is started where a test takes the next screen; waits until the device is
     * registered.
     */
    protected static ActivityController<MainActivity> startAndRegister() {
        // Granted before setup() takes the activity through create, start and resume, so the grant
        // is already in place for any check made during those steps.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Registration counts as done once the application holds a non-empty session id;
        // TextUtils.isEmpty treats null as empty too, so a missing id keeps polling until the
        // 15-second limit fails the test.
        waitFor("registration", () -> !TextUtils.isEmpty(MovieShareApplication.getInstance().getSessionId()));
        return main;
    }

    /** The texts of the dialog on screen. */
    protected static String dialogText() {
        // Only the most recent dialog Robolectric recorded is examined; an older dialog still
        // showing beneath it is ignored, and a dismissed or absent one gives an empty string.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    /**
     * Depth-first walk in child order: each TextView, including subclasses such as Button and
     * EditText, adds its text plus a newline and is not descended into; views that are neither add
     * nothing.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * Runs every main-looper task due now without advancing the looper clock, so messages posted
     * with a delay stay queued.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 15 seconds of wall time, about every 20 ms plus the time idle takes. The
     * condition is checked after the looper is drained, so replies posted from background threads
     * are handled first. The looper clock never moves here, so delayed work never runs;
     * DownloadBase.pump covers that case. An interrupt is restored on the thread rather than
     * propagated.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Reached only when the deadline passes without the condition holding; the message names
        // what was awaited.
        fail("timed out waiting for " + what);
    }
}
