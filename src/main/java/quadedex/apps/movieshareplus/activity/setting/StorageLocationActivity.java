/*
 * Lets the user choose between internal and secondary storage for the app's files, shown as two
 * selectable rows with their paths and check marks. setupViews works out the internal .movie_share
 * path, shows the second row only when FileManager reports secondary storage, and loads the saved
 * choice. selectStorage saves a new choice to preferences unless download or upload tasks are
 * pending, in which case it shows a warning instead.
 */
package quadedex.apps.movieshareplus.activity.setting;

import app.binding.StorageLocationBinding;

import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.File;

import app.media.FileManager;
import app.media.PrefUtils;
import app.media.BitmapUtils;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.MainActivity;
import quadedex.apps.movieshareplus.activity.BaseActivity;

public class StorageLocationActivity extends BaseActivity {
    private StorageLocationBinding binding;
    /**
     * Forced to 0 when no secondary storage exists, whatever value is saved in preferences.
     */
    private int selectedLocation = 0; // 0: internal/1: external

    /**
     * Initialize view instances
     */
    private void setupViews() {
        setupToolbar();
        binding.rlytInternalStorage.setOnClickListener(this::onInternalClick);
        binding.rlytExternalStorage.setOnClickListener(this::onExternalClick);
        String rootDir;
        // From Android 11 the folder lives under the app-specific external files directory; before
        // that it lives under the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            rootDir = FileManager.getInstance(appContext).getOrCreateDir(appContext.getExternalFilesDir(null), ".movie_share").getAbsolutePath();
        } else {
            rootDir = FileManager.getInstance(appContext).getOrCreateDir(Environment.getExternalStorageDirectory(), ".movie_share").getAbsolutePath();
        }
        binding.tvInternalPath.setText(rootDir);

        if (FileManager.getInstance(appContext).hasSecondaryStorage()) {
            selectedLocation = PrefUtils.getInt(appContext, "share_pref", "storage_location", 0);
            binding.rlytExternalStorage.setVisibility(View.VISIBLE);
            binding.vDivider.setVisibility(View.VISIBLE);
            // The platform lists the primary volume first, so index 1 is the secondary volume;
            // entries can be null when a volume is unavailable, hence the checks.
            File[] dirs = this.appContext.getExternalFilesDirs(null);
            if (dirs.length > 1) {
                if (dirs[1] != null) {
                    File secondaryDir = FileManager.getInstance(appContext).getOrCreateDir(dirs[1], ".movie_share");
                    binding.tvExternalPath.setText(secondaryDir.getAbsolutePath());
                }
            }
        } else {
            selectedLocation = 0;
            binding.rlytExternalStorage.setVisibility(View.GONE);
            binding.vDivider.setVisibility(View.GONE);
        }
        updateCheckMarks();
    }

    private void onInternalClick(View view) {
        selectStorage(0);
    }
    private void onExternalClick(View view) {
        selectStorage(1);
    }

    private void onBackClick(View view) {
        this.finish();
    }

    /**
     * Display the selected/unselected checkbox for internal/external storage
     */
    private void updateCheckMarks() {
        // Any value other than 0 shows the external row as checked.
        if (selectedLocation == 0) {
            binding.ivInternalCheck.setImageBitmap(BitmapUtils.decodeResourceBitmap(appContext, R.drawable.check_mark_red));
            binding.ivExternalCheck.setImageBitmap(BitmapUtils.decodeResourceBitmap(appContext, R.drawable.uncheck_mark));
        } else {
            binding.ivInternalCheck.setImageBitmap(BitmapUtils.decodeResourceBitmap(appContext, R.drawable.uncheck_mark));
            binding.ivExternalCheck.setImageBitmap(BitmapUtils.decodeResourceBitmap(appContext, R.drawable.check_mark_red));
        }
    }

    /**
     * Change the storage location unless items are still being processed
     */
    private void selectStorage(int location) {
        // Tapping the row that is already selected does nothing.
        if (selectedLocation != location) {
            // A non-empty download task list or a non-empty upload task list blocks the change
            // with the same warning.
            if (MainActivity.downloadService.getTaskList() != null && MainActivity.downloadService.getTaskList().size() > 0) {
                showAlertDialog(getString(R.string.string_warning), getString(R.string.message_setting_storage_location_alert), R.drawable.alert_warning);
            } else if (MainActivity.uploadService.getUploadTasks() != null && MainActivity.uploadService.getUploadTasks().size() > 0) {
                showAlertDialog(getString(R.string.string_warning), getString(R.string.message_setting_storage_location_alert), R.drawable.alert_warning);
            } else {
                selectedLocation = location;
                // The choice is saved to preferences before the check marks are redrawn.
                PrefUtils.putInt(appContext, "share_pref", "storage_location", location);
                updateCheckMarks();
            }
        }
    }

    /**
     * Set the toolbar title with back navigation indicator
     */
    public void setupToolbar() {
        toolbarTitle.setText(getString(R.string.string_storage_location));
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = StorageLocationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupViews();
    }
}
