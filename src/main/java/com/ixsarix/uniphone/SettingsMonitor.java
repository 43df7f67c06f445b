/*
 * Watches the default shared preferences and turns relevant changes into phone engine updates. SIP
 * setting changes set a flag and schedule one delayed reinitialization task on a Handler. VCC
 * level changes store RSSI thresholds and set a second flag. The 3G key and the home-country keys
 * are acted on at once. The ReinitializeSIPSettings task consumes both flags; if a VoIP call is
 * active, it registers for a calls-idle broadcast and runs again when that arrives.
 * startSettingsChange and stopSettingsChange bracket a batch of edits: between them nothing is
 * scheduled, and stop runs the task immediately.
 */
package com.ixsarix.uniphone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.ixsarix.uniphone.jni.CnetworkManager;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;

public class SettingsMonitor implements SharedPreferences.OnSharedPreferenceChangeListener
{

	private static final String LOG_TAG = "SettingsMonitor";

	private static final String NO_VCC = "-1";

	/**
	 * How long the timer waits before forcing a re-init of the phone after SIP settings are changed
	 */
	private static final long m_nREINITIALIZE_TIME = 2000L;

	private boolean m_bReinitializeWithChangedSettings = false;
	private boolean m_bVccLevelChanged = false;
	/**
	 * False between startSettingsChange and stopSettingsChange. While false, no task is scheduled,
	 * the task ignores active calls, and flags are not reset after a run.
	 */
	private boolean m_bAutomaticReinitialize = true;
	/**
	 * Stops further SIP changes from queueing more runs, so several edits within the 2000 ms
	 * window coalesce into one reinitialization.
	 */
	private boolean m_bIsScheduled = false;
	private Context m_Context;	

	private PhoneViewEventReceiver m_PhoneViewEventReceiver = null;

	private SharedPreferences m_Preferences;

	private Handler m_ReinitializeTimer;
	private ReinitializeSIPSettings m_ReinitializeTask;

	public SettingsMonitor(Context aContext)
	{
		m_Preferences = PreferenceManager.getDefaultSharedPreferences(aContext);
		m_Preferences.registerOnSharedPreferenceChangeListener(this);

		// A Handler built with no looper posts to the constructing thread's looper, so the delayed
		// task runs on that thread.
		m_ReinitializeTimer = new Handler();
		// The VoIP-enable choice is taken once here, and automaticallyEnableVoip can change it
		// later.
		m_ReinitializeTask = new ReinitializeSIPSettings(Csettings.isVoipEnabled());
		
		m_Context = aContext;

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences aSharedPreferences, String saKey)
	{
		UniPhoneLog.i(LOG_TAG, "onSharedPreferenceChanged: " + saKey);

		// The 3G key is handled on its own and never sets the SIP reinitialize flag. It can still
		// trigger the home-country update below.
		if (saKey.equals("settings_sip_advanced_allow_3g_sip"))
		{
			handleAllow3gSettingsChanged(aSharedPreferences.getBoolean(saKey, false));
		}
		else if (isSipRelatedSetting(saKey))
		{
			m_bReinitializeWithChangedSettings = true;

		}
		else if (saKey.equals("settings_vcc_vcc_service_level"))
		{
			// A VCC change alone schedules nothing; this flag is consumed the next time the task
			// runs.
			m_bVccLevelChanged = true;
			
			// A missing value falls back to NO_VCC, which parses to -1 and matches no case. A
			// value that is not numeric makes parseInt throw NumberFormatException.
			int nVccVccServiceLevelValue = Integer.parseInt(aSharedPreferences.getString("settings_vcc_vcc_service_level", NO_VCC));
			
			// Levels 1, 2 and 3 each store one fixed set of four RSSI thresholds. Any other level
			// leaves the stored thresholds unchanged.
			switch(nVccVccServiceLevelValue)
			{
				case 1 :
					UniPhoneService.getInstance().setIntPreference("rssi_high_level", -78);
					UniPhoneService.getInstance().setIntPreference("rssi_low_level", -90);
					UniPhoneService.getInstance().setIntPreference("rssi_enable_level", -80);
					UniPhoneService.getInstance().setIntPreference("rssi_disable_level", -86);
				break;
				
				case 2 :
					UniPhoneService.getInstance().setIntPreference("rssi_high_level", -76);
					UniPhoneService.getInstance().setIntPreference("rssi_low_level", -81);
					UniPhoneService.getInstance().setIntPreference("rssi_enable_level", -77);
					UniPhoneService.getInstance().setIntPreference("rssi_disable_level", -80);
				break;
					
				case 3 :
					UniPhoneService.getInstance().setIntPreference("rssi_high_level", -72);
					UniPhoneService.getInstance().setIntPreference("rssi_low_level", -76);
					UniPhoneService.getInstance().setIntPreference("rssi_enable_level", -73);
					UniPhoneService.getInstance().setIntPreference("rssi_disable_level", -76);
				break;
			}
			

		}
		// Evaluated for every key, not only the ones in the else-chain above.
		if (FeatureManager.useInHomeCountry()
				&& (saKey.equals("settings_sip_advanced_use_in_home_country") 
				 || saKey.equals("allow_on_local")
				 || saKey.equals("allow_on_radio")
				 || saKey.equals("settings_sip_advanced_allow_3g_sip")
				 || saKey.equals("is_voip_login_enabled")))
		{
			UniPhoneService.getInstance().getHomeCountryHandler().useInHomeCountrySettingChanged();
		}

		if (FeatureManager.isAutomaticReinitializeEnabled())
		{
			if (m_bAutomaticReinitialize)
			{
				if (m_bReinitializeWithChangedSettings && !m_bIsScheduled)
				{
					UniPhoneLog.d(LOG_TAG, "Schedule automatic reinitialize");
					m_ReinitializeTimer.postDelayed(m_ReinitializeTask, m_nREINITIALIZE_TIME);
					m_bIsScheduled = true;
				}
			}
		}

	}

