/*
 * Checks the storage-location screen on a device whose every context reports two external files
 * folders, so the external-storage row is offered. The test opens the screen from settings and
 * picks external storage. It then puts one task in the shared download service's list and tries
 * internal storage. The stored choice must stay and an alert must be shown. The shadow is bound to
 * ContextImpl, so the application and the activity contexts see the same pair of folders.
 */
package quadedex.apps.movieshareplus.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

import app.media.PrefUtils;
import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.setting.StorageLocationActivity;

// Its own sandbox, so that every context of the app sees the memory card.
@Config(shadows = StorageTest.WithCard.class, instrumentedPackages = "app.media")
public class StorageTest extends SettingsBase {
    /** A device with a memory card: a second external files folder. */
    @Implements(className = "android.app.ContextImpl")
    public static class WithCard extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // The second folder is a sibling named "card" next to the normal folder; mkdirs makes
            // it exist on disk before it is returned.
            File card = new File(getExternalFilesDir(type).getParentFile(), "card");
            card.mkdirs();
            // The normal folder stays first and the card folder second, which gives a two-entry
            // array.
            return new File[] {getExternalFilesDir(type), card};
        }
    }

    @Test
    public void storageLocationIsChosenButNotWhileTransfersArePending() {
        openSettings();
        // The result is cast, so started must return an instance of the class it is given.
        StorageLocationActivity storage = (StorageLocationActivity) started(R.id.r_layout_card_location, StorageLocationActivity.class);
        View external = storage.findViewById(R.id.rlyt_external_storage);
        assertEquals(View.VISIBLE, external.getVisibility());
        external.performClick();
        // Picking external stores 1 under storage_location in share_pref; the 0 is only the
        // default for a missing key.
        assertEquals(1, PrefUtils.getInt(app, "share_pref", "storage_location", 0));
        // One entry in the download service's task list is enough to count as a pending transfer.
        downloadService.getTaskList().add(new movie.DownloadTask());
        storage.findViewById(R.id.rlyt_internal_storage).performClick();
        // Still 1: the switch to internal is refused while the task is listed, and the dialog text
        // must equal the alert string.
        assertEquals(1, PrefUtils.getInt(app, "share_pref", "storage_location", 0));
        assertEquals(storage.getString(R.string.message_setting_storage_location_alert), dialogMessage());
    }

}
