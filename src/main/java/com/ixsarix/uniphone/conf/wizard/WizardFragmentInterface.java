package com.ixsarix.uniphone.conf.wizard;

import android.content.Intent;

/**
 * Implemented by every page of the configuration wizard, so that ConfigurationWizardActivity can
 * pass on the service connection and the broadcasts it receives to the page shown.
 */
public interface WizardFragmentInterface {

	/**
	 * Called once the activity is bound to UniPhoneService.
	 */
	public void onServiceConnected();

	/**
	 * Called with each broadcast the activity receives while this page is shown.
	 */
	public void handleBroadcast(Intent intent);
}
