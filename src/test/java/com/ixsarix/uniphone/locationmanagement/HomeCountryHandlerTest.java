/*
 * Builds HomeCountryHandler on the running service's context and checks how it sets three things
 * from the network's country ISO code: the allowed-to-login preference, the stored home-country
 * status and the home-country notification. setUp stores an account, starts the service, launches
 * the app and idles 600 ms, so the service instance exists before createHandler uses it. tearDown
 * uninitializes the phone. Each test sets the network country and the use-in-home-country
 * preference before creating the handler, because the asserts right after construction already
 * depend on them.
 */
package com.ixsarix.uniphone.locationmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.widget.Spinner;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * HomeCountryHandler allows or forbids VoIP login by the mobile network's country. Variant 0
 * has use_in_home_country off, so the handler is made here as UniPhoneService makes it where it is
 * on; login permission and status are read where it stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCountryHandlerTest
{
	/**
	 * notification() looks up the home-country notification in the shadow NotificationManager
	 * under this id.
	 */
	private static final int HOME_COUNTRY_NOTIFICATION_ID = 7;

	private Application m_App;
	private SharedPreferences m_Preferences;
	private TelephonyManager m_Telephony;

	@Before
	public void setUp() throws Exception
	{
		m_App = RuntimeEnvironment.getApplication();
		m_Preferences = PreferenceManager.getDefaultSharedPreferences(m_App);
		UniPhoneStart.storeAccount("alice", 25151);
		m_Telephony = (TelephonyManager) m_App.getSystemService(Context.TELEPHONY_SERVICE);
		UniPhoneStart.startService();
		UniPhoneStart.launch();
		UniPhoneStart.idle(600);
	}

	@After
	public void tearDown() throws Exception
	{
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	private HomeCountryHandler createHandler()
	{
		// Uses the service's application context, so it requires setUp to have started the
		// service.
		return new HomeCountryHandler(UniPhoneService.getInstance().getApplicationContext());
	}

	private boolean isAllowedToLogin()
	{
		// Defaults to true, so an unset preference counts as allowed.
		return m_Preferences.getBoolean("settings_sip_advanced_allowed_to_login", true);
	}

	/** The home country notification as "title: text", or null. */
	private String notification()
	{
		NotificationManager manager = (NotificationManager) m_App.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(HOME_COUNTRY_NOTIFICATION_ID);
		// Null when nothing is posted under the id, which is what loginIsAllowedAgainAbroad
		// expects.
		return notification == null ? null : shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText();
	}

	@Test
	public void homeCountryChosenInTheDialogForbidsLoginThere() throws Exception
	{
		shadowOf(m_Telephony).setNetworkCountryIso("se");
		HomeCountryHandler handler = createHandler();
		// With use-in-home-country still on, login is allowed even though the network country is
		// se.
		assertTrue(isAllowedToLogin());

		// the user turns "use in home country" off, and is asked for the home country
		m_Preferences.edit().putBoolean("settings_sip_advanced_use_in_home_country", false).commit();
		// Called after the commit so that the handler reads the new false value and opens the
		// home-country dialog.
		handler.useInHomeCountrySettingChanged();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Home country", shadowOf(dialog).getTitle().toString());
		((Spinner) dialog.findViewById(R.id.set_homecountry)).setSelection(3);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work started by the positive button finish before the results are read.
		UniPhoneStart.idle(300);

		assertEquals("SE", Csettings.getHomeCountry());
		assertFalse(isAllowedToLogin());
		assertEquals(HomeCountryHandler.STATUS_IN_HOME_COUNTRY_NOT_ALLOWED, Csettings.getHomeCountryStatus());
		assertEquals("UniPhone: UniPhone is not used in Sweden", notification());
	}

	@Test
	public void loginIsAllowedAgainAbroad() throws Exception
	{
		// The same selection as the spinner index above, so the home country is SE and network se
		// starts with login forbidden.
		Csettings.setHomeCountrySelection(3);
		m_Preferences.edit().putBoolean("settings_sip_advanced_use_in_home_country", false).commit();
		shadowOf(m_Telephony).setNetworkCountryIso("se");
		HomeCountryHandler handler = createHandler();
		assertFalse(isAllowedToLogin());

		shadowOf(m_Telephony).setNetworkCountryIso("ee");
		// With network ee, which is not the home country, login is allowed again, the status
		// becomes abroad and no notification remains.
		handler.networkCountryChanged();

		assertTrue(isAllowedToLogin());
		assertEquals(HomeCountryHandler.STATUS_ABROAD, Csettings.getHomeCountryStatus());
		assertNull(notification());
	}

	@Test
	public void unknownCountryAllowsLoginAndTellsTheUser() throws Exception
	{
		Csettings.setHomeCountrySelection(3);
		m_Preferences.edit().putBoolean("settings_sip_advanced_use_in_home_country", false).commit();
		// An empty ISO code gives the unknown-country case.
		shadowOf(m_Telephony).setNetworkCountryIso("");
		HomeCountryHandler handler = createHandler();

		assertTrue(isAllowedToLogin());
		// An unknown country keeps login allowed but reports the network provider as not enabled,
		// and the notification tells the user that VoIP is used as abroad.
		assertFalse(handler.isNetworkProviderEnabled());
		assertEquals(HomeCountryHandler.STATUS_COUNTRY_UNKNOWN, Csettings.getHomeCountryStatus());
		assertEquals("Country unknown: The mobile network does not tell its country: VoIP is used as abroad", notification());
	}
}
