/*
 * Holds one place, with its id, address, coordinates, name, city and phone all kept as strings,
 * and carries it through a Parcel.
 */
package com.telvadex.app.ecosnapp.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GPSLocation implements Parcelable {

	public String uid;

	public String address;

	public String lat;

	public String lng;

	public String locationName;

	public String city;

	public String phone;

	public GPSLocation() {
	}

	public GPSLocation(String uid, String address, String lat, String lng,
			String locationName, String city, String phone) {
		this.uid = uid;
		this.address = address;
		this.lat = lat;
		this.lng = lng;
		this.locationName = locationName;
		this.city = city;
		this.phone = phone;
	}

	@Override
	public String toString() {
		return "GPSLocation [uid=" + uid + ", address=" + address + ", lat="
				+ lat + ", lng=" + lng + ", locationName=" + locationName
				+ ", city=" + city + ", phone=" + phone + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order uid, address, lat, lng, locationName, city, phone must match the read
		// order in createFromParcel, since a Parcel stores values by position, not by name.
		dest.writeString(uid);
		dest.writeString(address);
		dest.writeString(lat);
		dest.writeString(lng);
		dest.writeString(locationName);
		dest.writeString(city);
		dest.writeString(phone);
	}

	public static final Parcelable.Creator<GPSLocation> CREATOR = new Creator<GPSLocation>() {

		@Override
		public GPSLocation createFromParcel(Parcel in) {
			// The no-argument constructor leaves every field null until the reads below fill them
			// in; writeString and readString carry null values through unchanged.
			GPSLocation location = new GPSLocation();

			location.uid = in.readString();
			location.address = in.readString();
			location.lat = in.readString();
			location.lng = in.readString();
			location.locationName = in.readString();
			location.city = in.readString();
			location.phone = in.readString();
			return location;
		}

		@Override
		public GPSLocation[] newArray(int size) {
			// newArray lets the platform build typed arrays when a whole GPSLocation array is read
			// from a Parcel.
			return new GPSLocation[size];
		}
	};

}
