/*
 * Shows each DownloadTask of a shared list as one row of layout_uploading_cell: a check mark in
 * the selection modes, the path as title, a preview from the first video track, a count of parts
 * with the size, and an arc with the task's progress and a status word. The list belongs to the
 * caller, so getItemCount and every bind read it as it stands at that moment. The activity sets
 * the mode and the click listener, and a row click reports the row's check image and its current
 * position.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import listener.UploadListener;

import movie.DownloadTask;
import movie.TaskPart;

import java.util.ArrayList;

import app.media.BitmapUtils;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.customize.ArcProgress;
import quadedex.apps.movieshareplus.customize.MsFontTextView;

/**
 * Rows of the download queue, drawn in the same cell as the upload queue. The list is the
 * service's own, so the service's changes show after a notify.
 */
public class DownloadingAdapter extends RecyclerView.Adapter<DownloadingAdapter.DownloadingViewHolder> {

    /**
     * Holds the row's views, found once per inflated row so that each bind only sets values.
     */
    public static class DownloadingViewHolder extends RecyclerView.ViewHolder {

        View rowView;
        ImageView checkImage, thumbImage;
        TextView titleText;
        ArcProgress progressView;
        MsFontTextView freeCoinText, infoText;

        public DownloadingViewHolder(View view) {
            super(view);

            rowView         = view;
            checkImage      = (ImageView) view.findViewById(R.id.iv_upload_check);
            thumbImage      = (ImageView) view.findViewById(R.id.iv_upload_thumb);
            titleText       = (TextView) view.findViewById(R.id.tv_upload_title);
            progressView    = (ArcProgress) view.findViewById(R.id.pb_upload_percent);
            freeCoinText    = (MsFontTextView) view.findViewById(R.id.tv_free_coin);
            infoText        = (MsFontTextView) view.findViewById(R.id.tv_upload_info);

            // Every new row starts unchecked, with the default picture, the coin text hidden and
            // "%" after the arc's number, so it looks right before its first bind.
            checkImage.setImageResource(R.drawable.uncheck_mark);
            thumbImage.setImageResource(R.drawable.default_photoimg);
            freeCoinText.setVisibility(View.GONE);
            progressView.setSuffixText("%");
        }
    }

    private final Context context;
    private final ArrayList<DownloadTask> items;

    /**
     * Null until setItemClickListener is called; it is read when a row is clicked, not when the
     * row is bound.
     */
    private UploadListener clickListener = null;
    /**
     * -1 matches neither selection mode, so rows start without check marks.
     */
    private int mode = -1;

    public DownloadingAdapter(Context context, ArrayList<DownloadTask> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public DownloadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.layout_uploading_cell, parent, false);
        return new DownloadingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DownloadingViewHolder holder, int position) {
        DownloadTask task = items.get(position);

        // getAdapterPosition is read at click time, so a row that has moved since binding still
        // reports where it is now.
        holder.rowView.setOnClickListener(view -> clickListener.onCheckToggled(holder.checkImage, holder.getAdapterPosition()));

        // Modes 0 and 1 are the selection modes of DownloadingActivity.
        if (mode == 0 || mode == 1) {
            holder.checkImage.setVisibility(View.VISIBLE);
            // isFavorite decides between the red check and the empty mark, so the selection state
            // lives on the task itself.
            holder.checkImage.setImageBitmap(BitmapUtils.decodeResourceBitmap(context, task.isFavorite() ? R.drawable.check_mark_red : R.drawable.uncheck_mark));
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }

        holder.titleText.setText(task.getPath());

        // The previews and parts are known once the server has listed the files.
        String thumbUrl = "";
        // With no tracks the url stays empty and the row ends on default_photoimg; loading into a
        // reused holder also replaces that holder's earlier request.
        if (task.getVideoTracks() != null && task.getVideoTracks().size() > 0) {
            thumbUrl = task.getVideoTracks().get(0);
        }
        Glide.with(context).load(thumbUrl)
             .placeholder(R.drawable.default_photoimg).error(R.drawable.default_photoimg).into(holder.thumbImage);

        // Channels 1 counts as a video and any other value as an image: parts with channels 1, 2
        // and 0 give 1 video and 2 images, and a null stream list gives 0 and 0.
        int videoCount = 0, imageCount = 0;
        if (task.getStreams() != null) {
            for (TaskPart part : task.getStreams()) {
                if (part.getChannels() == 1) videoCount++;
                else imageCount++;
            }
        }
        holder.infoText.setText(BitmapUtils.buildMediaSummary(context, videoCount, imageCount, task.getSize()));

        // The arc takes a whole number, so the rating is cast to int first.
        holder.progressView.setProgress((int) task.getRating());
        // Status as the service sets it: 5 running, 9 paused, 10 waiting for a free slot, 3 failed.
        switch (task.getOrientation()) {
            case 5:
                holder.progressView.setBottomText(context.getString(R.string.string_downloading));
                break;
            case 9:
                holder.progressView.setBottomText(context.getString(R.string.string_paused));
                break;
            case 10:
                holder.progressView.setBottomText(context.getString(R.string.string_please_wait));
                break;
            case 3:
                holder.progressView.setBottomText(context.getString(R.string.string_failed));
                break;
            // Any other status, including one the service has not set yet, reads as loading.
            default:
                holder.progressView.setBottomText(context.getString(R.string.string_loading));
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Counted live on the shared list, so the service must notify the adapter after changing
        // it.
        return items.size();
    }

    public void setItemClickListener(UploadListener listener) {
        this.clickListener = listener;
    }

    /**
     * Takes effect at the next bind, so callers notify the adapter after changing it.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }
}
