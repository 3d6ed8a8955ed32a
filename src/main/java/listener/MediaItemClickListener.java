/*
 * The callback passes the tile's own views, so the receiver can change their look without looking
 * them up.
 */
package listener;

import android.view.View;
import android.widget.ImageView;

// A tap on a media tile: its overlay, its check mark and its position.
public interface MediaItemClickListener {
    void onItemClick(View overlay, ImageView checkImage, int position);
}
