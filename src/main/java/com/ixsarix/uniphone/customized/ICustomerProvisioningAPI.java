/*
 * Contract for customer provisioning, which runs a step-by-step provisioning wizard. The GUI is
 * attached with setGui, and each step's data is passed to wizardPerformAction together with the
 * current state. The wizard can go back, be reset or be completed. Implementations also filter
 * entered numbers, validate SMS codes, report which GUI features they support and update the
 * configuration from the result.
 */
package com.ixsarix.uniphone.customized;

import android.content.Context;
import android.content.res.Resources;

import com.ixsarix.uniphone.MainViewCommunicator;
import com.ixsarix.uniphone.wizard.provisioning.WizardActivity;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningActions;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningState;

import java.util.Map;

public interface ICustomerProvisioningAPI {

	public void InvalidateProvisioning();

	/*
	 * Provisioning wizard
	 */
	public void initializeWizard(Context context, eProvisioningActions action);

	public eProvisioningActions getWizardAction();

	/**
	 * Two overloads: this one takes only an error code; the next one takes a reason and a string
	 * of connections.
	 */
	public boolean callBack(int error);

	public boolean callBack(int reason, String connections);

	/**
	 * Returns the filtered number, or throws one of two checked exceptions when the number is too
	 * long or too short, so callers must handle both.
	 */
	public String filterNumber(String number, Resources mResources)
			throws Provisioning.PhonenumberToLongException, Provisioning.PhonenumberToShortException;

	public Map<String, String> getStepData();

	public boolean UpdateProvisioningConfiguration(Context context, MainViewCommunicator activity);

	public void setGui(WizardActivity GUI);

	public boolean validateSMSCode(String code);

	public eProvisioningState getCurrentWizardState();

	public void wizardGoBack();

	public void resetWizard();

	public void wizardComplete();

	public void wizardPerformAction(eProvisioningState currentState, Map<String, String> currentStepData,
			Context context);

	public void saveNumberAndCode();

	public boolean isRunning();

	/**
	 * Overload of the no-argument wizardGoBack that also takes the current step's data.
	 */
	public void wizardGoBack(Map<String, String> currentStepData);

	public String GetCountryCode();
	
	/*
	 * Capabilities
	 */
	public boolean GUI_HasCountryPrefix();

	public boolean GUI_HasCountrySelection();

	public boolean GUI_HasTestCall();
	
	public void StartReactivateProvisioningCycle();
}
