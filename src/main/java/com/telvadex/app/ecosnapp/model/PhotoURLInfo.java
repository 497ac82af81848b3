/*
 * Pairs a photo's server URL with its local path and carries both through a Parcel.
 */
package com.telvadex.app.ecosnapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoURLInfo implements Parcelable {

	public String server_url;
	public String local_url;

	public PhotoURLInfo() {
		// Unlike the two-argument constructor, this one starts both fields as empty strings rather
		// than null.
		server_url = "";
		local_url = "";
	}

	public PhotoURLInfo(String s_url, String local_url) {
		this.server_url = s_url;
		this.local_url = local_url;
	}

	public PhotoURLInfo(Parcel in) {
		// Reads in the same order that writeToParcel writes, server URL first and then the local
		// path; swapping either side would swap the two values.
		server_url = in.readString();
		local_url = in.readString();
	}

	public String getServer_url() {
		return server_url;
	}

	public String getLocal_url() {
		return local_url;
	}

	public void setServer_url(String s_url) {
		this.server_url = s_url;
	}

	public void setLocal_url(String local_url) {
		this.local_url = local_url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(server_url);
		dest.writeString(local_url);
	}

	public static final Creator<PhotoURLInfo> CREATOR = new Creator<PhotoURLInfo>() {

		@Override
		public PhotoURLInfo createFromParcel(Parcel source) {
			return new PhotoURLInfo(source);
		}

		@Override
		public PhotoURLInfo[] newArray(int size) {
			return new PhotoURLInfo[size];
		}
	};

}
