/*
 * Holds a video's server URL, local path, size and duration, all as strings, and carries them
 * through a Parcel. The no-argument constructor starts every field as an empty string. The fields
 * are package-private, so classes in the same package can read them directly.
 */
package com.telvadex.app.ecosnapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoURLInfo implements Parcelable {

	String server_url;
	String local_url;
	String size;
	String duration;

	public VideoURLInfo() {
		this.server_url = "";
		this.local_url = "";
		this.size = "";
		this.duration = "";
	}

	public VideoURLInfo(String s_url, String local_url, String size,
			String duration) {
		this.server_url = s_url;
		this.local_url = local_url;
		this.size = size;
		this.duration = duration;
	}

	public VideoURLInfo(Parcel in) {
		// Reads server_url, local_url, size and duration in the exact order writeToParcel writes
		// them; a Parcel keeps no field names, so any change must be made on both sides.
		server_url = in.readString();
		local_url = in.readString();
		size = in.readString();
		duration = in.readString();
	}

	public String getServer_url() {
		return server_url;
	}

	public String getLocal_url() {
		return local_url;
	}

	public String getSize() {
		return size;
	}

	public String getDuration() {
		return duration;
	}

	public void setServer_url(String server_url) {
		this.server_url = server_url;
	}

	public void setLocal_url(String local_url) {
		this.local_url = local_url;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(server_url);
		dest.writeString(local_url);
		dest.writeString(size);
		dest.writeString(duration);
	}

	public static final Creator<VideoURLInfo> CREATOR = new Creator<VideoURLInfo>() {

		@Override
		public VideoURLInfo createFromParcel(Parcel source) {
			return new VideoURLInfo(source);
		}

		@Override
		public VideoURLInfo[] newArray(int size) {
			return new VideoURLInfo[size];
		}

	};
}
