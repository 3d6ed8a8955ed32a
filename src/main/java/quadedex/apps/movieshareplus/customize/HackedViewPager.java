/*
 * Wraps ViewPager's two touch entry points so that an IllegalArgumentException raised while
 * ViewPager reads pointer data is caught and that one event is dropped. Every other event and
 * every normal result passes through unchanged.
 */
package quadedex.apps.movieshareplus.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that drops the touch events on which ViewPager throws "pointerIndex out of range"
 * (an IllegalArgumentException) during multi-touch, as when zooming a page with two fingers.
 */
public class HackedViewPager extends ViewPager {

    public HackedViewPager(Context context) {
        super(context);
    }

    public HackedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Reports the event as not handled, and the gesture carries on with the next event.
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event with the child page instead of taking it over for a
            // swipe.
            return false;
        }
    }
}
