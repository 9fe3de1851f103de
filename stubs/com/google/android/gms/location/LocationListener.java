package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for the Play services interface of that name: receives the fixes of a LocationClient.
 */
public interface LocationListener {
	public void onLocationChanged(Location location);
}
