/*
 * Intercepts outgoing call broadcasts and routes suitable calls into the app's own phone engine.
 * The receiver registers itself for ACTION_NEW_OUTGOING_CALL at high priority as soon as it is
 * constructed. onReceive lets a call through untouched when it matches a one-shot exemption, is an
 * emergency number or looks like a USSD code. Otherwise it decides from the dual mode feature,
 * VoIP readiness and the VoIP preference whether to take the call over. A call that is taken over
 * is dialed through Cphone, and the system call is cancelled by clearing the result data.
 */
package com.ixsarix.uniphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.contacts.ContactsLookup;
import com.ixsarix.uniphone.wrappers.Contact;

public class OutgoingCallReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = "OutgoingCallReceiver";

	private final static String OUTGOING_CALL_INTENT_ORIGINAL_URI_EXTRA = "android.phone.extra.ORIGINAL_URI";

	/**
	 * A high ordered-broadcast priority, so this receiver runs before lower-priority receivers of
	 * the same broadcast.
	 */
	private final static int OUTGOING_CALL_INTENT_PRIORITY = 999;
	
	/**
	 * A one-shot exemption. An empty value matches no non-empty number, and the value is cleared
	 * after its first match.
	 */
	private String m_sDontInterceptNextCallToNumber = "";

	private Context m_Context = null;
	/**
	 * Guards register and unregister so repeated calls do nothing instead of registering twice or
	 * unregistering an unregistered receiver.
	 */
	private boolean m_bIsRegistered = false;

	public OutgoingCallReceiver(Context aContext)
	{
		m_Context = aContext;
		registerReceiver();
	}

	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		if (aIntent != null && aIntent.getAction() != null)
		{
			String sAction = aIntent.getAction();

			// this number can be changed by previous receivers!
			String sNumber = getResultData();

			String sFullNumber = aIntent.getStringExtra(OUTGOING_CALL_INTENT_ORIGINAL_URI_EXTRA);

			UniPhoneLog.d(LOG_TAG, "action=" + sAction + " number=" + sNumber + " full number=" + sFullNumber + " dont intercept next call to number="+ m_sDontInterceptNextCallToNumber);

			if (sNumber != null && sAction.equals(Intent.ACTION_NEW_OUTGOING_CALL))
			{
				// This exemption is checked first, so a matching number is let through and clears
				// the exemption even if it is also an emergency or USSD number.
				if(m_sDontInterceptNextCallToNumber.equalsIgnoreCase(sNumber))
				{
					UniPhoneLog.d(LOG_TAG, "Don't intercept this call to: " + m_sDontInterceptNextCallToNumber);
					m_sDontInterceptNextCallToNumber = "";
					return;
				}
				if (Cphone.isSosNumber(sNumber))
				{
					UniPhoneLog.d(LOG_TAG, "Don't intercept emergency call");
					return;
				}

				if( isUssdMessage(sNumber) )
				{
					UniPhoneLog.d(LOG_TAG, "Don't intercept USSD message " + sNumber );
					return;
				}
				
				boolean bInterceptCall = true;
				boolean bPreferVoip = isVoipPreferred(sNumber);
				
				// With dual mode on, every remaining call is intercepted. With it off, a call is
				// taken only when the VoIP phone is ready and VoIP is preferred for the number.
				if (!FeatureManager.isDualModeEnabled())
				{
					bInterceptCall 	= false;
					
					if(Cphone.isVoipPhoneReady() && bPreferVoip)
					{
						UniPhoneLog.d(LOG_TAG, "VoIP is preferred");
						// intercept only for VoIP
						bInterceptCall 	= true;	
					}
				}

				if (bInterceptCall)
				{
					String sName = "";	

					// Asks the service to query the dialing line for this one call, but only when
					// that is not already done for all calls, the cell phone is ready and the
					// setting is on.
					if (!FeatureManager.isQueryDialingLineForAllCallsEnabled() && Cphone.isCellPhoneReady() && Csettings.isQueryDialingLineEnabled())
					{
						UniPhoneLog.d(LOG_TAG, "Enable query if VoIP should be used");
						UniPhoneService.getInstance().enableQueryDialingLineForThisCall(true);
					}

					Contact contact = ContactsLookup.getContactFromPartialNumber(sNumber);
					if (contact != null)
					{
						sName = contact.getName();
					}

					UniPhoneLog.d(LOG_TAG, "Intercept call. num=" + sNumber);

					// The last argument is true exactly when VoIP is not preferred for the number.
					Cphone.dialCall(null, sNumber, sName, "", bPreferVoip ? false : true);

					// discard the intent
					setResultData(null);
				}
			}
		}
	}

	public void dontInterceptNextCallToNumber(String saNumber)
	{
		UniPhoneLog.d(LOG_TAG, "Don't intercept next call to number " + saNumber);
		m_sDontInterceptNextCallToNumber = saNumber;
	}
	
	public boolean isUssdMessage(String saNumber)
	{
		UniPhoneLog.d(LOG_TAG, "isUssdMessage " + saNumber );
		boolean bResult = false;
		
		// The number must start with * and end with #, and needs more than one character. For
		// example "*100#" and "*#" qualify, while "*" alone does not.
		if(saNumber.length() > 1 && saNumber.startsWith("*") && saNumber.endsWith("#") )
			bResult = true;
		
		return bResult;	
		
	}

	public void unregisterReceiver()
	{
		if (m_bIsRegistered)
		{
			UniPhoneLog.d(LOG_TAG, "unregister outgoing call receiver.");
			m_Context.unregisterReceiver(this);
			m_bIsRegistered = false;
		}
	}

	public void registerReceiver()
	{
		if (!m_bIsRegistered)
		{
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
			intentFilter.setPriority(OUTGOING_CALL_INTENT_PRIORITY);
			UniPhoneLog.d(LOG_TAG, "Register out going call Receiver");
			m_Context.registerReceiver(this, intentFilter);
			m_bIsRegistered = true;
		}
	}

	/**
	 * Checks if VoIP should be preferred over CP
	 * 
	 * @return true if VoIP should be preferred for this number and VoIP is preferred or interception is enabled
	 */
	private boolean isVoipPreferred(String number)
	{
		UniPhoneLog.d(LOG_TAG, "isVoipPreferred " + number );
		boolean bResult = false;
		
		if(isVoipPreferredForNumber(number))
		{
			// Dual mode without the call-intercept feature prefers VoIP outright; otherwise the
			// user's intercept setting decides.
			if(FeatureManager.isDualModeEnabled() && !FeatureManager.isCallInterceptEnabled())
				bResult = true;
			else if(Csettings.isInterceptEnabled())
				bResult = true;
		}
	
		return bResult;
	}

	
	/**
	 * Checks if VoIP should be preferred depending on the number
	 * 
	 * @return true if VoIP should be preferred (either because it's always enabled or because this number is a Zon land line number)
	 */
	private boolean isVoipPreferredForNumber(String number)
	{		
		UniPhoneLog.d(LOG_TAG, "isVoipPreferredForNumber " + number);
		boolean bResult = true;
		
		// Without that customization every number qualifies, and only then is the landline prefix
		// test applied.
		if (FeatureManager.isNosCustomized())
		{
			bResult = isZonLandlineNumber(number);
		}
			
		return bResult;
	}
	
	/**
	 * Checks if it is a Zon land line number
	 * 
	 * @return true if it is Zon land line number
	 */
	private boolean isZonLandlineNumber(String number)
	{
		UniPhoneLog.d(LOG_TAG, "isZonLandlineNumber " + number);
		boolean bResult = false;
		
		// strip the +351 or 00351 country prefix
		if (number.startsWith("+351"))
		{
			// For example "+351212345678" becomes "212345678", which starts with 2 and so returns
			// true. "00351912345678" becomes "912345678" and returns false.
			number = number.substring(4);
		}
		else if (number.startsWith("00351"))
		{
			number = number.substring(5);
		}		
		
		// Zon land line numbers start with 2 or 3
		if (number.startsWith("2") || number.startsWith("3"))
			bResult = true;
						
		return bResult;
	}
}
