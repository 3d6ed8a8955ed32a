/*
 * WebView that passes each scroll change on to one registered listener, after WebView's own
 * handling, with the new and old scroll offsets in pixels.
 */
package quadedex.apps.movieshareplus.customize;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view that reports its scrolling, so the agreement dialog can tell when the bottom is
 * reached.
 */
public class UserAgreementWebView extends WebView {

    public interface ScrollViewListener {
        void onScrollChanged(UserAgreementWebView view, int x, int y, int oldX, int oldY);
    }

    /**
     * One listener at a time; setting a new one replaces the old one, and null stops the reports.
     */
    private ScrollViewListener scrollViewListener;

    /**
     * Only the layout constructor is declared, so instances come from XML inflation.
     */
    public UserAgreementWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener listener) {
        scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
