/*
 * Captures one item's playback (position, path, progress, title, size, video dimensions, volume,
 * bitrate and codec) in a Parcelable. Only progress, width and volume can change after
 * construction. The parcel holds the ten fields in constructor order, and writeToParcel and
 * CREATOR use that order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaybackState implements Parcelable {

    public static final Parcelable.Creator<PlaybackState> CREATOR = new Parcelable.Creator<PlaybackState>() {

        @Override
        public PlaybackState createFromParcel(Parcel source) {
            // The two longs sit in the first and fifth slots (position and size); reading either
            // with readInt would misalign every field after it. Left-to-right argument evaluation
            // keeps the reads in write order.
            return new PlaybackState(source.readLong(), source.readString(), source.readInt(), source.readString(),
                    source.readLong(), source.readInt(), source.readInt(), source.readInt(), source.readInt(),
                    source.readString());
        }

        @Override
        public PlaybackState[] newArray(int size) {
            return new PlaybackState[size];
        }

    };
    private long   position;
    private String path;
    private int    progress;
    private String title;
    private long   size;
    private int    height;
    private int    width;
    private int    volume;
    private int    bitrate;
    private String codec;


    /**
     * height comes before width in both the parameter list and the parcel, so swapping those two
     * arguments at a call site swaps the dimensions without any error.
     */
    public PlaybackState(long position, String path, int progress, String title, long size, int height, int width,
            int volume, int bitrate, String codec)

    {
        super();
        this.position = position;
        this.path = path;
        this.progress = progress;
        this.title = title;
        this.size = size;
        this.height = height;
        this.width = width;
        this.volume = volume;
        this.bitrate = bitrate;
        this.codec = codec;
    }

    public int getProgress() {
        return progress;
    }

    public long getPosition() {
        return position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getWidth() {
        return width;
    }

    public String getPath() {
        return path;
    }

    public String getCodec() {
        return codec;
    }

    public String getTitle() {
        return title;
    }

    public int getVolume() {
        return volume;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // Changing this order needs the same change to the reads in CREATOR.
        parcel.writeLong(position);
        parcel.writeString(path);
        parcel.writeInt(progress);
        parcel.writeString(title);
        parcel.writeLong(size);
        parcel.writeInt(height);
        parcel.writeInt(width);
        parcel.writeInt(volume);
        parcel.writeInt(bitrate);
        parcel.writeString(codec);
    }


}
