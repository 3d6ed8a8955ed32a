/*
 * Holds one named, keyed entry with display attributes (icon, color, summary, group) and three
 * integers (order, count, rank), and passes it between Android components as a Parcelable.
 * writeToParcel, the CREATOR and the nine-argument constructor use the same field order, so a
 * change to one must be mirrored in the other two.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PrefHelper implements Parcelable {

    private int count;
    private int rank;
    private int order;
    private String name;
    private String key;
    private String icon;
    private String summary;
    private String color;
    private String group;

    /**
     * name and key have no setters, so their values are fixed here; the other seven fields can
     * change later.
     */
    public PrefHelper(String name, int order, String key, int count, String icon, String color, String summary, String group, int rank) { this.name = name; this.order = order; this.key = key; this.count = count; this.icon = icon; this.color = color; this.summary = summary; this.group = group; this.rank = rank; }

    /**
     * Leaves every string null and every int zero until setters run. name and key stay null,
     * because nothing else assigns them.
     */
    public PrefHelper() { }

    @Override public int describeContents() { return 0; }

    public void setRank(int rank) { this.rank = rank; }
    public void setCount(int count) { this.count = count; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setSummary(String summary) { this.summary = summary; }
    public void setColor(String color) { this.color = color; }
    public void setGroup(String group) { this.group = group; }
    public void setOrder(int order) { this.order = order; }

    public int getRank() { return rank; }
    public String getName() { return name; }
    public String getKey() { return key; }
    public int getCount () { return count; }
    public String getIcon() { return icon; }
    public String getSummary() { return summary; }
    public String getColor() { return color; }
    public String getGroup() { return group; }
    public int getOrder() { return order; }

    public static final Parcelable.Creator<PrefHelper> CREATOR = new Parcelable.Creator<PrefHelper>() {
        // Arguments are evaluated left to right, so each read lands on the constructor parameter
        // in the position writeToParcel wrote it.
        @Override public PrefHelper createFromParcel(Parcel pc) { return new PrefHelper(pc.readString(), pc.readInt(), pc.readString(), pc.readInt(), pc.readString(), pc.readString(), pc.readString(), pc.readString(), pc.readInt()); }
        @Override public PrefHelper[] newArray(int size) { return new PrefHelper[size]; }
    };

    /**
     * Writes in the order name, order, key, count, icon, color, summary, group, rank. Parcel
     * carries a null string through writeString and back through readString as null.
     */
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeString(name); dest.writeInt(order); dest.writeString(key); dest.writeInt(count); dest.writeString(icon); dest.writeString(color); dest.writeString(summary); dest.writeString(group); dest.writeInt(rank); }
}
