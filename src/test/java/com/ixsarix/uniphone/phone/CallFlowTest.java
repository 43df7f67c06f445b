package com.ixsarix.uniphone.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.UserPreferencesActivity;
import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.calllog.CallLogDatabaseHelper;
import com.ixsarix.uniphone.jni.CcallInfoManager;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.CphoneView;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.widgets.PhoneViewFlipper;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Calls through the engine stand-in: the in-call buttons, a call from a peer, the call
 * notifications, and the call log rows the calls leave.
 */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest
{
	private static final int SIP_PORT = 15161;

	private UniPhoneMainTabActivity m_Main;

	/**
	 * Stores an account on aSipPort, starts the service and the main screen, and waits until the
	 * line is registered. The call log and the missed calls count start empty.
	 */
	public static UniPhoneMainTabActivity start(int naSipPort) throws Exception
	{
		UniPhoneStart.storeAccount("1000", naSipPort);
		UniPhoneService service = UniPhoneStart.startService();
		CallLogDatabaseHelper.getInstance(service).clearDatabase();
		CcallInfoManager.clearNrOfMissedCalls();
		UniPhoneMainTabActivity main = UniPhoneStart.launch();
		UniPhoneStart.idle(600);
		assertTrue(Cphone.isVoipPhoneReady());
		return main;
	}

	/** What the phone view shows, call times as "t", or "" while it is hidden. */
	public static String screen(UniPhoneMainTabActivity aMain)
	{
		return UniPhoneStart.visibleTexts(aMain.findViewById(R.id.phoneView)).replaceAll("\\d+:\\d\\d", "t");
	}

	public static View callView(UniPhoneMainTabActivity aMain)
	{
		return aMain.phoneViewFragment.getViewFlipper().getCurrentView();
	}

	public static void click(UniPhoneMainTabActivity aMain, int naId) throws Exception
	{
		callView(aMain).findViewById(naId).performClick();
		UniPhoneStart.idle(400);
	}

	/** A touch on aView held for naHoldMs (on the app's clock). */
	public static void touch(View aView, long naHoldMs)
	{
		long lDown = SystemClock.uptimeMillis();
		aView.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(naHoldMs));
		aView.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown + naHoldMs, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** A datagram from a peer to the account's SIP port. */
	public static void sip(int naSipPort, String saMessage) throws Exception
	{
		byte[] data = saMessage.getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket())
		{
			socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), naSipPort));
		}
		UniPhoneStart.idle(400);
	}

	public static String invite(String saName, String saNumber)
	{
		return "INVITE sip:1000@127.0.0.1 SIP/2.0\r\nFrom: \"" + saName + "\" <sip:" + saNumber + "@127.0.0.1>\r\n\r\n";
	}

	public static final String BYE = "BYE sip:1000@127.0.0.1 SIP/2.0\r\n\r\n";

	/** The call log rows, newest first: "number type duration". */
	public static String callLog()
	{
		StringBuilder rows = new StringBuilder();
		Cursor cursor = CallLogDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
			.rawQuery("select number, calltype, duration from call_log order by _id desc", null);
		while (cursor.moveToNext())
		{
			rows.append(cursor.getString(0)).append(' ').append(cursor.getInt(1)).append(' ').append(cursor.getInt(2)).append(';');
		}
		cursor.close();
		return rows.toString();
	}

	public static Notification notification(int naId)
	{
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(naId);
	}

	public static String text(Notification aNotification)
	{
		return aNotification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + aNotification.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	/** Dials aNumber from the keypad page and waits until the call is active. */
	public static void dial(UniPhoneMainTabActivity aMain, String saNumber) throws Exception
	{
		type(aMain, saNumber);
		aMain.findViewById(R.id.Keypad_Call).performClick();
		UniPhoneStart.idle(1000);
	}

	/** Taps the keypad page's keys that show saKeys, one short touch each. */
	public static void type(UniPhoneMainTabActivity aMain, String saKeys)
	{
		for (char key : saKeys.toCharArray())
		{
			touch(keyOf(aMain, key), 0);
		}
	}

	/** The key of the keypad page that shows aKey. */
	public static View keyOf(UniPhoneMainTabActivity aMain, char aKey)
	{
		android.widget.GridView keys = aMain.findViewById(R.id.Keypad_Grid);
		for (int i = 0; i < keys.getChildCount(); i++)
		{
			TextView name = keys.getChildAt(i).findViewById(R.id.keyname);
			if (name.getText().charAt(0) == aKey)
			{
				return keys.getChildAt(i);
			}
		}
		throw new AssertionError("no key " + aKey);
	}

	/** Drags the slider's green button onto the red one (baAnswer) or the red onto the green. */
	public static void slide(View aSlider, boolean baAnswer)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		aSlider.draw(new Canvas(Bitmap.createBitmap(aSlider.getWidth(), aSlider.getHeight(), Bitmap.Config.ARGB_8888)));
		float fWidth = aSlider.getWidth();
		float fFrom = baAnswer ? 10 : fWidth - 10;
		float fTo = baAnswer ? fWidth - 10 : 10;
		long lDown = SystemClock.uptimeMillis();
		aSlider.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown, MotionEvent.ACTION_DOWN, fFrom, 40, 0));
		for (int i = 1; i <= 10; i++)
		{
			aSlider.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown + 20 * i, MotionEvent.ACTION_MOVE, fFrom + (fTo - fFrom) * i / 10, 40, 0));
		}
		aSlider.dispatchTouchEvent(MotionEvent.obtain(lDown, lDown + 220, MotionEvent.ACTION_UP, fTo, 40, 0));
	}

	@After
	public void tearDown() throws Exception
	{
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	/** Mute, loudspeaker, DTMF, hold and resume, end; the call is written to the call log. */
	@Test
	public void inCallButtons() throws Exception
	{
		UserPreferencesActivity.setIntPreference("voip_volume", 2, RuntimeEnvironment.getApplication());
		m_Main = start(SIP_PORT);
		// the idle report at the start keeps the VoIP volume stored before it
		assertEquals(2, Csettings.getVoipVolume());
		// the loudspeaker tapped while dialling stays on through the answer
		type(m_Main, "4711");
		m_Main.findViewById(R.id.Keypad_Call).performClick();
		UniPhoneStart.idle(100);
		assertEquals(PhoneViewFragment.DIALING_VIEW, m_Main.phoneViewFragment.getCurrentViewId());
		click(m_Main, R.id.button_speaker_toggle);
		UniPhoneStart.idle(1000);
		assertEquals(PhoneViewFragment.ACTIVE_VIEW, m_Main.phoneViewFragment.getCurrentViewId());

		click(m_Main, R.id.button_mute_toggle);
		assertTrue(Cphone.isMicMuted());
		assertTrue(((ToggleButton) callView(m_Main).findViewById(R.id.button_mute_toggle)).isChecked());
		assertTrue(Cphone.isLoudSpeakerOn());
		assertTrue(((ToggleButton) callView(m_Main).findViewById(R.id.button_speaker_toggle)).isChecked());

		click(m_Main, R.id.button_dialpad_toggle);
		ShadowLog.clear();
		android.widget.GridView keys = callView(m_Main).findViewById(R.id.Keypad_Grid);
		touch(keys.getChildAt(4), 0);
		UniPhoneStart.idle(300);
		assertTrue(screen(m_Main), screen(m_Main).startsWith("t | 5 | 1 | 2 | ABC"));
		assertTrue(ShadowLog.getLogsForTag("UniphoneEngine").get(0).msg.startsWith("DTMF 5 sent on call"));
		click(m_Main, R.id.button_dialpad_keypad_toggle);

		click(m_Main, R.id.button_pause_toggle);
		assertEquals("On hold | 4711 | Mute | Speaker | Hold | Keypad | End call | ", screen(m_Main));
		assertFalse(((ToggleButton) callView(m_Main).findViewById(R.id.button_dialpad_toggle)).isChecked());
		assertEquals("4711 / On hold", text(notification(UiUtilities.CALL_ACTIVE_NOTIFICATION_ID)));
		click(m_Main, R.id.button_pause_toggle);
		assertEquals(PhoneViewFragment.ACTIVE_VIEW, m_Main.phoneViewFragment.getCurrentViewId());

		AudioManager audio = (AudioManager) m_Main.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
		click(m_Main, R.id.button_end_call);
		assertEquals("", screen(m_Main));
		assertTrue(callLog(), callLog().matches("4711 2 \\d+;"));
		assertNull(notification(UiUtilities.CALL_ACTIVE_NOTIFICATION_ID));
		// the phone's audio is back as before the call: the next call starts neither muted nor loud
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
		assertFalse(Cphone.isMicMuted());
		assertFalse(Cphone.isLoudSpeakerOn());
	}

	/** On a platform with no speaker for VoIP calls and no mute for cell calls, those buttons stay off. */
	@Test
	public void unsupportedAudioButtonsStayOff() throws Exception
	{
		ShadowBuild.setDevice("GT-I9000");
		m_Main = start(SIP_PORT);
		dial(m_Main, "4711");
		View dialing = ((PhoneViewFlipper) m_Main.phoneViewFragment.getViewFlipper()).getViewAt(PhoneViewFragment.DIALING_VIEW);
		assertFalse(dialing.findViewById(R.id.button_speaker_toggle).isEnabled());
		assertEquals(PhoneViewFragment.ACTIVE_VIEW, m_Main.phoneViewFragment.getCurrentViewId());
		assertFalse(callView(m_Main).findViewById(R.id.button_speaker_toggle).isEnabled());
		click(m_Main, R.id.button_mute_toggle);
		assertTrue(Cphone.isMicMuted());
		click(m_Main, R.id.button_end_call);

		// the engine reports an active cell call
		CphoneView.setCallActive(new CcallId(1, false), new CcallInfo("5559876", "", 0), new CcallId(), new CcallInfo("", "", 0));
		UniPhoneStart.idle(100);
		assertEquals(PhoneViewFragment.ACTIVE_VIEW, m_Main.phoneViewFragment.getCurrentViewId());
		assertFalse(callView(m_Main).findViewById(R.id.button_mute_toggle).isEnabled());
		assertTrue(callView(m_Main).findViewById(R.id.button_speaker_toggle).isEnabled());
	}

	/** A peer calls, the phone rings, the slider answers, the headset button ends the call. */
	@Test
	public void incomingCall() throws Exception
	{
		m_Main = start(SIP_PORT);
		((AudioManager) m_Main.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		Vibrator vibrator = (Vibrator) m_Main.getSystemService(Context.VIBRATOR_SERVICE);

		sip(SIP_PORT, invite("Alice", "5551234"));
		assertEquals("Incoming call | Alice | 5551234 | ", screen(m_Main));
		assertTrue(shadowOf(vibrator).isVibrating());

		slide(callView(m_Main).findViewById(R.id.answer_reject_slider), true);
		UniPhoneStart.idle(400);
		assertTrue(screen(m_Main), screen(m_Main).startsWith("t | Alice | 5551234 | Mute"));
		assertFalse(shadowOf(vibrator).isVibrating());

		KeyEvent press = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
		m_Main.sendOrderedBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, press), null);
		UniPhoneStart.idle(400);
		assertEquals("", screen(m_Main));
		assertTrue(callLog(), callLog().matches("5551234 0 \\d+;"));
	}

	/** The status, active call and missed calls notifications; the call log page clears the missed ones. */
	@Test
	public void notifications() throws Exception
	{
		m_Main = start(SIP_PORT);
		assertEquals("UniPhone / Online", text(notification(UiUtilities.CALL_STATUS_NOTIFICATION_ID)));
		dial(m_Main, "4711");
		assertEquals("4711 / On call", text(notification(UiUtilities.CALL_ACTIVE_NOTIFICATION_ID)));
		click(m_Main, R.id.button_end_call);
		assertNull(notification(UiUtilities.CALL_ACTIVE_NOTIFICATION_ID));

		sip(SIP_PORT, invite("Alice", "5551234"));
		sip(SIP_PORT, BYE);
		assertEquals("Missed call / From Alice", text(notification(UiUtilities.MISSED_CALLS_NOTIFICATION_ID)));
		sip(SIP_PORT, invite("", "5550000"));
		sip(SIP_PORT, BYE);
		assertEquals("Missed calls / 2 missed calls", text(notification(UiUtilities.MISSED_CALLS_NOTIFICATION_ID)));
		assertTrue(callLog(), callLog().matches("5550000 1 0;5551234 1 0;4711 2 \\d+;"));

		// a tap on the notification opens the call log; leaving it clears the missed calls
		Intent tap = shadowOf(notification(UiUtilities.MISSED_CALLS_NOTIFICATION_ID).contentIntent).getSavedIntent();
		ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(m_Main, tap);
		UniPhoneStart.idle(100);
		assertEquals(Actionbar.TAB.CALL_LOG, UniPhoneStart.selectedTab(m_Main));
		ViewPager pager = m_Main.findViewById(R.id.pager);
		pager.setCurrentItem(0);
		UniPhoneStart.idle(100);
		assertNull(notification(UiUtilities.MISSED_CALLS_NOTIFICATION_ID));

		// after Back the tap creates the main screen again, on the call log
		m_Main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m_Main.isFinishing());
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(m_Main);
		sip(SIP_PORT, invite("Bob", "5552222"));
		sip(SIP_PORT, BYE);
		tap = shadowOf(notification(UiUtilities.MISSED_CALLS_NOTIFICATION_ID).contentIntent).getSavedIntent();
		m_Main = Robolectric.buildActivity(UniPhoneMainTabActivity.class, tap).setup().get();
		UniPhoneStart.idle(100);
		assertEquals(Actionbar.TAB.CALL_LOG, UniPhoneStart.selectedTab(m_Main));
	}

	/** A call during a call shows the multi views: ignore, hold and answer, switch, release and answer. */
	@Test
	public void secondCall() throws Exception
	{
		m_Main = start(SIP_PORT);
		sip(SIP_PORT, invite("Alice", "5551234"));
		assertEquals(PhoneViewFragment.INCOMING_VIEW, m_Main.phoneViewFragment.getCurrentViewId());
		KeyEvent press = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
		assertTrue(UniPhoneService.getInstance().handleHeadsetButton(press));
		UniPhoneStart.idle(400);
		assertEquals(PhoneViewFragment.ACTIVE_VIEW, m_Main.phoneViewFragment.getCurrentViewId());

		sip(SIP_PORT, invite("Bob", "5550000"));
		assertEquals("Incoming call | Bob | 5550000 | Hold and answer | End and answer | Ignore | ", screen(m_Main));
		click(m_Main, R.id.ignore_button);
		assertEquals(PhoneViewFragment.ACTIVE_VIEW, m_Main.phoneViewFragment.getCurrentViewId());

		sip(SIP_PORT, invite("Bob", "5550000"));
		click(m_Main, R.id.hold_answer_button);
		assertEquals("Bob | 5550000 | t | Alice | 5551234 | t | ", screen(m_Main));
		click(m_Main, R.id.call_info_view_2);
		assertEquals("Alice | 5551234 | t | Bob | 5550000 | t | ", screen(m_Main));
		sip(SIP_PORT, BYE);
		assertEquals(PhoneViewFragment.ACTIVE_VIEW, m_Main.phoneViewFragment.getCurrentViewId());

		sip(SIP_PORT, invite("Carol", "5552222"));
		click(m_Main, R.id.release_answer_button);
		assertTrue(screen(m_Main), screen(m_Main).startsWith("t | Carol | 5552222 | Mute"));
		assertTrue(callLog(), callLog().matches("5551234 0 \\d+;5550000 0 \\d+;5550000 1 0;"));
	}

	/** The call timer: minutes and seconds, hours when there are any, and the duration the engine reports. */
	@Test
	public void callDuration() throws Exception
	{
		long lNow = SystemClock.uptimeMillis();
		assertEquals("02:05", UiUtilities.getCallDuration(lNow - 5000, 120));
		assertEquals("01:02:05", UiUtilities.getCallDuration(lNow, 3725));

		m_Main = start(SIP_PORT);
		dial(m_Main, "4711");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
		assertEquals("01:05", ((TextView) callView(m_Main).findViewById(R.id.textview_call_timer)).getText().toString());
	}
}
