/*
 * Handles the reply to the showPack request made by ShowContentsConfirm. Success shows a toast,
 * both success and error re-enable the button, and status codes are ignored.
 */
package app.settings;

import android.widget.Toast;

import app.media.BitmapUtils;

import app.callback.ApiCallback;

import quadedex.apps.movieshareplus.R;

class ShowContentsCallback implements ApiCallback {
                final ShowContentsConfirm confirm;

                ShowContentsCallback(ShowContentsConfirm confirm) {
                    this.confirm = confirm;
                }

                @Override
                public void onMessage(String action, String result) {
                    BitmapUtils.showToast(confirm.listener.owner.context, confirm.listener.owner.str(R.string.string_show_contents_success), Toast.LENGTH_SHORT);
                    confirm.button.setEnabled(true);
                }

                @Override
                public void handleStatusCode(int code) {

                }

                @Override
                public void onError(String action, String message) {
                    confirm.button.setEnabled(true);
                }
            }
