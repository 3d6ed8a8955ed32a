/*
 * Listens to the unfollow confirmation from ItemActionListener, which passes the no label first
 * and the yes label second. onPositive only closes the dialog. onNegative also disables the label
 * and sends subscribeUser with 0 and 0, and UnfollowCallback handles the reply.
 */
package app.settings;

import app.api.ServerApi;

import quadedex.apps.movieshareplus.customize.MsFontTextView;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;

class UnfollowConfirm implements TwoButtonMessageDialog.TwoButtonListener {
                final ItemActionListener listener;
                final MsFontTextView view;
                final String packId;

                UnfollowConfirm(ItemActionListener listener, MsFontTextView view, String packId) {
                    this.listener = listener;
                    this.view = view;
                    this.packId = packId;
                }

                @Override
                public void onPositive(int id) {
                    listener.owner.activity.dismissConfirmDialog();
                }

                @Override
                public void onNegative(int id) {
                    listener.owner.activity.dismissConfirmDialog();
                    view.setEnabled(false);

                    ServerApi.getInstance(listener.owner.context, new UnfollowCallback(this)).subscribeUser(packId, 0, 0);
                }
            }
