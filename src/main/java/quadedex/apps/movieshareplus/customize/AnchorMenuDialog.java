/*
 * Shows a dialog menu whose list hangs from a top or bottom anchor, placed at a given margin from
 * the left or right edge. The menu type picks the rows: populateMenu builds them from a MediaFile,
 * a Bookmark, app settings or fixed resource strings. For a type with no case of its own, it keeps
 * a list passed in by the caller. onCreate sets the layout, then populateMenu fills the shared
 * items list, sizes the panel to the widest row and binds MenuAdapter. MenuAdapter draws each row
 * and picks its icon by matching the row text against resource strings. A tap passes the row
 * position and text to the MenuItemListener.
 */
package quadedex.apps.movieshareplus.customize;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.model.Bookmark;
import app.model.MediaFile;

import java.io.File;
import java.util.ArrayList;

import app.media.PrefUtils;
import app.media.TimeFormatter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

/**
 *<p> 显示在锚点上的菜单 </p>
 *
 */
public class AnchorMenuDialog extends AlertDialog {

    private Context context = null;
    private MediaFile item;
    private Bookmark bookmark;

    /**
     * Chooses the list that populateMenu builds: types 2 to 8 each build their own rows, and any
     * other value keeps whatever items already holds.
     */
    private int menuType;
    private MenuItemListener listener;
    private MenuAdapter adapter;
    /**
     * Pixel offset given to the visible anchor, as a right margin when rightAligned is set and as
     * a left margin otherwise.
     */
    private int margin;
    private boolean anchorTop;
    private boolean rightAligned;
    // 用于判断书签是否可编辑的序号
    private int selectedId = 0;
    // 历史记录排序方式
    private int sortMode = 1;

    /**
     * Backing list shared by MenuAdapter, updateWidth and onItemClick, so row positions and click
     * positions index the same entries.
     */
    private ArrayList<String> items = new ArrayList<>();
    private final Handler handler = new Handler();

    /**
     * Receives the tapped row's index into items together with its displayed text.
     */
    public interface MenuItemListener {
        void onMenuItemSelected(int position, String item);
    }

    /**
     * Supplies the MediaFile that menu types 2 and 3 read to decide which password rows appear.
     */
    public AnchorMenuDialog(Context context, int theme, int menuType, MediaFile item,
            int margin, boolean anchorTop, boolean rightAligned, MenuItemListener listener) {
        super(context, theme);
        this.context = context;
        this.item = item;
        this.menuType = menuType;
        this.listener = listener;
        this.margin = margin;
        this.anchorTop = anchorTop;
        this.rightAligned = rightAligned;
    }

    /**
     * The given list survives only when menuType has no case in populateMenu, because types 2 to 8
     * clear it before adding their own rows.
     */
    public AnchorMenuDialog(Context context, int theme, int menuType, ArrayList<String> items,
            int margin, boolean anchorTop, boolean rightAligned, MenuItemListener listener) {
        super(context, theme);
        this.context = context;
        this.items = items;
        this.menuType = menuType;
        this.listener = listener;
        this.margin = margin;
        this.anchorTop = anchorTop;
        this.rightAligned = rightAligned;
    }

    /**
     * Bookmark and selectedId are read only by the type 5 edit check, when the low three bits of
     * para131 are 2 or 3.
     */
    public AnchorMenuDialog(Context context, int theme, int menuType, Bookmark bookmark,
            int selectedId, int margin, boolean anchorTop, boolean rightAligned,
            MenuItemListener listener) {
        super(context, theme);
        this.context = context;
        this.bookmark = bookmark;
        this.menuType = menuType;
        this.listener = listener;
        this.selectedId = selectedId;
        this.margin = margin;
        this.anchorTop = anchorTop;
        this.rightAligned = rightAligned;
    }

