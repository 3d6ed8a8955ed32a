/*
 * Holds an indexed link with a title, URL and subtitle that Android can pass between components in
 * a Parcel. writeToParcel and CREATOR must agree field by field in the order index, title, url,
 * subtitle. Any new field has to be written and read at the same position in both.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Link implements Parcelable {

    public static final Parcelable.Creator<Link> CREATOR = new Parcelable.Creator<Link>() {

        @Override
        public Link createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the three readString calls fill title,
            // url and subtitle in the order writeToParcel wrote them.
            return new Link(source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString());
        }

        @Override
        public Link[] newArray(int size) {
            return new Link[size];
        }

    };
    private String url;
    private int    index;
    private String title;
    private String subtitle;

    public Link(int index, String title, String url, String subtitle)

    {
        this.index = index;
        this.title = title;
        this.url = url;
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeInt(index);
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeString(subtitle);
    }


}
