/*
 * Plain holder pairing a string resource id with the reference id a spinner row reports.
 */
package com.ixsarix.uniphone.phone.contacts;

public class EnumValuePair
{
	public int	StringResId	= 0;
	public int	RefId		= 0;

	EnumValuePair(int stringResId, final int refId)
	{
		super();
		StringResId = stringResId;
		RefId = refId;
	}
}
