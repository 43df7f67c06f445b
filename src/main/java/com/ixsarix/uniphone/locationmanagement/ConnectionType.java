package com.ixsarix.uniphone.locationmanagement;

/**
 * The kind of data connection the phone has now, as LocationTracker.IsConnected reports it.
 */
public enum ConnectionType
{
	NONE,
	WIFI,
	MOBILE
}
