/*
 * Test base that starts MainActivity with the agreement flag set, puts photo packs on the test
 * server, and then rebuilds on disk and in MovieShareDb what a finished download leaves, so the
 * history screens have data to show. A test calls startApp first, then share and receive, then
 * drives the UI with openHistory, clickRow, follow and chooseMenu. The main activity and the reply
 * slot are shared by all of these helpers: api() clears the slot and its callback fills it. Each
 * UI step runs idle() afterwards to drain the main looper.
 */
package quadedex.apps.movieshareplus.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.api.ServerApi;
import app.callback.ApiCallback;
import app.database.MovieShareDb;
import app.media.FileManager;
import app.model.Category;
import app.model.MediaFile;
import app.settings.HistoryFragment;
import app.media.PrefUtils;
import app.media.TimeFormatter;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.ServerTestBase;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.activity.history.MediaListActivity;

/** Registers through MainActivity and receives shares the way a finished download leaves them. */
abstract class HistoryTestBase extends ServerTestBase {
    protected MainActivity main;

    /** Starts the app and waits for registration. */
    protected void startApp() {
        // Written before startAndRegister, so the flag is already stored when MainActivity first
        // runs.
        PrefUtils.putBoolean(RuntimeEnvironment.getApplication(), "share_pref", "key_user_agreement", true);
        main = startAndRegister().get();
    }

    /**
     * Fills a 16x16 ARGB bitmap with one colour and encodes it at JPEG quality 90; the byte length
     * comes from the encoder, which is why photos() reads the size from data.length.
     */
    protected static byte[] jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * A one-slot array so the anonymous callback can write into it; null means no reply has
     * arrived yet.
     */
    protected final String[] reply = new String[1];

    /** The app's ServerApi, its reply (or "error") kept in reply[0]. */
    protected ServerApi api() {
        // Cleared before each request so that waitFor sees only the reply to this call.
        reply[0] = null;
        return ServerApi.getInstance(RuntimeEnvironment.getApplication(), new ApiCallback() {
            @Override
            public void onMessage(String action, String result) {
                reply[0] = result;
            }

            @Override
            public void onError(String action, String message) {
                reply[0] = "error";
            }
        });
    }

    /** Photos named base_0_size_0.jpg, in order. */
    protected static Map<String, byte[]> photos(String... bases) {
        // LinkedHashMap keeps the order of the bases, so the pack lists its files in argument
        // order; for base "a" and a 700-byte JPEG the key is "a_0_700_0.jpg".
        Map<String, byte[]> files = new LinkedHashMap<>();
        for (String base : bases) {
            byte[] data = jpeg(Color.RED);
            files.put(base + "_0_" + data.length + "_0.jpg", data);
        }
        return files;
    }

    /** Blue thumbnails (base.jpg) for these files. */
    protected static Map<String, byte[]> thumbs(Map<String, byte[]> files) {
        Map<String, byte[]> thumbs = new LinkedHashMap<>();
        for (String name : files.keySet()) {
            // Cuts the name at its last dot and adds ".jpg", so a photo named "a_0_700_0.jpg" gets
            // a thumbnail of the same name.
            thumbs.put(name.substring(0, name.lastIndexOf('.')) + ".jpg", jpeg(Color.BLUE));
        }
        return thumbs;
    }

    /** Shares photos from another user; returns the pack hid. */
    protected String share(String password, String... bases) {
        return server.addPack(password, photos(bases), thumbs(photos(bases)));
    }

    /** A one-second 160x120 MP4 made by ffmpeg. */
    protected static byte[] video() throws Exception {
        File out = File.createTempFile("clip", ".mp4");
        // createTempFile has already made the file, so -y lets ffmpeg overwrite it; the lavfi
        // testsrc at 10 fps over 1 second gives 10 frames, and ffmpeg must be on the PATH.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=size=160x120:rate=10", "-t", "1", out.getAbsolutePath()).inheritIO().start();
        // Blocks until ffmpeg exits, so the file is complete before it is read and deleted.
        ffmpeg.waitFor();
        byte[] data = Files.readAllBytes(out.toPath());
        out.delete();
        return data;
    }

