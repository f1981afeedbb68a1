package com.baidu.location;

// Stands in for the Baidu location SDK's BDLocation: one location report; a failed one keeps the SDK's
// empty coordinates (Double.MIN_VALUE) and no address.
public class BDLocation {

	public static final int TypeGpsLocation = 61;
	/** 没有可用的定位依据 */
	public static final int TypeCriteriaException = 62;

	int loc_type;
	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	String province, city, district, street, street_number, addr_str;

	public int getLocType() {
		return loc_type;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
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

	public String getStreetNumber() {
		return street_number;
	}

	public String getAddrStr() {
		return addr_str;
	}
}
