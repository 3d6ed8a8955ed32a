/*
 * Lets the user set three theme colors, for the navigation bar background, the navigation bar
 * foreground and the tab bar button, or restore the default theme. loadColorItems builds four Link
 * rows from stored hex strings, falling back to color resources, and ColorAdapter draws each row
 * with a swatch bitmap. Clicking one of the first three rows opens ColorPickerDialog for that row.
 * onColorSelected stores the picked color under the key for type 0, 1 or 2, broadcasts the
 * matching change action and reloads the list. The fourth row writes the resource colors back and
 * sends all three broadcasts.
 */
package quadedex.apps.movieshareplus.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.binding.ActivityColorSettingBinding;

import app.media.BitmapUtils;
import app.media.PrefUtils;

import app.model.Link;

import drawable.RoundedBackgroundDrawable;

import java.util.ArrayList;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.activity.BaseActivity;
import quadedex.apps.movieshareplus.customize.colorpicker.ColorPickerDialog;

public class ColorSettingActivity extends BaseActivity implements ColorPickerDialog.OnColorSelectedListener {
    private ActivityColorSettingBinding binding;
    private ColorAdapter adapter;
    /**
     * Row order is fixed by loadColorItems: background, foreground, tab bar button, then the
     * default theme row. A Link carries the title, with the description read back through getUrl
     * and the hex color through getSubtitle.
     */
    private final ArrayList<Link> colorItems = new ArrayList<>();
    /**
     * Read in initViews before the list is built; both the swatch size and the corner radius scale
     * with it.
     */
    private float density = 0.0f;
    private final int colorTypeBackground = 0;
    private final int colorTypeForeground = 1;
    private final int colorTypeTabbar = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityColorSettingBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRootView());
        initViews();
    }

    private void initViews() {
        setupToolbar();
        this.binding.colorList.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        this.density = getResources().getDisplayMetrics().density;
        loadColorItems();
    }

    // Square swatch of the color framed by a two pixel gray border
    private Bitmap createSampleBitmap(String colorValue) {
        // Size is 31 dp in pixels, for example 62 at a density of 2. The loop visits only pixels
        // with j at least i and mirrors each one to (j, i), which the square shape allows. With
        // size 62, pixels whose coordinates both fall in 2 to 59 get the color, and rows and
        // columns 0, 1, 60 and 61 get the border color.
        int size = (int) (31.0f * this.density);
        int color = BitmapUtils.parseHexColor(colorValue);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        for (int i = 0; i < bw; i++) {
            for (int j = i; j < bh; j++) {
                int renderedColor = -7829368;
                if (i > 1 && i < bw - 2 && j < bh - 2) {
                    renderedColor = color;
                }
                bitmap.setPixel(i, j, renderedColor);
                if (i != j) {
                    bitmap.setPixel(j, i, renderedColor);
                }
            }
        }
        return bitmap;
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Out-of-range positions are ignored, so a stale click cannot index past the list.
        if (this.colorItems == null || position < 0 || position >= this.colorItems.size()) {
            return;
        }
        Link colorItem = this.colorItems.get(position);
        if (colorItem == null) {
            return;
        }
        // The last item restores the default theme
        if (position == this.colorItems.size() - 1) {
            saveColors();
        } else {
            showColorPicker(position);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * The list is cleared and rebuilt on every call; only the first call creates and attaches the
     * adapter, and later calls just notify it.
     */
    private void loadColorItems() {
        this.colorItems.clear();
        // Each stored color falls back to the matching color resource, converted to a hex ARGB
        // string, when nothing is saved yet.
        String colorHex1 = PrefUtils.getString(this.appContext, "share_pref", "navigation_background_color", BitmapUtils.colorToHexArgb(ContextCompat.getColor(this.appContext, R.color.color_navigation_bar_background)));
        Link colorItem1 = new Link(1, getString(R.string.string_navigation_background_color_title), getString(R.string.string_navigation_background_color_description), colorHex1);
        this.colorItems.add(colorItem1);
        String colorHex2 = PrefUtils.getString(this.appContext, "share_pref", "navigation_foreground_color", BitmapUtils.colorToHexArgb(ContextCompat.getColor(this.appContext, R.color.color_navigation_bar_title)));
        Link colorItem2 = new Link(2, getString(R.string.string_navigation_foreground_color_title), getString(R.string.string_navigation_foreground_color_description), colorHex2);
        this.colorItems.add(colorItem2);
        String colorHex3 = PrefUtils.getString(this.appContext, "share_pref", "tabbar_btn_color", BitmapUtils.colorToHexArgb(ContextCompat.getColor(this.appContext, R.color.color_common_button_background)));
        Link colorItem3 = new Link(3, getString(R.string.string_tabbar_btn_color_title), getString(R.string.string_tabbar_btn_color_description), colorHex3);
        this.colorItems.add(colorItem3);
        // An empty color string marks this row as the default-theme row; the adapter hides its
        // swatch.
        Link colorItem4 = new Link(4, getString(R.string.string_default_theme_title), getString(R.string.string_default_theme_description), "");
        this.colorItems.add(colorItem4);
        if (this.adapter == null) {
            this.adapter = new ColorAdapter();
            this.binding.colorList.setAdapter(this.adapter);
        } else {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes the resource colors explicitly instead of removing the keys, then broadcasts all
     * three changes and reloads the rows.
     */
    private void saveColors() {
        PrefUtils.putString(this.appContext, "share_pref", "navigation_background_color", BitmapUtils.colorToHexArgb(ContextCompat.getColor(this.appContext, R.color.color_navigation_bar_background)));
        PrefUtils.putString(this.appContext, "share_pref", "navigation_foreground_color", BitmapUtils.colorToHexArgb(ContextCompat.getColor(this.appContext, R.color.color_navigation_bar_title)));
        PrefUtils.putString(this.appContext, "share_pref", "tabbar_btn_color", BitmapUtils.colorToHexArgb(ContextCompat.getColor(this.appContext, R.color.color_common_button_background)));
        Intent intent = new Intent();
        intent.setAction("quadedex.apps.movieshareplus.navigationbar.background.color.changed");
        sendBroadcast(intent);
        intent.setAction("quadedex.apps.movieshareplus.navigationbar.foreground.color.changed");
        sendBroadcast(intent);
        intent.setAction("quadedex.apps.movieshareplus.tabbar.btn.color.changed");
        sendBroadcast(intent);
        loadColorItems();
    }

    private void showColorPicker(int index) {
        // The row index is handed to the dialog as its third argument. onColorSelected dispatches
        // on a type of 0, 1 or 2, which matches the first three row indices.
        int color = BitmapUtils.parseHexColor(this.colorItems.get(index).getSubtitle());
        // The parent activity is used as the dialog's context when this screen has one.
        ColorPickerDialog dialog = new ColorPickerDialog(getParent() != null ? getParent() : this, color, index);
        dialog.setOnColorSelectedListener(this);
        dialog.setAlphaSliderVisible(true);
        dialog.setHexValueEnabled(true);
        dialog.show();
    }

    public void setupToolbar() {
        this.toolbarTitle.setText(getString(R.string.string_theme));
        this.toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        this.toolbar.setNavigationOnClickListener(v -> onBackClick(v));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onColorSelected(int color, int type) {
        Intent intent = new Intent();
        if (type != 0) {
            if (type != 1) {
                if (type == 2) {
                    PrefUtils.putString(this.appContext, "share_pref", "tabbar_btn_color", BitmapUtils.colorToHexArgb(color));
                    intent.setAction("quadedex.apps.movieshareplus.tabbar.btn.color.changed");
                }
            } else {
                PrefUtils.putString(this.appContext, "share_pref", "navigation_foreground_color", BitmapUtils.colorToHexArgb(color));
                intent.setAction("quadedex.apps.movieshareplus.navigationbar.foreground.color.changed");
            }
        } else {
            PrefUtils.putString(this.appContext, "share_pref", "navigation_background_color", BitmapUtils.colorToHexArgb(color));
            intent.setAction("quadedex.apps.movieshareplus.navigationbar.background.color.changed");
        }
        sendBroadcast(intent);
        loadColorItems();
    }

    private static class ColorViewHolder {
        ImageView sampleView;
        TextView descriptionView;
        TextView titleView;
    }

    private class ColorAdapter extends BaseAdapter {
        /**
         * The string is the LAYOUT_INFLATER_SERVICE name.
         */
        private final LayoutInflater inflater = (LayoutInflater) ColorSettingActivity.this.getSystemService("layout_inflater");

        ColorAdapter() {
        }

        @Override
        public int getCount() {
            return ColorSettingActivity.this.colorItems.size();
        }

        @Override
        public Object getItem(int position) {
            return ColorSettingActivity.this.colorItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Link colorItem;
            View v;
            ColorViewHolder holder;
            // A position outside the list yields no item, and the view is returned without
            // binding.
            if (position >= 0 && position < ColorSettingActivity.this.colorItems.size()) {
                colorItem = (Link) ColorSettingActivity.this.colorItems.get(position);
            } else {
                colorItem = null;
            }
            // New rows are inflated once and keep their holder in the view tag; recycled rows
            // reuse it.
            if (convertView == null) {
                ColorViewHolder holder2 = new ColorViewHolder();
                View view = this.inflater.inflate(R.layout.layout_color_item, parent, false);
                holder2.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder2.descriptionView = (TextView) view.findViewById(R.id.tv_description);
                holder2.sampleView = (ImageView) view.findViewById(R.id.iv_sample);
                view.setTag(holder2);
                v = view;
                holder = holder2;
            } else {
                ColorViewHolder holder3 = (ColorViewHolder) convertView.getTag();
                v = convertView;
                holder = holder3;
            }
            if (holder == null) {
                return v;
            }
            if (colorItem == null) {
                return v;
            }
            String title = colorItem.getTitle();
            holder.titleView.setText(title);
            String description = colorItem.getUrl();
            holder.descriptionView.setText(description);
            String colorValue = colorItem.getSubtitle();
            // Visibility 8 is View.GONE, used for the default-theme row with its empty color
            // string.
            if (TextUtils.isEmpty(colorValue)) {
                holder.sampleView.setVisibility(8);
            } else {
                // The rounded background uses a corner radius of 5 dp, for example 10 pixels at a
                // density of 2.
                holder.sampleView.setBackground(new RoundedBackgroundDrawable((int) (ColorSettingActivity.this.density * 5.0f)));
                holder.sampleView.setImageBitmap(ColorSettingActivity.this.createSampleBitmap(colorValue));
            }
            return v;
        }
    }
}
