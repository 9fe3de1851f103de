package com.google.android.gms.common;

/**
 * Stand-in for the Play services class of that name: the outcome of a failed connection.
 */
public class ConnectionResult {
}
