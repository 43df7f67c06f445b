package com.ixsarix.uniphone.customized;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.actionbar.ActionbarEditField;
import com.ixsarix.uniphone.actionbar.ActionbarFontIconButton;
import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.actionbar.IActionbarItem;
import com.ixsarix.uniphone.jni.Csettings;

/**
 * Base customization for a customer build; subclasses override these hooks. The defaults are four
 * tabs in natural order, font-icon action buttons, no logging interface and Ixsarix
 * provisioning.
 */
public class CustomerModule {

	private final String LOG_TAG = "Customer Module";
	protected Context m_context = null;

	protected final int TAB_COUNT = 4;

	public CustomerModule(Context context) {
		m_resources = context.getResources();

		// m_resources must be assigned above before this line reads from it, even though the field
		// is declared further down.
		s_SERVICE_URL = m_resources.getString(R.string.default_service_url);

		this.m_context = context;
	}

	public int GetNumTabs() {
		return TAB_COUNT;
	}

	/*
	 * For base customer / common use, iterate pages in order, if more than TAB_COUNT tabs then ignore them
	 */
	public int GetTabIDFromPosition(int pos) {
		// Positions 0..3 map to the same tab ID, and any position at or past TAB_COUNT gives -1. A
		// negative position is returned unchanged.
		if (pos >= TAB_COUNT) {
			return -1;
		} else {
			return pos;
		}
	}

	/*
	 * Return position based on this tables implementation
	 */
	public int GetPositionFromTab(Actionbar.TAB tab) {

		return tab.getID();

	}

	/**
	 * Returns null for any actionId not listed here. Both add-contact IDs share one button design.
	 */
	public IActionbarItem CreateActionBarButton(IActionbar master, int actionId) {

		IActionbarItem action = null;
		if (actionId == R.id.Action_Delete) {

			action = new ActionbarFontIconButton(master, actionId, R.string.action_font_clear,
					R.string.action_clear, R.string.Trashcan_cDesc);
		} else if (actionId == R.id.Action_AddContact || actionId == R.id.Action_AddCallContact) {

			action = new ActionbarFontIconButton(master, actionId, R.string.action_font_add,
					R.string.action_add, R.string.AddContact_cDesc);
		} else if (actionId == R.id.Action_Search) {

			action = new ActionbarFontIconButton(master, actionId, R.string.action_font_search,
					R.string.action_search, R.string.Search_cDesc);
		} else if (actionId == R.id.Action_Invite) {

			action = new ActionbarFontIconButton(master, actionId, R.string.action_font_invite,
					R.string.action_invite, R.string.Invite_cDesc);
		} else if (actionId == R.id.Action_Edit) {

			action = new ActionbarFontIconButton(master, actionId, R.string.action_font_edit,
					R.string.action_edit, R.string.Edit_cDesc);
		} else if (actionId == R.id.Action_SearchField) {

			action = new ActionbarEditField(master, actionId);
		}

		return action;
	}

	/*
	 * Not implemented in the base module
	 */

	public void CustomUpgradeConfiguration() {
		;
	}

	public int GetFragmentIconType(int FragmentID) {
		// standard icons for every fragment
		return 0;
	}

	/*
	 * Methods for destination number analysis
	 */
	public String GetWizardHomeCountry() {
		return null;
	}

	public String getDefaultFontAssetName() {
		return null;
	}

	/*
	 * Methods for Calllog design
	 */
	public String FormatPhoneNumber(String unformattedNumber) {
		return unformattedNumber;
	}

	public boolean IsShowingTimeInCallLog() {
		return false;
	}

	public boolean IsShowingTodayInCallLog() {
		return true;
	}

	/**
	 * Returns 0 when valid, otherwise the string resource ID of the error. Length is tested first,
	 * so 17 or more characters always report a length error even with bad characters. An empty
	 * string passes, and null throws.
	 */
	public int ValidatePhoneNumber(String sNumber) {
		int result = 0;
		if (sNumber.length() >= 17) {
			result = R.string.error_telephone_number_length;
		} else if (sNumber.matches(".*[^0-9+].*")) {
			result = R.string.error_telephone_number_validation;
		}

		return result;
	}

	public void sendInviteSMS(String asTextMessageNumber) {

		// Any failure, such as no activity able to handle the intent, is only logged, so the
		// caller gets no signal.
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
			sendIntent.setData(Uri.parse("sms:" + asTextMessageNumber));
			// The invite body resource is a format string filled with this phone's SIP number.
			sendIntent.putExtra("sms_body", String.format(m_resources.getString(R.string.invite_contact_sms_body),
					Csettings.getSipNumber()));
			sendIntent.putExtra("address", asTextMessageNumber);
			// m_context may be the service, which starts activities only in a new task.
			sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_context.startActivity(sendIntent);

		} catch (Exception e) {
			UniPhoneLog.e(LOG_TAG, e.getMessage());
		}
	}

	protected Resources m_resources;

	protected String s_SERVICE_URL;

	/*
	 * methods for CustomerLogging API
	 */
	public boolean hasLoggingInterface() {
		return false;
	}

	public ICustomerLoggingAPI GetLoggingInterface() {
		return null;
	}

	public boolean hasProvisioningInterface() {
		return true;
	}

	/*
	 * Default: return Ixsarix Provisioning
	 */
	public ICustomerProvisioningAPI GetProvisioningInterface() {
		return Ixsarix_Provisioning.getInstance();
	}

}
