/*
 * Runs a variant whose wizard activates a number in four steps: a number page, a confirmation
 * dialog, an SMS-code page and a DONE page, with no provisioning server given to VariantWizard.
 * Each test reaches the number page through toNumberPage. It then checks one of four outcomes: the
 * stored SIP account, the refusal alerts, the minimum-version gate or the not-paid message on the
 * DONE page. tearDown clears the minimum-version system property, resets and completes the
 * provisioning singleton's wizard and restores variant 0, so no state carries over to the next
 * test.
 */
package com.ixsarix.uniphone.customized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wizard.provisioning.VersionToLowActivity;
import com.ixsarix.uniphone.wizard.provisioning.WizardActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Tele2 Plus46 (variant 2): Tele2_Provisioning as Tele2Plus46_Module makes it, from the app's start through the
 * engine stand-in's ProvisioningWizard natives.
 */
@RunWith(RobolectricTestRunner.class)
public class Tele2ProvisioningTest
{
	/**
	 * The typed national number 070 123 45 67 without its spaces and leading 0, prefixed by the
	 * +46 the number page shows: 46 + 701234567.
	 */
	private static final String MSISDN = "46701234567";

	private VariantWizard m_App;

	@Before
	public void setUp() throws Exception
	{
		m_App = new VariantWizard(FeatureManager.eCustomization.TELE2_PLUS46.getCode(), Tele2Plus46_Module::new, null);
	}

	@After
	public void tearDown() throws Exception
	{
		// A system property lasts for the whole JVM, so leaving it set would put the version gate
		// in force for later tests.
		System.clearProperty("uniphone.engine.minAppVersion");
		// Resetting and then completing leaves the singleton's wizard not running before the
		// variant is switched back.
		Tele2_Provisioning.getInstance().resetWizard();
		Tele2_Provisioning.getInstance().wizardComplete();
		VariantWizard.reset();
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	@Test
	public void firstRunGetsTheAccountFromTheEngineWhichRegistersAndASecondRunStartsAgain() throws Exception
	{
		toNumberPage();
		assertEquals("+46", ((TextView) m_App.m_Wizard.findViewById(R.id.wizardCountryCode)).getText().toString());
		// The typed number may contain spaces; the stored MSISDN asserted below has none.
		m_App.enterNumber("070 123 45 67");
		m_App.waitForPage(R.id.input_code);
		m_App.enterCode("01234567");
		m_App.waitForPage(R.id.done_continue_button);
		assertEquals(MSISDN, Csettings.getTele2Msisdn());
		assertFalse(Csettings.getTele2Password().isEmpty());
		assertEquals(MSISDN, Csettings.getSipUserName());
		// The password stored for the account is reused as the SIP password.
		assertEquals(Csettings.getTele2Password(), Csettings.getSipPassword());
		assertEquals("127.0.0.1", Csettings.getSipProxy());
		VariantWizard.idleUntil(Cphone::isVoipPhoneReady);
		assertEquals(View.GONE, m_App.m_Wizard.findViewById(R.id.make_test_call_button).getVisibility());

		m_App.m_Wizard.findViewById(R.id.done_continue_button).performClick();
		assertTrue(m_App.m_Wizard.isFinishing());
		assertFalse(Tele2_Provisioning.getInstance().isRunning());

		// the account lost, as after a registration failure: the wizard runs from its start again
		Csettings.setSipProxy("");
		assertTrue(m_App.launch(false) instanceof WizardActivity);
		m_App.waitForPage(R.id.continue_button);
	}

	@Test
	public void unknownCustomerAndWrongCodeAreRefused() throws Exception
	{
		toNumberPage();
		// An unknown number is refused at the dialog step, before any code page opens.
		m_App.enterNumber("0701234569");
		assertEquals("Ixsarix has no account for this number.", m_App.alert());

		m_App.enterNumber("0701234567");
		m_App.waitForPage(R.id.input_code);
		m_App.enterCode("01234568");
		assertEquals("The code is wrong or has expired.", m_App.alert());
		// A wrong code leaves no SIP settings stored.
		assertTrue(Csettings.isSipSettingsEmpty());

		// back from the code page (which reads the code typed) returns to the number
		m_App.m_Wizard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m_App.m_Wizard.findViewById(R.id.wizardPhonenumber) != null);
	}

	@Test
	public void engineDemandingANewerVersionPutsTheGateInForce() throws Exception
	{
		// Set before the wizard runs, because the refusal only comes after the code is confirmed.
		System.setProperty("uniphone.engine.minAppVersion", "1.0.1");
		toNumberPage();
		m_App.enterNumber("0701234567");
		m_App.waitForPage(R.id.input_code);
		m_App.enterCode("01234567");
		assertEquals("This version of the app is too old. Update it.", m_App.alert());
		assertTrue(Csettings.isSipSettingsEmpty());
		Activity gate = m_App.openRequested();
		assertTrue(gate instanceof VersionToLowActivity);
		// Leaving the gate with back sets RESULT_EXIT_APP as its result.
		gate.onBackPressed();
		assertEquals(WizardActivity.RESULT_EXIT_APP, shadowOf(gate).getResultCode());

		// started again, still blocked
		assertTrue(m_App.launch(false) instanceof VersionToLowActivity);
	}

	@Test
	public void anAccountSetUpButNotPaidForEndsOnTheDonePageWithItsMessage() throws Exception
	{
		toNumberPage();
		notPaidForEndsOnTheDonePage();
	}

	@Test
	public void theCommonProvisioningEndsAnAccountNotPaidForOnTheDonePageToo() throws Exception
	{
		// The same module, but returning the common provisioning singleton instead of its own, so
		// both paths are checked on the not-paid case.
		m_App = new VariantWizard(FeatureManager.eCustomization.TELE2_PLUS46.getCode(), aContext -> new Tele2Plus46_Module(aContext)
		{
			@Override
			public ICustomerProvisioningAPI GetProvisioningInterface()
			{
				return Provisioning.getInstance();
			}
		}, null);
		toNumberPage();
		notPaidForEndsOnTheDonePage();
	}

	/** From the number page: a number whose account is not paid for, its code, the message on the DONE page. */
	private void notPaidForEndsOnTheDonePage() throws Exception
	{
		// Unlike a refused number, this one still gets a SIP account, user name 46701234568, and
		// reaches the DONE page.
		m_App.enterNumber("0701234568");
		m_App.waitForPage(R.id.input_code);
		m_App.enterCode("01234568");
		assertEquals("Your account is set up, but the service is not paid yet.", m_App.alert());
		assertTrue(m_App.m_Wizard.findViewById(R.id.done_continue_button) != null);
		assertEquals("46701234568", Csettings.getSipUserName());
	}

	private void toNumberPage() throws Exception
	{
		// Starts the service, and the launch must land on the wizard.
		assertTrue(m_App.launch(true) instanceof WizardActivity);
		m_App.waitForPage(R.id.continue_button);
		// The first page's continue button leads to the number page.
		m_App.m_Wizard.findViewById(R.id.continue_button).performClick();
		m_App.waitForPage(R.id.wizardPhonenumber);
	}
}
