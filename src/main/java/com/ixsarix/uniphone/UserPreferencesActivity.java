package com.ixsarix.uniphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the user's settings in the default shared preferences, the store the settings
 * screens write and SettingsMonitor watches. Settings edited in text fields are stored as Strings,
 * so ints are parsed from and written back as Strings where the stored value is one. Nothing
 * starts it as a screen (the settings screens are the menu_more fragments), so it is no Activity.
 */
public class UserPreferencesActivity
{
	private static final String LOG_TAG = "UserPreferencesActivity";

	public static boolean getBooleanPreference(String saKey, boolean baDefValue, Context aContext)
	{
		return getPreferences(aContext).getBoolean(saKey, baDefValue);
	}

	public static int getIntPreference(String saKey, int naDefValue, Context aContext)
	{
		Object value = getPreferences(aContext).getAll().get(saKey);
		if (value instanceof String)
		{
			try
			{
				return Integer.parseInt(((String) value).trim());
			}
			catch (NumberFormatException e)
			{
				UniPhoneLog.w(LOG_TAG, "Not a number in " + saKey + ": " + value);
				return naDefValue;
			}
		}
		return getPreferences(aContext).getInt(saKey, naDefValue);
	}

	public static String getStringPreference(String saKey, String saDefValue, Context aContext)
	{
		return getPreferences(aContext).getString(saKey, saDefValue);
	}

	/**
	 * The set methods commit, as the service ends its process with System.exit when destroyed.
	 */
	public static void setBooleanPreference(String saKey, boolean baValue, Context aContext)
	{
		getPreferences(aContext).edit().putBoolean(saKey, baValue).commit();
	}

	public static void setIntPreference(String saKey, int naValue, Context aContext)
	{
		SharedPreferences preferences = getPreferences(aContext);
		if (preferences.getAll().get(saKey) instanceof String)
		{
			preferences.edit().putString(saKey, Integer.toString(naValue)).commit();
		}
		else
		{
			preferences.edit().putInt(saKey, naValue).commit();
		}
	}

	public static void setStringPreference(String saKey, String saValue, Context aContext)
	{
		getPreferences(aContext).edit().putString(saKey, saValue).commit();
	}

	private static SharedPreferences getPreferences(Context aContext)
	{
		return PreferenceManager.getDefaultSharedPreferences(aContext);
	}
}
