/*
 * Drives a customized variant through the first-run wizard and its periodic re-validation against
 * a local provisioning server, using VariantWizard to set the variant's code and module. setUp
 * starts the server and builds the VariantWizard with the server's address, and tearDown stops the
 * server, restores variant 0, uninitializes the phone and idles, so every test starts from a first
 * run. The provision helper takes the app from its start to the main screen. The re-validation
 * tests then advance the main looper's clock with minutesPass and read the wizard state after each
 * step.
 */
package com.ixsarix.uniphone.customized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wizard.provisioning.WizardActivity;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provisioningserver.ProvisioningServer;

/**
 * Polkomtel (variant 8): Polkomtel_Provisioning as Polkomtel_Module makes it, from the app's start against the
 * stand-in server's REST v3, and its re-validation's failures.
 */
@RunWith(RobolectricTestRunner.class)
public class PolkomtelProvisioningTest
{
	/**
	 * Eleven digits; the first test shows that ten digits are refused as too few.
	 */
	private static final String NUMBER = "48601234567";

	private ProvisioningServer m_Server;
	private VariantWizard m_App;

	@Before
	public void setUp() throws Exception
	{
		m_Server = new ProvisioningServer(0, 5060, null);
		m_Server.start();
		// Passing the server makes VariantWizard write its address into both REST v3 server
		// settings before the app launches.
		m_App = new VariantWizard(FeatureManager.eCustomization.POLKOMTEL_WIFICALLINGPLUS.getCode(), Polkomtel_Module::new, m_Server);
	}

	@After
	public void tearDown() throws Exception
	{
		m_Server.stop();
		VariantWizard.reset();
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	@Test
	public void firstRunTakesAnElevenDigitNumber() throws Exception
	{
		assertTrue(m_App.launch(true) instanceof WizardActivity);
		EditText number = (EditText) m_App.m_Wizard.findViewById(R.id.wizardPhonenumber);
		// One digit short of NUMBER, so the continue click sets an error on the field and the
		// wizard stays on this page.
		number.setText("4860123456");
		m_App.m_Wizard.findViewById(R.id.account_continue_button).performClick();
		assertEquals("Too few digits", number.getError().toString());

		m_App.activate(NUMBER, m_Server);
		assertEquals(NUMBER, Csettings.getSipUserName());
		assertEquals("127.0.0.1", Csettings.getSipProxy());
		// This variant's DONE page hides the test-call button.
		assertEquals(View.GONE, m_App.m_Wizard.findViewById(R.id.make_test_call_button).getVisibility());
		m_App.m_Wizard.findViewById(R.id.done_continue_button).performClick();
		assertTrue(m_App.m_Wizard.isFinishing());
	}

	@Test
	public void failedRevalidationsBlockAfterTheServersLimit() throws Exception
	{
		ICustomerProvisioningAPI provisioning = provision();

		// An hour with the server working passes a re-validation and the state stays DONE.
		VariantWizard.minutesPass(60, provisioning);
		assertEquals(eProvisioningState.DONE, provisioning.getCurrentWizardState());

		// the server fails to answer the register: two failures retry 5 minutes later, the third blocks
		m_Server.setDatabaseDown(true);
		VariantWizard.minutesPass(60, provisioning);
		// The failure after 60 minutes and a second one 5 minutes later leave
		// REACTIVATION_REQUESTED, and no screen has been requested yet.
		VariantWizard.minutesPass(5, provisioning);
		assertEquals(eProvisioningState.REACTIVATION_REQUESTED, provisioning.getCurrentWizardState());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		// The third failure moves to REACTIVATION_BLOCKED and requests the wizard, which
		// openRequested waits for and starts.
		VariantWizard.minutesPass(5, provisioning);
		assertEquals(eProvisioningState.REACTIVATION_BLOCKED, provisioning.getCurrentWizardState());
		assertTrue(m_App.openRequested() instanceof WizardActivity);
		assertEquals("Your account could not be confirmed. Activate your number again.", m_App.alert());
	}

	@Test
	public void aGoneAccountActivatedAgainLogsInAgain() throws Exception
	{
		ICustomerProvisioningAPI provisioning = provision();
		// With the account gone, the next re-validation clears the SIP proxy and requests the
		// wizard; its alert is dismissed before activating again.
		m_Server.removeAccount(NUMBER);
		VariantWizard.minutesPass(60, provisioning);
		assertEquals("", Csettings.getSipProxy());
		assertTrue(m_App.openRequested() instanceof WizardActivity);
		m_App.alert();

		m_App.activate(NUMBER, m_Server);
		// Activating again with a newly sent code must bring the VoIP phone back to ready, or
		// idleUntil fails after its 200 polls.
		VariantWizard.idleUntil(Cphone::isVoipPhoneReady);
	}

	@Test
	public void aRevalidationThatGetsNoAnswerIsTriedAgainAfterTheRetryPeriod() throws Exception
	{
		ICustomerProvisioningAPI provisioning = provision();
		// The shared check first points the server setting at an unreachable port and then puts
		// the server in maintenance, each time expecting REACTIVATION_REQUESTED and then DONE
		// again 5 minutes later.
		VariantWizard.revalidationFailuresAreRetried(provisioning, m_Server);
	}

	/** From the app's start through the DONE page and back to the main screen; returns the provisioning. */
	private ICustomerProvisioningAPI provision() throws Exception
	{
		// Only the first launch starts the service; the second launch, after DONE, brings back the
		// main screen.
		m_App.launch(true);
		m_App.activate(NUMBER, m_Server);
		m_App.m_Wizard.findViewById(R.id.done_continue_button).performClick();
		m_App.launch(false);
		// Returns the provisioning singleton that the re-validation tests drive with minutesPass.
		return Polkomtel_Provisioning.getInstance();
	}
}
