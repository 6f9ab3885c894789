// Stand-in for the AMap location SDK 1.x (not served): hands on to Android's LocationManager and
// resolves each fix to an address with Android's Geocoder (coordinates where it has none).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context.getApplicationContext());
	}

	public void setGpsEnable(boolean enable) { gpsEnable = enable; }

	/** "lbs" asks for the network provider; with GPS enabled the GPS provider is asked too. */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener relay = new LocationListener() {
			public void onLocationChanged(Location location) { listener.onLocationChanged(resolve(location)); }

			public void onStatusChanged(String p, int status, Bundle extras) { listener.onStatusChanged(p, status, extras); }

			public void onProviderEnabled(String p) { listener.onProviderEnabled(p); }

			public void onProviderDisabled(String p) { listener.onProviderDisabled(p); }
		};
		listeners.put(listener, relay);
		float distance = Math.max(0, minDistance);
		// The provider argument is ignored: this stub asks Android's network provider, and its GPS
		// provider only after setGpsEnable(true), where the AMap SDK locates through AMap's own
		// positioning service.
		for (String p : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if ((gpsEnable || !LocationManager.GPS_PROVIDER.equals(p)) && manager.getAllProviders().contains(p)) {
				manager.requestLocationUpdates(p, minTime, distance, relay, Looper.getMainLooper());
			}
		}
	}

	private AMapLocation resolve(Location location) {
		AMapLocation fix = new AMapLocation(location);
		String address = String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
				address = found.get(0).getAddressLine(0);
			}
		} catch (Exception e) {
			// no geocoder: the coordinates stand for the address
		}
		fix.setAddress(address);
		return fix;
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = listeners.remove(listener);
		if (relay != null) {
			manager.removeUpdates(relay);
		}
	}

	public void destory() {
		for (LocationListener relay : listeners.values()) {
			manager.removeUpdates(relay);
		}
		listeners.clear();
	}
}
