package com.ixsarix.uniphone;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.customized.Elisa_Module;
import com.ixsarix.uniphone.customized.NOS_Softphone_Module;
import com.ixsarix.uniphone.customized.NOS_Telephone_Module;
import com.ixsarix.uniphone.customized.Polkomtel_Module;
import com.ixsarix.uniphone.customized.Tele2Plus46_Module;
import com.ixsarix.uniphone.customized.Tele2_Module;
import com.ixsarix.uniphone.customized.ZZ_Module;
import com.ixsarix.uniphone.platform.PlatformInfo;
import com.ixsarix.uniphone.platform.PlatformPreferences;

/**
 * @description IxsaRix UniPhone Java feature manager interface. This class is
 *              used for returning booleans that determine if features are
 *              enabled or not
 */
public class FeatureManager {

	static private String LOG_TAG = "FeatureManager";
	
	// Predefined operators
	private static final int NOS_PHONE=1;
	/**
	 * These values are the integers read from the customization resource and must equal the
	 * matching eCustomization codes.
	 */
	private static final int TELE2_PLUS46=2;
	private static final int TELE2_PHONE=3;
	private static final int ZZ_PHONE=4;
	private static final int PILDYK_PHONE=5;
	private static final int NOS_SOFTPHONE=6;
	private static final int ELISA_CLOUDCALL=7;
	private static final int POLKOMTEL_WIFICALLINGPLUS=8;

	/* Always listen for telephony service state changes. This would detect airplane mode changes */
	private static boolean s_bAlwaysListenForTelephonyServiceState = false;

	/* Automatic reinitialize */
	private static boolean s_bAutomaticReinitializeEnabled = false;
	
	/* Call routing */
	private static boolean s_bCallRoutingEnabled = false;
	/* Call transfer */
	private static boolean s_bCallTransferEnabled = false;
	/* Dual Mode */
	private static boolean s_bDualModeEnabled = false;
	/* Multiple VoIP Calls */
	private static boolean s_bMultipleVoipCallsEnabled = false;
	/* Always show Multiple VoIP Calls GUI */
	private static boolean s_bAlwaysMultipleVoipCallsView = false;

	/* Exit option */
	private static boolean s_bExitEnabled = false;
	
	/* Enable file logging */
	private static boolean s_bFileLogEnabled = false;
	
