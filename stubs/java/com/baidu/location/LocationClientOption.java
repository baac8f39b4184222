/*
 * Stand-in for the Baidu location SDK's LocationClientOption. Only the GPS switch matters here:
 * the stand-in reports Android's own coordinates (no bd09ll conversion), one fix per request.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
