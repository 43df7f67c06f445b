package com.ixsarix.uniphone.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wizard.provisioning.ProvisioningWizard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * With use_secure_storage_for_passwords (on in variant 0) the SIP password, the provisioning
 * code and the Tele2 password are kept encrypted in the secure preferences file and read back in
 * plain. The device refuses the IMEI to apps, as Android does from version 10 on, so the key comes
 * from ANDROID_ID. Nothing of it goes to shared storage: the TLS certificate is read from, and the
 * provisioning's settings dump written to, the app's own files.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest
{
	private Application m_App;

	@Before
	public void setUp() throws Exception
	{
		m_App = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) m_App.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
	}

	@After
	public void tearDown() throws Exception
	{
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	/** What the secure preferences file holds for saKey, as stored. */
	private String storedSecurely(String saKey)
	{
		return m_App.getSharedPreferences("ixsarix_preferences", Context.MODE_PRIVATE).getString(saKey, null);
	}

	private void assertEncrypted(String saPlain, String saKey)
	{
		String sStored = storedSecurely(saKey);
		assertTrue(sStored, sStored.startsWith("aes1:"));
		assertFalse(sStored, sStored.contains(saPlain));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(m_App).contains(saKey));
	}

	@Test
	public void passwordsAndCodesAreStoredEncryptedAndReadBack() throws Exception
	{
		UniPhoneStart.startService();
		// stored as the wizards store an account
		Csettings.setSipProxy("127.0.0.1");
		Csettings.setSipUser("alice");
		Csettings.setSipPassword("s3cret-pass");
		Csettings.setProvisioningCode("482913");
		Csettings.setTele2Password("t2-pass");
		UniPhoneMainTabActivity main = UniPhoneStart.launch();
		UniPhoneStart.idle(300);

		assertEquals(UniPhoneMainTabActivity.class, UniPhoneStart.startRequestedActivities(main).getClass());
		assertEncrypted("s3cret-pass", "settings_sip_credentials_password");
		assertEncrypted("482913", "settings_provisioning_code");
		assertEncrypted("t2-pass", "tele2_password");
		assertEquals("s3cret-pass", Csettings.getSipPassword());
		assertEquals("482913", Csettings.getProvisioningCode());
		assertEquals("t2-pass", Csettings.getTele2Password());
	}

	@Test
	public void plainPasswordOfAnEarlierVersionMovesToSecureStorage() throws Exception
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_App);
		preferences.edit().putString("settings_sip_credentials_password", "old-pass").commit();
		UniPhoneStart.startService();

		assertEquals("old-pass", Csettings.getSipPassword());
		assertEncrypted("old-pass", "settings_sip_credentials_password");
		assertEquals("old-pass", Csettings.getSipPassword());
	}

	@Test
	public void chainedValuesAreEncryptedAndMissingOnesGiveTheDefault() throws Exception
	{
		UniPhoneStart.startService();
		SecureSharedPreferences securePrefs = new SecureSharedPreferences(m_App);
		assertTrue(securePrefs.edit().putString("settings_provisioning_code", "482913").putString("tele2_password", "t2-pass").commit());
		assertEncrypted("482913", "settings_provisioning_code");
		assertEncrypted("t2-pass", "tele2_password");
		assertEquals("t2-pass", securePrefs.getString("tele2_password", ""));
		assertNull(securePrefs.getString("settings_sip_credentials_password", null));
		assertEquals("1111", securePrefs.getString("settings_sip_credentials_password", "1111"));
	}

	@Test
	public void certificateAndSettingsDumpStayInTheAppsOwnFiles() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		UniPhoneStart.startService();
		File shared = Environment.getExternalStorageDirectory();
		shared.mkdirs();
		Files.write(new File(shared, "rootcert.pem").toPath(), "shared".getBytes("US-ASCII"));
		assertEquals("", Csettings.getTLS_CertPath());
		File own = new File(m_App.getFilesDir(), "rootcert.pem");
		Files.write(own.toPath(), "own".getBytes("US-ASCII"));
		assertEquals(own.getPath(), Csettings.getTLS_CertPath());

		// the provisioning's settings report, as the engine makes it, is dumped with every setting
		Csettings.setSipUser("alice");
		ProvisioningWizard.reportSettings("SIP user: alice");
		assertFalse(new File(shared, "UniPhone").exists());
		File[] dumps = new File(m_App.getFilesDir(), "UniPhone").listFiles();
		assertEquals(1, dumps.length);
		assertTrue(new String(Files.readAllBytes(dumps[0].toPath()), "UTF-8").contains("alice"));
	}
}
