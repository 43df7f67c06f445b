/*
 * Holds the SIP user name, read from settings at construction.
 */
package com.ixsarix.uniphone.customized.NOS;

import com.ixsarix.uniphone.jni.Csettings;

public class NOS_ProfileEntry
{
	public String UserName;
	
	public NOS_ProfileEntry()
	{
		UserName = Csettings.getSipUserName();
	}
}
