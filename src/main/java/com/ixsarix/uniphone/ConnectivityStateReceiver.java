package com.ixsarix.uniphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixsarix.uniphone.jni.CnetworkManager;

/**
 * Tells the engine (CnetworkManager.setConnectionStatus) which data connection the device uses
 * each time connectivity changes: 2 Wi-Fi, 3 mobile data, 0 none.
 */
public class ConnectivityStateReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = "ConnectivityStateReceiver";

	private UniPhoneService m_Service = null;

	public ConnectivityStateReceiver()
	{
	}

	/**
	 * Registers for connectivity changes and passes the current connection on at once.
	 */
	@SuppressWarnings("deprecation")
	public void initialize(UniPhoneService aService)
	{
		m_Service = aService;
		m_Service.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		CnetworkManager.setConnectionStatus(getConnectionStatus(m_Service));
	}

	public void unregister()
	{
		m_Service.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		int nStatus = getConnectionStatus(aContext);
		UniPhoneLog.d(LOG_TAG, "Connectivity changed, connection status " + nStatus);
		CnetworkManager.setConnectionStatus(nStatus);
	}

	/**
	 * @return CnetworkManager's CONNECTION_STATUS_WIFI, _MOBILE_DATA or _NONE for the active network
	 */
	@SuppressWarnings("deprecation")
	static int getConnectionStatus(Context aContext)
	{
		NetworkInfo networkInfo = ((ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected())
		{
			return CnetworkManager.CONNECTION_STATUS_NONE;
		}
		switch (networkInfo.getType())
		{
			case ConnectivityManager.TYPE_WIFI:
				return CnetworkManager.CONNECTION_STATUS_WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return CnetworkManager.CONNECTION_STATUS_MOBILE_DATA;
			default:
				return CnetworkManager.CONNECTION_STATUS_NONE;
		}
	}
}
