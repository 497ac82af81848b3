package com.telvadex.app.ecosnapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioURLInfo implements Parcelable {

	String server_url;
	String local_url;
	String size;
	String duration;

	public String getLocalURL() {
		return local_url;
	}

	public String getDuration() {
		return duration;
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

	public static final Creator<AudioURLInfo> CREATOR = new Creator<AudioURLInfo>() {

		@Override
		public AudioURLInfo createFromParcel(Parcel in) {
			AudioURLInfo info = new AudioURLInfo();
			info.server_url = in.readString();
			info.local_url = in.readString();
			info.size = in.readString();
			info.duration = in.readString();
			return info;
		}

		@Override
		public AudioURLInfo[] newArray(int size) {
			return new AudioURLInfo[size];
		}
	};
}
