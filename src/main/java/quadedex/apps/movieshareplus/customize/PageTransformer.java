/*
 * ViewPager calls transformPage for each visible page while it scrolls. Position 0 is the centred
 * page, -1 is one page width to the left and 1 is one width to the right. The page on the left
 * keeps its normal slide, and the page on the right fades and scales.
 */
package quadedex.apps.movieshareplus.customize;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Depth effect: the page leaving to the left slides away, the page coming from the right fades in
 * and grows from 75% behind it.
 */
public class PageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            // Pages a full width or more away are hidden.
            page.setAlpha(0f);
        } else if (position <= 0) {
            // Every property is reset, because a page that was just on the right keeps the alpha,
            // shift and scale set there.
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1 - position);
            // Counters the default slide so the page stays in place while it grows.
            page.setTranslationX(page.getWidth() * -position);
            // Example: at position 0.5 the page has alpha 0.5, is shifted left by half its width
            // and is scaled to 0.75 + 0.25 * 0.5 = 0.875; at 0 it reaches full size.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
