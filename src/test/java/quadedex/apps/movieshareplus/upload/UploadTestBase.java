/*
 * Sets up every upload test. It grants the media permissions, mounts external storage, and builds
 * an in-memory SQLite table that FakeMediaStore serves under the "media" authority. It then writes
 * four files under DCIM/Trip with the system's ffmpeg, with one table row each. The helpers drive
 * the app. await polls a condition while it runs LoadingPhotosIntentService for the intents the
 * app has started. clickRow lays out a RecyclerView and taps a row, and next builds the activity
 * started last. The static database and service are shared by the provider and the helpers, and
 * setUpMedia resets them for each test.
 */
package quadedex.apps.movieshareplus.upload;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import quadedex.apps.movieshareplus.ServerTestBase;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.service.LoadingPhotosIntentService;

/**
 * Registers with the stand-in server, and fills a MediaStore stand-in with an album "Trip" made
 * with ffmpeg: a JPEG larger than the upload size (scaled), a small JPEG (copied as it is), a
 * one-second video and a small portrait PNG (converted). Graphics are native, as on a device.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class UploadTestBase extends ServerTestBase {
    /**
     * Static so that FakeMediaStore, which Robolectric creates itself, can reach the table. Each
     * setUpMedia replaces it.
     */
    protected static SQLiteDatabase media;
    /**
     * The single service instance that receives every loading intent. It is null until the first
     * intent in a test is run.
     */
    private static ServiceController<LoadingPhotosIntentService> loading;
    protected File album;

    /** The "media" provider, over a table with the MediaStore columns the app reads. */
    public static class FakeMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // Thumbnail queries get an empty cursor with the requested columns, so the app finds
            // no stored thumbnails.
            if (uri.getPath().contains("thumbnails")) {
                return new MatrixCursor(columns);
            }
            // Video URIs see only rows of media_type 3, combined with the caller's filter. A null
            // filter gives media_type=3, and parent=7 gives media_type=3 AND (parent=7). Other
            // URIs see every row.
            if (uri.getPath().contains("/video/")) {
                where = "media_type=3" + (where == null ? "" : " AND (" + where + ")");
            }
            // The caller's sort order is passed through, with no grouping.
            return media.query("files", columns, where, args, null, null, order);
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Writes change nothing: insert returns null, and delete and update report 0 rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Before
    public void setUpMedia() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A null path gives a new in-memory database, so no rows carry over from an earlier test.
        media = SQLiteDatabase.create(null);
        media.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, parent INTEGER, media_type INTEGER,"
                + " mime_type TEXT, title TEXT, _size INTEGER, date_added INTEGER, duration INTEGER)");
        // "media" is the authority of MediaStore's content URIs, so the app's MediaStore queries
        // reach FakeMediaStore.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        album = new File(Environment.getExternalStorageDirectory(), "DCIM/Trip");
        album.mkdirs();
        // Reset so that the first loading intent of this test creates a fresh service.
        loading = null;
        addMedia("a.jpg", 1, "image/jpeg", "1280x960", 0, "-frames:v", "1");
        addMedia("b.jpg", 1, "image/jpeg", "320x240", 0, "-frames:v", "1");
        addMedia("c.mp4", 3, "video/mp4", "160x120", 1000, "-t", "1", "-pix_fmt", "yuv420p");
        addMedia("d.png", 1, "image/png", "500x700", 0, "-frames:v", "1");
    }

    protected void addMedia(String name, int type, String mime, String size, int duration, String... out) throws Exception {
        File file = new File(album, name);
        // lavfi's testsrc draws a test pattern at the given size. At ten frames a second, "-t 1"
        // gives ten frames.
        String[] head = {"ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=10"};
        // One extra slot holds the output path at the end. An 8-entry head plus the 2 options of
        // a.jpg gives 11 entries.
        String[] all = new String[head.length + out.length + 1];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(out, 0, all, head.length, out.length);
        all[all.length - 1] = file.getPath();
        // inheritIO shows ffmpeg's errors in the test output, and a nonzero exit stops the setup.
        if (new ProcessBuilder(all).inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("ffmpeg failed for " + name);
        }
        ContentValues row = new ContentValues();
        row.put("_data", file.getPath());
        // Every row gets the same parent, so all the files sit in one folder.
        row.put("parent", 7);
        row.put("media_type", type);
        row.put("mime_type", mime);
        row.put("title", name);
        // The length is read after ffmpeg has written the file, so it is the real byte count.
        row.put("_size", file.length());
        // The current time in seconds plus the number of rows already inserted gives each file a
        // later date_added: a.jpg +0, b.jpg +1, c.mp4 +2, d.png +3, and p.jpg +4 when a test adds
        // it.
        row.put("date_added", System.currentTimeMillis() / 1000 + media.compileStatement("SELECT count(*) FROM files").simpleQueryForLong());
        row.put("duration", duration);
        media.insert("files", null, row);
    }

    /** Starts the app as a user does, which registers with the server and fetches the settings. */
    protected MovieShareApplication register() {
        startAndRegister();
        return MovieShareApplication.getInstance();
    }

    /**
     * Waits as ServerTestBase.waitFor does, and meanwhile runs the services the app starts
     * (Robolectric only records startService): the upload's LoadingPhotosIntentService, one
     * instance that handles its intents in turn, as the host's does.
     */
    protected static void await(String what, BooleanSupplier condition) {
        // Services run before each check, so the condition can see the work they did during this
        // poll.
        waitFor(what, () -> {
            runStartedServices();
            return condition.getAsBoolean();
        });
    }

    protected static void runStartedServices() {
        Intent started;
        // Drains every recorded start. Intents for other services are taken off the queue and
        // dropped.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(LoadingPhotosIntentService.class.getName())) {
                if (loading == null) {
                    loading = Robolectric.buildService(LoadingPhotosIntentService.class).create();
                }
                // Every loading intent goes to the same instance, which is created at the first
                // intent.
                loading.withIntent(started).startCommand(0, 1);
            }
        }
    }

    /** Waits for the server to be asked act; a failure lists what it was asked. */
    protected void waitForAction(String act) {
        try {
            await(act, () -> server.actions().contains(act));
        } catch (AssertionError e) {
            // The AssertionError from waitFor is thrown again with the server's list of actions
            // added.
            throw new AssertionError(e.getMessage() + "; server was asked " + server.actions());
        }
    }

    /** Lays out the list and clicks its row at position. */
    protected static void clickRow(RecyclerView list, int position) {
        // An exact, tall layout binds the rows so that their view holders exist. Before layout,
        // findViewHolderForAdapterPosition has no holder to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }


    /** Builds the screen the given one started last. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so two calls in a row on the same
        // screen return different intents.
        Intent intent = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
