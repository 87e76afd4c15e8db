// Stand-in for the AMap location SDK: hands requests on to android.location.LocationManager
// ("lbs" means the network provider) and turns each fix into an AMapLocation, with the address
// parts from android.location.Geocoder (getGeocoder) when it has them. The last known fix is
// delivered too.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {
	private static Geocoder sGeocoder;
	private static Context sGeocoderContext;
	private final Context context;
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		// "lbs" is turned into Android's network provider here; the SDK locates through its own
		// service.
		final String p = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		final LocationListener l = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, l);
		manager.requestLocationUpdates(p, minTime, minDistance, l, Looper.getMainLooper());
		final Location last = manager.getLastKnownLocation(p);
		if (last != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (listeners.get(listener) == l) l.onLocationChanged(last);
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener l = listeners.remove(listener);
		if (l != null) manager.removeUpdates(l);
	}

	public void destroy() {
		for (LocationListener l : listeners.values()) {
			manager.removeUpdates(l);
		}
		listeners.clear();
	}

	public void destory() {
		destroy();
	}

	/** 逆地理编码用的Geocoder，每个Application一个，测试可以对它设置结果 */
	public static Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext();
		if (sGeocoderContext != app) {
			sGeocoder = new Geocoder(app);
			sGeocoderContext = app;
		}
		return sGeocoder;
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation result = new AMapLocation(location);
		// Without a Geocoder the address parts stay null; the SDK gets them from its own service.
		if (Geocoder.isPresent()) {
			try {
				List<Address> list = getGeocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address a = list.get(0);
					result.setProvince(a.getAdminArea());
					result.setCity(a.getLocality());
					result.setDistrict(a.getSubLocality());
					result.setStreet(a.getThoroughfare());
					result.setAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
