/*
 * Gets one location fix for a bound or subclassing client, using the platform LocationManager when
 * the device runs exactly the FROYO API level and the Play Services LocationClient otherwise.
 * startLocationListening stores the listener, starts the matching source and posts a 14-second
 * timeout. Whichever comes first ends the request and stops listening: the first non-null fix goes
 * to onNewLocationReceived, or the timeout sends the newest cached fix, possibly null, to
 * onLocationTimeOut. On the LocationClient path, updates are only requested once onConnected
 * fires. One onLocationChanged method serves both listener interfaces, because they declare the
 * same signature.
 */
package com.syvinor.q_tool.lib.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class LocationService extends Service implements LocationListener,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener,
		android.location.LocationListener {
	public static final String tag = LocationService.class.getName();

	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();
	private boolean mIsLocationStarted = false;
	/**
	 * Holds the receiver of the current request's outcome; every startLocationListening or
	 * setOnLocationListener call replaces it, including with null.
	 */
	OnLocationListener mOnLocationListener = null;
	/**
	 * Built with the instance, so the timeout runnable runs on the looper of the thread that
	 * constructed the service.
	 */
	private Handler mHandler = new Handler();

	private LocationClient mLocationClient;
	private LocationRequest mLocationRequest;
	LocationManager locationManager;
	private boolean mUpdatesRequested;

	/**
	 * Runs 14 s after a start unless a fix or a stop cancels it first, and reports the best fix
	 * that is already cached instead of waiting longer.
	 */
	private Runnable mLocationTimeOut = new Runnable() {
		public void run() {
			Location loc = null;
			
			if (isFroyo()) {
				Location gps = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				Location network = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// Picks the newer of the two cached fixes by getTime; for example, a GPS time of
				// 1000 and a network time of 2000 selects the network fix, and two nulls leave loc
				// null.
				if(gps != null && network != null){
					loc = gps.getTime() > network.getTime() ? gps : network;
				}else if(gps != null){
					loc = gps;
				}else{
					loc = network;
				}
			} else {
				// On the LocationClient path a cached fix is only read while connected after a
				// start; otherwise the listener receives null.
				if (mIsLocationStarted && mLocationClient.isConnected()) {
					loc = mLocationClient.getLastLocation();
					if (loc == null) {
						Log.d(tag, "lastLocation is null");
					}
				}
			}
			// Stops before notifying, so mIsLocationStarted is already false and the listener may
			// start a new request from inside the callback.
			stopLocationListening();

			if (mOnLocationListener != null) {
				mOnLocationListener.onLocationTimeOut(loc);
			}
		}
	};

	public static final int UPDATE_INTERVAL_IN_SECONDS = 8;
	/**
	 * 8 * 1000 = 8000 ms, computed as an int and widened to long.
	 */
	private static final long UPDATE_INTERVAL = UPDATE_INTERVAL_IN_SECONDS * 1000;

	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
	private static final long FASTEST_INTERVAL = FASTEST_INTERVAL_IN_SECONDS * 1000;

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder {
		public LocationService getService() {
			// Return this instance of LocalService so clients can call public
			// methods
			return LocationService.this;
		}
	}

	public interface OnLocationListener {
		public void onNewLocationReceived(Location location);

		public void onAddressGeocoded(String address);

		public void onLocationTimeOut(Location loc);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(tag, "Received start id " + startId + ": " + intent);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Define an object that holds accuracy and frequency parameters
		if (isFroyo()) {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		} else {
			mLocationRequest = LocationRequest.create();
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			mLocationRequest.setInterval(UPDATE_INTERVAL);
			mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

			mLocationClient = new LocationClient(this, this, this);
			mUpdatesRequested = false;
		}
	}

	private boolean isFroyo() {
		// Can use static final constants like FROYO, declared in later versions
		// of the OS since they are inlined at compile time. This is guaranteed
		// behavior.
		return Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.FROYO;
	}

	private boolean isLocationAvailable() {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		boolean GPSEnabled = manager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean NetworkEnabled = manager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		boolean result = true;
		// False only when both providers are disabled; GPS off with network on still gives true.
		if (!(GPSEnabled || NetworkEnabled)) {
			result = false;
		}

		Log.d(tag, "isLocationAvailable: " + String.valueOf(result));
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first so no callback reaches the client once the service is destroyed.
		mOnLocationListener = null;
		stopLocationListening();
		mHandler.removeCallbacks(mLocationTimeOut);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public Location getLastLocation() {
		return mLocationClient.getLastLocation();
	}

	public boolean startLocationListening(OnLocationListener listener) {
		mOnLocationListener = listener;
		boolean started = false;
		if(mOnLocationListener != null){
			// A second start while one is running only swaps the listener and returns false; the
			// timeout is not reset.
			if (!mIsLocationStarted) {
				if (isFroyo()) {
					
					startLocationListeningFroyo();
				} else {
					mLocationClient.connect();
				}
				mIsLocationStarted = true;
				mHandler.removeCallbacks(mLocationTimeOut);
				// 14000 ms gives the LocationClient path time for at least one 8000 ms update
				// interval.
				mHandler.postDelayed(mLocationTimeOut, 14000L);
				started = true;
			}
		}
		return started;
	}

	/**
	 * Can be called when nothing is running. On the LocationClient path, the client is disconnected
	 * only if it was connected or connecting; mIsLocationStarted is cleared either way.
	 */
	public void stopLocationListening() {
		mHandler.removeCallbacks(mLocationTimeOut);
		if (isFroyo()) {
			locationManager.removeUpdates(this);
			mIsLocationStarted = false;
		} else {
			if (mLocationClient.isConnected() || mLocationClient.isConnecting()) {
				mLocationClient.disconnect();
			}
			mIsLocationStarted = false;
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		// A null fix is ignored; the first real fix cancels the timeout and ends listening, so
		// each start delivers at most one fix.
		if (loc != null) {
			mHandler.removeCallbacks(mLocationTimeOut);

			if (mOnLocationListener != null) {
				mOnLocationListener.onNewLocationReceived(loc);
			}

			stopLocationListening();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(tag, "onConnected");
		// Asks for high-accuracy updates every 8 s, no faster than every 1 s; they end when
		// stopLocationListening disconnects the client.
		mLocationClient.requestLocationUpdates(mLocationRequest, this);
	}

	@Override
	public void onDisconnected() {
		Log.d(tag, "onDisconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(tag, "onConnectionFailed");
	}

	public OnLocationListener getOnLocationListener() {
		return mOnLocationListener;
	}

	public void setOnLocationListener(OnLocationListener onLocationListener) {
		this.mOnLocationListener = onLocationListener;
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Enable and disable events come from the LocationManager registration, so provider
		// selection is rerun to follow the change.
		startLocationListeningFroyo();
	}

	@Override
	public void onProviderEnabled(String provider) {
		startLocationListeningFroyo();
	}

	private void startLocationListeningFroyo() {

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// Tries a fine-accuracy provider among enabled ones, then a coarse one among all
		// providers, enabled or not, and finally falls back to the network provider.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			provider = locationManager.getBestProvider(criteria, false);
		}

		if (provider == null) {
			//TODO: show no provider to user
			provider = LocationManager.NETWORK_PROVIDER;
		}
		// Updates at least 1000 ms and 10 m apart; onLocationChanged stops them after the first
		// fix.
		locationManager.requestLocationUpdates(provider, 1000, 10, this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
