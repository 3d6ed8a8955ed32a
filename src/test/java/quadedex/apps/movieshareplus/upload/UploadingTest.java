package quadedex.apps.movieshareplus.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

import java.util.function.Predicate;

import org.junit.Test;

import app.model.Movie2;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.upload.UploadDetailActivity;
import quadedex.apps.movieshareplus.activity.upload.UploadingActivity;

public class UploadingTest extends UploadTestBase {
    private Movie2 task;
    private UploadingActivity uploading;
    private RecyclerView list;

    /** Shares the album by the given route and opens the queue screen on its task. */
    private void shareAndWatch(String route, String name) {
        server.para("para54", "1").para("para109", route);
        register();
        UploadDetailActivity detail = NewShareTest.shareAll(name);
        waitFor("queued", () -> uploadService.getUploadTasks().size() == 1);
        task = uploadService.getUploadTasks().get(0);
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
        clickRow(list, 0);
        waitForAction("UPLOAD_END");
        assertEquals(4, server.files("trip2031").size());
        await("status read back", () -> NewShareTest.historyRefreshes("refresh_history") == 2);
    }

    /** Deletes the task once sending has reached the given point, and waits for the server's cancel. */
    private void deleteWhen(Predicate<Movie2> sending, String cancel) {
        await("sending", () -> sending.test(task));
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
        deleteWhen(sent -> !TextUtils.isEmpty(sent.getOriginalTitle()), "UPLOAD_CANCEL");
    }

    /** On the S3 route the task's transfer is cancelled too: nothing is sent once its files are gone. */
    @Test
    public void deleteWhileSendingToS3CancelsTheTransfer() {
        shareAndWatch("1", "trip2033");
        deleteWhen(sent -> sent.getTransfer() != null, "S3_UPLOAD_CANCEL");
        await("transfer ended", () -> task.getTransfer().getState() == TransferState.CANCELED);
        assertTrue(server.files("trip2033").isEmpty());
    }
}
