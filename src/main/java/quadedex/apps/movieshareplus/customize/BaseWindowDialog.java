/*
 * A PopupWindow whose protected setters each forward one call to the matching PopupWindow method.
 * Subclasses use them to set content, size, background, focus and outside touch.
 */
package quadedex.apps.movieshareplus.customize;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import android.widget.PopupWindow;

/**
 * Popup window that subclasses fill with their own content view.
 */
public class BaseWindowDialog extends PopupWindow {

    /**
     * Only the context is set here. Until a subclass supplies a content view, the popup has
     * nothing to show.
     */
    public BaseWindowDialog(Context context) {
        super(context);
    }

    protected void setWindowContent(View view) {
        setContentView(view);
    }

    protected void setWindowWidth(int width) {
        setWidth(width);
    }

    protected void setWindowHeight(int height) {
        setHeight(height);
    }

    protected void setWindowBackground(Drawable background) {
        setBackgroundDrawable(background);
    }

    protected void setWindowFocusable(boolean focusable) {
        setFocusable(focusable);
    }

    protected void setWindowOutsideTouchable(boolean touchable) {
        setOutsideTouchable(touchable);
    }
}
