/*
 * Shows the settings section of the more menu as a preference list loaded from menu_more_settings.
 * It drops the call intercept entry when FeatureManager disables it and the 3G SIP entry on
 * devices without telephony. Each remaining top-level entry gets a click and a change listener
 * that only log the matching Csettings value and accept the event. onStart marks the screen as
 * foreground and rebuilds the list, onStop clears the flag, and onCreateView keeps one inflated
 * view per orientation.
 */
package com.ixsarix.uniphone.menu_more;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.actionbar.IActionbarFragment;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.platform.PlatformInfo;
import com.ixsarix.uniphone.screen.VisibilityHandler;

public class MenuMoreSettingsFragment extends PreferenceFragment implements IActionbarFragment {
	private static final String LOG_TAG = "MenuMoreActivity";

	private Preference.OnPreferenceChangeListener m_PreferenceChangeListener;
	private Preference.OnPreferenceClickListener m_PreferenceClickListener;
	private PreferenceScreen m_PreferenceRoot;
	private View m_myView;
	private int m_orientation = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView;
		int currentOrientation = getActivity().getResources().getConfiguration().orientation;
		// A new view is inflated on first use or after the orientation changes, for example from
		// portrait to landscape; otherwise the cached view is returned.
		if ( m_myView == null 			
				|| m_orientation != currentOrientation	){			
			myView = inflater.inflate( R.layout.fragment_menumore_settings, container, false);
			m_myView = myView;
			m_orientation = currentOrientation;
			HandleTitleView();
		}
		else{
			ViewGroup parent = (ViewGroup) m_myView.getParent();
			// A view with a parent cannot be added to another container, so the cached view is
			// detached first, unless the fragment manager already removed it.
			if (m_myView.getParent() != null) {
				parent.removeView(m_myView);
			}
			myView = m_myView;
		}

		return myView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}

	/**
	 * prepareMenu runs before the listeners are attached, so removed entries never receive them;
	 * only direct children of root get listeners.
	 */
	private void initializeViews() {
		addPreferencesFromResource(R.layout.menu_more_settings);
		m_PreferenceRoot = (PreferenceScreen) findPreference("root");
		prepareMenu();
		m_PreferenceClickListener = createPreferenceClickListener();
		m_PreferenceChangeListener = createPreferenceChangeListener();
		for (int i = 0; i < m_PreferenceRoot.getPreferenceCount(); i++) {
			Preference pref = m_PreferenceRoot.getPreference(i);
			pref.setOnPreferenceClickListener(m_PreferenceClickListener);
			pref.setOnPreferenceChangeListener(m_PreferenceChangeListener);
		}

	}
	
	private Preference.OnPreferenceChangeListener createPreferenceChangeListener(){
		return  new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object NewValue) {
				UniPhoneLog.i(LOG_TAG, "onPreferenceChange " + preference.getKey());
				// Keys are matched by prefix; each branch logs the current Csettings value for
				// that setting, and any other key is only logged by name.
				if( preference.getKey().startsWith("is_intercept_enabled")){
					UniPhoneLog.i(LOG_TAG, ""+Csettings.isInterceptEnabled());
				}
				else if( preference.getKey().startsWith("settings_sip_advanced_block_caller_id") ){
					UniPhoneLog.i(LOG_TAG, ""+Csettings.isCallerIdDeliveryBlocked());
				}
				else if( preference.getKey().startsWith("settings_sip_advanced_allow_3g_sip") ){
					UniPhoneLog.i(LOG_TAG, ""+Csettings.isPppEnabled());
				}
				
				// Returning true lets the preference accept and store the new value.
				return true;
			}
			
		};
	}
	
	private Preference.OnPreferenceClickListener createPreferenceClickListener(){
		return  new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				UniPhoneLog.i(LOG_TAG,
						"onPreferenceClick " + preference.getKey());
				if( preference.getKey().startsWith("is_intercept_enabled")){
					UniPhoneLog.i(LOG_TAG, ""+Csettings.isInterceptEnabled());
				}
				else if( preference.getKey().startsWith("settings_sip_advanced_block_caller_id") ){
					UniPhoneLog.i(LOG_TAG, ""+Csettings.isCallerIdDeliveryBlocked());
				}
				else if( preference.getKey().startsWith("settings_sip_advanced_allow_3g_sip") ){
					UniPhoneLog.i(LOG_TAG, ""+Csettings.isPppEnabled());
				}
				// The click counts as handled for every key.
				return true;
			}
			
		};
	}

	/**
	 * Returns false in every case; no condition is checked.
	 */
	public static boolean isSettingsMenuEmpty(){
		boolean result = false;
		
		return result;
	}

	@Override
	public void onStart() {
		// The foreground flag is set first, then the base start runs, then the list is cleared and
		// rebuilt so resource entries are not added twice.
		VisibilityHandler.setActivityIsInForeground(
				VisibilityHandler.MENU_MORE_SETTINGS_ACTIVITY, true);
		super.onStart();
		if(m_PreferenceRoot != null){
			m_PreferenceRoot.removeAll();
		}
		initializeViews();
		
	}
	
	@Override
	public void onStop() {
		VisibilityHandler.setActivityIsInForeground(
				VisibilityHandler.MENU_MORE_SETTINGS_ACTIVITY, false);
		super.onStop();
	}

	@Override
	public void OnFragmentVisibilityEnter() {
	}
	@Override
	public void OnFragmentVisibilityExit() {
	}

	@Override
	public void OnFragmentActionClick(View view) {
	}
	
	// Remove the entries for features this build or device does not support.
	private void prepareMenu(){
		// Needs m_PreferenceRoot to be set by initializeViews; each entry is looked up by key
		// under root before it is removed.
		if( FeatureManager.isCallInterceptEnabled() == false ){
			m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference("is_intercept_enabled"));
		}
		if( PlatformInfo.hasTelephonyFeature() == false ){
			m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference("settings_sip_advanced_allow_3g_sip"));
		}
	}

	/**
	 * Phones hide the title row entirely; tablets keep it, with the icon and title invisible in
	 * landscape and visible in portrait.
	 */
	private void HandleTitleView() {
		View icon = m_myView.findViewById(R.id.icon);
		View title = m_myView.findViewById(R.id.title);
		Resources res = getActivity().getResources();
		if (res.getBoolean(R.bool.IsTablet) == false) {
			View rv = m_myView.findViewById(R.id.PreferenceTitle);
			rv.setVisibility(View.GONE);
		} else if (m_orientation == Configuration.ORIENTATION_LANDSCAPE) {
			icon.setVisibility(View.INVISIBLE);
			title.setVisibility(View.INVISIBLE);
		} else {
			icon.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int currentOrientation = getActivity().getResources().getConfiguration().orientation;
		// Storing the orientation read from the activity lets a later onCreateView for the same
		// orientation reuse this adjusted view.
		m_orientation = currentOrientation;
		HandleTitleView();
	}
}