    /** Downloads a share (IMAGE_DOWNLOAD) and leaves what DownloadTaskService leaves: files, t2 + t9 rows. */
    protected MediaFile receive(String password, String packHid) throws IOException {
        api().downloadImage(password, 0);
        // Any reply ends the wait, including "error"; the rows below are written whatever the
        // server answered.
        waitFor("IMAGE_DOWNLOAD", () -> reply[0] != null);
        Context app = RuntimeEnvironment.getApplication();
        FileManager fm = FileManager.getInstance(app);
        // The hid must have at least 15 characters, or substring throws.
        String dir = "r" + packHid.substring(0, 15);
        File po = fm.getRootSubPoDir(dir);
        File th = fm.getRootSubThDir(dir);
        po.mkdirs();
        th.mkdirs();
        ArrayList<Category> records = new ArrayList<>();
        String first = null;
        for (Map.Entry<String, byte[]> file : server.files(password).entrySet()) {
            String thumb = file.getKey().substring(0, file.getKey().lastIndexOf('.')) + ".jpg";
            write(new File(po, file.getKey()), file.getValue());
            write(new File(th, thumb), jpeg(Color.BLUE));
            // Keeps the first file's thumbnail for the row's file path; with no files it stays
            // null and new File(th, first) throws NullPointerException.
            first = first == null ? thumb : first;
            Category record = new Category();
            record.setIcon(packHid);
            record.setColor("");
            // The field after the first underscore picks the order: "a_1_…" gives 1 and anything
            // else gives 0, so photos() names always give 0.
            record.setOrder(file.getKey().split("_")[1].equals("1") ? 1 : 0);
            record.setCount(1);
            record.setSummary(new File(po, file.getKey()).getAbsolutePath());
            record.setGroup(new File(th, thumb).getAbsolutePath());
            records.add(record);
        }
        MediaFile row = new MediaFile();
        row.setName(packHid);
        row.setContainer("");
        row.setArtist(fm.getRootSubDir(dir).getAbsolutePath());
        row.setGenre(TimeFormatter.getCurrentTime());
        // The track number holds how many record rows belong to this share.
        row.setTrackNumber(records.size());
        row.setScore(1);
        row.setAccessedTime(1L);
        row.setLengthSeconds(1);
        row.setAlbum(password);
        row.setFolderPath(th.getAbsolutePath());
        row.setFilePath(new File(th, first).getAbsolutePath());
        row.setPlayCount(1);
        // The share row goes in first and its file records after it, then the broadcast asks the
        // history screen to refresh its inbox, and idle() lets the receiver run.
        MovieShareDb.getInstance(app).insertVideo(row);
        MovieShareDb.getInstance(app).insertRecords(records);
        app.sendBroadcast(new Intent("quadedex.apps.movieshareplus.history.refresh")
                .putExtra("refresh_history", "inbox"));
        idle();
        return row;
    }

    protected static void write(File file, byte[] data) throws IOException {
        Files.write(file.toPath(), data);
    }

    /** Opens the history tab through the bottom navigation. */
    protected HistoryFragment openHistory() {
        main.findViewById(R.id.nav_menu_history).performClick();
        idle();
        // Scans the fragments only after idle(), so the tab the click opened has been attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryFragment) {
                return (HistoryFragment) f;
            }
        }
        throw new AssertionError("no history fragment");
    }

    /** Lets the main looper's clock run on a little, for what the app posts delayed; true. */
    protected static boolean later() {
        // Advances the paused main looper by 50 ms; returning true lets a waitFor condition chain
        // it with && so the clock moves on each poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    protected static RecyclerView laidOut(RecyclerView list) {
        // Measures with 0, which is UNSPECIFIED on both axes, then lays the list out at 480x2000;
        // without a layout, findViewHolderForAdapterPosition returns null for every row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** Lays out a list and clicks its row at position. */
    protected static void clickRow(RecyclerView list, int position) {
        // Only rows that fit in the laid-out 2000 px have a holder, so positions further down give
        // null here.
        laidOut(list).findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Starts the screen `from` started last, as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the intent that the activity recorded as started and checks its target class
        // before building that screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // setup() runs the activity through create, start and resume.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** Picks the entry with this label in the menu dialog that is showing. */
    protected static void chooseMenu(String label) {
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = menu.findViewById(R.id.lv_button);
        // Compares labels with equals on the adapter's items, so the items must be strings equal
        // to the label.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                // Passes null as the view and i as both position and id.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** Opens the first inbox share's screen from the history tab. */
    protected MediaListActivity openFirstPack() {
        clickRow(inboxList(openHistory()), 0);
        MediaListActivity pack = follow(main, MediaListActivity.class);
        RecyclerView medias = pack.findViewById(R.id.rv_medias);
        // Polls until the adapter is set and has at least one item; later() moves the clock
        // forward on each check.
        waitFor("the pack's files", () -> later() && medias.getAdapter() != null && medias.getAdapter().getItemCount() > 0);
        return pack;
    }

    protected RecyclerView inboxList(HistoryFragment history) {
        // The fragment's view must exist, so the history tab has to be open.
        return laidOut(history.getView().findViewById(R.id.rv_inbox));
    }
}
