/*
 * Carries one media item's metadata (tags, paths, stream details, counters and offsets) as a
 * mutable bean that Android can move in a Parcel. writeToParcel and CREATOR walk the same 33
 * fields in constructor-parameter order, so the parcel format depends on all three staying
 * aligned. resolveFilePath is the one method with logic. When the stored file path is empty or
 * names no existing file, it picks the first regular file, by name, in folderPath and saves that
 * path back into the object.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class MediaFile implements Parcelable {
	private int type;
	private String name;
	private String album;
	private String genre;
	private String artist;
	private String folderPath;
	private int trackNumber;
	private int discNumber;
	private int bitrate;
	private long modifiedTime;
	private long accessedTime;
	private int fileSize;
	private int width;
	private int height;
	private int lengthSeconds;
	private int playCount;
	private int score;
	private int position;
	private int watchedCount;
	private int skipCount;
	private String filePath;
	private String coverPath;
	private int audioTrack;
	private int subtitleTrack;
	private int rotation;
	private int audioChannels;
	private int frameRate;
	private int bitDepth;
	private int sampleRate;
	private String container;
	private long duration;
	private int startOffset;
	private int endOffset;

	public static final Creator<MediaFile> CREATOR = new Creator<MediaFile>() {

		@Override
		public MediaFile createFromParcel(Parcel source) {
			// Reads follow the write order exactly: one int, five strings, three ints, two longs,
			// nine ints, two strings, seven ints, a string, a long and two ints. Left-to-right
			// argument evaluation puts each read into the matching parameter, so moving any single
			// read shifts every field after it.
			return new MediaFile(source.readInt(), source.readString(),
					source.readString(), source.readString(),
					source.readString(), source.readString(), source.readInt(),
					source.readInt(), source.readInt(), source.readLong(),
					source.readLong(), source.readInt(), source.readInt(),
					source.readInt(), source.readInt(), source.readInt(),
					source.readInt(), source.readInt(), source.readInt(),
					source.readInt(), source.readString(), source.readString(),
					source.readInt(), source.readInt(), source.readInt(),
					source.readInt(), source.readInt(), source.readInt(),
					source.readInt(), source.readString(), source.readLong(),
					source.readInt(), source.readInt());

		}

		@Override
		public MediaFile[] newArray(int size) {
			return new MediaFile[size];
		}

	};

	public MediaFile(int type, String name, String album, String genre,
			String artist, String folderPath, int trackNumber, int discNumber,
			int bitrate, long modifiedTime, long accessedTime, int fileSize,
			int width, int height, int lengthSeconds, int playCount, int score,
			int position, int watchedCount, int skipCount, String filePath,
			String coverPath, int audioTrack, int subtitleTrack, int rotation,
			int audioChannels, int frameRate, int bitDepth, int sampleRate,
			String container, long duration, int startOffset, int endOffset) {
		super();
		this.type = type;
		this.name = name;
		this.album = album;
		this.genre = genre;
		this.artist = artist;
		this.folderPath = folderPath;
		this.trackNumber = trackNumber;
		this.discNumber = discNumber;
		this.bitrate = bitrate;
		this.modifiedTime = modifiedTime;
		this.accessedTime = accessedTime;
		this.fileSize = fileSize;
		this.width = width;
		this.height = height;
		this.lengthSeconds = lengthSeconds;
		this.playCount = playCount;
		this.score = score;
		this.position = position;
		this.watchedCount = watchedCount;
		this.skipCount = skipCount;
		this.filePath = filePath;
		this.coverPath = coverPath;
		this.audioTrack = audioTrack;
		this.subtitleTrack = subtitleTrack;
		this.rotation = rotation;
		this.audioChannels = audioChannels;
		this.frameRate = frameRate;
		this.bitDepth = bitDepth;
		this.sampleRate = sampleRate;
		this.container = container;
		this.duration = duration;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
	}

	/**
	 * Leaves every numeric field at 0 and every String field null until a setter assigns it.
	 */
	public MediaFile() {
	}

	public int getBitrate() {
		return bitrate;
	}

	public int getAudioTrack() {
		return audioTrack;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public int getRotation() {
		return rotation;
	}

	public long getDuration() {
		return duration;
	}

	public String getContainer() {
		return container;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public int getPlayCount() {
		return playCount;
	}

	public int getSkipCount() {
		return skipCount;
	}

	public void setBitDepth(int bitDepth) {
		this.bitDepth = bitDepth;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public void setEndOffset(int endOffset) {
		this.endOffset = endOffset;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public void setDiscNumber(int discNumber) {
		this.discNumber = discNumber;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
	}

	public void setFileSize(int size) {
		this.fileSize = size;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * The value goes to audioChannels. What a setter writes is given by its assignment, not by its
	 * parameter name, as also in setSubtitleTrack, setFrameRate and setWatchedCount.
	 */
	public void setAudioChannels(int mNumberGrouping) {
		this.audioChannels = mNumberGrouping;
	}

	public void setLengthSeconds(int duration) {
		this.lengthSeconds = duration;
	}

	public void setSubtitleTrack(int timesplayed) {
		this.subtitleTrack = timesplayed;
	}

	public void setFrameRate(int dateadded) {
		this.frameRate = dateadded;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setModifiedTime(long dateModified) {
		this.modifiedTime = dateModified;
	}

	public void setAccessedTime(long dateAccessed) {
		this.accessedTime = dateAccessed;
	}

	public int getBitDepth() {
		return this.bitDepth;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public int getStartOffset() {
		return this.startOffset;
	}

	public void setWatchedCount(int skipped) {
		this.watchedCount = skipped;
	}

	public int getEndOffset() {
		return this.endOffset;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getGenre() {
		return genre;
	}

	public void setFilePath(String path) {
		this.filePath = path;
	}

	public int getDiscNumber() {
		return discNumber;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public String getName() {
		return name;
	}

	public void setAudioTrack(int selectedAudioTrack) {
		this.audioTrack = selectedAudioTrack;
	}

	public int getType() {
		return type;
	}

	public void setCoverPath(String cover) {
		this.coverPath = cover;
	}

	public int getTrackNumber() {
		return trackNumber;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getFileSize() {
		return this.fileSize;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getScore() {
		return score;
	}

	public void setContainer(String contaner) {
		this.container = contaner;
	}

	public int getAudioChannels() {
		return audioChannels;
	}

	public void setFolderPath(String folderPath2) {
		this.folderPath = folderPath2;
	}

	public int getLengthSeconds() {
		return lengthSeconds;
	}

	public void setPlayCount(int timesPlayed) {
		this.playCount = timesPlayed;
	}

	public int getSubtitleTrack() {
		return subtitleTrack;
	}

	public void setSkipCount(int timesSkipped) {
		this.skipCount = timesSkipped;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public long getModifiedTime() {
		return modifiedTime;
	}

	public long getAccessedTime() {
		return accessedTime;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getWatchedCount() {
		return watchedCount;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Returns filePath untouched when it names an existing file; otherwise the path may be
	 * replaced with a file from folderPath. The replacement is written into the field, so later
	 * calls and writeToParcel see the new path. Apart from parceling, this method is the only way
	 * the class hands out filePath.
	 */
	public String resolveFilePath() {
		// TextUtils.isEmpty treats both null and "" as empty, so a null path falls through to the
		// folder search.
		if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
			// A non-empty value without any '/' is returned as is, without looking at folderPath.
			// For example, a bare "clip.mp4" that File cannot find comes back unchanged.
			if (!TextUtils.isEmpty(filePath) && !filePath.contains("/")) {
				return filePath;
			}
			// With no folder to search, the missing or empty path is returned as it was, possibly
			// null.
			if (TextUtils.isEmpty(folderPath)) {
				return filePath;
			}
			File folder = new File(folderPath);
			if (!folder.exists()) {
				return filePath;
			}
			// listFiles returns null when the path is not a directory or cannot be read; that case
			// is handled here together with an empty folder.
			File[] files = folder.listFiles();
			if (files == null || files.length <= 0) {
				return filePath;
			}
			// Sorting makes the pick repeatable, since listFiles promises no order.
			// String.compareTo orders by char code, so uppercase sorts before lowercase, giving
			// "A.mp4", "b.mkv", "sub".
			Arrays.sort(files, new Comparator<File>() {

				@Override
				public int compare(File f1, File f2) {
					return f1.getName().compareTo(f2.getName());
				}

			});
			// Directories are skipped and the first regular file wins. With the list above and sub
			// a directory, filePath becomes the absolute path of A.mp4. If the folder holds only
			// directories, filePath stays as it was.
			for (File f : files) {
				if (f.isFile()) {
					filePath = f.getAbsolutePath();
					break;
				}
			}
		}
		return filePath;
	}

	public String getAlbum() {
		return album;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flag) {

		// This write order is the format CREATOR reads. A new field must be written and read at
		// the same position in both, and in the constructor signature.
		parcel.writeInt(type);
		parcel.writeString(name);
		parcel.writeString(album);
		parcel.writeString(genre);
		parcel.writeString(artist);
		parcel.writeString(folderPath);
		parcel.writeInt(trackNumber);
		parcel.writeInt(discNumber);
		parcel.writeInt(bitrate);
		parcel.writeLong(modifiedTime);
		parcel.writeLong(accessedTime);
		parcel.writeInt(fileSize);
		parcel.writeInt(width);
		parcel.writeInt(height);
		parcel.writeInt(lengthSeconds);
		parcel.writeInt(playCount);
		parcel.writeInt(score);
		parcel.writeInt(position);
		parcel.writeInt(watchedCount);
		parcel.writeInt(skipCount);
		parcel.writeString(filePath);
		parcel.writeString(coverPath);
		parcel.writeInt(audioTrack);
		parcel.writeInt(subtitleTrack);
		parcel.writeInt(rotation);
		parcel.writeInt(audioChannels);
		parcel.writeInt(frameRate);
		parcel.writeInt(bitDepth);
		parcel.writeInt(sampleRate);
		parcel.writeString(container);
		parcel.writeLong(duration);
		parcel.writeInt(startOffset);
		parcel.writeInt(endOffset);

	}

}
