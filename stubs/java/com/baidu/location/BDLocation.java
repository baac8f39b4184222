/*
 * Stand-in for the Baidu location SDK's BDLocation: one result, taken from an android.location.Location.
 * No location: TypeCriteriaException. A GPS fix: TypeGpsLocation; any other provider: TypeNetWorkLocation.
 */
package com.baidu.location;

import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeOffLineLocation = 66;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	private final int type;
	private final Location loc;

	BDLocation(Location loc) {
		type = loc == null ? TypeCriteriaException
				: LocationManager.GPS_PROVIDER.equals(loc.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
		this.loc = loc == null ? new Location("") : loc;
	}

	public int getLocType() {
		return type;
	}

	/**
	 * These are Android's own coordinates, whereas the Baidu SDK gives them in the coordinate type
	 * set on its option, such as bd09ll.
	 */
	public double getLatitude() {
		return loc.getLatitude();
	}

	public double getLongitude() {
		return loc.getLongitude();
	}

	public String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(loc.getTime()));
	}

	public float getRadius() {
		return loc.getAccuracy();
	}

	/** km/h */
	public float getSpeed() {
		return loc.getSpeed() * 3.6f;
	}

	public int getSatelliteNumber() {
		return loc.getExtras() == null ? 0 : loc.getExtras().getInt("satellites");
	}

	public double getAltitude() {
		return loc.getAltitude();
	}

	/** No address lookup is made. */
	public String getAddrStr() {
		return null;
	}
}
