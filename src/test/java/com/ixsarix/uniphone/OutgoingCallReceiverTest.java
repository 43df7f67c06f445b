/*
 * Drives the app's handling of calls that other apps place, with Robolectric standing in for the
 * platform. setUp stores a local SIP account, turns interception on, starts the service and
 * reports the mobile network in service. Each test then sends NEW_OUTGOING_CALL through placeCall
 * and checks which number reaches the last receiver. The VoIP side is read from the call
 * notification, which voipCallNotification polls while the engine's thread works. Tests that turn
 * the routing query on open QueryDialingLineActivity from the intent the app asked to start, then
 * answer it by a button or by closing it. tearDown resets the call state and uninitialises the
 * engine.
 */
package com.ixsarix.uniphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.phone.QueryDialingLineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Calls that other apps place (NEW_OUTGOING_CALL) are taken over by VoIP, emergency and USSD
 * numbers pass through, and the query-dialing-line screen routes the call to VoIP, the mobile
 * network or nowhere.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallReceiverTest
{
	/**
	 * Fetched again in each setUp, because Robolectric gives every test its own application.
	 */
	private Application m_App;

	@Before
	public void setUp() throws Exception
	{
		m_App = RuntimeEnvironment.getApplication();
		// Marks the shadow package manager as having the telephony feature, so the device counts
		// as able to place mobile calls.
		shadowOf(m_App.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// Each test class uses its own local SIP port, here 25121, so the engines of different
		// classes don't meet on one port.
		UniPhoneStart.storeAccount("alice", 25121);
		// The take-over assertions depend on this flag being true when the service starts.
		PreferenceManager.getDefaultSharedPreferences(m_App).edit().putBoolean("is_intercept_enabled", true).commit();
		UniPhoneStart.startService();
		ServiceState inService = new ServiceState();
		inService.setState(ServiceState.STATE_IN_SERVICE);
		// Every test here places its calls while the shadow reports the mobile network in service.
		shadowOf((TelephonyManager) m_App.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(inService);
		// Gives the engine's thread 600 ms to register the account, and runs what it posted to the
		// main looper.
		UniPhoneStart.idle(600);
	}

	@After
	public void tearDown() throws Exception
	{
		// Returns the shadow's call state to idle, with an empty number, before the engine is
		// uninitialised and its thread is given 300 ms to settle.
		shadowOf((TelephonyManager) m_App.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	/**
	 * Another app places a call: returns the number the call goes on with to the mobile network,
	 * or null when a receiver took it.
	 */
	public static String placeCall(String saNumber) throws Exception
	{
		// Keeps "not delivered" when the last receiver never runs, so a missing delivery can be
		// told apart from a null result.
		final String[] number = { "not delivered" };
		// Like the platform, this sends an ordered broadcast whose initial result data is the
		// number. The app's receivers may change or clear that result, and the anonymous final
		// receiver runs last and sees what is left.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context aContext, Intent aIntent)
			{
				// Null here means a receiver took the call over; otherwise it is the number the
				// mobile network would dial.
				number[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, saNumber, null);
		// Idling runs the final receiver on the main looper and gives the engine time to start any
		// VoIP call.
		UniPhoneStart.idle(300);
		return number[0];
	}

	/** The VoIP call notification as "title: text", or null without a call. */
	private String voipCallNotification()
	{
		NotificationManager manager = (NotificationManager) m_App.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(UiUtilities.CALL_ACTIVE_NOTIFICATION_ID);
		// Joins title and text with ": ", giving for example "5552222: On call".
		return notification == null ? null : shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText();
	}

	/** The VoIP call notification once it reads saExpected, or as it reads after the engine's steps. */
	private String voipCallNotification(String saExpected) throws Exception
	{
		// Polls at most 20 times with 100 ms of idling each, about 2 s, and stops as soon as the
		// text matches. On a timeout it returns the current text, so the caller's assertEquals
		// shows what was actually read.
		for (int i = 0; i < 20 && !saExpected.equals(voipCallNotification()); i++)
			UniPhoneStart.idle(100);
		return voipCallNotification();
	}


	/** Places a call with the query on and opens the screen the app asks for. */
	private ActivityController<QueryDialingLineActivity> placeQueriedCall(String saNumber) throws Exception
	{
		// With the query on, the receiver asks which line to use instead of taking the call
		// itself.
		PreferenceManager.getDefaultSharedPreferences(m_App).edit().putBoolean("settings_misc_routing_query_dialling", true).commit();
		// The broadcast result is null: the original call is held back while the question is open.
		assertNull(placeCall(saNumber));
		// The app asks for the screen from its engine thread, so this waits up to 2 s for the
		// intent to appear.
		Intent query = UniPhoneStart.nextStartedActivity();
		assertEquals(QueryDialingLineActivity.class.getName(), query.getComponent().getClassName());
		// The screen is built from that same intent, which carries the number it shows.
		ActivityController<QueryDialingLineActivity> controller = Robolectric.buildActivity(QueryDialingLineActivity.class, query).setup();
		assertEquals("Which line for the call to " + saNumber,
				((TextView) controller.get().findViewById(R.id.query_dialing_line_text)).getText().toString());
		return controller;
	}

	@Test
	public void callOfAnotherAppIsTakenOverByVoip() throws Exception
	{
		// A null result means the platform call was cancelled so that the app can place it over
		// VoIP.
		assertNull(placeCall("5552222"));

		assertEquals("5552222: On call", voipCallNotification("5552222: On call"));
		// the call view comes forward
		assertEquals(UniPhoneMainTabActivity.class.getName(), shadowOf(m_App).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emergencyAndUssdNumbersGoOnToTheMobileNetwork() throws Exception
	{
		// Both numbers come back unchanged, so the platform goes on to dial them itself.
		assertEquals("112", placeCall("112"));
		assertEquals("*100#", placeCall("*100#"));
		// 900 ms is long enough for a late VoIP call or a started activity to show up in the
		// checks below.
		UniPhoneStart.idle(900);

		assertNull(voipCallNotification());
		assertNull(shadowOf(m_App).getNextStartedActivity());
	}

	@Test
	public void queryAnsweredVoipMakesAVoipCall() throws Exception
	{
		ActivityController<QueryDialingLineActivity> controller = placeQueriedCall("5553333");
		controller.get().findViewById(R.id.query_dialing_line_voip_button).performClick();
		// Closing the screen after an answer still places the call; the last test shows that
		// closing it without an answer cancels the call.
		controller.pause().stop().destroy();

		assertEquals("5553333: On call", voipCallNotification("5553333: On call"));
		// the call view comes forward
		assertEquals(UniPhoneMainTabActivity.class.getName(), shadowOf(m_App).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void queryAnsweredCellCallsOnTheMobileNetwork() throws Exception
	{
		ActivityController<QueryDialingLineActivity> controller = placeQueriedCall("5554444");
		controller.get().findViewById(R.id.query_dialing_line_cs_button).performClick();
		controller.pause().stop().destroy();

		// The app asks the platform to dial, using ACTION_CALL with a tel: URI for the number.
		Intent call = UniPhoneStart.nextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5554444", call.getDataString());
		// the platform's broadcast for that call is left alone
		assertEquals("5554444", placeCall("5554444"));
		assertNull(voipCallNotification());
	}

	@Test
	public void queryLeftWithoutAnswerCancelsTheCall() throws Exception
	{
		ActivityController<QueryDialingLineActivity> controller = placeQueriedCall("5555555");
		// The screen is closed without any button pressed.
		controller.pause().stop().destroy();
		UniPhoneStart.idle(900);

		assertNull(voipCallNotification());
		assertNull(shadowOf(m_App).getNextStartedActivity());
	}
}
