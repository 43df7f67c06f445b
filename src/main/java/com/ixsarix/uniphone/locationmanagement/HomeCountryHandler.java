package com.ixsarix.uniphone.locationmanagement;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;

/**
 * Restricts VoIP login in the home country (FeatureManager.useInHomeCountry). The country of the
 * mobile network (TelephonyManager.getNetworkCountryIso) is compared with Csettings.getHomeCountry
 * (one of location_country_iso_values). Abroad, or where no network tells the country, login is
 * allowed; in the home country only when use there is enabled (Csettings.isLocalEnabled). The
 * result goes to Csettings.setAllowedToLogin, which the engine reads at login, and to
 * Csettings.setHomeCountryStatus, the row of home_country_registration_fail/success that the More
 * menu shows. When the permission changes, VoIP logs in or out, and a notification tells the user
 * why VoIP is off at home or that the network tells no country. While no home country is chosen,
 * a change of the home country settings asks for it in a dialog.
 */
public class HomeCountryHandler
{
	private static final String LOG_TAG = "HomeCountryHandler";

	/**
	 * Rows of home_country_registration_fail/success (Csettings.getHomeCountryStatus).
	 */
	public static final int STATUS_ABROAD = 0;
	public static final int STATUS_IN_HOME_COUNTRY = 1;
	public static final int STATUS_IN_HOME_COUNTRY_NOT_ALLOWED = 2;
	public static final int STATUS_COUNTRY_UNKNOWN = 3;

	/**
	 * Follows the ids in UiUtilities (1..6).
	 */
	private static final int HOME_COUNTRY_NOTIFICATION_ID = 7;

	private Context m_Context = null;
	private android.telephony.TelephonyManager m_TelephonyManager = null;

	/**
	 * Runs before the engine is initialized, so this only sets the state the engine reads at its
	 * first login.
	 */
	public HomeCountryHandler(Context aContext)
	{
		m_Context = aContext;
		m_TelephonyManager = (android.telephony.TelephonyManager)aContext.getSystemService(Context.TELEPHONY_SERVICE);
		updateHomeCountryStatus();
	}

	/**
	 * True when the mobile network tells its country, so the home country can be recognized.
	 */
	public boolean isNetworkProviderEnabled()
	{
		return !TextUtils.isEmpty(m_TelephonyManager.getNetworkCountryIso());
	}

	/**
	 * Called when the mobile service state changes, since the network country changes with it.
	 */
	public void networkCountryChanged()
	{
		if (updateHomeCountryStatus())
		{
			logInOrOut();
		}
	}

	public void useInHomeCountrySettingChanged()
	{
		UniPhoneLog.d(LOG_TAG, "useInHomeCountrySettingChanged");
		if (updateHomeCountryStatus())
		{
			logInOrOut();
		}
		askForHomeCountry();
	}

	/**
	 * While no home country is chosen, the dialog (set_homecountry_dialog) asks for it on the main
	 * screen, when that is shown; the choice is stored and the status worked out again.
	 */
	private void askForHomeCountry()
	{
		UniPhoneMainTabActivity activity = UniPhoneService.getInstance().getTabsView();
		if (activity == null || Csettings.getHomeCountrySelection() >= 0)
		{
			return;
		}
		View layout = LayoutInflater.from(activity).inflate(R.layout.set_homecountry_dialog,
				(ViewGroup) activity.findViewById(R.id.layout_root));
		final Spinner countrySpinner = (Spinner) layout.findViewById(R.id.set_homecountry);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item,
				activity.getResources().getStringArray(R.array.in_set_home_country));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(adapter);

