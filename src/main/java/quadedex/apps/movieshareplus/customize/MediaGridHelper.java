/*
 * Drives a four-column grid with a header, which shows Source items as thumbnails with a video
 * length and a review-status badge. The status comes from a Category list matched to the items by
 * position. The constructor finds the grid in the given layout, adds the optional header, sets the
 * spacing and binds MediaGridAdapter. The adapter loads images with Glide: it uses the local path
 * when showThumbs is set, otherwise the remote URL, and can blur non-video items. updateChecks and
 * setBlurNonVideo change shared state that takes effect when rows are next drawn. Taps reach
 * ThumbClickListener once setItemClickListener has attached it.
 */
package quadedex.apps.movieshareplus.customize;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

import app.model.Category;
import app.model.Source;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;

import app.media.BitmapUtils;
import app.media.TimeFormatter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

/**
 * <p>媒体缩略图格子的显示</p>
 */
public class MediaGridHelper {

    private Context context;

    private MediaGridAdapter adapter;
    private GridViewWithHeaderAndFooter gridView;
    private ArrayList<Source> items;
    /**
     * Matched to items by position, so when it is non-empty it must have an entry for every item
     * shown.
     */
    private ArrayList<Category> checkStates;
    private boolean showThumbs = false;
    private boolean blurNonVideo = false;

    /****************************************************************************************************/
    // 监听
    /****************************************************************************************************/
    private MediaGridHelper.ThumbClickListener itemClickListener = null;

    public interface ThumbClickListener {
        void onThumbClick(int position);
    }

    /****************************************************************************************************/
    public MediaGridHelper(Context context, RelativeLayout layout, ArrayList<Source> items,
                           ArrayList<Category> checkStates, View header, boolean showThumbs) {
        // A null context or layout ends construction early, leaving gridView and adapter unset.
        if (context == null) return;
        this.context = context;
        this.items = items;
        this.checkStates = checkStates;
        this.showThumbs = showThumbs;

        if (layout == null) return;

        this.gridView = (GridViewWithHeaderAndFooter) layout.findViewById(R.id.gv_pack_thumbs);
        if (header != null) gridView.addHeaderView(header);
        BitmapUtils.getDefaultThumbnailInfo(this.context, new float[3]);

        gridView.setNumColumns(4);
        gridView.setHorizontalSpacing(this.context.getResources().getDimensionPixelSize(R.dimen.margin_1));
        gridView.setVerticalSpacing(this.context.getResources().getDimensionPixelSize(R.dimen.margin_1));

        if (adapter == null) {
            adapter = new MediaGridAdapter();
            gridView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
    }

    private void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        itemClickListener.onThumbClick(position);
    }

    /**
     * Replaces the status list and redraws, so badges and overlays follow the new ranks.
     */
    public void updateChecks(ArrayList<Category> checkStates) {
        this.checkStates = checkStates;
        adapter.notifyDataSetChanged();
    }

    /**
     * Read in getView, so it affects only rows drawn afterwards and only when showThumbs is false.
     */
    public void setBlurNonVideo(boolean blur) {
        blurNonVideo = blur;
    }

    /**
     * The grid click handler is attached only when the grid exists and l is non-null.
     */
    public void setItemClickListener(MediaGridHelper.ThumbClickListener l) {
        itemClickListener = l;
        if ((gridView != null) && (itemClickListener != null))
            gridView.setOnItemClickListener((parent, view, position, id) -> onGridItemClick(parent, view, position, id));
    }

