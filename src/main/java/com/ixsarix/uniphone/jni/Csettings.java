/*
 * Static facade over the app's stored settings: nearly every method maps one preference key to a
 * typed getter or setter. Reads go through the running UniPhoneService and fall back to a default
 * from its Resources, or to a literal, when the key is absent. The two static fields are shared by
 * all callers and are filled by UpdateService, which the constructor also runs; methods that use
 * them without calling UpdateService themselves need it to have succeeded earlier. Some getters
 * combine several preferences with FeatureManager flags into one decision. Password-like values
 * move between plain preferences and SecureSharedPreferences depending on a feature flag and the
 * API level, and some old plain copies are migrated on first read.
 */
package com.ixsarix.uniphone.jni;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.ixsarix.uniphone.BuildInfoUtils;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.platform.PlatformInfo;
import com.ixsarix.uniphone.storage.SecureSharedPreferences;
import com.ixsarix.uniphone.wrappers.AudioCodecContainer;
import com.ixsarix.uniphone.wrappers.HotspotCredentials;
import com.ixsarix.uniphone.wrappers.XcapCredentials;

import java.io.File;

public class Csettings {
	
	private static final String LOG_TAG = "Csettings";

	/**
	 * Cached service singleton that every accessor reads and writes preferences through; it stays
	 * null until UpdateService succeeds, so calling a getter that does not refresh it first ends
	 * in a NullPointerException.
	 */
	private static UniPhoneService m_UniPhoneService = null;
	/**
	 * Resources of that same service, the source of every R.* default below; it is refreshed
	 * together with the service field, so defaults and stored values come from one instance.
	 */
	private static Resources m_UniPhoneResources = null;
	
	/**
	 * There is no instance state, so constructing a Csettings has the same effect as calling
	 * UpdateService directly, including the IllegalStateException when no service is running.
	 */
	public Csettings() throws IllegalStateException {
		UpdateService();
	}
	
	/**
	 * Refreshes both shared fields from UniPhoneService.getInstance(). When the instance is null,
	 * the service field has already been set to null and the resources field keeps its previous
	 * value before IllegalStateException is thrown.
	 */
	public static void UpdateService() throws IllegalStateException {
		m_UniPhoneService = UniPhoneService.getInstance();
		if (m_UniPhoneService == null)
			throw new IllegalStateException();
		
		m_UniPhoneResources = m_UniPhoneService.getResources();
	}
	
	/**
	 * Returns true if we are allowed to try to login.
	 * 
	 * @return true a new login attempt is allowed, false otherwise
	 */
	public static boolean getAllowedToLogin() {
		UniPhoneLog.d(LOG_TAG, "getAllowedToLogin");
		
		boolean bReturn = true;
		// Outside the useInHomeCountry feature the stored flag is ignored and login is always
		// allowed; with the feature on, the stored flag decides, defaulting to the resource value.
		if(FeatureManager.useInHomeCountry())
		{
			bReturn = m_UniPhoneService.getBooleanPreference("settings_sip_advanced_allowed_to_login", 
					m_UniPhoneResources.getBoolean(R.bool.settings_sip_advanced_allowed_to_login_default));
		}
		return bReturn;
	}

	/**
	 * The period, retry period and failed-attempt getters below share one shape: an int preference
	 * with its own R.integer default; the matching setters further down write the same keys.
	 */
	public static int getProvisioningRegistrationPeriod() {
		UniPhoneLog.d( LOG_TAG, "getProvisioningRegistrationPeriod" );

		int nReturn = m_UniPhoneService.getIntPreference( "settings_provisioning_reactivate_period", 
				m_UniPhoneResources.getInteger(R.integer.provisioning_registration_period) );
		return nReturn;
	}

	public static int getProvisioningRegistrationRetryPeriod() {
		
		UniPhoneLog.d( LOG_TAG, "getProvisioningRetryPeriod" );

		int nReturn = m_UniPhoneService.getIntPreference( "settings_provisioning_retry_period", 
				m_UniPhoneResources.getInteger(R.integer.provisioning_registration_retry_period) );
		return nReturn;
	}

	public static int getProvisioningRegistrationDeactivateFailedAttempts() {
		
		UniPhoneLog.d( LOG_TAG, "getProvisioningRegistrationDeactivateFailedAttempts" );

		int nReturn = m_UniPhoneService.getIntPreference( "settings_provisioning_deactivate_after_failed_attempts", 
				m_UniPhoneResources.getInteger(R.integer.provisioning_registration_deactivate_failed_attempts) );
		return nReturn;
	}

    	public static String getProvisioningHashCode() {
		UniPhoneLog.d( LOG_TAG, "getProvisioningHashCode");
		
		// Returns an empty string, not null or a resource value, when no hash has been stored yet.
		return m_UniPhoneService.getStringPreference("settings_provisioning_hashcode", "");
    	}

	/**
	 * The servers' addresses are settings (scheme://host[:port], the code adds the path); they
	 * ship pointing at this machine. This one is the REST v2 provisioning server (Ixsarix).
	 */
	public static String getProvisioningServer() {
		UniPhoneLog.d( LOG_TAG, "getProvisioningServer" );

		return m_UniPhoneService.getStringPreference("settings_provisioning_server", "http://127.0.0.1");
	}

	/**
	 * The REST v3 provisioning server (Elisa, Polkomtel): the internal one for debuggable builds.
	 */
	public static String getProvisioningV3Server(boolean baInternal) {
		UniPhoneLog.d( LOG_TAG, "getProvisioningV3Server" );

		// The flag only selects which of two separate keys is read, each with its own literal
		// default.
		if (baInternal)
			return m_UniPhoneService.getStringPreference("settings_provisioning_v3_internal_server", "http://127.0.0.1:8080");
		return m_UniPhoneService.getStringPreference("settings_provisioning_v3_server", "http://127.0.0.1");
	}

	/**
	 * The customer logging server (NOS).
	 */
	public static String getLoggingServer() {
		UniPhoneLog.d( LOG_TAG, "getLoggingServer" );
		// Because of this refresh, the getter throws IllegalStateException rather than
		// NullPointerException when no service instance exists.
		UpdateService(); // NOS_Log asks while the service is being created
		return m_UniPhoneService.getStringPreference("settings_logging_server", "http://127.0.0.1");
	}

    	/**
    	 * @return Returns: The area code for the number conversion client setting
    	 */
	public static String getAreaCode() {
		
		UniPhoneLog.d( LOG_TAG, "getAreaCode" );

		String sReturn = m_UniPhoneService.getStringPreference( "settings_number_conversion_region_code", 
				m_UniPhoneResources.getString(R.string.settings_number_conversion_region_code_default) );
		return sReturn;
	}
	
	public static AudioCodecContainer getAudioCodecs() {
		UniPhoneLog.d( LOG_TAG, "getAudioCodecs" );

		// A fresh container on each call; no preference is consulted, so the codec list is
		// whatever AudioCodecContainer's no-argument constructor sets up.
		AudioCodecContainer oContainer = new AudioCodecContainer();

		return oContainer;
	}
	
	public static int getCallVolumeWithHeadset() {
		UniPhoneLog.d(LOG_TAG, "getCallVolumeWithHeadset");

		int nVolume = m_UniPhoneService.getIntPreference("call_volume_with_headset", 
				m_UniPhoneResources.getInteger(R.integer.call_volume_with_headset_default));
		return nVolume;
	}
	
	public static int getCallVolumeWithoutHeadset() {
		UniPhoneLog.d(LOG_TAG, "getCallVolumeWithoutHeadset");

		int nVolume = m_UniPhoneService.getIntPreference("call_volume_without_headset",
				m_UniPhoneResources.getInteger(R.integer.call_volume_without_headset_default));
		return nVolume;
	}

	public static String getClientAppVersion() {
		return BuildInfoUtils.getAppVersion();
	}

