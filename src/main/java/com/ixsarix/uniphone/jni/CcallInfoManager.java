package com.ixsarix.uniphone.jni;

import com.ixsarix.uniphone.UniPhoneLog;

/**
 * Counts the calls missed since the user last looked at the call log; the count feeds the missed
 * calls notification.
 */
public class CcallInfoManager
{
	private static final String LOG_TAG = "CcallInfoManager";

	private static int s_nNrOfMissedCalls = 0;

	public static synchronized void addMissedCall()
	{
		++s_nNrOfMissedCalls;
		UniPhoneLog.d(LOG_TAG, "addMissedCall: " + s_nNrOfMissedCalls + " missed calls");
	}

	public static synchronized int getNrOfMissedCalls()
	{
		return s_nNrOfMissedCalls;
	}

	public static synchronized void clearNrOfMissedCalls()
	{
		UniPhoneLog.d(LOG_TAG, "clearNrOfMissedCalls");
		s_nNrOfMissedCalls = 0;
	}
}
