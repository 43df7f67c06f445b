package com.ixsarix.uniphone.menu_more;

import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.telephony.TelephonyManager;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneSettings;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wizard.provisioning.ProvisioningWizard;

/**
 * The debug screen of the More menu (shown when FeatureManager.isDebugMenu()). Its preferences,
 * from R.layout.menu_more_debug: check boxes allow_on_local and allow_on_radio (they let the More
 * menu offer the home-country and mobile-data options), dump_settings (writes all settings to a
 * file, ProvisioningWizard.dumpSettings) and current_location (shows the network's country).
 */
public class MenuMoreDebugActivity extends PreferenceActivity
{
	private static final String LOG_TAG = "MenuMoreDebugActivity";

	private static final String KEY_DUMP_SETTINGS = "dump_settings";
	private static final String KEY_CURRENT_LOCATION = "current_location";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.menu_more_debug);

		// the Csettings setters also switch off what the permission covered
		findPreference(UniPhoneSettings.KEY_ALLOW_ON_LOCAL).setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference aPreference, Object aNewValue)
				{
					Csettings.setAllowOnLocal((Boolean) aNewValue);
					return true;
				}
			});
		findPreference(UniPhoneSettings.KEY_ALLOW_ON_RADIO).setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference aPreference, Object aNewValue)
				{
					Csettings.setAllowOnRadio((Boolean) aNewValue);
					return true;
				}
			});
		findPreference(KEY_DUMP_SETTINGS).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference aPreference)
			{
				UniPhoneLog.d(LOG_TAG, "Dump settings");
				ProvisioningWizard.dumpSettings();
				return true;
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume()
	{
		super.onResume();
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		findPreference(KEY_CURRENT_LOCATION).setSummary(telephonyManager.getNetworkCountryIso().toUpperCase());
	}
}
