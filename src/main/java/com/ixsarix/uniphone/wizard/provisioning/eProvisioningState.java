/*
 * Wizard states, each with a numeric code that defines their order.
 */
package com.ixsarix.uniphone.wizard.provisioning;

public enum eProvisioningState
{
	NOT_INITIALIZED(0),
	WELCOME(1),
	WHATSNEW(2),
	INPUTPHONENUMBER(3),
	SIGNUP_WELCOME(4),
	SIGNUP_FORM(5),
	SIGNUP_VALIDATION(6),  
	WAITFORSMSREQUESTOK(7),
	INPUTSMSCODE(8),
	WAITFORREQUESTCLIENTSETTINGSOK(9),
	INTESTCALL(10), 
	REACTIVATION_REQUESTED(20),
	WAITFORCHALLENGEOK(21),
	WAITFORREGISTERCLIENTSETTINGSOK(22),
	DONE(30),
	REACTIVATION_BLOCKED(39),
	EXIT(99);
	
	private int code;
	eProvisioningState(int c) { code = c; }
	public int getCode() { return code; }
	
	/**
	 * Compares codes only, e.g. WAITFORSMSREQUESTOK (7) is before INPUTSMSCODE (8).
	 */
	public boolean isStateBefore(eProvisioningState state)
	{
		return (this.code < state.code);
	}

}
