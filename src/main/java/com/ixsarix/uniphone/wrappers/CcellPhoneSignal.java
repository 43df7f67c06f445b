package com.ixsarix.uniphone.wrappers;

/**
 * Cell network state reported with the signal levels: the operator name and the signal level
 * (0..100, as CcellPhone.getSignalLevel gives it).
 */
public class CcellPhoneSignal
{
	private final String m_sOperator;
	private final int m_nLevel;

	public CcellPhoneSignal(String saOperator, int naLevel)
	{
		m_sOperator = saOperator;
		m_nLevel = naLevel;
	}

	public String getCurrentOperator()
	{
		return m_sOperator;
	}

	public int getSignalLevel()
	{
		return m_nLevel;
	}
}
