package com.ixsarix.uniphone.phone;

import android.content.Context;

/**
 * Base for phone views that take a number picked by the user, from a contact or from the call log.
 * When a contact has several numbers, UiUtilities.popUpMultiNumberSelectionDialog lets the user choose
 * one and hands it to handleSelectedNumber.
 */
public abstract class PickUpContactPhoneView
	extends PhoneView
{
	// ------------------------------------------------------------------------
	public PickUpContactPhoneView(Context aContext, int naViewId)
	{
		super(aContext, naViewId);
	}

	/**
	 * Called with the number the user picked.
	 */
	public abstract void handleSelectedNumber(String saNumber);
}
