package com.ixsarix.uniphone.telephony;

import android.content.Context;
import android.telecom.TelecomManager;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * Controls the cell call through the platform: TelecomManager answers and ends it and clears the
 * missed calls notification, and an ACTION_CALL intent places it. Each method returns false when
 * the platform refuses (SecurityException: the permission is missing).
 */
public class Telephony
{
	private static final String LOG_TAG = "Telephony";

	/**
	 * The caller hands over its platform TelephonyManager. It is not kept: call control goes
	 * through TelecomManager, taken from the service's context when needed.
	 */
	public Telephony(android.telephony.TelephonyManager aTelephonyManager)
	{
	}

	public boolean answerCall()
	{
		boolean bSuccess = false;
		try
		{
			getTelecomManager().acceptRingingCall();
			bSuccess = true;
		}
		catch (SecurityException e)
		{
			UniPhoneLog.e(LOG_TAG, "answerCall: " + e.getMessage());
		}
		return bSuccess;
	}

	public boolean cancelMissedCallsNotification()
	{
		boolean bSuccess = false;
		try
		{
			getTelecomManager().cancelMissedCallsNotification();
			bSuccess = true;
		}
		catch (SecurityException e)
		{
			UniPhoneLog.e(LOG_TAG, "cancelMissedCallsNotification: " + e.getMessage());
		}
		return bSuccess;
	}

	public boolean endCall()
	{
		boolean bSuccess = false;
		try
		{
			bSuccess = getTelecomManager().endCall();
		}
		catch (SecurityException e)
		{
			UniPhoneLog.e(LOG_TAG, "endCall: " + e.getMessage());
		}
		return bSuccess;
	}

	/**
	 * UniPhoneService.makeCall sends the ACTION_CALL intent and keeps the outgoing call receiver
	 * from routing this call back to VoIP.
	 */
	public boolean makeCall(String saNumber)
	{
		boolean bSuccess = false;
		try
		{
			bSuccess = UniPhoneService.getInstance().makeCall(saNumber);
		}
		catch (SecurityException e)
		{
			UniPhoneLog.e(LOG_TAG, "makeCall: " + e.getMessage());
		}
		return bSuccess;
	}

	private TelecomManager getTelecomManager()
	{
		return (TelecomManager)UniPhoneService.getInstance().getSystemService(Context.TELECOM_SERVICE);
	}
}
