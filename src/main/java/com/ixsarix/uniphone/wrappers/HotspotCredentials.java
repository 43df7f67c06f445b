package com.ixsarix.uniphone.wrappers;

/**
 * User name and password for logging in to a Wi-Fi hotspot (WISPr), handed to the engine by
 * Csettings.
 */
public class HotspotCredentials
{
	private final String m_sUserName;
	private final String m_sPassword;

	public HotspotCredentials(String saUserName, String saPassword)
	{
		m_sUserName = saUserName;
		m_sPassword = saPassword;
	}

	public String getUserName()
	{
		return m_sUserName;
	}

	public String getPassword()
	{
		return m_sPassword;
	}
}
