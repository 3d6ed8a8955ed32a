/*
 * AppCompatImageView that hands itself to a ZoomAttacher on creation, and the attacher takes over
 * its touch listener. Tap listeners set here go straight on to that attacher.
 */
package zoom;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that zooms and pans its picture through a ZoomAttacher and reports taps on it.
 */
public class ZoomImageView extends AppCompatImageView {

    private final ZoomAttacher attacher;

    public ZoomImageView(Context context) {
        super(context);
        // Calling setOnTouchListener on this view later would replace the attacher and end both
        // zoom and tap reports.
        attacher = new ZoomAttacher(this);
    }

    public void setOnViewTapListener(ZoomAttacher.PhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }
}
