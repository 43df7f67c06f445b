package com.ixsarix.uniphone.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * Reads values written through SecureEditor from the single preferences file named below.
 */
public class SecureSharedPreferences implements SharedPreferences
{
	private static final String SHAREDPREFERENCES_NAME = "ixsarix_preferences";

	private SharedPreferences m_sharedPreferences;


	public SecureSharedPreferences(Context aContext)
	{	//Only ever need one file to store our prefs.
		// MODE_PRIVATE keeps the file readable only by this app.
		m_sharedPreferences = aContext.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public boolean contains(String saKey)
	{	//SecureEditor stores keys as given, and the getters read them so: look the key up as given.
		return m_sharedPreferences.contains(saKey);
	}

	@Override
	public Editor edit()
	{	//return SecureEditor for writing encrypted data.
		return new SecureEditor(m_sharedPreferences.edit());
	}

	@Override
	public Map<String, ?> getAll()
	{
		return null;
	}

	@Override
	public boolean getBoolean(String saKey, boolean defValue)
	{	//plain text form of the default value, returned when nothing is stored
		boolean bReturn = defValue;
		String sEncryptedDefaultBoolean = Boolean.valueOf(defValue).toString();
		// Every value is read as a string, because SecureEditor stores booleans that way.
		String sEncryptedValue = m_sharedPreferences.getString(saKey, sEncryptedDefaultBoolean);

		// A stored value equal to the plain "true" or "false" is taken as absent, and defValue is
		// returned. Anything else is decrypted.
		if (!sEncryptedValue.equals(sEncryptedDefaultBoolean))
		{
			bReturn = SecureUtilities.decryptBoolean(sEncryptedValue);
		}

		return bReturn;
	}

	@Override
	public float getFloat(String saKey, float fDefValue)
	{
		return 0;
	}

	@Override
	public int getInt(String saKey, int nDefValue)
	{
		return 0;
	}

	@Override
	public long getLong(String saKey, long lDefValue)
	{
		return 0;
	}

	@Override
	public String getString(String saKey, String defValue)
	{
		// If the key is missing, defValue itself comes back (null too): it is returned as given,
		// not decrypted.
		String sEncryptedString = m_sharedPreferences.getString(saKey, defValue);
		if (sEncryptedString == null || sEncryptedString.equals(defValue))
		{
			return defValue;
		}

		return SecureUtilities.decryptString(sEncryptedString);
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
	}

	@Override
	public Set<String> getStringSet(String s, Set<String> set){
		//this class does not implement anything here
	return null;
	}

}
