package com.telvadex.app.ecosnapp.model;

import android.os.Parcel;

/**
 * A report's voice note: the same fields as its video, read as getLocalURL.
 */
public class AudioURLInfo extends VideoURLInfo {

	public AudioURLInfo() {
	}

	public AudioURLInfo(Parcel in) {
		super(in);
	}

	public String getLocalURL() {
		return local_url;
	}

	public static final Creator<AudioURLInfo> CREATOR = new Creator<AudioURLInfo>() {

		@Override
		public AudioURLInfo createFromParcel(Parcel in) {
			return new AudioURLInfo(in);
		}

		@Override
		public AudioURLInfo[] newArray(int size) {
			return new AudioURLInfo[size];
		}
	};
}
