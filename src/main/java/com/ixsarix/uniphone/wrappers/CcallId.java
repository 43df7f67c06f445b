package com.ixsarix.uniphone.wrappers;

/**
 * Identifies a call of the engine, VoIP or cellular. An empty call slot is passed as an
 * uninitialized instance, never as null.
 */
public class CcallId
{
	private static final int NO_CALL_ID = -1;

	private final int m_nCallId;
	private final boolean m_bVoip;
	private final boolean m_bInitialized;

	/**
	 * An empty call slot.
	 */
	public CcallId()
	{
		m_nCallId = NO_CALL_ID;
		m_bVoip = false;
		m_bInitialized = false;
	}

	public CcallId(int naCallId, boolean baVoip)
	{
		m_nCallId = naCallId;
		m_bVoip = baVoip;
		m_bInitialized = true;
	}

	public boolean isInitialized()
	{
		return m_bInitialized;
	}

	public boolean isVoipCallId()
	{
		return m_bInitialized && m_bVoip;
	}

	public boolean isCellCallId()
	{
		return m_bInitialized && !m_bVoip;
	}

	public int getCallId()
	{
		return m_nCallId;
	}

	@Override
	public boolean equals(Object aOther)
	{
		if (!(aOther instanceof CcallId))
		{
			return false;
		}
		CcallId other = (CcallId) aOther;
		return m_bInitialized == other.m_bInitialized && m_bVoip == other.m_bVoip && m_nCallId == other.m_nCallId;
	}

	@Override
	public int hashCode()
	{
		return m_bInitialized ? (m_nCallId * 2 + (m_bVoip ? 1 : 0)) : NO_CALL_ID;
	}
}
