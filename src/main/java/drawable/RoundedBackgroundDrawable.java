/*
 * A GradientDrawable preset in its constructor. Its color and radius can still be changed later
 * through the inherited setters.
 */
package drawable;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

/**
 * White background with rounded corners of the given radius in pixels.
 */
public class RoundedBackgroundDrawable extends GradientDrawable {

    public RoundedBackgroundDrawable(int radius) {
        setColor(Color.WHITE);
        setCornerRadius(radius);
    }
}
