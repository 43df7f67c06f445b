/*
 * Starts a local logging server, points the app's logging-server setting at it and starts the
 * service, then uses the logging interface to check that settings are fetched and profile entries
 * are uploaded. setUp starts a new server before each test, and tearDown stops it, uninitializes
 * the phone and idles, so each test gets a fresh server and engine. The settings pull and the
 * upload both run off the test thread, so the test polls for each one in 50 ms steps, at most 100
 * times.
 */
package com.ixsarix.uniphone.customized.NOS;

import static com.ixsarix.uniphone.UniPhoneStart.idle;
import static com.ixsarix.uniphone.UniPhoneStart.startService;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.ixsarix.uniphone.customized.ICustomerLoggingAPI;
import com.ixsarix.uniphone.customized.NOS_Telephone_Module;
import com.ixsarix.uniphone.jni.Cphone;

import nosloggingserver.NosLoggingServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * NOS customer logging against the logging server's stand-in, at the setting settings_logging_server.
 */
@RunWith(RobolectricTestRunner.class)
public class NosLogTest
{
	/**
	 * Created and started in setUp and stopped in tearDown; its address is written to the
	 * preferences before the service starts.
	 */
	private NosLoggingServer m_Server;

	@Before
	public void setUp() throws Exception
	{
		m_Server = new NosLoggingServer(0, 3);
		m_Server.start();
	}

	@After
	public void tearDown() throws Exception
	{
		m_Server.stop();
		Cphone.phoneUninitialize();
		idle(300);
	}

	@Test
	public void pullsSettingsAndSendsProfileEntries() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Both settings are committed before startService so the service can read them at its
		// start; the user name is the value later expected in the entry's Profile.UserName.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("settings_logging_server", m_Server.getAddress())
			.putString("settings_sip_credentials_user_name", "1290291555").commit();
		startService();

		// As the service gets it at its start: the settings are pulled on a thread of its own.
		ICustomerLoggingAPI log = new NOS_Telephone_Module(app).GetLoggingInterface();
		// Polls at most 100 times at 50 ms, about 5 seconds, and the assert below fails if the
		// level has not reached 3 by then.
		for (int i = 0; i < 100 && log.GetLogLevel() != 3; i++)
			idle(50);
		assertEquals(3, log.GetLogLevel());
		// Exactly one settings query is expected, so a second pull would fail this line.
		assertEquals(Collections.singletonList("os=android&device=phone&app=AppNOSTelefone"), m_Server.getSettingsQueries());

		// Login: an entry, sent at once.
		log.MakeProfileLogEntry("UniphoneService:Login");
		log.SendLogEntries(true);
		// Sending with true empties the local queue at once, while the upload itself is awaited by
		// the loop below.
		assertEquals(0, log.GetNumLogEntries());
		for (int i = 0; i < 100 && m_Server.getEntries().isEmpty(); i++)
			idle(50);
		// The first body the server received is parsed as a JSON array with one element per queued
		// entry.
		JSONArray entries = new JSONArray(m_Server.getEntries().get(0));
		assertEquals(1, entries.length());
		JSONObject entry = entries.getJSONObject(0);
		assertEquals("PROFILE", entry.getString("EntryType"));
		assertEquals("UniphoneService:Login", entry.getJSONObject("Application").getString("Area"));
		assertEquals("1290291555", entry.getJSONObject("Profile").getString("UserName"));

		// Logout: an entry, kept until the next send.
		log.MakeProfileLogEntry("UniphoneService:Logout");
		// Without a send the new entry stays queued, so the count is 1 rather than 0.
		assertEquals(1, log.GetNumLogEntries());
	}
}