		new AlertDialog.Builder(activity)
				.setTitle(R.string.settings_sip_advanced_home_country_title)
				.setMessage(R.string.settings_sip_advanced_home_country_summary)
				.setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface aDialog, int naWhich)
					{
						Csettings.setHomeCountrySelection(countrySpinner.getSelectedItemPosition());
						useInHomeCountrySettingChanged();
					}
				})
				.show();
	}

	private String getHomeCountryName()
	{
		String sHomeCountry = Csettings.getHomeCountry();
		String[] countryIsoValues = m_Context.getResources().getStringArray(R.array.location_country_iso_values);
		String[] countryNames = m_Context.getResources().getStringArray(R.array.in_set_home_country);
		for (int i = 0; i < countryIsoValues.length; i++)
		{
			if (countryIsoValues[i].equalsIgnoreCase(sHomeCountry))
			{
				return countryNames[i];
			}
		}
		return sHomeCountry;
	}

	private void logInOrOut()
	{
		boolean bLogin = Csettings.getAllowedToLogin() && Csettings.isVoipLoginEnabled();
		UniPhoneLog.i(LOG_TAG, "Home country login changed, login: " + bLogin);
		if (Csettings.isVoipEnabled())
		{
			Cphone.enableVoip(true, bLogin);
		}
	}

	/**
	 * Shows why VoIP is not logged in at home, or that the network tells no country (unless the
	 * user turned that warning off), and removes the notification otherwise.
	 */
	private void notifyUser(int naStatus)
	{
		NotificationManager notificationManager = (NotificationManager)m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
		String sTitle = m_Context.getString(R.string.app_name);
		String sText = null;

		if (naStatus == STATUS_IN_HOME_COUNTRY_NOT_ALLOWED)
		{
			sText = String.format(m_Context.getResources().getStringArray(R.array.home_country_registration_fail)[naStatus],
					sTitle, getHomeCountryName());
		}
		else if (naStatus == STATUS_COUNTRY_UNKNOWN && Csettings.getShowLocationProviderNotEnabledDialog())
		{
			sTitle = m_Context.getString(R.string.network_provider_not_enabled_notification_title);
			sText = m_Context.getString(R.string.network_provider_not_enabled_notification_text);
		}

		if (sText == null)
		{
			notificationManager.cancel(HOME_COUNTRY_NOTIFICATION_ID);
		}
		else
		{
			NotificationCompat.Builder builder = new NotificationCompat.Builder(m_Context);
			builder.setSmallIcon(R.drawable.stat_notify_error);
			builder.setContentTitle(sTitle);
			builder.setContentText(sText);
			notificationManager.notify(HOME_COUNTRY_NOTIFICATION_ID, builder.build());
		}
	}

	/**
	 * Works out the status from the network country and stores it with the login permission.
	 * Returns true when the login permission changed.
	 */
	private boolean updateHomeCountryStatus()
	{
		String sNetworkCountry = m_TelephonyManager.getNetworkCountryIso();
		int nStatus;

		if (TextUtils.isEmpty(sNetworkCountry))
		{
			nStatus = STATUS_COUNTRY_UNKNOWN;
		}
		else if (!sNetworkCountry.equalsIgnoreCase(Csettings.getHomeCountry()))
		{
			nStatus = STATUS_ABROAD;
		}
		else if (Csettings.isLocalEnabled())
		{
			nStatus = STATUS_IN_HOME_COUNTRY;
		}
		else
		{
			nStatus = STATUS_IN_HOME_COUNTRY_NOT_ALLOWED;
		}
		UniPhoneLog.d(LOG_TAG, "Network country: " + sNetworkCountry + ", status: " + nStatus);

		boolean bAllowedToLogin = (nStatus != STATUS_IN_HOME_COUNTRY_NOT_ALLOWED);
		boolean bAllowedChanged = (bAllowedToLogin != Csettings.getAllowedToLogin());
		Csettings.setAllowedToLogin(bAllowedToLogin);

		if (nStatus != Csettings.getHomeCountryStatus())
		{
			Csettings.setHomeCountryStatus(nStatus);
			notifyUser(nStatus);
		}
		return bAllowedChanged;
	}
}
