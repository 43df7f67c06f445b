/*
 * Walks RPN activation from start to finish. setUp stores an account together with an MSISDN
 * preference, which makes the engine start a line validation once the service runs. The test opens
 * RpnActivationActivity from the activities the app asked for. A wrong code shows a failure toast
 * and leaves the screen ready for another try. The code 4567, the last four digits of 46701234567,
 * closes the screen, ends the validation and is kept as the password Csettings returns. tearDown
 * answers any validation still open with the right code before uninitialising the engine.
 */
package com.ixsarix.uniphone.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.EditText;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * RPN activation: the engine stand-in validates a line for an account with a Tele2 MSISDN and no Tele2 password;
 * the right code is the MSISDN's last four digits.
 */
@RunWith(RobolectricTestRunner.class)
public class RpnActivationActivityTest
{
	/**
	 * Set by the test; tearDown reads it to close a validation left open when the test fails
	 * early.
	 */
	private UniPhoneService m_Service;

	@Before
	public void setUp()
	{
		UniPhoneStart.storeAccount("701234567", 47093);
		// 46701234567 ends in 4567, the code that validates.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("tele2_msisdn", "46701234567").commit();
	}

	@After
	public void tearDown() throws Exception
	{
		if (m_Service.isRpnValidating())
		{
			// This gives a test that failed before entering the right code a finished validation
			// before the engine is uninitialised.
			UniPhoneService.onReturnRpnValidationCode("4567");
		}
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	@Test
	public void wrongCodeFailsAndTheRightOneValidates() throws Exception
	{
		m_Service = UniPhoneStart.startService();
		UniPhoneStart.idle(600);
		assertTrue(m_Service.isRpnValidating());
		// The main screen is passed as the top; the last activity the app asked for is expected to
		// be the activation screen.
		RpnActivationActivity rpn = (RpnActivationActivity) UniPhoneStart.startRequestedActivities(UniPhoneStart.launch());
		EditText code = (EditText) rpn.findViewById(R.id.rpn_validate_text_edit);

		code.setText("1234");
		rpn.findViewById(R.id.rpn_validate_button).performClick();
		UniPhoneStart.idle(600);
		assertEquals(rpn.getString(R.string.rpn_validation_failed), ShadowToast.getTextOfLatestToast());
		// After a wrong code the field is emptied and the button works again.
		assertEquals("", code.getText().toString());
		assertTrue(rpn.findViewById(R.id.rpn_validate_button).isEnabled());
		assertTrue(m_Service.isRpnValidating());

		code.setText("4567");
		rpn.findViewById(R.id.rpn_validate_button).performClick();
		UniPhoneStart.idle(600);
		assertTrue(rpn.isFinishing());
		assertFalse(m_Service.isRpnValidating());
		assertEquals("4567", Csettings.getTele2Password());
	}
}
