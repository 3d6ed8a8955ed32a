/*
 * Touch handler that installs itself on the ImageView and zooms by scaling the whole view, not its
 * image matrix. Every event goes to a scale detector, which sets the zoom, and to a tap detector,
 * which resets the zoom on a double tap and reports confirmed single taps. onTouch then drags the
 * view while it is zoomed. scaleX itself is the zoom state and is read back on each event.
 */
package zoom;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Gives an ImageView pinch zoom (1x to 3x), dragging while zoomed, double tap to reset, and
 * single taps reported to a PhotoTapListener.
 */
public class ZoomAttacher implements View.OnTouchListener {

    public interface PhotoTapListener {
        // x and y are the tap position on the shown picture, from 0 to 1.
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private final ImageView imageView;
    private final GestureDetector tapDetector;
    private final ScaleGestureDetector scaleDetector;
    /**
     * May stay null, in which case taps are ignored.
     */
    private PhotoTapListener tapListener;
    /**
     * Raw screen position of the previous event, the base for each drag step.
     */
    private float lastX, lastY;

    public ZoomAttacher(ImageView imageView) {
        this.imageView = imageView;
        tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                reportTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(1f);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale steps multiply: 2x with a 1.25 step gives 2.5, and a further 1.5 step is
                // clamped to 3.
                setZoom(imageView.getScaleX() * detector.getScaleFactor());
                return true;
            }
        });
        imageView.setOnTouchListener(this);
    }

    public void setOnPhotoTapListener(PhotoTapListener listener) {
        tapListener = listener;
    }

    private void setZoom(float zoom) {
        // Clamped to the 1 to 3 range; at 1 the drag offset is dropped as well, so the picture
        // returns to its place.
        zoom = Math.max(1f, Math.min(zoom, 3f));
        imageView.setScaleX(zoom);
        imageView.setScaleY(zoom);
        if (zoom == 1f) {
            imageView.setTranslationX(0);
            imageView.setTranslationY(0);
        }
    }

    private void reportTap(float x, float y) {
        if (tapListener == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        RectF shown = new RectF();
        if (drawable != null) {
            // The picture's own size is mapped through the image matrix and then shifted by the
            // padding into view coordinates. Example: a 100x50 drawable at scale 2 with padding 10
            // covers 10 to 210 by 10 to 110, so a tap at (110, 60) reports (0.5, 0.5).
            shown.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            imageView.getImageMatrix().mapRect(shown);
            shown.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
        }
        // No drawable leaves the rect empty, so every tap then counts as outside, as do taps
        // beside the picture.
        if (shown.width() > 0 && shown.height() > 0 && shown.contains(x, y)) {
            tapListener.onPhotoTap(imageView, (x - shown.left) / shown.width(), (y - shown.top) / shown.height());
        } else {
            tapListener.onOutsidePhotoTap();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Both detectors see every event, so a pinch can begin at any point in a touch.
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        boolean zoomed = imageView.getScaleX() > 1f;
        // While zoomed a one-finger drag pans the picture instead of turning the page.
        if (v.getParent() != null) {
            // Two fingers also block the parent, so a pinch that starts at 1x is not taken as a
            // page swipe.
            v.getParent().requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
        }
        // Skipped during a pinch, so the fingers' movement does not also drag the view.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && zoomed && !scaleDetector.isInProgress()) {
            // Raw screen coordinates are used because the view's own coordinates move with the
            // translation being applied, which would feed each drag step back into the next.
            imageView.setTranslationX(imageView.getTranslationX() + event.getRawX() - lastX);
            imageView.setTranslationY(imageView.getTranslationY() + event.getRawY() - lastY);
        }
        // Updated on every event, including the first down, so each move step is measured from the
        // event before it.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Every event is claimed, so the detectors receive the whole gesture.
        return true;
    }
}
