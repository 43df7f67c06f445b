/*
 * Wraps a SharedPreferences.Editor so that string and boolean values are passed through
 * SecureUtilities.encrypt and stored as strings under the unchanged key. commit and apply hand the
 * pending writes to the wrapped editor.
 */
package com.ixsarix.uniphone.storage;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.Set;

public class SecureEditor implements SharedPreferences.Editor
{
	/**
	 * Editor that receives the encrypted strings; nothing is written until commit or apply is
	 * called on this object.
	 */
	private SharedPreferences.Editor m_SharedPreferencesEditor;

	public SecureEditor(SharedPreferences.Editor aSharedPreferencesEditor)
	{
		m_SharedPreferencesEditor = aSharedPreferencesEditor;
	}

	@Override
	public boolean commit()
	{
		return m_SharedPreferencesEditor.commit();
	}

	@Override
	public SharedPreferences.Editor clear()
	{
		return null;
	}

	@Override
	public SharedPreferences.Editor putBoolean(String saKey, boolean baValue)
	{	//encrypt boolean value to store as a string
		// Booleans are stored with putString, so readers must fetch this key as a string, not with
		// getBoolean.
		String sEncryptedBoolean = SecureUtilities.encrypt(baValue);
		m_SharedPreferencesEditor.putString(saKey, sEncryptedBoolean);
		// Returns this editor, so further calls chained on the result are encrypted as well.
		return this;
	}

	@Override
	public SharedPreferences.Editor putFloat(String saKey, float fValue)
	{
		return null;
	}

	@Override
	public SharedPreferences.Editor putInt(String saKey, int nValue)
	{
		return null;
	}

	@Override
	public SharedPreferences.Editor putStringSet(String saKey, Set<String> values){
		return null;  // not implemented
	}

	@Override
	public SharedPreferences.Editor putLong(String saKey, long lValue)
	{
		return null;
	}

	@Override
	public SharedPreferences.Editor putString(String saKey, String sValue)
	{	//Encrypted string to store
		// The key stays in plain form and only the value is encrypted, so contains and lookups use
		// the key as given.
		String sEncryptedString = SecureUtilities.encrypt(sValue);
		m_SharedPreferencesEditor.putString(saKey, sEncryptedString);
		return this;
	}

	@Override
	public SharedPreferences.Editor remove(String saKey)
	{
		return null;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void apply()
	{
		m_SharedPreferencesEditor.apply();
	}

}
