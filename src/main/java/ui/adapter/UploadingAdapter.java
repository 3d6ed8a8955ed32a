/*
 * Binds upload records (Movie2) to rows from layout_uploading_cell, each with a check mark, title,
 * thumbnail, arc progress, status and info text. The thumbnail path depends on the record's flags
 * and attempts. It comes from the chapters, a temporary thumbnail directory, MovieShareDb's stored
 * thumbnails or the first tag. The progress label is set first from attempts and then overridden
 * by mode, so a paused, waiting or failed mode replaces the stage label. The caller's list is held
 * by reference, and a tap forwards the check view and position to the UploadListener.
 */
package ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import listener.UploadListener;

import app.model.Movie2;
import app.model.Source;

import java.util.ArrayList;

import app.database.MovieShareDb;
import app.media.BitmapUtils;
import app.media.FileManager;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.customize.ArcProgress;
import quadedex.apps.movieshareplus.customize.MsFontTextView;

public class UploadingAdapter extends RecyclerView.Adapter<UploadingAdapter.UploadingViewHolder> {

    public static class UploadingViewHolder extends RecyclerView.ViewHolder {

        View rowView;
        ImageView checkImage, thumbImage;
        TextView titleText, statusText;
        ArcProgress progressView;
        MsFontTextView freeCoinText, uploadInfoText;

        public UploadingViewHolder(View view) {
            super(view);

            rowView         = view;
            checkImage      = (ImageView) view.findViewById(R.id.iv_upload_check);
            thumbImage      = (ImageView) view.findViewById(R.id.iv_upload_thumb);
            titleText  		= (TextView)  view.findViewById(R.id.tv_upload_title);
            progressView    = (ArcProgress) view.findViewById(R.id.pb_upload_percent);
            statusText      = (TextView) view.findViewById(R.id.tv_upload_status);
            freeCoinText    = (MsFontTextView)  view.findViewById(R.id.tv_free_coin);
            uploadInfoText  = (MsFontTextView)  view.findViewById(R.id.tv_upload_info);

            checkImage.setImageResource(R.drawable.uncheck_mark);
            thumbImage.setImageResource(R.drawable.default_photoimg);
            progressView.setSuffixText("%");
        }
    }

    private final Context context;
    private final ArrayList<Movie2> items;

    private UploadListener clickListener = null;
    /**
     * -1 hides check marks. 0 and 1 both show them, drawn from isFavorite(), and any other value
     * hides them.
     */
    private int	checkMode = -1;

    public UploadingAdapter(Context context, ArrayList<Movie2> datas) {
        this.context = context;
        this.items = datas;
    }

