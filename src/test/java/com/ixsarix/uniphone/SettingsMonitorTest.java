/*
 * Checks that settings the user changes reach the engine. Each test edits the default shared
 * preferences, waits for the monitor to act, and then asks Cphone or Csettings what took effect.
 * setUp stores a local account on this class's own port, starts the service and lets the engine
 * register; tearDown uninitialises the engine. SIP changes are applied after a timer on the main
 * looper, so waitForReinitialize first moves looper time on, then idles in real time for the
 * engine's thread. connect stands for a change of active network by setting the shadow's network
 * info and sending the connectivity broadcast.
 */
package com.ixsarix.uniphone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * SettingsMonitor applies the settings the user changes: SIP settings reinitialise the engine,
 * the 3G setting allows or forbids SIP over mobile data, and the VCC service level sets the Wi-Fi
 * signal thresholds.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsMonitorTest
{
	private Application m_App;
	/**
	 * The same preferences the monitor listens to; commit writes them at once, before the next
	 * step runs.
	 */
	private SharedPreferences m_Preferences;

	@Before
	public void setUp() throws Exception
	{
		m_App = RuntimeEnvironment.getApplication();
		m_Preferences = PreferenceManager.getDefaultSharedPreferences(m_App);
		// Port 25141 belongs to this class alone.
		UniPhoneStart.storeAccount("alice", 25141);
		UniPhoneStart.startService();
		UniPhoneStart.idle(600);
	}

	@After
	public void tearDown() throws Exception
	{
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	/** Lets the monitor's reinitialisation timer run out, then the engine report. */
	private void waitForReinitialize() throws Exception
	{
		// idleFor moves the main looper's clock on by 2 s, which fires the monitor's delayed
		// reinitialisation; plain idle runs only tasks that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		UniPhoneStart.idle(600);
	}

	@Test
	public void changedSipSettingsReinitialiseTheEngine() throws Exception
	{
		// The main screen is launched so the line registers, and "ready" is the baseline before
		// any change.
		UniPhoneStart.launch();
		UniPhoneStart.idle(300);
		assertTrue(Cphone.isVoipPhoneReady());

		// With an empty proxy there is no server to register with, so after reinitialisation the
		// line is not ready.
		m_Preferences.edit().putString("settings_sip_servers_proxy", "").commit();
		waitForReinitialize();
		assertFalse(Cphone.isVoipPhoneReady());

		m_Preferences.edit().putString("settings_sip_servers_proxy", "127.0.0.2").commit();
		waitForReinitialize();
		assertTrue(Cphone.isVoipPhoneReady());
	}

	@Test
	public void sipChangeDuringAVoipCallKeepsTheCall() throws Exception
	{
		// as Android 14 does for the app's target SDK 34: receivers of app broadcasts need an export flag
		System.setProperty("robolectric.validateReceiverExportFlags", "true");
		// The finally block clears the property even when an assertion fails, so later tests in
		// the same JVM don't run with the export check on.
		try
		{
			// Interception is set directly in Csettings. The ordered broadcast has no final
			// receiver; the app's own receiver starts a VoIP call to 5552222.
			Csettings.setInterceptEnabled(true);
			m_App.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, null, null, Activity.RESULT_OK, "5552222", null);
			// Polls at most 20 times with 100 ms each, until the engine holds the call.
			for (int i = 0; i < 20 && !Cphone.hasVoipCall(); i++)
				UniPhoneStart.idle(100);

			m_Preferences.edit().putString("settings_sip_servers_proxy", "127.0.0.2").commit();
			waitForReinitialize();
			// The proxy change went through its timer, yet the call must still be there.
			assertTrue(Cphone.hasVoipCall());
		}
		finally
		{
			System.clearProperty("robolectric.validateReceiverExportFlags");
		}
	}

	/** The device moves to the given network, as Android tells the app. */
	private void connect(int naType) throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager) m_App.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow's active network is set before the broadcast, so the receiver of
		// CONNECTIVITY_ACTION reads the new type.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				naType, 0, true, NetworkInfo.State.CONNECTED));
		m_App.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		UniPhoneStart.idle(600);
	}

	@Test
	public void threeGSettingAllowsSipOverMobileData() throws Exception
	{
		connect(ConnectivityManager.TYPE_MOBILE);

		// Only 600 ms of idling follows, with no timer run, yet the line goes down while the
		// device is on mobile data.
		m_Preferences.edit().putBoolean("settings_sip_advanced_allow_3g_sip", false).commit();
		UniPhoneStart.idle(600);
		assertFalse(Cphone.isVoipPhoneReady());
		// On Wi-Fi the ban does not apply, and on mobile it does again.
		connect(ConnectivityManager.TYPE_WIFI);
		assertTrue(Cphone.isVoipPhoneReady());
		connect(ConnectivityManager.TYPE_MOBILE);
		assertFalse(Cphone.isVoipPhoneReady());

		// Once allowed, the line comes up on mobile data and stays up on Wi-Fi.
		m_Preferences.edit().putBoolean("settings_sip_advanced_allow_3g_sip", true).commit();
		UniPhoneStart.idle(600);
		assertTrue(Cphone.isVoipPhoneReady());
		connect(ConnectivityManager.TYPE_WIFI);
		assertTrue(Cphone.isVoipPhoneReady());
	}

	@Test
	public void vccServiceLevelSetsTheRssiThresholds() throws Exception
	{
		// the settings screen's list stores the level as text
		m_Preferences.edit().putString("settings_vcc_vcc_service_level", "2").commit();

		// For level "2" the values are read back in the order high, low, enable, disable.
		assertArrayEquals(new int[] { -76, -81, -77, -80 }, new int[] { Csettings.getRssiHighLevel(),
				Csettings.getRssiLowLevel(), Csettings.getRssiEnableLevel(), Csettings.getRssiDisableLevel() });
	}
}
