/*
 * Handles the server's answer to a subscribe request sent from ExchangeConfirm.onNegative. On
 * success it shows a toast, switches the label to the unfollow text, reloads both history lists
 * and restarts the refresh chain, then re-enables the label. On error it only re-enables the
 * label, and status codes are ignored.
 */
package app.settings;

import android.widget.Toast;

import app.media.BitmapUtils;

import app.callback.ApiCallback;

import quadedex.apps.movieshareplus.R;

class KeyExchangeCallback implements ApiCallback {
                final ExchangeConfirm confirm;

                KeyExchangeCallback(ExchangeConfirm confirm) {
                    this.confirm = confirm;
                }

                @Override
                public void onMessage(String action, String result) {
                    BitmapUtils.showToast(confirm.listener.owner.context, confirm.listener.owner.str(R.string.string_subscription_on_success), Toast.LENGTH_SHORT);
                    confirm.view.setText(String.format(confirm.listener.owner.str(R.string.string_placeholder_history_str),
                            confirm.listener.owner.str(R.string.icon_unsubscribe),
                            confirm.listener.owner.str(R.string.string_follow_off)));
                    // Removing the pending run before posting keeps a single 120-second chain
                    // going.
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
