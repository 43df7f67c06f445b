/*
 * Shows the info section of the more menu as a preference list whose entries either open a
 * help-style detail page through the IActionbar or expand an about panel inside the fragment's own
 * view. onCreateView keeps one inflated view per orientation, and when it inflates, UpdateViews
 * lays out the title row and fills in the version text. onStart rebuilds the preference list and
 * attaches the click listener to it. aboutState is shared by the click handler and UpdateViews, so
 * an expanded about panel stays expanded when the view is inflated again.
 */
package com.ixsarix.uniphone.menu_more;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsarix.uniphone.BuildInfoUtils;
import com.ixsarix.uniphone.DetailFragmentFactory;
import com.ixsarix.uniphone.HelpFragment;
import com.ixsarix.uniphone.ISelected;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.SplitFragment;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.actionbar.IActionbarFragment;

public class MenuMoreInfoFragment extends PreferenceFragment implements IActionbarFragment,
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String LOG_TAG = "MenuMoreInfoFragment";
	private Preference.OnPreferenceClickListener m_PreferenceClickListener;
	private PreferenceScreen m_PreferenceRoot;
	private Actionbar.TAB m_myTab;
	private View m_myView;
	private IActionbar UPActionbar;
	/**
	 * Whether the about panel is expanded; each click on an about entry flips it, and UpdateViews
	 * reapplies it to a new view.
	 */
	private boolean aboutState = false;
	/**
	 * Orientation the cached view was inflated or last updated for; onCreateView compares it with
	 * the current one.
	 */
	private int m_orientation = 0;

	// The fragment manager re-creates a fragment through its public no-argument constructor.
	public MenuMoreInfoFragment() {
		this(null);
	}

	/**
	 * UPActionbar is called in UpdateViews and in the click listener, so those paths need a
	 * non-null actionbar here; every detail fragment this screen opens goes to the MORE tab.
	 */
	public MenuMoreInfoFragment(IActionbar actionbar) {
		UPActionbar = actionbar;
		m_myTab = Actionbar.TAB.MORE;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View myView;
		int currentOrientation = getActivity().getResources()
				.getConfiguration().orientation;
		// Reuse needs a cached view with no pending layout request that was built for the current
		// orientation; rotating from portrait to landscape fails the last test and inflates a new
		// view.
		if (m_myView != null && !m_myView.isLayoutRequested()
				&& m_orientation == currentOrientation){
			// reuse the previously created view, detaching it from its old parent if it has one
			ViewGroup parent = (ViewGroup) m_myView
					.getParent();
			// A view that still has a parent cannot be added to another container, so the cached
			// view is detached first. The fragment manager may already have removed it.
			if (m_myView.getParent() != null) {
				parent.removeView(m_myView);
			}
			myView = m_myView;
		} else {
			myView = inflater.inflate(
					R.layout.fragment_menumore_info, container, false);
			// m_myView is set before UpdateViews because that method finds its child views through
			// it.
			m_myView = myView;
			m_orientation = currentOrientation;
			UpdateViews();
		}
		return myView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// addPreferencesFromResource adds to the existing screen, so clearing the old entries
		// first keeps each start from listing them twice.
		if(m_PreferenceRoot != null){
			m_PreferenceRoot.removeAll();
		}
		initializeViews();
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

	/**
	 * Loads the entries under the preference keyed root and gives each direct child the same click
	 * listener; entries nested deeper get none.
	 */
	private void initializeViews() {
		addPreferencesFromResource(R.layout.menu_more_info);
		m_PreferenceRoot = (PreferenceScreen) findPreference("root");
		m_PreferenceClickListener = createPreferenceClickListener();

		int pCount = m_PreferenceRoot.getPreferenceCount();
		for ( int i = 0; i < pCount; i++)
		{
			m_PreferenceRoot.getPreference(i).setOnPreferenceClickListener(
					m_PreferenceClickListener);
		}

	}
	
	private Preference.OnPreferenceClickListener createPreferenceClickListener(){
		return  new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				UniPhoneLog.i(LOG_TAG,
					"onPreferenceClick " + preference.getTitle());
			// Keys are matched by prefix in this order, and the first match wins. Help, faq and
			// feedback all open the help detail fragment and differ only in the page code stored
			// under internalwebpage, while terms opens its own fragment. Each branch then switches
			// the MORE tab's split view to the detail pane.
			if (preference.getKey().startsWith("help")) {
				Bundle bundle = new Bundle();
				bundle.putInt("internalwebpage",
						HelpFragment.InternalWebPage.HELP.getCode());
				UPActionbar.replaceVisibleDetailFragment(m_myTab,
						DetailFragmentFactory.FRAGMENT_MENUMORE_HELP, bundle);
				UPActionbar.setSplitState(SplitFragment.SPLITSTATE_DETAIL, m_myTab);
			} else if (preference.getKey().startsWith("faq")) {
				Bundle bundle = new Bundle();
				bundle.putInt("internalwebpage",
						HelpFragment.InternalWebPage.FAQ.getCode());
				UPActionbar.replaceVisibleDetailFragment(m_myTab,
						DetailFragmentFactory.FRAGMENT_MENUMORE_HELP, bundle);
				UPActionbar.setSplitState(SplitFragment.SPLITSTATE_DETAIL, m_myTab);
			} else if (preference.getKey().startsWith("feedback")) {
				Bundle bundle = new Bundle();
				bundle.putInt("internalwebpage",
						HelpFragment.InternalWebPage.FEEDBACK.getCode());
				UPActionbar.replaceVisibleDetailFragment(m_myTab,
						DetailFragmentFactory.FRAGMENT_MENUMORE_HELP, bundle);
				UPActionbar.setSplitState(SplitFragment.SPLITSTATE_DETAIL, m_myTab);
			} else if (preference.getKey().startsWith("terms")) {
				Bundle bundle = new Bundle();
				bundle.putInt("internalwebpage",
						HelpFragment.InternalWebPage.TERMS.getCode());
				UPActionbar.replaceVisibleDetailFragment(m_myTab,
						DetailFragmentFactory.FRAGMENT_MENUMORE_TERMS, bundle);
				UPActionbar.setSplitState(SplitFragment.SPLITSTATE_DETAIL, m_myTab);
			} else if (preference.getKey().startsWith("about")) {
				// The about entry toggles in place: a first click sets aboutState true, shows the
				// panel and hides the bottom line, and a second click reverses both. The
				// preference must implement ISelected, or the cast throws.
				aboutState = !aboutState;
				View about = m_myView.findViewById(R.id.about);
				View line = m_myView.findViewById(R.id.InfoBottomLine);
				ISelected listItem = (ISelected)preference;
				listItem.SetSelectState(aboutState);
				if(aboutState){
					about.setVisibility(View.VISIBLE);
					line.setVisibility(View.GONE);
				}
				else{
					about.setVisibility(View.GONE);
					line.setVisibility(View.VISIBLE);
				}
			}
				// Every click, including one on a key that matches no prefix, is reported as
				// handled.
				return true;
			}
			
		};
	}

	@SuppressLint("StringFormatMatches")
	private void UpdateViews() {
		View icon = m_myView.findViewById(R.id.icon);
		View title = m_myView.findViewById(R.id.title);
		// Phones hide the whole title row; tablets in landscape make the icon and title invisible
		// but keep their space, and tablets in portrait show both.
		if (UPActionbar.isTabletMode() == false) {
			View rv = m_myView.findViewById(R.id.PreferenceTitle);
			rv.setVisibility(View.GONE);
		} else if (m_orientation == Configuration.ORIENTATION_LANDSCAPE) {
			icon.setVisibility(View.INVISIBLE);
			title.setVisibility(View.INVISIBLE);
		} else {
			icon.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
		}
		TextView aboutTextView = (TextView) m_myView.findViewById(R.id.about_version);
		// The about text is a format string filled with the app name, the version and the build
		// date, in that order.
		String sDialogText = getString(R.string.about_dialog_text); 
		String sFormatedDialogText = String.format(sDialogText, 
			getString(R.string.app_name), 
			BuildInfoUtils.getAppVersion(),
			BuildInfoUtils.getAppBuildDate());
		aboutTextView.setText(sFormatedDialogText);
		View about = m_myView.findViewById(R.id.about);									
		View line = m_myView.findViewById(R.id.InfoBottomLine);
		// Reapplying aboutState keeps the panel expanded after a rotation inflates a new view.
		if(aboutState){
			about.setVisibility(View.VISIBLE);
			line.setVisibility(View.GONE);
		}
		else{
			about.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int currentOrientation = getActivity().getResources()
				.getConfiguration().orientation;
		// The orientation is read from the activity's resources; storing it here lets a later
		// onCreateView for the same orientation reuse this view instead of inflating again.
		m_orientation = currentOrientation;
		UpdateViews();
	}
}
