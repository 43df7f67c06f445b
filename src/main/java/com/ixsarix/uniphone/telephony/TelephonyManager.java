/*
 * Wraps the platform telephony service. Call control goes through a Telephony helper, device and
 * operator data come straight from the platform, and connection and registration state come from a
 * PhoneStateListener. The constructor and the enable methods edit a copy of the registered event
 * mask and pass it to listen. listen adds the feature-dependent default events and re-registers
 * the listener only when the mask changes, while uninitialize stops all events and clears the
 * mask.
 */
package com.ixsarix.uniphone.telephony;

import android.content.Context;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;

public class TelephonyManager
{
	private static final String LOG_TAG = "TelephonyManager";

	private Context m_Context;
	private android.telephony.TelephonyManager m_TelephonyManager;
	private Telephony m_Telephony;
	private PhoneStateListener m_PhoneStateListener;
	/**
	 * Event mask currently registered with the platform; 0 means the listener is not registered.
	 */
	private int m_ListenEvents = 0;
	
	public TelephonyManager(Context context)
	{
		m_Context = context;

		m_TelephonyManager = (android.telephony.TelephonyManager)m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		m_Telephony = new Telephony(m_TelephonyManager);

		m_PhoneStateListener = new PhoneStateListener();

		// With dual mode off, listen receives LISTEN_NONE, so it registers only the default events
		// it adds itself.
		if (FeatureManager.isDualModeEnabled())
		{
			enablePhoneStateEvents(true);
		}
		else
		{
			listen(PhoneStateListener.LISTEN_NONE);
		}
	}

	public boolean answerCall()
	{
		UniPhoneLog.d(LOG_TAG, "answerCall");
		return m_Telephony.answerCall();
	}

	public boolean cancelMissedCallsNotification()
	{
		return m_Telephony.cancelMissedCallsNotification();
	}

	public void enableDataConnectionStateEvents(boolean enable)
	{
		final int DataConnectionStateListenEvents = PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;

		int ListenEvents = m_ListenEvents;

		if (enable)
		{
			ListenEvents |= DataConnectionStateListenEvents;
		}
		else
		{
			ListenEvents &= ~DataConnectionStateListenEvents;
			// No more data connection updates will arrive, so the listener's PPP flag is reset
			// rather than left at its last value.
			m_PhoneStateListener.resetIsConnectedPpp();
		}

		listen(ListenEvents);
	}

	public void enablePhoneStateEvents(boolean enable)
	{
		final int PhoneStateListenEvents = PhoneStateListener.LISTEN_CALL_STATE
								| PhoneStateListener.LISTEN_SERVICE_STATE
								| PhoneStateListener.LISTEN_CALL_FORWARDING_INDICATOR;

		int ListenEvents = m_ListenEvents;

		if (enable)
		{
			ListenEvents |= PhoneStateListenEvents;
		}
		else
		{
			ListenEvents &= ~PhoneStateListenEvents;

			// When service state is always listened for, listen adds it back, so registration
			// keeps being tracked and is not reset.
			if (!FeatureManager.alwaysListenForTelephonyServiceState())
			{
				m_PhoneStateListener.resetIsRegistered();
			}
		}

		listen(ListenEvents);
	}

	public boolean endCall()
	{
		UniPhoneLog.d(LOG_TAG, "endCall");
		return m_Telephony.endCall();
	}

	public String getCurrentOperator()
	{
		String sOperatorName;

		// While roaming, the name of the network in use is reported; otherwise the name of the SIM
		// issuer is. An empty name is returned as it is.
		if (m_TelephonyManager.isNetworkRoaming())
		{
			sOperatorName = m_TelephonyManager.getNetworkOperatorName();
		}
		else
		{
			sOperatorName = m_TelephonyManager.getSimOperatorName();			
		}

		if (null == sOperatorName)
		{
			sOperatorName = m_Context.getResources().getString(R.string.uniphoneservice_cell_operator_unknown);
		}
		
		UniPhoneLog.d(LOG_TAG, "getCurrentOperator: " + sOperatorName);
		return sOperatorName;
	}

	/**
	 * Null where the platform does not give the IMEI to apps (a SecurityException from Android 10
	 * on); Csettings.getUniqueValueForSecureStorage then falls back to ANDROID_ID.
	 */
	public String getImei()
	{
		try
		{
			return m_TelephonyManager.getDeviceId();
		}
		catch (SecurityException e)
		{
			UniPhoneLog.w(LOG_TAG, "getImei: " + e.getMessage());
			return null;
		}
	}

	public String getPhoneNumber()
	{		UniPhoneLog.d(LOG_TAG, "getPhoneNumber");

		return (m_TelephonyManager.getLine1Number());
	}
	
	public int getSignalLevel()
	{
		return m_PhoneStateListener.getSignalLevel();
	}
	
	public Telephony getTelephony()
	{
		return m_Telephony;
	}
	
	public String getVoiceMailNumber()
	{
		return m_TelephonyManager.getVoiceMailNumber();
	}
	
	public boolean isConnectedPpp()
	{
		return m_PhoneStateListener.isConnectedPpp();
	}

	public boolean isRegistered()
	{
		return m_PhoneStateListener.isRegistered();
	}
	
	public boolean makeCall(String number)
	{
		UniPhoneLog.d(LOG_TAG, "makeCall");
		return m_Telephony.makeCall(number);
	}

	public void uninitialize()
	{
		m_ListenEvents = 0;
		// Registering with a zero mask stops all events, and m_ListenEvents is cleared first, so a
		// later call to listen with any non-zero mask sees a change.
		m_TelephonyManager.listen(m_PhoneStateListener, m_ListenEvents);
	}

	private int getDefaultListenEvents()
	{
		int ListenEvents = 0;

		if (FeatureManager.isSignalStrengthChangesEnabled())
		{
			ListenEvents |= PhoneStateListener.LISTEN_SIGNAL_STRENGTHS;
		}

		if (FeatureManager.alwaysListenForTelephonyServiceState())
		{
			ListenEvents |= PhoneStateListener.LISTEN_SERVICE_STATE;
		}

		return ListenEvents;
	}
	
	private void listen(int aListenEvents)
	{
		// Make sure the default events are still set
		aListenEvents |= getDefaultListenEvents();

		// Change listened events only if the new events are different than the current ones
		if (aListenEvents != m_ListenEvents)
		{
			// For example, if the current mask is CALL_STATE|SERVICE_STATE and the new mask is
			// SERVICE_STATE, the listener is first unregistered and then registered with the new
			// mask.
			if (0 != m_ListenEvents)
			{
				uninitialize();
			}

			// A mask that ends up 0 leaves the listener unregistered, with m_ListenEvents at 0.
			if (0 != aListenEvents)
			{
				m_ListenEvents = aListenEvents;

				m_TelephonyManager.listen(m_PhoneStateListener, aListenEvents);
			}
		}
	}
}