    /***************************************************************************************************
     * MediaGridAdapter - 自定义Gridview
     ***************************************************************************************************/
    private class MediaGridAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        MediaGridAdapter() {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binds nothing for a null or empty items list and returns convertView as given.
            if ((items != null) && (items.size() > 0)) {
                MediaGridViewHolder holder = null;

                Source photo = null;
                if ((position >= 0) && (position < items.size())) photo = items.get(position);

                // A recycled view without a holder tag is treated like a new one and inflated
                // afresh.
                if ((convertView == null) || (convertView.getTag() == null)) {
                    holder = new MediaGridViewHolder();

                    // 格子图片项视图
                    convertView = this.inflater.inflate(R.layout.layout_mediapicker_cell, parent, false);
                    holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_thumb);
                    holder.overlayView = convertView.findViewById(R.id.v_overlay);
                    holder.durationView = (TextView) convertView.findViewById(R.id.tv_duration);
                    holder.statusView = (TextView) convertView.findViewById(R.id.tv_check_status);

                    convertView.setTag(holder);
                } else
                    holder = (MediaGridViewHolder) convertView.getTag();

                if (holder == null) return convertView;

                // 显示图片
                if (photo == null) return convertView;

                // 遮罩默认不可见
                holder.overlayView.setVisibility(View.INVISIBLE);

                // Any MIME type containing "video" counts as video, which chooses both the blur
                // exemption and the duration label.
                boolean isVideo = photo.getMimeType().contains("video");
                if (showThumbs) {
                    // 避免重复加载图片
                    if ((holder.thumbView.getTag() == null) ||
                            (!holder.thumbView.getTag().equals(photo.getLocalPath()))) {
                        RequestBuilder<Drawable> glideRequest = Glide.with(context)
                                .load(photo.getLocalPath())
                                .placeholder(R.drawable.default_photoimg);
                        glideRequest.error(R.drawable.default_photoimg).into(holder.thumbView);
                    }
                } else {
                    if (blurNonVideo && !isVideo) {
                        // Blur radius comes from para11, 6 by default; the transformation's second
                        // argument, 3, is its sampling factor.
                        int blurRadius = MovieShareApplication.getInstance().getInt("para11", 6);
                        RequestBuilder<Drawable> glideRequest = Glide.with(context)
                                .load(photo.getRemoteUrl())
                                .apply(RequestOptions.bitmapTransform(new BlurTransformation(blurRadius, 3)))
                                .placeholder(R.drawable.default_photoimg);
                        glideRequest.error(R.drawable.default_photoimg).into(holder.thumbView);
                    } else {
                        RequestBuilder<Drawable> glideRequest = Glide.with(context)
                                .load(photo.getRemoteUrl())
                                .placeholder(R.drawable.default_photoimg);
                        glideRequest.error(R.drawable.default_photoimg).into(holder.thumbView);
                    }
                }

                // 显示时长
                if (isVideo) {
                    holder.durationView.setVisibility(View.VISIBLE);
                    // getQuality is divided by 1000 before formatting, so 95000 becomes 95.
                    holder.durationView.setText(TimeFormatter.formatTime(context, photo.getQuality() / 1000));
                } else {
                    holder.durationView.setVisibility(View.GONE);
                }

                // 显示审核状态
                if ((checkStates != null) && (checkStates.size() > 0)) {
                    // Rank 4 shows the reject label, ranks 1 to 3 show the checking label and both
                    // dim the cell; 0, negative or above 4 show no badge.
                    int rank = checkStates.get(position).getRank();
                    if (rank == 4) { // 未通过
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setText(R.string.string_reject);
                        holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.COLOR_7F000000));
                        holder.overlayView.setVisibility(View.VISIBLE);
                        holder.overlayView.setBackgroundResource(R.color.check_status_bg);
                    } else if ((rank > 0) && (rank < 4)) { // 审核中
                        holder.statusView.setVisibility(View.VISIBLE);
                        holder.statusView.setText(R.string.string_checking);
                        holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.color_red));
                        holder.overlayView.setVisibility(View.VISIBLE);
                        holder.overlayView.setBackgroundResource(R.color.check_status_bg);
                    } else {
                        holder.statusView.setVisibility(View.GONE);
                    }
                } else {
                    holder.statusView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }

    /***************************************************************************************************
     * MediaGridViewHolder - 格子图片项视图
     ***************************************************************************************************/
    private static class MediaGridViewHolder {
        ImageView thumbView;
        View overlayView;
        TextView durationView;
        TextView statusView;
    }
}
