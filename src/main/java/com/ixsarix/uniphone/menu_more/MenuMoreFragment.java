/*
 * Builds the "More" tab menu as a preference list. Entries are pruned by feature flags and
 * Csettings, kept in step with VoIP settings and a home-country status text, and clicks are sent
 * to the phone service, to detail fragments in the action bar, or to other activities. onStart
 * fetches the service and rebuilds the list through initializeViews, which inflates the resource,
 * attaches one shared click listener and prunes entries in prepareMenu. onResume runs updateGUI,
 * which adds or drops the conditional rows, fills values, and registers the Wi-Fi receiver and the
 * preference listener. onPause unregisters both, and between these calls setting changes and Wi-Fi
 * broadcasts refresh the checkboxes and status text.
 */
package com.ixsarix.uniphone.menu_more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsarix.uniphone.DetailFragmentFactory;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.HelpFragment;
import com.ixsarix.uniphone.ISelected;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.SplitFragment;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.actionbar.IActionbarFragment;
import com.ixsarix.uniphone.conf.wizard.ConfigurationWizardActivity;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.UniPhoneServiceProvider;
import com.ixsarix.uniphone.platform.PlatformInfo;
import com.ixsarix.uniphone.screen.VisibilityHandler;
import com.ixsarix.uniphone.widgets.IconCheckboxPreference;

/**
 * The three IActionbarFragment callbacks at the end are empty. The change listener is registered
 * at the end of updateGUI and removed in onPause, so it is active only while resumed.
 */
