/*
 * A custom view drawn entirely in onDraw. A grey 270-degree track is painted first, then a blue
 * arc over it whose sweep follows the progress. The number plus suffix sits in the middle and the
 * optional bottom text sits in the gap at the bottom. Each setter stores its value and
 * invalidates, so the next draw uses it. Sizes come from the shorter side of the view.
 */
package quadedex.apps.movieshareplus.customize;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270-degree arc that fills clockwise with the progress (0 to 100), with the percentage and its
 * suffix in the middle and a status text under it.
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int progress;
    private String suffixText = "";
    private String bottomText = "";

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        // The stroke is 4 dp, converted to pixels with the screen density.
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Values are clamped, so 150 shows as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centered on the oval's edge, so insetting by its width keeps the arc and
        // its round caps inside the view.
        float inset = arcPaint.getStrokeWidth();
        // The drawing is a square of the shorter side, anchored at the top-left.
        float size = Math.min(getWidth(), getHeight());
        arcBounds.set(inset, inset, size - inset, size - inset);
        // Angles run clockwise from three o'clock. The arc starts at 270 - 135 = 135 degrees
        // (lower left) and ends at 405, which is 45 degrees (lower right), leaving the gap at the
        // bottom.
        float start = 270f - ARC_ANGLE / 2f;
        arcPaint.setColor(Color.LTGRAY);
        canvas.drawArc(arcBounds, start, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // The sweep scales with progress; for example, 40 gives 108 degrees.
        canvas.drawArc(arcBounds, start, ARC_ANGLE * progress / 100f, false, arcPaint);

        textPaint.setTextSize(size / 4f);
        // The baseline is moved down by a third of the text size to center the digits roughly. At
        // size 300 the text is 75 px with its baseline at 175.
        canvas.drawText(progress + suffixText, size / 2f, size / 2f + textPaint.getTextSize() / 3f, textPaint);
        // A null or empty bottom text draws nothing.
        if (bottomText != null && !bottomText.isEmpty()) {
            textPaint.setTextSize(size / 9f);
            // The bottom text's baseline sits at the bottom edge of the square, inside the arc's
            // gap.
            canvas.drawText(bottomText, size / 2f, size - inset, textPaint);
        }
    }
}
