/*
 * Runs the customization 7 provisioning flow under Robolectric against a local ProvisioningServer
 * that setUp starts and tearDown stops. VariantWizard drives the app: it launches it, enters
 * numbers and codes, reads alerts, waits for pages and moves time forward for the provisioning's
 * revalidation. The tests cover activating with the code the server sent, refusals and blocking
 * after wrong codes, revalidation keeping or dropping the account, and activation from another
 * device. tearDown also resets VariantWizard and uninitializes the phone, so no state carries into
 * the next test.
 */
package com.ixsarix.uniphone.customized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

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

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Scanner;

import provisioningserver.ProvisioningServer;

/**
 * Elisa (variant 7): Elisa_Provisioning as Elisa_Module makes it, from the app's start against the stand-in
 * server's REST v3, its re-validation and its block.
 */
@RunWith(RobolectricTestRunner.class)
public class ElisaProvisioningTest
{
	/**
	 * provision enters it with a leading "0"; the stored SIP user name is this number without it.
	 */
	private static final String NUMBER = "401234567";

	private ProvisioningServer m_Server;
	private VariantWizard m_App;

	@Before
	public void setUp() throws Exception
	{
		m_Server = new ProvisioningServer(0, 5060, null);
		m_Server.start();
		// VariantWizard gets the customization code, a factory for the module and the server, and
		// uses the module the app builds from them.
		m_App = new VariantWizard(FeatureManager.eCustomization.ELISA_CLOUDCALL.getCode(), Elisa_Module::new, m_Server);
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
	public void firstRunActivatesTheNumberWithTheChallenge() throws Exception
	{
		String sCode = provision();
		assertEquals(NUMBER, Csettings.getSipUserName());
		assertEquals("127.0.0.1", Csettings.getSipProxy());
		assertEquals(0, Csettings.getTransportMode());
		assertEquals(60, Csettings.getProvisioningRegistrationPeriod());
		UniPhoneStart.idle(300);
		assertTrue(Cphone.isVoipPhoneReady());
		// The done page must offer a working test call button once the phone is ready.
		assertTrue(m_App.m_Wizard.findViewById(R.id.make_test_call_button).hasOnClickListeners());
		assertEquals(View.VISIBLE, m_App.m_Wizard.findViewById(R.id.make_test_call_button).getVisibility());

		m_App.m_Wizard.findViewById(R.id.done_continue_button).performClick();
		assertTrue(m_App.m_Wizard.isFinishing());
		// The code the server sent is kept as the provisioning code once the done page is left.
		assertEquals(sCode, Csettings.getProvisioningCode());
	}

	@Test
	public void refusedNumbersAndWrongCodesBlockTheNumber() throws Exception
	{
		m_App.launch(true);
		m_App.enterNumber("912345678");
		assertEquals("Ixsarix has no account for this number.", m_App.alert());

		m_App.enterNumber(NUMBER);
		m_App.waitForPage(R.id.input_code);
		// Picks a code that differs from the one sent: 111111 if the server happened to send
		// 000000, else 000000.
		String sWrong = "000000".equals(m_Server.getSentCode(NUMBER)) ? "111111" : "000000";
		m_App.enterCode(sWrong);
		assertEquals("The code is wrong or has expired.", m_App.alert());
		m_App.enterCode(sWrong);
		m_App.alert();
		// The third wrong code blocks the number and sends the wizard back to the number page.
		m_App.enterCode(sWrong);
		assertEquals("Too many wrong codes: this number is blocked. Call customer service.", m_App.alert());
		assertTrue(m_App.m_Wizard.findViewById(R.id.wizardPhonenumber) != null);

		// A blocked number is refused from then on, and no SIP settings are ever stored.
		m_App.enterNumber(NUMBER);
		assertEquals("This number can not be activated any more. Call customer service.", m_App.alert());
		assertTrue(Csettings.isSipSettingsEmpty());
	}

	@Test
	public void revalidationKeepsTheAccountUntilItIsGone() throws Exception
	{
		ICustomerProvisioningAPI provisioning = provisionAndGoBack();

		VariantWizard.minutesPass(60, provisioning);
		assertEquals(eProvisioningState.DONE, provisioning.getCurrentWizardState());
		assertEquals("127.0.0.1", Csettings.getSipProxy());
		// No started activity means the revalidation passed without bothering the user.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		m_Server.removeAccount(NUMBER);
		VariantWizard.minutesPass(60, provisioning);
		// Once the server no longer has the account, revalidation clears the proxy and asks for
		// the wizard with an explanatory alert.
		assertEquals("", Csettings.getSipProxy());
		assertTrue(m_App.openRequested() instanceof WizardActivity);
		assertEquals("Your account could not be confirmed. Activate your number again.", m_App.alert());
		assertTrue(m_App.m_Wizard.findViewById(R.id.wizardPhonenumber) != null);
	}

	@Test
	public void activationElsewhereBlocksAndActivatingAgainRestoresTheAccount() throws Exception
	{
		ICustomerProvisioningAPI provisioning = provisionAndGoBack();
		activateOnAnotherDevice();

		VariantWizard.minutesPass(60, provisioning);
		assertEquals("", Csettings.getSipProxy());
		assertTrue(m_App.openRequested() instanceof WizardActivity);
		m_App.alert();

		// the same account, so the same hashcode: the activation still applies its profile
		m_App.activate(NUMBER, m_Server);
		assertEquals("127.0.0.1", Csettings.getSipProxy());
		VariantWizard.idleUntil(Cphone::isVoipPhoneReady);
		m_App.m_Wizard.findViewById(R.id.done_continue_button).performClick();
		assertTrue(!(m_App.launch(false) instanceof WizardActivity));
	}

	@Test
	public void aRevalidationThatGetsNoAnswerIsTriedAgainAfterTheRetryPeriod() throws Exception
	{
		ICustomerProvisioningAPI provisioning = provisionAndGoBack();
		// Sends the provisioning and the server to the shared check for unanswered revalidations.
		VariantWizard.revalidationFailuresAreRetried(provisioning, m_Server);
	}

	/** From the app's start through the DONE page; returns the code. */
	private String provision() throws Exception
	{
		assertTrue(m_App.launch(true) instanceof WizardActivity);
		m_App.enterNumber("0" + NUMBER);
		m_App.waitForPage(R.id.input_code);
		String sCode = m_Server.getSentCode(NUMBER);
		m_App.enterCode(sCode);
		m_App.waitForPage(R.id.done_continue_button);
		return sCode;
	}

	/** Provisioned, then from the DONE page back to the main screen; returns the provisioning. */
	private ICustomerProvisioningAPI provisionAndGoBack() throws Exception
	{
		// The provisioning instance is read after the done click and before the main screen
		// launches, so the tests hold the object that does the revalidation.
		provision();
		m_App.m_Wizard.findViewById(R.id.done_continue_button).performClick();
		ICustomerProvisioningAPI provisioning = Elisa_Provisioning.getInstance();
		m_App.launch(false);
		return provisioning;
	}

	/** The number activated on another device, through the server's REST v3 as Elisa_Provisioning calls it. */
	private void activateOnAnotherDevice() throws Exception
	{
		// Reads the challenge from the activate reply with a regex capture, hashes the Base64 of
		// the sent code followed by the challenge, and registers under the device name "other",
		// expecting operationCode 1 in the reply.
		String sBase = m_Server.getAddress() + ProvisioningServer.V3_PATH;
		String sChallenge = get(sBase + "activate/" + NUMBER).replaceAll(".*<challenge>(.*)</challenge>.*", "$1");
		String sHash = ProvisioningServer.md5Hex(Base64.getEncoder().encodeToString(
			(m_Server.getSentCode(NUMBER) + sChallenge).getBytes(StandardCharsets.UTF_8)));
		assertTrue(get(sBase + "activate/register/" + NUMBER + "/" + sHash + "/other").contains("<operationCode>1<"));
	}

	private static String get(String saUrl) throws Exception
	{
		// The "\\A" delimiter makes next() return the whole response body; try-with-resources
		// closes both the scanner and the stream.
		try (InputStream in = new URL(saUrl).openStream(); Scanner scanner = new Scanner(in, "UTF-8"))
		{
			return scanner.useDelimiter("\\A").next();
		}
	}
}
