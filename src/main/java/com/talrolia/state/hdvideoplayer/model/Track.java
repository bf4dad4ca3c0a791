/*
 * A Parcelable value object of string fields and one flag, so a video can travel in intent extras
 * and lists between activities. The private constructor and writeToParcel must keep the same field
 * order, because a Parcel is read back by position. Adding a field means adding it at the same
 * place in both.
 */
package com.talrolia.state.hdvideoplayer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video as the lists, the favorites and the player pass it around. The name is the title.
 */
public class Track implements Parcelable {

	private String id, title, path, duration, type, thumbnailURL, channelId, channelTitle, publisgedAt;
	private boolean video;

	public Track() {
	}

	/**
	 * Reads in exactly the order writeToParcel writes.
	 */
	private Track(Parcel in) {
		id = in.readString();
		title = in.readString();
		path = in.readString();
		duration = in.readString();
		type = in.readString();
		thumbnailURL = in.readString();
		channelId = in.readString();
		channelTitle = in.readString();
		publisgedAt = in.readString();
		// The flag travels as an int, 1 for true and 0 for false.
		video = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(path);
		dest.writeString(duration);
		dest.writeString(type);
		dest.writeString(thumbnailURL);
		dest.writeString(channelId);
		dest.writeString(channelTitle);
		dest.writeString(publisgedAt);
		dest.writeInt(video ? 1 : 0);
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * Android finds this field by name to rebuild tracks from a Parcel, including whole ArrayList
	 * extras.
	 */
	public static final Creator<Track> CREATOR = new Creator<Track>() {
		@Override
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		@Override
		public Track[] newArray(int size) {
			return new Track[size];
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the title; there is no separate name field.
	 */
	public String getName() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public String getPublisgedAt() {
		return publisgedAt;
	}

	public void setPublisgedAt(String publisgedAt) {
		this.publisgedAt = publisgedAt;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