	/* Hotspot */
	private static boolean s_bHotspotEnabled = false;
	/* Ice settings */
	private static boolean s_bIceSettingEnabled = false;
	/* Invite friends option */
	private static boolean s_bInviteFriendsEnabled = false;
	/* Call intercept option */
	private static boolean s_bCallInterceptEnabled = false;
	/* Mobile data option */
	private static boolean s_bShowMobileDataOption = false;
	/* Debuggable build option */
	private static boolean s_bIsDebugBuild = false;
	/* Debug menu option */
	private static boolean s_bIsDebugMenu = false;
	/* Layout settings */
	private static boolean s_bLayoutSettingsEnabled = false;
	/* Notification Settings */
	private static boolean s_bNotificationsSettingsEnabled = false;
	/* OMA RCS */
	private static boolean s_bRcsEnabled = false;
	/* SMS over IP */
	private static boolean s_bSmsOverIpEnabled = false;
	/* Signal Strength Changes */
	private static boolean s_bSignalStrengthChangesEnabled = false;
	/* Terms link in About Screen */
	private static boolean s_bTermsEnabled = false;
	/* TURN Settings */
	private static boolean s_bTurnSettingsEnabled = false;
	/* Use the voicemail button */
	private static boolean s_bUseVoicemailButton = false;
    /* Use the add contact button */
    private static boolean s_bUseAddContactButton = false;
	/* Use the call home button */
	private static boolean s_bUseCallHomeButton = false;
	/* Use the test call button */
	private static boolean s_bUseTestCallButton = false;
	/* Use configuration wizard */
	private static boolean s_bUseConfigurationWizard = false;
	/* Use internal CallLog */
	private static boolean s_bUseInternalCallLog = false;
	/* Use contact button in internal CallLog */
	private static boolean s_bUseContactButtonInInternalCallLog = false;
	/* Use contactbook filters */
	private static boolean s_bUseContactBookFilters = false;
	/* Use native screenblanker */
	private static boolean s_bUseNativeScreenBlanker = false;
	/* Use provisioning wizard */
	private static boolean s_bUseProvisioningWizard = false;
	private static boolean s_bProvisioningWizardShowWelcomPage = false;
	/* Use calling_without_registration */
	private static boolean s_bIsCallingWithoutRegistrationEnabled = false;
	/* Use secureStorage for passwords and keys */
	private static boolean s_bUseSecureStorageforPasswords = false;
	/* Always use telephone number for home country. */
	private static boolean s_bUseInHomeCountry = false;
	/* VCC */
	private static boolean s_bVccEnabled = false;
	/* Show contact image and name when answered call */
	private static boolean s_bViewContactImageInCall = false;
	/**
	 * This stays -1 until initialize reads the log_level integer resource.
	 */
	private static int s_nLogLevel = -1;
    /* G 729 Codec */
    private static boolean s_bUseG729 = false;
    /* AMR Codec */
    private static boolean s_bUseAMR = false;
	/* OpenSSL */
    private static boolean s_bUseOpenSSL = false;
	/* Stop service if voip is disabled */
    private static boolean s_bStopServiceIfVoipIsDisabled = false;
    /* NQI */
	private static boolean s_bIsNqiBeepEnabled = false;
	
	private static boolean s_bInitialized = false;
	/**
	 * The default 0 decodes to IXSARIX_UNIPHONE until the resource is read.
	 */
	private static int s_nCustomization = 0;
	private static boolean s_bIsTabUi = false;
    /**
     * This is null until initialize picks the module for s_nCustomization.
     */
    private static CustomerModule s_Custom = null;
	
	public static boolean alwaysListenForTelephonyServiceState() {checkInitialized(0);return s_bAlwaysListenForTelephonyServiceState;}
	