	public static String getConvertPlusTo() {
		UniPhoneLog.d( LOG_TAG, "getConvertPlusTo" );

		String sReturn = m_UniPhoneService.getStringPreference( "settings_number_conversion_convert_plus",
				m_UniPhoneResources.getString(R.string.settings_number_conversion_convert_plus_default));
		return sReturn;
	}

	public static String getCurrentRingtone() {
		
		UniPhoneLog.d( LOG_TAG, "getCurrentRingtone" );

		// Unlike most getters, the default is fetched through getInstance().getString instead of
		// the cached resources field, so it comes from the current instance even if UpdateService
		// has not been rerun.
		final String defaultRingtone = UniPhoneService.getInstance().getString(R.string.custom_ringtone_default);

		String ringtone = m_UniPhoneService.getStringPreference( "ringtone", defaultRingtone );

		return ringtone;
	}

	
	/**
	 * @return Returns: The first DNS server setting
	 */
	public static String getDnsServer1() {
		
		UniPhoneLog.d( LOG_TAG, "getDnsServer1" );

		String sReturn = m_UniPhoneService.getStringPreference( "settings_misc_general_dns_server_1", 
				m_UniPhoneResources.getString(R.string.settings_misc_general_dns_server_1_default) );
		return sReturn;
	}

	public static String getDnsServer2() {
		
		UniPhoneLog.d( LOG_TAG, "getDnsServer2" );

		String sReturn = m_UniPhoneService.getStringPreference( "settings_misc_general_dns_server_2", 
				m_UniPhoneResources.getString(R.string.settings_misc_general_dns_server_2_default) );
		return sReturn;
	}
	
	public static int getDtmfMode() {
		// The DTMF mode is held as a string preference and parsed here; a stored value that is not
		// a decimal integer makes parseInt throw NumberFormatException.
		return Integer.parseInt( 
				m_UniPhoneService.getStringPreference("settings_sip_advanced_dtmf_mode", 
						m_UniPhoneResources.getString(R.string.settings_sip_advanced_dtmf_mode_default)
						)
				);
	}
	
	public static void setDtmfMode(int aDtmfMode) {
		UniPhoneLog.d( LOG_TAG, "setDtmfMode: " + aDtmfMode );

		// Stored as text, so 2 becomes "2", because getDtmfMode reads it with getStringPreference
		// and parses it; this setter goes through getInstance() rather than the cached field.
		UniPhoneService.getInstance().setStringPreference("settings_sip_advanced_dtmf_mode", "" + aDtmfMode);
	}

	/**
	 * @return External line prefix as string
	 */
	public static String getExternalLinePrefix() {
		UniPhoneLog.d( LOG_TAG, "getExternalLinePrefix" );

		// Defaults to the empty string rather than a resource value.
		String sReturn = m_UniPhoneService.getStringPreference( "settings_number_conversion_external_prefix", "" );
		return sReturn;
	}
	
	public static String getHandoverServer() {
		UniPhoneLog.d( LOG_TAG, "getHandoverServer" );
		
		return m_UniPhoneService.getStringPreference( "handover_server", "" );
	}

	public static String getHomeCountry() {
		UniPhoneLog.d( LOG_TAG, "getHomeCountry" );
		
		// Holds the ISO value that setHomeCountrySelection derives from its index, or whatever
		// setHomeCountry stored directly.
		return m_UniPhoneService.getStringPreference("settings_sip_advanced_home_country",
				m_UniPhoneResources.getString(R.string.settings_sip_advanced_home_country_default));
	}

	/**
	 * Get the home country selection.
	 * 
	 * @return id of home country
	 */
	public static int getHomeCountrySelection() {
		UniPhoneLog.d( LOG_TAG, "getHomeCountrySelection" );
		// -1 is the unset value; a FeatureManager customization check changes the default to 3,
		// which applies only while nothing has been stored.
		int nDefaultHomeCountrySelection = -1;
		if(FeatureManager.isTele2Plus46Customized())
			nDefaultHomeCountrySelection = 3;
		return m_UniPhoneService.getIntPreference( "key_home_country_selection", 
				nDefaultHomeCountrySelection );
	}
	
	public static int getHomeCountryStatus(){
		UniPhoneLog.d( LOG_TAG, "getHomeCountryStatus" );
		// Returns -1 when no status has been stored.
		return m_UniPhoneService.getIntPreference( "key_home_country_status", -1 );
	}
	public static int getMaxInternalNumberLength() {
		UniPhoneLog.d( LOG_TAG, "getMaxInternalNumberLength" );
		
		return m_UniPhoneService.getIntPreference("settings_number_conversion_max_num_len",
				m_UniPhoneResources
				.getInteger(R.integer.settings_number_conversion_max_num_len_default));
	}

	public static String getNationalDialPrefix() {
		UniPhoneLog.d( LOG_TAG, "getNationalDialPrefix" );

		String sReturn = m_UniPhoneService.getStringPreference( "settings_number_conversion_national_prefix", 
				m_UniPhoneResources.getString(R.string.settings_number_conversion_national_prefix_default) );
		return sReturn;
	}
	
	public static String getPbxAnchoringEnd() {
		UniPhoneLog.d( LOG_TAG, "getPbxAnchoringEnd" );
		
		return m_UniPhoneService.getStringPreference( "settings_misc_routing_end_number_with",
				m_UniPhoneResources.getString(R.string.settings_misc_routing_end_number_with_default));
	}
	
	public static String getPbxAnchoringNumber() {
		UniPhoneLog.d( LOG_TAG, "getPbxAnchoringNumber" );
		
		String sReturn = m_UniPhoneService.getStringPreference( "settings_misc_routing_pbx_number", "" );
		return sReturn;
	}

    public static String getProvisionedAppVersion() {
        UniPhoneLog.d( LOG_TAG, "getProvisionedAppVersion" );

        // Falls back to a fixed literal, not a resource string, when no version has been
        // provisioned.
        String sReturn = m_UniPhoneService.getStringPreference( "provisioned_app_version", "unkown" );
        return sReturn;
    }

