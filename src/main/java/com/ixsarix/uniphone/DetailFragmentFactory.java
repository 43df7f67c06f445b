/*
 * Maps integer screen ids to three things: a newly built detail fragment, a drawable icon
 * resource, and a string resource used as a font icon. Each mapping uses its own switch over the
 * same FRAGMENT_ constants. The class is abstract and its constructor is private, so it can only
 * be used through its static methods. Ids with no matching case fall back to EmptyFragment and to
 * resource 0.
 */
package com.ixsarix.uniphone;

import android.support.v4.app.Fragment;

import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.calllog.CallLogDetailFragment;
import com.ixsarix.uniphone.menu_more.MenuMoreInfoFragment;
import com.ixsarix.uniphone.menu_more.MenuMoreRingtoneFragment;
import com.ixsarix.uniphone.menu_more.MenuMoreSettingsFragment;
import com.ixsarix.uniphone.menu_more.MenuMoreShareFragment;
import com.ixsarix.uniphone.phone.contacts.ContactBookFragment;
import com.ixsarix.uniphone.phone.contacts.ContactDetailsFragment;

public abstract class DetailFragmentFactory {
	
	/**
	 * These are the screen ids read by all three lookups. FRAGMENT_EMPTY and any unknown value
	 * share the fallback case.
	 */
	public static final int FRAGMENT_EMPTY = 0;
	public static final int FRAGMENT_CALLLOG_DETAIL = 1;
	public static final int FRAGMENT_CONTACT_DETAIL = 2;
	public static final int FRAGMENT_MENUMORE_SETTINGS = 3;
	public static final int FRAGMENT_MENUMORE_SHARE = 4;
	public static final int FRAGMENT_MENUMORE_INFO = 5;
	public static final int FRAGMENT_MENUMORE_HELP = 6;
	public static final int FRAGMENT_MENUMORE_RINGTONE = 7;
	public static final int FRAGMENT_CONTACTS_SEARCH = 8;
	public static final int FRAGMENT_MENUMORE_TERMS = 9;
	
	public static final int FRAGMENT_ICON_TYPE_IMAGE = 0;
	public static final int FRAGMENT_ICON_TYPE_FONTCHARACTER = 1;

	private DetailFragmentFactory() {}

	/**
	 * Builds a new fragment on each call. The actionbar is passed only to fragments whose
	 * constructors take it and is not used for the settings, share, ringtone and empty fragments.
	 */
	public static Fragment getFragment(int fragment, IActionbar actionbar) {
		Fragment fragmentObj = null;
		
		switch(fragment) {
			case FRAGMENT_CALLLOG_DETAIL :
				fragmentObj = new CallLogDetailFragment(actionbar);
				break;
				
			case FRAGMENT_CONTACT_DETAIL :
				fragmentObj = new ContactDetailsFragment(actionbar);
				break;
				
			case FRAGMENT_MENUMORE_SETTINGS :
				fragmentObj = new MenuMoreSettingsFragment();
				break;

			case FRAGMENT_MENUMORE_SHARE :
				fragmentObj = new MenuMoreShareFragment();
				break;

			case FRAGMENT_MENUMORE_INFO :
				fragmentObj = new MenuMoreInfoFragment(actionbar);
				break;

			case FRAGMENT_MENUMORE_RINGTONE :
				fragmentObj = new MenuMoreRingtoneFragment();
				break;

			case FRAGMENT_CONTACTS_SEARCH :
				fragmentObj = new ContactBookFragment(actionbar);
				break;

			// Terms and help both open HelpFragment, so getFragment(9, bar) and getFragment(6,
			// bar) return the same fragment type even though their icons differ.
			case FRAGMENT_MENUMORE_TERMS :
			case FRAGMENT_MENUMORE_HELP :
				fragmentObj = new HelpFragment(actionbar);
				break;

			case FRAGMENT_EMPTY :
			default :
				// Unknown ids such as 42 land here as well, so every call returns a non-null
				// fragment.
				fragmentObj = new EmptyFragment();
		}

		return fragmentObj;
	}
	
	/**
	 * Returns a drawable id, or 0 for FRAGMENT_EMPTY and unknown ids. Terms shares the info icon,
	 * so getFragmentIcon(9) gives R.drawable.ic_info while getFragmentIcon(6) gives
	 * R.drawable.ic_help.
	 */
	public static int getFragmentIcon(int id) {
		int resource = 0;
		
		switch(id) {
			case FRAGMENT_CALLLOG_DETAIL :
				resource = R.drawable.menu_calllog_focused;
				break;
				
			case FRAGMENT_CONTACT_DETAIL :
				resource = R.drawable.menu_contacts_focused;
				break;
				
			case FRAGMENT_MENUMORE_INFO :
			case FRAGMENT_MENUMORE_TERMS :
				resource = R.drawable.ic_info;
				break;

			case FRAGMENT_MENUMORE_SETTINGS :
				resource = R.drawable.ic_call_settings;
				break;

			case FRAGMENT_MENUMORE_SHARE :
				resource = R.drawable.ic_share;
				break;

			case FRAGMENT_MENUMORE_RINGTONE :
				resource = R.drawable.ic_ringtone;
				break;

			case FRAGMENT_MENUMORE_HELP :
				resource = R.drawable.ic_help;
				break;

			case FRAGMENT_CONTACTS_SEARCH :
				resource = R.drawable.ic_search;
				break;

			case FRAGMENT_EMPTY :
			default :
				resource = 0;
		}

		return resource;
	}
	
	/**
	 * Follows getFragmentIcon case for case but returns string resources. The contacts search id
	 * maps to an action string instead of a menu icon string, and 0 again comes back for empty and
	 * unknown ids.
	 */
	public static int getFragmentFontIcon(int id) {
		int resource = 0;
		
		switch(id) {
			case FRAGMENT_CALLLOG_DETAIL :
				resource = R.string.tabmenu_font_call_log;
				break;
				
			case FRAGMENT_CONTACT_DETAIL :
				resource = R.string.tabmenu_font_contact;
				break;
				
			case FRAGMENT_MENUMORE_INFO :
			case FRAGMENT_MENUMORE_TERMS :
				resource = R.string.menu_icon_info;
				break;

			case FRAGMENT_MENUMORE_SETTINGS :
				resource = R.string.menu_icon_settings;
				break;

			case FRAGMENT_MENUMORE_SHARE :
				resource = R.string.menu_icon_share;
				break;

			case FRAGMENT_MENUMORE_RINGTONE :
				resource = R.string.menu_icon_ringtone;
				break;

			case FRAGMENT_MENUMORE_HELP :
				resource = R.string.menu_icon_help;
				break;

			case FRAGMENT_CONTACTS_SEARCH :
				resource = R.string.action_font_search;
				break;

			case FRAGMENT_EMPTY :
			default :
				resource = 0;
		}

		return resource;
	}
}
