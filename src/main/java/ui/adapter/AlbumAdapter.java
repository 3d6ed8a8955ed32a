/*
 * RecyclerView adapter over PlaybackState records used as album entries. getPath is the folder
 * name, getTitle is the cover that Glide loads, and getProgress is the item count. setAlbums swaps
 * the list by reference without refreshing, and a click is passed to the listener as the row's
 * bound position.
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

import callback.AlbumClickListener;

import app.model.PlaybackState;

import java.util.ArrayList;

import quadedex.apps.movieshareplus.R;

/**
 * Rows of the album list: the folder's newest file as cover, its name and its item count. The
 * entry at position -1 is the all-media head item.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        View rowView;
        ImageView thumbImage;
        TextView nameText, countText;

        public AlbumViewHolder(View itemView) {
            super(itemView);

            rowView    = itemView;
            thumbImage = (ImageView) itemView.findViewById(R.id.iv_album_thumb);
            nameText   = (TextView) itemView.findViewById(R.id.tv_album_name);
            countText  = (TextView) itemView.findViewById(R.id.tv_album_count);
        }
    }

    private final Context context;
    /**
     * Starts empty, so getItemCount works before setAlbums is called.
     */
    private ArrayList<PlaybackState> albums = new ArrayList<>();
    private AlbumClickListener albumClickListener = null;

    public AlbumAdapter(Context context) {
        this.context = context;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.layout_album_cell, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        PlaybackState album = albums.get(position);

        // The -1 marker gets a localized name instead of a folder path.
        if (album.getPosition() == -1) {
            holder.nameText.setText(context.getString(R.string.string_camera_roll));
        } else {
            holder.nameText.setText(album.getPath());
        }
        // The item count is filled into the string_count_items format.
        holder.countText.setText(String.format(context.getString(R.string.string_count_items), album.getProgress()));
        // The default image shows while loading and when the load fails, so a recycled row never
        // keeps the previous album's cover.
        Glide.with(context).load(album.getTitle())
             .placeholder(R.drawable.default_photoimg).error(R.drawable.default_photoimg).into(holder.thumbImage);

        // position is the one bound here, and the row keeps reporting it until it is bound again.
        holder.rowView.setOnClickListener(view -> albumClickListener.onAlbumClick(position));
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public void setAlbums(ArrayList<PlaybackState> albums) {
        this.albums = albums;
    }

    public void setAlbumClickListener(AlbumClickListener listener) {
        this.albumClickListener = listener;
    }
}
