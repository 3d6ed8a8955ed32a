/*
 * Handles the two buttons of the history recovery confirmation dialog. onPositive only closes the
 * dialog. onNegative closes it and starts RecoveryTask, except on Android 6+ when storage
 * permissions are missing: then it requests them and returns without starting the task.
 */
package quadedex.apps.movieshareplus.activity.setting;

import android.os.Build;

import app.media.FileManager;

import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;

class RecoveryDialogListener implements TwoButtonMessageDialog.TwoButtonListener {
    final HistoryRecoveryActivity activity;

    RecoveryDialogListener(HistoryRecoveryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPositive(int dialogId) {
        activity.dismissConfirmDialog();
    }

    @Override
    public void onNegative(int dialogId) {
        activity.dismissConfirmDialog();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (FileManager.getMissingStoragePermissions(activity.getApplicationContext()) != null) {
                activity.requestStoragePermissions();
                return;
            }
        }

        // activity.new creates the inner task bound to this activity, so it works on that
        // activity's views and list.
        FileManager.getInstance(activity.appContext).executeAsync(activity.new RecoveryTask(), new String[]{null, null});
    }
}
