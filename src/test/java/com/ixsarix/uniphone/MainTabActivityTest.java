/*
 * Robolectric tests that start the real service and main tab activity, then check the screen
 * through views, the engine's state and the intents started. start() stores an account and a SIP
 * port before startService, and open() launches and twice starts the activities that were
 * requested, pausing in between, so every test but the wizard one works on the main tab activity.
 * Each selection check compares the tab the action bar reports, the pager position that tab maps
 * to, and the backgrounds of all four tab buttons. tearDown uninitializes the engine after every
 * test, so each test starts from an engine that is not running.
 */
package com.ixsarix.uniphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.actionbar.IActionbarItem;
import com.ixsarix.uniphone.actionbar.SmartPhoneActionbar;
import com.ixsarix.uniphone.actionbar.TabletActionbar;
import com.ixsarix.uniphone.calllog.CallLogItem;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.customized.Elisa_Module;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.widgets.StatusWidget;
import com.ixsarix.uniphone.wizard.provisioning.WizardActivity;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningActions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The start, the tabs by tap and swipe, the tablet layout with its split pane and rotation; the
 * details and edit screens that Android recreates.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest
{
	/**
	 * Written into the preferences before every start in this class, so all tests use the same SIP
	 * port.
	 */
	private static final int SIP_PORT = 15061;

	@After
	public void tearDown() throws Exception
	{
		// Runs after each test, even a failed one; the pause after the uninitialize comes before
		// the next test builds a new service.
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	private static UniPhoneMainTabActivity start() throws Exception
	{
		// Account and port are stored before startService, so they are in place when the service
		// starts.
		UniPhoneStart.storeAccount("127.0.0.1", "4711");
		UserPreferencesActivity.setIntPreference("sip_port", SIP_PORT, RuntimeEnvironment.getApplication());
		UniPhoneStart.startService();
		return open();
	}

	private static UniPhoneMainTabActivity open() throws Exception
	{
		// The first pass starts what the launch asked for; after the pause, the second pass must
		// end on the main tab activity, or the cast throws and the test fails.
		Activity top = UniPhoneStart.startRequestedActivities(UniPhoneStart.launch());
		UniPhoneStart.idle(600);
		return (UniPhoneMainTabActivity) UniPhoneStart.startRequestedActivities(top);
	}

	private static int background(View aView)
	{
		// Throws ClassCastException, failing the test, if a tab button's background is not a plain
		// colour.
		return ((ColorDrawable) aView.getBackground()).getColor();
	}

	private static void assertSelected(UniPhoneMainTabActivity aMain, Actionbar.TAB aTab)
	{
		int nFocus = aMain.getResources().getColor(R.color.Tab_Focused);
		// Indexed below by each tab's getID(), so the ids must be listed in getID order.
		int[] tabIds = { R.id.Action_Keypad, R.id.Action_CallLog, R.id.Action_Contacts, R.id.Action_More };
		assertEquals(aTab, UniPhoneStart.selectedTab(aMain));
		// The pager must show the page the action bar maps the tab to, which differs from the tab
		// order under a module that reorders pages.
		assertEquals(aMain.UPActionbar.getPositionFromTab(aTab), aMain.viewPager.getCurrentItem());
		// Exactly one button, the selected one, may have the focused colour; the tab's name labels
		// a failure.
		for (Actionbar.TAB tab : Actionbar.TAB.values())
			assertEquals(tab.name(), tab == aTab, background(aMain.findViewById(tabIds[tab.getID()])) == nFocus);
	}

	private static String pageTexts(UniPhoneMainTabActivity aMain, Actionbar.TAB aTab)
	{
		MainTabFragmentAdapter adapter = (MainTabFragmentAdapter) aMain.viewPager.getAdapter();
		return UniPhoneStart.visibleTexts(adapter.getItem(aMain.UPActionbar.getPositionFromTab(aTab)).getView());
	}

	private static void touch(View aView, int naAction, long nlTime, float naX, float naY)
	{
		// Down time and event time are the same, with no meta state; the event is recycled once
		// dispatched and must not be used after that.
		MotionEvent event = MotionEvent.obtain(nlTime, nlTime, naAction, naX, naY, 0);
		aView.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void tap(View aView, float naX, float naY) throws Exception
	{
		long now = SystemClock.uptimeMillis();
		// The down is always at (5, 5) and the up comes 50 ms later at the given point, so an up
		// at (-10, 5) is a release outside the view.
		touch(aView, MotionEvent.ACTION_DOWN, now, 5, 5);
		touch(aView, MotionEvent.ACTION_UP, now + 50, naX, naY);
		UniPhoneStart.idle(0);
	}

	@Test
	public void startShowsKeypadAndRegistersTheStoredAccount() throws Exception
	{
		UniPhoneMainTabActivity main = start();

		assertNotNull(UniPhoneService.getInstance());
		assertTrue(main.UPActionbar instanceof SmartPhoneActionbar);
		assertEquals(4, main.viewPager.getAdapter().getCount());
		// The four tab labels come first in the decor view's texts, in their default order.
		assertTrue(UniPhoneStart.screenTexts(main.getWindow().getDecorView()).startsWith("Keypad | Call log | Contacts | More | "));
		assertSelected(main, Actionbar.TAB.KEYPAD);
		assertTrue(pageTexts(main, Actionbar.TAB.KEYPAD).contains("Call"));
		assertTrue(Cphone.isVoipPhoneReady());
		assertTrue(Csettings.getVoipIsReady());
		// With the stored account registered, the status widget shows the mobile data connection
		// text.
		assertEquals(main.getString(R.string.connection_status_mobile_data), StatusWidget.getInstance().getText().toString());
	}

	@Test
	public void startWithLoginSwitchedOffLeavesTheLineUnregistered() throws Exception
	{
		// Set before start(), so the service starts with VoIP login off; the widget text must then
		// be empty.
		UserPreferencesActivity.setBooleanPreference("is_voip_login_enabled", false, RuntimeEnvironment.getApplication());
		UniPhoneMainTabActivity main = start();

		assertSelected(main, Actionbar.TAB.KEYPAD);
		assertFalse(Cphone.isVoipPhoneReady());
		assertEquals("", StatusWidget.getInstance().getText().toString());
	}

	@Test
	public void firstStartWithoutAccountAsksForTheProvisioningWizard() throws Exception
	{
		UniPhoneStart.startService();
		UniPhoneStart.launch();

		// With no stored account, the launch starts the wizard instead of the tabs; the default of
		// -1 makes a missing ACTION extra fail the check.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WizardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(eProvisioningActions.REGISTER.getCode(), next.getIntExtra("ACTION", -1));
	}

	@Test
	public void tappingATabShowsItsPage() throws Exception
	{
		UniPhoneMainTabActivity main = start();
		View callLog = main.findViewById(R.id.Action_CallLog);

		// released outside the tab: no switch
		tap(callLog, -10, 5);
		assertSelected(main, Actionbar.TAB.KEYPAD);

		tap(callLog, 5, 5);
		assertSelected(main, Actionbar.TAB.CALL_LOG);
		assertTrue(pageTexts(main, Actionbar.TAB.CALL_LOG).contains(main.getString(R.string.calllog_missed_calls)));

		tap(main.findViewById(R.id.Action_More), 5, 5);
		assertSelected(main, Actionbar.TAB.MORE);
	}

	@Test
	public void swipingThePagerShowsTheNextPage() throws Exception
	{
		UniPhoneMainTabActivity main = start();
		ViewPager pager = main.viewPager;
		int w = pager.getWidth();
		int y = pager.getHeight() / 2;
		long now = SystemClock.uptimeMillis();

		// A leftward drag: down at 0.9 of the width, then ten moves 10 ms apart at w * (0.9 - 0.07
		// i), that is 0.83w, 0.76w, down to 0.2w at 100 ms, and the up there at 110 ms. It drags
		// 0.7 of the width, so the pager moves from page 0 to page 1, Call log in the default
		// order.
		touch(pager, MotionEvent.ACTION_DOWN, now, w * 0.9f, y);
		for (int i = 1; i <= 10; i++)
			touch(pager, MotionEvent.ACTION_MOVE, now + i * 10, w * (0.9f - 0.07f * i), y);
		touch(pager, MotionEvent.ACTION_UP, now + 110, w * 0.2f, y);
		UniPhoneStart.idle(0);

		assertSelected(main, Actionbar.TAB.CALL_LOG);
	}

	/**
	 * The Elisa module orders the pages Contacts, Keypad, Call log, More. Only the screen takes it (the
	 * service keeps the plain module and its provisioning); the start refreshes the call log page when the
	 * engine reports the calls idle.
	 */
	@Test
	public void tabsInTheElisaOrderStartOnTheKeypad() throws Exception
	{
		UniPhoneStart.storeAccount("127.0.0.1", "4711");
		UserPreferencesActivity.setIntPreference("sip_port", SIP_PORT, RuntimeEnvironment.getApplication());
		UniPhoneStart.startService();
		// FeatureManager's private static module is swapped by reflection after startService, so
		// only the screen opened afterwards sees the Elisa module.
		Field custom = FeatureManager.class.getDeclaredField("s_Custom");
		custom.setAccessible(true);
		CustomerModule plain = (CustomerModule) custom.get(null);
		custom.set(null, new Elisa_Module(RuntimeEnvironment.getApplication()));
		try
		{
			UniPhoneMainTabActivity main = open();

			// In the Elisa order the keypad is the second page, so the pager sits at position 1,
			// not 0.
			assertEquals(1, main.viewPager.getCurrentItem());
			assertSelected(main, Actionbar.TAB.KEYPAD);
			tap(main.findViewById(R.id.Action_CallLog), 5, 5);
			assertSelected(main, Actionbar.TAB.CALL_LOG);
		}
		finally
		{
			// Restored in finally, so later tests get the plain module even when an assertion
			// above fails.
			custom.set(null, plain);
		}
	}

	@Test
	@Config(qualifiers = "large-land")
	public void tabletShowsTheDetailBesideThePageAndFollowsRotation() throws Exception
	{
		UniPhoneMainTabActivity main = start();
		assertTrue(main.UPActionbar instanceof TabletActionbar);
		assertTrue(main.getResources().getBoolean(R.bool.IsTablet));
		assertSelected(main, Actionbar.TAB.KEYPAD);
		View page = main.findViewById(R.id.KeypadContainer);
		View detail = main.findViewById(R.id.KeypadDetailContainer);
		// On a tablet the detail pane stays hidden until a detail fragment is shown.
		assertEquals(View.GONE, detail.getVisibility());

		main.UPActionbar.setVisibleDetailFragment(Actionbar.TAB.KEYPAD, DetailFragmentFactory.FRAGMENT_EMPTY, null);
		UniPhoneStart.idle(0);
		// Integer half of the window width; for a width of 1281 both panes must be 640 wide.
		int nHalf = main.getWindow().getDecorView().getWidth() / 2;
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals(nHalf, page.getLayoutParams().width);
		assertEquals(nHalf, detail.getLayoutParams().width);
		assertNotNull(((ViewGroup) detail).findViewById(R.id.empty_fragment));

		// The qualifier change alone does not reach the activity, so onConfigurationChanged is
		// called by hand. In portrait the page is hidden and the detail takes the full width.
		RuntimeEnvironment.setQualifiers("+port");
		main.onConfigurationChanged(main.getResources().getConfiguration());
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, detail.getLayoutParams().width);

		RuntimeEnvironment.setQualifiers("+land");
		main.onConfigurationChanged(main.getResources().getConfiguration());
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.VISIBLE, detail.getVisibility());

		// a second detail over the first, with a detail action: Back clears the pane and its actions
		IActionbarItem action = main.m_custom.CreateActionBarButton(main.UPActionbar, R.id.Action_AddCallContact);
		assertTrue(main.UPActionbar.addAction(action, Actionbar.TAB.KEYPAD, true));
		main.UPActionbar.setVisibleDetailFragment(Actionbar.TAB.KEYPAD, DetailFragmentFactory.FRAGMENT_EMPTY, null);
		UniPhoneStart.idle(0);
		assertEquals(View.VISIBLE, action.getView().getVisibility());

		main.onBackPressed();
		assertEquals(View.GONE, action.getView().getVisibility());
		assertNull(main.UPActionbar.getVisibleDetailFragment());
		assertEquals(View.GONE, detail.getVisibility());
		assertEquals(View.VISIBLE, page.getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void contactSearchFieldTextHasItsSizeOnADenseScreen() throws Exception
	{
		UniPhoneMainTabActivity main = start();
		tap(main.findViewById(R.id.Action_Contacts), 5, 5);
		assertSelected(main, Actionbar.TAB.CONTACTS);

		TextView field = (TextView) main.findViewById(R.id.Action_SearchField);
		// xhdpi makes the dimension a scaled pixel size; the field must report the same size
		// within 0.01.
		assertEquals(main.getResources().getDimension(R.dimen.ActionSearchTextSize), field.getTextSize(), 0.01f);
	}

	private static Intent detailIntent(int naDetail, Bundle aArgs)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniphoneDetailsActivity.class);
		intent.putExtra("DetailView", naDetail);
		intent.putExtra("Bundle", aArgs);
		intent.putExtra("Icon", naDetail);
		return intent;
	}

	/** The page a recreated details screen shows, after checking it is there once. */
	private static UniphoneDetailsActivity recreated(Intent aIntent) throws Exception
	{
		// setup() takes the activity through create, start and resume; recreate() replaces it with
		// a new instance built from its saved state, which controller.get() then returns. A single
		// child proves the page was not added twice.
		ActivityController<UniphoneDetailsActivity> controller = Robolectric.buildActivity(UniphoneDetailsActivity.class, aIntent).setup();
		controller.recreate();
		UniPhoneStart.idle(0);
		UniphoneDetailsActivity detail = controller.get();
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.detView)).getChildCount());
		return detail;
	}

	/**
	 * A details or edit screen that Android recreates (a configuration change, or a restore after the
	 * process was stopped) shows its page once again, and the page's actions work in the new action bar.
	 */
	@Test
	public void recreatedDetailAndEditScreensShowTheirPageOnce() throws Exception
	{
		start();
		Bundle entry = new Bundle();
		entry.putParcelable("CallLogItem", new CallLogItem("0401234567", System.currentTimeMillis(), 60));
		UniphoneDetailsActivity callLog = recreated(detailIntent(DetailFragmentFactory.FRAGMENT_CALLLOG_DETAIL, entry));
		View add = callLog.findViewById(R.id.Action_AddCallContact);
		assertEquals(View.VISIBLE, add.getVisibility());
		// The add contact action of the recreated call log detail must still start a contact
		// insert with the entry's number.
		add.performClick();
		Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("0401234567", insert.getStringExtra(android.provider.ContactsContract.Intents.Insert.PHONE));

		UniphoneDetailsActivity info = recreated(detailIntent(DetailFragmentFactory.FRAGMENT_MENUMORE_INFO, null));
		assertTrue(UniPhoneStart.visibleTexts(info.findViewById(R.id.detView)).length() > 0);

		UniphoneDetailsActivity help = recreated(HelpFragment.getIntent(RuntimeEnvironment.getApplication(), HelpFragment.InternalWebPage.HELP_OFFLINE));
		assertNotNull(help.getFragment().getView());

		Bundle number = new Bundle();
		number.putString("phoneNumber", "0401234567");
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), UniphoneEditActivity.class);
		edit.putExtra("Bundle", number);
		ActivityController<UniphoneEditActivity> editor = Robolectric.buildActivity(UniphoneEditActivity.class, edit).setup();
		editor.recreate();
		UniPhoneStart.idle(0);
		// The edit screen is checked the same way, through its own container.
		assertEquals(1, ((ViewGroup) editor.get().findViewById(R.id.editView)).getChildCount());
	}
}
