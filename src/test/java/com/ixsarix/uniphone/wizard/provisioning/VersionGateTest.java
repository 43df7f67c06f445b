/*
 * Checks when a launch is diverted to VersionToLowActivity, which happens when the forced flag and
 * the provisioned version in the default preferences mark this build as too old. The forced flag
 * and provisioned version are set either directly or through the engine's result codes passed to
 * ProvisioningWizard.soapGenericResponse. With an account stored in setUp and no forced flag, a
 * launch requests no other activity, as the second test shows. The last test fixes how
 * currentVersionGreater compares dotted versions.
 */
package com.ixsarix.uniphone.wizard.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The forced-version gate: a version below the provisioned one is blocked, the current one is not.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionGateTest
{
	private SharedPreferences m_Prefs;

	@Before
	public void setUp()
	{
		m_Prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Stores an account, so the launches below do not stop at the first-run wizard.
		UniPhoneStart.storeAccount("701234567", 47092);
	}

	@After
	public void tearDown() throws Exception
	{
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	@Test
	public void versionBelowTheProvisionedOneIsBlocked() throws Exception
	{
		// With the flag set, a provisioned "1.0.1" is enough to block, so this build's version is
		// below it.
		m_Prefs.edit().putBoolean("is_forced_app_version", true).putString("provisioned_app_version", "1.0.1").commit();
		UniPhoneStart.startService();
		UniPhoneMainTabActivity main = UniPhoneStart.launch();
		Activity gate = UniPhoneStart.startRequestedActivities(main);
		assertTrue(gate instanceof VersionToLowActivity);

		// The update button opens the store link string through ACTION_VIEW.
		gate.findViewById(R.id.update_app).performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(gate.getString(R.string.google_play_link), store.getDataString());

		// Back leaves with the same RESULT_EXIT_APP as the wizard, and the main activity finishes
		// once that result reaches it.
		gate.onBackPressed();
		assertTrue(gate.isFinishing());
		assertEquals(WizardActivity.RESULT_EXIT_APP, shadowOf(gate).getResultCode());
		shadowOf(main).receiveResult(new Intent(main, VersionToLowActivity.class), WizardActivity.RESULT_EXIT_APP, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void serverVerdictsPutTheGateInForceAndLiftIt() throws Exception
	{
		UniPhoneStart.startService();
		UniPhoneMainTabActivity main = UniPhoneStart.launch();
		assertTrue(UniPhoneStart.startRequestedActivities(main) == main);

		// "client version too low" from the server, as the engine reports it: the app starts again, blocked
		ProvisioningWizard.soapGenericResponse(351);
		// After result 351, even the activity that has already launched is sent to the gate the
		// next time requested activities are started.
		assertTrue(UniPhoneStart.startRequestedActivities(main) instanceof VersionToLowActivity);

		// success lifts the gate and stores this version as the provisioned one
		ProvisioningWizard.soapGenericResponse(256);
		// Result 256 clears the forced flag, so a new launch stays on the main activity.
		assertFalse(Csettings.isForcedAppVersion());
		main = UniPhoneStart.launch();
		assertTrue(UniPhoneStart.startRequestedActivities(main) == main);

		// a later "too low" blocks this version again; only an update past it lifts the gate
		ProvisioningWizard.soapGenericResponse(351);
		// Result 351 blocks again, even though 256 stored this build's version. Only a stored
		// version below this build's version, here "0.9", lets the launch through.
		assertTrue(UniPhoneStart.startRequestedActivities(main) instanceof VersionToLowActivity);
		m_Prefs.edit().putString("provisioned_app_version", "0.9").commit();
		main = UniPhoneStart.launch();
		assertTrue(UniPhoneStart.startRequestedActivities(main) == main);
	}

	@Test
	public void versionsWithMorePartsOrFewerCompareByTheirParts()
	{
		assertTrue(ProvisioningWizard.currentVersionGreater("1.0.0.1", "1.0.0"));
		assertTrue(ProvisioningWizard.currentVersionGreater("1.1", "1.0.9"));
		assertFalse(ProvisioningWizard.currentVersionGreater("1.0", "1.0.0"));
		assertFalse(ProvisioningWizard.currentVersionGreater("1.0.0", "1.0"));
		assertFalse(ProvisioningWizard.currentVersionGreater("1.0", "1.0.1"));
	}
}
