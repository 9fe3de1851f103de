package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for the Play services interface of that name: the callbacks of a client's
 * connection.
 */
public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		public void onConnected(Bundle connectionHint);

		public void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}
}
