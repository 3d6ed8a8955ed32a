/*
 * Tests the sent side of the history tab, where the app's own uploads appear. The upload helper
 * makes real start, item and end upload calls to the test server. It then writes the local row and
 * records and broadcasts a refresh of the sent list. The tests delete a whole upload on the
 * server, delete one of its photos on the server, and spend keys to show a pack's contents.
 */
package quadedex.apps.movieshareplus.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.database.MovieShareDb;
import app.media.FileManager;
import app.media.TimeFormatter;
import app.model.Category;
import app.model.MediaFile;
import app.settings.HistoryFragment;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.history.MediaListActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class SentListTest extends HistoryTestBase {
    /** Uploads photos as the app's user (pub "1": its contents shown) and leaves the sent row and files an upload leaves. */
    private MediaFile upload(String password, String pub, String... bases) throws Exception {
        FileManager fm = FileManager.getInstance(main);
        // The local directory is u followed by the password, with po holding the photos and th the
        // thumbnails. Both directories are created before any item is uploaded.
        File dir = fm.getRootSubDir("u" + password);
        File po = new File(dir, "po");
        File th = new File(dir, "th");
        po.mkdirs();
        th.mkdirs();
        // pub is the fifth argument; the other arguments are passed as they stand.
        api().startUpload("1296000", "432000", password, "0", pub, 1000, "1", "", 0, 0, 0, "", 0, 0);
        waitFor("UPLOAD_START", () -> reply[0] != null);
        // The reply is split on three tabs, and its third field is taken as the new pack's hid. An
        // "error" reply has no such field, so this line would throw.
        String hid = reply[0].split("\t\t\t")[2];
        String name = null;
        ArrayList<Category> records = new ArrayList<>();
        for (String base : bases) {
            byte[] data = jpeg(Color.GREEN);
            // Names follow the same base_0_length_0.jpg form as photos(), and here the thumbnail
            // keeps exactly the same name in th.
            name = base + "_0_" + data.length + "_0.jpg";
            write(new File(po, name), data);
            write(new File(th, name), jpeg(Color.BLUE));
            Category record = new Category();
            record.setIcon(hid);
            record.setColor("");
            record.setCount(1);
            record.setSummary(new File(po, name).getAbsolutePath());
            record.setGroup(new File(th, name).getAbsolutePath());
            records.add(record);
            // Each item is uploaded and its reply awaited before the next one. api() clears the
            // single reply slot, and that slot holds only one answer at a time.
            api().uploadItem(hid, new File(po, name).getPath(), new File(th, name).getPath(), "0", new AsyncHttpClient());
            waitFor("UPLOAD_ITEM", () -> reply[0] != null);
        }
        api().endUpload(hid);
        waitFor("UPLOAD_END", () -> reply[0] != null);

        // name is the last base's file, so filePath points at that file's thumbnail.
        MediaFile row = new MediaFile();
        row.setName(hid);
        row.setAlbum(password);
        row.setGenre(TimeFormatter.getCurrentTime());
        row.setArtist(dir.getAbsolutePath());
        row.setFolderPath(th.getAbsolutePath());
        row.setTrackNumber(bases.length);
        row.setAccessedTime(1L);
        row.setLengthSeconds(1);
        row.setScore(0);
        row.setFilePath(new File(th, name).getAbsolutePath());
        // Score 0 and insertMovie, where receive uses 1 and insertVideo, store this row where
        // getMovieList reads it in the tests below.
        MovieShareDb.getInstance(main).insertMovie(row);
        MovieShareDb.getInstance(main).insertRecords(records);
        // The extra "sent" makes the history tab reload its sent list rather than the inbox.
        main.sendBroadcast(new android.content.Intent("quadedex.apps.movieshareplus.history.refresh")
                .putExtra("refresh_history", "sent"));
        idle();
        return row;
    }

    @Test
    public void sentListDeletesAnUploadOnTheServer() throws Exception {
        startApp();
        MediaFile sent = upload("mysentpass", "0", "s1");
        HistoryFragment history = openHistory();
        // The header button is looked up from the window's root view, and clicking it switches the
        // tab to the sent list.
        history.getView().getRootView().findViewById(R.id.btn_header_sent).performClick();
        idle();
        RecyclerView list = laidOut(history.getView().findViewById(R.id.rv_sent));
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_show_detail).performClick();
        idle();
        // The delete entry opens a second menu. Choosing delete forever there removes the share on
        // the server, and after that the local row and the u directory go too.
        chooseMenu(main.getString(R.string.string_delete_password));
        chooseMenu(main.getString(R.string.string_delete_forever));
        waitFor("deleted on the server", () -> server.files("mysentpass").isEmpty());
        waitFor("row removed", () -> later() && MovieShareDb.getInstance(main).getMovieList().isEmpty());
        assertFalse(new File(sent.getArtist()).exists());
    }

    /** Opens the first sent share's screen from the history tab. */
    private MediaListActivity openSentPack() {
        HistoryFragment history = openHistory();
        history.getView().getRootView().findViewById(R.id.btn_header_sent).performClick();
        idle();
        clickRow(laidOut(history.getView().findViewById(R.id.rv_sent)), 0);
        MediaListActivity pack = follow(main, MediaListActivity.class);
        RecyclerView medias = pack.findViewById(R.id.rv_medias);
        // later() runs on every poll, so work the screen posts while loading gets processed.
        waitFor("the pack's files", () -> later() && medias.getAdapter() != null && medias.getAdapter().getItemCount() > 0);
        return pack;
    }

    @Test
    public void deleteAPhotoOfASentPackOnTheServer() throws Exception {
        startApp();
        upload("mydelpass", "0", "s1", "s2");
        MediaListActivity pack = openSentPack();
        RecyclerView medias = pack.findViewById(R.id.rv_medias);
        assertEquals(2, medias.getAdapter().getItemCount());
        shadowOf(pack).clickMenuItem(R.id.more_action);
        chooseMenu(pack.getString(R.string.string_delete_items));
        clickRow(medias, 0);
        shadowOf(pack).clickMenuItem(R.id.delete_action);
        // For a sent pack, the confirm entry is delete forever, which removes the photo on the
        // server as well. s2 is what remains there.
        chooseMenu(pack.getString(R.string.string_delete_forever));
        waitFor("deleted on the server", () -> server.files("mydelpass").size() == 1);
        waitFor("row removed", () -> later() && medias.getAdapter().getItemCount() == 1);
        assertTrue(server.files("mydelpass").keySet().iterator().next().startsWith("s2_"));
        assertEquals(1, MovieShareDb.getInstance(main).getMovieList().get(0).getTrackNumber());
    }

    @Test
    public void showTheContentsOfASentPackForAKey() throws Exception {
        // These values are set before startApp so that the app has them at launch. The test
        // expects the show to cost 2 keys: the entry chosen below names 2, and the balance goes
        // from 3 to 1.
        server.para("para43", "1").para("para44", "2");
        server.setInitialBalance(3, 0);
        startApp();
        String me = MovieShareApplication.getInstance().getSessionId();
        upload("myshowpass", "1", "v1");
        // The pack's times are changed after the upload, so only the next sync brings them to the
        // row.
        server.setPackTimes("myshowpass", 0, 100000);
        HistoryFragment history = openHistory();
        history.getView().getRootView().findViewById(R.id.btn_header_sent).performClick();
        // The next sync tells the row its free period is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitFor("show offered", () -> later() && laidOut(history.getView().findViewById(R.id.rv_sent))
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_showcontent).getVisibility() == View.VISIBLE);
        MediaListActivity pack = openSentPack();
        View show = pack.findViewById(R.id.tv_show_content);
        assertEquals(View.VISIBLE, show.getVisibility());
        show.performClick();
        idle();
        chooseMenu(String.format(pack.getString(R.string.string_use_n_key), 2));
        // The show control turning enabled again is the signal that the paid request has finished.
        // The balance and the success toast are checked after that.
        waitFor("shown", () -> later() && show.isEnabled());
        assertEquals(1, server.keys(me));
        assertEquals(pack.getString(R.string.string_show_contents_success), ShadowToast.getTextOfLatestToast());
    }
}
