/*
 * Parcelable record of one media item: path, title, size, format, dimensions, rating, stream
 * parts, track lists, timestamps and a favorite flag. writeToParcel and CREATOR must write and
 * read the same fields in the same order. Parcelling leaves out key and countText, so they are
 * null after a round trip. copyFrom and the setters store the given list references rather than
 * new lists, so any later change to such a list is seen by every holder.
 */
package movie;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask implements Parcelable {
	/**
	 * Both timestamps stay 0 for a task built with the no-arg constructor until the setters or
	 * copyFrom fill them.
	 */
	private long createdTime = 0;
	private long modifiedTime = 0;

	/**
	 * Reads the fields in the exact order writeToParcel writes them. A field added, removed or
	 * moved on one side only shifts every later read and yields wrong values.
	 */
	public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
		@Override
		public DownloadTask createFromParcel(final Parcel parcelData) {
			String filePath = parcelData.readString();
			String filename = parcelData.readString();
			long fileSize = parcelData.readLong();
			float mediaRating = parcelData.readFloat();
			int width = parcelData.readInt();
			String mimeType = parcelData.readString();
			// The lists are filled into new ArrayLists, so the unparcelled task does not share
			// lists with the task that was written.
			ArrayList<TaskPart> streams = new ArrayList<TaskPart>();
			parcelData.readList(streams, null);
			String subtitle = parcelData.readString();
			ArrayList<String> audioTracks = new ArrayList<String>();
			parcelData.readList(audioTracks, null);
			ArrayList<String> videoTracks = new ArrayList<String>();
			parcelData.readList(videoTracks, null);
			ArrayList<String> chapters = new ArrayList<String>();
			parcelData.readList(chapters, null);
			ArrayList<String> thumbnails = new ArrayList<String>();
			parcelData.readList(thumbnails, null);
			int height = parcelData.readInt();
			int rotation = parcelData.readInt();
			int totalFrames = parcelData.readInt();
			long dateCreated = parcelData.readLong();
			long dateModified = parcelData.readLong();
			int orientation = parcelData.readInt();
			// The flag travels as an int: 1 reads as true, and any other value reads as false.
			boolean isFavorite = parcelData.readInt() == 1;

			// Goes through the private all-fields constructor, which is the only way to set every
			// parcelled field at once.
			DownloadTask task = new DownloadTask(filePath, filename, fileSize, mediaRating, width, mimeType, streams,
					subtitle, audioTracks, videoTracks, chapters, thumbnails, height, rotation, totalFrames,
					dateCreated, dateModified, orientation, isFavorite);
			return task;
		}

		@Override
		public DownloadTask[] newArray(final int size) {
			return new DownloadTask[size];
		}
	};
	/**
	 * Declared as ArrayList rather than List because getStreams, setStreams and CREATOR all use
	 * the concrete type.
	 */
	private ArrayList<TaskPart> streams;
	private List<String> audioTracks;
	private List<String> videoTracks;
	private List<String> thumbnails;
	private List<String> chapters;
	private String subtitle;
	private int totalFrames;
	private String title;
	private int orientation;
	private String path;
	private long size;
	private String format;
	private int height;
	private int width;
	private int rotation;
	private float rating;
	private boolean favorite;
	/** Not parcelled: the share's key and the count text of the download reply. */
	private String key;
	private String countText;

	/**
	 * Leaves strings and lists null and numbers 0. Callers fill the fields through the setters or
	 * copyFrom.
	 */
	public DownloadTask() {

	}

	/**
	 * Used only by CREATOR. It stores each list as given, without copying it.
	 */
	private DownloadTask(final String filePath, final String videoTitle, final long videoSize,
			final float videoRating, final int videoWidth, final String mediaFormat, final ArrayList<TaskPart> mediaStreams,
			final String subtitleTrack, final List<String> audioList, final List<String> videoList, final List<String> chapterList,
			final List<String> thumbnailList, final int videoHeight, final int videoRotation, final int frameCount,
			final long dateCreated, final long dateModified, final int imageOrientation, final boolean isFavorite) {
		this.path = filePath;
		this.title = videoTitle;
		this.size = videoSize;
		this.rating = videoRating;
		this.width = videoWidth;
		this.format = mediaFormat;
		this.streams = mediaStreams;
		this.subtitle = subtitleTrack;
		this.audioTracks = audioList;
		this.videoTracks = videoList;
		this.chapters = chapterList;
		this.thumbnails = thumbnailList;
		this.height = videoHeight;
		this.rotation = videoRotation;
		this.totalFrames = frameCount;
		this.createdTime = dateCreated;
		this.modifiedTime = dateModified;
		this.orientation = imageOrientation;
		this.favorite = isFavorite;
	}

	public void setPath(final String filePath) {
		this.path = filePath;
	}

	public void setVideoTracks(final List<String> videoList) {
		this.videoTracks = videoList;
	}

	public void setAudioTracks(final List<String> audioList) {
		this.audioTracks = audioList;
	}

	public void setOrientation(final int imageOrientation) {
		this.orientation = imageOrientation;
	}

	public void setTitle(final String videoTitle) {
		this.title = videoTitle;
	}

	public void setSubtitle(final String subtitleTrack) {
		this.subtitle = subtitleTrack;
	}

	public void setCreatedTime(final long dateCreated) {
		this.createdTime = dateCreated;
	}

	public void setModifiedTime(final long dateModified) {
		this.modifiedTime = dateModified;
	}

	public void setRating(final float videoRating) {
		this.rating = videoRating;
	}

	public void setRotation(final int videoRotation) {
		this.rotation = videoRotation;
	}

	public void setWidth(final int videoWidth) {
		this.width = videoWidth;
	}

	public void setThumbnails(final List<String> thumbnailList) {
		this.thumbnails = thumbnailList;
	}

	public void setChapters(final List<String> chapterList) {
		this.chapters = chapterList;
	}

	public void setFormat(final String mediaFormat) {
		this.format = mediaFormat;
	}

	/**
	 * 0 reports no special contents such as file descriptors inside the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Copies every parcelled field from source but neither key nor countText. The lists are shared
	 * with source, not duplicated. A null source throws NullPointerException at the first getter
	 * call.
	 */
	public void copyFrom(final DownloadTask source) {
		this.path = source.getPath();
		this.title = source.getTitle();
		this.size = source.getSize();
		this.rating = source.getRating();
		this.width = source.getWidth();
		this.format = source.getFormat();
		this.streams = source.getStreams();
		this.subtitle = source.getSubtitle();
		this.audioTracks = source.getAudioTracks();
		this.videoTracks = source.getVideoTracks();
		this.chapters = source.getChapters();
		this.thumbnails = source.getThumbnails();
		this.height = source.getHeight();
		this.rotation = source.getRotation();
		this.totalFrames = source.getTotalFrames();
		this.createdTime = source.getCreatedTime();
		this.modifiedTime = source.getModifiedTime();
		this.orientation = source.getOrientation();
		this.favorite = source.isFavorite();
	}

	public long getSize() {
		return this.size;
	}

	/**
	 * Returns the stored list itself, so the caller's changes alter this task.
	 */
	public ArrayList<TaskPart> getStreams() {
		return this.streams;
	}

	public int getHeight() {
		return this.height;
	}

	public int getTotalFrames() {
		return this.totalFrames;
	}

	public String getPath() {
		return this.path;
	}

	public List<String> getVideoTracks() {
		return this.videoTracks;
	}

	public List<String> getAudioTracks() {
		return this.audioTracks;
	}

	public int getOrientation() {
		return this.orientation;
	}

	public String getTitle() {
		return this.title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public long getCreatedTime() {
		return this.createdTime;
	}

	public long getModifiedTime() {
		return this.modifiedTime;
	}

	public float getRating() {
		return this.rating;
	}

	public int getRotation() {
		return this.rotation;
	}

	public int getWidth() {
		return this.width;
	}

	public List<String> getThumbnails() {
		return this.thumbnails;
	}

	public List<String> getChapters() {
		return this.chapters;
	}

	public String getFormat() {
		return this.format;
	}

	public boolean isFavorite() {
		return this.favorite;
	}

	public void setFavorite(final boolean isFavorite) {
		this.favorite = isFavorite;
	}

	public void setSize(final long videoSize) {
		this.size = videoSize;
	}

	/**
	 * Keeps the caller's list. Later edits to that list change this task and what writeToParcel
	 * sends.
	 */
	public void setStreams(final ArrayList<TaskPart> mediaStreams) {
		this.streams = mediaStreams;
	}

	public void setHeight(final int videoHeight) {
		this.height = videoHeight;
	}

	public void setTotalFrames(final int frameCount) {
		this.totalFrames = frameCount;
	}

	public String getKey() {
		return this.key;
	}

	public void setKey(final String key) {
		this.key = key;
	}

	public String getCountText() {
		return this.countText;
	}

	public void setCountText(final String countText) {
		this.countText = countText;
	}

	/**
	 * The write order here is the read order in CREATOR. key, countText and flags are not used.
	 */
	@Override
	public void writeToParcel(final Parcel parcelData, final int flags) {
		parcelData.writeString(this.path);
		parcelData.writeString(this.title);
		parcelData.writeLong(this.size);
		parcelData.writeFloat(this.rating);
		parcelData.writeInt(this.width);
		parcelData.writeString(this.format);
		// Each TaskPart is written by its own writeToParcel.
		parcelData.writeList(this.streams);
		parcelData.writeString(this.subtitle);
		parcelData.writeList(this.audioTracks);
		parcelData.writeList(this.videoTracks);
		parcelData.writeList(this.chapters);
		parcelData.writeList(this.thumbnails);
		parcelData.writeInt(this.height);
		parcelData.writeInt(this.rotation);
		parcelData.writeInt(this.totalFrames);
		parcelData.writeLong(this.createdTime);
		parcelData.writeLong(this.modifiedTime);
		parcelData.writeInt(this.orientation);
		// Written as 1 for true and 0 for false, matching the == 1 test in CREATOR.
		parcelData.writeInt(this.favorite ? 1 : 0);
	}
}