    @Override
    public UploadingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.layout_uploading_cell, parent, false);
        return new UploadingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UploadingViewHolder holder, int position) {
        // get data
        Movie2 upload = items.get(position);

        // set onItemClick method
        holder.rowView.setOnClickListener(view -> handleItemClick(holder, position, view));

        if (checkMode == 0 || checkMode == 1) {		// Check Selection Mode
            holder.checkImage.setVisibility(View.VISIBLE);

            if (upload.isFavorite()) {
                holder.checkImage.setImageBitmap(BitmapUtils.decodeResourceBitmap(context, R.drawable.check_mark_red));
            } else {
                holder.checkImage.setImageBitmap(BitmapUtils.decodeResourceBitmap(context, R.drawable.uncheck_mark));
            }
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }

        holder.titleText.setText(upload.getTitle());

        // Stays empty when none of the branches below finds a path.
        String thumbPath = "";
        String thumbUrl = upload.getPosterUrl();
        String thumbName = upload.getSubtitleUrl();
        // For flag value 4113 with attempts at 0, the subtitle URL is parsed as an index into
        // chapters; a non-numeric value throws. The bound check compares that index against the
        // chapters size.
        if (upload.getFlags() == 4113) {
            if (upload.getAttempts() == 0) {
                if (upload.getChapters() != null) {
                    if (Integer.parseInt(upload.getSubtitleUrl()) >= 0 && Integer.parseInt(upload.getSubtitleUrl()) < upload.getChapters().size()) {
                        thumbPath = upload.getChapters().get(Integer.parseInt(upload.getSubtitleUrl())).getRemoteUrl();
                    }
                }
            } else {
                // Both the poster URL and the subtitle URL must be non-empty. The path is the
                // subtitle URL used as a file name inside the temporary thumbnail directory
                // derived from the poster URL.
                if (!TextUtils.isEmpty(thumbUrl) && !TextUtils.isEmpty(thumbName)) {
                    thumbPath = FileManager.getInstance(context).getUploadTempThDir(upload.getPosterUrl()).getAbsolutePath() + "/" + upload.getSubtitleUrl();
                }
            }
        } else {
            // For any other flag value with attempts at 0, the first chapter's MIME type chooses
            // between the image and video thumbnail stored under its source id. A null or empty
            // lookup becomes an empty path.
            if (upload.getAttempts() == 0) {
                if (upload.getChapters() != null) {
                    Source media = upload.getChapters().get(0);
                    thumbPath = media.getMimeType().contains("image") ? MovieShareDb.getInstance(context).getImageThumbnail(String.valueOf(media.getSourceId())) : MovieShareDb.getInstance(context).getVideoThumbnail(String.valueOf(media.getSourceId()));
                    if (TextUtils.isEmpty(thumbPath)) {
                        thumbPath = "";
                    }
                }
            } else {
                // Once attempts is non-zero, the first tag is the path if any tags exist.
                if (upload.getTags() != null && upload.getTags().size() > 0) {
                    thumbPath = upload.getTags().get(0);
                }
            }
        }

        // The status text is the long cache TTL formatted by BitmapUtils.formatDuration.
        holder.statusText.setText(BitmapUtils.formatDuration(context, upload.getLongCacheTtl()));

        // getShortCacheTtl must hold a decimal long, or parseLong throws. A positive value hides
        // the free coin label, and zero or below shows it.
        long expiredTime = Long.parseLong(upload.getShortCacheTtl());
        if (expiredTime > 0) {
            holder.freeCoinText.setVisibility(View.GONE);
        } else {
            holder.freeCoinText.setVisibility(View.VISIBLE);
        }

        // The summary is built from the sequence and view count, with 0L as the third value.
        holder.uploadInfoText.setText(BitmapUtils.buildMediaSummary(context, upload.getSequence(), upload.getViewCount(), 0L));

        // load the thumbnail
        Glide.with(context).load(thumbPath)
             .placeholder(R.drawable.default_photoimg).error(R.drawable.default_photoimg).into(holder.thumbImage);

        //Set Progress
        int progressValue = upload.getProgress();
        // A progress above 100, for example 130, is shown as 100. The int is compared against a
        // float literal.
        if (progressValue > 100.f) progressValue = 100;

        // Attempts 1 and 2 show the capped progress with the zipping and sending labels. 3 forces
        // 100 with done, 0 changes only the label, and any other value leaves both as they were.
        switch (upload.getAttempts()) {
            case 1:
                holder.progressView.setProgress(progressValue);
                holder.progressView.setBottomText(context.getString(R.string.string_zipping));
                break;
            case 2:
                holder.progressView.setProgress(progressValue);
                holder.progressView.setBottomText(context.getString(R.string.string_sending));
                break;
            case 3:
                holder.progressView.setProgress(100);
                holder.progressView.setBottomText(context.getString(R.string.string_done));
                break;
            case 0:
                holder.progressView.setBottomText(context.getString(R.string.string_loading));
                break;
        }
        // Runs after the attempts switch, so modes 2, 3 and 4 replace its label with paused,
        // please wait or failed. Other modes keep the stage label.
        switch (upload.getMode()){
            case 2:
                holder.progressView.setBottomText(context.getString(R.string.string_paused));
                break;
            case 3:
                holder.progressView.setBottomText(context.getString(R.string.string_please_wait));
                break;
            case 4:
                holder.progressView.setBottomText(context.getString(R.string.string_failed));
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(UploadListener listener) {
        this.clickListener = listener;
    }

    public void setCheckMode(int mode) {
        this.checkMode = mode;
    }

    /**
     * Expects setClickListener to have been called before a tap.
     */
    private void handleItemClick(UploadingViewHolder holder, int position, View view) {
        clickListener.onCheckToggled(holder.checkImage, position);
    }
}
