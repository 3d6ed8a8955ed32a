/*
 * Listens to option dialog 9, opened from a row's show-contents button. A selection closes the
 * dialog, disables the button, works out a key or point amount from para44 and para45, and sends
 * showPack with both amounts as decimal strings. ShowContentsCallback re-enables the button when
 * the reply arrives.
 */
package app.settings;

import android.view.View;

import app.api.ServerApi;

import quadedex.apps.movieshareplus.customize.MenuDialog;

class ShowContentsConfirm implements MenuDialog.MenuListener {
                final ItemActionListener listener;
                final View button;
                final String packId;

                ShowContentsConfirm(ItemActionListener listener, View button, String packId) {
                    this.listener = listener;
                    this.button = button;
                    this.packId = packId;
                }

                @Override
                public void onCancel() {
                    listener.owner.activity.dismissOptionDialog();
                }

                @Override
                public void onItemSelected(int type) {
                    listener.owner.activity.dismissOptionDialog();
                    button.setEnabled(false);

                    int keyAmount = 0;
                    int pointAmount = 0;

                    // With both values positive, option 0 pays para44 as the key amount and any
                    // other option pays para45 as the point amount. With only one value positive,
                    // that value goes in keyAmount whatever was picked.
                    if (listener.owner.appData.getInt("para44", 0) > 0 && listener.owner.appData.getInt("para45", 0) > 0) {
                        if (type == 0) {
                            keyAmount = listener.owner.appData.getInt("para44", 0);
                        } else {
                            pointAmount = listener.owner.appData.getInt("para45", 0);
                        }
                    } else if (listener.owner.appData.getInt("para44", 0) > 0) {
                        keyAmount = listener.owner.appData.getInt("para44", 0);
                    } else if (listener.owner.appData.getInt("para45", 0) > 0) {
                        keyAmount = listener.owner.appData.getInt("para45", 0);
                    }

                    // Both amounts being 0 means neither value is set, so no request is sent.
                    if (keyAmount == 0 && pointAmount == 0) {
                        return;
                    }

                    ServerApi.getInstance(listener.owner.context, new ShowContentsCallback(this)).showPack(packId, keyAmount + "", pointAmount + "");
                }
            }
