/*
 * Pairs a text with an int position and parcels them as text, then position. Only position can
 * change after construction, through setPosition.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Marker implements Parcelable {

    public static final Parcelable.Creator<Marker> CREATOR = new Parcelable.Creator<Marker>() {

        @Override
        public Marker createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so readString has to come before readInt here
            // to mirror writeToParcel.
            return new Marker(source.readString(), source.readInt());
        }

        @Override
        public Marker[] newArray(int size) {
            return new Marker[size];
        }
    };
    private String text;
    private int    position;

    public Marker(String text, int position) {
        super();
        this.text = text;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(text);
        parcel.writeInt(position);
    }
}
