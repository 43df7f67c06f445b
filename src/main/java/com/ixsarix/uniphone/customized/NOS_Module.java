/*
 * NOS customer variant of CustomerModule. It uses image-drawable action buttons instead of font
 * icons, a bundled font, space-grouped phone numbers and nine-character number validation. It
 * offers a logging interface and no provisioning. The logging instance is created lazily and
 * shared by later calls, and its settings are pulled once on a background thread.
 */
package com.ixsarix.uniphone.customized;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.actionbar.ActionbarEditField;
import com.ixsarix.uniphone.actionbar.ActionbarImageButton;
import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.actionbar.IActionbarItem;
import com.ixsarix.uniphone.customized.NOS.NOS_Log;
import com.ixsarix.uniphone.jni.Csettings;

public class NOS_Module extends CustomerModule {

	private final String LOG_TAG = "NOS Module";

	public NOS_Module(Context context) {
		super(context);
	}

	public String getDefaultFontAssetName() {
		return "AzoSansWozo-Regular.ttf";
	}

	/**
	 * Handles the same action ids as the base class, but with drawable icons; any other id gives
	 * null.
	 */
	public IActionbarItem CreateActionBarButton(IActionbar master, int actionId) {

		IActionbarItem action = null;
		if (actionId == R.id.Action_Delete) {

			action = new ActionbarImageButton(master, actionId, R.drawable.ic_trashcan, R.string.Trashcan_cDesc);
		} else if (actionId == R.id.Action_AddContact || actionId == R.id.Action_AddCallContact) {

			action = new ActionbarImageButton(master, actionId, R.drawable.ic_addcontact, R.string.AddContact_cDesc);
		} else if (actionId == R.id.Action_Search) {

			action = new ActionbarImageButton(master, actionId, R.drawable.ic_search, R.string.Search_cDesc);
		} else if (actionId == R.id.Action_Invite) {

			action = new ActionbarImageButton(master, actionId, R.drawable.ic_invite, R.string.Invite_cDesc);
		} else if (actionId == R.id.Action_Edit) {

			action = new ActionbarImageButton(master, actionId, R.drawable.ic_edit, R.string.Edit_cDesc);
		} else if (actionId == R.id.Action_SearchField) {

			action = new ActionbarEditField(master, actionId);
		}

		return action;
	}

	/*
	 * Put a blank space every 3 digits (first group of 4 when the number starts with "+")
	 */
	public String FormatPhoneNumber(String unformattedNumber) {
		// Worked example: "+351912345678" (13 chars) gives "+351 912 345 678" and "912345678"
		// gives "912 345 678"; a null input or one of 3 characters or fewer is returned unchanged.
		String Number = "";
		if (unformattedNumber != null && unformattedNumber.length() > 3) {
			int length = unformattedNumber.length();
			int chunk = 3;
			int offset = 0;

			/* the "+" case */
			if (unformattedNumber.startsWith("+")) {
				chunk = 4;
			}

			while (offset < length) {
				if (offset != 0) {
					Number = Number + " ";
				}
				// Shortens the last group when fewer than chunk characters remain, so "1234567890"
				// ends as "123 456 789 0" and substring never runs past the end.
				if (offset + chunk > length) {
					chunk = length - offset;
				}

				Number = Number + unformattedNumber.substring(offset, offset + chunk);
				offset = offset + chunk;
				// Only the first group may be 4 wide; every later group is 3.
				chunk = 3;
			}

		} else {
			Number = unformattedNumber;
		}
		return Number;
	}

	/*
	 * Only accepts 9 digit numbers
	 */
	public int ValidatePhoneNumber(String sNumber) {
		// The base checks run first (17 or more characters, or any character other than digits and
		// '+'), and their error takes priority. Only a number that passes them gets the
		// exact-length check: "12345678" fails here with the length error, and "+35191234" (9
		// characters) passes.
		int result = super.ValidatePhoneNumber(sNumber);
		if (result == 0) {

			if (sNumber.length() != 9) {
				result = R.string.error_telephone_number_length;
			}
		}
		return result;
	}

	/**
	 * Same invite SMS as the base class, but without FLAG_ACTIVITY_NEW_TASK; any exception is
	 * logged with its message and not rethrown.
	 */
	public void sendInviteSMS(String asTextMessageNumber) {

		try {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("sms:" + asTextMessageNumber));
			sendIntent.putExtra("sms_body", String.format(m_resources.getString(R.string.invite_contact_sms_body),
					Csettings.getSipNumber()));
			sendIntent.putExtra("address", asTextMessageNumber);
			m_context.startActivity(sendIntent);

		} catch (Exception e) {
			UniPhoneLog.e(LOG_TAG, e.getMessage());
		}
	}

	/*
	 * methods for CustomerLogging API
	 */
	protected ICustomerLoggingAPI _Log = null;

	public boolean hasLoggingInterface() {
		return true;
	}

	public ICustomerLoggingAPI GetLoggingInterface() {
		// Created on first call, and PullLogSettings runs only then, on a thread of its own (it
		// blocks on the network). Later calls reuse the same instance.
		if (_Log == null) {
			_Log = new NOS_Log(m_context);
			// Final local copy so the anonymous Runnable can capture the new instance.
			final ICustomerLoggingAPI log = _Log;
			new Thread(new Runnable() {
				public void run() {
					log.PullLogSettings();
				}
			}).start();
		}
		return _Log;
	}

	/*
	 * No provisioning interface for this module
	 */
	public boolean hasProvisioningInterface() {
		// Matches the null returned by GetProvisioningInterface, so callers check this before
		// using that result.
		return false;
	}

	public ICustomerProvisioningAPI GetProvisioningInterface() {
		return null;
	}

}
