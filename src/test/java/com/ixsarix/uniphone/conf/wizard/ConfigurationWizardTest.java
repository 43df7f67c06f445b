/*
 * Drives the configuration wizard end to end under Robolectric, starting the service, launching
 * the main tab activity and following whichever activity it requests. setUp initializes
 * FeatureManager, overrides its static flags by reflection, and seeds the default preferences with
 * the SIP port and the what's-new version already shown. The helpers fill the account page,
 * register a first account from the details step, and end a call by sending a BYE over UDP to that
 * port. Tests read engine state back through Csettings and Cphone. tearDown uninitializes the
 * phone, restores the flags from resources and resets the wizard's static step and test state,
 * because all of these outlive a single test.
 */
package com.ixsarix.uniphone.conf.wizard;

import static com.ixsarix.uniphone.UniPhoneStart.idle;
import static com.ixsarix.uniphone.UniPhoneStart.launch;
import static com.ixsarix.uniphone.UniPhoneStart.startRequestedActivities;
import static com.ixsarix.uniphone.UniPhoneStart.startService;
import static com.ixsarix.uniphone.UniPhoneStart.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.HelpFragment;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniphoneDetailsActivity;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.customized.NOS_Telephone_Module;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.CphoneView;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.PhoneViewFragment;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The configuration wizard, shown where R.bool.configuration_wizard is on (the variant 1/6 builds). FeatureManager
 * reads the flags once per JVM, so these tests switch it on, and switch off prov_wiz_provisioning, as the main
 * screen would take variant 0's provisioning (a NOS module has none) before the wizard. The account stays variant
 * 0's plain one (proxy sip-proxy.example), but for the NOS phone build's test (customization 1 and its module).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationWizardTest
{
	/**
	 * Stored as the "sip_port" preference and also used as the destination of farEndHangsUp's
	 * packet, so the two must stay equal for the BYE to reach the engine.
	 */
	private static final int SIP_PORT = 47101;

	private SharedPreferences m_Prefs;
	private UniPhoneMainTabActivity m_Main;

	/**
	 * The flags are written after initialize, so the values forced here are the ones in effect.
	 * Storing 10 as the shown what's-new version keeps that page out of the flow; tests that want
	 * it store 9 instead.
	 */
	@Before
	public void setUp() throws Exception
	{
		FeatureManager.initialize(RuntimeEnvironment.getApplication());
		setFlag("s_bUseConfigurationWizard", true);
		setFlag("s_bUseProvisioningWizard", false);
		m_Prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		m_Prefs.edit().putInt("sip_port", SIP_PORT).putInt("whatsnew_shown_for_versioncode", 10).commit();
	}

	/**
	 * Uninitializing first and idling lets the engine finish shutting down before the static flags
	 * and wizard state are put back for the next test in the same JVM.
	 */
	@After
	public void tearDown() throws Exception
	{
		Cphone.phoneUninitialize();
		idle(300);
		Resources res = RuntimeEnvironment.getApplication().getResources();
		setFlag("s_bUseConfigurationWizard", res.getBoolean(R.bool.configuration_wizard));
		setFlag("s_bUseProvisioningWizard", res.getBoolean(R.bool.prov_wiz_provisioning));
		setFlag("s_nCustomization", res.getInteger(R.integer.customization));
		setFlag("s_Custom", new CustomerModule(RuntimeEnvironment.getApplication()));
		ConfigurationWizardActivity.setCurrentWizardStep(WizardHandler.WizardStep.NOT_STARTED);
		ConfigurationWizardActivity.setCurrentWizardTestState(WizardHandler.WizardTestState.CONFIGURING);
	}

	/**
	 * Writes a private static FeatureManager field by name; the null receiver targets the static
	 * field, and a misspelled name throws NoSuchFieldException, which fails the calling test.
	 */
	private static void setFlag(String saName, Object aValue) throws Exception
	{
		Field field = FeatureManager.class.getDeclaredField(saName);
		field.setAccessible(true);
		field.set(null, aValue);
	}

	/**
	 * Seeds an already configured account, so the app starts without asking for one.
	 * failedRegistrationRestoresOldAccount expects this user name and password to survive a failed
	 * change.
	 */
	private void storeAccount()
	{
		m_Prefs.edit().putString("settings_sip_servers_proxy", "sip-proxy.example")
			.putString("settings_sip_credentials_user_name", "5550100")
			.putString("settings_sip_credentials_password", "1111").commit();
	}

	/**
	 * Collects every visible text in the window's view tree into one string joined by " | ". Tests
	 * compare against it or search it, and pass it as the assertion message so a failure shows the
	 * screen's content.
	 */
	private static String shows(Activity aActivity)
	{
		return visibleTexts(aActivity.getWindow().getDecorView());
	}

	/**
	 * Fills the number and code fields and presses continue, then idles 1500 ms so the engine can
	 * register before the caller asserts on the result.
	 */
	private static void enterAccount(Activity aWizard, String saNumber, String saCode) throws Exception
	{
		((EditText) aWizard.findViewById(R.id.input_telephone_number)).setText(saNumber);
		((EditText) aWizard.findViewById(R.id.input_code)).setText(saCode);
		aWizard.findViewById(R.id.continue_button).performClick();
		idle(1500);
	}

	/** The first run, resumed at the account page; returns the wizard on its done page. */
	private Activity registerFirstAccount() throws Exception
	{
		return registerFirstAccount("555 0123");
	}

	/**
	 * Storing WIZARDSTEP as DETAILS_STEP makes the wizard resume on the account page instead of
	 * the welcome page. The service must be started before launch, and the activity the main
	 * screen requests must be the wizard. With "555 0123" the engine ends up with user name
	 * 5550123, the number without its space.
	 */
	private Activity registerFirstAccount(String saNumber) throws Exception
	{
		m_Prefs.edit().putInt("WIZARDSTEP", WizardHandler.WizardStep.DETAILS_STEP.valueOf()).commit();
		startService();
		m_Main = launch();
		Activity wizard = startRequestedActivities(m_Main);
		idle(300);
		assertTrue(wizard instanceof ConfigurationWizardActivity);
		enterAccount(wizard, saNumber, "4711");
		return wizard;
	}

	/** Hangs up the newest call as its far end does. */
	private static void farEndHangsUp() throws Exception
	{
		// Only a BYE request line, encoded as US-ASCII and sent from a throwaway socket to
		// loopback on SIP_PORT; the following 600 ms idle lets the engine handle it.
		byte[] bye = "BYE sip:5550123@127.0.0.1 SIP/2.0\r\n".getBytes("US-ASCII");
		try (DatagramSocket socket = new DatagramSocket())
		{
			socket.send(new DatagramPacket(bye, bye.length, InetAddress.getByName("127.0.0.1"), SIP_PORT));
		}
		idle(600);
	}

	@Test
	public void accountRegistersAndTestCallWorks() throws Exception
	{
		// The proxy still comes from the preferences' defaults, while the user name and password
		// come from the page.
		Activity wizard = registerFirstAccount();
		assertEquals("Your account is ready | Make a test call to check that calls work. | Make a test call | Skip | ",
				shows(wizard).replace("UniPhone | ", ""));
		assertEquals("sip-proxy.example", Csettings.getSipProxy());
		assertEquals("5550123", Csettings.getSipUserName());
		assertEquals("4711", Csettings.getSipPassword());
		assertTrue(Cphone.isVoipPhoneReady());

		// Android stops the main screen below the wizard; the test call brings its call view forward
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(m_Main);
		wizard.findViewById(R.id.make_test_call_button).performClick();
		idle(1000);
		assertTrue(Cphone.hasVoipCall());
		// getNextStartedActivity removes this intent from the queue, so the peek after the hangup
		// sees the wizard's intent next.
		assertEquals(UniPhoneMainTabActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(PhoneViewFragment.ACTIVE_VIEW, m_Main.phoneViewFragment.getCurrentViewId());
		// the main screen is singleTask: it comes up over the wizard, which closes
		wizard.finish();
		farEndHangsUp();
		// The phone view hands the user back to one wizard, which tells how the test went.
		assertEquals(ConfigurationWizardActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
		// Starts the intent the phone view queued; it has to open a ConfigurationWizardActivity
		// showing the result.
		Activity back = startRequestedActivities(wizard);
		assertTrue(back instanceof ConfigurationWizardActivity);
		assertTrue(shows(back), shows(back).contains("The test call worked."));
		// On the result page, skip ends the wizard with RESULT_OK and marks the step as
		// WIZARD_COMPLETED_STEP.
		back.findViewById(R.id.skip_test_call_button).performClick();
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
		assertEquals(WizardHandler.WizardStep.WIZARD_COMPLETED_STEP, ConfigurationWizardActivity.getCurrentWizardStep());
	}

	@Test
	public void failedTestCallIsShown() throws Exception
	{
		Activity wizard = registerFirstAccount();
		wizard.findViewById(R.id.make_test_call_button).performClick();
		idle(1000);
		// The stand-in's calls don't fail once dialled: the engine's report is made here.
		CphoneView.setCallFailed(new CcallId(1, true), new CcallInfo("*100", "Test call", 0), 0x80000003, 0);
		idle(100);
		// The hangup still follows the failure report, so the phone view reopens the wizard just
		// as in the working case, this time with the failed result.
		farEndHangsUp();
		Activity back = startRequestedActivities(wizard);
		assertTrue(shows(back), shows(back).contains("The test call failed."));
	}

	@Test
	public void nosAccountStaysStoredAfterARestart() throws Exception
	{
		// Customization and module are replaced before registerFirstAccount, so launch already
		// runs with this module's rules.
		setFlag("s_nCustomization", FeatureManager.eCustomization.NOS_PHONE.getCode());
		setFlag("s_Custom", new NOS_Telephone_Module(RuntimeEnvironment.getApplication()));
		Activity wizard = registerFirstAccount("291 555 123");
		// With this module the proxy stays empty, and the user URL is built from the number with
		// its spaces removed (291555123) plus a fixed domain.
		assertEquals("", Csettings.getSipProxy());
		assertEquals("291555123.provisioning-a.example", Csettings.getZonUserUrl());
		assertTrue(Cphone.isVoipPhoneReady());
		wizard.findViewById(R.id.skip_test_call_button).performClick();

		// the app started anew: the engine, the service and the wizard's step as after a restart
		Cphone.phoneUninitialize();
		idle(300);
		// Resetting the static step mimics the process state a real restart loses, while the
		// preferences stay stored.
		ConfigurationWizardActivity.setCurrentWizardStep(WizardHandler.WizardStep.NOT_STARTED);
		startService();
		UniPhoneMainTabActivity main = launch();
		// Getting the main screen back from startRequestedActivities means no wizard was
		// requested: the stored account counts as configured.
		assertTrue(startRequestedActivities(main) == main);
		idle(600);
		assertTrue(Cphone.isVoipPhoneReady());
	}

	@Test
	public void failedRegistrationRestoresOldAccount() throws Exception
	{
		// Starts configured with the stored account and waits until the phone is ready, so the
		// later checks can tell a restore from a fresh registration.
		storeAccount();
		startService();
		startRequestedActivities(launch());
		idle(600);
		assertTrue(Cphone.isVoipPhoneReady());
		// More > Account
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigurationWizardActivity.class);
		// The "reinitialize" extra opens the wizard on the account page, prefilled from the stored
		// account (5550100).
		intent.putExtra("reinitialize", true);
		ActivityController<ConfigurationWizardActivity> controller = Robolectric.buildActivity(ConfigurationWizardActivity.class, intent).setup();
		Activity wizard = controller.get();
		idle(300);
		assertEquals("5550100", ((EditText) wizard.findViewById(R.id.input_telephone_number)).getText().toString());

		// An empty number passes the page's checks, but the engine refuses an account without a user.
		enterAccount(wizard, "", "4711");
		assertTrue(shows(wizard), shows(wizard).contains("The phone number or activation code is not valid."));
		assertEquals("5550100", Csettings.getSipUserName());
		assertEquals("1111", Csettings.getSipPassword());
		assertFalse(Cphone.isVoipPhoneReady());

		// Leaving the wizard after the failure and destroying it brings the old account back; the
		// 600 ms idle lets it register again.
		wizard.onBackPressed();
		assertTrue(wizard.isFinishing());
		controller.pause().stop().destroy();
		idle(600);
		assertEquals("5550100", Csettings.getSipUserName());
		assertTrue(Cphone.isVoipPhoneReady());
	}

	@Test
	public void whatsNewShowsOnceAfterUpgrade() throws Exception
	{
		storeAccount();
		// A shown version of 9, below the 10 that continue stores, makes the app show the
		// what's-new page on this start.
		m_Prefs.edit().putInt("whatsnew_shown_for_versioncode", 9).commit();
		startService();
		Activity wizard = startRequestedActivities(launch());
		idle(300);
		assertTrue(shows(wizard), shows(wizard).startsWith("What's new"));
		wizard.findViewById(R.id.continue_button).performClick();
		assertTrue(wizard.isFinishing());
		assertEquals(10, Csettings.getWhatsnewShownForVersioncode());

		// A second launch finds 10 stored and requests no wizard.
		Activity next = startRequestedActivities(launch());
		assertFalse(next instanceof ConfigurationWizardActivity);
	}

	@Test
	public void welcomeHelpOpensTheHelpPage() throws Exception
	{
		// With no stored account and no WIZARDSTEP, the wizard opens on the welcome page.
		startService();
		Activity wizard = startRequestedActivities(launch());
		idle(300);
		// the welcome page shows its picture above the buttons
		assertEquals(R.drawable.wizard_header, shadowOf(((ImageView) wizard.findViewById(R.id.iv_intro_text)).getDrawable()).getCreatedFromResId());
		wizard.findViewById(R.id.btn_ww_how_does_it_work).performClick();
		Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UniphoneDetailsActivity.class.getName(), help.getComponent().getClassName());
		// The help page is chosen by the "internalwebpage" int inside the "Bundle" extra.
		assertEquals(HelpFragment.InternalWebPage.HELP.getCode(), help.getBundleExtra("Bundle").getInt("internalwebpage"));
	}

	@Test
	public void backBeforeTheServiceIsBound() throws Exception
	{
		startService();
		// The binding comes when the main looper runs next: Back is pressed before it, at NOT_STARTED.
		ActivityController<ConfigurationWizardActivity> controller = Robolectric.buildActivity(ConfigurationWizardActivity.class).create().start().resume();
		controller.get().onBackPressed();
		controller.pause().stop();
		// Back before binding neither advances nor records a step.
		assertEquals(WizardHandler.WizardStep.NOT_STARTED, ConfigurationWizardActivity.getCurrentWizardStep());
		// and it closes, still unbound
		controller.destroy();
	}

	@Test
	public void backFromDetailsShowsThePagesBeforeIt() throws Exception
	{
		// the first run after an upgrade: welcome, what's new, account details
		m_Prefs.edit().putInt("whatsnew_shown_for_versioncode", 9).commit();
		startService();
		Activity wizard = startRequestedActivities(launch());
		idle(300);
		// The first continue leaves welcome for what's new; the second leaves what's new for the
		// details page.
		wizard.findViewById(R.id.continue_button).performClick();
		idle(300);
		wizard.findViewById(R.id.continue_button).performClick();
		idle(300);
		assertEquals(WizardHandler.WizardStep.DETAILS_STEP, ConfigurationWizardActivity.getCurrentWizardStep());
		// the screen goes off and on again
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(wizard);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(wizard);
		idle(300);

		wizard.onBackPressed();
		idle(300);
		assertTrue(shows(wizard), shows(wizard).startsWith("What's new"));
		assertEquals(WizardHandler.WizardStep.WHATSNEW_STEP, ConfigurationWizardActivity.getCurrentWizardStep());
		wizard.onBackPressed();
		idle(300);
		// Back on the welcome page stays in the wizard instead of closing it.
		assertFalse(wizard.isFinishing());
		assertTrue(shows(wizard), wizard.findViewById(R.id.btn_ww_how_does_it_work) != null);
		assertEquals(WizardHandler.WizardStep.WELCOME_STEP, ConfigurationWizardActivity.getCurrentWizardStep());
	}

	@Test
	public void accountChangeWaitsForItsInputAndIsNotReopened() throws Exception
	{
		// Skipping the test call completes the first run, so the reopened wizard below is an
		// account change rather than a first run.
		registerFirstAccount().findViewById(R.id.skip_test_call_button).performClick();
		// More > Account: the line's next idle report does not pass the page by
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfigurationWizardActivity.class);
		intent.putExtra("reinitialize", true);
		ActivityController<ConfigurationWizardActivity> controller = Robolectric.buildActivity(ConfigurationWizardActivity.class, intent).setup();
		Activity wizard = controller.get();
		idle(300);
		// An idle, ready line report arrives while the page waits; the wizard has to stay on
		// DETAILS_STEP instead of treating the account as done.
		CphoneView.setIdlePhoneStatus(true, true);
		idle(300);
		assertEquals(WizardHandler.WizardStep.DETAILS_STEP, ConfigurationWizardActivity.getCurrentWizardStep());
		assertTrue(shows(wizard), wizard.findViewById(R.id.input_code) != null);

		enterAccount(wizard, "555 0124", "4712");
		assertEquals("5550124", Csettings.getSipUserName());
		wizard.findViewById(R.id.skip_test_call_button).performClick();
		assertTrue(wizard.isFinishing());
		controller.pause().stop().destroy();

		// a later start without the extra finds the wizard done
		Activity later = Robolectric.buildActivity(ConfigurationWizardActivity.class).setup().get();
		idle(300);
		assertTrue(shows(later), later.isFinishing());
	}
}
