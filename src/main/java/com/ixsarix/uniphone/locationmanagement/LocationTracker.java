package com.ixsarix.uniphone.locationmanagement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells which data connection the phone has now (the provisioning wizards need one to reach the
 * server).
 */
public class LocationTracker
{
	@SuppressWarnings("deprecation")
	public static ConnectionType IsConnected(Context aContext)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		ConnectionType connectionType = ConnectionType.NONE;

		if (networkInfo != null && networkInfo.isConnected())
		{
			connectionType = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ? ConnectionType.WIFI : ConnectionType.MOBILE;
		}
		return connectionType;
	}
}
