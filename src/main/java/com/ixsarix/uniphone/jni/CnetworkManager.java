package com.ixsarix.uniphone.jni;

import com.ixsarix.uniphone.UniPhoneLog;

/**
 * The engine's view of the data connection. The Wi-Fi and connectivity receivers set the status,
 * upon which the engine re-checks its registration; the engine and the UI read it.
 */
public class CnetworkManager
{
	private static final String LOG_TAG = "CnetworkManager";

	public static final int CONNECTION_STATUS_NONE = 0;
	public static final int CONNECTION_STATUS_WIFI = 2;
	public static final int CONNECTION_STATUS_MOBILE_DATA = 3;

	private static volatile int s_nConnectionStatus = CONNECTION_STATUS_NONE;

	/**
	 * CONNECTION_STATUS_WIFI, CONNECTION_STATUS_MOBILE_DATA, or any other value for no connection.
	 */
	public static int getConnectionStatus()
	{
		return s_nConnectionStatus;
	}

	public static void setConnectionStatus(int naConnectionStatus)
	{
		UniPhoneLog.d(LOG_TAG, "setConnectionStatus " + naConnectionStatus);
		s_nConnectionStatus = naConnectionStatus;
		Cphone.verifyVoip();
	}

	/**
	 * Allows or forbids SIP over mobile data at once. When mobile data is the connection, the
	 * engine re-checks its registration, which reads the setting through Csettings.isPppEnabled.
	 */
	public static void enablePppConnection(boolean baEnable)
	{
		UniPhoneLog.i(LOG_TAG, "enablePppConnection " + baEnable);
		if (s_nConnectionStatus == CONNECTION_STATUS_MOBILE_DATA)
		{
			Cphone.verifyVoip();
		}
	}
}
