package com.ixsarix.uniphone.storage;

import android.util.Base64;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Csettings;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the values SecureEditor stores and decrypts what SecureSharedPreferences reads.
 * AES/CBC with key and IV taken from the SHA-256 of Csettings.getUniqueValueForSecureStorage(),
 * so the same text always gives the same ciphertext. Ciphertext is PREFIX + Base64; any other
 * text (the plain defaults callers pass) is returned unchanged by the decrypt methods. Nothing is
 * thrown: on failure the error is logged and the input returned.
 */
public class SecureUtilities
{
	private static final String LOG_TAG = "SecureUtilities";

	private static final String PREFIX = "aes1:";

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encrypt(String saValue)
	{
		try
		{
			byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(saValue.getBytes(UTF_8));
			return PREFIX + Base64.encodeToString(encrypted, Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			UniPhoneLog.e(LOG_TAG, "encrypt failed, value kept in plain: " + e);
			return saValue;
		}
	}

	public static String encrypt(boolean baValue)
	{
		return encrypt(Boolean.toString(baValue));
	}

	public static String decryptString(String saValue)
	{
		if (saValue == null || !saValue.startsWith(PREFIX))
		{
			return saValue;
		}
		try
		{
			byte[] encrypted = Base64.decode(saValue.substring(PREFIX.length()), Base64.NO_WRAP);
			return new String(getCipher(Cipher.DECRYPT_MODE).doFinal(encrypted), UTF_8);
		}
		catch (Exception e)
		{
			UniPhoneLog.e(LOG_TAG, "decrypt failed, value kept as stored: " + e);
			return saValue;
		}
	}

	public static boolean decryptBoolean(String saValue)
	{
		return Boolean.parseBoolean(decryptString(saValue));
	}

	private static Cipher getCipher(int naMode) throws Exception
	{
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(
				Csettings.getUniqueValueForSecureStorage().getBytes(UTF_8));
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(naMode, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
				new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
		return cipher;
	}
}
