package quadedex.apps.movieshareplus.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import app.model.Movie2;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.upload.UploadDetailActivity;
import quadedex.apps.movieshareplus.activity.upload.UploadingActivity;

public class UploadingTest extends UploadTestBase {

    /**
     * A tap pauses a running upload and a second resumes it; deleting it once the server holds
     * its session tells the server to cancel.
     */
    @Test
    public void pauseResumeAndDeleteAnUpload() {
        server.para("para54", "1").para("para109", "0");
        register();
        UploadDetailActivity detail = NewShareTest.shareAll("trip2031");
        waitFor("queued", () -> uploadService.getUploadTasks().size() == 1);
        runStartedServices();
        Movie2 task = uploadService.getUploadTasks().get(0);
        UploadingActivity uploading = next(detail, UploadingActivity.class);
        RecyclerView list = uploading.findViewById(R.id.rv_uploading);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, task.getMode());

        clickRow(list, 0);
        assertEquals(2, task.getMode());
        clickRow(list, 0);
        await("session", () -> !TextUtils.isEmpty(task.getOriginalTitle()));
        assertEquals(1, task.getMode());

        shadowOf(uploading).clickMenuItem(R.id.delete_action);
        clickRow(list, 0);
        shadowOf(uploading).clickMenuItem(R.id.delete_action);
        waitForAction("UPLOAD_CANCEL");
        assertTrue(uploadService.getUploadTasks().isEmpty());
    }
}
