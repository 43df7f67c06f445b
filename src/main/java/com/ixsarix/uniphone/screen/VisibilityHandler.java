/*
 * Tracks which UniPhone screens are visible in one static bitmask shared by all instances, and
 * uses that state to bring the app's tab activity to the front or to send its task back.
 * Activities report their own visibility through setActivityIsInForeground. The tab activity,
 * phone view and service are handed in through the setters, and the service must be set before
 * bringUniPhoneToForeground, which starts activities through it. When asked to remember,
 * bringUniPhoneToForeground records whether it raised the app itself.
 * sendUniPhoneToBackgroundAccordingPreviousVisibilityState later sends the task back only in that
 * case, and only once.
 */
package com.ixsarix.uniphone.screen;

import android.content.Intent;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.phone.PhoneViewInterface;

public class VisibilityHandler
{
	// Constants defining the UniPhone's activities
	public static final int PHONE_VIEW_ACTIVITY							= 0x00000001;
	public static final int BUDDY_LIST_ACTIVITY							= 0x00000002;
	public static final int CHAT_ACTIVITY								= 0x00000004;
	public static final int QUERY_DIALING_LINE_ACTIVITY					= 0x00000008;
	public static final int HELP_ACTIVITY								= 0x00000010;
	public static final int USER_PREFERENCES_ACTIVITY					= 0x00000020;
	public static final int CONFIG_WIZARD_ONE							= 0x00000040;
	public static final int CONFIG_WIZARD_TWO							= 0x00000080;
	public static final int CONFIG_WIZARD_THREE							= 0x00000100;
	public static final int INTERNAL_CALL_LOG_ACTIVITY					= 0x00000200;
	public static final int INTERNAL_CALL_LOG_DETAILS_ACTIVITY			= 0x00000400;
	public static final int INTERNAL_CONTACT_BOOK_ACTIVITY				= 0x00000800;
	public static final int INTERNAL_CONTACT_DETAILS_ACTIVITY			= 0x00001000;
	public static final int MENU_MORE_ACTIVITY							= 0x00002000;
	public static final int MENU_MORE_INFO_ACTIVITY						= 0x00004000;
	public static final int MENU_MORE_RINGTONE_ACTIVITY					= 0x00008000;
	public static final int MENU_MORE_SETTINGS_ACTIVITY					= 0x00010000;
	public static final int MENU_MORE_SHARE_ACTIVITY					= 0x00020000;
	public static final int MENU_MORE_DEBUG_ACTIVITY					= 0x00040000;

	private static final int NOT_VISIBLE = 0;

	private static final String LOG_TAG = "VisibilityHandler";

	/**
	 * Bitmask of the activities currently in the foreground, where 0 means none; it is static, so
	 * every instance and the static methods see the same state.
	 */
	private static int s_nUniPhoneActivitiesVisibilityState				= NOT_VISIBLE;

	/**
	 * Set when a remembered call to bringUniPhoneToForeground raised the app itself, and cleared
	 * once the app has been sent back.
	 */
	private boolean m_bSendUniPhoneToBackground							= false;
	private UniPhoneService m_Service									= null;
	private UniPhoneMainTabActivity m_TabActivity						= null;
	private PhoneViewInterface m_PhoneView								= null;

	public VisibilityHandler()
	{

	}

	public void setTabsView(UniPhoneMainTabActivity aTabsView)
	{
		m_TabActivity = aTabsView;
	}
	
	public void setPhoneView(PhoneViewInterface aPhoneView)
	{
		m_PhoneView = aPhoneView;
	}
	
	public void setService(UniPhoneService aService)
	{
		m_Service = aService;
	}

	public static boolean isUniPhoneInForeground()
	{
		// Only an exact match excludes the query dialing line: a state of 0x8 alone gives false,
		// but 0x9 (phone view plus that activity) gives true.
		boolean bResult = (NOT_VISIBLE != s_nUniPhoneActivitiesVisibilityState
				&& QUERY_DIALING_LINE_ACTIVITY != s_nUniPhoneActivitiesVisibilityState) ? true : false;
		return bResult;
	}

