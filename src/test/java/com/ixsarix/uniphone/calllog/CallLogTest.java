/*
 * Exercises the call log page of the main screen, with native graphics so lists lay out and rows
 * can be read as text. Calls enter the log either through the engine, using call, or straight
 * through addCall with times relative to noon, so grouping by day does not depend on when the test
 * runs. Tests open the page with startOnCallLog, read rows with UniPhoneStart.rows and open
 * entries with open. On a phone an entry's page is an activity; on a large landscape screen it
 * fills the pane beside the list. setUp empties the shared log and adds one device contact, so
 * rows with that number show its name.
 */
package com.ixsarix.uniphone.calllog;

import static com.ixsarix.uniphone.UniPhoneStart.layOut;
import static com.ixsarix.uniphone.UniPhoneStart.rows;
import static com.ixsarix.uniphone.UniPhoneStart.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.phone.PhoneViewFragment;
import com.ixsarix.uniphone.phone.contacts.DeviceContacts;
import com.ixsarix.uniphone.wrappers.CcallId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallLogTest
{
	/**
	 * The number of the device contact added in setUp; OTHER and CALLER have no contact and show
	 * as bare numbers.
	 */
	private static final String ANNA = "0701234567";
	private static final String OTHER = "0311111";
	private static final String CALLER = "0799999";

	private Application m_App;
	private CallLogDatabaseHelper m_Log;

	@Before
	public void setUp()
	{
		m_App = RuntimeEnvironment.getApplication();
		// Port 50717 belongs to this class alone.
		UniPhoneStart.storeAccount("4711", 50717);
		DeviceContacts.registerContactsProvider();
		DeviceContacts.add("Anna Berg", null, Phone.TYPE_MOBILE, ANNA);
		// the log's helper is a singleton that outlives a test
		m_Log = CallLogDatabaseHelper.getInstance(m_App);
		m_Log.clearDatabase();
	}

	@After
	public void tearDown() throws Exception
	{
		Cphone.phoneUninitialize();
		// the engine's thread settles; Robolectric drops what it posted to the next test's main looper
		Thread.sleep(300);
	}

	@Test
	public void callLogPage() throws Exception
	{
		UniPhoneStart.startService();
		UniPhoneStart.idle(1000);
		// Three outgoing calls, two of them to the contact. Calls of one kind to one number that
		// follow each other merge into a row with a count, so two rows show, newest first.
		call(ANNA);
		call(ANNA);
		call(OTHER);
		UniPhoneMainTabActivity main = (UniPhoneMainTabActivity) UniPhoneStart.startRequestedActivities(UniPhoneStart.launch());
		tap(main.findViewById(R.id.Action_CallLog));
		View page = main.findViewById(R.id.CallLogContainer);
		List<String> rows = rows(page);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith(OTHER + " | Today | "));
		assertTrue(rows.get(1), rows.get(1).startsWith("Anna Berg (2) | Today | "));

		page.findViewById(R.id.btn_call_log_missed_calls).performClick();
		// No call was missed, so the missed filter ends with its empty text.
		assertTrue(UniPhoneStart.visibleTexts(page).endsWith("No missed calls | "));
		page.findViewById(R.id.btn_call_log_top_calls).performClick();
		rows = rows(page);
		// The top-calls filter puts the contact's two calls above the other number's one and shows
		// no count.
		assertTrue(rows.get(0), rows.get(0).startsWith("Anna Berg | "));
		assertTrue(rows.get(1), rows.get(1).startsWith(OTHER + " | "));
		// Back to all calls, because open picks rows by their place in the list as shown.
		page.findViewById(R.id.btn_call_log_all_calls).performClick();

		// an unknown number: its detail page offers to add it as a contact
		Activity detail = open(main, page, 0);
		// An unknown number's page starts with the number, "Unknown" and the call button.
		assertTrue(UniPhoneStart.visibleTexts(detail.getWindow().getDecorView()).startsWith(OTHER + " | Unknown | Call | "));
		View add = detail.findViewById(R.id.Action_AddCallContact);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		// The add action starts a contact insert with the number filled in.
		Intent insert = shadowOf(m_App).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(OTHER, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

		// a contact's calls, and calling back
		detail = open(main, page, 1);
		String texts = UniPhoneStart.visibleTexts(detail.getWindow().getDecorView());
		assertTrue(texts, texts.startsWith("Anna Berg | " + ANNA + " | Call | "));
		// Splitting on "Outgoing" counts how often it appears: the page lists two outgoing calls.
		assertEquals(2, texts.split("Outgoing").length - 1);
		assertEquals(View.GONE, detail.findViewById(R.id.Action_AddCallContact).getVisibility());
		// Android stops the main screen below the detail page; the call brings its call view forward
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
		detail.findViewById(R.id.call_log_details_call_button).performClick();
		// engineHasCall waits with Thread.sleep and never runs the main looper, so the dialing
		// view can be checked before the engine's later posts run.
		assertTrue(engineHasCall());
		UniPhoneStart.idle(100);
		assertEquals(UniPhoneMainTabActivity.class.getName(), shadowOf(m_App).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PhoneViewFragment.DIALING_VIEW, main.phoneViewFragment.getCurrentViewId());
		UniPhoneStart.idle(1000);
		// After one second of idling, the engine's call has moved from dialing to active.
		assertEquals(PhoneViewFragment.ACTIVE_VIEW, main.phoneViewFragment.getCurrentViewId());
	}

	@Test
	public void callsGroupByNumberTypeAndDay() throws Exception
	{
		// With noon as the base, the calls minutes later and the one an hour earlier all stay on
		// the same day, whatever the clock reads.
		long today = noon(0);
		m_Log.addCall(ANNA, CallLogDatabaseHelper.CALL_TYPE_OUTGOING, today + 3 * 60000, 65);
		// 65 s shows as 01:05, and 3725 s, that is one hour, two minutes and five seconds, as
		// 01:02:05.
		m_Log.addCall(ANNA, CallLogDatabaseHelper.CALL_TYPE_OUTGOING, today + 2 * 60000, 3725);
		m_Log.addCall(ANNA, CallLogDatabaseHelper.CALL_TYPE_MISSED, today + 60000, 0);
		m_Log.addCall(CALLER, CallLogDatabaseHelper.CALL_TYPE_MISSED, today - 3600000, 0);
		m_Log.addCall(ANNA, CallLogDatabaseHelper.CALL_TYPE_OUTGOING, noon(-1), 30);
		UniPhoneMainTabActivity main = startOnCallLog();
		View page = main.findViewById(R.id.CallLogContainer);
		List<String> rows = rows(page);
		// Four rows: today's two outgoing calls merged, the contact's missed call, the other
		// number's missed call, and yesterday's outgoing call, kept apart by the change of day.
		// The count of 3 covers the contact's three outgoing calls.
		assertEquals(4, rows.size());
		// an entry counts the calls of its kind to that number that it knows of
		assertTrue(rows.get(0), rows.get(0).startsWith("Anna Berg (3) | Today | "));
		assertTrue(rows.get(1), rows.get(1).startsWith("Anna Berg | Today | "));
		assertTrue(rows.get(2), rows.get(2).startsWith(CALLER + " | Today | "));
		assertTrue(rows.get(3), rows.get(3).startsWith("Anna Berg (3) | Yesterday | "));

		// the merged entry's page: the entry, then the calls of that number seen later in the log
		String texts = UniPhoneStart.visibleTexts(open(main, page, 0).getWindow().getDecorView());
		assertTrue(texts, texts.contains("Outgoing | 01:05 | ") && texts.contains("Outgoing | 01:02:05 | ")
			&& texts.contains("Missed | Not connected | ") && texts.contains("Yesterday | "));
	}

	@Test
	public void missedAndTopFilters() throws Exception
	{
		long today = noon(0);
		// OTHER gets three outgoing calls, at 11:59, 11:58 and 11:57, which makes it the most
		// called number.
		for (int i = 1; i <= 3; i++)
		{
			m_Log.addCall(OTHER, CallLogDatabaseHelper.CALL_TYPE_OUTGOING, today - i * 60000, 10);
		}
		m_Log.addCall(ANNA, CallLogDatabaseHelper.CALL_TYPE_OUTGOING, today, 10);
		m_Log.addCall(ANNA, CallLogDatabaseHelper.CALL_TYPE_INCOMING, today + 60000, 10);
		// Two missed calls today, at 12:02 and 12:03, and one two days earlier.
		m_Log.addCall(CALLER, CallLogDatabaseHelper.CALL_TYPE_MISSED, today + 2 * 60000, 0);
		m_Log.addCall(CALLER, CallLogDatabaseHelper.CALL_TYPE_MISSED, today + 3 * 60000, 0);
		m_Log.addCall(CALLER, CallLogDatabaseHelper.CALL_TYPE_MISSED, noon(-2), 0);
		UniPhoneMainTabActivity main = startOnCallLog();
		View page = main.findViewById(R.id.CallLogContainer);

		page.findViewById(R.id.btn_call_log_missed_calls).performClick();
		List<String> rows = rows(page);
		assertEquals(2, rows.size());
		// Today's two missed calls share a row whose count of 3 includes the older call; the older
		// one still gets its own row, without "Today".
		assertTrue(rows.get(0), rows.get(0).startsWith(CALLER + " (3) | Today | "));
		assertTrue(rows.get(1), rows.get(1).startsWith(CALLER) && !rows.get(1).contains("Today"));

		// outgoing calls only, most called number first, one row each
		page.findViewById(R.id.btn_call_log_top_calls).performClick();
		rows = rows(page);
		// OTHER's three outgoing calls rank above the contact's one; the incoming call is not
		// counted.
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).startsWith(OTHER + " | "));
		assertTrue(rows.get(1), rows.get(1).startsWith("Anna Berg | "));
	}

	@Test
	public void clearingTheLogAsksFirst() throws Exception
	{
		m_Log.addCall(ANNA, CallLogDatabaseHelper.CALL_TYPE_OUTGOING, noon(0), 10);
		UniPhoneMainTabActivity main = startOnCallLog();
		View page = main.findViewById(R.id.CallLogContainer);
		View trash = main.findViewById(R.id.Action_Delete);

		trash.performClick();
		UniPhoneStart.idle(0);
		// Rejecting the question leaves the log as it was, with its one row.
		confirmDialog().findViewById(R.id.rejectBtn).performClick();
		UniPhoneStart.idle(0);
		assertEquals(1, rows(page).size());

		trash.performClick();
		UniPhoneStart.idle(0);
		View dialog = confirmDialog();
		assertTrue(UniPhoneStart.visibleTexts(dialog).startsWith("Clear the whole call log? | Cancel | OK | "));
		dialog.findViewById(R.id.acceptBtn).performClick();
		UniPhoneStart.idle(0);
		// After accepting, the page shows only its filter buttons and the empty text, and the
		// trash action is hidden.
		assertEquals("All | Missed | Top 10 | No calls | ", UniPhoneStart.visibleTexts(page));
		assertEquals(View.GONE, trash.getVisibility());
	}

	/**
	 * On a tablet the entry opens beside the list and stays open while the list is refreshed.
	 */
	@Test
	@Config(qualifiers = "large-land")
	public void openEntryStaysOpenOnRefresh() throws Exception
	{
		m_Log.addCall(ANNA, CallLogDatabaseHelper.CALL_TYPE_OUTGOING, noon(0), 10);
		UniPhoneMainTabActivity main = startOnCallLog();
		View page = main.findViewById(R.id.CallLogContainer);
		ListView list = (ListView) page.findViewById(android.R.id.list);
		// Tapping the first row fills the detail pane; pressing all calls then refreshes the list
		// while the pane keeps the entry.
		list.performItemClick(list.getChildAt(0), 0, 0);
		UniPhoneStart.idle(0);
		page.findViewById(R.id.btn_call_log_all_calls).performClick();
		UniPhoneStart.idle(0);
		assertTrue(UniPhoneStart.visibleTexts(main.findViewById(R.id.CallLogDetailContainer)).startsWith("Anna Berg | " + ANNA + " | Call | "));
	}

	/**
	 * On a tablet the list and an entry's page come back when their views are made again, the entry's
	 * add-contact action with them; a row without a number is left out of the list.
	 */
	@Test
	@Config(qualifiers = "large-land")
	public void pagesComeBackWithTheirViews() throws Exception
	{
		m_Log.addCall(OTHER, CallLogDatabaseHelper.CALL_TYPE_OUTGOING, noon(0), 10);
		// A row with a null number is stored but not listed, so the list shows one row.
		m_Log.addCall(null, CallLogDatabaseHelper.CALL_TYPE_MISSED, noon(0) - 60000, 0);
		UniPhoneMainTabActivity main = startOnCallLog();
		View page = main.findViewById(R.id.CallLogContainer);
		assertEquals(1, rows(page).size());
		ListView list = (ListView) page.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(0), 0, 0);
		UniPhoneStart.idle(0);

		// The list's view is made again first, then the entry's, each by a detach and an attach.
		UniPhoneStart.remakeView(UniPhoneStart.fragment(main, CallLogFragment.class));
		UniPhoneStart.remakeView(UniPhoneStart.fragment(main, CallLogDetailFragment.class));
		assertTrue(rows(page).get(0), rows(page).get(0).startsWith(OTHER + " | Today | "));
		assertTrue(UniPhoneStart.visibleTexts(main.findViewById(R.id.CallLogDetailContainer)).startsWith(OTHER + " | Unknown | Call | "));
		View add = main.findViewById(R.id.Action_AddCallContact);
		// Checking for null first lets a missing action fail the assertion instead of throwing.
		assertTrue(add != null && add.isShown());
	}

	/**
	 * A call through the call flow: dialled, answered by the far end, ended.
	 */
	private static void call(String saNumber) throws Exception
	{
		// Dials through the engine, then gives one second of idling for the far end to answer.
		Cphone.dialCall(RuntimeEnvironment.getApplication(), saNumber, "", "", false);
		UniPhoneStart.idle(1000);
		// A new CcallId is passed to endCall, and 300 ms of idling lets the ended call reach the
		// log.
		Cphone.endCall(new CcallId());
		UniPhoneStart.idle(300);
	}

	/**
	 * Waits for the engine's thread to take the call; the main looper is left alone.
	 */
	private static boolean engineHasCall() throws InterruptedException
	{
		// Polls at most 50 times at 20 ms, about 1 s, sleeping rather than idling so the main
		// looper keeps its queued work.
		for (int i = 0; i < 50 && !Cphone.hasVoipCall(); i++)
		{
			Thread.sleep(20);
		}
		return Cphone.hasVoipCall();
	}

	private static UniPhoneMainTabActivity startOnCallLog() throws Exception
	{
		// The service is started first so the main screen can bind to it; the activities the app
		// asks for at launch open next, then the call log tab is tapped.
		UniPhoneStart.startService();
		UniPhoneMainTabActivity main = (UniPhoneMainTabActivity) UniPhoneStart.startRequestedActivities(UniPhoneStart.launch());
		UniPhoneStart.idle(500);
		tap(main.findViewById(R.id.Action_CallLog));
		return main;
	}


	/**
	 * Taps a call log entry; on a phone its page opens as an activity.
	 */
	private static Activity open(Activity aMain, View aPage, int naRow) throws Exception
	{
		// layOut gives the list its child views before one of them is clicked.
		layOut();
		ListView list = (ListView) aPage.findViewById(android.R.id.list);
		// The row's view is passed with its index as both position and id.
		list.performItemClick(list.getChildAt(naRow), naRow, naRow);
		return UniPhoneStart.startRequestedActivities(aMain);
	}

	private static View confirmDialog()
	{
		// The latest dialog is the confirmation the trash action opened.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/**
	 * Noon naDays from today, in milliseconds.
	 */
	private static long noon(int naDays)
	{
		Calendar day = Calendar.getInstance();
		// Only the hour and minute are set, so seconds and milliseconds are kept from the current
		// time.
		day.set(Calendar.HOUR_OF_DAY, 12);
		day.set(Calendar.MINUTE, 0);
		// add on DAY_OF_YEAR rolls across months and years: -1 on the first of a month gives the
		// last day of the month before.
		day.add(Calendar.DAY_OF_YEAR, naDays);
		return day.getTimeInMillis();
	}
}
