package com.ixsarix.uniphone.networkutils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.ixsarix.uniphone.UniPhoneLog;

/**
 * Keeps Wi-Fi and the CPU awake while VoIP is on, so the phone stays registered and reachable in
 * standby: a Wi-Fi lock plus a partial wake lock. Enabling or disabling twice does nothing more.
 */
public class StandbyLock
{
	private static final String LOG_TAG = "StandbyLock";

	private WifiManager.WifiLock m_WifiLock = null;
	private PowerManager.WakeLock m_WakeLock = null;

	public StandbyLock(Context aContext)
	{
		WifiManager wifiManager = (WifiManager)aContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		m_WifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, LOG_TAG);
		PowerManager powerManager = (PowerManager)aContext.getSystemService(Context.POWER_SERVICE);
		m_WakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "uniphone:" + LOG_TAG);
	}

	public void disableLock()
	{
		UniPhoneLog.d(LOG_TAG, "disableLock");
		if (m_WifiLock.isHeld())
		{
			m_WifiLock.release();
		}
		if (m_WakeLock.isHeld())
		{
			m_WakeLock.release();
		}
	}

	public void enableLock()
	{
		UniPhoneLog.d(LOG_TAG, "enableLock");
		if (!m_WifiLock.isHeld())
		{
			m_WifiLock.acquire();
		}
		if (!m_WakeLock.isHeld())
		{
			m_WakeLock.acquire();
		}
	}
}