    /**
     * Leaves item, bookmark and items at their defaults, so the rows can come only from settings
     * or resource strings.
     */
    public AnchorMenuDialog(Context context, int theme, int menuType,
            int margin, boolean anchorTop, boolean rightAligned, MenuItemListener listener) {
        super(context, theme);
        this.context = context;
        this.menuType = menuType;
        this.listener = listener;
        this.margin = margin;
        this.anchorTop = anchorTop;
        this.rightAligned = rightAligned;
    }

    /**
     * Panel width = icon glyph width + widest label width + 4 × margin_12; e.g. icon 30 px, label
     * 150 px and a 24 px margin give 30 + 150 + 96 = 276 px.
     */
    private void updateWidth() {
        String textContent = "";
        int maxLength = 0;
        // Picks the label with the most characters, keeping the first on a tie; with an empty list
        // textContent stays "" and only the icon and margins count.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).length() > maxLength) {
                maxLength = items.get(i).length();
                textContent = items.get(i);
            }
        }
        // 宽度 = Icon的宽度 + label的宽度 + 4 * 边距
        int width = 0;
        Rect rect = new Rect();
        // Inflated without a parent only to borrow the cell's text paints, so measurements use the
        // same fonts the rows will use.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_anchormenudlg_cell, null);
        TextView tvImage = (MsFontTextView) view.findViewById(R.id.tv_image);
        TextView label = (TextView) view.findViewById(R.id.tv_title);
        tvImage.getPaint().getTextBounds(context.getString(R.string.icon_share), 0,
                context.getString(R.string.icon_share).length(), rect);
        width += rect.width();
        label.getPaint().getTextBounds(textContent, 0, maxLength, rect);
        width += rect.width();
        width += context.getResources().getDimensionPixelSize(R.dimen.margin_12) * 4;

        // findViewById on the dialog only finds views after setContentView, which is why
        // populateMenu, and so this method, runs after it in onCreate.
        LinearLayout itemLayout = (LinearLayout) findViewById(R.id.llyt_main_area);
        if (itemLayout != null) {
            ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
            layoutParams.width = width;
            itemLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Positions the anchor, works out whether a bookmark may be edited, rebuilds items for the
     * current menuType, sizes the panel and binds or refreshes the adapter.
     */
    private void populateMenu() {
        RelativeLayout topAnchor = (RelativeLayout) findViewById(R.id.menu_anchor_top);
        RelativeLayout bottomAnchor = (RelativeLayout) findViewById(R.id.menu_anchor_bottom);
        LinearLayout llytMainArea = (LinearLayout) findViewById(R.id.llyt_main_area);

        boolean share = false;
        if (rightAligned) {
            llytMainArea.setGravity(Gravity.END);
        } else {
            llytMainArea.setGravity(Gravity.START);
        }
        // 显示菜单
        if (anchorTop) {
            bottomAnchor.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topAnchor.getLayoutParams();
            if (rightAligned) {
                lp.rightMargin = margin;
            } else {
                lp.leftMargin = margin;
            }
            topAnchor.setLayoutParams(lp);
        } else {
            topAnchor.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomAnchor.getLayoutParams();
            if (rightAligned) {
                lp.rightMargin = margin;
            } else {
                lp.leftMargin = margin;
            }
            bottomAnchor.setLayoutParams(lp);
        }

        ListView lvButton = (ListView) findViewById(R.id.lv_button);
        lvButton.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        // para131 holds two flags: bits 0–2 pick the bookmark edit rule, and bit 3 (value 8) adds
        // a delete row to types 5 and 6; e.g. 10 (binary 1010) gives rule 2 and shows delete.
        int para131 = MovieShareApplication.getInstance().getInt("para131", 0);
        // 书签菜单的编辑权限由 para131 的低三位决定
        boolean editable = false;
        if (menuType == 5) {
            int typeMask = para131 & 7;
            switch (typeMask) {
                // Mask 1 lets every bookmark be edited.
                case 1:
                    editable = true;
                    break;
                case 2:
                    // Editable only when the caller's selectedId equals the bookmark's length
                    // value.
                    if (selectedId == bookmark.getLength()) {
                        editable = true;
                    }
                    break;
                case 3:
                    long timestamp = 0;
                    // The note is read as a millisecond timestamp; a note that does not parse
                    // leaves timestamp at 0, so the 24-hour window is measured from zero.
                    try {
                        timestamp = Long.parseLong(bookmark.getNote());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long now = TimeFormatter.currentTimeMillis();
                    // 24 × 60 × 60 × 1000 = 86,400,000 ms, so the edit row appears only within one
                    // day of the note's time.
                    if (now - timestamp <= 24 * 60 * 60 * 1000) { // 24小时
                        editable = true;
                    }
                    break;
                default:
                    // Masks 0 and 4 to 7 give no edit row.
                    editable = false;
                    break;
            }
        }
        switch (menuType) {
            case 2:
            case 3:
                items.clear();
                // The information row needs a positive accessed time, a start offset other than 4,
                // and a non-empty artist path naming an existing file.
                if (item != null &&
                        item.getAccessedTime() > 0 &&
                        item.getStartOffset() != 4) {
                    // 判断原始文档是否存在
                    String path = item.getArtist();
                    if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                        items.add(context.getResources().getString(R.string.string_password_information));
                    }
                }
                // The save-all row appears when either the track number or the skip count is
                // positive.
                if (item != null && (item.getTrackNumber() > 0 || item.getSkipCount() > 0)) {
                    // 所有保存
                    items.add(context.getResources().getString(R.string.string_save_all_photos));
                }
                // Sharing uses the same two item checks as the information row but needs no
                // existing file.
                if (item != null &&
                        item.getAccessedTime() > 0 &&
                        item.getStartOffset() != 4) {
                    // 分享密码给朋友
                    share = true;
                }
                // 拷贝密码
                items.add(context.getResources().getString(R.string.string_copy_password));
                if (share) {
                    // 分享密码给朋友
                    items.add(context.getResources().getString(R.string.string_share_password_with_friends));
                }
                // 删除密码
                items.add(context.getResources().getString(R.string.string_delete_password));
                break;
            case 4:
                items.clear();
                // One row per positive count, with the count put into the label text; if both
                // para44 and para45 are 0 the menu is empty.
                int keyCount = MovieShareApplication.getInstance().getInt("para44", 0);
                if (keyCount > 0) {
                    // 使用钥匙
                    items.add(String.format(
                            context.getString(R.string.string_use_n_key), keyCount));
                }
                int pointCount = MovieShareApplication.getInstance().getInt("para45", 0);
                if (pointCount > 0) {
                    // 使用积分
                    items.add(String.format(
                            context.getString(R.string.string_use_n_point), pointCount));
                }
                break;
            case 5:
                items.clear();
                items.add(context.getString(R.string.string_copy));
                if (editable) {
                    // 编辑
                    items.add(context.getString(R.string.string_edit));
                }
                if ((para131 & 8) != 0) {
                    // 删除
                    items.add(context.getString(R.string.string_delete));
                }
                break;
            case 6:
                items.clear();
                items.add(context.getString(R.string.string_copy));
                items.add(context.getString(R.string.string_message_report_violation));
                if ((para131 & 8) != 0) {
                    items.add(context.getString(R.string.string_delete));
                }
                break;
            case 7:
                items.clear();
                items.add(context.getString(R.string.string_copy));
                items.add(context.getString(R.string.string_message_report_violation));
                break;
            case 8:
                // 历史记录排序菜单
                items.clear();
                items.add(context.getString(R.string.label_sort_date_ascending));
                items.add(context.getString(R.string.label_sort_date_descending));
                items.add(context.getString(R.string.label_sort_name_ascending));
                items.add(context.getString(R.string.label_sort_name_descending));
                items.add(context.getString(R.string.label_sort_size_ascending));
                items.add(context.getString(R.string.label_sort_size_descending));
                // sortMode is a 0-based row index: the default 1 marks the second row, date
                // descending, in getView.
                sortMode = PrefUtils.getInt(context, "share_pref", "key_history_sort", 1);
                break;
            default:
                break;
        }

        updateWidth();
        // The first call creates and binds the adapter; a later call only refreshes it over the
        // rebuilt items.
        if (adapter == null) {
            adapter = new MenuAdapter();
            lvButton.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * position indexes items directly, so the listener gets the same text the row shows.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onMenuItemSelected(position, items.get(position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_anchormenudlg);
        // populateMenu needs the views from setContentView, so it must follow it.
        populateMenu();
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses recycled cells through MenuViewHolder, sets the row text, colours type 8 rows and
         * then picks the icon by text.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MenuViewHolder holder;
            if (view == null) {
                // view为空，则新建
                holder = new MenuViewHolder();
                LayoutInflater mInflater = LayoutInflater.from(context);
                view = mInflater.inflate(R.layout.layout_anchormenudlg_cell, viewGroup, false);
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.r_layout_menu_item);
                holder.iconView = (MsFontTextView) view.findViewById(R.id.tv_image);
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);

                view.setTag(holder);
            } else {
                // getTag
                holder = (MenuViewHolder) view.getTag();
            }

            String item = items.get(i);
            holder.titleView.setText(item);

            // 历史记录排序菜单颜色设置
            if (menuType == 8) {
                // The row whose index equals sortMode is drawn with inverted colours; every other
                // row gets the plain colours again, so a recycled cell never keeps an old
                // highlight.
                if (sortMode == i) {
                    // 选中状态
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_navigation_bar_background));
                    holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.color_navigation_bar_background));
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    // 非选中状态
                    holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_navigation_bar_background));
                }
            }

            // 显示菜单图标
            if (item.equals(context.getString(R.string.string_save_photo))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_save));
            } else if (item.equals(context.getString(R.string.string_save_all_photos))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_save));
            } else if (item.equals(context.getString(R.string.string_password_information))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_menu_9));
            } else if (item.equals(context.getString(R.string.string_copy_password))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_copy));
            } else if (item.equals(context.getString(R.string.string_share_password_with_friends))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_share));
            } else if (item.equals(context.getString(R.string.string_delete_password))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getResources().getString(R.string.icon_trash_01));
            } else if (item.equals(context.getString(R.string.string_delete_items))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_trash_01));
            } else if (item.equals(context.getString(R.string.string_add_photo))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_add_02));
            } else if (item.equals(context.getString(R.string.string_update_photo))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_download_10));
            } else if (menuType == 4) {
                int keyCount = MovieShareApplication.getInstance().getInt("para44", 0);
                int pointCount = MovieShareApplication.getInstance().getInt("para45", 0);
                if (item.equals(String.format(context.getString(R.string.string_use_n_key),
                        keyCount))) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setText(context.getString(R.string.icon_key4));
                } else if (item.equals(String.format(context.getString(R.string.string_use_n_point),
                        pointCount))) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setText(context.getString(R.string.icon_point4));
                }
            } else if (item.equals(context.getString(R.string.string_copy))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_copy));
            } else if (item.equals(context.getString(R.string.string_edit))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_write4));
            } else if (item.equals(context.getString(R.string.string_delete))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_trash_01));
            } else if (item.equals(context.getString(R.string.string_message_report_violation))) {
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_warning3));
            } else if (menuType == 8) {
                // 历史记录排序菜单显示条目图标
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setText(context.getString(R.string.icon_item));
            } else {
                // Rows matching nothing hide the icon, which also clears an icon left on a
                // recycled cell.
                holder.iconView.setVisibility(View.GONE);
            }

            return view;
        }
    }

    private static class MenuViewHolder {
        RelativeLayout itemLayout;
        MsFontTextView iconView;
        TextView titleView;
    }
}
