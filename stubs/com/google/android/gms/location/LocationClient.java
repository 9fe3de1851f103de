package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for the Play services LocationClient, which only the monolithic play-services had. It
 * hands on to the device's own android.location.LocationManager: connect reports connected,
 * requestLocationUpdates passes on the fixes of the best enabled provider for the request's
 * priority, getLastLocation is the newest last known fix, disconnect stops the updates.
 */
public class LocationClient {

	private final LocationManager mLocationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
	private boolean mConnected;
	private android.location.LocationListener mUpdates;

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mCallbacks = callbacks;
	}

	public void connect() {
		mConnected = true;
		mCallbacks.onConnected(null);
	}

	public void disconnect() {
		if (mUpdates != null) {
			mLocationManager.removeUpdates(mUpdates);
			mUpdates = null;
		}
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return false;
	}

	public Location getLastLocation() {
		Location last = null;
		for (String provider : mLocationManager.getProviders(true)) {
			Location loc = mLocationManager.getLastKnownLocation(provider);
			if (loc != null && (last == null || loc.getTime() > last.getTime())) {
				last = loc;
			}
		}
		return last;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		mUpdates = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		Criteria criteria = new Criteria();
		criteria.setAccuracy(request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY ? Criteria.ACCURACY_FINE
				: Criteria.ACCURACY_COARSE);
		String provider = mLocationManager.getBestProvider(criteria, true);
		if (provider != null) {
			mLocationManager.requestLocationUpdates(provider, request.interval, 0, mUpdates);
		}
	}
}
