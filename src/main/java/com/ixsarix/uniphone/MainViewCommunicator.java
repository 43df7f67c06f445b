package com.ixsarix.uniphone;

/**
 * An interface used for communicating with the main view from other
 * Fragment classes.
 */
public interface MainViewCommunicator
{
	/**
	 * Restarts the provisioning wizard.
	 */
	public void RestartProvisioningWizard();

	/**
	 * Re-inits the phone engine.
	 */
	public void ReinitializePhoneEngine();

	/**
	 * Set the phone view visible
	 */
	public void setPhoneViewVisible();
	
	/**
	 * Set the phone view hidden
	 */
	public void setPhoneViewHidden();
}
