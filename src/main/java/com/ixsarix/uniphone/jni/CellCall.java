package com.ixsarix.uniphone.jni;

import com.ixsarix.uniphone.wrappers.CcellPhoneCallId;

/**
 * The cell call tracked by CcellPhone: its id, number and last state. The object is reused for
 * every call; a new id starts a new call, and the first state after it tells whether the call is
 * outgoing (Dialing or Active) or incoming.
 */
class CellCall
{
	private CcellPhoneCallId m_CallId = null;
	private String m_sNumber = "";
	private int m_nCallState = CcellPhone.eCellPhoneCallStateNone;
	private boolean m_bIsOutgoing = false;
	private boolean m_bIsFirstState = false;

	public CcellPhoneCallId getCallId()
	{
		return m_CallId;
	}

	public void setCallId(CcellPhoneCallId aCallId)
	{
		m_CallId = aCallId;
		m_bIsFirstState = true;
	}

	public boolean hasCallId(CcellPhoneCallId aCallId)
	{
		return m_CallId != null && m_CallId.equals(aCallId);
	}

	public String getNumber()
	{
		return m_sNumber;
	}

	public void setNumber(String saNumber)
	{
		m_sNumber = saNumber;
	}

	public int getCallState()
	{
		return m_nCallState;
	}

	public void setCallState(int naCallState)
	{
		if (m_bIsFirstState)
		{
			m_bIsOutgoing = naCallState != CcellPhone.eCellPhoneCallStateIncoming;
			m_bIsFirstState = false;
		}
		m_nCallState = naCallState;
	}

	public boolean isOutgoing()
	{
		return m_bIsOutgoing;
	}

	public boolean isDialing()
	{
		return m_nCallState == CcellPhone.eCellPhoneCallStateDialing;
	}

	public boolean isIdle()
	{
		return m_nCallState == CcellPhone.eCellPhoneCallStateIdle;
	}
}
