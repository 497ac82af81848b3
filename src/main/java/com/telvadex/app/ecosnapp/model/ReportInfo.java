/*
 * Holds one report's text fields and media links and parcels them so a report can pass between
 * screens. The eight strings are written first, then the photo array, the video and audio objects,
 * and the history array. CREATOR reads them back in that same order. Only some fields have
 * getters; photos, video and audio are public and read directly.
 */
package com.telvadex.app.ecosnapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One report as returned by /terminal/myreports. video and audio may be null.
 */
public class ReportInfo implements Parcelable {

	String title;
	String content;
	String position;
	String report_time;
	String status;
	String position_detail;
	String latitude;
	String longitude;
	/**
	 * May be null; writeTypedArray records a null marker for it, and createTypedArray restores it
	 * as null.
	 */
	public PhotoURLInfo[] photos;
	/**
	 * writeTypedObject writes a presence flag before the object, which is how a missing video or
	 * audio survives the round trip as null.
	 */
	public VideoURLInfo video;
	public AudioURLInfo audio;
	HistoryInfo[] history;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getPosition() {
		return position;
	}

	public String getReport_time() {
		return report_time;
	}

	public String getStatus() {
		return status;
	}

	public HistoryInfo[] getHistory() {
		return history;
	}

	public AudioURLInfo getAudio() {
		return audio;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in CREATOR; video and audio may be null.
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(position);
		dest.writeString(report_time);
		dest.writeString(status);
		dest.writeString(position_detail);
		dest.writeString(latitude);
		dest.writeString(longitude);
		// The flags are passed on to each element's own writeToParcel.
		dest.writeTypedArray(photos, flags);
		dest.writeTypedObject(video, flags);
		dest.writeTypedObject(audio, flags);
		dest.writeTypedArray(history, flags);
	}

	public static final Creator<ReportInfo> CREATOR = new Creator<ReportInfo>() {

		@Override
		public ReportInfo createFromParcel(Parcel in) {
			ReportInfo info = new ReportInfo();
			info.title = in.readString();
			info.content = in.readString();
			info.position = in.readString();
			info.report_time = in.readString();
			info.status = in.readString();
			info.position_detail = in.readString();
			info.latitude = in.readString();
			info.longitude = in.readString();
			info.photos = in.createTypedArray(PhotoURLInfo.CREATOR);
			// Uses VideoURLInfo's creator, so a subclass instance stored here comes back as a
			// plain VideoURLInfo.
			info.video = in.readTypedObject(VideoURLInfo.CREATOR);
			// AudioURLInfo's own creator is needed here so that the result has the audio type.
			info.audio = in.readTypedObject(AudioURLInfo.CREATOR);
			info.history = in.createTypedArray(HistoryInfo.CREATOR);
			return info;
		}

		@Override
		public ReportInfo[] newArray(int size) {
			return new ReportInfo[size];
		}
	};
}
