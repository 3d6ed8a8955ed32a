/*
 * Drives a share through the app's screens as a user would, then checks what the server received.
 * pickAll goes from the album list to the media picker and selects all four items that
 * UploadTestBase creates. shareAll takes those items through the settings and detail screens and
 * starts the upload. Each screen is built by next from the intent the previous screen started, so
 * the calls must run in this order. The server parameters set before register choose the route
 * (para109) and the size limit (para35). assertShared then checks the files, the thumbnails, the
 * sent-history row and the history broadcasts counted by historyRefreshes.
 */
package quadedex.apps.movieshareplus.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.EditText;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.database.MovieShareDb;
import app.media.ImageHelper;
import app.model.MediaFile;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.upload.AlbumListActivity;
import quadedex.apps.movieshareplus.activity.upload.MediaPickerActivity;
import quadedex.apps.movieshareplus.activity.upload.MediaSettingActivity;
import quadedex.apps.movieshareplus.activity.upload.UploadDetailActivity;
import quadedex.apps.movieshareplus.activity.upload.UploadingActivity;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

/** New shares (server and S3 routes), adding to a share, and the size limits on both sides. */
public class NewShareTest extends UploadTestBase {

    /** Album list (from the upload tab, 4113, or a share's add, 4114) -> album -> all four items -> done. */
    static MediaPickerActivity pickAll(int from) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AlbumListActivity.class);
        start.putExtra("folder_list_from", from);
        AlbumListActivity albums = Robolectric.buildActivity(AlbumListActivity.class, start).setup().get();
        RecyclerView albumList = albums.findViewById(R.id.rv_albumlist);
        // The adapter fills after setup, so the test waits for both album rows before it clicks
        // row 1.
        waitFor("albums", () -> albumList.getAdapter().getItemCount() == 2);
        clickRow(albumList, 1);
        MediaPickerActivity picker = next(albums, MediaPickerActivity.class);
        RecyclerView grid = picker.findViewById(R.id.rv_medias);
        // Right after setup the picker's adapter can still be null, so the check guards that case;
        // four is the number of rows setUpMedia inserts.
        waitFor("media", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        for (int i = 0; i < 4; i++) {
            clickRow(grid, i);
        }
        // Done makes the picker start its next screen, and the callers take that screen with next.
        // It is MediaSettingActivity when the list was opened with 4113 and UploadingActivity with
        // 4114, as the callers assert.
        shadowOf(picker).clickMenuItem(R.id.done_action);
        return picker;
    }

    /** pickAll, then options -> name -> upload; returns the detail screen. */
    static UploadDetailActivity shareAll(String name) {
        MediaSettingActivity setting = next(pickAll(4113), MediaSettingActivity.class);
        ((EditText) setting.findViewById(R.id.et_sharename)).setText(name);
        // There are two upload buttons in turn: the settings screen's button opens the detail
        // screen, and the detail screen's button starts the upload.
        setting.findViewById(R.id.btn_upload).performClick();
        UploadDetailActivity detail = next(setting, UploadDetailActivity.class);
        detail.findViewById(R.id.btn_upload).performClick();
        return detail;
    }

    /**
     * The server keeps an item only with its thumbnail (UPLOAD_ITEM's data_sum, or the S3 thumb
     * object at the end), so four files mean four thumbnails too. The video goes up converted, the
     * small JPEG as it is, and each photo's thumbnail is lower than the photo, the portrait's too.
     */
    private void assertShared(String name) throws Exception {
        Map<String, byte[]> files = server.files(name);
        // The key set serves as the failure message, so a wrong count shows which names did
        // arrive.
        assertEquals(files.keySet().toString(), 4, files.size());
        byte[] original = Files.readAllBytes(new File(album, "c.mp4").toPath());
        String video = files.keySet().stream().filter(n -> n.endsWith(".mp4")).findFirst().orElse(null);
        // The video must arrive and must differ byte for byte from c.mp4, because it is sent
        // converted.
        assertTrue(files.keySet().toString(), video != null && !Arrays.equals(original, files.get(video)));
        byte[] small = Files.readAllBytes(new File(album, "b.jpg").toPath());
        // The file is matched by content, not by name, so the name stored on the server need not
        // be b.jpg.
        assertTrue(files.values().stream().anyMatch(file -> Arrays.equals(small, file)));
        Map<String, byte[]> thumbs = server.thumbs(name);
        for (String photo : files.keySet()) {
            // Every file except the video, three of the four, must have a thumbnail that is
            // shorter than the file itself. A missing thumbnail reaches height as null and throws
            // there, which also fails the test.
            if (!photo.equals(video)) {
                assertTrue(photo, height(thumbs.get(photo)) < height(files.get(photo)));
            }
        }
        // The test waits until the share's row appears in the history database before it counts
        // the status read-back.
        sentShare(name);
        // the finish step then reads the share's status back (IMG_STATUS_AND_DOWNS) and refreshes the history again
        await("status read back", () -> historyRefreshes("refresh_history") == 2);
    }

    private static int height(byte[] image) {
        // With inJustDecodeBounds set, decodeByteArray fills only outWidth and outHeight and
        // returns no bitmap, so no pixels are allocated just to read a height.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
        return bounds.outHeight;
    }

    /**
     * Counts every history-refresh broadcast that the application has sent in this test and that
     * carries the named extra. The count only grows, so callers compare it with running totals,
     * such as 2 after one share's upload and finish.
     */
    static long historyRefreshes(String extra) {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "quadedex.apps.movieshareplus.history.refresh".equals(i.getAction()) && i.hasExtra(extra)).count();
    }

    /** Waits for the share's row in the sent history (movie_share_t4). */
    private static MediaFile sentShare(String name) {
        // A one-element array lets the lambda keep the row it matched, because a lambda cannot
        // assign a local variable.
        MediaFile[] row = new MediaFile[1];
        // The database is queried again on each poll and the row is matched by album name, so the
        // first poll after the insert returns it.
        await("sent history", () -> (row[0] = MovieShareDb.getInstance(RuntimeEnvironment.getApplication()).getMovieList()
                .stream().filter(r -> name.equals(r.getAlbum())).findFirst().orElse(null)) != null);
        return row[0];
    }

    /**
     * A new share, then MediaListActivity's add, which sets the share as the helper's file and
     * opens the album list with 4114.
     */
    private void addToOwnShare(String route, String name, String prefix) throws Exception {
        // Route "0" goes through the app server and "1" goes through S3, as the two tests below
        // use them.
        server.para("para54", "1").para("para109", route);
        register();
        shareAll(name);
        waitForAction(prefix + "UPLOAD_END");
        assertShared(name);
        MovieShareApplication.getInstance().getHelper().setFile(sentShare(name));
        // Opened with 4114, the picker goes straight to UploadingActivity, with no settings or
        // detail screen in between.
        next(pickAll(4114), UploadingActivity.class);
        // The prefix picks the route's action name, for example S3_ADD_END on S3.
        waitForAction(prefix + "ADD_END");
        // The same four items are picked again, so the share holds 4 + 4 = 8 files.
        assertEquals(8, server.files(name).size());
        // The addition broadcasts update_history, which is counted apart from the two
        // refresh_history broadcasts already made.
        await("status read back", () -> historyRefreshes("update_history") == 1);
    }

    @Test
    public void addToOwnShareByServerRoute() throws Exception {
        addToOwnShare("0", "trip2028", "");
    }

    @Test
    public void addToOwnShareByS3Route() throws Exception {
        addToOwnShare("1", "trip2029", "S3_");
    }

    /** The picker refuses an item that would pass the size limit (para35, KB), with a message. */
    @Test
    public void pickerRefusesOverSize() {
        // With a 1 KB limit, all four clicks must leave the sources list empty, so every item is
        // refused.
        server.para("para54", "1").para("para35", "1");
        register();
        MediaPickerActivity picker = pickAll(4113);
        assertTrue(dialogText(), dialogText().contains(picker.getString(R.string.string_message_overflow_image_size, 0)));
        assertTrue(MovieShareApplication.getInstance().getHelper().getSources().isEmpty());
        // Although done was clicked, no next screen starts.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    /** A server that finds the share too large (104) fails the task and says why. */
    @Test
    public void serverRefusesOverSize() {
        server.para("para54", "1").para("para109", "0");
        register();
        // para35 is set only after register has fetched the settings, so the app's copy carries no
        // limit and the picker lets the items through. Only the server applies the limit.
        server.para("para35", "1");
        shareAll("trip2030");
        // The task's mode is read only after UPLOAD_START has reached the server, so the refusal
        // came from that request.
        await("refusal", () -> server.actions().contains("UPLOAD_START") && uploadService.getUploadTasks().get(0).getMode() == 4);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.string_message_overflow_image_size, 300),
                ShadowToast.getTextOfLatestToast());
        // No item was sent after the refusal.
        assertFalse(server.actions().contains("UPLOAD_ITEM"));
    }

    /** A portrait photo that its EXIF turns still gets its thumbnail, as the loading service makes it. */
    @Test
    public void aPortraitPhotoTurnedByItsExifGetsAThumbnail() throws Exception {
        // The test makes a 300x600 photo and then marks it in EXIF as turned 90 degrees, so it
        // shows as landscape.
        addMedia("p.jpg", 1, "image/jpeg", "300x600", 0, "-frames:v", "1");
        File photo = new File(album, "p.jpg");
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        File thumb = new File(album, "p_thumb.jpg");
        // The thumbnail file starts as a copy of the photo, at the path passed as the first
        // argument.
        Files.copy(photo.toPath(), thumb.toPath());
        // true would mean the thumbnail could not be written
        assertFalse(ImageHelper.saveThumbnailToFile(thumb.getPath(), false, photo.getPath(), RuntimeEnvironment.getApplication()));
    }
}
