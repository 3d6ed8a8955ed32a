/*
 * Holds one saved position within a URL-addressed item, along with its label, path, note,
 * thumbnail, tag and version, and passes it between Android components as a Parcelable.
 * writeToParcel, the CREATOR and the constructor all use the same nine-field order, so the CREATOR
 * can feed each read straight into the constructor. Changing that order in one place without the
 * other two scrambles the restored fields.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Bookmark implements Parcelable {

    private int position;
    private int length;
    private int version;
    private String label;
    private String path;
    private String note;
    private String url;
    private String thumbnail;
    private String tag;

    /**
     * Only position, tag and version have setters, so every other field is fixed once this
     * constructor runs.
     */
    public Bookmark(String url, String label, String path, int position, int length, String note, String thumbnail, String tag, int version) { this.url = url; this.label = label; this.path = path; this.position = position; this.length = length; this.note = note; this.thumbnail = thumbnail; this.tag = tag; this.version = version; }

    public void setVersion(int version) { this.version = version; }
    public void setTag(String tag) { this.tag = tag; }

    /**
     * Returns true only when url is neither null nor zero-length and length is at least 1; a
     * length of 0 or below is invalid.
     */
    public boolean isValid() { return !TextUtils.isEmpty(url) && length > 0; }
    /**
     * Requires exactly the same runtime class, so a subclass instance never matches. After that,
     * only the url strings are compared, ignoring position, label and every other field.
     */
    public boolean isSameUrl(Object obj) { if (obj == null || obj.getClass() != getClass()) return false; else return url.equals(((Bookmark)obj).url); }

    @Override public int describeContents() { return 0; }
    /**
     * Writes in constructor parameter order, with the two ints position and length placed between
     * path and note, exactly as the CREATOR reads them back.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url); dest.writeString(label); dest.writeString(path);
        dest.writeInt(position); dest.writeInt(length); dest.writeString(note); dest.writeString(thumbnail); dest.writeString(tag); dest.writeInt(version);
    }

    public String getPath() { return path; }
    public String getLabel() { return label; }
    public String getNote() { return note; }
    public String getTag() { return tag; }
    public String getUrl() { return url; }
    public String getThumbnail() { return thumbnail; }
    public int getVersion() { return version; }
    public int getLength() { return length; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public static final Parcelable.Creator<Bookmark> CREATOR = new Parcelable.Creator<Bookmark>() {
        // Java evaluates arguments left to right, so each read lands on the constructor parameter
        // in the position writeToParcel wrote it.
        @Override public Bookmark createFromParcel(Parcel pc) { return new Bookmark(pc.readString(), pc.readString(), pc.readString(), pc.readInt(), pc.readInt(), pc.readString(), pc.readString(), pc.readString(), pc.readInt()); }
        @Override public Bookmark[] newArray(int size) { return new Bookmark[size]; }
    };
}
