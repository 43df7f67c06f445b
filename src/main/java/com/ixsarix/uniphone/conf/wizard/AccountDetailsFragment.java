/*
 * Collects a phone number and activation code in one wizard step, checks them, writes SIP settings
 * derived from them through Csettings and brings the VoIP phone online, then reports success or
 * failure to the hosting WizardHandler. The continue button runs both checks and the connectivity
 * test, then calls applyAccountDetails. If the phone is already registered, that call first logs
 * out and waits. From then on, progress arrives only through handleBroadcast. A registration
 * failure with detail 2 while waiting for offline re-enters applyAccountDetails, any other
 * registration failure during an attempt restores the backed-up settings, and a ready status while
 * waiting for online completes the step. The validation state is static, so every instance of the
 * class shares it.
 */
package com.ixsarix.uniphone.conf.wizard;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.HelpFragment;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneSettings;
import com.ixsarix.uniphone.calllog.CallLogDatabaseHelper;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.jni.CnetworkManager;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;

public class AccountDetailsFragment extends Fragment implements View.OnFocusChangeListener, WizardFragmentInterface {

    private static final String LOG_TAG = "AccountDetailsFragment";
	/**
	 * Loaded in onCreate; validateTelephone depends on it, so it must exist before any validation
	 * runs.
	 */
	protected CustomerModule m_custom;

    /**
     * Progress of a login attempt. While waiting for user input, registration failures and ready
     * statuses are ignored. Offline means a logout was requested. Online means new settings were
     * written and a ready status is awaited.
     */
    protected static final int sm_nVALIDATION_STATE_WAITING_FOR_USER_INPUT = 0;
    protected static final int sm_nVALIDATION_STATE_WAITING_FOR_OFFLINE = 1;
    protected static final int sm_nVALIDATION_STATE_WAITING_FOR_ONLINE  = 2;

    /**
     * Used as the proxy only by the default customization branch in applyAccountDetails; both NOS
     * branches use an empty proxy.
     */
    private static final String sm_sDefaultSipProxy = "sip-proxy.example";
    /**
     * Prepended to the digits for both NOS customizations, e.g. number 291555 gives user name
     * 1290291555.
     */
    private static final String sm_sZonUserPrefix   = "1290";
    
    /**
     * The first two keys are shared by the saved-instance bundle and the service settings cache;
     * the reinitiate key is read from default SharedPreferences when the view is recreated.
     */
    protected static final String PHONENUMBER_BUNDLE_ID        = "PHONENUMBER";
    protected static final String ACTIVATIONCODE_BUNDLE_ID     = "ACTIVATIONCODE";
    protected static final String REINITIATE_BUNDLE_ID         = "REINITIATE";
    
    /**
     * Static, so the state survives view recreation while a broadcast is still awaited.
     */
    protected static int m_nValidationState  = sm_nVALIDATION_STATE_WAITING_FOR_USER_INPUT;
    private static boolean m_bReinitiate     = false;
	private Button m_continueButton;
	private EditText m_telephoneEditText;
	private EditText m_codeEditText;
	private TextView m_errorText;
	private TextView m_infoText;
	private Drawable m_ValidationError = null;
	/**
	 * Stops a second ready broadcast from completing the step twice; onStart clears it.
	 */
	private boolean m_bReceivedSuccess = false;
	/**
	 * Set once applyAccountDetails has written settings; cancel restores only when this is true.
	 */
	private boolean m_bSettingsUpdated = false;
	private boolean m_bIsInitialized = false;

	/**
	 * restoreSettings does nothing until a snapshot exists, so empty backup strings are never
	 * written back.
	 */
	private boolean m_bHasBackedup = false;
	private String m_sBackupSipProxy = "";
	private String m_sBackupSipUsername = "";
	private String m_sBackupSipPassword = "";
	private String m_sBackupSipAuthenticationUser = "";
	private String m_sBackupZonUserUrl = "";
	private WizardHandler wizardHandler;