	public static void setActivityIsInForeground(int naActivity, boolean baIsInForeground)
	{
		// update the UniPhone activities visibility state
		UniPhoneLog.v(LOG_TAG, "Setting visibility state: " + baIsInForeground + " for activity: " + naActivity);

		// A value with several bits sets or clears all of them together, and clearing a bit that
		// is not set leaves the state unchanged.
		if (baIsInForeground)
		{
			// set state for that new activity
			s_nUniPhoneActivitiesVisibilityState |= naActivity;
		}
		else
		{
			// remove state for that new activity
			s_nUniPhoneActivitiesVisibilityState &= ~naActivity;
		}

		UniPhoneLog.v(LOG_TAG, "Visibility state is now: " + Integer.toBinaryString(s_nUniPhoneActivitiesVisibilityState));
	}

	public void bringUniPhoneToForeground(boolean baRememberPreviousVisibilityState)
	{
		UniPhoneLog.d(LOG_TAG, "bringUniPhoneToForeground: " + baRememberPreviousVisibilityState);

		boolean bUniPhoneWasAutomaticallyBroughtToForeground = false;
		
		boolean bUniPhoneIsInForeground = isUniPhoneInForeground();

		// The cases are tried in order and only the first match runs; the first three count as
		// raising the app, and the fourth does not.
		if (null == m_TabActivity)
		{
			Intent bringUniPhoneToForeground = null;
			bringUniPhoneToForeground = new Intent(m_Service, UniPhoneMainTabActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because starting an activity from a
			// non-Activity class (such as UniPhoneService) needs that flag:
			bringUniPhoneToForeground.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_Service.startActivity(bringUniPhoneToForeground);
			bUniPhoneWasAutomaticallyBroughtToForeground = true;
			UniPhoneLog.d(LOG_TAG, "create tabs view");
		}
		else if (null == m_PhoneView)
		{
			// The tab activity exists but no phone view is registered, so the keypad tab is
			// selected instead of starting an activity.
			m_TabActivity.UPActionbar.setSelectedNavigationItem(Actionbar.TAB.KEYPAD);
			bUniPhoneWasAutomaticallyBroughtToForeground = true;
			UniPhoneLog.d(LOG_TAG, "create phone view activity");
		}
		else if (!bUniPhoneIsInForeground)
		{
			final Intent bringUniPhoneCallsToFront = new Intent(m_Service, UniPhoneMainTabActivity.class);
			// The app has no visible screen: the tab activity is started with NEW_TASK so that the
			// task holding it comes to the front.
			bringUniPhoneCallsToFront.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			bringUniPhoneCallsToFront.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_Service.startActivity(bringUniPhoneCallsToFront);
			bUniPhoneWasAutomaticallyBroughtToForeground = true;
			UniPhoneLog.d(LOG_TAG, "show uniphone");
		}
		else if ((s_nUniPhoneActivitiesVisibilityState & PHONE_VIEW_ACTIVITY) != PHONE_VIEW_ACTIVITY)
		{
			final Intent bringUniPhoneCallsToFront = new Intent(m_Service, UniPhoneMainTabActivity.class);
			bringUniPhoneCallsToFront.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_Service.startActivity(bringUniPhoneCallsToFront);
		}
		
		// Only the first remembered raise is recorded: once the flag is true, later calls cannot
		// clear it until the app is sent back.
		if (baRememberPreviousVisibilityState && !m_bSendUniPhoneToBackground)
		{
			m_bSendUniPhoneToBackground = bUniPhoneWasAutomaticallyBroughtToForeground;
		}
	}

	public void sendUniPhoneToBackground()
	{
		if (null != m_TabActivity)
		{
			UniPhoneLog.d(LOG_TAG, "Send UniPhone to background");
			// Passing true moves the task back even when the tab activity is not the root of its
			// task.
			m_TabActivity.moveTaskToBack(true);
		}
	}

	public void sendUniPhoneToBackgroundAccordingPreviousVisibilityState()
	{
		if (m_bSendUniPhoneToBackground)
		{
			sendUniPhoneToBackground();
			// The flag is reset so that one remembered raise causes at most one send to the
			// background.
			m_bSendUniPhoneToBackground = false;
		}
	}

	public boolean setCurrentTab(Actionbar.TAB naNewTab)
	{
		// False tells the caller that no tab activity is registered, so no tab was selected.
		boolean bResult = false;

		if (null != m_TabActivity)
		{
			m_TabActivity.UPActionbar.setSelectedNavigationItem(naNewTab);
			bResult = true;
		}

		return bResult;
	}
}
