/*
 * Tests the queue screen, UploadingActivity, while a share uploads. shareAndWatch starts the
 * upload through NewShareTest.shareAll, takes the only task from uploadService and opens the queue
 * on it. The tests then pause, resume or delete that row and check what reached the server. The S3
 * test reads the AWS transfer utility's internal transfer record by reflection, so that it can
 * delete at a chosen moment.
 */
package quadedex.apps.movieshareplus.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.model.Movie2;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.upload.UploadDetailActivity;
import quadedex.apps.movieshareplus.activity.upload.UploadingActivity;

public class UploadingTest extends UploadTestBase {
    /**
     * task, uploading and list are set by shareAndWatch, so each test calls that first.
     */
    private Movie2 task;
    private UploadingActivity uploading;
    private RecyclerView list;

    /** Shares the album by the given route and opens the queue screen on its task. */
    private void shareAndWatch(String route, String name) {
        server.para("para54", "1").para("para109", route);
        register();
        UploadDetailActivity detail = NewShareTest.shareAll(name);
        // The test waits for exactly one queued task, so index 0 is this share's task.
        waitFor("queued", () -> uploadService.getUploadTasks().size() == 1);
        task = uploadService.getUploadTasks().get(0);
        // The detail screen's upload button started the queue screen, and next builds it from that
        // intent.
        uploading = next(detail, UploadingActivity.class);
        list = uploading.findViewById(R.id.rv_uploading);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * A tap pauses an upload while its photos still load, and a second resumes it: the loading
     * is stopped and starts over, so the server gets each picked item once.
     */
    @Test
    public void pauseAndResumeWhileLoadingSendsEachItemOnce() {
        shareAndWatch("0", "trip2031");
        assertEquals(0, task.getAttempts());
        assertEquals(1, task.getMode());
        clickRow(list, 0);
        assertEquals(2, task.getMode());
        // No mode is asserted after the second tap; the upload that finishes below shows that it
        // resumed.
        clickRow(list, 0);
        waitForAction("UPLOAD_END");
        // Four files, not more, shows that the restarted loading sent no item twice.
        assertEquals(4, server.files("trip2031").size());
        await("status read back", () -> NewShareTest.historyRefreshes("refresh_history") == 2);
    }

    /** Deletes the task from the queue screen and waits for the server's cancel. */
    private void delete(String cancel) {
        // Deleting takes three steps in this order: the menu action, a tap on the row, and the
        // menu action again.
        shadowOf(uploading).clickMenuItem(R.id.delete_action);
        clickRow(list, 0);
        shadowOf(uploading).clickMenuItem(R.id.delete_action);
        waitForAction(cancel);
        assertTrue(uploadService.getUploadTasks().isEmpty());
    }

    /** Deleting an upload while it sends tells the server to cancel its session. */
    @Test
    public void deleteWhileSendingCancelsTheSession() {
        shareAndWatch("0", "trip2032");
        // A non-empty original title is the test's sign that sending has begun.
        await("sending", () -> !TextUtils.isEmpty(task.getOriginalTitle()));
        delete("UPLOAD_CANCEL");
    }

    /**
     * On the S3 route a delete that comes while the first thumbnail's COMPLETED still waits on the
     * main thread starts no main file: the task keeps the thumbnail's transfer, nothing is thrown,
     * and nothing of the session's main files reaches the bucket.
     */
    @Test
    public void deleteWhileSendingToS3CancelsTheTransfer() throws Exception {
        shareAndWatch("1", "trip2033");
        await("sending", () -> task.getTransfer() != null);
        TransferObserver thumb = task.getTransfer();
        // The main looper is held until the SDK has reported the thumbnail COMPLETED: its status
        // updater has marked the record and posted the callback, which stays queued.
        Object updater = ReflectionHelpers.callStaticMethod(Class.forName(TransferObserver.class.getPackage().getName() + ".TransferStatusUpdater"),
                "getInstance", ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
        // The state is polled every 20 ms for up to 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        // The test reads the state field of the updater's record for the thumbnail's transfer id,
        // not the observer's state.
        while (ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(updater, "getTransfer", ClassParameter.from(int.class, thumb.getId())), "state") != TransferState.COMPLETED) {
            assertTrue("timed out waiting for the thumbnail", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // The thumbnail's object is already in the bucket before the delete.
        assertTrue(server.objects().stream().anyMatch(key -> key.endsWith("/" + thumb.getKey())));
        delete("S3_UPLOAD_CANCEL");
        // The transfer id has not changed, so no main file's transfer replaced the thumbnail's.
        assertEquals("a main file's transfer was started", thumb.getId(), task.getTransfer().getId());
        assertTrue(server.objects().stream().allMatch(key -> key.contains("_thumb_")));
        // The server holds none of the share's files.
        assertTrue(server.files("trip2033").isEmpty());
    }
}
