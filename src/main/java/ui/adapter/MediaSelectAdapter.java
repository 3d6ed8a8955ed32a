/*
 * Shows Source items in the mediapicker cell layout with a blue check mark. Each row's selected
 * look comes from the application helper's containsSource, not from state kept in the adapter. The
 * item list and a MediaItemClickListener arrive through setters. A tap forwards the overlay view,
 * the check view and the position, and a row reflects a change in the helper only after it is
 * rebound.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import listener.MediaItemClickListener;

import app.model.Source;

import java.util.ArrayList;

import app.media.TimeFormatter;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class MediaSelectAdapter extends RecyclerView.Adapter<MediaSelectAdapter.MediaSelectViewHolder> {

    public static class MediaSelectViewHolder extends RecyclerView.ViewHolder {

        View rowView, overlayView;
        ImageView checkImage, thumbImage;
        TextView durationText;

        public MediaSelectViewHolder(View itemView) {
            super(itemView);

            rowView           = itemView;
            thumbImage        = (ImageView) itemView.findViewById(R.id.iv_thumb);
            overlayView       = (View) itemView.findViewById(R.id.v_overlay);
            durationText      = (TextView) itemView.findViewById(R.id.tv_duration);
            checkImage        = (ImageView) itemView.findViewById(R.id.iv_check);

            checkImage.setImageResource(R.drawable.check_mark_blue);
            checkImage.setVisibility(View.INVISIBLE);
        }
    }

    private final Context context;
    private ArrayList<Source> items = null;
    private MediaItemClickListener selectionListener = null;

    public MediaSelectAdapter(Context context) {
        this.context = context;
    }

    @Override
    public MediaSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.layout_mediapicker_cell, parent, false);
        return new MediaSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaSelectViewHolder holder, int position) {
        // items is non-null here because getItemCount returns 0 until setItems supplies a list.
        Source mediaFile = (position >= 0 && position < items.size()) ? items.get(position) : null;

        if (mediaFile == null)  return;

        // Selection is read from shared application state on every bind. Unselected rows use
        // INVISIBLE, which keeps the overlay and mark in the layout.
        if (MovieShareApplication.getInstance().getHelper().containsSource(mediaFile)) {
            holder.overlayView.setVisibility(View.VISIBLE);
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.overlayView.setVisibility(View.INVISIBLE);
            holder.checkImage.setVisibility(View.INVISIBLE);
        }

        // set onItemClick method
        holder.rowView.setOnClickListener(view -> handleItemClick(holder, position, view));

        // set duration if it's video
        boolean isVideo = mediaFile.getMimeType().contains("video");
        if (isVideo) {
            holder.durationText.setVisibility(View.VISIBLE);
            // getQuality is divided by 1000 with integer division before formatting, so 65500
            // becomes 65. MediaPickerAdapter passes its value without dividing.
            String durationString = TimeFormatter.formatTime(context, mediaFile.getQuality() / 1000);
            holder.durationText.setText(durationString);
        } else {
            holder.durationText.setVisibility(View.GONE);
        }
        // set image thumbnail
        String thUrl = mediaFile.getLocalPath();
        int placeholderRes = isVideo ? R.drawable.default_videoimg : R.drawable.default_photoimg;
        int errorRes = isVideo ? R.drawable.default_videoimg : R.drawable.default_photoimg;
        Glide.with(context).load(thUrl)
             .placeholder(placeholderRes).error(errorRes).into(holder.thumbImage);
    }

    @Override
    public int getItemCount() {
        // Returns 0 while items is null or empty.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    public void setItems(ArrayList<Source> items) {
        this.items = items;
    }

    public void setSelectionListener(MediaItemClickListener listener) {
        this.selectionListener = listener;
    }

    private void handleItemClick(MediaSelectViewHolder holder, int position, View view) {
        selectionListener.onItemClick(holder.overlayView, holder.checkImage, position);
    }
}
