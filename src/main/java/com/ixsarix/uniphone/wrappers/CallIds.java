package com.ixsarix.uniphone.wrappers;

/**
 * Number and name of a cell call, returned to the engine by CcellPhone.getCallIds. Both are ""
 * when the call is not known.
 */
public class CallIds
{
	private final String m_sNumber;
	private final String m_sName;

	public CallIds()
	{
		this("", "");
	}

	public CallIds(String saNumber, String saName)
	{
		m_sNumber = saNumber;
		m_sName = saName;
	}

	public String getNumber()
	{
		return m_sNumber;
	}

	public String getName()
	{
		return m_sName;
	}
}
