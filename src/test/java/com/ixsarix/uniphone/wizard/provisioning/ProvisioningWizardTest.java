/*
 * Drives the first-run provisioning wizard through its own buttons and text fields, starting at
 * the app's launch and talking to a ProvisioningServer that each test starts on a free port. The
 * server's address goes into the default preferences before the app starts. The wizard answers on
 * other threads, so the steps after a click poll with idleUntil, and codes arrive either as typed
 * text or as SMS broadcasts built by receiveSms. tearDown stops the server, clears the wizard
 * state held by Ixsarix_Provisioning.getInstance() and uninitializes the phone, so that the next
 * test starts from a first run again.
 */
package com.ixsarix.uniphone.wizard.provisioning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.customized.Ixsarix_Provisioning;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import provisioningserver.ProvisioningServer;

/**
 * The first-run provisioning wizard (variant 0) from the app's start, against the stand-in provisioning server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisioningWizardTest
{
	/**
	 * The server hands this port out in the account it provisions, and
	 * goodCodeStoresTheAccountWhichRegisters reads it back from Csettings.getSipPort().
	 */
	private static final int SIP_PORT = 47091;
	/**
	 * The number in the form the server keys its codes by. Input such as "070 123 45 67" loses its
	 * spaces and one leading 0 and becomes this value.
	 */
	private static final String NUMBER = "701234567";

	private ProvisioningServer m_Server;
	private UniPhoneMainTabActivity m_Main;
	/**
	 * Set by startToNumberPage or backOnTheFirstPageExitsTheApp; the helpers that read it need one
	 * of them to have run first.
	 */
	private WizardActivity m_Wizard;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free HTTP port, which getAddress reports once start has
		// run.
		m_Server = new ProvisioningServer(0, SIP_PORT, null);
		m_Server.start();
		// Written before any test starts the app, so the wizard's requests go to this server.
		setServer(m_Server.getAddress());
	}

	@After
	public void tearDown() throws Exception
	{
		m_Server.stop();
		// Clears the wizard state a test may have left behind, for example one that stops on the
		// number page, so the next test's launch requests the wizard again.
		Ixsarix_Provisioning.getInstance().resetWizard();
		Ixsarix_Provisioning.getInstance().wizardComplete();
		Cphone.phoneUninitialize();
		// Gives the engine's shutdown time to finish before the next test starts it again.
		UniPhoneStart.idle(300);
	}

	@Test
	public void goodCodeStoresTheAccountWhichRegisters() throws Exception
	{
		startToNumberPage();
		enterNumber("070 123 45 67");
		// Accepting this dialog sends the number to the server; without the accept, no code is
		// sent.
		dialog("SMSDialog").getView().findViewById(R.id.acceptBtn).performClick();
		// The code page appears only after the server's answer is handled, so the test polls
		// instead of idling once.
		idleUntil(() -> m_Wizard.findViewById(R.id.input_code) != null);

		// The server keys its codes by the normalized number, so NUMBER finds the code even though
		// the spaced form was typed.
		enterCode(m_Server.getSentCode(NUMBER));
		idleUntil(() -> m_Wizard.findViewById(R.id.make_test_call_button) != null);
		// All three values come from the server's answer, not from anything typed into the wizard.
		assertEquals(NUMBER, Csettings.getSipUserName());
		assertEquals("127.0.0.1", Csettings.getSipProxy());
		assertEquals(SIP_PORT, Csettings.getSipPort());
		// Registration with the provisioned account completes asynchronously, after the account is
		// stored.
		idleUntil(Cphone::isVoipPhoneReady);

		assertEquals("Make a test call", ((TextView) m_Wizard.findViewById(R.id.make_test_call_button)).getText().toString());

		// Done ends the wizard with RESULT_OK, and the provisioning instance no longer counts as
		// running.
		m_Wizard.findViewById(R.id.done_continue_button).performClick();
		assertTrue(m_Wizard.isFinishing());
		assertEquals(WizardActivity.RESULT_OK, shadowOf(m_Wizard).getResultCode());
		assertTrue(!Ixsarix_Provisioning.getInstance().isRunning());
	}

	@Test
	public void codeFromTheServersSmsContinuesByItself() throws Exception
	{
		startToNumberPage();
		enterNumber(NUMBER);
		dialog("SMSDialog").getView().findViewById(R.id.acceptBtn).performClick();
		idleUntil(() -> m_Wizard.findViewById(R.id.input_code) != null);

		// A message from any other sender is ignored even when it holds the right code. The next
		// message, from the server's sender, holds the code plus one extra digit and must not
		// advance either.
		receiveSms("Tele2", m_Server.getSentCode(NUMBER));
		receiveSms(ProvisioningServer.SMS_SENDER, m_Server.getSentCode(NUMBER) + "0");
		UniPhoneStart.idle(300);
		assertTrue(m_Wizard.findViewById(R.id.input_code) != null);

		// The right code from the right sender continues without any typing or click.
		receiveSms(ProvisioningServer.SMS_SENDER, m_Server.getSentCode(NUMBER));
		idleUntil(() -> m_Wizard.findViewById(R.id.make_test_call_button) != null);
		assertEquals(NUMBER, Csettings.getSipUserName());
	}

	@Test
	public void wrongCodeIsRefusedAndTheRightOneTakenAfter() throws Exception
	{
		startToNumberPage();
		enterNumber(NUMBER);
		dialog("SMSDialog").getView().findViewById(R.id.acceptBtn).performClick();
		idleUntil(() -> m_Wizard.findViewById(R.id.input_code) != null);
		String sCode = m_Server.getSentCode(NUMBER);

		// Changes only the first digit, so the code has the right length but is always wrong:
		// "482913" becomes "182913", and "123456" becomes "223456".
		enterCode((sCode.charAt(0) == '1' ? "2" : "1") + sCode.substring(1));
		idleUntil(() -> dialog("AlertDialog") != null);
		assertEquals("The code is wrong or has expired.", alertText());
		assertTrue(m_Wizard.findViewById(R.id.input_code) != null);
		// A refused code stores no SIP settings.
		assertTrue(Csettings.isSipSettingsEmpty());

		enterCode(sCode);
		idleUntil(() -> m_Wizard.findViewById(R.id.make_test_call_button) != null);
	}

	@Test
	public void emptyShortLongAndMalformedNumbersAreRefused() throws Exception
	{
		startToNumberPage();
		EditText number = (EditText) m_Wizard.findViewById(R.id.wizardPhonenumber);
		enterNumber("");
		// Neither the empty input nor "12ab" has enough digits. Both give the same error on the
		// field.
		assertEquals("Too few digits", number.getError().toString());
		enterNumber("12ab");
		assertEquals("Too few digits", number.getError().toString());
		enterNumber("1234567890123456");
		// Sixteen digits are more than the field allows.
		assertEquals("Too many digits", number.getError().toString());

		// one leading 0 is dropped; a number that still begins with 0 is no mobile number
		enterNumber("00123456");
		// "00123456" passes the digit count, so the dialog shows. After one 0 is dropped,
		// "0123456" still begins with 0 and is refused before any request, so the server holds no
		// code for it.
		dialog("SMSDialog").getView().findViewById(R.id.acceptBtn).performClick();
		UniPhoneStart.idle(0);
		assertEquals("This is not a mobile number", alertText());
		assertEquals(null, m_Server.getSentCode("0123456"));
	}

	@Test
	public void foreignNumberIsRefusedByTheServer() throws Exception
	{
		startToNumberPage();
		// The server has no account for this number, so its refusal is shown and the wizard stays
		// on the number page.
		enterNumber("912345678");
		dialog("SMSDialog").getView().findViewById(R.id.acceptBtn).performClick();
		idleUntil(() -> dialog("AlertDialog") != null);
		assertEquals("Ixsarix has no account for this number.", alertText());
		assertTrue(m_Wizard.findViewById(R.id.wizardPhonenumber) != null);
	}

	@Test
	public void unreachableServerTimesOutBackToTheNumber() throws Exception
	{
		// The socket is closed when the try block ends, so the stored address names a port that
		// nothing listens on.
		try (ServerSocket socket = new ServerSocket(0))
		{
			setServer("http://127.0.0.1:" + socket.getLocalPort());
		}
		startToNumberPage();
		enterNumber(NUMBER);
		dialog("SMSDialog").getView().findViewById(R.id.acceptBtn).performClick();
		UniPhoneStart.idle(500);
		// After 500 ms the request is still waiting, shown by the ValidateSpinner dialog.
		assertTrue(dialog("ValidateSpinner") != null);

		// The error appears only after the main looper's clock advances 30 seconds, so the
		// wizard's timeout runs as a delayed task on that looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("The server does not answer. Try again later.", alertText());
		assertTrue(m_Wizard.findViewById(R.id.wizardPhonenumber) != null);
	}

	@Test
	public void backOnTheFirstPageExitsTheApp() throws Exception
	{
		UniPhoneStart.startService();
		m_Main = UniPhoneStart.launch();
		m_Wizard = (WizardActivity) UniPhoneStart.startRequestedActivities(m_Main);
		assertTrue(m_Wizard.findViewById(R.id.continue_button) != null);

		m_Wizard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m_Wizard.isFinishing());
		// Robolectric does not hand the wizard's result to the activity that started it, so the
		// test passes it to m_Main with receiveResult. RESULT_EXIT_APP then finishes m_Main as
		// well.
		assertEquals(WizardActivity.RESULT_EXIT_APP, shadowOf(m_Wizard).getResultCode());
		shadowOf(m_Main).receiveResult(new Intent(m_Main, WizardActivity.class), WizardActivity.RESULT_EXIT_APP, null);
		assertTrue(m_Main.isFinishing());
	}

	private static void setServer(String saAddress)
	{
		// commit writes synchronously, so the address is in place before the app reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("settings_provisioning_server", saAddress).commit();
	}

	/** From the app's start through the welcome page. */
	private void startToNumberPage() throws Exception
	{
		UniPhoneStart.startService();
		m_Main = UniPhoneStart.launch();
		m_Wizard = (WizardActivity) UniPhoneStart.startRequestedActivities(m_Main);
		m_Wizard.findViewById(R.id.continue_button).performClick();
		// idle(0) runs the tasks that the click posted, which brings up the number page.
		UniPhoneStart.idle(0);
	}

	private void enterNumber(String saNumber) throws Exception
	{
		((EditText) m_Wizard.findViewById(R.id.wizardPhonenumber)).setText(saNumber);
		m_Wizard.findViewById(R.id.account_continue_button).performClick();
		UniPhoneStart.idle(0);
	}

	private void enterCode(String saCode) throws Exception
	{
		((EditText) m_Wizard.findViewById(R.id.input_code)).setText(saCode);
		m_Wizard.findViewById(R.id.SMS_continue_button).performClick();
		UniPhoneStart.idle(0);
	}

	private DialogFragment dialog(String saTag)
	{
		// Gives null while no fragment has that tag, which the polling conditions rely on.
		return (DialogFragment) m_Wizard.getSupportFragmentManager().findFragmentByTag(saTag);
	}

	private String alertText()
	{
		// Throws NullPointerException when no AlertDialog is showing, so callers wait for one or
		// expect one to be present.
		return ((TextView) dialog("AlertDialog").getView().findViewById(R.id.MessageField)).getText().toString();
	}

	private static void idleUntil(BooleanSupplier aCondition) throws Exception
	{
		// At most 200 calls of idle(50), each followed by a check. If the condition is still false
		// after the last call, the assertion below fails the test.
		for (int i = 0; i < 200 && !aCondition.getAsBoolean(); i++)
		{
			UniPhoneStart.idle(50);
		}
		assertTrue(aCondition.getAsBoolean());
	}

	/** An incoming SMS as the system hands it on: SMS_RECEIVED with a GSM SMS-DELIVER PDU. */
	private static void receiveSms(String saSender, String saBody)
	{
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no SMSC
		pdu.write(0x04); // SMS-DELIVER
		byte[] sender = pack7Bit(saSender);
		// The address length counts semi-octets of the packed 7-bit text, rounded up. A
		// 5-character sender takes 35 bits, and (35 + 3) / 4 = 9.
		pdu.write((saSender.length() * 7 + 3) / 4); // address length in semi-octets
		pdu.write(0xD0); // alphanumeric address
		pdu.write(sender, 0, sender.length);
		pdu.write(0); // protocol
		pdu.write(0); // GSM 7-bit
		// Fills the seven-octet time-stamp field, which the PDU format requires after the coding
		// byte.
		pdu.write(new byte[] { 0x52, 0x10, 0x10, 0x00, 0x00, 0x00, 0x00 }, 0, 7);
		byte[] body = pack7Bit(saBody);
		// For 7-bit coding, the length counts characters, not packed bytes. "482913" gives 6 here
		// and 6 bytes from pack7Bit.
		pdu.write(saBody.length());
		pdu.write(body, 0, body.length);
		Bundle extras = new Bundle();
		// The "pdus" and "format" extras are what the platform's SMS_RECEIVED parsing reads, so
		// the app's receiver sees a message as it would from the radio.
		extras.putSerializable("pdus", new Object[] { pdu.toByteArray() });
		extras.putString("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtras(extras));
	}

	/** Letters and digits, which have the same codes in the GSM alphabet as in ASCII. */
	private static byte[] pack7Bit(String saText)
	{
		// Holds ceil(7n / 8) bytes: 6 characters take 42 bits, and (42 + 7) / 8 = 6.
		byte[] packed = new byte[(saText.length() * 7 + 7) / 8];
		for (int i = 0; i < saText.length(); i++)
		{
			int nBit = i * 7;
			// Character i starts at bit 7i. Its low bits go into byte 7i / 8, shifted up by 7i %
			// 8, and the byte cast drops whatever does not fit.
			packed[nBit / 8] |= (saText.charAt(i) << (nBit % 8));
			// At a bit offset of 0 or 1, all 7 bits fit in the current byte. At offset k > 1, the
			// top k − 1 bits spill into the next byte. For i = 1 the offset is 7: one bit lands in
			// byte 0 and the other six in byte 1.
			if (nBit % 8 > 1)
			{
				packed[nBit / 8 + 1] |= (saText.charAt(i) >> (8 - nBit % 8));
			}
		}
		return packed;
	}
}
