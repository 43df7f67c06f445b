package com.ixsarix.uniphone.keys;

import static com.ixsarix.uniphone.phone.CallFlowTest.callLog;
import static com.ixsarix.uniphone.phone.CallFlowTest.callView;
import static com.ixsarix.uniphone.phone.CallFlowTest.keyOf;
import static com.ixsarix.uniphone.phone.CallFlowTest.screen;
import static com.ixsarix.uniphone.phone.CallFlowTest.touch;
import static com.ixsarix.uniphone.phone.CallFlowTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.calllog.CallLogDatabaseHelper;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.phone.CallFlowTest;
import com.ixsarix.uniphone.phone.PhoneViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Dialling from the keypad page and its other call buttons, with the rules the number field
 * follows.
 */
@RunWith(RobolectricTestRunner.class)
public class KeypadFragmentTest
{
	private static final int SIP_PORT = 15160;

	private UniPhoneMainTabActivity m_Main;

	private String number()
	{
		return ((TextView) m_Main.findViewById(R.id.CallNumberField)).getText().toString();
	}

	@After
	public void tearDown() throws Exception
	{
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	/** Digits, + on a long press of 0, erase, Call: dialing view, then the active call with its timer. */
	@Test
	public void dialFromKeypad() throws Exception
	{
		m_Main = CallFlowTest.start(SIP_PORT);
		// the device has been up for a while
		ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
		touch(keyOf(m_Main, '0'), 600);
		type(m_Main, "4612");
		assertEquals("+4612", number());
		touch(m_Main.findViewById(R.id.EraseNumberField), 0);
		assertEquals("+461", number());

		m_Main.findViewById(R.id.Keypad_Call).performClick();
		assertEquals("", number());
		assertEquals(PhoneViewFragment.DIALING_VIEW, m_Main.phoneViewFragment.getCurrentViewId());
		assertEquals("+461", ((TextView) callView(m_Main).findViewById(R.id.textview_call_number)).getText().toString());
		assertEquals("00:00", ((TextView) callView(m_Main).findViewById(R.id.textview_call_timer)).getText().toString());

		UniPhoneStart.idle(1000);
		assertEquals(PhoneViewFragment.ACTIVE_VIEW, m_Main.phoneViewFragment.getCurrentViewId());
		assertTrue(screen(m_Main), screen(m_Main).startsWith("t | +461 | Mute"));
		callView(m_Main).findViewById(R.id.button_end_call).performClick();
		UniPhoneStart.idle(400);
		assertTrue(callLog(), callLog().matches("\\+461 2 \\d+;"));

		// the star key, shown as U+2217, is dialled and logged as '*'
		type(m_Main, "\u221721#");
		assertEquals("*21#", number());
		m_Main.findViewById(R.id.Keypad_Call).performClick();
		UniPhoneStart.idle(1000);
		callView(m_Main).findViewById(R.id.button_end_call).performClick();
		UniPhoneStart.idle(400);
		assertTrue(callLog(), callLog().matches("\\*21# 2 \\d+;\\+461 2 \\d+;"));
	}

	/** The call home button dials the own number, a long press of 1 the voicemail. */
	@Test
	public void callHomeAndVoicemail() throws Exception
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("settings_sip_advanced_voicemail_number", "5559999").commit();
		m_Main = CallFlowTest.start(SIP_PORT);
		touch(m_Main.findViewById(R.id.Keypad_CallHome), 0);
		UniPhoneStart.idle(1000);
		assertTrue(screen(m_Main), screen(m_Main).startsWith("t | Home | 1000 | Mute"));
		callView(m_Main).findViewById(R.id.button_end_call).performClick();
		UniPhoneStart.idle(400);

		touch(keyOf(m_Main, '1'), 600);
		UniPhoneStart.idle(1000);
		assertTrue(screen(m_Main), screen(m_Main).startsWith("t | Voicemail | 5559999 | Mute"));
		assertEquals("", number());
		callView(m_Main).findViewById(R.id.button_end_call).performClick();
		UniPhoneStart.idle(400);

		// no voicemail number, on the SIP account nor on the SIM
		PreferenceManager.getDefaultSharedPreferences(m_Main).edit().remove("settings_sip_advanced_voicemail_number").commit();
		touch(keyOf(m_Main, '1'), 600);
		assertEquals("No voicemail number is set", ShadowToast.getTextOfLatestToast());
	}

	/** A long press types a sub-key that is no letter (+ on 0), else the key itself; the eraser's clears all. */
	@Test
	public void subKeys() throws Exception
	{
		m_Main = CallFlowTest.start(SIP_PORT);
		touch(keyOf(m_Main, '0'), 600);
		touch(keyOf(m_Main, '2'), 600);
		touch(keyOf(m_Main, '0'), 0);
		touch(keyOf(m_Main, '#'), 600);
		touch(keyOf(m_Main, '\u2217'), 600);
		assertEquals("+20#*", number());
		View eraser = m_Main.findViewById(R.id.EraseNumberField);
		assertEquals(View.VISIBLE, eraser.getVisibility());
		touch(eraser, 600);
		assertEquals("", number());
		assertEquals(View.GONE, eraser.getVisibility());
	}

	/** Call on an empty field brings back the newest dialled number, never a received one. */
	@Test
	public void lastNumberRecall() throws Exception
	{
		m_Main = CallFlowTest.start(SIP_PORT);
		View call = m_Main.findViewById(R.id.Keypad_Call);
		call.performClick();
		assertEquals("", number());

		CallLogDatabaseHelper log = CallLogDatabaseHelper.getInstance(m_Main);
		log.addCall("111", CallLogDatabaseHelper.CALL_TYPE_OUTGOING, 1000, 5);
		log.addCall("222", CallLogDatabaseHelper.CALL_TYPE_OUTGOING, 2000, 5);
		log.addCall("333", CallLogDatabaseHelper.CALL_TYPE_INCOMING, 3000, 5);
		log.addCall("444", CallLogDatabaseHelper.CALL_TYPE_MISSED, 4000, 0);
		call.performClick();
		assertEquals("222", number());
		assertEquals("", screen(m_Main));
	}
}
