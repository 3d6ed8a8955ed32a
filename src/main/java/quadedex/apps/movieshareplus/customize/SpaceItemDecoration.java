/*
 * Item decoration that pads only the ends of the list: the first adapter item gets top space, the
 * last gets bottom space, and every other offset stays at zero.
 */
package quadedex.apps.movieshareplus.customize;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds space above the first item and below the last one, e.g. room for a button that floats
 * over the end of the list.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int top;
    private final int bottom;

    public SpaceItemDecoration(int top, int bottom) {
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A list with one item gets both spaces, since position 0 is also the last. Example: top
        // 16 and bottom 80 leave 80 px below the last row.
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.top = top;
        }
        if (position == state.getItemCount() - 1) {
            outRect.bottom = bottom;
        }
    }
}
