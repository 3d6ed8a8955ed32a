/*
 * End-to-end flows from the first tab: password checks and the preview, a share that needs a
 * purchased key, opening a finished download from the inbox, resuming after a restart, and
 * pausing, resuming and deleting on the queue screen. Every flow drives real activities built by
 * Robolectric against the server, and uses pump so the download service and its part services run.
 */
package quadedex.apps.movieshareplus.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import app.database.MovieShareDb;
import app.media.FileManager;
import app.settings.HistoryFragment;
import movie.DownloadTask;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.activity.download.DownloadingActivity;
import quadedex.apps.movieshareplus.activity.download.PreviewActivity;
import quadedex.apps.movieshareplus.activity.history.MediaListActivity;
import quadedex.apps.movieshareplus.activity.history.MediaViewerActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.updownload.FileDownloadIntentService;

public class DownloadTest extends DownloadBase {

    @Test
    public void passwordOnFirstTabOpensPreview() {
        startWithShare();
        // Times in seconds: 3700 and 7300 are just over one and two hours, which is why the
        // preview texts below match 1:0x:xx and 2:0x:xx.
        server.setPackTimes(PASSWORD, 3700, 7300);
        submit("short");
        // "short" has five letters, failing the 6-to-32 length rule locally, so the alert is
        // already showing without pump.
        assertTrue(dialogText().contains(str(R.string.string_message_input_share_name_length, 6, 32)));
        dismissDialog();
        submit("unknown-share");
        // An unknown password needs a round trip to the server, so pump waits for the alert.
        pump("no-password alert", () -> dialogText().contains(str(R.string.string_message_no_password)));
        dismissDialog();

        PreviewActivity preview = openPreview();
        GridView grid = preview.findViewById(R.id.gv_pack_thumbs);
        // The grid's adapter is a wrapper; the inner adapter holds one entry per photo.
        assertEquals(2, ((WrapperListAdapter) grid.getAdapter()).getWrappedAdapter().getCount());
        // Nothing has been downloaded yet, so the counter text ends in ": 0".
        assertTrue(((TextView) preview.findViewById(R.id.tv_downloads)).getText().toString().endsWith(": 0"));
        String free = ((TextView) preview.findViewById(R.id.tv_free_period)).getText().toString();
        String valid = ((TextView) preview.findViewById(R.id.tv_validity_period)).getText().toString();
        assertTrue(free, free.matches("\\S+ 1:0\\d:\\d\\d"));
        assertTrue(valid, valid.matches("\\S+ 2:0\\d:\\d\\d"));
    }

    @Test
    public void shareNeedingKeyAsksToBuyThenDownloadsWithKey() throws Exception {
        startWithShare();
        // A free time of 0 with 7300 seconds of validity makes the download require a key.
        server.setPackTimes(PASSWORD, 0, 7300);
        MovieShareApplication app = MovieShareApplication.getInstance();
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.btn_download).performClick();
        // The purchase alert appears on the click itself, and no IMAGE_DOWNLOAD has reached the
        // server.
        assertTrue(dialogText().contains(str(R.string.string_message_purchase_key)));
        assertFalse(server.actions().contains("IMAGE_DOWNLOAD"));
        dismissDialog();

