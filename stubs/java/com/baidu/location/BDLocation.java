// Stand-in for the Baidu location SDK's BDLocation: one fix, filled in by LocationClient.
package com.baidu.location;

public class BDLocation {

	public static final int TypeGpsLocation = 61;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	int locType = TypeServerError;
	String time;
	double latitude;
	double longitude;
	float radius;
	float speed;
	int satelliteNumber;
	float direction;
	String province;
	String city;
	String district;
	String street;
	String addrStr;
	int operators;

	public String getTime() {
		return time;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public float getSpeed() {
		return speed;
	}

	public int getSatelliteNumber() {
		return satelliteNumber;
	}

	public float getDirection() {
		return direction;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public int getOperators() {
		return operators;
	}
}
