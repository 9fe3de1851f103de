package com.google.android.gms.location;

/**
 * Stand-in for the Play services class of that name: the priority and intervals of a request
 * for location updates.
 */
public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	int priority;
	long interval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	/** The fastest interval is left to the device's location manager. */
	public LocationRequest setFastestInterval(long millis) {
		return this;
	}
}
