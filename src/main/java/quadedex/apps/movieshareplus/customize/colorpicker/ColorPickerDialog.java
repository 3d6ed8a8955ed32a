/*
 * AlertDialog whose view is built in code: a preview strip, an optional hex field, and four
 * sliders in alpha, red, green, blue order. The color field holds the single current value. Every
 * input (slider, hex entry or initial color) goes through setColor, which writes that value back
 * to the preview, the hex text and all four sliders so they agree. OK hands that field, together
 * with the type given to the constructor, to the listener.
 */
package quadedex.apps.movieshareplus.customize.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a color with alpha, red, green and blue sliders and, when enabled, a hex field. OK hands
 * the color and the dialog's type back to the listener.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color, int type);
    }

    private final View preview;
    private final EditText hexField;
    private final SeekBar[] sliders = new SeekBar[4];
    /**
     * Current color as an ARGB int; this is the value OK reports.
     */
    private int color;
    private OnColorSelectedListener listener;

    public ColorPickerDialog(Context context, int initialColor, int type) {
        super(context);
        color = initialColor;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels; the preview strip is three of these high, 48 dp.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        preview = new View(context);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding * 3));

        hexField = new EditText(context);
        hexField.setSingleLine(true);
        hexField.setVisibility(View.GONE);
        hexField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // On Done the text is parsed with or without a leading #, so "336699" and "#FF336699" both
        // work; parseColor reads six digits as opaque and eight digits with alpha first.
        hexField.setOnEditorActionListener((v, actionId, event) -> {
            try {
                setColor(Color.parseColor("#" + v.getText().toString().replace("#", "")));
            } catch (IllegalArgumentException e) {
                // A bad entry puts the current color back into the field instead of leaving the
                // invalid text.
                setColor(color);
            }
            // false leaves Done unconsumed, so the default editor action still runs.
            return false;
        });
        layout.addView(hexField);

        // Slider 0 is alpha, then red, green and blue, each from 0 to 255.
        for (int i = 0; i < sliders.length; i++) {
            sliders[i] = new SeekBar(context);
            sliders[i].setMax(255);
            sliders[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags build a new color. setColor moves the sliders itself, and
                    // reacting to those moves would rebuild the color partway through setColor
                    // from sliders not yet updated.
                    if (fromUser) {
                        // The alpha slider takes part even while hidden, so it keeps the alpha of
                        // the last color set.
                        setColor(Color.argb(sliders[0].getProgress(), sliders[1].getProgress(),
                                sliders[2].getProgress(), sliders[3].getProgress()));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(sliders[i]);
        }
        // Alpha is hidden by default, so unless setAlphaSliderVisible(true) is called the user
        // edits only red, green and blue.
        sliders[0].setVisibility(View.GONE);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> {
            if (listener != null) {
                listener.onColorSelected(color, type);
            }
        });
        // Cancel reports nothing, so the listener only ever receives confirmed colors.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> dismiss());
        // This runs last, once every view exists, to load the starting color into the preview, the
        // field and the sliders.
        setColor(initialColor);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public void setAlphaSliderVisible(boolean visible) {
        sliders[0].setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setHexValueEnabled(boolean enabled) {
        hexField.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void setColor(int newColor) {
        color = newColor;
        preview.setBackgroundColor(newColor);
        // Eight hex digits with alpha first: 0xFF336699 shows as "FF336699", which the Done
        // handler reads back as the same value.
        hexField.setText(String.format("%08X", newColor));
        sliders[0].setProgress(Color.alpha(newColor));
        sliders[1].setProgress(Color.red(newColor));
        sliders[2].setProgress(Color.green(newColor));
        sliders[3].setProgress(Color.blue(newColor));
    }
}