	public void automaticallyEnableVoip(boolean baEnable)
	{
		m_ReinitializeTask.enableVoip(baEnable);
	}

	public void startSettingsChange()
	{
		UniPhoneLog.d(LOG_TAG, "startSettingsChange");
		m_bAutomaticReinitialize = false;

		// Drops pending flags so that changes made before the batch do not carry into it.
		resetReinitializtionsChecks();

	}

	public void stopSettingsChange()
	{
		UniPhoneLog.d(LOG_TAG, "stopSettingsChange");
		m_bAutomaticReinitialize = true;

		// force immediate reinitialization
		new ReinitializeSIPSettings(true).run();
	}

	private void handleAllow3gSettingsChanged(boolean baPppAllowed)
	{
		CnetworkManager.enablePppConnection(baPppAllowed);
	}

	private boolean isSipRelatedSetting(String saKey)
	{
		boolean bIsSipSetting = false;
		if (saKey.startsWith("settings_sip_servers") || saKey.equals("settings_sip_credentials_authentication") || saKey.equals("settings_sip_credentials_user_name") || saKey
				.equals("settings_sip_credentials_password") || saKey.startsWith("settings_sip_nat") || saKey.equals("settings_sip_advanced_audio_codec") || saKey.equals("settings_sip_advanced_transport_mode") || saKey
				.equals("settings_sip_advanced_transport_srtp_use") || saKey.equals("settings_sip_advanced_tls_verify_server"))
		{
			bIsSipSetting = true;
		}

		return bIsSipSetting;
	}

	private void resetReinitializtionsChecks()
	{
		m_bReinitializeWithChangedSettings = false;
		m_bVccLevelChanged = false;
	}	

