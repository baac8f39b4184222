/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), which no registry serves.
 * After start(), each requestLocation() reads the last location that Android's LocationManager knows
 * (GPS, unless the option turned GPS off, then the network provider) and reports it to the registered
 * listeners on the main thread, or a failure type when it knows none.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
	}

	public void requestLocation() {
		if (!started)
			return;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location l = null;
		try {
			if (option.openGps)
				l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (l == null)
				l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// no location permission granted: reported as no location
		}
		final BDLocation result = new BDLocation(l);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners)
					listener.onReceiveLocation(result);
			}
		});
	}
}
