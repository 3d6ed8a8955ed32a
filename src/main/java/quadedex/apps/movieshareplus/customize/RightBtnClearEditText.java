/*
 * Material text field that puts a clear icon in its right compound-drawable slot.
 * updateClearButton works out again whether the icon shows after each text or focus change.
 * onTouchEvent treats a finger lifted inside the icon's strip as a tap and empties the field.
 */
package quadedex.apps.movieshareplus.customize;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

/**
 * A text field with a clear button on its right side: the button shows while the field has focus
 * and text, and a tap on it empties the field.
 */
public class RightBtnClearEditText extends TextInputEditText {

    /**
     * System clear icon, sized to the text once in init and reused for the view's lifetime.
     */
    private Drawable clearButton;

    public RightBtnClearEditText(Context context) {
        super(context);
        init(context);
    }

    public RightBtnClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RightBtnClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        clearButton = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) getTextSize();
        // setCompoundDrawables draws with the drawable's own bounds, so the icon gets a square the
        // size of the text, in pixels.
        clearButton.setBounds(0, 0, size, size);
        updateClearButton();
    }

    private void updateClearButton() {
        // Called from the TextView constructor before init has run.
        if (clearButton == null) {
            return;
        }
        // The left, top and bottom drawables are passed back as they are, so only the right slot
        // changes.
        Drawable[] drawables = getCompoundDrawables();
        boolean show = isFocused() && getText() != null && getText().length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? clearButton : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearButton();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The right slot holds clearButton only while it is shown, so null there means there is no
        // button to tap. Example: width 600, right padding 20 and a 40 px icon give x >= 540, a
        // strip from the icon's left edge to the view's right edge.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearButton.getBounds().width()) {
            // The emptied text passes through onTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        // Down and move events, and lifts outside the strip, go to the normal text handling.
        return super.onTouchEvent(event);
    }
}
