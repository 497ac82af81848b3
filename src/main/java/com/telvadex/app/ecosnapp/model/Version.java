/*
 * Holds version data: a display name, an integer server version, a download URL, a summary and an
 * update date. The fields are package-private and have no initializers, so the no-argument
 * constructor leaves the strings null and serverVersion at 0.
 */
package com.telvadex.app.ecosnapp.model;

public class Version {

	String versionName;
	int serverVersion;
	String downURL;
	String summary;
	String updateDate;

	public Version() {

	}

	public Version(String name, int version, String downurl, String summary,
			String date) {
		this.versionName = name;
		this.serverVersion = version;
		this.downURL = downurl;
		this.summary = summary;
		this.updateDate = date;
	}

	public String getVersionName() {

		return versionName;
	}

	public void setVersionName(String name) {

		this.versionName = name;
	}

	public int getServerVersion() {

		return serverVersion;
	}

	public void setServerVersion(int version) {

		this.serverVersion = version;
	}

	public String getDownURL() {

		return downURL;
	}

	public void setDownURL(String downurl) {

		this.downURL = downurl;
	}

	public String getSummary() {

		return summary;
	}

	public void setSummary(String summary) {

		this.summary = summary;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

}
