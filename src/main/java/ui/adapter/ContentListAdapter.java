/*
 * Binds a list of MediaFile records to RecyclerView rows inflated from layout_content_cell.
 * Numeric fields of each record become check marks, badges, status labels, colours and counts. The
 * adapter keeps the caller's list by reference, a selection mode set from outside and a
 * ContentActionListener. Row, detail, show-content and follow taps go to that listener through the
 * private handle methods. Because holders are recycled, each bind sets visibility and colour on
 * both sides of a branch, and later blocks in onBindViewHolder can override earlier ones, such as
 * the review status replacing the title colour.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.listener.ContentActionListener;

import app.model.MediaFile;

import app.media.BitmapUtils;

import java.util.ArrayList;

import quadedex.apps.movieshareplus.R;
import quadedex.apps.movieshareplus.application.MovieShareApplication;
import quadedex.apps.movieshareplus.customize.MsFontTextView;

public class ContentListAdapter extends RecyclerView.Adapter<ContentListAdapter.ContentViewHolder> {

    /**
     * Looks up the child views once per inflated row and sets default drawables, so a new row
     * shows an unchecked mark and the placeholder photo until onBindViewHolder replaces them.
     */
    public static class ContentViewHolder extends RecyclerView.ViewHolder {

        View rowView, redLine;
        ImageView checkImage, thumbImage, newBadge, updateBadge;
        TextView titleText;
        MsFontTextView dateText, downloadCountText, photoCountText, videoCountText, chatStatusText;
        MsFontTextView showContentText, followUserText, showDetailText, checkStatusText;

        public ContentViewHolder(View  view) {
            super(view);

            rowView          = view;
            checkImage       = (ImageView) view.findViewById(R.id.iv_check);
            thumbImage       = (ImageView) view.findViewById(R.id.iv_thumb);
            newBadge         = (ImageView) view.findViewById(R.id.iv_new);
            updateBadge      = (ImageView) view.findViewById(R.id.iv_update_enable);

            titleText        = (TextView)  view.findViewById(R.id.tv_title);
            dateText         = (MsFontTextView)  view.findViewById(R.id.tv_date);
            downloadCountText = (MsFontTextView)  view.findViewById(R.id.tv_download_count);
            photoCountText   = (MsFontTextView)  view.findViewById(R.id.tv_photo_count);
            videoCountText   = (MsFontTextView)  view.findViewById(R.id.tv_video_count);

            chatStatusText    = (MsFontTextView)  view.findViewById(R.id.tv_chat_status);
            showContentText   = (MsFontTextView)  view.findViewById(R.id.tv_showcontent);
            followUserText    = (MsFontTextView)  view.findViewById(R.id.tv_follow_user);
            showDetailText    = (MsFontTextView)  view.findViewById(R.id.tv_show_detail);

            redLine     = view.findViewById(R.id.v_red_line);
            checkStatusText = (MsFontTextView)  view.findViewById(R.id.tv_check_status);

            checkImage.setImageResource(R.drawable.uncheck_mark);
            thumbImage.setImageResource(R.drawable.default_photoimg);
            newBadge.setImageResource(R.drawable.new_badge);
            updateBadge.setImageResource(R.drawable.update_download_enable);
        }
    }

    /**
     * Shared with the caller, not copied. getItemCount reads its current size, so changes made to
     * it should be followed by a RecyclerView notify call before the next layout.
     */
    private final ArrayList<MediaFile> items;
    private final Context context;
    /**
     * True for the user's own list. It allows the show-content button and suppresses the follow
     * button and the new and update badges.
     */
    private final boolean isOwnList;

    /**
     * -1 hides check marks. 0 shows each row's own mark from getEndOffset() == 1. 1 shows every
     * row as checked and highlighted. Any other value behaves like -1.
     */
    private int selectionMode = -1;
    private ContentActionListener clickListener = null;

    public ContentListAdapter(Context context, ArrayList<MediaFile> datas, boolean isOwnList) {
        this.context = context;
        this.items = datas;
        this.isOwnList = isOwnList;
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.layout_content_cell, parent, false);
        return new ContentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        MediaFile content = items.get(position);

        // Binding data
        holder.checkImage.setVisibility(View.VISIBLE);
        // Each selection branch sets the row background as well as the mark, so a recycled row
        // never keeps another row's highlight.
        if (selectionMode == 0) {
            if (content.getEndOffset() == 1) {
                holder.checkImage.setImageBitmap(BitmapUtils.decodeResourceBitmap(context, R.drawable.check_mark_red));
                holder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.list_selector_color));
            } else {
                holder.checkImage.setImageBitmap(BitmapUtils.decodeResourceBitmap(context, R.drawable.uncheck_mark));
                holder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }
        } else if (selectionMode == 1) {
            holder.checkImage.setImageBitmap(BitmapUtils.decodeResourceBitmap(context, R.drawable.check_mark_red));
            holder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.list_selector_color));
        } else {
            holder.checkImage.setVisibility(View.GONE);
            holder.rowView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }
        holder.titleText.setText(content.getAlbum());

        // turn dashes into slashes and drop the last three characters
        String dataStr = content.getGenre();
        // replace swaps one character for one, so the length is unchanged and dataStr.length()-3
        // is a valid cut on the replaced string: "ab-cd-efg" becomes "ab/cd/efg", then
        // substring(0, 6) gives "ab/cd/". The genre needs at least three characters or substring
        // throws.
        String formattedDate = dataStr.replace("-", "/").substring(0, dataStr.length()-3);

        holder.downloadCountText.setText(String.format(context.getString(R.string.string_placeholder_history_int), context.getString(R.string.icon_download_01), content.getDiscNumber()));
        int imageSize = content.getSkipCount();
        int videoSize = content.getTrackNumber();
        // Both counts are clamped at zero with Math.max, so a negative value such as -1 shows as
        // 0.
        holder.photoCountText.setText(String.format(context.getString(R.string.string_placeholder_history_int), context.getString(R.string.icon_image_02), Math.max(videoSize, 0)));
        holder.videoCountText.setText(String.format(context.getString(R.string.string_placeholder_history_int), context.getString(R.string.icon_video_04), Math.max(imageSize, 0)));
        // Both optional buttons start hidden. Only the isOwnList branch below can show
        // showContentText, and only the other branch can show followUserText.
        holder.showContentText.setVisibility(View.GONE);
        holder.followUserText.setVisibility(View.GONE);

        holder.dateText.setText(String.format(context.getString(R.string.string_placeholder_history_str), context.getString(R.string.icon_clock_01), formattedDate));

        MovieShareApplication application = MovieShareApplication.getInstance();
        if (this.isOwnList) {
            // Requires application setting para43 equal to 1, either para44 or para45 positive,
            // getSubtitleTrack() == 1 and a getModifiedTime() of zero or less.
            if (application.getInt("para43", 0) == 1
                && ((application.getInt("para44", 0) > 0) || (application.getInt("para45", 0) > 0))
                && content.getSubtitleTrack() == 1
                && content.getModifiedTime() <= 0L) {
                holder.showContentText.setVisibility(View.VISIBLE);
                holder.showContentText.setText(String.format(context.getString(R.string.string_placeholder_history_str), context.getString(R.string.icon_like_02), context.getString(R.string.string_show_contents)));
                // The id is read at bind time and captured by the lambda, so the click reports the
                // record this row showed when it was bound.
                String contentId = content.getName();
                holder.showContentText.setOnClickListener(view -> handleShowContentClick(holder, contentId, view));
            } else {
                holder.showContentText.setVisibility(View.GONE);
            }
        } else {
            // The button appears only when setting para47 is non-zero and getFrameRate() is 1 or
            // 2. Any other frame rate hides it.
            if (application.getInt("para47", 0) != 0 && (content.getFrameRate() == 1 || content.getFrameRate() == 2)) {
                holder.followUserText.setVisibility(View.VISIBLE);
                if (content.getFrameRate() == 1) {
                    // Following status will be not follow yet
                    holder.followUserText.setText(String.format(context.getString(R.string.string_placeholder_history_str), context.getString(R.string.icon_subscribe), context.getString(R.string.string_follow_user)));
                    holder.followUserText.setBackgroundResource(R.drawable.followuser_btn_background);
                    holder.followUserText.setTextColor(ContextCompat.getColor(context, R.color.white));      	// White text
                } else {
                    // Following status is already followed
                    holder.followUserText.setText(String.format(context.getString(R.string.string_placeholder_history_str), context.getString(R.string.icon_unsubscribe), context.getString(R.string.string_follow_off)));
                    holder.followUserText.setBackgroundResource(R.drawable.unfollowuser_btn_background);
                    holder.followUserText.setTextColor(ContextCompat.getColor(context, R.color.followuser_btn_color));
                }
                String userId = content.getName();
                // The status handed to onFollowClick is the one at bind time. After the listener
                // changes the follow state, the row shows it only once it is rebound.
                int followingStatus = content.getFrameRate();
                holder.followUserText.setOnClickListener(view -> handleFollowClick(holder, followingStatus, userId, view));
            } else {
                holder.followUserText.setVisibility(View.GONE);
            }
        }
        // A positive access time gives a black title and no red line. Otherwise the title is red
        // and the red line shows. The review block at the end can override both.
        if (content.getAccessedTime() > 0L) {
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.redLine.setVisibility(View.GONE);
        } else {
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color_red));
            holder.redLine.setVisibility(View.VISIBLE);
        }

        // Only when getBitDepth() == 1 does the label show. A positive watched count takes
        // precedence over a positive position, and each picks its own text colour. INVISIBLE
        // rather than GONE keeps the label's space in the layout.
        if (content.getBitDepth() == 1){
            if (content.getWatchedCount() > 0) {
                holder.chatStatusText.setVisibility(View.VISIBLE);
                holder.chatStatusText.setTextColor(ContextCompat.getColor(context, R.color.color_limit_period_text));
            } else if (content.getPosition() > 0){
                holder.chatStatusText.setVisibility(View.VISIBLE);
                holder.chatStatusText.setTextColor(ContextCompat.getColor(context, R.color.color_common_button_disable));
            } else {
                holder.chatStatusText.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.chatStatusText.setVisibility(View.INVISIBLE);
        }
        // default_photoimg shows while loading and when resolveFilePath cannot be loaded, which
        // also replaces any image left from a previous bind.
        Glide.with(context).load(content.resolveFilePath())
             .placeholder(R.drawable.default_photoimg).error(R.drawable.default_photoimg).into(holder.thumbImage);

        // report the detail button position on click
        holder.showDetailText.setOnClickListener(view -> handleDetailClick(holder, content, view));

        if (content.getStartOffset() == 0 && !isOwnList) {			// Show New-Mark
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.INVISIBLE);
        }

        if (content.getHeight() == 1 && !isOwnList) {				// Show update-Mark
            holder.updateBadge.setVisibility(View.VISIBLE);
        } else {
            holder.updateBadge.setVisibility(View.INVISIBLE);
        }

        // set click listener to select item
        holder.rowView.setOnClickListener(view -> handleCheckClick(holder, position, view));

        // The thumbnail is dimmed to half opacity only when the item has no positive access time
        // and its score is 0.
        if (content.getAccessedTime() > 0L || content.getScore() != 0) {
            holder.thumbImage.setAlpha(1.0f);
        } else {
            holder.thumbImage.setAlpha(0.5f);
        }

        // This block runs last, so its title colour replaces the one chosen from the access time.
        // Start offsets 1 to 3 and 4 are the only values that show a status label, while offset 0
        // drives the new badge above.
        if (content.getStartOffset() > 0 && content.getStartOffset() < 4) {			// In Review
            holder.checkStatusText.setVisibility(View.VISIBLE);
            holder.checkStatusText.setBackgroundResource(R.drawable.checkstatus_review_bg);
            holder.checkStatusText.setText(R.string.string_in_review);
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.color_red));
        } else if (content.getStartOffset() == 4) {		// Rejected
            holder.checkStatusText.setVisibility(View.VISIBLE);
            holder.checkStatusText.setBackgroundResource(R.drawable.checkstatus_reject_bg);
            holder.checkStatusText.setText(R.string.string_rejected);
            // Rejected rows force the red line visible and recolour it gray, whatever the
            // access-time block chose.
            holder.redLine.setVisibility(View.VISIBLE);
            holder.redLine.setBackgroundColor(ContextCompat.getColor(context, R.color.darker_gray));
            holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.darker_gray));
        } else {
            holder.checkStatusText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setClickListener(ContentActionListener listener) {
        this.clickListener = listener;
    }

    public void setSelectionMode(int mode) {
        this.selectionMode = mode;
    }

    /**
     * These handlers expect setClickListener to have been called before the first tap.
     */
    private void handleShowContentClick(ContentViewHolder holder,
                                        String contentId, View view) {
        clickListener.onShowContentClick(holder.showContentText, contentId);
    }

    private void handleFollowClick(ContentViewHolder holder, int followingStatus,
                                   String userId, View view) {
        clickListener.onFollowClick(holder.followUserText, followingStatus, userId);
    }

    /**
     * Ignored while selecting (mode 0 or 1). Otherwise it passes the record with the detail
     * button's right edge and top in screen coordinates, taken from getGlobalVisibleRect.
     */
    private void handleDetailClick(ContentViewHolder holder, MediaFile content, View view) {
        if (selectionMode == 0 || selectionMode == 1)
            return;

        Rect rect = new Rect();
        holder.showDetailText.getGlobalVisibleRect(rect);
        clickListener.onItemMenuClick(content, rect.right, rect.top);
    }

    private void handleCheckClick(ContentViewHolder holder, int position, View view) {
        clickListener.onItemClick(holder.rowView, holder.checkImage, position);
    }
}