    /**
     * Thirty seconds; the action reports service unavailable through the normal failure path.
     */
    private static final int REQUEST_TIMEOUT_MS = 30000;
    /**
     * A Handler built with no arguments binds to the looper of the thread constructing the
     * fragment, so the timeout action runs on that thread.
     */
    private final Handler m_requestTimeoutHandler = new Handler();
    private final Runnable m_requestTimeoutAction = new Runnable() {
        @Override
        public void run() {
            applyAccountDetailsFailure(R.string.error_service_unavailable);
        }
    };
    
    @Override
    public void onAttach(Activity activity) {
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	// Fails fast at attach time so later wizardHandler calls cannot hit a wrong host type.
        	wizardHandler = (WizardHandler) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement WizardHandler interface");
        }
        super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_custom = FeatureManager.getCustomizationModule(getActivity());
    }

    @Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		UniPhoneLog.v(LOG_TAG, "onCreate");
        View view = inflater.inflate(R.layout.account_details_activity, container, false);
        
        // A fresh creation asks the handler for the reinitiate flag; a recreation reads it from
        // default SharedPreferences, defaulting to false.
        if (savedInstanceState == null){
            m_bReinitiate = wizardHandler.isReinitiate();            
        }else{
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            m_bReinitiate = preferences.getBoolean(REINITIATE_BUNDLE_ID, false);
            UniPhoneLog.d(LOG_TAG, "Loaded reinitiate "+m_bReinitiate+" from memory.");
        }
        UniPhoneLog.d(LOG_TAG, "reinit is set to "+m_bReinitiate);
        
        // In reinitiate mode the current settings are snapshotted before anything changes, so
        // onPause can put them back.
        if (m_bReinitiate)
            backupSettings();
        
        m_ValidationError = view.getResources().getDrawable(R.drawable.validation_error);
        
        // Must run before the listeners are attached, because it assigns the fields they use.
        initializeViews(view,m_bReinitiate);
        m_telephoneEditText.setOnFocusChangeListener(AccountDetailsFragment.this);
        m_codeEditText.setOnFocusChangeListener(AccountDetailsFragment.this);

		m_continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks run before combining so each field gets its marker. When both fail,
				// validateCode writes last, so its message replaces the phone-number message.
				boolean bTelephoneValidated = validateTelephone();
				boolean bCodeValidated = validateCode();
				if (bCodeValidated && bTelephoneValidated) {
					m_errorText.setText("");
					// Without a usable connection no login is tried; the popup text depends on
					// whether PPP is enabled.
					if (hasInternetConnection()) {
						wizardHandler.showProgressDialog();
						// The progress dialog shown above is dismissed later by the success or
						// failure path, not here.
						applyAccountDetails();
					} else {
						if (Csettings.isPppEnabled()) {
							UiUtilities.popUpStringFromResources(getActivity(), R.string.phone_res_no_ip_address_mobile_data_allowed);
						} else {
							UiUtilities.popUpStringFromResources(getActivity(), R.string.phone_res_no_ip_address_mobile_data_disallowed);
						}
					}
				}
			}
		});

		m_infoText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = HelpFragment.getIntent(getActivity(), HelpFragment.InternalWebPage.GET_CODE);
    			intent.putExtra("getCode", true);
				startActivity(intent);
			}
		});

		// If the service is already bound, the fields are filled from its cache now; otherwise
		// onServiceConnected does it.
		if (wizardHandler.isServiceBound()) {
		    initialize();
		}
		
		return view;
	}
	
    @Override
    public void onServiceConnected(){
		initialize();
    }
    
    private void initialize() {
	    // Runs once per instance, so a later connection callback cannot overwrite what the user
	    // typed. The null checks cover a connection that arrives before the views exist.
	    if (!m_bIsInitialized) {
	    	m_bIsInitialized = true;
	        Bundle bundleCache = wizardHandler.getService().getSettingsCache();
	        if (bundleCache != null){
	            String phonenumber = bundleCache.getString(PHONENUMBER_BUNDLE_ID);
	            String activationcode = bundleCache.getString(ACTIVATIONCODE_BUNDLE_ID);
	            if (phonenumber != null && m_telephoneEditText != null)
	                m_telephoneEditText.setText(phonenumber);
	            if (activationcode != null && m_codeEditText != null)
	                m_codeEditText.setText(activationcode);
	        }
	    }
    }

    /**
     * Only WiFi counts unconditionally. Mobile data counts only with PPP enabled, and every other
     * status gives false.
     */
    protected boolean hasInternetConnection() {
		boolean bHasInternetConnection = false;
		switch (CnetworkManager.getConnectionStatus()) {
		case CnetworkManager.CONNECTION_STATUS_WIFI: bHasInternetConnection = true;
			break;
		case CnetworkManager.CONNECTION_STATUS_MOBILE_DATA:
			// Mobile data only counts when PPP is enabled
			if (Csettings.isPppEnabled()) {
				bHasInternetConnection = true;
			}
			break;
		default:
			break;
		}
		return bHasInternetConnection;
	}
    
	protected void cancel() {
        UniPhoneLog.d(LOG_TAG, "cancel()");
        if (m_bSettingsUpdated) {
            restoreSettings();
        }
	}
	
	/**
	 * Each call overwrites the previous snapshot. It is taken at reinitiate, before each apply and
	 * after success, so a restore returns to the latest of these.
	 */
	private void backupSettings() {
		UniPhoneLog.d(LOG_TAG, "backupSettings()");
		m_bHasBackedup = true;
		m_sBackupSipProxy = Csettings.getSipProxy();
		m_sBackupSipUsername = Csettings.getSipUserName();
		m_sBackupSipPassword = Csettings.getSipPassword();
		m_sBackupSipAuthenticationUser = Csettings.getSipAuthenticationUser();
		m_sBackupZonUserUrl = Csettings.getZonUserUrl();
	}
	
	private void restoreSettings() {
		UniPhoneLog.d(LOG_TAG, "restoreSettings()");
		if (m_bHasBackedup) {
			// Goes through setSipSettings, so transport mode, SRTP use and autostart are set by
			// customization rather than restored from the snapshot.
			setSipSettings(m_sBackupSipProxy, m_sBackupSipUsername, m_sBackupSipPassword, 
					       m_sBackupSipAuthenticationUser, m_sBackupZonUserUrl);
		}
	}
    
    private void initializeViews(View view, boolean abReinitialize) {
        m_continueButton = (Button) view.findViewById(R.id.continue_button);
        m_telephoneEditText = (EditText) view.findViewById(R.id.input_telephone_number);
        // Clears any validation marker left from an earlier view.
        m_telephoneEditText.setCompoundDrawables(null, null, null, null);
        m_codeEditText = (EditText) view.findViewById(R.id.input_code);
        m_codeEditText.setCompoundDrawables(null, null, null, null);
        m_errorText = (TextView) view.findViewById(R.id.error_text);
        m_errorText.setText("");
		m_infoText = (TextView) view.findViewById(R.id.link_get_code);
        // Reinitiate mode pre-fills the number and the current SIP password as the code.
        if (abReinitialize) {
            m_telephoneEditText.setText(Csettings.getSipNumber());
            m_codeEditText.setText(Csettings.getSipPassword());
        }
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    UniPhoneLog.d(LOG_TAG, "onSaveInstanceState");
		String phonenumber = null, activationcode = null;
		
		// Both fields may still be null if state is saved before the view is created.
		if (m_telephoneEditText != null)
    		phonenumber = getPhoneNumber();
    	if (m_codeEditText != null)
    	    activationcode = getActivationCode();
    	
    	if (phonenumber != null)
    	    outState.putString(PHONENUMBER_BUNDLE_ID, phonenumber);
    	if (activationcode != null)
    	    outState.putString(ACTIVATIONCODE_BUNDLE_ID, activationcode);
    	
    	// The bundle also goes to the service cache, which initialize reads after recreation and
    	// onPause empties when the activity finishes.
    	wizardHandler.getService().setSettingsCache(outState);

	    super.onSaveInstanceState(outState);
	}
    
    private boolean validateTelephone() {

        String sTelephone = getPhoneNumber();
        boolean bResult = true;
        // A result of 0 means valid; any other value is passed to setText as a string resource.
        int result = m_custom.ValidatePhoneNumber(sTelephone.toString());
		
		// An empty number counts as valid here; only a non-empty number with a non-zero result is
		// rejected.
		if (sTelephone.length() > 0 && result != 0) {
			m_telephoneEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, m_ValidationError, null);
			m_errorText.setText(result);
			bResult = false;
		} else {
			m_telephoneEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			m_errorText.setText("");
		}
		return bResult;
	}
    
    private boolean applyAccountDetails() {
        UniPhoneLog.d(LOG_TAG, "applyAccountDetails");
        // Snapshot before writing, so a failure or cancel can return to these values.
        backupSettings();   
        m_bSettingsUpdated = true;

        // A registered phone is logged out first; handleBroadcast calls this method again once the
        // logout is reported.
        if (Cphone.isVoipPhoneReady()){
            UniPhoneLog.d(LOG_TAG, "applyAccountDetails - VoipReady do Logout");
            m_nValidationState = sm_nVALIDATION_STATE_WAITING_FOR_OFFLINE;
            wizardHandler.getService().logOut();
        }
        else{
            UniPhoneLog.d(LOG_TAG, "applyAccountDetails trying to login");
            m_nValidationState = sm_nVALIDATION_STATE_WAITING_FOR_ONLINE;
            String sHomePhoneNumber  = getPhoneNumber();
            String sProxy            = "";
            String sUserName         = "";
            String sZonUserUrl       = "";
            
            // Example: number 292123 under NOS_PHONE gives user 1290292123, URL
            // 292123.provisioning-c.example and no proxy. The default branch gives the default
            // proxy, user 292123 and an empty URL.
            switch (FeatureManager.getCustomization()) {
				case NOS_PHONE:
	            	sProxy            = "";
	            	sUserName         = sm_sZonUserPrefix + sHomePhoneNumber;

	            	if(sHomePhoneNumber.startsWith("291")) {
	            		sZonUserUrl = sHomePhoneNumber+".provisioning-a.example";
	            	}
	            	else if(sHomePhoneNumber.startsWith("292") || sHomePhoneNumber.startsWith("295") || sHomePhoneNumber.startsWith("296")) {
	            		sZonUserUrl = sHomePhoneNumber+".provisioning-c.example";
	            	}
	            	else {
	            		sZonUserUrl = sHomePhoneNumber+".provisioning-b.example";
	            	}
					break;
				case NOS_SOFTPHONE:
	            	sProxy = "";
	            	sUserName = sm_sZonUserPrefix + sHomePhoneNumber;
	            	sZonUserUrl = sHomePhoneNumber +".provisioning-d.example";
					break;
				default:
	            	sProxy = sm_sDefaultSipProxy;
	            	sUserName = sHomePhoneNumber;
					sZonUserUrl = "";
					break;
			}

			// The activation code becomes the password, and the user name also serves as
			// authentication user. An explicit logIn happens only when the settings did not
			// change, and not in reinitiate mode.
			if ( !setSipSettings(sProxy, sUserName, getActivationCode(), sUserName, sZonUserUrl) && !m_bReinitiate) {
				wizardHandler.getService().logIn();
			}

			// Runs whether or not logIn was called above.
			Cphone.reinitialize(true);
			Cphone.enableVoip(true, true);
        }

        // Always true; the click handler ignores the result.
        return true;
    }
    
    /**
     * The return value is computed before anything is written. Only the proxy, user,
     * authentication user and password are compared, so a changed URL alone still returns false.
     */
    private boolean setSipSettings(String asProxy, String asUsername, String asPassword, String asAuthenticationUser, String asZonUserUrl) {
        UniPhoneLog.d(LOG_TAG, "setSipSettings");
        boolean bSettingsMonitorWillLogin = true;

        // Unchanged settings will not trigger a login by the settings monitor
        if ( Csettings.getSipProxy().equals(asProxy) &&
             Csettings.getSipAuthenticationUser().equals(asAuthenticationUser) &&
             Csettings.getSipUserName().equals(asUsername) &&
             Csettings.getSipPassword().equals(asPassword) ) {
            bSettingsMonitorWillLogin = false;
        }
        // NOS builds set the URL with automatic transport and SRTP. Others use UDP with SRTP
        // disabled and leave the URL untouched.
        if (FeatureManager.isNosCustomized()) {
            Csettings.setZonUserUrl(asZonUserUrl);
            Csettings.setTransportMode(UniPhoneSettings.eTransportModeAuto);
            Csettings.setTransportSRTPUse(UniPhoneSettings.eTransportSRTPUseAuto);
        } else {
            Csettings.setTransportMode(UniPhoneSettings.eTransportModeUdp);
            Csettings.setTransportSRTPUse(UniPhoneSettings.eTransportSRTPUseDisabled);
        }
	    Csettings.setSipProxy(asProxy);
	    Csettings.setSipAuthenticationUser(asAuthenticationUser);
	    Csettings.setSipUser(asUsername);
	    Csettings.setSipPassword(asPassword);
   	    Csettings.setAutostart(true);
        return bSettingsMonitorWillLogin;
    }
    
    private void applyAccountDetailsSucceded() {
        // Snapshotting the new settings means a later restoreSettings, such as in onPause during
        // reinitiate, keeps them instead of the old account.
        backupSettings();   
        m_bReceivedSuccess = true;            
        // Back to waiting for user input, so a later start of this step waits for new input.
        m_nValidationState = sm_nVALIDATION_STATE_WAITING_FOR_USER_INPUT;

        wizardHandler.dismissProgressDialog();
        wizardHandler.wizardStepCompletedSuccessfully();
        // The internal call log is cleared after a new account is accepted.
        if (FeatureManager.useInternalCallLog()) {
            CallLogDatabaseHelper.getInstance(getActivity()).clearDatabase();
        }
    }
    
    private void applyAccountDetailsFailure(int anErrorCode) {
        // VoIP is turned off, and resetting the state makes later broadcasts for this attempt
        // ignored.
        Cphone.enableVoip(false, false);
        
        m_nValidationState = sm_nVALIDATION_STATE_WAITING_FOR_USER_INPUT;
    	// update the info text to indicate that the phone number or code is not valid
        UniPhoneLog.d(LOG_TAG, "applyAccountDetailsFailure: " + anErrorCode);
        wizardHandler.dismissProgressDialog();
        m_errorText.setText(anErrorCode);
        m_telephoneEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, m_ValidationError, null);
        m_codeEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, m_ValidationError, null);
        // Writes back the snapshot taken in applyAccountDetails; VoIP stays disabled.
        restoreSettings();
    }
    
    @Override
    public void onStart() 
    {
        UniPhoneLog.v(LOG_TAG, "onStart");
        super.onStart();
        // Lets each start of the step complete once.
        m_bReceivedSuccess = false;
    }

    @Override
    public void onPause()
    {
        UniPhoneLog.v(LOG_TAG, "onPause");
        super.onPause();
        // When the activity is finishing, the cached entries are dropped so the next wizard run
        // starts empty.
        if (getActivity().isFinishing()){
            Bundle bundleCache = wizardHandler.getService().getSettingsCache();
            if (bundleCache != null){
                bundleCache.remove(PHONENUMBER_BUNDLE_ID);
                bundleCache.remove(ACTIVATIONCODE_BUNDLE_ID);
                wizardHandler.getService().setSettingsCache(bundleCache);
            }
        }

        // In reinitiate mode, pausing reapplies the latest snapshot and restarts VoIP if it is not
        // ready.
        if (m_bReinitiate) {
            restoreSettings();
            if (!Cphone.isVoipPhoneReady()) {
                Cphone.reinitialize(true);
                Cphone.enableVoip(true, true);
            }
        }
    }

    private boolean validateCode() {
        String sCode = getActivationCode();
        boolean bResult = true;
        
        // Only emptiness is checked; because the value is trimmed, a code of spaces fails.
        if (sCode.length() <= 0) {
            m_codeEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, m_ValidationError, null);
            m_errorText.setText(R.string.error_access_code_validation);
            bResult = false;
        } else {
            m_codeEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        return bResult;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each field is checked when it loses focus, not while typing.
        if (!hasFocus) {
            if (v.getId() == m_telephoneEditText.getId()) {
                validateTelephone();
            } else if (v.getId() == m_codeEditText.getId()) {
                validateCode();
            }
        }
    }
    
    protected String getActivationCode(){
        return m_codeEditText.getText().toString().trim();
    }

    protected String getPhoneNumber(){
        // Keeps digits only, e.g. "+351 291-555" becomes 351291555.
        return m_telephoneEditText.getText().toString().replaceAll("[^0-9]", "");
    }
    
    protected void removeRequestTimeout() {
        // Any exception from removal is ignored.
        try {
            m_requestTimeoutHandler.removeCallbacks(m_requestTimeoutAction);
        } catch (Exception e) {
        }
    }

    protected void startRequestTimeout() {
        // Removing first keeps at most one pending timeout and restarts the thirty seconds.
        removeRequestTimeout();
        m_requestTimeoutHandler.postDelayed(m_requestTimeoutAction, REQUEST_TIMEOUT_MS);
    }

	@Override
	public void handleBroadcast(Intent intent) {
		UniPhoneLog.d(LOG_TAG, "Received intent: "+intent.getAction());
        if (intent.getAction().equals("com.ixsarix.uniphone.VOIP_REGISTRATION_FAILED")) {
            // Both extras default to -1 when absent, which never matches the detail check below.
            int nPhoneResult    = intent.getIntExtra("phoneResult", -1);
            int nResultDetails  = intent.getIntExtra("resultDetails", -1);
            UniPhoneLog.d(LOG_TAG, "Registartion failed: "+nResultDetails+" \t"+nPhoneResult);

            if (m_nValidationState == sm_nVALIDATION_STATE_WAITING_FOR_OFFLINE && nResultDetails == 2) {
                // Logged out; now log in again with the new settings
                UniPhoneLog.d(LOG_TAG, "Validationstate waiting for online");
                m_nValidationState = sm_nVALIDATION_STATE_WAITING_FOR_ONLINE;
                // The phone is no longer ready, so this call takes the settings-writing branch and
                // sets the online state again itself.
                applyAccountDetails();
            }else if (m_nValidationState != sm_nVALIDATION_STATE_WAITING_FOR_USER_INPUT){
                // Any other failure during an attempt ends it with the wrong-access-code message.
                applyAccountDetailsFailure(R.string.error_wrong_access_code);
            }
        }else if (intent.getAction().equals("com.ixsarix.uniphone.IDLE_PHONE_STATUS") || intent.getAction().equals("com.ixsarix.uniphone.CALLS_IDLE")) {
            boolean bVoipPhoneReady = intent.getBooleanExtra("voipPhoneReady", false);
            UniPhoneLog.d(LOG_TAG, "VoipPhoneReady: "+bVoipPhoneReady+" ValidationState: "+m_nValidationState);
            // Either status action counts. The step completes only when the extra reports ready,
            // the state is online and no success was handled since onStart.
            if (!m_bReceivedSuccess && (bVoipPhoneReady && m_nValidationState == sm_nVALIDATION_STATE_WAITING_FOR_ONLINE)) {
                applyAccountDetailsSucceded();
            }
        }
	}
}
