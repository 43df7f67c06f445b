/*
 * Every Wi-Fi broadcast becomes a status recomputed from the active network by
 * ConnectivityStateReceiver.getConnectionStatus, not read from the intent, so both receivers
 * report the engine the same values.
 */
package com.ixsarix.uniphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.ixsarix.uniphone.jni.CnetworkManager;

/**
 * Registered from construction to unregister(). Passes the connection status to the engine
 * (CnetworkManager.setConnectionStatus) when Wi-Fi is switched or connects/disconnects.
 */
public class WifiStateReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = "WifiStateReceiver";

	private UniPhoneService m_Service;

	public WifiStateReceiver(UniPhoneService aService)
	{
		m_Service = aService;
		IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registration happens here, so unregister() must be called once per instance; a second
		// call makes unregisterReceiver throw IllegalArgumentException.
		m_Service.registerReceiver(this, filter);
	}

	public void unregister()
	{
		m_Service.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		// The action does not matter: with Wi-Fi turned off while mobile data is active, this
		// yields the mobile data status, not none.
		int nStatus = ConnectivityStateReceiver.getConnectionStatus(aContext);
		UniPhoneLog.d(LOG_TAG, aIntent.getAction() + ", connection status " + nStatus);
		CnetworkManager.setConnectionStatus(nStatus);
	}
}