	private class PhoneViewEventReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context aContext, Intent aIntent)
		{
			if (aIntent != null && aIntent.getAction() != null)
			{
				UniPhoneLog.v(LOG_TAG, "Received intent: " + aIntent.getAction());

				if (aIntent.getAction().equals("com.ixsarix.uniphone.CALLS_IDLE"))
				{
					
					// Runs with VoIP enabling off. If calls are still active, this run sets the
					// wait flag again and the receiver stays registered.
					new ReinitializeSIPSettings(false).run();
				}

				
			}
		}
	}

	private class ReinitializeSIPSettings implements Runnable
	{

		private boolean m_bEnableVoip = false;

		public ReinitializeSIPSettings(boolean baEnableVoip)
		{
			m_bEnableVoip = baEnableVoip;
		}

		public void enableVoip(boolean baEnableVoip)
		{
			m_bEnableVoip = baEnableVoip;
		}

		@Override
		public void run()
		{
			UniPhoneLog.d(LOG_TAG, "ReinitializeSIPSettings");

			boolean bWaitForCallsIdle = false;

			if (m_bReinitializeWithChangedSettings)
			{
				// Empty SIP settings turn VoIP off and reinitialize instead of re-logging in, and
				// a toast is shown unless a wizard is active.
				if (Csettings.isSipSettingsEmpty())
				{
					Cphone.enableVoip(false, Csettings.isVoipLoginEnabled());
					
					Cphone.reinitialize(true);

					if (!FeatureManager.isProvisioningWizard())// do not pop up toast if provisioning wizard 
						 
					{
						if (!FeatureManager.isConfigureWizard())
						{
							UiUtilities.popUpStringFromResources(UniPhoneService.getInstance(), R.string.settings_sip_settings_are_empty);
						}
					}					
				}
				else
				{
					// Only the automatic path defers for a live VoIP call. During a manual batch
					// the stack is reinitialized even mid-call.
					if (m_bAutomaticReinitialize && Cphone.hasVoipCall())
					{
						// A VoIP call is active, so we can't reinitialize now;
						// wait until the calls are idle.
						bWaitForCallsIdle = true;
					}
					else
					{
						UniPhoneLog.d(LOG_TAG, "Sip settings changed - reinitializing SIP stack");

						Cphone.reinitialize(true);

						if (m_bEnableVoip)
						{						
							Cphone.enableVoip(true, Csettings.isVoipLoginEnabled());							
						}
					}
				}
			}

			if (m_bVccLevelChanged)
			{
				UniPhoneLog.d(LOG_TAG, "VCC settings changed - reinitializing");

				// Runs even when the SIP branch already reinitialized, so one run can reinitialize
				// twice.
				Cphone.reinitialize(false);
			}

			// If there is a manual reinitialization to do, don't reset the
			// re-init checks
			// and don't reinititialize again.
			if (m_bAutomaticReinitialize)
			{
				// While waiting, the flags and m_bIsScheduled stay set. Later SIP changes
				// therefore do not schedule another run, and the idle broadcast triggers the
				// retry.
				if (bWaitForCallsIdle)
				{
					UniPhoneLog.i(LOG_TAG, "Reinititialization failed, rescheduling");
					// A retry that fails again keeps the receiver already registered.
					if (m_PhoneViewEventReceiver == null)
					{
						m_PhoneViewEventReceiver = new PhoneViewEventReceiver();

						IntentFilter filter = new IntentFilter();
						filter.addAction("com.ixsarix.uniphone.CALLS_IDLE");
						// From Android 14 a receiver of the app's own broadcasts must say it is not exported.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
						{
							// The RECEIVER_NOT_EXPORTED flag limits delivery of this action to
							// broadcasts from the app itself.
							m_Context.registerReceiver(m_PhoneViewEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
						}
						else
						{
							m_Context.registerReceiver(m_PhoneViewEventReceiver, filter);
						}
					}
				}
				else
				{
					UniPhoneLog.i(LOG_TAG, "Reinititialization done");
					resetReinitializtionsChecks();

					// Cleared only after a completed automatic run, which lets the next SIP change
					// schedule a new one.
					m_bIsScheduled = false;

					
					if(m_PhoneViewEventReceiver != null)
					{
						m_Context.unregisterReceiver(m_PhoneViewEventReceiver);
						m_PhoneViewEventReceiver = null;
					}					
				}
			}

		}
	}

}
