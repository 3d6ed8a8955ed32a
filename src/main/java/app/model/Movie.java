/*
 * Describes a movie entry and parcels it, nested objects included, so it can cross Android
 * component boundaries. The entry holds text metadata, a TagLists, a list of Source entries, an
 * optional MediaFile and several numbers. addSource keeps sources unique and removeSource deletes
 * them, both matching on sourceId and mimeType. New objects take their two interval strings from
 * MovieShareApplication settings, while reset clears everything to empty values instead.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class Movie implements Parcelable {

    public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>() {

        @Override
        public Movie createFromParcel(Parcel parcel) {
            // The first six fields are read into locals before the constructor call and the rest
            // inline as arguments. Both follow writeToParcel's order, and left-to-right argument
            // evaluation keeps the inline reads in sequence.
            String name = parcel.readString();
            String author = parcel.readString();
            int year = parcel.readInt();
            // A tags value written as null comes back as null here; otherwise TagLists' own
            // CREATOR rebuilds the object.
            TagLists tags = parcel.<TagLists> readParcelable(TagLists.class.getClassLoader());
            String cast = parcel.readString();
            ArrayList<Source> sources = new ArrayList<>();
            // Source's own class loader is passed so readList can find Source in every process;
            // the reads after this one depend on it consuming exactly
            // what writeList wrote.
            parcel.readList(sources, Source.class.getClassLoader());
            return new Movie(name, author, year, tags, cast, sources,
                    parcel.readString(), parcel.readString(),
                    parcel.<MediaFile> readParcelable(MediaFile.class.getClassLoader()),
                    parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString(),
                    parcel.readLong(), parcel.readString());

        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }

    };
    private String                name;
    private String                author;
    private int                   year;
    private TagLists              tags;
    private String                cast;
    private String                posterUrl;
    private String                synopsis;
    private ArrayList<Source>     sources;
    private String                updateInterval;
    private String                expiryInterval;
    private MediaFile             file;
    private int                   quality;
    private int                   rating;
    private String                language;
    private String                country;
    private long                  timestamp;

    public Movie() {
        this.name = "";
        this.author = "";
        this.year = 0;
        // tags starts null here, whereas reset installs a TagLists of four null lists, so callers
        // of getTags have to handle both.
        this.tags = null;
        this.cast = "";
        this.posterUrl = "";
        this.synopsis = "";
        this.sources = new ArrayList<>();
        // Needs MovieShareApplication.getInstance() to return an instance, otherwise this line
        // throws NullPointerException. The getInt result, with 432000 or 1296000 passed as the
        // default, is turned into a String by concatenation with "".
        this.updateInterval = MovieShareApplication.getInstance().getInt("para4", 432000) + "";
        this.expiryInterval = MovieShareApplication.getInstance().getInt("para5", 1296000) + "";
        this.file = null;
        this.quality = 0;
        this.rating = 0;
        this.language = "";
        this.country = "";
        this.timestamp = 0;
    }

    /**
     * Only CREATOR calls this constructor. Its parameters follow the parcel order, not the field
     * declaration order, which puts posterUrl after file and synopsis last.
     */
    private Movie(String name, String author, int year, TagLists tags, String cast, ArrayList<Source> sources,
            String updateInterval, String expiryInterval, MediaFile file, String posterUrl, int quality, int rating,
            String language, String country, long timestamp, String synopsis)

    {
        super();
        this.name = name;

        this.author = author;
        this.year = year;
        this.tags = tags;
        this.cast = cast;
        this.posterUrl = posterUrl;
        this.synopsis = synopsis;
        this.sources = sources;
        this.updateInterval = updateInterval;
        this.expiryInterval = expiryInterval;

        this.file = file;

        this.quality = quality;
        this.rating = rating;
        this.language = language;
        this.country = country;
        this.timestamp = timestamp;
    }

    public void setFile(MediaFile file) {
        this.file = file;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }


    public void setUpdateInterval(String updateInterval) {
        this.updateInterval = updateInterval;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setExpiryInterval(String expiryInterval) {
        this.expiryInterval = expiryInterval;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    /**
     * Keeps sources free of duplicates by the same rule as containsSource: equal sourceId and
     * equal mimeType.
     */
    public void addSource(Source source) {
        if (containsSource(source)) {
            return;
        }
        sources.add(source);
    }

    /**
     * Unlike the no-arg constructor, reset does not read the application settings: both interval
     * strings become "" and tags becomes a non-null TagLists whose four lists are null. The
     * sources list is replaced, not cleared, so a list obtained earlier through getSources keeps
     * its entries.
     */
    public void reset() {
        name = "";
        author = "";
        year = 0;
        tags = new TagLists(null, null, null, null);
        cast = "";
        posterUrl = "";
        synopsis = "";
        sources = new ArrayList<>();
        updateInterval = "";
        expiryInterval = "";
        file = null;
        quality = 0;
        rating = 0;
        language = "";
        country = "";
        timestamp = 0L;
    }

    public String getCast() {
        return cast;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSynopsis() {
        return synopsis;
    }

    /**
     * The live list is returned, so items added through it skip addSource's duplicate check.
     */
    public ArrayList<Source> getSources() {
        return sources;
    }
    
    public TagLists getTags() {
        return tags;
    }

    public MediaFile getFile() {
        return file;
    }

    public int getQuality() {
        return quality;
    }

    public String getUpdateInterval() {
        return updateInterval;
    }

    public String getLanguage() {
        return language;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public int getYear() {
        return year;
    }

    public String getExpiryInterval() {
        return expiryInterval;
    }


    public String getCountry() {
        return country;
    }

    public int getRating() {
        return rating;
    }

    /**
     * A match needs the same sourceId and an equal mimeType; an existing entry with a null
     * mimeType throws NullPointerException here.
     */
    public boolean containsSource(Source source) {
        if (sources.size() <= 0) {
            return false;
        }
        for (Source s : sources) {
            // sourceId is an int compared with ==, while mimeType uses equals, so matching is
            // case-sensitive: "video/mp4" and "Video/MP4" count as different sources.
            if (s.getSourceId() == source.getSourceId() && s.getMimeType().equals(source.getMimeType())) {

                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first entry that passes the sourceId and mimeType test, and throws on a
     * null mimeType just like containsSource. Duplicates placed through setSources or getSources
     * keep their later copies.
     */
    public void removeSource(Source source) {
        int size = sources.size();
        if (size <= 0) {
            return;
        }
        boolean hasSource = false;
        int i = 0;
        for (; i < size; i++) {
            Source s = sources.get(i);
            if (s.getSourceId() == source.getSourceId() && s.getMimeType().equals(source.getMimeType())) {
                hasSource = true;
                break;
            }
        }
        // After a miss the loop leaves i equal to size, so remove(i) would throw
        // IndexOutOfBoundsException. The flag limits removal to an index where a match stopped the
        // loop.
        if (hasSource) {
            sources.remove(i);
        }
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        parcel.writeString(name);
        parcel.writeString(author);
        parcel.writeInt(year);
        // writeParcelable records the class name before the data, so a null tags or file is
        // written as a null marker. Otherwise the nested object's own writeToParcel runs.
        parcel.writeParcelable(tags, flag);
        parcel.writeString(cast);
        parcel.writeList(sources);
        parcel.writeString(updateInterval);
        parcel.writeString(expiryInterval);
        parcel.writeParcelable(file, flag);
        parcel.writeString(posterUrl);
        parcel.writeInt(quality);
        parcel.writeInt(rating);
        parcel.writeString(language);
        parcel.writeString(country);
        parcel.writeLong(timestamp);
        parcel.writeString(synopsis);

    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setSources(ArrayList<Source> sources) {
        this.sources = sources;
    }

    public void setTags(TagLists tags) {
        this.tags = tags;
    }


}
