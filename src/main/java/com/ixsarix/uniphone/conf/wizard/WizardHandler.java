package com.ixsarix.uniphone.conf.wizard;

import com.ixsarix.uniphone.UniPhoneService;

/**
 * Interface used by the activity  from the fragment to update the status of the wizard and GUI.
 */
public interface WizardHandler {
	
	public boolean isReinitiate();

	/**
	 * Throws RuntimeException until the service is bound. Check isServiceBound() first.
	 */
	UniPhoneService getService() throws RuntimeException;

	public void showProgressDialog();
	
	public void dismissProgressDialog();
	
	public void wizardStepCompletedSuccessfully();
	
	public void wizardStepCanceled();

	public boolean isServiceBound();
	
	/**
	 * Enumeration which describes the current state of the configurationwizard of this device
	 */
	enum WizardStep {
		/**
		 * These ints are persisted in preferences. Renumbering would change which step a stored
		 * value restores.
		 */
		NOT_STARTED(0),
		WELCOME_STEP(1),
		WHATSNEW_STEP(2),
		DETAILS_STEP(3),
		DONE_STEP(4),
		WIZARD_COMPLETED_STEP(5);

	    private int value;

	    private WizardStep(int value) {
	        this.value = value;
	    }

	    public int valueOf() {
	        return value;
	    }

	    /**
	     * Never returns null. Any value outside 0 to 5 restarts at NOT_STARTED.
	     */
	    public static WizardStep getFromInt(int i) {
	        WizardStep ret = null;
	        switch (i) {
	            case 0:
	                ret = WizardStep.NOT_STARTED;
	                break;
	            case 1:
	            	ret = WizardStep.WELCOME_STEP;
	                break;
	            case 2:
	            	ret = WizardStep.WHATSNEW_STEP;
	            	break;
	            case 3:
	            	ret = WizardStep.DETAILS_STEP;
	                break;
	            case 4:
	            	ret = WizardStep.DONE_STEP;
	                break;
	            case 5:
	            	ret = WizardStep.WIZARD_COMPLETED_STEP;
	                break;
	            default:
	            	ret = WizardStep.NOT_STARTED;
	            	break;
	        }
	        return ret;
	    }

	}
	/**
	 * Enumeration which describes the current test state.
	 */
	enum WizardTestState {
		/**
		 * Only CONFIGURING lets the activity resume a stored step. Any other state sends the
		 * wizard to completed.
		 */
		CONFIGURING,
		PERFORMING_TESTCALL,
		TESTCALL_PERFORMED,
	}
}
