/*
 * Text view that always draws its text in one icon font loaded from the app's assets. All three
 * constructors end in applyFont, and the loaded Typeface is kept in a static field, so the asset
 * is read once per process and every instance reuses it.
 */
package quadedex.apps.movieshareplus.customize;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView drawn with the app's icon font (assets/fonts/msfont.ttf), so the icon_* strings
 * show as symbols.
 */
public class MsFontTextView extends AppCompatTextView {

    private static Typeface iconFont;

    public MsFontTextView(Context context) {
        super(context);
        applyFont(context);
    }

    public MsFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public MsFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        // Loaded once and shared, since every icon label uses the same face.
        if (iconFont == null) {
            // createFromAsset throws if the asset cannot be found; a failed load leaves iconFont
            // null, so the next view tries again.
            iconFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/msfont.ttf");
        }
        setTypeface(iconFont);
    }
}
