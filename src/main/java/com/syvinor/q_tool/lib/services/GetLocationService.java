/*
 * Abstract base for services that need a device location before acting: each start stores the
 * extras in mExtras and begins listening, and both a received fix and a timeout hand the location
 * to the subclass's performToolAction.
 */
package com.syvinor.q_tool.lib.services;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

public abstract class GetLocationService extends LocationService implements LocationService.OnLocationListener{

    protected Bundle mExtras;
	
    @Override
	public int onStartCommand(Intent intent, int flags, int startId)
    {
		if (intent != null) {
			mExtras = intent.getExtras();
			startLocationListening(this);
		}

		return START_NOT_STICKY;
	}

    protected abstract void performToolAction(Location location);

    @Override
    public void onNewLocationReceived(Location location){
        performToolAction(location);
    }

    @Override
    public void onAddressGeocoded(String locationAddress) {

    }

    @Override
    public void onLocationTimeOut(Location location) {
        performToolAction(location);
    }
}
