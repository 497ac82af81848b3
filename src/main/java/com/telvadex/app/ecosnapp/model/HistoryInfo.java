/*
 * Parcels one handling step as two strings: the handler's name and their comment.
 */
package com.telvadex.app.ecosnapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One handling step of a report: who handled it and the comment.
 */
public class HistoryInfo implements Parcelable {

	String name;
	String comment;

	public String getName() {
		return name;
	}

	public String getComment() {
		return comment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(comment);
	}

	public static final Creator<HistoryInfo> CREATOR = new Creator<HistoryInfo>() {

		@Override
		public HistoryInfo createFromParcel(Parcel in) {
			// Reads name before comment, the same order writeToParcel uses; any new field must be
			// added at the same position in both methods.
			HistoryInfo info = new HistoryInfo();
			info.name = in.readString();
			info.comment = in.readString();
			return info;
		}

		@Override
		public HistoryInfo[] newArray(int size) {
			return new HistoryInfo[size];
		}
	};
}
