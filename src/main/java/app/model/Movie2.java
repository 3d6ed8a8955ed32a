/*
 * Holds one movie entry's descriptive metadata (titles, poster and media URLs, codec, dimensions)
 * together with its transfer bookkeeping (state, progress, retries, error code, timestamps), and
 * carries it between Android components as a Parcelable. The no-argument constructor fills every
 * parcelled field with an empty or default value, reading the two cache TTL strings from
 * application settings. The long constructor is what the CREATOR uses to rebuild an instance.
 * writeToParcel, createFromParcel and the long constructor share a single field order, so adding
 * or moving a field means changing all three together. The attached TransferObserver and the route
 * value live only in memory and are lost on a parcel round trip.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;

import java.util.ArrayList;

import quadedex.apps.movieshareplus.application.MovieShareApplication;

public class Movie2 implements Parcelable {

    /**
     * Returns the observer attached through setTransfer, or null if none was attached on this
     * instance; it is never restored from a parcel.
     */
    public TransferObserver getTransfer() {
        return transfer;
    }

    public void setTransfer(TransferObserver transfer) {
        this.transfer = transfer;
    }

    /**
     * In-memory link to the AWS S3 TransferUtility observer for this entry's transfer. Neither
     * constructor sets it and writeToParcel skips it, so a copy rebuilt by the CREATOR starts with
     * null.
     */
    private TransferObserver transfer;

    /**
     * Descriptive text fields, each parcelled with writeString; the no-argument constructor starts
     * them as zero-length strings rather than null.
     */
    private String title;
    private String originalTitle;
    private String year;
    private String posterUrl;
    private int rating;
    private String filePath;
    private String streamUrl;
    /**
     * The cache lifetimes are kept as decimal strings, not ints. The no-argument constructor
     * builds them by concatenating a configured int onto a zero-length string, and they travel
     * through the parcel with writeString.
     */
    private String shortCacheTtl;
    private String longCacheTtl;
    private int viewCount;

    /**
     * Parcelled and restored like the other ints; it is zero after default construction.
     */
    private int sequence;
    /**
     * The upload route (para109) in use when the task was first stored. It is not written to the
     * parcel.
     */
    private int route;

    private String subtitleUrl;
    private String summaryText;
    private int width;
    private int height;

    /**
     * Starts at 1 under the no-argument constructor; the long constructor takes whatever value the
     * caller or the parcel supplies.
     */
    private int state;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Transfer bookkeeping. The no-argument constructor sets the counters and both timestamps to
     * zero and errorCode to -1. lastModified and startTime are longs written with writeLong; the
     * rest go through writeInt.
     */
    private int progress;
    private int downloadedBytes;
    private int retries;
    private long lastModified;
    private int errorCode;
    private int attempts;
    private long startTime;

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriginalTitle() {
        return originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        this.originalTitle = originalTitle;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    private int viewMode;

    public int getViewMode() {
        return viewMode;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    private int sourceType;

    /**
     * Lists are stored by reference. setTags, setGenres, setChapters and the long constructor keep
     * the caller's list, and the getters return that same list, so an edit made through either
     * side changes this object.
     */
    private ArrayList<String> tags;
    private ArrayList<String> genres;

    private String videoUrl;
    private String audioUrl;
    private String subtitleLang;
    private String thumbnailUrl;
    private String backdropUrl;
    /**
     * Media stream properties; all three ints default to zero and carry no unit in this class.
     */
    private int audioChannels;
    private int frameRate;
    private int sampleRate;
    private String language;
    /**
     * Parcelled as the int 1 or 0, because createFromParcel treats only an exact 1 as true.
     */
    private boolean favorite;

    /**
     * mode defaults to 3 and priority to 0 under the no-argument constructor.
     */
    private int mode;
    private int priority;

    private int sortIndex;

    public int getEndOffset() {
        return endOffset;
    }

    public void setEndOffset(int endOffset) {
        this.endOffset = endOffset;
    }

    /**
     * Both offsets default to zero, and this class does not enforce any ordering between them.
     */
    private int startOffset;
    private int endOffset;

    /**
     * chapterIndex is stored independently of the list, so this class never checks it against
     * chapters.size().
     */
    private ArrayList<Source> chapters;
    private int chapterIndex;

    /**
     * Request strings parcelled with writeString; both are zero-length after default construction.
     */
    private String cookie;
    private String referer;

    private String codec;
    private String container;

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private int orientation;

    /**
     * Defaults to 4113 under the no-argument constructor. The flags parameter of writeToParcel
     * shadows this field, which is why that method writes this.flags.
     */
    private int flags;

    /**
     * Returns the live list, not a copy, so adding to it changes what writeToParcel later writes.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * Starts a fresh entry: strings are zero-length, lists are new and empty, and numbers are zero
     * except state 1, errorCode -1, flags 4113 and mode 3. It dereferences
     * MovieShareApplication.getInstance(), so the application singleton must be available whenever
     * this constructor runs.
     */
    public Movie2() {
        title = "";
        originalTitle = "";
        year = "";
        posterUrl = "";
        rating = 0;
        filePath = "";
        streamUrl = "";
        // The int returned by getInt for key para4, called with 432000 as its second argument,
        // becomes decimal text through concatenation; a returned 432000 is stored as "432000".
        shortCacheTtl = "" + MovieShareApplication.getInstance().getInt("para4", 432000);
        // Same conversion for key para5, with 1296000 as the second argument to getInt.
        longCacheTtl = "" + MovieShareApplication.getInstance().getInt("para5", 1296000);
        viewCount = 0;
        sequence = 0;
        subtitleUrl = "";
        summaryText = "";
        width = 0;
        height = 0;
        state = 1;
        progress = 0;
        downloadedBytes = 0;
        retries = 0;
        lastModified = 0;
        errorCode = -1;
        attempts = 0;
        startTime = 0;
        flags = 4113;
        // Fresh lists mean getTags, getGenres and getChapters return an empty list rather than
        // null on a default-built entry.
        tags = new ArrayList<>();
        genres = new ArrayList<>();
        mode = 3;
        chapters = new ArrayList<>();
        chapterIndex = 0;
        sourceType = 0;
        viewMode = 0;
        orientation = 0;
        cookie = "";
        referer = "";
        startOffset = 0;
        endOffset = 0;
        codec = "";
        container = "";
        videoUrl = "";
        audioUrl = "";
        subtitleLang = "";
        thumbnailUrl = "";
        backdropUrl = "";
        audioChannels = 0;
        frameRate = 0;
        sampleRate = 0;
        language = "";
        favorite = false;
        priority = 0;
        sortIndex = 0;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getBackdropUrl() {
        return backdropUrl;
    }

    public void setBackdropUrl(String backdropUrl) {
        this.backdropUrl = backdropUrl;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getShortCacheTtl() {
        return shortCacheTtl;
    }

    public void setShortCacheTtl(String shortCacheTtl) {
        this.shortCacheTtl = shortCacheTtl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ArrayList<Source> getChapters() {
        return chapters;
    }

    public void setChapters(ArrayList<Source> chapters) {
        this.chapters = chapters;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getSubtitleLang() {
        return subtitleLang;
    }

    public void setSubtitleLang(String subtitleLang) {
        this.subtitleLang = subtitleLang;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getContainer() {
        return container;
    }

    public void setContainer(String container) {
        this.container = container;
    }

    public String getLongCacheTtl() {
        return longCacheTtl;
    }

    public void setLongCacheTtl(String longCacheTtl) {
        this.longCacheTtl = longCacheTtl;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public ArrayList<String> getGenres() {
        return genres;
    }

    public void setGenres(ArrayList<String> genres) {
        this.genres = genres;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(int downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public void setStartOffset(int startOffset) {
        this.startOffset = startOffset;
    }

    /**
     * Assigns every parcelled field directly from its argument, with no defaults or checks, so
     * null strings or lists pass through unchanged. route and transfer are left at 0 and null. The
     * CREATOR calls this with its arguments in exactly the parcel order.
     */
    public Movie2(String mTitle, String originalTitle, String mYear, String mPosterUrl, int mRating,
                  String filePath, String streamUrl, String cacheTtl, String longCacheTtl, int viewCount,
                  int sequence, String subtitleUrl, String summaryText, int width, int height, int state,
                  int progress, int downloadedBytes, int mRetries, long lastModified, int mErrorCode,
                  int attempts, long startTime, int flags, ArrayList<String> tags, ArrayList<String> mGenres, int mode,
                  ArrayList<Source> chapters, int chapterIndex, int sType, int viewMode, int orientation, String cookie, String referer,
                  int startOffset, int endOffset, String codec, String container, String videoUrl, String audioUrl, String subtitleLang,
                  String thumbnailUrl,  String backdropUrl, int audioChannels, int frameRate, int sampleRate, String language,
                  boolean favorite, int priority, int sortIndex) {
        this.title = mTitle;
        this.originalTitle = originalTitle;
        this.year = mYear;
        this.posterUrl = mPosterUrl;
        this.rating = mRating;
        this.filePath = filePath;
        this.streamUrl = streamUrl;
        // The parameter named cacheTtl feeds shortCacheTtl; longCacheTtl comes from the next
        // parameter.
        this.shortCacheTtl = cacheTtl;
        this.longCacheTtl = longCacheTtl;
        this.viewCount = viewCount;
        this.sequence = sequence;
        this.subtitleUrl = subtitleUrl;
        this.summaryText = summaryText;
        this.width = width;
        this.height = height;
        this.state = state;
        this.progress = progress;
        this.downloadedBytes = downloadedBytes;
        this.retries = mRetries;
        this.lastModified = lastModified;
        this.errorCode = mErrorCode;
        this.attempts = attempts;
        this.startTime = startTime;
        this.flags = flags;
        this.tags = tags;
        this.genres = mGenres;
        this.mode = mode;
        this.chapters = chapters;
        this.chapterIndex = chapterIndex;
        this.sourceType = sType;
        this.viewMode = viewMode;
        this.orientation = orientation;
        this.cookie = cookie;
        this.referer = referer;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.codec = codec;
        this.container = container;
        this.videoUrl = videoUrl;
        this.audioUrl = audioUrl;
        this.subtitleLang = subtitleLang;
        this.thumbnailUrl = thumbnailUrl;
        this.backdropUrl = backdropUrl;
        this.audioChannels = audioChannels;
        this.frameRate = frameRate;
        this.sampleRate = sampleRate;
        this.language = language;
        this.favorite = favorite;
        this.priority = priority;
        this.sortIndex = sortIndex;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Returns 0 unless setRoute has been called on this same instance.
     */
    public int getRoute() {
        return route;
    }

    public void setRoute(int route) {
        this.route = route;
    }

    /**
     * Returns 0 because none of the parcelled fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 50 values in a fixed order that createFromParcel reads back one for one; the observer
     * and route are not among them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(originalTitle);
        dest.writeString(year);
        dest.writeString(posterUrl);
        dest.writeInt(rating);
        dest.writeString(filePath);
        dest.writeString(streamUrl);
        dest.writeString(shortCacheTtl);
        dest.writeString(longCacheTtl);
        dest.writeInt(viewCount);
        dest.writeInt(sequence);
        dest.writeString(subtitleUrl);
        dest.writeString(summaryText);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(state);
        dest.writeInt(progress);
        dest.writeInt(downloadedBytes);
        dest.writeInt(retries);
        // Written as a long; reading it back with readInt would shift every later field out of
        // step.
        dest.writeLong(lastModified);
        dest.writeInt(errorCode);
        dest.writeInt(attempts);
        dest.writeLong(startTime);
        // The this. prefix is needed because the parameter flags shadows the field; without it the
        // Parcelable write flags would be stored instead.
        dest.writeInt(this.flags);
        // writeList records each element's type along with its value, which is why the matching
        // readList is given a class loader.
        dest.writeList(tags);
        dest.writeList(genres);
        dest.writeInt(mode);
        // Chapters are written as a generic list; reading them back needs Source's class
        // loader.
        dest.writeList(chapters);
        dest.writeInt(chapterIndex);
        dest.writeInt(sourceType);
        dest.writeInt(viewMode);
        dest.writeInt(orientation);
        dest.writeString(cookie);
        dest.writeString(referer);
        dest.writeInt(startOffset);
        dest.writeInt(endOffset);
        dest.writeString(codec);
        dest.writeString(container);
        dest.writeString(videoUrl);
        dest.writeString(audioUrl);
        dest.writeString(subtitleLang);
        dest.writeString(thumbnailUrl);
        dest.writeString(backdropUrl);
        dest.writeInt(audioChannels);
        dest.writeInt(frameRate);
        dest.writeInt(sampleRate);
        dest.writeString(language);
        // Booleans go through the parcel as an int: 1 for true, 0 for false.
        dest.writeInt(favorite ? 1 : 0);
        dest.writeInt(priority);
        dest.writeInt(sortIndex);
    }

    public static final Parcelable.Creator<Movie2> CREATOR = new Parcelable.Creator<Movie2>() {
        @Override
        public Movie2 createFromParcel(Parcel in) {
            // Every read must match writeToParcel's order and type exactly. Each value is held in
            // a local and then passed as one constructor call.
            String title = in.readString();
            String originalTitle = in.readString();
            String year = in.readString();
            String posterUrl = in.readString();
            int mRating = in.readInt();
            String filePath = in.readString();
            String streamUrl = in.readString();
            String shortCacheTtl = in.readString();
            String longCacheTtl = in.readString();
            int viewCount = in.readInt();
            int mSequence = in.readInt();
            String subtitleUrl = in.readString();
            String summaryText = in.readString();
            int width = in.readInt();
            int height = in.readInt();
            int state = in.readInt();
            int progress = in.readInt();
            int downloadedBytes = in.readInt();
            int retries = in.readInt();
            long lastModified = in.readLong();
            int errorCode = in.readInt();
            int attempts = in.readInt();
            long mStartTime = in.readLong();
            // This local holds the stored field value, not the Parcelable flags argument seen in
            // writeToParcel.
            int flags = in.readInt();
            ArrayList<String> tags = new ArrayList<>();
            // readList appends into the fresh list; String's class loader is enough for string
            // elements.
            in.readList(tags, String.class.getClassLoader());
            ArrayList<String> mGenres = new ArrayList<>();
            in.readList(mGenres, String.class.getClassLoader());
            int mode = in.readInt();
            ArrayList<Source> chapters = new ArrayList<>();
            // Uses Source's class loader so that parcelled chapter elements can be rebuilt.
            in.readList(chapters, Source.class.getClassLoader());
            int chapterIndex = in.readInt();
            int sourceType = in.readInt();
            int viewMode = in.readInt();
            int orientation = in.readInt();
            String cookie = in.readString();
            String referer = in.readString();
            int startOffset = in.readInt();
            int endOffset = in.readInt();
            String codec = in.readString();
            String container = in.readString();
            String videoUrl = in.readString();
            String audioUrl = in.readString();
            String subtitleLang = in.readString();
            String thumbnailUrl = in.readString();
            String backdropUrl = in.readString();
            int audioChannels = in.readInt();
            int frameRate = in.readInt();
            int sampleRate = in.readInt();
            String language = in.readString();
            // Only an exact 1 becomes true; any other int read here gives false.
            boolean favorite = in.readInt() == 1;
            int priority = in.readInt();
            int sortIndex = in.readInt();

            // Arguments follow the long constructor's parameter order, which is also the read
            // order; route and transfer are not restored.
            return new Movie2(title, originalTitle, year, posterUrl, mRating, filePath, streamUrl,
                    shortCacheTtl, longCacheTtl, viewCount, mSequence, subtitleUrl, summaryText,
                    width, height, state, progress, downloadedBytes, retries, lastModified, errorCode,
                    attempts, mStartTime, flags, tags, mGenres, mode, chapters, chapterIndex, sourceType,
                    viewMode, orientation, cookie, referer, startOffset, endOffset, codec, container,
                    videoUrl, audioUrl, subtitleLang, thumbnailUrl, backdropUrl, audioChannels,
                    frameRate, sampleRate, language, favorite, priority, sortIndex);
        }

        @Override
        public Movie2[] newArray(int size) {
            // Every slot starts as null; Parcel fills the slots when it reads arrays of Movie2.
            return new Movie2[size];
        }
    };

}
