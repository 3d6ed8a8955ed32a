/*
 * Listens to the two buttons of the follow confirmation built in ItemActionListener. Each button
 * closes the dialog, disables the follow label, checks the user's balance against a configured
 * cost and then asks the server to subscribe. The reply goes to PointExchangeCallback or
 * KeyExchangeCallback, which switch the label text and re-enable it.
 */
package app.settings;

import android.widget.Toast;

import app.api.ServerApi;
import app.media.BitmapUtils;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.customize.MsFontTextView;
import quadedex.apps.movieshareplus.customize.TwoButtonMessageDialog;

class ExchangeConfirm implements TwoButtonMessageDialog.TwoButtonListener {
                final ItemActionListener listener;
                final MsFontTextView view;
                /**
                 * Exchange mode read from para47 in ItemActionListener; it picks both the balance
                 * check and the subscription type sent to the server.
                 */
                final int type;
                final String packId;

                ExchangeConfirm(ItemActionListener listener, MsFontTextView view, int type, String packId) {
                    this.listener = listener;
                    this.view = view;
                    this.type = type;
                    this.packId = packId;
                }

                @Override
                public void onPositive(int id) {
                    listener.owner.activity.dismissConfirmDialog();
                    view.setEnabled(false);

                    // Only mode 4 acts on this button, and it spends points: getState must reach
                    // para117 (default 120) before type 3 is sent. Example: a state of 100 against
                    // 120 shows the not-enough toast and sends nothing.
                    if (type == 4) {
                        if (listener.owner.appData.getState() < listener.owner.appData.getInt("para117", 120)) {
                            BitmapUtils.showToast(listener.owner.context, listener.owner.str(R.string.string_message_exchange_point_no_enough), Toast.LENGTH_SHORT);
                            return;
                        }

                        ServerApi.getInstance(listener.owner.context, new PointExchangeCallback(this)).subscribeUser(packId, 1, 3);
                    }
                }

                @Override
                public void onNegative(int id) {
                    listener.owner.activity.dismissConfirmDialog();
                    view.setEnabled(false);

                    // Maps the mode to a subscription type: modes 1, 2 and 3 map to themselves,
                    // mode 4 maps to 2 (keys), and any other mode maps to 0, which skips the
                    // balance check.
                    int subscriptionType = 0;

                    if (type == 1) {
                        subscriptionType = 1;
                    } else if (type == 2) {
                        subscriptionType = 2;
                    } else if (type == 3) {
                        subscriptionType = 3;
                    } else if (type == 4) {
                        subscriptionType = 2;
                    }

                    // Type 2 needs getCount of at least para116 (default 1); type 3 needs getState
                    // of at least para117 (default 120); a shortfall shows a toast and sends no
                    // request.
                    if (subscriptionType == 2) {
                        if (listener.owner.appData.getCount() < listener.owner.appData.getInt("para116", 1)) {
                            BitmapUtils.showToast(listener.owner.context, listener.owner.str(R.string.string_message_exchange_key_no_enough), Toast.LENGTH_SHORT);
                            return;
                        }
                    } else if (subscriptionType == 3) {
                        if (listener.owner.appData.getState() < listener.owner.appData.getInt("para117", 120)) {
                            BitmapUtils.showToast(listener.owner.context, listener.owner.str(R.string.string_message_exchange_point_no_enough), Toast.LENGTH_SHORT);
                            return;
                        }
                    }

                    ServerApi.getInstance(listener.owner.context, new KeyExchangeCallback(this)).subscribeUser(packId, 1, subscriptionType);
                }
            }
