/*
 * Groups four string lists (genres, actors, keywords and languages) and parcels them in that order
 * as Parcel lists. The constructor stores the given list objects and the getters return them, so a
 * change made through any holder is seen by all.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TagLists implements Parcelable {

    public static final Parcelable.Creator<TagLists> CREATOR = new Parcelable.Creator<TagLists>() {
        @Override
        public TagLists createFromParcel(Parcel source) {
            List<String> genres = new ArrayList<String>();
            // String elements need no class loader, so null is passed. Each read fills a fresh
            // ArrayList, so a list written as null comes back empty rather than null.
            source.readList(genres, null);
            List<String> actors = new ArrayList<String>();
            source.readList(actors, null);
            List<String> keywords = new ArrayList<String>();
            source.readList(keywords, null);
            List<String> languages = new ArrayList<String>();
            source.readList(languages, null);
            return new TagLists(genres, actors, keywords, languages);
        }

        @Override
        public TagLists[] newArray(int size) {
            return new TagLists[size];
        }
    };
    private List<String> genres;
    private List<String> actors;
    private List<String> keywords;
    private List<String> languages;

    public TagLists(List<String> genres, List<String> actors, List<String> keywords, List<String> languages) {
        this.genres = genres;
        this.actors = actors;
        this.keywords = keywords;
        this.languages = languages;
    }

    public List<String> getActors() {
        return actors;
    }

    public List<String> getGenres() {
        return genres;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList accepts null and records it, so the TagLists(null, null, null, null) built by
        // Movie.reset can still be parceled.
        dest.writeList(genres);
        dest.writeList(actors);
        dest.writeList(keywords);
        dest.writeList(languages);
    }
}
