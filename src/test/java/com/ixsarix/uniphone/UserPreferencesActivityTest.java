/*
 * Checks UserPreferencesActivity's int helpers against the default shared preferences. Text values
 * are parsed with surrounding spaces ignored. Unparsable or missing values fall back to the
 * default. setIntPreference keeps the type a key already has: text stays text, and a new key is
 * stored as an int.
 */
package com.ixsarix.uniphone;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * UserPreferencesActivity's int rule: settings that the screens store as text read as ints, and
 * stay text when written back.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPreferencesActivityTest
{
	private final Context m_Context = RuntimeEnvironment.getApplication();
	private final SharedPreferences m_Preferences = PreferenceManager.getDefaultSharedPreferences(m_Context);

	@Test
	public void intsStoredAsTextAreParsed()
	{
		// Three kinds of stored value: padded text, text that is not a number, and a real int.
		m_Preferences.edit().putString("sip_port", " 5070 ").putString("settings_sip_advanced_sip_timeout", "ten").putInt("voip_volume", 3).commit();

		assertEquals(5070, UserPreferencesActivity.getIntPreference("sip_port", 5060, m_Context));
		// "ten" does not parse, so the default 600 comes back.
		assertEquals(600, UserPreferencesActivity.getIntPreference("settings_sip_advanced_sip_timeout", 600, m_Context));
		assertEquals(3, UserPreferencesActivity.getIntPreference("voip_volume", 4, m_Context));
		// A key that was never stored gives the default, -1.
		assertEquals(-1, UserPreferencesActivity.getIntPreference("key_home_country_status", -1, m_Context));
	}

	@Test
	public void intsWrittenOverTextStayText()
	{
		m_Preferences.edit().putString("sip_port", "5070").commit();

		// sip_port already holds text, so 5080 is written as "5080"; voip_volume has no value yet
		// and is stored as an int.
		UserPreferencesActivity.setIntPreference("sip_port", 5080, m_Context);
		UserPreferencesActivity.setIntPreference("voip_volume", 5, m_Context);

		assertEquals("5080", m_Preferences.getString("sip_port", null));
		assertEquals(5080, UserPreferencesActivity.getIntPreference("sip_port", 5060, m_Context));
		assertEquals(5, m_Preferences.getInt("voip_volume", 0));
	}
}
