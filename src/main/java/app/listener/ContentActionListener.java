/*
 * Receives clicks from one content list row. Each method gets the row's pack id, position or item,
 * so the listener can act without looking up the adapter.
 */
package app.listener;

import android.view.View;
import android.widget.ImageView;

import app.model.MediaFile;

import quadedex.apps.movieshareplus.customize.MsFontTextView;

// Row events of ContentListAdapter (history inbox / sent lists).
public interface ContentActionListener {
    /**
     * selectCheck is the row's selection mark, handed over with the clicked view.
     */
    void onItemClick(View view, ImageView selectCheck, int position);

    void onShowContentClick(View view, String packId);

    // type is the row's following status: 1 follow, 2 unfollow.
    void onFollowClick(MsFontTextView view, int type, String packId);

    // x, y: right and top screen coordinates of the row's detail button.
    void onItemMenuClick(MediaFile item, int x, int y);
}
