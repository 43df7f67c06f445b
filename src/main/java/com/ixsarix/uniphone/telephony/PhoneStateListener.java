package com.ixsarix.uniphone.telephony;

import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.locationmanagement.HomeCountryHandler;

/**
 * Receives the platform's cell phone events and passes call and line state to CcellPhone. It
 * also keeps the signal level, registration and data (PPP) connection state for
 * TelephonyManager.
 */
public class PhoneStateListener extends android.telephony.PhoneStateListener
{
	private static final String LOG_TAG = "PhoneStateListener";

	/**
	 * GSM ASU 0..31, or 99 = unknown.
	 */
	private static final int SIGNAL_LEVEL_UNKNOWN = 99;

	private int m_nSignalLevel = SIGNAL_LEVEL_UNKNOWN;
	private boolean m_bIsRegistered = false;
	private boolean m_bIsConnectedPpp = false;

	public int getSignalLevel()
	{
		return m_nSignalLevel;
	}

	public boolean isConnectedPpp()
	{
		return m_bIsConnectedPpp;
	}

	public boolean isRegistered()
	{
		return m_bIsRegistered;
	}

	public void resetIsConnectedPpp()
	{
		m_bIsConnectedPpp = false;
	}

	public void resetIsRegistered()
	{
		m_bIsRegistered = false;
	}

	@Override
	public void onCallStateChanged(int naState, String saIncomingNumber)
	{
		UniPhoneLog.d(LOG_TAG, "onCallStateChanged: " + naState);
		switch (naState)
		{
		case android.telephony.TelephonyManager.CALL_STATE_RINGING:
			CcellPhone.onCellPhoneCallState(CcellPhone.eCellPhoneCallStateIncoming, saIncomingNumber);
			break;
		case android.telephony.TelephonyManager.CALL_STATE_OFFHOOK:
			CcellPhone.onCellPhoneCallState(CcellPhone.eCellPhoneCallStateActive, saIncomingNumber);
			break;
		case android.telephony.TelephonyManager.CALL_STATE_IDLE:
			CcellPhone.onCellPhoneCallState(CcellPhone.eCellPhoneCallStateIdle, saIncomingNumber);
			break;
		}
	}

	@Override
	public void onDataConnectionStateChanged(int naState)
	{
		m_bIsConnectedPpp = (naState == android.telephony.TelephonyManager.DATA_CONNECTED);
		UniPhoneLog.d(LOG_TAG, "onDataConnectionStateChanged: " + naState);
	}

	/**
	 * Reports the line state to the engine, and lets the home country handler check the network
	 * country, which changes with the service state.
	 */
	@Override
	public void onServiceStateChanged(ServiceState aServiceState)
	{
		m_bIsRegistered = (aServiceState.getState() == ServiceState.STATE_IN_SERVICE);
		UniPhoneLog.d(LOG_TAG, "onServiceStateChanged, registered: " + m_bIsRegistered);
		CcellPhone.onCellPhoneLineState(m_bIsRegistered ? CcellPhone.eCellPhoneLineStateRegistered
				: CcellPhone.eCellPhoneLineStateUnRegistered);

		HomeCountryHandler homeCountryHandler = UniPhoneService.getInstance().getHomeCountryHandler();
		if (homeCountryHandler != null)
		{
			homeCountryHandler.networkCountryChanged();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSignalStrengthsChanged(SignalStrength aSignalStrength)
	{
		m_nSignalLevel = aSignalStrength.getGsmSignalStrength();
	}
}