	/**
	 * Initialize FeatureManager.
	 * 
	 */
	public static void initialize(Context  aContext) {
		Log.d(LOG_TAG, "Initialization of featuremanager!");
		// Only the first call reads resources. Later calls log a warning and keep the values and
		// the module from the first context.
		if(s_bInitialized) {
			Log.w(LOG_TAG, "Initialization of featuremanager called multiple times!");
		} else {

			// Every feature value comes from app resources, so each product variant sets its
			// features through its own resource values, not through code.
			Resources resources = aContext.getResources();

			s_bAlwaysListenForTelephonyServiceState = resources.getBoolean(R.bool.always_listen_for_telephony_service_state);

			s_bAutomaticReinitializeEnabled = resources.getBoolean(R.bool.automatic_reinitialize_enabled);
			
			s_bUseNativeScreenBlanker = resources.getBoolean(R.bool.use_native_screenblanker);

            s_bRcsEnabled = resources.getBoolean(R.bool.enable_rcs);

            s_bSmsOverIpEnabled = resources.getBoolean(R.bool.enable_sms_over_ip);

			s_bLayoutSettingsEnabled = resources.getBoolean(R.bool.enable_layout_settings);

			s_bNotificationsSettingsEnabled = resources.getBoolean(R.bool.enable_notification_settings);

			s_bIceSettingEnabled = resources.getBoolean(R.bool.enable_ice_setting);

            s_bTurnSettingsEnabled = resources.getBoolean(R.bool.enable_turn_settings);

			s_bHotspotEnabled = resources.getBoolean(R.bool.enable_hotspot);

			s_bDualModeEnabled = resources.getBoolean(R.bool.enable_dual_mode);

            s_bMultipleVoipCallsEnabled = resources.getBoolean(R.bool.enable_multiple_voip_calls);

            s_bAlwaysMultipleVoipCallsView = resources.getBoolean(R.bool.allways_multiple_voip_callview);

			s_bVccEnabled = resources.getBoolean(R.bool.enable_vcc);

            s_bCallRoutingEnabled = resources.getBoolean(R.bool.enable_call_routing);

            s_bCallTransferEnabled = resources.getBoolean(R.bool.enable_call_transfer);

			s_bExitEnabled = resources.getBoolean(R.bool.enable_exit_option);

			s_bInviteFriendsEnabled = resources.getBoolean(R.bool.enable_invite_friends_option);

			s_bCallInterceptEnabled = resources.getBoolean(R.bool.enable_call_intercept_option);

			s_bShowMobileDataOption = resources.getBoolean(R.bool.show_allow_mobiledata_option);

			s_bTermsEnabled = resources.getBoolean(R.bool.enable_terms_option);

            s_bFileLogEnabled = resources.getBoolean(R.bool.enable_file_log);

            s_nLogLevel = resources.getInteger(R.integer.log_level);
            
            PackageInfo packageInfo = null;

            try {

            	// Only applicationInfo.flags is used from the result, to detect a debuggable
            	// build.
            	packageInfo = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();			
			} 
 
            // If the package lookup fails, packageInfo stays null and the build counts as
            // non-debuggable.
            s_bIsDebugBuild = false;

            if( packageInfo!=null ) {
            	int flag = packageInfo.applicationInfo.flags;
            	// FLAG_DEBUGGABLE is the application's debuggable flag, read from the installed
            	// package rather than from a resource.
            	if( (flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ) {
            		s_bIsDebugBuild = true;
            	}
            }

            s_bIsDebugMenu = resources.getBoolean(R.bool.debug_menu);    
            
			s_bUseProvisioningWizard = resources.getBoolean(R.bool.prov_wiz_provisioning);
			
			s_bProvisioningWizardShowWelcomPage = resources.getBoolean(R.bool.prov_wiz_provisioning_show_welcomePage);
			
			s_bUseConfigurationWizard = resources.getBoolean(R.bool.configuration_wizard);
			
            s_bUseInternalCallLog = resources.getBoolean(R.bool.internal_calllog);
            
            s_bUseContactButtonInInternalCallLog = resources.getBoolean(R.bool.internal_calllog_use_contactsbutton);
	
            s_bUseContactBookFilters = resources.getBoolean(R.bool.internal_contact_book_filters);
            
            s_bUseVoicemailButton = resources.getBoolean(R.bool.voicemail_button);

            s_bUseAddContactButton = resources.getBoolean(R.bool.add_contact_button);
	
            s_bUseCallHomeButton = resources.getBoolean(R.bool.call_home_button);

			s_bUseTestCallButton = resources.getBoolean(R.bool.test_call_button);
			
            s_bIsCallingWithoutRegistrationEnabled = resources.getBoolean(R.bool.calling_without_registration_enabled);
            
            s_bUseSecureStorageforPasswords = resources.getBoolean(R.bool.use_secure_storage_for_passwords);

            s_bUseInHomeCountry = resources.getBoolean(R.bool.use_in_home_country);

            s_bUseG729 = resources.getBoolean(R.bool.use_g729);

            s_bUseAMR = resources.getBoolean(R.bool.use_amr);

        	s_bUseOpenSSL = resources.getBoolean(R.bool.use_openssl);

        	s_bViewContactImageInCall = resources.getBoolean(R.bool.view_contact_image_in_call);

            s_bStopServiceIfVoipIsDisabled = resources.getBoolean(R.bool.stop_service_if_voip_is_disabled);
 
            s_bSignalStrengthChangesEnabled = resources.getBoolean(R.bool.signal_strength_changes_enabled);
            
            s_bIsNqiBeepEnabled = resources.getBoolean(R.bool.nqi_beep_enabled);

            s_nCustomization = resources.getInteger(R.integer.customization);

            s_bIsTabUi = resources.getBoolean(R.bool.tabui);
            
            
			// The flag is set before the customization module is built, so any getter called while
			// the module is being constructed sees the values loaded above and logs no "not
			// initialized" error.
			s_bInitialized = true;
			
			
		    // ----------------------------------------------
		    // Init customization module 
		    // (after all static variables are set)
		    switch (s_nCustomization) {
		    case NOS_PHONE:
		    	s_Custom = new NOS_Telephone_Module(aContext);
		        break;
		    case NOS_SOFTPHONE:
		        s_Custom = new NOS_Softphone_Module(aContext);
		        break;
		    case TELE2_PLUS46:
		    	s_Custom = new Tele2Plus46_Module(aContext);
		        break;
		    // TELE2_PHONE and PILDYK_PHONE share one module. They can be told apart only through
		    // isTele2PhoneCustomized and isPildykPhoneCustomized.
		    case TELE2_PHONE:
		    case PILDYK_PHONE:
		        s_Custom = new Tele2_Module(aContext);
		        break;
		    case ZZ_PHONE:
		        s_Custom = new ZZ_Module(aContext);
		        break;
		    case ELISA_CLOUDCALL:
		        s_Custom = new Elisa_Module(aContext);
		        break;
		    case POLKOMTEL_WIFICALLINGPLUS:
		        s_Custom = new Polkomtel_Module(aContext);
		        break;
            // Code 0 and any value outside 1..8 get the base CustomerModule, so s_Custom is never
            // null after initialize.
            default:
            	// Use default customization module
            	s_Custom = new CustomerModule(aContext);
            	break;
            			
		    }
	
		}
	}
   
	/**
	 * This only logs and never throws, so a getter called before initialize still returns the
	 * field default: false for flags, -1 for the log level, 0 for the customization. The getter's
	 * number is added to the error so the log shows which getter was called too early.
	 */
	private static void checkInitialized(int naGetterNumber) {
        if(!s_bInitialized) {
            Log.e(LOG_TAG, "FeatureManager used but not initialized! "+naGetterNumber);
        }
	}
	
	public static boolean isAutomaticReinitializeEnabled() {
		checkInitialized(1);
		return s_bAutomaticReinitializeEnabled;
	}
	
	public static boolean isCallInterceptEnabled() {
		checkInitialized(2);
		// The resource flag is combined with platform support, so a customization cannot enable
		// call intercept on a platform that lacks it.
		return s_bCallInterceptEnabled
				&& PlatformPreferences.isCallInterceptSupported();
	}
	
	/**
	 * Should we show the "Allow calls over mobile data" option in Call Settings?
	 * @return true if the option is visible
	 */
	public static boolean showMobileDataOption() {
		checkInitialized(2);
		// The option is shown only on devices with telephony, because calls over mobile data need
		// a cellular connection.
		return s_bShowMobileDataOption
				&& PlatformInfo.hasTelephonyFeature();
	}
	/**
	 * Is call routing enabled
	 * @return
	 */
	public static boolean isCallRoutingEnabled() {
		checkInitialized(3);
		return s_bCallRoutingEnabled;
	}
	/**
	 * Is call transfer enabled
	 * @return
	 */
	public static boolean isCallTransferEnabled() {
		checkInitialized(4);
		return s_bCallTransferEnabled;
	}
	/**
	 * Is Dual Mode enabled
	 * @return
	 */
	public static boolean isDualModeEnabled() {
		checkInitialized(5);
		return s_bDualModeEnabled;
	}

	/**
	 * Is this a debuggable build
	 * @return
	 */
	public static boolean isDebugBuild() {
		checkInitialized(6);
		return s_bIsDebugBuild;
	}

    /**
     * Is Debug menu enabled
     * @return
     */
    public static boolean isDebugMenu() {
        checkInitialized(7);
        // A debuggable build always shows the debug menu, whatever the debug_menu resource says.
        return s_bIsDebugMenu || isDebugBuild();
    }

	/**
	 * Is exit option enabled
	 * @return
	 */
	public static boolean isExitEnabled() {		
		checkInitialized(8);
		return s_bExitEnabled;
	}
	/**
	 * Is file logging enabled
	 * @return
	 */
	public static boolean isFileLogEnabled() {
		// This reads the flag without the initialization check, so it returns false without
		// logging an error if called before initialize.
		return s_bFileLogEnabled;
	}

	/**
	 * Is hotspot capability enabled
	 * @return
	 */
	public static boolean isHotspotEnabled() {
		checkInitialized(10);
		return s_bHotspotEnabled;
	}
	/**
	 * Is ICE setting enabled
	 * @return
	 */
	public static boolean isIceSettingEnabled() {
		checkInitialized(11);
		return s_bIceSettingEnabled;
	}
	/**
	 * Is invite friends option enabled
	 * @return
	 */
	public static boolean isInviteFriendsEnabled() {
		checkInitialized(12);
		return s_bInviteFriendsEnabled;
	}
	public static boolean isLayoutSettingsEnabled() {
		checkInitialized(13);
		return s_bLayoutSettingsEnabled;
	}
	public static boolean isMultipleVoipCallsEnabled() {
		checkInitialized(14);
		// Both the multiple-calls feature and its always-shown view depend on the same platform
		// support check.
		return s_bMultipleVoipCallsEnabled
				&& PlatformPreferences.isMultipleVoipCallsSupported();
	}
	public static boolean isAlwaysMultipleVoipCallsViewEnabled() {
		checkInitialized(50);
		return s_bAlwaysMultipleVoipCallsView
				&& PlatformPreferences.isMultipleVoipCallsSupported();
	}
	public static boolean isNotificationSettingsEnabled() {
		checkInitialized(15);
		return s_bNotificationsSettingsEnabled;
	}
	
	/**
	 * This follows the dual mode setting and has no resource of its own.
	 */
	public static boolean isQueryDialingLineForAllCallsEnabled() {
		return isDualModeEnabled();
	}
	
	public static boolean isRcsEnabled() {
		checkInitialized(16);
		return s_bRcsEnabled;
	}
	
	public static boolean isSmsOverIpEnabled() {
		checkInitialized(17);
		return s_bSmsOverIpEnabled;
	}
	
	public static boolean isSignalStrengthChangesEnabled() {
		checkInitialized(18);
		return s_bSignalStrengthChangesEnabled;
	}

	public static boolean isTermsEnabled() {
		checkInitialized(19);
		return s_bTermsEnabled;
	}

	public static boolean isTurnSettingsEnabled() {
		checkInitialized(20);
		return s_bTurnSettingsEnabled;
	}

	public static boolean isVccEnabled() {
		checkInitialized(21);
		// VCC counts as enabled only when dual mode is also enabled. Turning dual mode off hides
		// VCC even if enable_vcc is true.
		return s_bVccEnabled && isDualModeEnabled();
	}
	/**
	 * No initialization check is made here. The value is -1 until initialize reads the log_level
	 * integer.
	 */
	public static int logLevel() {
		return s_nLogLevel;
	}
	
    public static boolean stopServiceIfVoipIsDisabled() {
		checkInitialized(22);
		return s_bStopServiceIfVoipIsDisabled;
    }	
	
	public static boolean useNativeScreenBlanker() {
		checkInitialized(23);
		return s_bUseNativeScreenBlanker;
	} 
	
	
	public static boolean isProvisioningWizard() {
		checkInitialized(24);
		return s_bUseProvisioningWizard;
	}
	
	public static boolean showProvisioningWizardWelcomePage() {
		checkInitialized(24);
		return s_bProvisioningWizardShowWelcomPage;
	}

    public static boolean isConfigureWizard() {

        checkInitialized(25);

		return s_bUseConfigurationWizard;
	}
	
	public static boolean useInternalCallLog() {
        checkInitialized(26);
		return s_bUseInternalCallLog;
	}
	
	public static boolean useContactButtonInInternalCallLog() {
        checkInitialized(27);
		return s_bUseContactButtonInInternalCallLog;
	}
    
	public static boolean useContactBookFilters() {
        checkInitialized(28);
		return s_bUseContactBookFilters;
	} 
	
	/**
	 * This returns false before initialize without logging an error, unlike the other button
	 * getters.
	 */
	public static boolean useVoiceMailButton() {
		return s_bUseVoicemailButton;
	}

	public static boolean useCallHomeButton() {
        checkInitialized(29);
		return s_bUseCallHomeButton;
	}

	public static boolean useInHomeCountry() {
        checkInitialized(30);
		return s_bUseInHomeCountry;
	}

	public static boolean useG729() {
        checkInitialized(31);
		return s_bUseG729;
	}

	public static boolean useAMR() {
        checkInitialized(32);
		return s_bUseAMR;
	}

	public static boolean useOpenSSL() {
        checkInitialized(33);
		return s_bUseOpenSSL;
	}

	public static boolean useTestCallButton() {
        checkInitialized(34);
        return s_bUseTestCallButton;
    }
	
	/**
	 * Global flag that controls the display of contact names and images
	 * during a call.
	 * @return
	 */
	public static boolean viewContactImageInCall() {
		checkInitialized(35);
        return s_bViewContactImageInCall;
	}
	
	public static boolean isNqiBeepEnabled() {
		checkInitialized(36);
		return s_bIsNqiBeepEnabled;
	}
	
	public static boolean isCallingWithoutRegistrationEnabled() {
	    checkInitialized(37);
	    return s_bIsCallingWithoutRegistrationEnabled;
	}
	
	/**
	 * Should we store passwords and keys in platform secure storage?
	 * @return true if the platform should use secure storage
	 */
	public static boolean useSecureStorageforPasswords() {
	    checkInitialized(38);
	    return s_bUseSecureStorageforPasswords;
	}
	
	
	/**
	 * Get the customization mode
	 *
	 * @return Customization
	 */
	public static eCustomization getCustomization() {
		checkInitialized(39);
		return eCustomization.getCustomizationFromCode(s_nCustomization);
	}
	
    /**
     * Get required customization module
     *
     * @param  aContext Context of the application
     * @return CustomerModule
     */
	public static CustomerModule getCustomizationModule(Context aContext) {
	    // The context argument is not used. This returns null before initialize has run, and the
	    // getter does not log the missing initialization.
	    return s_Custom;
	}
	

	/**
	 * Is IxsaRix UniPhone customized mobity client
	 * 
	 * @return
	 */
	public static boolean isIxsaRixUniPhoneCustomized() {
		checkInitialized(40);
	    // This is also true for an unrecognised customization code, because decoding maps unknown
	    // codes to IXSARIX_UNIPHONE.
	    return (eCustomization.getCustomizationFromCode(s_nCustomization) == eCustomization.IXSARIX_UNIPHONE);
	}	


	/**
	 * Is NOS customized mobity client
	 * 
	 * @return
	 */
	public static boolean isNosCustomized() {
		checkInitialized(41);
		eCustomization customization = eCustomization.getCustomizationFromCode(s_nCustomization);
	    // Both NOS variants, codes 1 and 6, count as NOS.
	    return ((customization == eCustomization.NOS_PHONE) ||
	    		(customization == eCustomization.NOS_SOFTPHONE));
	}	
	
	/**
	 * Is NOS Softphone customized mobity client
	 * 
	 * @return
	 */
	public static boolean isNosSoftphoneCustomized() {
		checkInitialized(42);
	    return (eCustomization.getCustomizationFromCode(s_nCustomization) == eCustomization.NOS_SOFTPHONE);
	}	
	
	public static boolean isNosTelephoneCustomized() {
		checkInitialized(43);
	    return (eCustomization.getCustomizationFromCode(s_nCustomization) == eCustomization.NOS_PHONE);
	}	
	
	/**
	 * Is Tele2 customized mobity client
	 * 
	 * @return
	 */
	public static boolean isTele2Customized() {
	    // This is true for any of the four codes 2, 3, 4 and 5. Each helper runs its own
	    // initialization check, so an early call logs up to four errors.
	    return (isTele2Plus46Customized() ||
	    		isTele2PhoneCustomized() || 
	    		isZzPhoneCustomized() ||
	    		isPildykPhoneCustomized());
	}	
	
	/**
	 * Is Tele2 Plus46 customized mobity client
	 * 
	 * @return
	 */
	public static boolean isTele2Plus46Customized() {
		checkInitialized(44);
	    return (eCustomization.getCustomizationFromCode(s_nCustomization) == eCustomization.TELE2_PLUS46);
	}	
	
	/**
	 * Is Tele2Phone customized mobity client
	 * 
	 * @return
	 */
	public static boolean isTele2PhoneCustomized() {
		checkInitialized(45);
	    return (eCustomization.getCustomizationFromCode(s_nCustomization) == eCustomization.TELE2_PHONE);
	}	


	public static boolean isZzPhoneCustomized() {
		checkInitialized(46);
	    return (eCustomization.getCustomizationFromCode(s_nCustomization) == eCustomization.ZZ_PHONE);
	}	
	

	public static boolean isPildykPhoneCustomized() {
		checkInitialized(47);
	    return (eCustomization.getCustomizationFromCode(s_nCustomization) == eCustomization.PILDYK_PHONE);
	}	
	
	
	public static boolean isTabUi() {
		checkInitialized(48);
		return s_bIsTabUi;
	}

	public static boolean useAddContactButton() {
		checkInitialized(49);
		return s_bUseAddContactButton;
	}


    /**
     * The customization codes stored in the customization integer resource. Each constant's code
     * must stay equal to its case in getCustomizationFromCode and to the operator constants at the
     * top of the class.
     */
    public static enum eCustomization {
    	IXSARIX_UNIPHONE(0),
        NOS_PHONE(1),
        TELE2_PLUS46(2),
        TELE2_PHONE(3),
        ZZ_PHONE(4),
        PILDYK_PHONE(5),
        NOS_SOFTPHONE(6),
        ELISA_CLOUDCALL(7),
        POLKOMTEL_WIFICALLINGPLUS(8);

        private int code;

        eCustomization(int code) {
            this.code = code;
        }

        public int getCode() { return this.code; }

        /**
         * Any code without a case, such as 9 or -1, falls through to IXSARIX_UNIPHONE. An
         * unknown customization value is therefore treated as the default product, never as an
         * error.
         */
        public static eCustomization getCustomizationFromCode(int code) {
        	eCustomization ret = eCustomization.IXSARIX_UNIPHONE;

            switch (code)
            {
                case 0:
                    ret = eCustomization.IXSARIX_UNIPHONE;
                break;

                case 1:
                    ret = eCustomization.NOS_PHONE;
                    break;

                case 2:
                    ret = eCustomization.TELE2_PLUS46;
                    break;
                   
                case 3:
                    ret = eCustomization.TELE2_PHONE;
                    break;

                case 4:
                    ret = eCustomization.ZZ_PHONE;
                    break;

                case 5:
                    ret = eCustomization.PILDYK_PHONE;
                    break;
                    
                    
                case 6:
                    ret = eCustomization.NOS_SOFTPHONE;
                    break;
                    
                case 7:
                    ret = eCustomization.ELISA_CLOUDCALL;
                    break;
                    
                case 8:
                    ret = eCustomization.POLKOMTEL_WIFICALLINGPLUS;
                    break;

                    
            }

            return ret;
        }
    }
	
	
}
