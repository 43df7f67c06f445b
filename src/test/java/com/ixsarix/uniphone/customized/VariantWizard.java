package com.ixsarix.uniphone.customized;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wizard.provisioning.WizardActivity;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningState;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import provisioningserver.ProvisioningServer;

/**
 * Runs a variant in the main build (variant 0): FeatureManager takes the variant's code and its module as its
 * initialize builds them from R.integer.customization, and the provisioning singleton is made anew by that module.
 * Then it starts the app and works the first-run wizard as a user does.
 */
class VariantWizard
{
	WizardActivity m_Wizard;

	VariantWizard(int naCustomization, Function<Context, CustomerModule> aModule, ProvisioningServer aServer) throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		FeatureManager.initialize(app);
		setFeature("s_nCustomization", naCustomization);
		setFeature("s_Custom", aModule.apply(app));
		Provisioning.s_instance = null;
		if (aServer != null)
		{
			setServerAddress(aServer.getAddress());
		}
	}

	/** Points the app's REST v3 server settings at the address. */
	static void setServerAddress(String saAddress)
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
			.putString("settings_provisioning_v3_server", saAddress)
			.putString("settings_provisioning_v3_internal_server", saAddress).commit();
	}

	/** Back to variant 0, for the tests that follow in this JVM. */
	static void reset() throws Exception
	{
		setFeature("s_nCustomization", 0);
		setFeature("s_Custom", new CustomerModule(RuntimeEnvironment.getApplication()));
		Provisioning.s_instance = null;
	}

	private static void setFeature(String saField, Object aValue) throws Exception
	{
		Field field = FeatureManager.class.getDeclaredField(saField);
		field.setAccessible(true);
		field.set(null, aValue);
	}

	/** The app's start (the service once), up to the screen the app asks for. */
	Activity launch(boolean baStartService) throws Exception
	{
		if (baStartService)
		{
			UniPhoneStart.startService();
		}
		Activity top = UniPhoneStart.startRequestedActivities(UniPhoneStart.launch());
		if (top instanceof WizardActivity)
		{
			m_Wizard = (WizardActivity) top;
		}
		return top;
	}

	/** Waits until the app asks for a screen, and opens it. */
	Activity openRequested() throws Exception
	{
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity top = UniPhoneStart.startRequestedActivities(null);
		if (top instanceof WizardActivity)
		{
			m_Wizard = (WizardActivity) top;
		}
		return top;
	}

	/** Types the number and confirms it in the dialog. */
	void enterNumber(String saNumber) throws Exception
	{
		((EditText) m_Wizard.findViewById(R.id.wizardPhonenumber)).setText(saNumber);
		m_Wizard.findViewById(R.id.account_continue_button).performClick();
		UniPhoneStart.idle(0);
		dialog("SMSDialog").getView().findViewById(R.id.acceptBtn).performClick();
		UniPhoneStart.idle(0);
	}

	void enterCode(String saCode) throws Exception
	{
		((EditText) m_Wizard.findViewById(R.id.input_code)).setText(saCode);
		m_Wizard.findViewById(R.id.SMS_continue_button).performClick();
		UniPhoneStart.idle(0);
	}

	/** Activates the number with the code the server sent it, up to the DONE page. */
	void activate(String saNumber, ProvisioningServer aServer) throws Exception
	{
		enterNumber(saNumber);
		waitForPage(R.id.input_code);
		enterCode(aServer.getSentCode(saNumber));
		waitForPage(R.id.done_continue_button);
	}

	/** Waits for the page that has the view. */
	void waitForPage(int naViewId) throws Exception
	{
		idleUntil(() -> m_Wizard.findViewById(naViewId) != null);
	}

	DialogFragment dialog(String saTag)
	{
		return (DialogFragment) m_Wizard.getSupportFragmentManager().findFragmentByTag(saTag);
	}

	/** Waits for the error dialog, returns its text and closes it. */
	String alert() throws Exception
	{
		idleUntil(() -> dialog("AlertDialog") != null);
		String sText = ((TextView) dialog("AlertDialog").getView().findViewById(R.id.MessageField)).getText().toString();
		dialog("AlertDialog").dismiss();
		UniPhoneStart.idle(0);
		return sText;
	}

	/**
	 * A re-validation whose challenge request gets no server, then one whose register request gets HTTP 503: each
	 * is requested again and succeeds after the retry period.
	 */
	static void revalidationFailuresAreRetried(ICustomerProvisioningAPI aProvisioning, ProvisioningServer aServer) throws Exception
	{
		// no server at the address: the challenge request fails
		setServerAddress("http://127.0.0.1:1");
		minutesPass(60, aProvisioning);
		assertEquals(eProvisioningState.REACTIVATION_REQUESTED, aProvisioning.getCurrentWizardState());
		setServerAddress(aServer.getAddress());
		minutesPass(5, aProvisioning);
		assertEquals(eProvisioningState.DONE, aProvisioning.getCurrentWizardState());

		// the server in maintenance: the register request gets HTTP 503
		aServer.setMaintenance(true);
		minutesPass(60, aProvisioning);
		assertEquals(eProvisioningState.REACTIVATION_REQUESTED, aProvisioning.getCurrentWizardState());
		aServer.setMaintenance(false);
		minutesPass(5, aProvisioning);
		assertEquals(eProvisioningState.DONE, aProvisioning.getCurrentWizardState());
		assertEquals("127.0.0.1", Csettings.getSipProxy());
	}

	/** Lets the app's clock run on by the minutes, then waits until the provisioning has its answers. */
	static void minutesPass(long nlMinutes, ICustomerProvisioningAPI aProvisioning) throws Exception
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(nlMinutes));
		idleUntil(() -> !aProvisioning.getCurrentWizardState().name().startsWith("WAITFOR"));
	}

	static void idleUntil(BooleanSupplier aCondition) throws Exception
	{
		for (int i = 0; i < 200 && !aCondition.getAsBoolean(); i++)
		{
			UniPhoneStart.idle(50);
		}
		assertTrue(aCondition.getAsBoolean());
	}
}
