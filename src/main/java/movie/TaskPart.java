/*
 * Parcelable description of one media stream: type, index, codec, frame rate, bit rate, duration
 * and channel count. DownloadTask parcels a list of these. CREATOR reads the seven fields in the
 * order writeToParcel writes them. fileName is set only through its setter and is left out of the
 * parcel.
 */
package movie;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskPart implements Parcelable {
	/**
	 * Read order is type, index, codec, frame rate, bit rate, duration, channels. It must stay the
	 * same as writeToParcel, or later values land in the wrong fields.
	 */
	public static final Creator<TaskPart> CREATOR = new Creator<TaskPart>() {
		@Override
		public TaskPart createFromParcel(final Parcel parcelData) {
			String codecType = parcelData.readString();
			int streamIndex = parcelData.readInt();
			String codecName = parcelData.readString();
			float frameRate = parcelData.readFloat();
			long bitRate = parcelData.readLong();
			float duration = parcelData.readFloat();
			int audioChannels = parcelData.readInt();
			TaskPart source = new TaskPart(codecType, streamIndex, codecName, frameRate, bitRate, duration, audioChannels);

			return source;
		}

		@Override
		public TaskPart[] newArray(final int size) {
			return new TaskPart[size];
		}
	};
	private String type;
	private float frameRate;
	private String codec;
	private long bitRate;
	private float duration;
	private int channels;
	private int index;
	/** The part's file name as the server lists it; not parcelled. */
	private String fileName;

	/**
	 * Fields stay null or 0 until the setters fill them.
	 */
	public TaskPart() {
	}

	private TaskPart(final String streamType, final int streamIndex, final String codecName,
			final float rate, final long bitRate, final float streamDuration, final int audioChannels) {
		this.type = streamType;
		this.index = streamIndex;
		this.codec = codecName;
		this.frameRate = rate;
		this.bitRate = bitRate;
		this.duration = streamDuration;
		this.channels = audioChannels;
	}

	public String getCodec() {
		return this.codec;
	}

	public int getChannels() {
		return this.channels;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setDuration(final float duration) {
		this.duration = duration;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public void setIndex(final int index) {
		this.index = index;
	}

	public void setFrameRate(final float frameRate) {
		this.frameRate = frameRate;
	}

	public void setBitRate(final long bitRate) {
		this.bitRate = bitRate;
	}

	public void setCodec(final String codec) {
		this.codec = codec;
	}

	public void setChannels(final int channels) {
		this.channels = channels;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(final String fileName) {
		this.fileName = fileName;
	}

	/**
	 * fileName is not written, so a TaskPart rebuilt by CREATOR always has a null file name.
	 */
	@Override
	public void writeToParcel(final Parcel parcelData, final int flags) {
		parcelData.writeString(this.type);
		parcelData.writeInt(this.index);
		parcelData.writeString(this.codec);
		parcelData.writeFloat(this.frameRate);
		parcelData.writeLong(this.bitRate);
		parcelData.writeFloat(this.duration);
		parcelData.writeInt(this.channels);
	}

}
