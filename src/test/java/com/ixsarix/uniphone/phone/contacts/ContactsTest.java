/*
 * Drives the app's contact screens end to end under Robolectric: the contacts page and its
 * landline filter, search, contact details with SMS invite and calling, call-log name lookup, the
 * tablet detail pane, the contact edit screen and the page's observer lifecycle. setUp resets
 * FeatureManager's static init flag, stores an account, registers a contacts provider and adds
 * five contacts through DeviceContacts; tests then start the service and main tab activity through
 * UniPhoneStart, tap views and compare row texts joined with " | ". Helpers open list rows, read
 * headers, fetch started intents and poll the native engine, and tearDown uninitialises that
 * engine after each test.
 */
package com.ixsarix.uniphone.phone.contacts;

import static com.ixsarix.uniphone.UniPhoneStart.layOut;
import static com.ixsarix.uniphone.UniPhoneStart.rows;
import static com.ixsarix.uniphone.UniPhoneStart.tap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.UniphoneEditActivity;
import com.ixsarix.uniphone.UserPreferencesActivity;
import com.ixsarix.uniphone.calllog.CallLogDatabaseHelper;
import com.ixsarix.uniphone.jni.Cphone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest
{
	/**
	 * Anna's first number, listed first in her details, which both the SMS target and the edit
	 * screen's first row are checked against.
	 */
	private static final String ANNA_MOBILE = "0701234567";

	private Application m_App;
	/**
	 * Raw contact id from DeviceContacts.add; goneContactClosesItsPane deletes it.
	 */
	private long m_nlBo;
	/**
	 * Anna's and Dan's ids feed editContact to open their edit screens.
	 */
	private long m_nlAnna;
	private long m_nlDan;

	@Before
	public void setUp() throws Exception
	{
		m_App = RuntimeEnvironment.getApplication();
		// A process initialises FeatureManager once, and its customer module keeps that context (which
		// starts the invite SMS); the JVM runs many starts, so this one's service takes it again.
		Field initialized = FeatureManager.class.getDeclaredField("s_bInitialized");
		initialized.setAccessible(true);
		// The field is static, so the receiver is null; clearing it lets this test's service
		// initialise FeatureManager again.
		initialized.setBoolean(null, false);
		// "4711" reappears in the invite SMS body and as a call-log row.
		UniPhoneStart.storeAccount("4711", 50718);
		DeviceContacts.registerContactsProvider();
		// Cia's numbers start 08 and +468, the landline prefixes, and her photo is checked pixel
		// by pixel in lookupOfCallLogNumbers.
		DeviceContacts.add("Cia Dahl", photo(), Phone.TYPE_HOME, "08-555 11 22", Phone.TYPE_WORK, "+46855511");
		m_nlBo = DeviceContacts.add("Bo Ek", null, Phone.TYPE_MOBILE, "0709876543");
		m_nlAnna = DeviceContacts.add("Anna Berg", null, Phone.TYPE_MOBILE, ANNA_MOBILE, Phone.TYPE_HOME, "008123456");
		// Dan has no numbers: he is missing from the contacts page, which therefore shows four
		// rows, and his edit screen holds only the add row.
		m_nlDan = DeviceContacts.add("Dan Noll", null);
		DeviceContacts.add("Eva Ohm", null, Phone.TYPE_HOME, "0311111");
	}

	@After
	public void tearDown() throws Exception
	{
		Cphone.phoneUninitialize();
		// the engine's thread settles; Robolectric drops what it posted to the next test's main looper
		Thread.sleep(300);
	}

	@Test
	public void contactsPage() throws Exception
	{
		UniPhoneMainTabActivity main = startOnContacts();
		View page = main.findViewById(R.id.ContactContainer);
		// Rows come in name order, with Dan left out.
		assertEquals("[Anna Berg | , Bo Ek | , Cia Dahl | , Eva Ohm | ]", rows(page).toString());

		page.findViewById(R.id.btn_contact_book_landline_contacts).performClick();
		// Anna qualifies through 008123456 and Cia through 08-555 11 22; Bo (07…) and Eva (031…)
		// do not.
		assertEquals("[Anna Berg | , Cia Dahl | ]", rows(page).toString());
		page.findViewById(R.id.btn_contact_book_all_contacts).performClick();
		assertEquals(4, rows(page).size());

		main.findViewById(R.id.Action_AddContact).performClick();
		Intent insert = startedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());

		// the search screen
		main.findViewById(R.id.Action_Search).performClick();
		Activity search = UniPhoneStart.startRequestedActivities(main);
		((EditText) search.findViewById(R.id.Action_SearchField)).setText("bo");
		// Gives the search time to apply the typed text before its rows are read.
		UniPhoneStart.idle(300);
		View results = search.findViewById(R.id.detView);
		assertEquals("[Bo Ek | ]", rows(results).toString());
		Activity details = open(search, results, 0);
		assertEquals("Bo Ek | Mobile | 0709876543 | ", UniPhoneStart.visibleTexts(details.findViewById(R.id.detView)));

		// a contact with two numbers: invite one of them by SMS, call the other
		details = open(main, page, 0);
		assertEquals("Anna Berg | Mobile | " + ANNA_MOBILE + " | Home | 008123456 | ", UniPhoneStart.visibleTexts(details.findViewById(R.id.detView)));
		details.findViewById(R.id.Action_Invite).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		ListView numbers = (ListView) shadowOf(picker).getView();
		layOut();
		// Child 0 of the picker is Anna's mobile, hence the sms: address below.
		numbers.performItemClick(numbers.getChildAt(0), 0, 0);
		Intent sms = startedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:" + ANNA_MOBILE, sms.getDataString());
		// The body carries the account number stored in setUp.
		assertEquals("Call me for free over the internet: 4711", sms.getStringExtra("sms_body"));

		ListView list = (ListView) details.findViewById(R.id.list);
		// Row 1 of the details list is the Home number 008123456; tapping it places a call, which
		// engineHasCall waits for.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(engineHasCall());
	}

	/**
	 * Landline: contacts with a number starting 08, 008 or +468, each listed once.
	 */
	@Test
	public void landlineFilter() throws Exception
	{
		// Fia has two landline numbers yet must appear once; Gus's +4670 does not match +468, so
		// he stays out.
		DeviceContacts.add("Fia Gran", null, Phone.TYPE_HOME, "+4681234", Phone.TYPE_WORK, "081234");
		DeviceContacts.add("Gus Hed", null, Phone.TYPE_MOBILE, "+46701234");
		UniPhoneMainTabActivity main = startOnContacts();
		View page = main.findViewById(R.id.ContactContainer);
		page.findViewById(R.id.btn_contact_book_landline_contacts).performClick();
		assertEquals("[Anna Berg | , Cia Dahl | , Fia Gran | ]", rows(page).toString());

		// coming back to the page keeps the filter
		comeBack(main);
		assertEquals("[Anna Berg | , Cia Dahl | , Fia Gran | ]", rows(page).toString());
	}

	/**
	 * What the call log shows for a number, through the contact lookup.
	 */
	@Test
	public void lookupOfCallLogNumbers() throws Exception
	{
		// Marks 0707070 as the voicemail number, so its log row is labelled Voicemail.
		UserPreferencesActivity.setStringPreference("settings_sip_advanced_voicemail_number", "0707070", m_App);
		CallLogDatabaseHelper log = CallLogDatabaseHelper.getInstance(m_App);
		// Starts from an empty log, so exactly these four calls are listed.
		log.clearDatabase();
		long now = System.currentTimeMillis();
		// Timestamps one second apart set the order: the log lists newest first, so 4711 (now -
		// 1000) is row 0 and 085551122 (now - 4000) is row 3.
		log.addCall("085551122", CallLogDatabaseHelper.CALL_TYPE_INCOMING, now - 4000, 10);
		// "-1" is shown as a withheld number.
		log.addCall("-1", CallLogDatabaseHelper.CALL_TYPE_MISSED, now - 3000, 0);
		log.addCall("0707070", CallLogDatabaseHelper.CALL_TYPE_OUTGOING, now - 2000, 10);
		log.addCall("4711", CallLogDatabaseHelper.CALL_TYPE_OUTGOING, now - 1000, 10);
		UniPhoneStart.startService();
		UniPhoneMainTabActivity main = (UniPhoneMainTabActivity) UniPhoneStart.startRequestedActivities(UniPhoneStart.launch());
		tap(main.findViewById(R.id.Action_CallLog));
		View page = main.findViewById(R.id.CallLogContainer);
		List<String> rows = rows(page);
		// Row 3 shows Cia Dahl because the logged 085551122 is her home number "08-555 11 22"
		// without dash and spaces.
		assertTrue(rows.toString(), rows.get(0).startsWith("4711 | ") && rows.get(1).startsWith("0707070 | ")
			&& rows.get(2).startsWith("-1 | ") && rows.get(3).startsWith("Cia Dahl | "));

		assertEquals("Home | 4711 | Call | ", header(open(main, page, 0)));
		assertEquals("Voicemail | 0707070 | Call | ", header(open(main, page, 1)));
		assertEquals("Withheld number | Call | ", header(open(main, page, 2)));
		Activity detail = open(main, page, 3);
		assertEquals("Cia Dahl | 085551122 | Call | ", header(detail));
		// The add-contact action is hidden because the number already belongs to a stored contact.
		assertEquals(View.GONE, detail.findViewById(R.id.Action_AddCallContact).getVisibility());
		Bitmap picture = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.call_log_detail_contactImage)).getDrawable()).getBitmap();
		// The pixel equals the colour photo() fills Cia's stored photo with, so the details show
		// her own picture.
		assertEquals(0xFFE53935, picture.getPixel(0, 0));
	}

	/**
	 * On a tablet a contact that is gone when its details come back closes the pane, not the app.
	 */
	@Test
	@Config(qualifiers = "large-land")
	public void goneContactClosesItsPane() throws Exception
	{
		UniPhoneMainTabActivity main = startOnContacts();
		View page = main.findViewById(R.id.ContactContainer);
		// Row 1 is Bo Ek.
		open(main, page, 1);
		View pane = main.findViewById(R.id.ContactDetailContainer);
		assertTrue(UniPhoneStart.visibleTexts(pane).startsWith("Bo Ek | "));

		// Deleting the raw contact removes Bo while his details are still shown in the pane.
		m_App.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, m_nlBo), null, null);
		comeBack(main);
		// Runs the work queued on the main looper by the resume before checking the result.
		UniPhoneStart.idle(0);
		assertFalse(main.isFinishing());
		assertEquals("", UniPhoneStart.visibleTexts(pane));
	}

	/**
	 * The contact edit list shows each number's kind; a stored contact's edit screen shows its name
	 * and numbers.
	 */
	@Test
	public void editListShowsTheNumberKind() throws Exception
	{
		UniPhoneStart.startService();
		// A new-contact edit screen with no extras, whose number type defaults to Mobile.
		UniphoneEditActivity edit = Robolectric.buildActivity(UniphoneEditActivity.class).setup().get();
		layOut();
		Spinner kind = (Spinner) edit.findViewById(R.id.numberType);
		assertEquals("Mobile", kind.getSelectedItem());

		edit = editContact(m_nlAnna);
		assertEquals("Anna Berg", ((EditText) edit.findViewById(R.id.contactName)).getText().toString());
		ListView numbers = (ListView) edit.findViewById(android.R.id.list);
		assertEquals(ANNA_MOBILE, ((EditText) numbers.getChildAt(0).findViewById(R.id.phoneNumber)).getText().toString());
		assertEquals("Home", ((Spinner) numbers.getChildAt(1).findViewById(R.id.numberType)).getSelectedItem());
		assertEquals("008123456", ((EditText) numbers.getChildAt(1).findViewById(R.id.phoneNumber)).getText().toString());
		// a contact without numbers: just the row that adds one
		edit = editContact(m_nlDan);
		assertEquals("Dan Noll", ((EditText) edit.findViewById(R.id.contactName)).getText().toString());
		numbers = (ListView) edit.findViewById(android.R.id.list);
		// No number rows, only the row that adds a field.
		assertEquals(1, numbers.getChildCount());
		assertEquals(View.VISIBLE, numbers.getChildAt(0).findViewById(R.id.addfieldLabel).getVisibility());
	}

	/**
	 * The edit screen for a stored contact, opened with its lookup key.
	 */
	private UniphoneEditActivity editContact(long nlId)
	{
		// UniphoneEditActivity is opened by lookup key, so the key is read for the id first.
		Cursor contact = m_App.getContentResolver().query(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, nlId),
			new String[] { ContactsContract.Contacts.LOOKUP_KEY }, null, null, null);
		// Assumes the contact exists; an empty cursor would make getString fail.
		contact.moveToFirst();
		Bundle args = new Bundle();
		args.putString("contactLookUpKey", contact.getString(0));
		contact.close();
		UniphoneEditActivity edit = Robolectric.buildActivity(UniphoneEditActivity.class,
			new Intent(m_App, UniphoneEditActivity.class).putExtra("Bundle", args)).setup().get();
		layOut();
		return edit;
	}

	/**
	 * The contacts page comes back when its view is made again or the app is left and opened again,
	 * and keeps no observer of the contacts for the lists it has dropped; pasted line breaks leave the
	 * search text.
	 */
	@Test
	public void pageComesBackAndSearchDropsLineBreaks() throws Exception
	{
		UniPhoneMainTabActivity main = startOnContacts();
		View page = main.findViewById(R.id.ContactContainer);
		// One observer from ContactBookAdapter while the page is shown.
		assertEquals(1, contactListObservers(main));
		// the user leaves the app and opens it again
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnRestart(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnStart(main);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		UniPhoneStart.idle(0);
		assertEquals(1, contactListObservers(main));

		// its view is destroyed and made again, the orientation unchanged
		UniPhoneStart.remakeView(UniPhoneStart.fragment(main, ContactBookFragment.class));
		layOut();
		assertEquals("[Anna Berg | , Bo Ek | , Cia Dahl | , Eva Ohm | ]", rows(page).toString());
		// Still one: the dropped list's observer was unregistered, not left beside the new one.
		assertEquals(1, contactListObservers(main));

		main.findViewById(R.id.Action_Search).performClick();
		Activity search = UniPhoneStart.startRequestedActivities(main);
		EditText field = (EditText) search.findViewById(R.id.Action_SearchField);
		// Pasted text with line breaks, which the field strips down to "bo".
		field.setText("b\no\n");
		UniPhoneStart.idle(300);
		assertEquals("bo", field.getText().toString());
		assertEquals("[Bo Ek | ]", rows(search.findViewById(R.id.detView)).toString());
	}

	private UniPhoneMainTabActivity startOnContacts() throws Exception
	{
		UniPhoneStart.startService();
		UniPhoneMainTabActivity main = (UniPhoneMainTabActivity) UniPhoneStart.startRequestedActivities(UniPhoneStart.launch());
		// Switches the main activity to the contacts tab.
		tap(main.findViewById(R.id.Action_Contacts));
		return main;
	}

	/**
	 * The user leaves the app and comes back to it.
	 */
	private static void comeBack(Activity aActivity) throws Exception
	{
		// Pause then resume without a stop, so the activity stays created and only its resume path
		// runs.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(aActivity);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(aActivity);
		UniPhoneStart.idle(0);
	}


	/**
	 * The contact lists' own observers of the contacts, without those of their cursors.
	 */
	private static int contactListObservers(Activity aActivity)
	{
		int nCount = 0;
		for (ContentObserver observer : shadowOf(aActivity.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI))
		{
			// Name prefix matching also counts ContactBookAdapter's nested and anonymous classes
			// (ContactBookAdapter$1 and so on) while leaving out the cursors' observers.
			nCount += observer.getClass().getName().startsWith(ContactBookAdapter.class.getName()) ? 1 : 0;
		}
		return nCount;
	}

	/**
	 * Taps a row of a page's list; on a phone the details open as an activity.
	 */
	private static Activity open(Activity aHost, View aPage, int naRow) throws Exception
	{
		// ListView creates its child rows only on layout; without it getChildAt would return null.
		layOut();
		ListView list = (ListView) aPage.findViewById(android.R.id.list);
		list.performItemClick(list.getChildAt(naRow), naRow, naRow);
		// Returns the activity the tap asked to start, already started.
		Activity opened = UniPhoneStart.startRequestedActivities(aHost);
		layOut();
		return opened;
	}

	private static String header(Activity aDetail)
	{
		// Two parents up from the name view is the header block, whose visible texts are joined
		// with " | ".
		return UniPhoneStart.visibleTexts(((View) aDetail.findViewById(R.id.call_log_detail_contact_name).getParent().getParent()));
	}



	/**
	 * The next activity started, from an activity or from the service.
	 */
	private static Intent startedActivity()
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Falls back to the service's started activities when the application has none queued.
		return intent != null ? intent : shadowOf(UniPhoneService.getInstance()).getNextStartedActivity();
	}

	private static boolean engineHasCall() throws InterruptedException
	{
		// Up to 50 polls 20 ms apart, about a second, since the engine places the call on its own
		// thread.
		for (int i = 0; i < 50 && !Cphone.hasVoipCall(); i++)
		{
			Thread.sleep(20);
		}
		return Cphone.hasVoipCall();
	}

	/**
	 * A red square, as a contact's photo.
	 */
	private static byte[] photo()
	{
		// An 8 by 8 bitmap filled with one colour, so any pixel of the decoded photo can be
		// compared with it.
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFFE53935);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the colour survives encoding unchanged.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
