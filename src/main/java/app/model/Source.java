/*
 * Holds one source entry: an id, size, local path, label, quality, mime type, remote URL, priority
 * and timeout, parceled for Movie's source list. The constructor turns a timeout of -1 into 12.
 * Only priority and remoteUrl can be changed afterwards.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable source; containsSource and removeSource in Movie treat two sources as equal when
 * sourceId and mimeType match.
 */
public class Source implements Parcelable {


    public static final Parcelable.Creator<Source> CREATOR = new Parcelable.Creator<Source>() {

        @Override
        public Source createFromParcel(Parcel source) {
            // Reads follow the write order, which matches the constructor's order: label comes
            // before mimeType.
            return new Source(source.readInt(), source.readLong(), source.readString(), source.readString(),
                    source.readInt(), source.readString(), source.readString(), source.readInt(), source.readInt());
        }

        @Override
        public Source[] newArray(int size) {
            return new Source[size];
        }

    };
    private int    sourceId;
    private long   size;
    private String localPath;
    private String mimeType;
    private int    quality;
    private String label;
    private String remoteUrl;
    private int    priority;
    private int    timeout;

    /**
     * Four String parameters appear here, so swapped string arguments still compile. Only their
     * positions tell localPath, label, mimeType and remoteUrl apart, and none is checked for null.
     */
    public Source(int sourceId, long size, String localPath, String label, int quality, String mimeType,
            String remoteUrl, int priority, int timeout)

    {
        this.sourceId = sourceId;
        this.size = size;
        this.localPath = localPath;
        this.label = label;
        this.quality = quality;
        this.mimeType = mimeType;
        this.remoteUrl = remoteUrl;
        this.priority = priority;
        // -1 falls back to 12
        this.timeout = (timeout == -1) ? 12 : timeout;
    }

    public int getPriority() {
        return priority;
    }

    public int getQuality() {
        return quality;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getSourceId() {
        return sourceId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(sourceId);
        parcel.writeLong(size);
        parcel.writeString(localPath);
        parcel.writeString(label);
        parcel.writeInt(quality);
        parcel.writeString(mimeType);
        parcel.writeString(remoteUrl);
        parcel.writeInt(priority);
        // timeout is written after the constructor's adjustment, so a Source built with -1 parcels
        // 12 and reads back as 12. Any other value, 0 or negative included, passes through
        // unchanged.
        parcel.writeInt(timeout);
    }

}
