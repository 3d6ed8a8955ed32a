/*
 * Shows a grid of Source media cells from layout_mediapicker_cell. Each position in items is
 * paired with the same position in statuses to draw the selection overlay, video duration,
 * thumbnail and review status. Both lists and the selection mode arrive through setters that only
 * store them, and the item count follows items alone. A row tap goes to the MediaItemClickListener
 * with the overlay view, the check view and the position.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.model.Source;
import app.model.Category;

import java.util.ArrayList;

import app.media.TimeFormatter;

import listener.MediaItemClickListener;

import quadedex.apps.movieshareplus.R;

public class MediaPickerAdapter extends RecyclerView.Adapter<MediaPickerAdapter.MediaPickerViewHolder> {

    public static class MediaPickerViewHolder extends RecyclerView.ViewHolder {

        View rowView, overlayView;
        ImageView checkImage, thumbImage;
        TextView durationText, checkStatusText;
        /**
         * The overlay's background from the layout. It is kept so that a row that lost it to
         * check_status_bg gets it back on a later bind.
         */
        Drawable overlayBackground;

        public MediaPickerViewHolder(View itemView) {
            super(itemView);

            rowView         = itemView;
            thumbImage      = (ImageView) itemView.findViewById(R.id.iv_thumb);
            overlayView     = (View) itemView.findViewById(R.id.v_overlay);
            overlayBackground = overlayView.getBackground();

            durationText    = (TextView) itemView.findViewById(R.id.tv_duration);
            checkImage      = (ImageView) itemView.findViewById(R.id.iv_check);
            checkStatusText = (TextView) itemView.findViewById(R.id.tv_check_status);

            checkImage.setImageResource(R.drawable.check_mark_red);
            checkImage.setVisibility(View.INVISIBLE);
        }
    }

    private final Context context;
    private ArrayList<Source> items = null;
    /**
     * Parallel to items: statuses.get(i) describes items.get(i).
     */
    private ArrayList<Category> statuses = null;
    private MediaItemClickListener clickListener = null;
    private int	selectionMode = -1;

    public MediaPickerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MediaPickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.layout_mediapicker_cell, parent, false);
        return new MediaPickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaPickerViewHolder holder, int position) {
        // get data
        Source mediaFile = (position >= 0 && position < items.size()) ? items.get(position) : null;
        // A position past the end of either list makes the bind return early, leaving the row as
        // it was last bound. statuses must be at least as long as items for every row to draw.
        Category status = (position >= 0 && position < statuses.size()) ? statuses.get(position) : null;
        if (mediaFile == null || status == null) return;

        // check item selection
        switch (selectionMode) {
            // Mode 0 shows the mark and overlay only for items with getPriority() == 1. Mode 1
            // shows them for every item. Any other mode hides both.
            case 0:
                holder.checkImage.setVisibility(mediaFile.getPriority() == 1 ? View.VISIBLE : View.GONE);
                holder.overlayView.setVisibility(mediaFile.getPriority() == 1 ? View.VISIBLE : View.GONE);
                break;
            case 1:
                holder.checkImage.setVisibility(View.VISIBLE);
                holder.overlayView.setVisibility(View.VISIBLE);
                break;
            default:
                holder.checkImage.setVisibility(View.GONE);
                holder.overlayView.setVisibility(View.GONE);
                break;
        }
        // set duration if it's video
        boolean isVideo = mediaFile.getMimeType().contains("video");
        // Any MIME type containing "video" counts as video and gets the duration label and video
        // placeholders. getQuality is passed to TimeFormatter without scaling.
        if (isVideo) {
            holder.durationText.setVisibility(View.VISIBLE);
            String durationString = TimeFormatter.formatTime(context, mediaFile.getQuality());
            holder.durationText.setText(durationString);
        } else {
            holder.durationText.setVisibility(View.GONE);
        }
        // set image thumbnail
        int placeholderRes = isVideo ? R.drawable.default_videoimg : R.drawable.default_photoimg;
        int errorRes = isVideo ? R.drawable.default_videoimg : R.drawable.default_photoimg;
        // Glide shows the type's default image while loading and when the remote URL fails.
        Glide.with(context).load(mediaFile.getRemoteUrl())
             .placeholder(placeholderRes).error(errorRes).into(holder.thumbImage);

        //Set Text/BackgrounColor According to Review/Reject of Movie
        if (status.getRank() == 4) {		// Rejected movie
            // The status block runs after the selection switch, so a rejected or checking item
            // shows the overlay even when unselected. Any rank outside 1 to 4 restores the saved
            // background.
            holder.checkStatusText.setVisibility(View.VISIBLE);
            holder.checkStatusText.setText(R.string.string_reject);
            holder.checkStatusText.setTextColor(ContextCompat.getColor(context, R.color.COLOR_7F000000));
            holder.overlayView.setVisibility(View.VISIBLE);
            holder.overlayView.setBackgroundResource(R.color.check_status_bg);
        } else if (status.getRank() > 0 && status.getRank() < 4) {	// Under Check
            holder.checkStatusText.setVisibility(View.VISIBLE);
            holder.checkStatusText.setText(R.string.string_checking);
            holder.checkStatusText.setTextColor(ContextCompat.getColor(context, R.color.color_red));
            holder.overlayView.setVisibility(View.VISIBLE);
            holder.overlayView.setBackgroundResource(R.color.check_status_bg);
        } else {
            holder.checkStatusText.setVisibility(View.GONE);
            // Only the background is restored here. The overlay's visibility stays as the
            // selection switch set it.
            holder.overlayView.setBackground(holder.overlayBackground);
        }

        // set onItemClick method
        holder.rowView.setOnClickListener(view -> handleItemClick(holder, position, view));
    }

    @Override
    public int getItemCount() {
        // Returns 0 while items is null, so RecyclerView does not bind rows before setItems
        // supplies a list.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    /**
     * Only stores the reference. The RecyclerView picks up the new list after a notify call.
     */
    public void setItems(ArrayList<Source> items) {
        this.items = items;
    }

    public void setStatuses(ArrayList<Category> statuses) {
        this.statuses = statuses;
    }

    public void setClickListener(MediaItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
    }

    /**
     * Expects setClickListener to have been called before a tap.
     */
    private void handleItemClick(MediaPickerViewHolder holder, int position, View view) {
        clickListener.onItemClick(holder.overlayView, holder.checkImage, position);
    }
}
