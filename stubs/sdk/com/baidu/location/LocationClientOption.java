package com.baidu.location;

// Stands in for the Baidu location SDK's LocationClientOption: keeps the settings of a LocationClient.
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mode = LocationMode.Hight_Accuracy;
	boolean open_gps = false;
	String coor_type = "gcj02";
	/** 连续定位的间隔（毫秒），小于 1000 只定位一次 */
	int scan_span = 0;
	/** setAddrType("all") 与 setIsNeedAddress(true) 相同 */
	boolean need_address = false;
	int time_out = 12000;
	String prod_name = null;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setOpenGps(boolean open) {
		open_gps = open;
	}

	public void setCoorType(String type) {
		coor_type = type;
	}

	public void setScanSpan(int span) {
		scan_span = span;
	}

	public void setAddrType(String type) {
		need_address = "all".equals(type);
	}

	public void setIsNeedAddress(boolean need) {
		need_address = need;
	}

	public void setTimeOut(int timeout) {
		time_out = timeout;
	}

	public void setProdName(String name) {
		prod_name = name;
	}
}
