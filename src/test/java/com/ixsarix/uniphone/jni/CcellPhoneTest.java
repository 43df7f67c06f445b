package com.ixsarix.uniphone.jni;

import static com.ixsarix.uniphone.OutgoingCallReceiverTest.placeCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The engine routes calls to the mobile network through CcellPhone.makeCall and
 * UniPhoneService.makeCall, and the platform's call and service states reach it through the
 * telephony listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CcellPhoneTest
{
	private Application m_App;
	private TelephonyManager m_Telephony;

	@Before
	public void setUp() throws Exception
	{
		m_App = RuntimeEnvironment.getApplication();
		shadowOf(m_App.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		UniPhoneStart.storeAccount("alice", 25131);
		UniPhoneStart.startService();
		m_Telephony = (TelephonyManager) m_App.getSystemService(Context.TELEPHONY_SERVICE);
		setServiceState(ServiceState.STATE_IN_SERVICE);
	}

	@After
	public void tearDown() throws Exception
	{
		shadowOf(m_Telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	private void setServiceState(int naState) throws Exception
	{
		ServiceState serviceState = new ServiceState();
		serviceState.setState(naState);
		shadowOf(m_Telephony).setServiceState(serviceState);
		UniPhoneStart.idle(300);
	}


	/** The VoIP call notification ("title: text") once it reads saExpected, or as it reads then. */
	private String voipCallNotification(String saExpected) throws Exception
	{
		NotificationManager manager = (NotificationManager) m_App.getSystemService(Context.NOTIFICATION_SERVICE);
		String sText = null;
		for (int i = 0; i < 20 && !saExpected.equals(sText); i++)
		{
			UniPhoneStart.idle(100);
			Notification notification = shadowOf(manager).getNotification(UiUtilities.CALL_ACTIVE_NOTIFICATION_ID);
			sText = notification == null ? null : shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText();
		}
		return sText;
	}


	@Test
	public void engineRoutesACallToTheMobileNetwork() throws Exception
	{
		// dual mode without call intercept: the engine takes the call and places it on the mobile network
		assertNull(placeCall("5553333"));

		Intent call = UniPhoneStart.nextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5553333", call.getDataString());
		// the platform's broadcast for the engine's own call goes on untouched
		assertEquals("5553333", placeCall("5553333"));
	}

	@Test
	public void callRoutedDuringACellCallLeavesItGoingOn() throws Exception
	{
		shadowOf(m_Telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5559876");
		assertFalse(CcellPhone.isIdle());
		// the engine routes a second call to the mobile network while the first one goes on
		assertNull(placeCall("5553333"));
		assertEquals("tel:5553333", UniPhoneStart.nextStartedActivity().getDataString());

		// the dialling timeout is for a call that is dialled, not for the one going on
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertFalse(CcellPhone.isIdle());
	}

	@Test
	public void answeredCellCallHoldsTheVoipCall() throws Exception
	{
		Csettings.setInterceptEnabled(true);
		assertNull(placeCall("5552222"));
		assertEquals("5552222: On call", voipCallNotification("5552222: On call"));

		shadowOf(m_Telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5559876");
		assertEquals("5552222: On call", voipCallNotification("5552222: On hold"));
		shadowOf(m_Telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5559876");
		assertEquals("5552222: On hold", voipCallNotification("5552222: On hold"));
	}

	@Test
	public void emergencyNumberOpensThePlatformDialer() throws Exception
	{
		// as the keypad dials it
		Cphone.dialCallIfReady(m_App, "112", "", "", false);

		Intent call = UniPhoneStart.nextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:112", call.getDataString());
	}

	@Test
	public void cellLineFollowsTheServiceState() throws Exception
	{
		assertTrue(Cphone.isCellPhoneReady());
		setServiceState(ServiceState.STATE_OUT_OF_SERVICE);
		assertFalse(Cphone.isCellPhoneReady());
	}
}
