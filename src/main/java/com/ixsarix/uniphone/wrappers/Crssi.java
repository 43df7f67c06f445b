package com.ixsarix.uniphone.wrappers;

/**
 * Wi-Fi state reported with the signal levels: whether Wi-Fi is connected, its RSSI in dBm and
 * its SSID.
 */
public class Crssi
{
	private final boolean m_bConnected;
	private final int m_nRssi;
	private final String m_sSsid;

	public Crssi(boolean baConnected, int naRssi, String saSsid)
	{
		m_bConnected = baConnected;
		m_nRssi = naRssi;
		m_sSsid = saSsid;
	}

	public boolean isConnected()
	{
		return m_bConnected;
	}

	public int getCurrentRssi()
	{
		return m_nRssi;
	}

	public String getCurrentSsid()
	{
		return m_sSsid;
	}
}
