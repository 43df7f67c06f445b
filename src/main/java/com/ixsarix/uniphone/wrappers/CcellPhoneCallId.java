package com.ixsarix.uniphone.wrappers;

/**
 * Id of the cell call tracked by CcellPhone. Two ids are equal when their values are.
 */
public class CcellPhoneCallId
{
	private final int m_nCallId;

	public CcellPhoneCallId(int naCallId)
	{
		m_nCallId = naCallId;
	}

	public int getCallId()
	{
		return m_nCallId;
	}

	@Override
	public boolean equals(Object aOther)
	{
		return (aOther instanceof CcellPhoneCallId) && ((CcellPhoneCallId) aOther).m_nCallId == m_nCallId;
	}

	@Override
	public int hashCode()
	{
		return m_nCallId;
	}
}
