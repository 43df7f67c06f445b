package com.ixsarix.uniphone.customized;

import android.content.Context;

import com.ixsarix.uniphone.actionbar.Actionbar;

public class Elisa_Module extends CustomerModule {

	public Elisa_Module(Context context) {
		super(context);
	}

	/*
	 * Rearrange pages: CONTACTS, KEYPAD, CALL LOG, MORE
	 */
	public int GetTabIDFromPosition(int pos) {
		// Position to tab ID is 0→2, 1→0, 2→1, and 3 stays 3. Positions at or past TAB_COUNT give
		// -1.
		final int base = 0;
		final int keypad = 1;
		final int calllog = 2;

		if (pos >= TAB_COUNT) {
			pos = -1;
		} else {
			switch (pos) {
			case base:
				pos = calllog;
				break;

			case keypad:
				pos = base;
				break;

			case calllog:
				pos = keypad;
				break;

			default:
				break;
			}

			/* else same position */

		}

		return pos;
	}

	/*
	 * Return position based on this tables implementation
	 */
	public int GetPositionFromTab(Actionbar.TAB tab) {

		// A TAB not listed gives -1. Changing the tab order means updating both this switch and
		// GetTabIDFromPosition.
		int position = -1;
		switch (tab) {
		case CONTACTS:
			position = 0;
			break;
		case KEYPAD:
			position = 1;
			break;
		case CALL_LOG:
			position = 2;
			break;
		case MORE:
			position = 3;
			break;

		default:
			break;
		}
		return position;
	}

	public int GetFragmentIconType(int FragmentID) {
		// standard icons for these fragments, type 1 for all others

		switch (FragmentID) {
		// IDs 1, 2, 3, 5, 6 and 7 get type 0. Every other ID, including 0 and 4, gets type 1.
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
			return 0;

		default:
			break;
		}

		return 1;

	}

	public boolean IsShowingTimeInCallLog() {
		return false;
	}

	public boolean IsShowingTodayInCallLog() {
		return false;
	}

	public boolean hasProvisioningInterface() {
		return true;
	}

	/*
	 * Return this module's own provisioning
	 */
	public ICustomerProvisioningAPI GetProvisioningInterface() {
		return Elisa_Provisioning.getInstance();
	}

}
