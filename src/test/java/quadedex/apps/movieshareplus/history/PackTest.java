/*
 * Covers the screen that lists a received share's files. The tests open it from the inbox, report
 * a single photo from the viewer, delete one or several photos locally, fetch files the server
 * added after the download, and save photos to the shared image store. Each delete or update is
 * checked against the visible list, the files under the share's po directory and the row's file
 * count in the database.
 */
package quadedex.apps.movieshareplus.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import app.database.MovieShareDb;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.history.MediaListActivity;
import quadedex.apps.movieshareplus.activity.history.MediaViewerActivity;
import quadedex.apps.movieshareplus.activity.history.ReportActivity;

public class PackTest extends HistoryTestBase {
    @Test
    public void openPackShowsItsFilesAndAPhotoCanBeReported() throws Exception {
        startApp();
        String hid = share("packpass", "p1", "p2");
        receive("packpass", hid);
        MediaListActivity pack = openFirstPack();
        RecyclerView medias = pack.findViewById(R.id.rv_medias);
        // Both photos of the share are listed.
        assertEquals(2, medias.getAdapter().getItemCount());

        // Row 1 is the second photo, p2, which the report later names.
        clickRow(medias, 1);
        MediaViewerActivity viewer = follow(pack, MediaViewerActivity.class);
        shadowOf(viewer).clickMenuItem(R.id.report_action);
        ReportActivity report = follow(viewer, ReportActivity.class);

        // No reason, no report.
        TextView send = report.findViewById(R.id.tv_report_send);
        assertFalse(send.isEnabled());
        EditText reason = report.findViewById(R.id.et_report_pack_reason);
        reason.setText("not mine");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor("report sent", report::isFinishing);
        assertEquals(1, server.reports().size());
        // The report is split on tabs: field 1 holds the pack hid, field 2 the photo's file name
        // and field 3 the reason. Field 0 is not checked.
        String[] sent = server.reports().get(0).split("\t");
        assertEquals(hid, sent[1]);
        assertTrue(sent[2], sent[2].startsWith("p2_0_"));
        assertEquals("not mine", sent[3]);
    }

    @Test
    public void deleteAPhotoFromAReceivedPack() throws Exception {
        startApp();
        receive("delpass", share("delpass", "d1", "d2"));
        MediaListActivity pack = openFirstPack();
        RecyclerView medias = pack.findViewById(R.id.rv_medias);
        // Delete mode is entered through the more menu. Clicking row 0 then selects it, and the
        // delete action asks for confirmation with the single-photo label.
        shadowOf(pack).clickMenuItem(R.id.more_action);
        chooseMenu(pack.getString(R.string.string_delete_items));
        clickRow(medias, 0);
        shadowOf(pack).clickMenuItem(R.id.delete_action);
        chooseMenu(pack.getString(R.string.string_delete_photo));
        idle();
        assertEquals(1, medias.getAdapter().getItemCount());
        // getArtist is the share's root directory, and po under it holds the full photos that
        // receive wrote.
        File po = new File(MovieShareDb.getInstance(pack).getVideoList().get(0).getArtist(), "po");
        assertEquals(1, po.listFiles().length);
        assertTrue(po.listFiles()[0].getName().startsWith("d2_"));
        // The stored file count falls from 2 to 1 together with the files.
        assertEquals(1, MovieShareDb.getInstance(pack).getVideoList().get(0).getTrackNumber());
    }

    @Test
    public void updateAPackWithFilesAddedOnTheServerThenDeleteSome() throws Exception {
        startApp();
        String hid = share("updpass", "u1", "u2", "u3");
        receive("updpass", hid);
        // u4 and u5 are added to the same hid after the download, so the local copy has 3 of the 5
        // files.
        Map<String, byte[]> added = photos("u4", "u5");
        server.addToPack(hid, added, thumbs(added));
        openHistory();
        // The next sync marks the share as updated; its screen then offers the update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // A getHeight of 1 on the share row is the flag this wait reads, after two minutes of
        // looper time have let the sync run.
        waitFor("update marked", () -> later() && MovieShareDb.getInstance(main).getVideoList().get(0).getHeight() == 1);
        MediaListActivity pack = openFirstPack();
        shadowOf(pack).clickMenuItem(R.id.more_action);
        chooseMenu(pack.getString(R.string.string_update_photo));
        RecyclerView medias = pack.findViewById(R.id.rv_medias);
        // The update action fetches the added files, so the list must reach 5, that is 3 + 2.
        waitFor("added files", () -> later() && medias.getAdapter().getItemCount() == 5);
        MovieShareDb db = MovieShareDb.getInstance(pack);
        File po = new File(db.getVideoList().get(0).getArtist(), "po");
        for (String name : added.keySet()) {
            assertTrue(name, new File(po, name).exists());
        }
        // The server's log shows the files came through an INCRE_DOWNLOAD action.
        assertTrue(server.actions().contains("INCRE_DOWNLOAD"));

        // Two of the first three go: the screen, the files and the records keep the other three.
        shadowOf(pack).clickMenuItem(R.id.more_action);
        chooseMenu(pack.getString(R.string.string_delete_items));
        clickRow(medias, 0);
        // Rows 0 and 1 are selected, which leaves 5 - 2 = 3 in the list, in po and in the row's
        // count.
        clickRow(medias, 1);
        shadowOf(pack).clickMenuItem(R.id.delete_action);
        // With more than one photo selected, the confirm entry uses the plural label
        // string_delete_photos.
        chooseMenu(pack.getString(R.string.string_delete_photos));
        idle();
        assertEquals(3, medias.getAdapter().getItemCount());
        assertEquals(3, po.listFiles().length);
        assertEquals(3, db.getVideoList().get(0).getTrackNumber());
        for (File file : po.listFiles()) {
            // Each photo that remains must still have its record, looked up by absolute path, so
            // only the selected photos' records were removed.
            assertNotNull(file.getName(), db.findCategory(file.getAbsolutePath()));
        }
    }

    @Test
    public void saveAllPhotosOfAPackAndOneFromTheViewer() throws Exception {
        startApp();
        receive("savepass", share("savepass", "a1", "a2"));
        MediaListActivity pack = openFirstPack();
        // The waits below read this same list and expect it to grow as the saves run.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(pack.getContentResolver()).getInsertStatements();
        shadowOf(pack).clickMenuItem(R.id.more_action);
        chooseMenu(pack.getString(R.string.string_save_all_photos));
        // Saving all photos makes one insert into the external images collection for each of the
        // two photos.
        waitFor("both saved", () -> later() && inserts.size() == 2);
        for (ShadowContentResolver.InsertStatement insert : inserts) {
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            // The relative path is Pictures/ followed by the share's password.
            assertEquals("Pictures/savepass", insert.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        }

        clickRow(pack.findViewById(R.id.rv_medias), 1);
        MediaViewerActivity viewer = follow(pack, MediaViewerActivity.class);
        shadowOf(viewer).clickMenuItem(R.id.save_action);
        // Saving from the viewer adds a third insert, and its display name starts with the base of
        // row 1, which is a2.
        waitFor("saved", () -> later() && inserts.size() == 3);
        String name = inserts.get(2).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name, name.startsWith("a2_0_"));
    }
}
