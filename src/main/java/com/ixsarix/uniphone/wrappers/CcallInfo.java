package com.ixsarix.uniphone.wrappers;

/**
 * Number, name and elapsed time of a call, as the engine reports them. The strings are never
 * null.
 */
public class CcallInfo
{
	private final String m_sNumber;
	private final String m_sName;
	private final int m_nDurationSeconds;

	public CcallInfo(String saNumber, String saName, int naDurationSeconds)
	{
		m_sNumber = saNumber == null ? "" : saNumber;
		m_sName = saName == null ? "" : saName;
		m_nDurationSeconds = naDurationSeconds;
	}

	public String getNumber()
	{
		return m_sNumber;
	}

	/**
	 * May be "" when the caller is not known.
	 */
	public String getName()
	{
		return m_sName;
	}

	/**
	 * The name, or the number when there is no name.
	 */
	public String getDisplayName()
	{
		return m_sName.length() > 0 ? m_sName : m_sNumber;
	}

	/**
	 * Seconds the call has already lasted when it was reported.
	 */
	public int getDuration()
	{
		return m_nDurationSeconds;
	}
}
