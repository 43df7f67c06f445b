package com.ixsarix.uniphone.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.jni.Cphone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SecureUtilities' rules: what it encrypts decrypts to the same value, and anything that is not
 * its ciphertext (the plain defaults SecureSharedPreferences passes) comes back unchanged.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureUtilitiesTest
{
	@Before
	public void setUp() throws Exception
	{
		// the key comes from Csettings, which needs the service
		UniPhoneStart.startService();
	}

	@After
	public void tearDown() throws Exception
	{
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	@Test
	public void encryptedValuesDecryptToThemselves() throws Exception
	{
		String sEncrypted = SecureUtilities.encrypt("pässword 1");
		assertTrue(sEncrypted.startsWith("aes1:"));
		assertEquals("pässword 1", SecureUtilities.decryptString(sEncrypted));
		assertEquals("", SecureUtilities.decryptString(SecureUtilities.encrypt("")));
		assertNotEquals(SecureUtilities.encrypt(true), SecureUtilities.encrypt(false));
		assertTrue(SecureUtilities.decryptBoolean(SecureUtilities.encrypt(true)));
		assertFalse(SecureUtilities.decryptBoolean(SecureUtilities.encrypt(false)));
	}

	@Test
	public void plainValuesPassThrough() throws Exception
	{
		assertEquals("default", SecureUtilities.decryptString("default"));
		assertNull(SecureUtilities.decryptString(null));
		assertTrue(SecureUtilities.decryptBoolean("true"));
		// damaged ciphertext is returned as stored, not thrown
		assertEquals("aes1:not-base64!", SecureUtilities.decryptString("aes1:not-base64!"));
		assertEquals("aes1:AAAA", SecureUtilities.decryptString("aes1:AAAA"));
	}
}
