/*
 * Handles the reply to the unfollow request from UnfollowConfirm. On success it shows a toast,
 * switches the label back to the follow text, reloads both lists and restarts the refresh chain,
 * then re-enables the label. An error only re-enables the label.
 */
package app.settings;

import android.widget.Toast;

import app.media.BitmapUtils;

import app.callback.ApiCallback;

import quadedex.apps.movieshareplus.R;

class UnfollowCallback implements ApiCallback {
    final UnfollowConfirm confirm;

    UnfollowCallback(UnfollowConfirm confirm) {
        this.confirm = confirm;
    }

    @Override
    public void onMessage(String action, String result) {
        BitmapUtils.showToast(confirm.listener.owner.context, confirm.listener.owner.str(R.string.string_subscription_off_success), Toast.LENGTH_SHORT);
        confirm.view.setText(String.format(confirm.listener.owner.str(R.string.string_placeholder_history_str),
                confirm.listener.owner.str(R.string.icon_subscribe),
                confirm.listener.owner.str(R.string.string_follow_user)));
        // Removing the pending run first keeps only one timer chain going.
        confirm.listener.owner.handler.removeCallbacks(confirm.listener.owner.periodicRefresh);
        confirm.listener.owner.reloadLists();
        confirm.listener.owner.handler.post(confirm.listener.owner.periodicRefresh);
        confirm.view.setEnabled(true);
    }

    @Override
    public void handleStatusCode(int code) {

    }

    @Override
    public void onError(String action, String message) {
        confirm.view.setEnabled(true);
    }
}