public class MenuMoreFragment extends PreferenceFragment implements IActionbarFragment, SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String LOG_TAG = "MenuMoreFragment";

    /**
     * Keys of entries in the menu_more_preferences resource. The click listener matches them with
     * startsWith in a fixed order, so an entry whose key starts with none of them, such as the
     * home-country or 3G rows, is only highlighted when clicked.
     */
    private static final String KEY_ACTIVATE = "activate";
    private static final String KEY_INCOMING_CALLS = "incoming_calls";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_HELP = "help";

    private static final String KEY_EXIT = "exit";
    private static final String KEY_DEBUG = "debug";
    private static final String KEY_SHARE = "share";
    private static final String KEY_INFO = "info";
    private static final String KEY_ROOT = "root";
    private static final String KEY_SETTINGS = "settings_menu";
    private static final String KEY_APP_SETTINGS = "app_settings" ;
    private static final String KEY_RINGTONE ="ringtone";

    /**
     * Assigned in initializeViews and null before the first onStart, which is why onPause checks
     * it.
     */
    private SharedPreferences m_DefaultSharedPrefs;
    /**
     * The screen under key "root" that all entries hang from. onStart and updateGUI empty it with
     * removeAll before initializeViews inflates the menu again.
     */
    private PreferenceScreen m_PreferenceRoot;
    private Preference.OnPreferenceClickListener m_PreferenceClickListener;
    /**
     * The entry currently highlighted. Only entries implementing ISelected can be stored here.
     */
    private ISelected m_selectedPreference;
    /**
     * The view is cached across onCreateView calls together with the orientation it was inflated
     * for. The field starting at 0 does not matter, because a null view always forces inflation.
     */
    private View m_myView;
    private int m_orientation = 0;
    /**
     * Replaced each time updateGUI registers a receiver, so onPause unregisters the instance
     * registered most recently.
     */
    private WifiStateListener m_WifiStateListener;
    /**
     * Taken from the provider in onStart or lazily on a click. While it is null, activation clicks
     * skip the service calls and updateGUI leaves the home-country row untouched.
     */
    private UniPhoneService service;
    /**
     * Set by the two-argument constructor or, after the no-argument one, from the host activity in
     * onActivityCreated.
     */
    private IActionbar UPActionbar;
    private UniPhoneServiceProvider provider;
    /**
     * The tab whose detail pane every click opens, replaces or closes.
     */
    private Actionbar.TAB m_myTab = Actionbar.TAB.MORE;

    /**
     * Leaves UPActionbar and provider null. onActivityCreated fills them before onStart uses
     * provider.
     */
    public MenuMoreFragment() {
    }
    public MenuMoreFragment(IActionbar aUPActionbar, UniPhoneServiceProvider provider) {
        super();
        UPActionbar = aUPActionbar;
        this.provider = provider;

    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fallback for the no-argument constructor. The host must be a UniPhoneMainTabActivity,
        // which is cast here and also serves as the service provider.
        if (UPActionbar == null) {
            UniPhoneMainTabActivity activity = (UniPhoneMainTabActivity) getActivity();
            UPActionbar = activity.UPActionbar;
            provider = activity;
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int newOrientation = getActivity().getResources().getConfiguration().orientation;
        // A View can have only one parent, so a cached view still attached to its old container is
        // detached before being returned again; one the fragment manager already removed has no
        // parent. A change of orientation instead inflates a new layout so the matching resources
        // are used.
        if (m_myView != null && m_orientation == newOrientation) {
            if (m_myView.getParent() != null) {
                ((ViewGroup) m_myView.getParent()).removeView(m_myView);
            }
        } else {
            // attachToRoot is false, so the fragment manager adds the returned view to the
            // container itself.
            m_myView = inflater.inflate(R.layout.fragment_menumore, container, false);
            m_orientation = newOrientation;
        }
        return m_myView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*********************************************************************************************
     * The following are used to configure the Preference view
     *********************************************************************************************/

    /**
     * This method is called from onStart() and updateGUI() and adds in the menu selections
     * along with listeners.
     */
    private void initializeViews() {
        addPreferencesFromResource(R.layout.menu_more_preferences);

        // This receiver is not registered here. updateGUI creates and registers the one that
        // onPause later unregisters.
        if( FeatureManager.useInHomeCountry() ) {
            m_WifiStateListener = new WifiStateListener();
        }
        m_DefaultSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Looked up after inflation, because the resource supplies the root screen that the later
        // steps edit.
        m_PreferenceRoot = (PreferenceScreen) findPreference(KEY_ROOT);
        m_PreferenceClickListener = createPreferenceClickListener();

        // Only direct children of the root get the shared click listener and become selectable.
        // Nested entries are not visited.
        m_PreferenceRoot.setSelectable(true);
        for (int i = 0; i < m_PreferenceRoot.getPreferenceCount(); i++) {
            Preference pref = m_PreferenceRoot.getPreference(i);
            pref.setOnPreferenceClickListener(m_PreferenceClickListener);
            pref.setSelectable(true);

        }

        // Pruning runs after the loop, so entries it removes have already been given the listener.
        prepareMenu();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guarded by the same feature flag as registration, so no unregister is attempted when
        // updateGUI registered nothing.
        if (m_WifiStateListener != null && FeatureManager.useInHomeCountry()) {
            getActivity().unregisterReceiver(m_WifiStateListener);
        }
        if (m_DefaultSharedPrefs != null) {
            m_DefaultSharedPrefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so settings changed while the menu was hidden are reapplied and
        // the listeners registered again.
        updateGUI();
    }

    public void updateGUI() {
        // Only one of these branches runs per call. An entry that Csettings no longer allows is
        // removed directly. When an entry is absent but a setting now allows one (and the feature
        // flag or device offers it, as prepareMenu asks), the whole menu is cleared and rebuilt
        // through initializeViews, which also reapplies prepareMenu.
        if(m_PreferenceRoot.findPreference("settings_sip_advanced_use_in_home_country") != null
                && !Csettings.isAllowOnLocal()) {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference
                    ("settings_sip_advanced_use_in_home_country"));
        } else if(m_PreferenceRoot.findPreference("settings_sip_advanced_allow_3g_sip") != null
                && !Csettings.isAllowOnRadio()) {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference
                    ("settings_sip_advanced_allow_3g_sip"));
        } else if( (m_PreferenceRoot.findPreference("settings_sip_advanced_allow_3g_sip") == null
                && Csettings.isAllowOnRadio() && PlatformInfo.hasTelephonyFeature()
                ) ||
                (m_PreferenceRoot.findPreference("settings_sip_advanced_use_in_home_country") == null
                && Csettings.isAllowOnLocal() && FeatureManager.useInHomeCountry()
                        )
                ) {
            m_PreferenceRoot.removeAll();
            initializeViews();
        }

        // Registers a fresh receiver for network state changes on every call. onPause removes it,
        // so each resume and pause pair stays balanced.
        if( FeatureManager.useInHomeCountry() ) {
            UniPhoneLog.i("MenuMoreActivity", "Start listening to WiFi changes");
            m_WifiStateListener = new WifiStateListener();
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            getActivity().registerReceiver(m_WifiStateListener, filter);
            // Until the service is bound its home-country handler is not at hand, and the row
            // stays as inflated.
            if(m_PreferenceRoot.findPreference("settings_sip_advanced_use_in_home_country") != null && service != null) {
                // Whether the network location provider is on decides if the home-country row can
                // be toggled. If it is off, the row is disabled and carries the disabled summary.
                boolean bLocationProviderEnabled = service.getHomeCountryHandler().isNetworkProviderEnabled();
                IconCheckboxPreference useInHomeCountryPreference =
                        (IconCheckboxPreference) m_PreferenceRoot.findPreference
                                ("settings_sip_advanced_use_in_home_country");
                // The title format receives the country name, or the generic text while no country
                // is selected.
                useInHomeCountryPreference.setTitle(String.format(getString(R.string.menu_more_subsettings_homecountry_title), getHomeCountryName()));
                useInHomeCountryPreference.setEnabled(bLocationProviderEnabled);
                if (bLocationProviderEnabled) {
                    useInHomeCountryPreference.setStatusText(null);

                } else
                    useInHomeCountryPreference.setStatusText(getResources().getString(
                            R.string.menu_more_subsettings_homecountry_disabled_summary));
            }
        }

        // Values are written before the listener is registered, so these programmatic checkbox
        // updates happen while the fragment is not listening.
        populateMenuOptions();
        m_DefaultSharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences aSharedPreferences, String aKey) {
        // Keys are matched by prefix. For example, "is_voip_login_enabled" does not start with
        // "is_voip_enabled", so it reaches only the second block.
        if(aKey.startsWith("is_voip_enabled")) {
            CheckBoxPreference activatePreference = (CheckBoxPreference) findPreference(KEY_ACTIVATE);
            if (activatePreference != null) {
                activatePreference.setChecked(Csettings.isVoipEnabled());
            }
        }

        if(aKey.startsWith("is_voip_login_enabled")) {
            CheckBoxPreference incomingCallsPrefrence = (CheckBoxPreference) findPreference(KEY_INCOMING_CALLS);
            if (incomingCallsPrefrence != null) {
                incomingCallsPrefrence.setChecked(Csettings.isVoipLoginEnabled());
            }
        }

        // A change of login state updates both the incoming-calls checkbox above and the status
        // text here.
        if (FeatureManager.useInHomeCountry() && (aKey.startsWith("key_home_country_status")
                || aKey.startsWith("voip_is_ready") ||
                aKey.startsWith("is_voip_login_enabled"))) {
            UniPhoneLog.i(LOG_TAG, "Preference changed: " + aKey);
            // A status of -1 makes getStatusString return null, which clears the status text.
            int row = Csettings.getHomeCountryStatus();
            // The status text goes on the incoming-calls entry. That entry exists only when
            // calling without registration is enabled, and otherwise the null check skips it.
            IconCheckboxPreference activatePreference = (IconCheckboxPreference) findPreference(KEY_INCOMING_CALLS);
            if (activatePreference != null) {
                String statusStr = getStatusString(row);
                activatePreference.setStatusText(statusStr);
            }
        }
    }

    /**
     * aRow is a row of both registration arrays, or -1 before the first status (no text then). The
     * success text is formatted with the app name only. The failure text is formatted with the app
     * name and the selected home-country name.
     */
    private String getStatusString(int aRow) {
        String statusStr;
        if (aRow < 0) {
            return null;
        }
        UniPhoneLog.i("MenuMoreActivity", "Current row:" + aRow + " voipPhoneReady:" + Csettings.getVoipIsReady());
        // The readiness flag chooses the array. For example, row 2 while ready takes the third
        // success entry formatted with the app name, and while not ready the third failure entry
        // with the app name and country.
        if(Csettings.getVoipIsReady()) {
            statusStr = String.format(getResources().getStringArray(R.array.home_country_registration_success)[aRow], getString(R.string.app_name));
        } else {
            statusStr = String.format(getResources().getStringArray(R.array.home_country_registration_fail)[aRow], getString(R.string.app_name),
                    getHomeCountryName());
        }
        return statusStr;
    }

    /**
     * The chosen home country's name, or "your home country" while none is chosen (selection -1).
     */
    private String getHomeCountryName() {
        int selection = Csettings.getHomeCountrySelection();
        if (selection < 0) {
            return getString(R.string.in_your_home_country_when_not_yet_selected);
        }
        // A selection of 0 or more indexes straight into in_set_home_country, so it must be within
        // that array.
        return getResources().getStringArray(R.array.in_set_home_country)[selection];
    }

    /**
     * this method populates the menu with data stored in the Csettings and Preferences
     * from the Android OS
     */
    private void populateMenuOptions() {
        // Mirrors prepareMenu. This mode keeps only the incoming-calls entry, and the other mode
        // keeps only the activate entry.
        if(FeatureManager.isCallingWithoutRegistrationEnabled()) {
            IconCheckboxPreference incomingCallsPrefrence = (IconCheckboxPreference) findPreference(KEY_INCOMING_CALLS);
            if (incomingCallsPrefrence != null) {
                    incomingCallsPrefrence.setChecked(Csettings.isVoipLoginEnabled());
                if(FeatureManager.useInHomeCountry()) {
                    String statusStr = getStatusString(Csettings.getHomeCountryStatus());

                    incomingCallsPrefrence.setStatusText(statusStr);
                }
            }
        }
        else {
            CheckBoxPreference activatePreference = (CheckBoxPreference) findPreference(KEY_ACTIVATE);
            if (activatePreference != null) {
                activatePreference.setChecked(Csettings.isVoipEnabled());
            }
        }
    }

    /**
     * This method removes menu entries based on feature manager properties
     */
    private void prepareMenu() {
        // Exactly one of the activate and incoming-calls entries survives, based on the same flag
        // populateMenuOptions reads.
        if(FeatureManager.isCallingWithoutRegistrationEnabled()) {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference(KEY_ACTIVATE));
        }
        else {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference(KEY_INCOMING_CALLS));
        }
        if (!FeatureManager.isInviteFriendsEnabled()) {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference(KEY_SHARE));
        }

        if (FeatureManager.isConfigureWizard() || FeatureManager.isProvisioningWizard()) {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference(KEY_APP_SETTINGS));
        }

        //The account entry is only shown for configure wizard apps
        if (!FeatureManager.isConfigureWizard()) {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference(KEY_ACCOUNT));
        }

        if (!FeatureManager.isExitEnabled()) {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference(KEY_EXIT));
        }

        if (!FeatureManager.isDebugMenu()) {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference(KEY_DEBUG));
        }

        // The same conditions updateGUI uses to drop or restore these two rows, so a rebuild there
        // and this pruning agree.
        if(!FeatureManager.useInHomeCountry() || !Csettings.isAllowOnLocal()) {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference
                    ("settings_sip_advanced_use_in_home_country"));
        }

        if(!Csettings.isAllowOnRadio() || !PlatformInfo.hasTelephonyFeature()) {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference("settings_sip_advanced_allow_3g_sip"));
        }

        // The settings entry is hidden when the settings fragment reports it has nothing to show.
        if (MenuMoreSettingsFragment.isSettingsMenuEmpty()) {
            m_PreferenceRoot.removePreference(m_PreferenceRoot.findPreference(KEY_SETTINGS));
        }
    }

    private Preference.OnPreferenceClickListener createPreferenceClickListener() {
        Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                UniPhoneLog.i(LOG_TAG, "onPreferenceClick " + preference.getTitle());

                // onStart may have run before the service was available, so each click retries the
                // lookup.
                if (service == null) {
                    service = provider.getService();
                }
                // Highlighting happens before dispatch, so the clicked entry is marked even when
                // the branch opens another activity.
                SetPreferenceSelection(preference);
                // Toggles activation against the current Csettings value: enabled calls
                // activationDisabled, disabled calls activationEnabled. The detail pane is closed
                // first.
                if (preference.getKey().startsWith(KEY_ACTIVATE)) {
                    UPActionbar.removeVisibleDetailFragment(m_myTab);
                    if (service != null) {
                        if (Csettings.isVoipEnabled()) {
                            service.activationDisabled();
                        } else {
                            service.activationEnabled();
                        }
                    }
                } else if (preference.getKey().startsWith(KEY_INCOMING_CALLS)) {
                    UPActionbar.removeVisibleDetailFragment(m_myTab);
                    if (service != null) {
                        if (Csettings.isVoipLoginEnabled()) {
                            service.activationDisabled();
                        } else {
                            service.activationEnabled();
                        }
                    }
                } else if (preference.getKey().startsWith(KEY_EXIT)) {
                    // Native phone shutdown starts at once. After 500 ms the service is stopped,
                    // CloseGUI is set when a service is held, and the host activity finishes.
                    Cphone.phoneUninitialize();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), UniPhoneService.class);
                            getActivity().stopService(intent);
                            if(service != null) {
                                service.CloseGUI = true;
                            }
                            getActivity().finish();
                        }
                    }, 500L);

                } else if (preference.getKey().startsWith(KEY_ACCOUNT)) {
                    UPActionbar.removeVisibleDetailFragment(m_myTab);
                    Intent intent = new Intent(getActivity(), ConfigurationWizardActivity.class);
                    // Tells the wizard it is being reopened for an existing setup rather than a
                    // first run.
                    intent.putExtra("reinitialize", true);
                    startActivity(intent);
                } else if (preference.getKey().startsWith(KEY_APP_SETTINGS)) {
                    // The app settings and settings menu entries open the same detail fragment.
                    UPActionbar.replaceVisibleDetailFragment(m_myTab, DetailFragmentFactory.FRAGMENT_MENUMORE_SETTINGS, null);

                } else if (preference.getKey().startsWith(KEY_RINGTONE)) {
                    // Each of these entries swaps the detail pane of this tab for its own fragment
                    // type and passes no arguments.
                    UPActionbar.replaceVisibleDetailFragment(m_myTab, DetailFragmentFactory.FRAGMENT_MENUMORE_RINGTONE, null);
                } else if (preference.getKey().startsWith(KEY_SETTINGS)) {
                    UPActionbar.replaceVisibleDetailFragment(m_myTab, DetailFragmentFactory.FRAGMENT_MENUMORE_SETTINGS, null );

                } else if (preference.getKey().startsWith(KEY_SHARE)) {
                    UPActionbar.replaceVisibleDetailFragment(m_myTab, DetailFragmentFactory.FRAGMENT_MENUMORE_SHARE, null);
                }
                else if (preference.getKey().startsWith(KEY_HELP)) {
                    // Help alone passes arguments, the HELP page code under "internalwebpage", and
                    // then moves the split view to its detail state.
                    Bundle args = new Bundle();
                    args.putInt("internalwebpage", HelpFragment.InternalWebPage.HELP.getCode());
                    UPActionbar.replaceVisibleDetailFragment(m_myTab, DetailFragmentFactory.FRAGMENT_MENUMORE_HELP, args);
                    UPActionbar.setSplitState(SplitFragment.SPLITSTATE_DETAIL, m_myTab);
                } else if (preference.getKey().startsWith(KEY_INFO)) {
                    UPActionbar.replaceVisibleDetailFragment(m_myTab, DetailFragmentFactory.FRAGMENT_MENUMORE_INFO, null);
                } else if (preference.getKey().startsWith(KEY_DEBUG)) {
                    // Debug options open in a separate activity, so any detail fragment is closed
                    // first.
                    UPActionbar.removeVisibleDetailFragment(m_myTab);
                    Intent intent = new Intent(getActivity(), MenuMoreDebugActivity.class);
                    startActivity(intent);
                }
                // Always reports the click as handled, including for keys that matched no branch.
                return true;
            }
        };
        return listener;
    }

    /**
     * Clears the old highlight and then sets the new one. An entry that is not ISelected throws
     * ClassCastException, which is logged; the old entry then stays stored but unhighlighted.
     */
    private void SetPreferenceSelection(Preference pref) {
        try {
            if (m_selectedPreference != null) {
                m_selectedPreference.SetSelectState(false);
            }
            m_selectedPreference = (ISelected) pref;
            m_selectedPreference.SetSelectState(true);
        } catch (Exception ex) {
            UniPhoneLog.e(LOG_TAG, ex.getMessage());
        }
    }

    /*********************************************************************************************
     * The following are the setters / overrides that control the activity behavior of this class
     *********************************************************************************************/

    @Override
    public void onStart() {
        // The same flag, MENU_MORE_ACTIVITY, is set here and cleared in onStop, so foreground state
        // follows this fragment's start and stop.
        VisibilityHandler.setActivityIsInForeground(VisibilityHandler.MENU_MORE_ACTIVITY, true);
        // The service is fetched before the rebuild, so a later updateGUI can use it for the
        // home-country row.
        super.onStart();
        service = provider.getService();

        // Null on the first start, when initializeViews has not yet located the root.
        if (m_PreferenceRoot != null) {
            m_PreferenceRoot.removeAll();
        }
        initializeViews();
    }

    @Override
    public void onStop() {
        // Clears the flag set in onStart before the superclass stops.
        VisibilityHandler.setActivityIsInForeground(VisibilityHandler.MENU_MORE_ACTIVITY, false);
        super.onStop();
    }

    /**
     * No action is needed when the action bar reports this fragment gaining or losing visibility,
     * or a click on its action.
     */
    @Override
    public void OnFragmentVisibilityEnter() {

    }

    @Override
    public void OnFragmentVisibilityExit() {

    }

    @Override
    public void OnFragmentActionClick(View aView) {

    }

    /**
     * Registered only while resumed with the home-country feature on. Any network state change
     * refreshes the checkbox and the home-country status text.
     */
    private class WifiStateListener extends BroadcastReceiver {

        public WifiStateListener() { }

        @Override
        public void onReceive(Context aContext, Intent aIntent) {

            UniPhoneLog.i("MenuMoreActivity", "Received wifi connection change");
            // Runs on the main thread, as receivers registered through the activity do, so it may
            // update preferences directly.
            populateMenuOptions();
        }
    }
}
