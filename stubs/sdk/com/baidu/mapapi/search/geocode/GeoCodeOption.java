package com.baidu.mapapi.search.geocode;

// Stands in for the Baidu search SDK's GeoCodeOption: the address to locate, in a city.
public class GeoCodeOption {

	String city = null;
	String address = null;

	public GeoCodeOption city(String city) {
		this.city = city;
		return this;
	}

	public GeoCodeOption address(String address) {
		this.address = address;
		return this;
	}
}
