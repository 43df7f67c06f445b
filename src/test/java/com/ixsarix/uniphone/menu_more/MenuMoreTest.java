/*
 * Robolectric tests of the main screen's More tab and the pages its entries open. Most tests store
 * an account, start the service, launch the main activity and switch to the More tab. They then
 * tap list rows by their shown title and check engine state (Cphone, Csettings), started intents,
 * notifications of the shadow application or loaded web views. FeatureManager's static flags are
 * changed by reflection through setFlag, which records each flag's first value so that tearDown
 * can put it back. A flag that shapes the menu must be set before launchMore builds the page;
 * flags read on a tap may be set later.
 */
package com.ixsarix.uniphone.menu_more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.HelpActivity;
import com.ixsarix.uniphone.HelpFragment;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.SplitFragment;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.UniphoneDetailsActivity;
import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.widgets.IconCheckboxPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The More page and its pages, from the app's start, then the rules by which the
 * menu's entries come and go with the feature flags.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuMoreTest
{
	/**
	 * Flag name to the value it had before this test first changed it; setFlag writes each name
	 * only once, so tearDown always restores the original and not an intermediate value.
	 */
	private final Map<String, Object> m_changedFlags = new HashMap<String, Object>();
	/**
	 * Set by startWithAccount, or built directly where the test needs the bind to fail.
	 */
	private UniPhoneService m_service;
	/**
	 * Set by launchMore, or from the kept controller where a test drives pause and resume itself.
	 */
	private UniPhoneMainTabActivity m_main;

	@After
	public void tearDown() throws Exception
	{
		for (Map.Entry<String, Object> flag : m_changedFlags.entrySet())
		{
			// The flags are static, so the receiver is null; without this a flag set by one test
			// would leak into the next test run in the same sandbox.
			flagField(flag.getKey()).set(null, flag.getValue());
		}
		// The create listener is registered through a static setter, so it is cleared here;
		// otherwise a later test's players would be appended to an earlier test's list.
		ShadowMediaPlayer.setCreateListener(null);
		// The engine is shut down after every test, and the idle gives its uninitialisation time
		// to finish before the next test starts it again.
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	@Test
	public void activateTogglesVoip() throws Exception
	{
		MenuMoreFragment more = openMore();
		CheckBoxPreference activate = (CheckBoxPreference) more.findPreference("activate");
		assertTrue(activate.isChecked());
		assertTrue(Cphone.isVoipPhoneReady());

		// The tap writes the setting and tells the engine; the idle lets the engine report back
		// before the state is checked.
		click(more.getListView(), "Activate");
		UniPhoneStart.idle(600);
		assertFalse(activate.isChecked());
		assertFalse(Csettings.isVoipEnabled());
		assertFalse(Cphone.isVoipPhoneReady());

		// The same preference object is checked after both taps, so the page updates its row in
		// place rather than rebuilding it.
		click(more.getListView(), "Activate");
		UniPhoneStart.idle(600);
		assertTrue(activate.isChecked());
		assertTrue(Cphone.isVoipPhoneReady());
	}

	@Test
	public void settingsAreStoredAndRead() throws Exception
	{
		// The Settings entry opens a details activity whose fragment holds the preference list.
		ListView list = ((MenuMoreSettingsFragment) openPage(openMore(), "Settings").getFragment()).getListView();
		assertEquals("[Offer internet calls, Hide my number, Call over mobile data]", titles(list).toString());
		assertEquals("Calls you dial from the phone app go over the internet", String.valueOf(((Preference) list.getAdapter().getItem(0)).getSummary()));
		assertFalse(Csettings.isInterceptEnabled());
		assertFalse(Csettings.isCallerIdDeliveryBlocked());
		assertTrue(Csettings.isPppEnabled());

		// Each tap flips a stored setting; before the taps all three values start as the asserts
		// above show.
		click(list, "Offer internet calls");
		click(list, "Hide my number");
		// the engine withholds the own number on the next VoIP call
		ShadowLog.clear();
		// The call is dialled while hide-my-number is on, so the engine's log line for this call
		// shows the setting reached it.
		Cphone.dialCall(m_main, "4711", "", "", false);
		UniPhoneStart.idle(600);
		assertTrue(ShadowLog.getLogsForTag("UniphoneEngine").stream().anyMatch(aLog -> aLog.msg.equals("VoIP call to 4711, own number withheld")));
		click(list, "Call over mobile data");
		assertTrue(Csettings.isInterceptEnabled());
		assertTrue(Csettings.isCallerIdDeliveryBlocked());
		assertFalse(Csettings.isPppEnabled());
		// Index 1 is "Hide my number" in the title order asserted above, so this checks that the
		// row reflects the stored value.
		assertTrue(((CheckBoxPreference) list.getAdapter().getItem(1)).isChecked());
	}

	@Test
	public void ringtoneChoiceIsPreviewedAndStored() throws Exception
	{
		MenuMoreFragment more = openMore();
		Uri jazzy = Uri.parse("android.resource://com.ixsarix.uniphone/raw/jazzy_mp3_128kbps_cbr");
		// Without media info registered for this data source, the shadow player could not prepare
		// the resource; MediaInfo takes a duration of 500 ms and a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m_main, jazzy), new ShadowMediaPlayer.MediaInfo(500, 0));
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Each MediaPlayer the app creates is collected, so the count and play state of the
		// preview can be checked.
		ShadowMediaPlayer.setCreateListener((aPlayer, aShadow) -> players.add(aPlayer));
		AudioManager audio = (AudioManager) m_main.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);

		ListView list = ((MenuMoreRingtoneFragment) openPage(more, "Ringtone").getFragment()).getListView();
		assertEquals("[Classic, Blake, Emily, Hipster, Jazzy, Lisa, Neo, Reggae, Stevie, The 80s, Phone ringtone]",
				titles(list).toString());
		// Position 0 is "Classic", the first title, which is checked while no ringtone has been
		// picked yet.
		assertEquals(0, list.getCheckedItemPosition());

		click(list, "Jazzy");
		// The stored name is the resource name with ".wav" appended, not the raw resource name.
		assertEquals("jazzy_mp3_128kbps_cbr.wav", Csettings.getCurrentRingtone());
		assertEquals(1, players.size());
		assertTrue(players.get(0).isPlaying());
		// the preview is the tone of res/raw, not silence
		assertTrue(maxAmplitude(R.raw.jazzy_mp3_128kbps_cbr) > 5000);

		// the phone ringtone has no sound here: getRingtone gives null, as on a device set to none
		click(list, "Phone ringtone");
		assertEquals("", Csettings.getCurrentRingtone());
		// Picking an entry with no sound stops the preview started by the previous pick.
		assertFalse(players.get(0).isPlaying());

		list = ((MenuMoreRingtoneFragment) openPage(more, "Ringtone").getFragment()).getListView();
		// Reopening the page reads the stored empty ringtone back; 10 is "Phone ringtone", the
		// last of the 11 titles.
		assertEquals(10, list.getCheckedItemPosition());
	}

	@Test
	public void shareInvitesByEmailAndSmsAndOpensLinks() throws Exception
	{
		ListView list = ((MenuMoreShareFragment) openPage(openMore(), "Tell a friend").getFragment()).getListView();

		click(list, "Invite by e-mail");
		// nextStartedActivity removes intents from the queue in order, so each click here is
		// paired with exactly one read.
		Intent chooser = nextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertEquals("Call me with UniPhone", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// no home country chosen yet (selection -1)
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("the app for your home country"));

		// Selection 1 gives "Latvia" in the invite text checked below, where the earlier text had
		// no country.
		Csettings.setHomeCountrySelection(1);
		click(list, "Invite by e-mail");
		email = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("the app for Latvia"));

		click(list, "Invite by SMS");
		Intent sms = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:", String.valueOf(sms.getData()));
		assertNull(sms.getType());
		assertEquals("Call me for free over the internet: UniPhone", sms.getStringExtra("sms_body"));

		click(list, "Facebook");
		// Both social entries open a plain VIEW intent on the site's address.
		assertEquals("http://m.facebook.com", String.valueOf(nextStartedActivity().getData()));
		click(list, "Twitter");
		assertEquals("http://mobile.twitter.com", String.valueOf(nextStartedActivity().getData()));
	}

	@Test
	public void infoShowsAboutPanelAndHelpPages() throws Exception
	{
		// Wi-Fi connected makes the help pages load their address directly;
		// offlinePagesLinkTheSiteByItsDisplayName covers the offline case.
		setOnline(true);
		UniphoneDetailsActivity info = openPage(openMore(), "About");
		ListView list = ((MenuMoreInfoFragment) info.getFragment()).getListView();
		View about = info.findViewById(R.id.about);
		// The about panel stays hidden until the About row is tapped.
		assertEquals(View.GONE, about.getVisibility());

		click(list, "About");
		assertEquals(View.VISIBLE, about.getVisibility());
		String text = ((TextView) info.findViewById(R.id.about_version)).getText().toString();
		// The first argument prints the actual text on failure; the date part only checks the
		// yyyy-mm-dd shape.
		assertTrue(text, text.matches("UniPhone\nVersion 1\\.0\\.0\nBuilt \\d{4}-\\d\\d-\\d\\d"));

		// Each helpPage call taps a row and starts the activity that row requested from the info
		// screen.
		assertEquals("http://www.vendor.example/help", helpPage(info, list, "Help").getLastLoadedUrl());
		assertEquals("http://www.vendor.example/faq", helpPage(info, list, "Questions and answers").getLastLoadedUrl());
		assertEquals("http://www.vendor.example/feedback", helpPage(info, list, "Feedback").getLastLoadedUrl());
		assertEquals("http://www.vendor.example/terms", helpPage(info, list, "Terms of use").getLastLoadedUrl());
	}

	@Test
	public void getCodePageIsLoadedByItsFullAddress() throws Exception
	{
		setOnline(true);
		openMore();
		// the configuration wizard's "get a code" link (AccountDetailsFragment) opens it on a details screen
		m_main.startActivity(HelpFragment.getIntent(m_main, HelpFragment.InternalWebPage.GET_CODE));
		assertEquals("http://www.vendor.example/",
				shadowOf((WebView) startedDetails().findViewById(R.id.webview)).getLastLoadedUrl());
		// the help screen of its own
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
				new Intent().putExtra("internalwebpage", HelpFragment.InternalWebPage.GET_CODE.getCode())).setup().get();
		assertEquals("http://www.vendor.example/", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void offlinePagesLinkTheSiteByItsDisplayName() throws Exception
	{
		// With Wi-Fi disconnected the pages are built as HTML data, and their links show the
		// site's host without the scheme.
		setOnline(false);
		MenuMoreFragment more = openMore();
		UniphoneDetailsActivity info = openPage(more, "About");
		ListView list = ((MenuMoreInfoFragment) info.getFragment()).getListView();

		String terms = helpPage(info, list, "Terms of use").getLastLoadDataWithBaseURL().data;
		assertTrue(terms, terms.contains("<a href=\"http://www.vendor.example/terms\">www.vendor.example</a>"));
		assertTrue(terms, terms.contains("UniPhone is provided by Ixsarix under its terms of use"));
		String feedback = helpPage(info, list, "Feedback").getLastLoadDataWithBaseURL().data;
		assertTrue(feedback, feedback.contains("<a href=\"http://www.vendor.example/feedback\">www.vendor.example</a>"));

		// More > Help, the page's default branch
		click(more.getListView(), "Help");
		String help = shadowOf((WebView) startedDetails().findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
		assertTrue(help, help.contains("<a href=\"http://www.vendor.example/help\">www.vendor.example</a>"));
		assertTrue(help, help.contains("in your home country and abroad"));
	}

	@Test
	public void elisaKeepsItsHelpAndTermsPages() throws Exception
	{
		setOnline(true);
		MenuMoreFragment more = openMore();
		// The customisation is set after the menu is built, so the help address is chosen when
		// Help is tapped, not when the page is created.
		setFlag("s_nCustomization", FeatureManager.eCustomization.ELISA_CLOUDCALL.getCode());
		click(more.getListView(), "Help");
		assertEquals("http://operator-fi.example/nettipuhelin",
				shadowOf((WebView) startedDetails().findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("operator-fi.example/nettipuhelin", HelpFragment.getDisplayLink());
	}

	@Test
	public void exitUninitialisesEngineStopsServiceAndClosesScreen() throws Exception
	{
		MenuMoreFragment more = openMore();
		assertTrue(Cphone.isVoipPhoneReady());

		// The service is stopped as a request only: its onDestroy, which ends the process, does not run here.
		click(more.getListView(), "Exit");
		// The main looper is advanced by 500 ms so that delayed exit steps run before the engine
		// is given time to stop.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		UniPhoneStart.idle(300);
		assertFalse(Cphone.isVoipPhoneReady());
		// Robolectric records stopService calls; the next stopped service is the UniPhoneService
		// request.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(UniPhoneService.class.getName(), stopped.getComponent().getClassName());
		assertTrue(m_service.CloseGUI);
		assertTrue(m_main.isFinishing());
	}

	@Test
	public void debugEntryOpensDebugScreen() throws Exception
	{
		// The Debug row only appears if the flag is set before launchMore builds the menu, so the
		// service is started separately here.
		startWithAccount();
		setFlag("s_bIsDebugMenu", true);
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkCountryIso("ee");
		MenuMoreFragment more = launchMore();

		click(more.getListView(), "Debug");
		// The Debug tap requests a PreferenceActivity; the helper starts it and returns the
		// activity.
		PreferenceActivity debug = (PreferenceActivity) UniPhoneStart.startRequestedActivities(m_main);
		assertEquals(MenuMoreDebugActivity.class, debug.getClass());
		assertEquals("EE", String.valueOf(debug.findPreference("current_location").getSummary()));

		assertTrue(Csettings.isAllowOnLocal());
		// The tap flips the stored allow-on-local setting from its default true.
		click(debug.getListView(), "Allow home-country use");
		assertFalse(Csettings.isAllowOnLocal());
	}

	@Test
	public void entriesFollowTheFeatureFlags() throws Exception
	{
		MenuMoreFragment more = openMore();
		// The default entries with no flags changed, for comparison with the flagged list below.
		assertEquals("[Activate, Call over mobile data, Settings, Ringtone, Tell a friend, Help, About, Exit]",
				titles(more.getListView()).toString());
		// The first screen is finished so that the second launch with new flags builds a fresh
		// More page.
		m_main.finish();

		startWithAccount();
		// The preference is committed in the service's default preferences before the main screen
		// is launched, so the new menu reads it.
		PreferenceManager.getDefaultSharedPreferences(m_service).edit().putBoolean("allow_on_radio", false).commit();
		setFlag("s_bInviteFriendsEnabled", false);
		setFlag("s_bExitEnabled", false);
		setFlag("s_bIsDebugMenu", true);
		setFlag("s_bUseConfigurationWizard", true);
		setFlag("s_bIsCallingWithoutRegistrationEnabled", true);
		more = launchMore();
		assertEquals("[Incoming calls, Account, Settings, Ringtone, Help, About, Debug]", titles(more.getListView()).toString());
		// calling without registration: the toggle logs out of the line, VoIP stays on
		click(more.getListView(), "Incoming calls");
		UniPhoneStart.idle(300);
		// Login is turned off while VoIP stays enabled, the opposite of the Activate toggle, which
		// turns VoIP itself off.
		assertFalse(Csettings.isVoipLoginEnabled());
		assertTrue(Csettings.isVoipEnabled());
		assertFalse(((CheckBoxPreference) more.findPreference("incoming_calls")).isChecked());
	}

	@Test
	public void homeCountryRowBeforeTheServiceIsBound() throws Exception
	{
		useInHomeCountry();
		storeAccount();
		// a service that runs, but whose bind has not completed when the More page resumes
		m_service = Robolectric.buildService(UniPhoneService.class).create().get();
		// Robolectric refuses binds to an unbindable component, so the main screen never receives
		// its service.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
				new ComponentName(RuntimeEnvironment.getApplication(), UniPhoneService.class));
		MenuMoreFragment more = launchMore();
		// Even with no bound service the home-country row is still listed.
		assertNull(m_main.getService());
		assertEquals("[Activate, Use in home country, Call over mobile data, Settings, Ringtone, Tell a friend, Help, About, Exit]",
				titles(more.getListView()).toString());
	}

	@Test
	public void homeCountryRowsNameTheCountryAndStayAcrossResumes() throws Exception
	{
		useInHomeCountry();
		setFlag("s_bIsCallingWithoutRegistrationEnabled", true);
		startWithAccount();
		PreferenceManager.getDefaultSharedPreferences(m_service).edit().putBoolean("allow_on_radio", false).commit();
		Application app = RuntimeEnvironment.getApplication();
		// The controller is kept so that the test can pause and resume the same activity later.
		ActivityController<UniPhoneMainTabActivity> controller = Robolectric.buildActivity(UniPhoneMainTabActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		m_main = controller.get();
		MenuMoreFragment more = showMore();
		IconCheckboxPreference homeCountry = (IconCheckboxPreference) more.findPreference("settings_sip_advanced_use_in_home_country");
		// no home country chosen yet (selection -1)
		assertEquals("Use in your home country", String.valueOf(homeCountry.getTitle()));
		assertTrue(homeCountry.isEnabled());
		// the incoming calls toggle tells the registration in the network's country (abroad: EE, home unset)
		assertEquals("[Incoming calls, Use in your home country, Settings, Ringtone, Tell a friend, Help, About, Exit]",
				titles(more.getListView()).toString());
		assertEquals("UniPhone is online abroad",
				((TextView) more.getListView().getChildAt(0).findViewById(R.id.summery)).getText().toString());

		Csettings.setHomeCountrySelection(1);
		// The home-country choice changes between pause and resume; the resume is what updates the
		// row.
		controller.pause().resume();
		UniPhoneStart.idle(0);
		// The row is the same object as before the resume, retitled in place rather than replaced.
		assertSame(homeCountry, more.findPreference("settings_sip_advanced_use_in_home_country"));
		assertEquals("Use in Latvia", String.valueOf(homeCountry.getTitle()));
	}

	// ---------------------------------------------------------------- steps

	/** The service, an account the engine registers, the main screen on its More page. */
	private MenuMoreFragment openMore() throws Exception
	{
		// The service must be running with a stored account before the main screen launches.
		startWithAccount();
		return launchMore();
	}

	private void startWithAccount()
	{
		storeAccount();
		m_service = UniPhoneStart.startService();
	}

	/** An account the engine registers; the device has telephony (for the mobile data entry). */
	private void storeAccount()
	{
		// Robolectric reports no telephony feature by default; without it the mobile-data row
		// would be missing from the menu.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		UniPhoneStart.storeAccount("127.0.0.1", "1000");
	}

	/** use_in_home_country on before the service starts; the mobile network is in Estonia. */
	private void useInHomeCountry() throws Exception
	{
		FeatureManager.initialize(RuntimeEnvironment.getApplication());
		setFlag("s_bUseInHomeCountry", true);
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setNetworkCountryIso("ee");
	}

	private MenuMoreFragment launchMore() throws Exception
	{
		m_main = UniPhoneStart.launch();
		return showMore();
	}

	private MenuMoreFragment showMore() throws Exception
	{
		// Lets the start-up settle before the tab is selected, and idle(0) after selecting runs
		// the work the tab switch posted.
		UniPhoneStart.idle(600);
		m_main.UPActionbar.setSelectedNavigationItem(Actionbar.TAB.MORE);
		UniPhoneStart.idle(0);
		// The More page sits inside a SplitFragment, so each fragment is unwrapped to find it.
		for (Fragment page : m_main.getSupportFragmentManager().getFragments())
		{
			if (page instanceof SplitFragment && ((SplitFragment) page).getFragment() instanceof MenuMoreFragment)
			{
				return (MenuMoreFragment) ((SplitFragment) page).getFragment();
			}
		}
		// Fails the test when no fragment wraps a MenuMoreFragment.
		throw new AssertionError("no More page");
	}

	/** Taps the More entry aTitle; on a phone its page opens as a details screen. */
	private UniphoneDetailsActivity openPage(MenuMoreFragment aMore, String aTitle) throws Exception
	{
		click(aMore.getListView(), aTitle);
		return startedDetails();
	}

	private UniphoneDetailsActivity startedDetails() throws Exception
	{
		return (UniphoneDetailsActivity) UniPhoneStart.startRequestedActivities(m_main);
	}

	/** Taps aTitle on the info page and returns the web view of the help page it opens. */
	private org.robolectric.shadows.ShadowWebView helpPage(Activity aInfo, ListView aList, String aTitle) throws Exception
	{
		click(aList, aTitle);
		return shadowOf((WebView) UniPhoneStart.startRequestedActivities(aInfo).findViewById(R.id.webview));
	}

	private static Intent nextStartedActivity()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The titles the list shows (its preferences' titles, or its items). */
	private static List<String> titles(ListView aList)
	{
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < aList.getAdapter().getCount(); i++)
		{
			Object item = aList.getAdapter().getItem(i);
			// Preference rows give their title and other items their String.valueOf, which gives
			// "null" for a null item.
			titles.add(item instanceof Preference ? String.valueOf(((Preference) item).getTitle()) : String.valueOf(item));
		}
		return titles;
	}

	private static void click(ListView aList, String aTitle)
	{
		// indexOf returns the first match, so with duplicate titles only the first row is tapped;
		// -1 means the title is missing.
		int position = titles(aList).indexOf(aTitle);
		assertTrue(aTitle + " in " + titles(aList), position >= 0);
		// Child views are indexed from the first visible row; a row that is off screen or not laid
		// out yields null.
		View row = aList.getChildAt(position - aList.getFirstVisiblePosition());
		if (row == null)
		{
			// A view built by the adapter stands in for the missing row, since performItemClick
			// needs some view.
			row = aList.getAdapter().getView(position, null, aList);
		}
		aList.performItemClick(row, position, aList.getAdapter().getItemId(position));
		// Work that the click posts to the main looper runs before the caller checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** WIFI connected or not; MOBILE not connected. */
	private static void setOnline(boolean baOnline)
	{
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, networkInfo(ConnectivityManager.TYPE_WIFI, "WIFI", baOnline));
		// Mobile is always set disconnected, so only Wi-Fi decides whether the app sees itself as
		// online.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, networkInfo(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
	}

	/** Robolectric's NetworkInfo has no type name, which a device's always has. */
	private static NetworkInfo networkInfo(int naType, String saTypeName, boolean baConnected)
	{
		NetworkInfo info = ShadowNetworkInfo.newInstance(baConnected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				naType, 0, true, baConnected);
		// The type name is written by reflection because the shadow factory has no parameter for
		// it.
		ReflectionHelpers.setField(info, "mTypeName", saTypeName);
		return info;
	}

	/** Sets a FeatureManager flag for this test; tearDown puts it back. */
	private void setFlag(String saName, Object aValue) throws Exception
	{
		Field field = flagField(saName);
		// Example: a flag set twice in one test records only the value from before the first call,
		// and tearDown restores that value.
		if (!m_changedFlags.containsKey(saName))
		{
			m_changedFlags.put(saName, field.get(null));
		}
		field.set(null, aValue);
	}

	private static Field flagField(String saName) throws Exception
	{
		// A misspelled flag name throws NoSuchFieldException and fails the test; setAccessible
		// allows writing non-public fields.
		Field field = FeatureManager.class.getDeclaredField(saName);
		field.setAccessible(true);
		return field;
	}

	/** The largest sample of a 16-bit PCM WAV resource. */
	private static int maxAmplitude(int naRawId) throws Exception
	{
		// Reads a fixed 8044 bytes, 44 for the canonical WAV header plus 8000 bytes, which is 4000
		// samples; readFully throws EOFException if the resource is shorter.
		byte[] wav = new byte[8044];
		new DataInputStream(RuntimeEnvironment.getApplication().getResources().openRawResource(naRawId)).readFully(wav);
		int max = 0;
		// Starts after the header and steps through two-byte samples; i + 1 < length keeps the
		// high byte within the array.
		for (int i = 44; i + 1 < wav.length; i += 2)
		{
			// The samples are little-endian: the low byte is masked to stay unsigned and the short
			// cast restores the sign. For example, bytes 0x10 and 0xEC give 0xEC10, which is
			// -5104, so 5104 is compared.
			max = Math.max(max, Math.abs((short) ((wav[i] & 0xff) | (wav[i + 1] << 8))));
		}
		return max;
	}
}
