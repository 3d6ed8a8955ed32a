/*
 * Shared steps for download tests: put a share on the server, start the app, type the password,
 * open the preview, download, and check the files on disk. startWithShare runs share before start.
 * The files map keeps the bytes sent to the server so assertPhotos can compare them with what the
 * app wrote. pump takes the place of waitFor wherever the download service is involved, because it
 * also moves the looper clock and runs the part downloads the app requests through startService.
 */
package quadedex.apps.movieshareplus.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.database.MovieShareDb;
import app.model.MediaFile;
import app.settings.FirstPageFragment;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.ServerTestBase;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.activity.download.DownloadingActivity;
import quadedex.apps.movieshareplus.activity.download.PreviewActivity;
import quadedex.apps.movieshareplus.updownload.FileDownloadIntentService;

/** Registration, a share on the stand-in server, and a loop that runs what the app starts. */
abstract class DownloadBase extends ServerTestBase {
    /**
     * The password of every test share, and also the key the inbox row is looked up by.
     */
    static final String PASSWORD = "sharepass1";
    MainActivity main;
    /**
     * File name to bytes in insertion order, so iteration always meets p0 before p1.
     */
    final Map<String, byte[]> files = new LinkedHashMap<>();

    /** Puts a share of two photos on the server; returns its hid. */
    String share() {
        for (int i = 0; i < 2; i++) {
            // Widths of 40 and 41 and different colours give the two photos different bytes.
            Bitmap bitmap = Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 0 ? Color.RED : Color.BLUE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            byte[] data = out.toByteArray();
            // The name follows p<i>_0_<length>.jpg and carries the JPEG's byte count; for example,
            // a 1500-byte photo becomes p0_0_1500.jpg.
            files.put("p" + i + "_0_" + data.length + ".jpg", data);
        }
        // the user has let the app at the photos (the service asks for that before each download)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        // The same map is passed for both of addPack's file arguments; the returned hid names the
        // share's folders.
        return server.addPack(PASSWORD, files, files);
    }

    /** Starts the app; it registers and binds the download service. */
    void start() {
        main = startAndRegister().get();
    }

    void startWithShare() {
        share();
        start();
    }

    <T extends Fragment> T fragment(Class<T> type) {
        // Searches only MainActivity's top-level fragments, so a child fragment is never found.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** Types a password on the first tab and presses its download button. */
    void submit(String password) {
        // fragment throws an AssertionError if the first tab is not attached; the tab's view must
        // already exist for the lookups below.
        View tab = fragment(FirstPageFragment.class).getView();
        ((EditText) tab.findViewById(R.id.et_sharename)).setText(password);
        tab.findViewById(R.id.btn_download).performClick();
    }

    /** The first tab's way to the preview screen, which is started and returned. */
    PreviewActivity openPreview() {
        submit(PASSWORD);
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one-element array keeps it
        // from the poll that found it.
        pump("preview", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, next[0]).setup().get();
        // The preview's download button being enabled is taken as the sign that its thumbnails
        // have loaded.
        pump("thumbnails", () -> preview.findViewById(R.id.btn_download).isEnabled());
        return preview;
    }

    /** Follows the screen an activity started. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Consumes the next started activity; null or a different class fails the test, so calls
        // must follow the order in which screens were started.
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Waits as waitFor does, and meanwhile moves the clock on (the service spaces its API calls)
     * and runs the part downloads handed to FileDownloadIntentService through startService.
     */
    static void pump(String what, BooleanSupplier condition) {
        // Allows 60 seconds, four times waitFor's limit, because a download takes many rounds.
        if (!run(60000, condition)) {
            fail("timed out waiting for " + what);
        }
    }

    static boolean run(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Advances the paused main looper's clock by 250 ms and runs whatever falls due, so
            // delays in the app pass at that rate per round instead of in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Intent start;
            // Drains every queued startService intent; intents for other services are dropped
            // without running. Each part intent gets a new service instance, started with flags 0
            // and start id 1.
            while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (FileDownloadIntentService.class.getName().equals(start.getComponent().getClassName())) {
                    Robolectric.buildService(FileDownloadIntentService.class, start).create().startCommand(0, 1);
                }
            }
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Lays a list out and clicks its row. */
    static void clickRow(RecyclerView list, int position) {
        // A RecyclerView creates view holders only after measure and layout, hence the fixed
        // 1080x1920 size; a row with no holder makes findViewHolderForAdapterPosition return null
        // and this line throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the click's posted work without moving the clock.
        idle();
    }

    /** Downloads the share from the preview and waits for its inbox row (MovieShareDb t2). */
    MediaFile download(PreviewActivity preview) {
        // follow checks that the queue screen was started and builds it before the wait.
        preview.findViewById(R.id.btn_download).performClick();
        follow(preview, DownloadingActivity.class);
        MovieShareDb db = MovieShareDb.getInstance(main);
        // The inbox row appears only once the download completes, and it is keyed by the password.
        pump("inbox row", () -> db.existsVideoName(PASSWORD));
        return db.getVideoByName(PASSWORD);
    }

    /** The downloaded photos, in the inbox folder the row names. */
    void assertPhotos(MediaFile row) throws Exception {
        // Each photo must be byte-identical under <folder>/po and exist as a file under
        // <folder>/th, where folder is the row's artist path.
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            assertArrayEquals(file.getKey(), file.getValue(),
                    Files.readAllBytes(new File(new File(row.getArtist(), "po"), file.getKey()).toPath()));
            assertTrue(new File(new File(row.getArtist(), "th"), file.getKey()).isFile());
        }
    }

    static void dismissDialog() {
        // Throws NullPointerException if no dialog has been shown yet.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * Formats a string resource through the app's resources, for comparison with dialog text.
     */
    static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