	public static String getProvisioningCode() {
		
		UniPhoneLog.d( LOG_TAG, "getProvisioningCode" );

		String sReturn;
		// Secure storage is used only when the feature flag is on and the API level is above
		// API_LEVEL7_2_1; otherwise the plain preference is returned as is. setProvisioningCode
		// tests the same condition, so a write and a later read under the same state use the same
		// store.
		if(FeatureManager.useSecureStorageforPasswords() && PlatformInfo.getApiLevel() > PlatformInfo.API_LEVEL7_2_1){
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UniPhoneService.getInstance().getApplicationContext());
			if (!prefs.contains("settings_provisioning_code")) { // Already using secure storage, check if code saved there
				UniPhoneLog.i(LOG_TAG, "getSipPassword SECURE");
				SecureSharedPreferences securePrefs = new SecureSharedPreferences(UniPhoneService.getInstance().getApplicationContext());
				sReturn = securePrefs.getString("settings_provisioning_code", "");
			} else { // Move code to secure storage and delete the insecure copy
				// Migration order: the plain value is read, then written through
				// setProvisioningCode, which takes its secure branch under this same condition,
				// and only then is the plain key removed. The plain copy is therefore deleted only
				// after the secure write has been issued.
				sReturn = m_UniPhoneService.getStringPreference( "settings_provisioning_code", "" );
				setProvisioningCode(sReturn);
				// commit() writes synchronously, so the contains() check on the next call already
				// sees the key gone and takes the secure branch.
				prefs.edit().remove("settings_provisioning_code").commit();
			}
		} else {
			sReturn = m_UniPhoneService.getStringPreference( "settings_provisioning_code", "" );
		}
		return sReturn;
	}

	public static int getRssiDisableLevel()
	{
		UniPhoneLog.d( LOG_TAG, "getRssiDisableLevel" );
		
		// The four RSSI thresholds that follow are independent int preferences with separate
		// resource defaults; nothing here relates one to another.
		return m_UniPhoneService.getIntPreference("rssi_disable_level", 
				m_UniPhoneResources.getInteger(R.integer.rssi_disable_level_default));
	}
	
	public static int getRssiEnableLevel()
	{
		UniPhoneLog.d( LOG_TAG, "getRssiEnableLevel" );
		
		return m_UniPhoneService.getIntPreference("rssi_enable_level",
				m_UniPhoneResources.getInteger(R.integer.rssi_enable_level_default));
	}
	
	public static int getRssiHighLevel()
	{
		UniPhoneLog.d( LOG_TAG, "getRssiHighLevel" );
		
		return m_UniPhoneService.getIntPreference("rssi_high_level",
				m_UniPhoneResources.getInteger(R.integer.rssi_high_level_default));
	}
	
	public static int getRssiLowLevel()
	{
		UniPhoneLog.d( LOG_TAG, "getRssiLowLevel" );
		
		return m_UniPhoneService.getIntPreference("rssi_low_level",
				m_UniPhoneResources.getInteger(R.integer.rssi_low_level_default));
	}
	
    	/**
    	 * @return Returns: The SIP authentication user setting
    	 */
	public static String getSipAuthenticationUser() {
		
		UniPhoneLog.d( LOG_TAG, "getSipAuthenticationUser" );

		String sReturn = m_UniPhoneService.getStringPreference( "settings_sip_credentials_authentication", 
				m_UniPhoneResources.getString(R.string.settings_sip_sip_auth_user_default) );
		return sReturn;
	}
	
	public static String getSipClientUserAgent() {
		UniPhoneLog.d( LOG_TAG, "getSipClientUserAgent" );
		
		String uaString;
		// Two user-agent formats are chosen by a FeatureManager customization check. In the
		// default branch, app name "My App", version "2.1", code 21, OS "4.4" and model "Model X"
		// give "My-App-2.1-21/Android-4.4_Model-X".
		if(FeatureManager.isNosCustomized()) {
			uaString = "Acme Acme Dialer " + BuildInfoUtils.getAppVersion() +
					" (" + BuildInfoUtils.getAppVersionCode() + "); " + "ANDROIDv" + PlatformInfo.getOSVersion() + "; " + 
					Build.MODEL;
			
		} else {
		
			// replaceAll takes a regular expression; a single space matches literally here, so
			// tabs and other whitespace stay unchanged.
			uaString = BuildInfoUtils.getAppName().replaceAll(" ", "-") +
					"-" + BuildInfoUtils.getAppVersion() +
					"-" + BuildInfoUtils.getAppVersionCode() +
					"/Android-" + PlatformInfo.getOSVersion() + "_" +
					Build.MODEL.replaceAll(" ", "-");
		}
		return uaString;
	}
	
	public static String getSipNumber() {
		UniPhoneLog.d( LOG_TAG, "getSipNumber" );
		
		String sSipNumber = getSipUserName();
		// Under the customization check, the first four characters of the user name are dropped,
		// so "12345678" becomes "5678". A name of four characters or fewer is returned unchanged.
		if(FeatureManager.isNosCustomized() && sSipNumber.length() > 4){
			sSipNumber = sSipNumber.substring(4);
		}
		return sSipNumber;
	}
	
	public static String getSipOutboundProxy() {
		UniPhoneLog.d( LOG_TAG, "getSipOutboundProxy" );

		return m_UniPhoneService.getStringPreference( "settings_sip_servers_outbound_proxy", 
				m_UniPhoneResources.getString(R.string.settings_sip_sip_outbound_proxy_default) );
	}

	
   	public static String getSipPassword() {
		
		UniPhoneLog.d( LOG_TAG, "getSipPassword" );
		// Refreshes the shared fields first, so this getter works even when nothing else has
		// called UpdateService yet.
		UpdateService();
		String sReturn;
		// Same secure-or-plain choice and one-time migration as getProvisioningCode, but the
		// secure read falls back to the resource default password instead of an empty string.
		if (FeatureManager.useSecureStorageforPasswords() && PlatformInfo.getApiLevel() > PlatformInfo.API_LEVEL7_2_1) {
			
			SharedPreferences prefs = 
					PreferenceManager.getDefaultSharedPreferences(UniPhoneService.getInstance().getApplicationContext());
			
			if (!prefs.contains("settings_sip_credentials_password")) { // Already using secure storage, check if password saved there
				UniPhoneLog.i(LOG_TAG, "getSipPassword SECURE");
				SecureSharedPreferences securePrefs = 
						new SecureSharedPreferences(UniPhoneService.getInstance().getApplicationContext());
				sReturn = securePrefs.getString("settings_sip_credentials_password", 
						m_UniPhoneResources.getString(R.string.settings_sip_sip_password_default));
			} else { // Move password to secure storage and delete the insecure copy
				// The plain value is read before it is moved; setSipPassword takes its secure
				// branch under this same condition, and only after that write is the plain key
				// removed.
				sReturn = getSipPasswordInsecure();
				setSipPassword(sReturn);
				prefs.edit().remove("settings_sip_credentials_password").commit();
			}
		} else {
			sReturn = getSipPasswordInsecure();
		}
		return sReturn;
	}
	
	/**
	 * Plain-preference read shared by the legacy path and the migration path of getSipPassword;
	 * the info-level log line shows which path ran.
	 */
	private static String getSipPasswordInsecure() {
		UniPhoneLog.i(LOG_TAG, "getSipPassword INSECURE");
		String sReturn = m_UniPhoneService
				.getStringPreference("settings_sip_credentials_password", 
						m_UniPhoneResources.getString(R.string.settings_sip_sip_password_default));
		return sReturn;
	}
	
	public static int getSipPort() {
		
		UniPhoneLog.d( LOG_TAG, "getSipPort" );

		return m_UniPhoneService.getIntPreference( "sip_port", 
				m_UniPhoneResources.getInteger(R.integer.sip_port_default) );
	}
	
	public static String getSipProxy() {
		
		UniPhoneLog.d( LOG_TAG, "getSipProxy" );

		return m_UniPhoneService.getStringPreference( "settings_sip_servers_proxy", 
				m_UniPhoneResources.getString(R.string.settings_sip_sip_proxy_default) );
    	}
	
	public static int getSipRegistrationTimeout() {
		UniPhoneLog.d( LOG_TAG, "getSipRegistrationTimeout" );

		return m_UniPhoneService.getIntPreference("settings_sip_advanced_sip_timeout",
					m_UniPhoneResources.getInteger(R.integer.settings_sip_advanced_sip_timeout_default));
	}
	
	public static String getSipServerUserAgent() {
		UniPhoneLog.d( LOG_TAG, "getSipServerUserAgent" );
		
		return m_UniPhoneService.getStringPreference( "sip_server_user_agent", 
				m_UniPhoneResources.getString(R.string.sip_server_user_agent_default) );
	}
	
	public static String getSipUserName() {
		UniPhoneLog.d(LOG_TAG, "getSipUserName");

		return m_UniPhoneService.getStringPreference("settings_sip_credentials_user_name", 
				m_UniPhoneResources.getString(R.string.settings_sip_sip_user_name_default));
	}
	

	public static boolean getShowLocationProviderNotEnabledDialog() {
		UniPhoneLog.d( LOG_TAG, "getShowLocationProviderNotEnabledDialog" );

		// Defaults to true, so the dialog counts as wanted until
		// setShowLocationProviderNotEnabledDialog(false) stores otherwise.
		return m_UniPhoneService.getBooleanPreference( "settings_sip_advanced_network_provider_not_enabled_dialog", 
				true );
	}
    
   	public static String getStunServer() {
		
		UniPhoneLog.d( LOG_TAG, "getStunServer" );

		return m_UniPhoneService.getStringPreference( "settings_sip_nat_stun", "" );
	}
	
	public static String getSipVoicemailNumber() {
		UniPhoneLog.d( LOG_TAG, "getSipVoicemailNumber" );

		return m_UniPhoneService.getStringPreference( "settings_sip_advanced_voicemail_number", m_UniPhoneResources.getString(R.string.settings_sip_advanced_voicemail_number_default) );
	}

    	/**
    	 * Returns the transport mode used for the SIP connections.
    	 *
    	 * @return the stored transport mode
    	 */
	public static int getTransportMode() {

		// Held as a string preference and parsed; setTransportMode writes it as text, and a
		// non-numeric stored value makes parseInt throw NumberFormatException.
		return Integer.parseInt(m_UniPhoneService.getStringPreference("settings_sip_advanced_transport_mode", m_UniPhoneResources.getString(R.string.settings_sip_advanced_transport_mode_default)));
	}

	public static int getTransportSRTPUse() {

		// Same string-then-parse storage as the transport mode; setTransportSRTPUse writes the
		// matching text form.
		return Integer.parseInt( m_UniPhoneService.getStringPreference( "settings_sip_advanced_transport_srtp_use", m_UniPhoneResources.getString(R.string.settings_sip_advanced_transport_srtp_use_default) ) );
	}

    
    /**
    * @return the stored SSL method
    */
	public static int getTransportSSLMethod() {

		// Parsed from a string preference like the other transport values; no setter in this class
		// writes this key.
		return Integer.parseInt(m_UniPhoneService.getStringPreference("settings_sip_advanced_transport_ssl_method", m_UniPhoneResources.getString(R.string.settings_sip_advanced_transport_ssl_method_default)));
	}

	/**
	 * @return path to Certificate list, always empty
	 */
	public static String getTLS_CAListPath() {
		
		return "";
	}
	
	public static String getTLS_PrivateKeyPath() {
		
		// Always empty; no private key path is ever reported.
		return "";		
	}
	
	public static String getTLS_CertPath() {
		
		// Read from the app's private files, which no other app can write.
		File filesRoot = m_UniPhoneService.getFilesDir();
		// The string concatenation relies on File.toString giving the directory path, producing
		// <filesDir>/rootcert.pem.
		File certificatePath = new File(filesRoot + "/rootcert.pem");
		
		String sCertPath = ""; 
		// Returns the empty string when the file is absent, the same value the other TLS path
		// getters always return.
		if (certificatePath.exists())
			sCertPath = certificatePath.getPath();
		
		return sCertPath;
	}
	
	public static String getTLS_Password() {
		
		// Always empty; no TLS password is ever reported.
		return "";
	}
	
	public static boolean getTLS_VerifyServer() {

		return m_UniPhoneService.getBooleanPreference( "settings_sip_advanced_tls_verify_server", m_UniPhoneResources.getBoolean(R.bool.settings_sip_advanced_tls_verify_server_default) );
	}

	public static String getTele2ClientId() {
		UniPhoneLog.d( LOG_TAG, "getTele2ClientId" );
		
		return m_UniPhoneService.getStringPreference( "tele2_client_id", "" );
	}
	
	public static String getTele2Msisdn() {
		UniPhoneLog.d( LOG_TAG, "getTele2Msisdn" );
		
		return m_UniPhoneService.getStringPreference( "tele2_msisdn", "" );
	}
	
	public static String getTele2Password() {
		UniPhoneLog.d( LOG_TAG, "getTele2Password" );

		String sReturn;
		// Reads only the store chosen by the flag and API level; unlike the SIP password there is
		// no migration step, so a value is found only if it was written under the same condition.
		if(FeatureManager.useSecureStorageforPasswords() && PlatformInfo.getApiLevel() > PlatformInfo.API_LEVEL7_2_1){
			SecureSharedPreferences securePrefs = 
					new SecureSharedPreferences(UniPhoneService.getInstance().getApplicationContext());
			sReturn = securePrefs.getString("tele2_password", "");
		} else {
			sReturn =  m_UniPhoneService.getStringPreference( "tele2_password", "" );
		}
		return sReturn;
	}
	
    /**
     * The TURN getters read plain preferences regardless of the secure-storage flag, each
     * defaulting to an empty string.
     */
    public static String getTurnPassword() {
		return m_UniPhoneService.getStringPreference( "settings_sip_nat_turn_password", "" );
	}
    
    public static String getTurnServer() {
		return m_UniPhoneService.getStringPreference( "settings_sip_nat_turn_server", "" );
	}

    public static String getTurnUsername() {
		return m_UniPhoneService.getStringPreference( "settings_sip_nat_turn_username", "" );
	}
	
	/**
	 * This method should only be used to fetch a value for encrypting stored data.
	 * It may return different values depending on customer, are only suited for some
	 * customers.
	 * 
	 * @return A unique identifier
	 */
	public static String getUniqueValueForSecureStorage(){
		
		UniPhoneLog.d(LOG_TAG, "getUniqueValueForSecureStorage");
		String sUniqueValue;
		
		// Three sources are tried: under the customization check, the stored MSISDN; otherwise the
		// value from CcellPhone.getImei(), then the platform ANDROID_ID. Changing the
		// customization flag therefore changes the value returned.
		if(FeatureManager.isTele2Customized()){
			sUniqueValue = getTele2Msisdn();
		}
		else{
			sUniqueValue = CcellPhone.getImei();
			// Only null triggers the ANDROID_ID fallback; an empty string from getImei is returned
			// as is.
			if (sUniqueValue == null) {
				sUniqueValue = Settings.Secure.getString(UniPhoneService.getInstance().getApplicationContext().getContentResolver(),
	                    Settings.Secure.ANDROID_ID);
			}
		}
		
		return sUniqueValue;
	}
	
	//VCC stuff
	
	public static String getVccNumber() {
		UniPhoneLog.d(LOG_TAG, "getVccNumber");

		return m_UniPhoneService.getStringPreference("settings_vcc_vcc_number", "");
	}
	
	public static int getVccServiceLevel() {

		UniPhoneLog.d(LOG_TAG, "getVccServiceLevel");

		// The resource default is parsed too, so with nothing stored the level comes from
		// resources; a non-numeric stored value makes parseInt throw NumberFormatException.
		return Integer.parseInt(m_UniPhoneService.getStringPreference("settings_vcc_vcc_service_level", m_UniPhoneResources.getString(R.string.settings_vcc_vcc_service_level_default)));
	}
	
	public static int getVccType() {
		
		UniPhoneLog.d( LOG_TAG, "getVccType" );

		return Integer.parseInt(m_UniPhoneService.getStringPreference( "settings_vcc_vcc_type", m_UniPhoneResources.getString(R.string.settings_vcc_vcc_type_default)));
	}
	
	
	public static int getVoipVolume() {
		
		UniPhoneLog.d( LOG_TAG, "getVoipVolume" );
		
		// Refreshes the shared fields before reading, like getSipPassword.
		UpdateService();
		int volume = m_UniPhoneService.getIntPreference("voip_volume", 
				m_UniPhoneResources.getInteger(R.integer.voip_volume_default));
		
		return volume;
	}
	
	public static int getWhatsnewShownForVersioncode() {
		
		UniPhoneLog.d( LOG_TAG, "getWhatsnewShownForVersioncode" );

		return m_UniPhoneService.getIntPreference("whatsnew_shown_for_versioncode",
				m_UniPhoneResources.getInteger(R.integer.whatsnew_shown_for_versioncode_default));
	}
	
	/**
	 * Gets the credentials for the hotspot with the given SSID.
	 * Not implemented, always returns empty credentials.
	 * 
	 * @param rsaSsid SSID of the hotspot
	 * @return HotspotCredentials with empty strings
	 */
	public static HotspotCredentials getWisprLogin(String rsaSsid) {
		UniPhoneLog.e(LOG_TAG, "getWisprLogin not implemented - returning empty strings");
		return new HotspotCredentials("", "");
	}

	/**
	 * Returns the stored XCAP credentials
	 */
	public static XcapCredentials getXcapCredentials() {

		// Builds a new XcapCredentials on each call from two string preferences, user name first
		// and password second, each with its own resource default.
		XcapCredentials credentials = new XcapCredentials(
				m_UniPhoneService.getStringPreference("settings_sip_xcap_user_name", m_UniPhoneResources.getString(R.string.settings_sip_xcap_user_name_default)),
				m_UniPhoneService.getStringPreference("settings_sip_xcap_password", m_UniPhoneResources.getString(R.string.settings_sip_xcap_password_default)));
		
		return credentials;
	}


	/**
	 * Return the XCAP server address
	 * 
	 * @return the address of the XCAP server as a String, or the default if none is stored
	 */
	public static String getXcapServer() {
		
		return m_UniPhoneService.getStringPreference( "settings_sip_xcap_server", m_UniPhoneResources.getString(R.string.settings_sip_xcap_root_default) );
	}
	
	/**
	 * Get the stored user URL
	 * 
	 * Returns default if not set
	 */
	public static String getZonUserUrl() {
		
		String sUrl = m_UniPhoneService.getStringPreference( "settings_zon_login_user_url", m_UniPhoneResources.getString(R.string.settings_zon_user_url_default) );
		UniPhoneLog.d(LOG_TAG, "getZonUserUrl returns: " + sUrl);
		return sUrl;
	}

    	/**
    	 * Get the stored SIP backup proxy address
    	 * 
    	 * Returns default if not set
    	 */
	public static String getZonBackupSipProxy() {
		return m_UniPhoneService.getStringPreference( "settings_zon_login_backup_sip_proxy", m_UniPhoneResources.getString(R.string.settings_zon_backup_sip_proxy_default) );
	}
	
	
	/**
	 * Do we allow offers on local connections?
	 * This is a customization property.
	 * 
	 * @return true if local connections are allowed, false otherwise
	 */
	public static boolean isAllowOnLocal() {
		UniPhoneLog.d( LOG_TAG, "isAllowOnLocal" );
		
		return m_UniPhoneService.getBooleanPreference("allow_on_local",
				m_UniPhoneResources.getBoolean(R.bool.allow_on_local_default));
	}
	
	
	/**
	 * Do we allow offers on radio connections?
	 * 
	 * @return true if radio connections are allowed, false otherwise
	 */
	public static boolean isAllowOnRadio() {
		UniPhoneLog.d( LOG_TAG, "isAllowOnRadio" );
		
		// Refreshes the shared fields before reading, so isPppEnabled, which calls this, also
		// benefits from the refresh.
		UpdateService();
		boolean bAllowOnRadio =  m_UniPhoneService.getBooleanPreference("allow_on_radio",
				m_UniPhoneResources.getBoolean(R.bool.allow_on_radio_default));
		return bAllowOnRadio;
	}

    	/**
    	 * CallerID delivery blocking setting
    	 */
    	public static boolean isCallerIdDeliveryBlocked() {
    		UniPhoneLog.d( LOG_TAG, "isCallerIdDeliveryBlocked" );

    		return m_UniPhoneService.getBooleanPreference("settings_sip_advanced_block_caller_id",
    			m_UniPhoneResources
    			.getBoolean(R.bool.settings_sip_advanced_block_caller_id_default));
    	}
	
	public static boolean isCellDialEnabled() {
		boolean bReturn = false;
		
		// True when either the dual-mode feature is on or query dialing is enabled; false only
		// when both are off.
		if(FeatureManager.isDualModeEnabled() || isQueryDialingLineEnabled())
			bReturn = true;	

		return bReturn;
	}
    
    	public static boolean isEarlyMediaEnabled() {
		UniPhoneLog.d( LOG_TAG, "isEarlyMediaEnabled" );

		return  m_UniPhoneService.getBooleanPreference("is_early_media_enabled",
				m_UniPhoneResources.getBoolean(R.bool.is_early_media_enabled_default));
	}
    	public static boolean isForcedAppVersion() {
		UniPhoneLog.d( LOG_TAG, "isForcedAppVersion" );

		return  m_UniPhoneService.getBooleanPreference("is_forced_app_version",
				m_UniPhoneResources.getBoolean(R.bool.is_forced_app_version_default));
	}
	
	public static boolean isHeadsetEnabled() {
		UniPhoneLog.d( LOG_TAG, "isHeadsetEnabled" );

		return  m_UniPhoneService.getBooleanPreference("is_headset_enabled",
				m_UniPhoneResources.getBoolean(R.bool.is_headset_enabled_default));
	}
	
	public static boolean isIceEnabled() {
		UniPhoneLog.d( LOG_TAG, "isIceEnabled" );

		boolean ret = m_UniPhoneService.getBooleanPreference("settings_sip_nat_use_ice",
				m_UniPhoneResources.getBoolean(R.bool.settings_sip_nat_use_ice_default));

		return ret;
	}
	
	public static boolean isInterceptEnabled() {
		UniPhoneLog.d( LOG_TAG, "isInterceptEnabled" );
		
		return  m_UniPhoneService.getBooleanPreference("is_intercept_enabled",
				m_UniPhoneResources.getBoolean(R.bool.is_intercept_enabled_default));
	}
	
	/**
	 * Do we allow offers on local connections?
	 * 
	 * @return true if local connections are allowed, false otherwise
	 */
	public static boolean isLocalEnabled() {
		UniPhoneLog.d(LOG_TAG, "isLocalEnabled");
		
		// Both the stored use-in-home-country flag and isAllowOnLocal must be true; for example, a
		// stored true with allow_on_local false gives false.
		boolean bReturn = m_UniPhoneService.getBooleanPreference("settings_sip_advanced_use_in_home_country",
				m_UniPhoneResources.getBoolean(R.bool.settings_sip_advanced_use_in_home_country_default));

		if (bReturn && isAllowOnLocal())
			bReturn = true;
		else
			bReturn = false;
		
		return bReturn;
	}
	
	
	/**
	 * Operator routing VOIP
	 * 
	 * @return true if operator routing is enabled, false otherwise
	 */
	public static boolean isOperatorAnchoringEnabled() {
		UniPhoneLog.d( LOG_TAG, "isOperatorAnchoringEnabled" );
		
		return m_UniPhoneService.getBooleanPreference("settings_misc_routing_operator_routing",
				m_UniPhoneResources.getBoolean(R.bool.settings_misc_routing_operator_routing_default));
	}
	
	public static boolean isPbxAnchoringEnabled() {
		UniPhoneLog.d( LOG_TAG, "isPbxAnchoringEnabled" );
		
		return m_UniPhoneService.getBooleanPreference("settings_misc_routing_pbx_routing",
				m_UniPhoneResources.getBoolean(R.bool.settings_misc_routing_pbx_routing_default));
	}
	
	/**
	 * Return true if PPP for 3g via VOIP is enabled
	 * 
	 * @return true or false 
	 */
	public static boolean isPppEnabled() {
		UniPhoneLog.d( LOG_TAG, "isPPPEnabled" );
		
		boolean bReturn = m_UniPhoneService.getBooleanPreference("settings_sip_advanced_allow_3g_sip",
				m_UniPhoneResources.getBoolean(R.bool.settings_sip_advanced_allow_3g_sip_default));
	

		// Only under this customization check does radio permission gate the result; otherwise the
		// stored 3G flag is returned directly.
		if (FeatureManager.isTele2Customized())
		{
			if (bReturn && isAllowOnRadio())
				bReturn = true;
			else
				bReturn = false;
		}
		
		return bReturn;
	}

    	/**
    	 * Query dialing line. If enabled, the user should be prompted before
    	 * initiating a call where to make the call. Either VOIP (SIP) or PSTN
    	 * (3G/ 2G)
    	 *
    	 * @return true if we should ask which line to use
    	 */
	public static boolean isQueryDialingLineEnabled() {
		UniPhoneLog.d(LOG_TAG, "isQueryDialingLineEnabled");
		
		return m_UniPhoneService.
				getBooleanPreference("settings_misc_routing_query_dialling",
						m_UniPhoneResources.
						getBoolean(R.bool.settings_misc_routing_query_dialling_default));
	}	
	
	public static boolean isRssiHandoverEnabled()
	{
		UniPhoneLog.d( LOG_TAG, "isRssiHandoverEnabled" );

		boolean bIsRssiHandoverEnabled = false;
		
		// Parses the service level with a literal "0" default, not the resource default used by
		// getVccServiceLevel, so with nothing stored the two methods can see different levels.
		int nVccServiceLevel = Integer.parseInt(
	    		m_UniPhoneService.getStringPreference("settings_vcc_vcc_service_level", Integer.toString(0)) );
	    
	    // Needs a non-zero level and isVccEnabled(); for example, a stored level "2" with VCC off
	    // still gives false.
	    if( 0 != nVccServiceLevel && isVccEnabled() )
	    	bIsRssiHandoverEnabled = true;
		return bIsRssiHandoverEnabled;
	}
	
	public static boolean isRssiThresholdEnabled()
	{
		UniPhoneLog.d( LOG_TAG, "isRssiThresholdEnabled" );
		
		boolean bIsRssiThresholdEnabled = false;
		
		// Same computation as isRssiHandoverEnabled, so the two methods return the same value for
		// the same stored state.
		int nVccServiceLevel = Integer.parseInt(
	    		m_UniPhoneService.getStringPreference("settings_vcc_vcc_service_level", Integer.toString(0)) );
	    
	    if( 0 != nVccServiceLevel && isVccEnabled() )
	    	bIsRssiThresholdEnabled = true;
		return bIsRssiThresholdEnabled;
	}

    	public static boolean isSipDisplayInfoEnabled()
    	{
		UniPhoneLog.d( LOG_TAG, "isSipDisplayInfoEnabled" );
		
		boolean bReturn = m_UniPhoneService.getBooleanPreference("settings_sip_advanced_sip_display_name",
				m_UniPhoneResources.getBoolean(R.bool.settings_sip_advanced_sip_display_name_default));
		
		return bReturn;
    	}
	
	public static boolean isSipSettingsEmpty() {
		
		UniPhoneLog.d(LOG_TAG, "isSipSettingsEmpty");

		boolean bResult = false;
		
		// A NOS account has its ZON user URL in place of the proxy.
		if (TextUtils.isEmpty(getSipProxy()) && (!FeatureManager.isNosCustomized() || TextUtils.isEmpty(getZonUserUrl())))
			bResult = true;
		else if (TextUtils.isEmpty(getSipUserName()))
			bResult = true;
			
		return bResult;
	}


	public static boolean isVccEnabled() {
		
		UniPhoneLog.d( LOG_TAG, "isVccEnabled" );

		boolean bResult = false;
		// Both feature flags are required before the stored preference is read; with either one
		// off the result is false whatever is stored.
		if (FeatureManager.isDualModeEnabled() && FeatureManager.isVccEnabled())
			bResult = m_UniPhoneService.getBooleanPreference("settings_vcc_vcc_use_settings", m_UniPhoneResources.getBoolean(R.bool.settings_vcc_vcc_use_settings_default));
		
		return bResult;
	}
	
	public static boolean isVccNumberEnabled() {
		
		UniPhoneLog.d( LOG_TAG, "isVccNumberEnabled" );
		boolean bResult = false;

		// Goes through getVccServiceLevel, so the default comes from resources and a non-numeric
		// stored value throws NumberFormatException.
		if (getVccServiceLevel() != 0)
			bResult = true;

		return bResult;
	}
	
   	/**
    	 * Returns true if SIP calls can be made without a valid VOIP registration
    	 *
    	 * @return returns true if call is allowed without valid registration, false
    	 *         otherwise
    	 */
	public static boolean isVoipDialWithoutRegistrationEnabled() {
	
		UniPhoneLog.d( LOG_TAG, "isVoipDialWithoutRegistrationEnabled" );
	
		return m_UniPhoneService.getBooleanPreference("settings_sip_advanced_allow_call_without_registration", 
				m_UniPhoneResources.getBoolean(R.bool.settings_sip_advanced__allow_call_without_registration_default));
	}
	
	public static boolean isVoipEnabled() {
		UniPhoneLog.d( LOG_TAG, "isVoipEnabled" );

		return  m_UniPhoneService.getBooleanPreference("is_voip_enabled",
				m_UniPhoneResources.getBoolean(R.bool.is_voip_enabled_default));
	}
	
	public static boolean isVoipLoginEnabled() {
		UniPhoneLog.d( LOG_TAG, "isVoipLoginEnabled" );

		return  m_UniPhoneService.getBooleanPreference("is_voip_login_enabled",
				m_UniPhoneResources.getBoolean(R.bool.is_voip_login_enabled_default));
	}

	public static void save() {
		// Settings are saved as they are changed
	}

    	/**
    	 * Sets whether you are allowed to try to log in.
    	 * 
    	 * @param baAllowedToLogin new value, true - you're allowed to try to log in, false otherwise.
    	 */
	public static void setAllowedToLogin( boolean baAllowedToLogin ) {
		
		UniPhoneLog.d( LOG_TAG, "setAllowedToLogin" );

		m_UniPhoneService.setBooleanPreference("settings_sip_advanced_allowed_to_login", baAllowedToLogin);
	}
	
	public static void setAllowOnLocal(boolean baAllowOnLocal) {
		// Turning local use off also clears the stored local-enabled flag first, so a later
		// setAllowOnLocal(true) does not by itself re-enable local use.
		if( baAllowOnLocal==false )
			setLocalEnabled(false);

		UniPhoneLog.d( LOG_TAG, "setAllowOnLocal" );

		m_UniPhoneService.setBooleanPreference("allow_on_local", baAllowOnLocal);
	}
	
	public static void setAllowOnRadio(boolean baAllowOnRadio) {
		// Turning radio use off also clears the stored 3G flag, so isPppEnabled stays false after
		// radio is allowed again until setPppEnabled(true) is called.
		if(baAllowOnRadio==false)
			setPppEnabled(false);
		UniPhoneLog.d(LOG_TAG, "setAllowOnRadio");
		m_UniPhoneService.setBooleanPreference("allow_on_radio", baAllowOnRadio);
	}
	
	public static void setAutostart(boolean baAutostart) {
		
		UniPhoneLog.d(LOG_TAG, "setAutostart");

		m_UniPhoneService.setBooleanPreference("settings_misc_general_autostart", baAutostart);
	}
	
	public static void setCurrentRingtone( String aRingtone ) {
		
		UniPhoneLog.d( LOG_TAG, "setCurrentRingtone: " + aRingtone );
		
		m_UniPhoneService.setStringPreference( "ringtone", aRingtone );
	}
	
	public static void setForcedAppVersion( boolean bForcedAppVersion ) {
		
		UniPhoneLog.d(LOG_TAG, "setForcedAppVersion");
		m_UniPhoneService.setBooleanPreference("is_forced_app_version", bForcedAppVersion);
}


	public static void setHandoverServer(String saHandoverServer) {
    	
    	UniPhoneLog.d( LOG_TAG, "setHandoverServer" );
		
		m_UniPhoneService.setStringPreference( "handover_server", saHandoverServer );		
    }

	public static void setHomeCountry(String saHomeCountry) {
		
		UniPhoneLog.d( LOG_TAG, "setHomeCountry" );
		
		m_UniPhoneService.setStringPreference( "settings_sip_advanced_home_country", saHomeCountry );
	}

	/**
	 * Set the home country selection, the value can not be -1 
	 * @param naHomeCountrySelection id of home country
	 */
	public static void setHomeCountrySelection(int naHomeCountrySelection) {
		UniPhoneLog.d( LOG_TAG, "setHomeCountrySelection" );
		m_UniPhoneService.setIntPreference( "key_home_country_selection", naHomeCountrySelection );	
		// The selection is an index into R.array.location_country_iso_values, and the ISO value
		// found there is stored as the home country, so both keys describe the same country. The
		// index must lie inside that array; -1, the getter's unset value, is out of range.
		setHomeCountry(UniPhoneService.getInstance().getResources().getStringArray( R.array.location_country_iso_values )[naHomeCountrySelection]);
	}
	
	/**
	 * Set the home country status
	 * @param naHomeCountryStatus status of home country
	 */
	public static void setHomeCountryStatus(int naHomeCountryStatus) {
		UniPhoneLog.d( LOG_TAG, "setHomeCountryStatus" );
		m_UniPhoneService.setIntPreference( "key_home_country_status", naHomeCountryStatus );	
	}

	/**
	 * Enable or disable network intercept.
	 * 
	 * @param baEnabled true to enable intercept
	 */
	public static void setInterceptEnabled(boolean baEnabled) {
		
		UniPhoneLog.d( LOG_TAG, "setInterceptEnabled" );

		m_UniPhoneService.setBooleanPreference("is_intercept_enabled", baEnabled);
	}

	
	/**
	 * Set local enabled
	 * 
	 * @param baLocalEnabled true to enable use on local connections
	 */
	public static void setLocalEnabled(boolean baLocalEnabled) {
		
		UniPhoneLog.d( LOG_TAG, "setLocalEnabled" );
		
		// Writes the key isLocalEnabled reads before combining it with allow_on_local.
		m_UniPhoneService.setBooleanPreference("settings_sip_advanced_use_in_home_country", baLocalEnabled);
	}
	
	/**
	 * Set PPP enabled
	 * 
	 * @param baPppEnabled true to enable SIP over 3G
	 */
	public static void setPppEnabled(boolean baPppEnabled) {
			
		UniPhoneLog.d( LOG_TAG, "setPppEnabled" );
		
		// Read by isPppEnabled; setAllowOnRadio(false) also writes false here.
		m_UniPhoneService.setBooleanPreference("settings_sip_advanced_allow_3g_sip", baPppEnabled);
	}
	
	public static void setProvisioningCode( String saProvisioningCode ) {
		UniPhoneLog.d( LOG_TAG, "setProvisioningCode" );
		// Same condition as getProvisioningCode, so a value written here is read back from the
		// same store.
		if(FeatureManager.useSecureStorageforPasswords() && PlatformInfo.getApiLevel() > PlatformInfo.API_LEVEL7_2_1){
			UniPhoneLog.i(LOG_TAG, "setProvisioningCode SECURE");
			SecureSharedPreferences securePrefs = 
					new SecureSharedPreferences(UniPhoneService.getInstance().getApplicationContext());
			// The secure store uses the same key name as plain preferences; getProvisioningCode
			// relies on that when it moves a plain copy across.
			securePrefs.edit().putString("settings_provisioning_code", saProvisioningCode).commit();
		} else {
			UniPhoneLog.i(LOG_TAG, "setProvisioningCode INSECURE");
			m_UniPhoneService.setStringPreference( "settings_provisioning_code", saProvisioningCode );
		}
	}

    public static void setProvisionedAppVersion( String saProvisionedAppVersion ) {
        UniPhoneLog.d( LOG_TAG,  "setProvisionedAppVersion" );
        m_UniPhoneService.setStringPreference( "provisioned_app_version", saProvisionedAppVersion );
    }

	public static void setProvisioningRegistrationPeriod(int nReactivatePeriodInMinutes) {
		UniPhoneLog.d( LOG_TAG, "setProvisioningRegistrationPeriod" );
		// The three provisioning setters write the same keys their getters read.
		m_UniPhoneService.setIntPreference( "settings_provisioning_reactivate_period", nReactivatePeriodInMinutes );	
	}
	
	public static void setProvisioningRegistrationRetryPeriod(int nRetryPeriodInMinutes) {
		UniPhoneLog.d( LOG_TAG, "setProvisioningRegistrationRetryPeriod" );
		m_UniPhoneService.setIntPreference( "settings_provisioning_retry_period", nRetryPeriodInMinutes );	
	}
	
	public static void setProvisioningRegistrationDeactivateFailedAttempts(int nFailedAttempts) {
		UniPhoneLog.d( LOG_TAG, "setProvisioningRegistrationDeactivateFailedAttempts" );
		m_UniPhoneService.setIntPreference( "settings_provisioning_deactivate_after_failed_attempts", nFailedAttempts );	
	}
	
	public static void setProvisioningHashCode(String hash) {
	    UniPhoneLog.d( LOG_TAG, "setProvisioningHashCode");
	    m_UniPhoneService.setStringPreference("settings_provisioning_hashcode", hash);
	}
	
	public static void setSipAuthenticationUser(String saSipUser) {
	    
	    UniPhoneLog.d( LOG_TAG, "setSipAuthenticationUser: " + saSipUser );

	    m_UniPhoneService.setStringPreference( "settings_sip_credentials_authentication", saSipUser );
	}
	
	public static void setSipOutboundProxy( String saSipOutboundProxy ) {
		
		UniPhoneLog.d( LOG_TAG, "setSipOutboundProxy" );
		
		m_UniPhoneService.setStringPreference( "settings_sip_servers_outbound_proxy", saSipOutboundProxy );
	}
	
	public static void setSipPassword( String saSipPassword ) {
		
		UniPhoneLog.d( LOG_TAG, "setSipPassword" );
		
		// Same condition as getSipPassword, so the password lands in the store that getter will
		// read, including during its migration step.
		if (FeatureManager.useSecureStorageforPasswords() && PlatformInfo.getApiLevel() > PlatformInfo.API_LEVEL7_2_1) {
			UniPhoneLog.i(LOG_TAG, "setSipPassword SECURE");
			SecureSharedPreferences securePrefs = 
					new SecureSharedPreferences(UniPhoneService.getInstance().getApplicationContext());
			securePrefs.edit().putString("settings_sip_credentials_password", saSipPassword).commit();
		} else {
			UniPhoneLog.i(LOG_TAG, "setSipPassword INSECURE");
			m_UniPhoneService.setStringPreference( "settings_sip_credentials_password", saSipPassword );
		}
		
	}
	
	public static void setSipPort(int naSipPort) {
		
		UniPhoneLog.d( LOG_TAG, "setSipPort" );

		m_UniPhoneService.setIntPreference( "sip_port", naSipPort );
	}
	
	public static void setSipProxy(String saSipProxy) {

		UniPhoneLog.d( LOG_TAG, "setSipProxy: " + saSipProxy );

		// Writes the key getSipProxy reads; an empty value makes isSipSettingsEmpty true unless
		// the customization check holds and a user URL is stored.
		m_UniPhoneService.setStringPreference( "settings_sip_servers_proxy", saSipProxy );
	}
	
	public static void setSipRegistrationTimeout(int naSipTimeout) {
	    
	    UniPhoneLog.d( LOG_TAG, "setSipTimeout: " + naSipTimeout );

	    m_UniPhoneService.setIntPreference( "settings_sip_advanced_sip_timeout", naSipTimeout );
	}
	
	public static void setSipUser(String saSipUser) {
		
		UniPhoneLog.d( LOG_TAG, "setSipUser: " + saSipUser );

		// Writes the key read by getSipUserName, which also feeds getSipNumber and
		// isSipSettingsEmpty.
		m_UniPhoneService.setStringPreference( "settings_sip_credentials_user_name", saSipUser );
	}
	
	public static void setShowLocationProviderNotEnabledDialog(boolean baShowNetworkProviderNotEnabledDialog) {
		
		UniPhoneLog.d( LOG_TAG, "setShowLocationProviderNotEnabled" );
		
		m_UniPhoneService.setBooleanPreference("settings_sip_advanced_network_provider_not_enabled_dialog", baShowNetworkProviderNotEnabledDialog);
		
	}
	
	
	public static void setStunServer(String saStunServer) {
		
		UniPhoneLog.d( LOG_TAG, "setStunServer: " + saStunServer );

		m_UniPhoneService.setStringPreference( "settings_sip_nat_stun", saStunServer );
	}
	
	public static void setTele2ClientId( String saTele2ClientId ) {
		UniPhoneLog.d( LOG_TAG, "setTele2ClientId: " + saTele2ClientId );
		
		m_UniPhoneService.setStringPreference( "tele2_client_id", saTele2ClientId );
	}
	
	public static void setTele2Msisdn( String saTele2Msisdn ) {
		UniPhoneLog.d( LOG_TAG, "setTele2Msisdn: " + saTele2Msisdn );
		
		m_UniPhoneService.setStringPreference( "tele2_msisdn", saTele2Msisdn );
	}
		
	public static void setTele2Password( String saTele2Password ) {
		UniPhoneLog.d( LOG_TAG, "setTele2Password" );
		// Same condition as the matching getter; there is no migration, so changing the flag
		// between write and read loses sight of the stored value.
		if(FeatureManager.useSecureStorageforPasswords() && PlatformInfo.getApiLevel() > PlatformInfo.API_LEVEL7_2_1){
			SecureSharedPreferences securePrefs = 
					new SecureSharedPreferences(UniPhoneService.getInstance().getApplicationContext());
			securePrefs.edit().putString("tele2_password", saTele2Password).commit();
		} else {
			m_UniPhoneService.setStringPreference( "tele2_password", saTele2Password );
		}
	}
    
    	/**
    	 * Sets the transport mode for the sip connections
    	 *
    	 * @param anTransportMode the transport mode to store
    	 */
	public static void setTransportMode(int anTransportMode) {
		
		UniPhoneLog.d( LOG_TAG, "setTransportMode: " + anTransportMode );
		
		// Stored as text, for example 1 becomes "1", because getTransportMode parses a string
		// preference.
		m_UniPhoneService.setStringPreference( "settings_sip_advanced_transport_mode", "" + anTransportMode );
	}
	
	public static void setTransportSRTPUse(int anTransportSRTPUse) {

		UniPhoneLog.d( LOG_TAG, "setTransportSRTPUse: " + anTransportSRTPUse );

		// Stored as text for the same reason, since getTransportSRTPUse parses a string
		// preference.
		m_UniPhoneService.setStringPreference( "settings_sip_advanced_transport_srtp_use", "" + anTransportSRTPUse );
	}

	public static void setTLS_VerifyServer( boolean baState ) {
		
		m_UniPhoneService.setBooleanPreference( "settings_sip_advanced_tls_verify_server", baState );
	}
	
	public static void setVccNumber(String saVccNumber) {
		
		UniPhoneLog.d( LOG_TAG, "setVccNumber" );
		
		m_UniPhoneService.setStringPreference( "settings_vcc_vcc_number", saVccNumber );
	}
	
	
   	/**
    	 * Enables/disables the possibility to make SIP-calls without VOIP
    	 * registration(manual setting)
    	 *
    	 * @param baAllowMakeCalls true to allow calls without registration
    	 */
	public static void setVoipDialWithoutRegistration(boolean baAllowMakeCalls) {
   
		UniPhoneLog.d( LOG_TAG, "setVoipDialWithoutRegistration(" +
			baAllowMakeCalls + ")" );

		m_UniPhoneService
			.setBooleanPreference(
					"settings_sip_advanced_allow_call_without_registration",
					baAllowMakeCalls);
	}
	
	public static void setVoipEnabled(boolean baEnabled) {
	
		UniPhoneLog.d( LOG_TAG, "setVoipEnabled" );
	
		m_UniPhoneService.setBooleanPreference("is_voip_enabled", baEnabled);
	}
	
	public static void setVoipLoginEnabled(boolean baEnabled) {
	
		UniPhoneLog.d( LOG_TAG, "setVoipLoginEnabled" );
	
		m_UniPhoneService.setBooleanPreference("is_voip_login_enabled", baEnabled);
	}
	
	public static void setWhatsnewShownForVersioncode(int naVersioncode) {
		UniPhoneLog.d( LOG_TAG, "setWhatsnewShownForVersioncode" );

		m_UniPhoneService.setIntPreference("whatsnew_shown_for_versioncode", naVersioncode);
	}

	public static void setVoipVolume(int aVoipVolume) {
		
		UniPhoneLog.d( LOG_TAG, "setVoipVolume" );
		
		m_UniPhoneService.setIntPreference("voip_volume",aVoipVolume);
	}

	public static void setZonUserUrl(String saUrl) {
		
		UniPhoneLog.d( LOG_TAG, "setZonUserUrl: " + saUrl );
		
		// Writes the user URL that isSipSettingsEmpty consults under the customization check when
		// the proxy is empty.
		m_UniPhoneService.setStringPreference( "settings_zon_login_user_url", saUrl );
	}

    	/**
    	 * Store the SIP backup proxy address
    	 * 
    	 * @param saBackupProxy the backup proxy address
    	 */
    	
    	public static void setZonBackupSipProxy( String saBackupProxy ) {
		UniPhoneLog.d( LOG_TAG, "setZonBackupSipProxy: " + saBackupProxy );

		m_UniPhoneService.setStringPreference( "settings_zon_login_backup_sip_proxy", saBackupProxy );
	}

	public static int getNqiPacketLossLowTreshold() {
		UniPhoneLog.d(LOG_TAG, "getPacketLossLowTreshold");
		
		// The network-quality thresholds and series length below are independent int preferences,
		// each with its own resource default.
		return m_UniPhoneService.getIntPreference("nqi_packet_loss_low_threshold", 
				m_UniPhoneResources.getInteger(R.integer.nqi_packet_loss_low_treshold_default));
	}

	public static int getNqiPacketLossMidTreshold() {
		UniPhoneLog.d(LOG_TAG, "getPacketLossMidTreshold");

		return m_UniPhoneService.getIntPreference("nqi_packet_loss_mid_threshold", 
				m_UniPhoneResources.getInteger(R.integer.nqi_packet_loss_mid_treshold_default));
	}
	
	public static int getNqiPacketJitterLowTreshold() {
		UniPhoneLog.d(LOG_TAG, "getPacketJitterLowTreshold");
		
		return m_UniPhoneService.getIntPreference("nqi_packet_jitter_low_threshold", 
				m_UniPhoneResources.getInteger(R.integer.nqi_packet_jitter_low_treshold_default));
	}

	public static int getNqiPacketJitterMidTreshold() {
		UniPhoneLog.d(LOG_TAG, "getPacketJitterMidTreshold");

		return m_UniPhoneService.getIntPreference("nqi_packet_jitter_mid_threshold", 
				m_UniPhoneResources.getInteger(R.integer.nqi_packet_jitter_mid_treshold_default));
	}
	
	public static int getNqiTimeSerieLength() {
		UniPhoneLog.d(LOG_TAG, "getNqiTimeSerieLength");

		return m_UniPhoneService.getIntPreference("nqi_time_serie_length", 
				m_UniPhoneResources.getInteger(R.integer.nqi_time_serie_length_default));
	}
	
	public static int getNqiCalculatedLevel() {
		UniPhoneLog.d(LOG_TAG, "getNqiCalculatedLevel");
		
		// Reads the key written by setNqiCalculatedLevel, falling back to the resource default
		// until a level has been stored.
		return m_UniPhoneService.getIntPreference("nqi_calculated_level", 
				m_UniPhoneResources.getInteger(R.integer.nqi_calculated_level_default));
	}
	
	public static void setNqiCalculatedLevel(int aLevel) {
		UniPhoneLog.d(LOG_TAG, "setNqiCalculatedLevel");
		
		m_UniPhoneService.setIntPreference("nqi_calculated_level", aLevel);
	}

	public static void setVoipIsReady(boolean ready) {
		UniPhoneLog.d(LOG_TAG, "setVoipIsReady(" + ready + ")");

		// Kept as a preference, so the flag persists with the other settings; getVoipIsReady reads
		// it with a false default.
		m_UniPhoneService.setBooleanPreference("voip_is_ready", ready);
	}

	public static boolean getVoipIsReady() {
		return m_UniPhoneService.getBooleanPreference("voip_is_ready", false);
	}
}