        // a key bought since (the balance a purchase reply leaves on both sides)
        server.setBalance(app.getSessionId(), 1, 0);
        app.setCount(1);
        assertPhotos(download(preview));
        assertEquals(0, app.getCount());
        assertEquals(0, server.keys(app.getSessionId()));
    }

    @Test
    public void downloadArrivesInInboxAndOpens() throws Exception {
        startWithShare();
        assertPhotos(download(openPreview()));

        RecyclerView inbox = fragment(HistoryFragment.class).getView().findViewById(R.id.rv_inbox);
        // The list fills asynchronously, and exactly one row is expected.
        pump("inbox list", () -> inbox.getAdapter() != null && inbox.getAdapter().getItemCount() == 1);
        clickRow(inbox, 0);
        MediaListActivity pack = follow(main, MediaListActivity.class);
        RecyclerView photos = pack.findViewById(R.id.rv_medias);
        pump("pack contents", () -> photos.getAdapter() != null && photos.getAdapter().getItemCount() >= 2);
        // Clicks the last row; the viewer intent carries both photos as a parcelable list under
        // history_media_info.
        clickRow(photos, photos.getAdapter().getItemCount() - 1);
        Intent viewer = shadowOf(pack).getNextStartedActivity();
        assertEquals(2, viewer.getParcelableArrayListExtra("history_media_info").size());
        // Building the viewer with that intent shows it starts without throwing.
        Robolectric.buildActivity(MediaViewerActivity.class, viewer).setup();
    }

    @Test
    public void unfinishedDownloadResumesAfterRestart() throws Exception {
        String hid = share();
        MovieShareDb db = MovieShareDb.getInstance(MovieShareApplication.getInstance());
        // Left by an earlier run: the history row (t8) of a task that had its file list, and half
        // of a photo; the rest comes with a Range from the file's length.
        DownloadTask left = new DownloadTask();
        left.setKey(hid);
        left.setPath(PASSWORD);
        left.setCountText("1");
        db.saveHistory(left);
        Map.Entry<String, byte[]> first = files.entrySet().iterator().next();
        File half = new File(FileManager.getInstance(MovieShareApplication.getInstance()).getDownloadPoDir(hid), first.getKey());
        // Writes the first half of p0's bytes (integer division, so 1501 bytes gives 750) into the
        // hid's po folder.
        Files.write(half.toPath(), Arrays.copyOf(first.getValue(), first.getValue().length / 2));

        // Starting the app, with no tap on the preview, has to pick up the history row left in the
        // database.
        start();
        pump("inbox row", () -> db.existsVideoName(PASSWORD));
        // New URLs are fetched but IMAGE_DOWNLOAD is never sent, and full byte equality below
        // shows the half-written file was completed rather than kept short.
        assertTrue(server.actions().contains("GET_NEW_PWD_URL"));
        assertFalse(server.actions().contains("IMAGE_DOWNLOAD"));
        assertPhotos(db.getVideoByName(PASSWORD));
    }

    @Test
    public void queueScreenPausesResumesAndDeletes() {
        startWithShare();
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.btn_download).performClick();
        DownloadingActivity queue = follow(preview, DownloadingActivity.class);
        RecyclerView rows = queue.findViewById(R.id.rv_downloading);
        // The task is read straight from the static downloadService field on MainActivity.
        DownloadTask task = MainActivity.downloadService.getTaskList().get(0);
        MovieShareDb db = MovieShareDb.getInstance(queue);

        // The first click sets orientation 9 at once; the task still fetches its file list, yet a
        // further second later no po folder exists, so no part was written in that state.
        clickRow(rows, 0);
        assertEquals(9, task.getOrientation());
        pump("file list", () -> task.getKey() != null);
        run(1000, () -> false);
        File parts = FileManager.getInstance(queue).getDownloadSubDir(task.getKey());
        assertEquals(9, task.getOrientation());
        assertFalse(new File(parts, "po").exists());

        // The second click sets orientation 5 and queues a part download through startService;
        // peek leaves that intent queued.
        clickRow(rows, 0);
        assertEquals(5, task.getOrientation());
        Intent part = shadowOf(queue.getApplication()).peekNextStartedService();
        assertEquals(FileDownloadIntentService.class.getName(), part.getComponent().getClassName());

        // Delete is pressed, the row clicked, and delete pressed again; afterwards, the task list
        // is empty and the history row is gone.
        shadowOf(queue).clickMenuItem(R.id.delete_action);
        clickRow(rows, 0);
        shadowOf(queue).clickMenuItem(R.id.delete_action);
        idle();
        assertTrue(MainActivity.downloadService.getTaskList().isEmpty());
        assertFalse(db.existsHistory(PASSWORD));
        // A condition that never holds makes run let one second of clock time and work pass,
        // including any part service that was started, before the folder and inbox checks.
        run(1000, () -> false);
        assertFalse(parts.exists());
        assertFalse(db.existsVideoName(PASSWORD));
    }
}
