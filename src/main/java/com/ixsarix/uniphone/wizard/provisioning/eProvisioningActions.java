/*
 * Wizard actions with integer codes, passed to the activity as an intent extra.
 */
package com.ixsarix.uniphone.wizard.provisioning;

public enum eProvisioningActions {
	UNDEFINED(-1), REGISTER(0), UNREGISTER(1), TERMINATE(2), CONTINUE(3), CHALLENGE(
			4);

	private int code;

	eProvisioningActions(int c) {
		this.code = c;
	}

	public int getCode() {
		return this.code;
	}

	/**
	 * Inverse of getCode; any unknown code, including -1, yields UNDEFINED.
	 */
	public static eProvisioningActions getAction(int aCode) {
		eProvisioningActions ret = UNDEFINED;

		switch (aCode) {
		case 0:
			ret = REGISTER;
			break;
		case 1:
			ret = UNREGISTER;
			break;
		case 2:
			ret = TERMINATE;
			break;
		case 3:
			ret = CONTINUE;
			break;
		case 4:
			ret = CHALLENGE;
			break;
		}

		return ret;
	}

}
