/*
 * Routes row events from ContentListAdapter to HistoryFragment. Plain taps and menu taps go
 * straight to the owner, while show-contents and follow buttons open confirmation dialogs backed
 * by ShowContentsConfirm, ExchangeConfirm or UnfollowConfirm. Those classes reach the fragment
 * through this object's owner field. Follow type 1 asks to follow, type 2 asks to unfollow, and
 * other types do nothing.
 */
package app.settings;

import android.view.View;
import android.widget.ImageView;

import app.model.MediaFile;

import app.listener.ContentActionListener;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.customize.MsFontTextView;

class ItemActionListener implements ContentActionListener {
        final HistoryFragment owner;

        ItemActionListener(HistoryFragment owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(View view, ImageView selectCheck, int position) {
            owner.onItemClicked(view, selectCheck, position);
        }

        @Override
        public void onShowContentClick(View view, String packId) {
            owner.activity.showOptionDialog(9, owner.str(R.string.string_show_contents_descr),
                    new ShowContentsConfirm(this, view, packId));
        }

        @Override
        public void onFollowClick(MsFontTextView view, int type, String packId) {
            if (type == 1) {
                String leftContent = owner.str(R.string.string_yes);
                String rightContent = owner.str(R.string.string_no);
                String question = owner.str(R.string.string_follow_user_descr);

                // Modes 2 and 3 change the question to show the key or point cost. Mode 4 keeps
                // the question and relabels both buttons with the two costs.
                int exchangeMode = owner.appData.getInt("para47", 0);

                if (exchangeMode == 2) {
                    question = String.format(owner.str(R.string.string_follow_user_key_descr), owner.appData.getInt("para116", 1));
                }

                if (exchangeMode == 3) {
                    question = String.format(owner.str(R.string.string_follow_user_point_descr), owner.appData.getInt("para117", 120));
                }

                if (exchangeMode == 4) {
                    leftContent = String.format(owner.str(R.string.string_use_n_key), owner.appData.getInt("para116", 1));
                    rightContent = String.format(owner.str(R.string.string_use_n_point), owner.appData.getInt("para117", 120));
                }

                // rightContent is passed before leftContent. ExchangeConfirm handles the key
                // choice in onNegative and the point choice in onPositive.
                owner.activity.showConfirmDialog(owner.str(R.string.string_follow_user), question,
                        rightContent, leftContent,
                        R.drawable.alert_notice,
                        new ExchangeConfirm(this, view, exchangeMode, packId), -1);
            } else if (type == 2) {
                owner.activity.showConfirmDialog(owner.str(R.string.string_follow_off), owner.str(R.string.string_follow_off_descr),
                        owner.str(R.string.string_no),
                        owner.str(R.string.string_yes),
                        R.drawable.alert_notice,
                        new UnfollowConfirm(this, view, packId), -1);
            }
        }

        @Override
        public void onItemMenuClick(MediaFile item, int x, int y) {
            // Score 0 marks a sent row, so its menu uses type 3; other rows use type 2.
            owner.showItemMenu((item.getScore() == 0) ? 3 : 2, item, x, y);
        }
    }
