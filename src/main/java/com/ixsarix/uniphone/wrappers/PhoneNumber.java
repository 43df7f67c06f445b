package com.ixsarix.uniphone.wrappers;

/**
 * One phone number of a contact with its type label (Home, Mobile, ...).
 */
public class PhoneNumber
{
	public String m_sTypeLabel;
	public String m_sNumber;

	public PhoneNumber(String saTypeLabel, String saNumber)
	{
		m_sTypeLabel = saTypeLabel;
		m_sNumber = saNumber;
	}
}
