/*
 * Holds only constants, with no methods or state: public String keys grouped under comment
 * headings, public int groups listing the allowed values of several settings, and one
 * package-private log tag. The string, not the constant's name, is the key, and several strings
 * differ from their names. In most groups each leaf string begins with its category string plus an
 * underscore, so related keys share a prefix. Every field is a compile-time constant, so Java
 * copies its value into each class that uses it, and a changed value takes effect there only after
 * that class is recompiled.
 */
package com.ixsarix.uniphone;

/**
 * UniPhone Settings keys and enumerated setting values
 */
public class UniPhoneSettings {
	
	//ZON
	public static final String KEY_SETTINGS_ZON_LOGIN_CATEGORY = "settings_zon_login";
	/**
	 * The ZON leaves begin with the category string "settings_zon_login" plus an underscore, while
	 * their constant names leave out LOGIN, so search by the string to find every use of one of
	 * these keys.
	 */
	public static final String KEY_SETTINGS_ZON_USER_URL = "settings_zon_login_user_url";
	public static final String KEY_SETTINGS_ZON_BACKUP_SIP_PROXY = "settings_zon_login_backup_sip_proxy";
	
	//Layout
	public static final String KEY_SETTINGS_LAYOUT_SCREEN = "settings_layout_screen";
	/**
	 * The layout screen key and its category keys share only the prefix "settings_layout_":
	 * "settings_layout_screen" is not a prefix of "settings_layout_contacts", whereas each
	 * category string is a prefix of its own leaves, as in "settings_layout_contacts_sorting".
	 */
	public static final String KEY_SETTINGS_LAYOUT_CONTACTS_CATEGORY = "settings_layout_contacts";
	public static final String KEY_SETTINGS_LAYOUT_CONTACTS_GROUP_OFFLINE = "settings_layout_contacts_group_offline";
	/**
	 * The eContactsSorting constants near the end of the class list 0 for name and 1 for status as
	 * the sorting choices.
	 */
	public static final String KEY_SETTINGS_LAYOUT_CONTACTS_SORTING = "settings_layout_contacts_sorting";
	public static final String KEY_SETTINGS_LAYOUT_MESSAGES_CATEGORY = "settings_layout_messages";
	public static final String KEY_SETTINGS_LAYOUT_MESSAGES_TIMESTAMPS = "settings_layout_messages_timestamps";
	
	//Sip
	public static final String KEY_SETTINGS_SIP_SCREEN = "settings_sip_screen";
	/**
	 * The SIP screen has five categories, credentials, servers, NAT, XCAP and advanced, and each
	 * leaf string repeats its category string, as in "settings_sip_nat" and
	 * "settings_sip_nat_use_ice".
	 */
	public static final String KEY_SETTINGS_SIP_CREDENTIALS_CATEGORY = "settings_sip_credentials";
	public static final String KEY_SETTINGS_SIP_CREDENTIALS_USER_NAME = "settings_sip_credentials_user_name";
	public static final String KEY_SETTINGS_SIP_CREDENTIALS_PASSWORD = "settings_sip_credentials_password";
	public static final String KEY_SETTINGS_SIP_CREDENTIALS_AUTHENTICATION = "settings_sip_credentials_authentication";
	public static final String KEY_SETTINGS_SIP_SERVERS_CATEGORY = "settings_sip_servers";
	public static final String KEY_SETTINGS_SIP_SERVERS_PROXY = "settings_sip_servers_proxy";
	public static final String KEY_SETTINGS_SIP_SERVERS_OUTBOUND_PROXY = "settings_sip_servers_outbound_proxy";
	public static final String KEY_SETTINGS_SIP_NAT_CATEGORY = "settings_sip_nat";
	public static final String KEY_SETTINGS_SIP_NAT_USE_ICE = "settings_sip_nat_use_ice";
	public static final String KEY_SETTINGS_SIP_NAT_STUN = "settings_sip_nat_stun";
	public static final String KEY_SETTINGS_SIP_NAT_TURN_SERVER = "settings_sip_nat_turn_server";
	public static final String KEY_SETTINGS_SIP_NAT_TURN_USERNAME = "settings_sip_nat_turn_username";
	public static final String KEY_SETTINGS_SIP_NAT_TURN_PASSWORD = "settings_sip_nat_turn_password";
	public static final String KEY_SETTINGS_SIP_XCAP_CATEGORY = "settings_sip_xcap";
	public static final String KEY_SETTINGS_SIP_XCAP_SERVER = "settings_sip_xcap_server";
	public static final String KEY_SETTINGS_SIP_XCAP_USER_NAME = "settings_sip_xcap_user_name";
	public static final String KEY_SETTINGS_SIP_XCAP_PASSWORD = "settings_sip_xcap_password";
	public static final String KEY_SETTINGS_SIP_ADVANCED_CATEGORY = "settings_sip_advanced";
	public static final String KEY_SETTINGS_SIP_ADVANCED_SIP_DISPLAY_NAME = "settings_sip_advanced_sip_display_name";
	public static final String KEY_SETTINGS_SIP_ADVANCED_SIP_TIMEOUT = "settings_sip_advanced_sip_timeout";
	/**
	 * The DTMF, transport, SRTP and audio codec keys have matching int groups below, named
	 * eDtmfMode, eTransportMode, eTransportSRTPUse and eAudioCodec.
	 */
	public static final String KEY_SETTINGS_SIP_ADVANCED_DTMF_MODE = "settings_sip_advanced_dtmf_mode";
	public static final String KEY_SETTINGS_SIP_ADVANCED_TRANSPORT_MODE = "settings_sip_advanced_transport_mode";
	public static final String KEY_SETTINGS_SIP_ADVANCED_TRANSPORT_SSL_METHOD = "settings_sip_advanced_transport_ssl_method";
	public static final String KEY_SETTINGS_SIP_ADVANCED_TRANSPORT_SRTP_USE = "settings_sip_advanced_transport_srtp_use";
	public static final String KEY_SETTINGS_SIP_ADVANCED_AUDIO_CODEC = "settings_sip_advanced_audio_codec";
	public static final String KEY_SETTINGS_SIP_ADVANCED_HOME_COUNTRY = "settings_sip_advanced_home_country";
	public static final String KEY_SETTINGS_SIP_ADVANCED_USE_IN_HOME_COUNTRY = "settings_sip_advanced_use_in_home_country";
	public static final String KEY_SETTINGS_SIP_ADVANCED_VOICEMAIL_NUMBER = "settings_sip_advanced_voicemail_number";
	public static final String KEY_SETTINGS_SIP_ADVANCED_ALLOW_3G_SIP = "settings_sip_advanced_allow_3g_sip";
	/**
	 * Unlike its constant name, this string has no "show": it is
	 * "settings_sip_advanced_network_provider_not_enabled_dialog".
	 */
	public static final String KEY_SETTINGS_SIP_ADVANCED_SHOW_NETWORK_PROVIDER_NOT_ENABLED_DIALOG = "settings_sip_advanced_network_provider_not_enabled_dialog";
	public static final String KEY_SETTINGS_SIP_ADVANCED_ALLOWED_TO_LOGIN = "settings_sip_advanced_allowed_to_login";
	public static final String KEY_SETTINGS_SIP_ADVANCED_TLS_VERIFY_SERVER = "settings_sip_advanced_tls_verify_server";
	public static final String KEY_SETTINGS_SIP_ADVANCED_ALLOW_CALL_WITHOUT_REGISTRATION = "settings_sip_advanced_allow_call_without_registration";
	public static final String KEY_SETTINGS_SIP_ADVANCED_BLOCK_CALLER_ID = "settings_sip_advanced_block_caller_id";

	//VCC
	public static final String KEY_SETTINGS_VCC_SCREEN = "settings_vcc_screen";
	/**
	 * The VCC category string repeats "vcc" as "settings_vcc_vcc", and each leaf carries that
	 * doubled part; the type and service level keys pair with the eVccType and eVccServiceLevel
	 * groups below.
	 */
	public static final String KEY_SETTINGS_VCC_VCC_CATEGORY = "settings_vcc_vcc";
	public static final String KEY_SETTINGS_VCC_VCC_USE_SETTINGS = "settings_vcc_vcc_use_settings";
	public static final String KEY_SETTINGS_VCC_VCC_TYPE = "settings_vcc_vcc_type";
	public static final String KEY_SETTINGS_VCC_VCC_SERVICE_LEVEL = "settings_vcc_vcc_service_level";
	public static final String KEY_SETTINGS_VCC_VCC_NUMBER = "settings_vcc_vcc_number";
	
	//Number Conversion
	public static final String KEY_SETTINGS_NUMBER_CONVERSION_SCREEN = "settings_number_conversion_screen";
	/**
	 * The number conversion group has no category key, and its leaves share
	 * "settings_number_conversion_" with the screen key rather than beginning with the screen
	 * string.
	 */
	public static final String KEY_SETTINGS_NUMBER_CONVERSION_EXTERNAL_PREFIX = "settings_number_conversion_external_prefix";
	public static final String KEY_SETTINGS_NUMBER_CONVERSION_NATIONAL_PREFIX = "settings_number_conversion_national_prefix";
	public static final String KEY_SETTINGS_NUMBER_CONVERSION_MAX_NUM_LEN = "settings_number_conversion_max_num_len";
	public static final String KEY_SETTINGS_NUMBER_CONVERSION_REGION_CODE = "settings_number_conversion_region_code";
	public static final String KEY_SETTINGS_NUMBER_CONVERSION_CONVERT_PLUS = "settings_number_conversion_convert_plus";
	
	//Notifications
	public static final String KEY_SETTINGS_NOTIFICATIONS_SCREEN = "settings_notifications_screen";
	/**
	 * The notification leaves begin with the category string "settings_notifications_message".
	 */
	public static final String KEY_SETTINGS_NOTIFICATIONS_MESSAGE_CATEGORY = "settings_notifications_message";
	public static final String KEY_SETTINGS_NOTIFICATIONS_MESSAGE_STATUS_BAR = "settings_notifications_message_status_bar";
	public static final String KEY_SETTINGS_NOTIFICATIONS_MESSAGE_OVERRIDE = "settings_notifications_message_override";
	public static final String KEY_SETTINGS_NOTIFICATIONS_MESSAGE_VIBRATE = "settings_notifications_message_vibrate";
	public static final String KEY_SETTINGS_NOTIFICATIONS_MESSAGE_SOUND = "settings_notifications_message_sound";
	
	//Home Country
	public static final String KEY_HOME_COUNTRY_SELECTION = "key_home_country_selection";
	/**
	 * Both home country strings start with "key_" instead of "settings_", and this group has no
	 * screen or category key.
	 */
	public static final String KEY_HOME_COUNTRY_STATUS = "key_home_country_status";
	
	//Misc
	public static final String KEY_SETTINGS_MISC_SCREEN = "settings_misc_screen";
	public static final String KEY_SETTINGS_MISC_GENERAL_CATEGORY = "settings_misc_general";
	/**
	 * The constant names join DNSSERVER1 and DNSSERVER2, while the strings split them into
	 * "dns_server_1" and "dns_server_2".
	 */
	public static final String KEY_SETTINGS_MISC_GENERAL_DNSSERVER1 = "settings_misc_general_dns_server_1";
	public static final String KEY_SETTINGS_MISC_GENERAL_DNSSERVER2= "settings_misc_general_dns_server_2";
	public static final String KEY_SETTINGS_MISC_GENERAL_AUTOSTART = "settings_misc_general_autostart";
	
	/**
	 * The misc screen holds two categories, general and routing, which share only the prefix
	 * "settings_misc_".
	 */
	public static final String KEY_SETTINGS_MISC_ROUTING_CATEGORY = "settings_misc_routing";
	public static final String KEY_SETTINGS_MISC_ROUTING_QUERY_DIALLING = "settings_misc_routing_query_dialling";
	public static final String KEY_SETTINGS_MISC_ROUTING_OPERATOR_ROUTING = "settings_misc_routing_operator_routing";
	public static final String KEY_SETTINGS_MISC_ROUTING_END_NUMBER_WITH = "settings_misc_routing_end_number_with";
	public static final String KEY_SETTINGS_MISC_ROUTING_PBX_ROUTING = "settings_misc_routing_pbx_routing";
	public static final String KEY_SETTINGS_MISC_ROUTING_PBX_NUMBER = "settings_misc_routing_pbx_number";
	
	//Hotspot
	public static final String KEY_SETTINGS_HOTSPOT_SCREEN = "settings_hotspot_screen";
	/**
	 * The hotspot leaves begin with the category string "settings_hotspot_credentials".
	 */
	public static final String KEY_SETTINGS_HOTSPOT_CREDENTIALS_CATEGORY = "settings_hotspot_credentials";
	public static final String KEY_SETTINGS_HOTSPOT_CREDENTIALS_SSID = "settings_hotspot_credentials_ssid";
	public static final String KEY_SETTINGS_HOTSPOT_CREDENTIALS_USER_NAME = "settings_hotspot_credentials_user_name";
	public static final String KEY_SETTINGS_HOTSPOT_CREDENTIALS_PASSWORD = "settings_hotspot_credentials_password";

	//Provisioning
	public static final String KEY_SETTINGS_PROVISIONING_CATEGORY = "settings_provisioning";
	/**
	 * The six keys from here to the blank line do not begin with the category string
	 * "settings_provisioning", and this string adds "is_" to its constant name.
	 */
	public static final String KEY_FORCED_APP_VERSION = "is_forced_app_version";	
	public static final String KEY_PROVISIONED_APP_VERSION = "provisioned_app_version";
	public static final String KEY_VOIP_IS_READY = "voip_is_ready";
	public static final String KEY_TELE2_PROVISIONING_CLIENT_ID = "tele2_client_id";
	public static final String KEY_TELE2_PROVISIONING_MSISDN = "tele2_msisdn";
	public static final String KEY_TELE2_PROVISIONING_PASSWORD = "tele2_password";
	
	/**
	 * The words of these strings and of their constant names differ: REGISTRATION_PERIOD is
	 * "reactivate_period", REGISTRATION_DEACTIVATE_FAILED_ATTEMPTS is
	 * "deactivate_after_failed_attempts" and REGISTRATION_RETRY_PERIOD is "retry_period".
	 */
	public static final String KEY_SETTINGS_PROVISIONING_REGISTRATION_PERIOD = "settings_provisioning_reactivate_period";
	public static final String KEY_SETTINGS_PROVISIONING_REGISTRATION_DEACTIVATE_FAILED_ATTEMPTS = "settings_provisioning_deactivate_after_failed_attempts";
	public static final String KEY_SETTINGS_PROVISIONING_CODE = "settings_provisioning_code";
	public static final String KEY_SETTINGS_PROVISIONING_HASHCODE = "settings_provisioning_hashcode";
	public static final String KEY_SETTINGS_PROVISIONING_REGISTRATION_RETRY_PERIOD = "settings_provisioning_retry_period";
	
	/**
	 * This key belongs to no category and has no "settings_" prefix.
	 */
	public static final String KEY_WHATSNEW_SHOWN_FOR_VERSIONCODE = "whatsnew_shown_for_versioncode";
	//Other
	public static final String KEY_VOIP_VOLUME = "voip_volume";
	/**
	 * Unlike its neighbours, this string is not the constant name lower-cased without KEY_; it is
	 * just "ringtone".
	 */
	public static final String KEY_SELECTED_RINGTONE = "ringtone";
	
	public static final String KEY_IS_VOIP_ENABLED = "is_voip_enabled";
	public static final String KEY_IS_VOIP_LOGIN_ENABLED = "is_voip_login_enabled";
	public static final String KEY_IS_HEADSET_ENABLED = "is_headset_enabled";
	public static final String KEY_IS_INTERCEPT_ENABLED = "is_intercept_enabled";
	public static final String KEY_IS_RSSI_HANDOVER_ENABLED = "is_rssi_handover_enabled";         
	public static final String KEY_HANDOVER_SERVER = "handover_server";
	public static final String KEY_IS_EARLY_MEDIA_ENABLED = "is_early_media_enabled";
	public static final String KEY_RSSI_HIGH_LEVEL = "rssi_high_level";
	public static final String KEY_RSSI_LOW_LEVEL = "rssi_low_level";	
	public static final String KEY_CALL_VOLUME_WITHOUT_HEADSET = "call_volume_without_headset";
	public static final String KEY_CALL_VOLUME_WITH_HEADSET = "call_volume_with_headset";
	
	public static final String KEY_IS_RSSI_THRESHOLD_ENABLED = "is_rssi_threshold_enabled";
	public static final String KEY_ALLOW_ON_LOCAL = "allow_on_local";
	public static final String KEY_ALLOW_ON_RADIO = "allow_on_radio";
	public static final String KEY_RSSI_DISABLE_LEVEL = "rssi_disable_level";
	public static final String KEY_RSSI_ENABLE_LEVEL = "rssi_enable_level";
	
	public static final String KEY_NQI_TIME_SERIE_LENGTH = "nqi_time_serie_length";
	public static final String KEY_NQI_CALCULATED_LEVEL = "nqi_calculated_level";
	/**
	 * The four threshold strings spell "threshold", unlike the TRESHOLD in the constant names, so
	 * a text search for the names' spelling will not find the key strings.
	 */
	public static final String KEY_NQI_PACKET_LOSS_LOW_TRESHOLD = "nqi_packet_loss_low_threshold";
	public static final String KEY_NQI_PACKET_LOSS_MID_TRESHOLD = "nqi_packet_loss_mid_threshold";
	public static final String KEY_NQI_PACKET_JITTER_LOW_TRESHOLD = "nqi_packet_jitter_low_threshold";	
	public static final String KEY_NQI_PACKET_JITTER_MID_TRESHOLD = "nqi_packet_jitter_mid_threshold";
	
	//SIP port and user agents
	public static final String KEY_SIP_PORT= "sip_port";
	/**
	 * These SIP keys have no "settings_" prefix and are separate from the advanced SIP keys above.
	 */
	public static final String KEY_SIP_CLIENT_USER_AGENT= "sip_client_user_agent";
	public static final String KEY_SIP_SERVER_USER_AGENT= "sip_server_user_agent";
	
		
	//Valid enumerators of settings
	
	public static final int eDtmfModeInband      = 0;
	/**
	 * The DTMF modes are 0 inband, 1 out of band and 2 SIP info; these are plain int constants, so
	 * the compiler accepts any int in their place, and nothing here turns away a value outside 0
	 * to 2.
	 */
	public static final int eDtmfModeOutOfBand   = 1;
	public static final int eDtmfModeSipInfo     = 2;
	
	/**
	 * Each int group counts up from 0 in steps of one, and the groups reuse numbers, so a value
	 * alone does not tell which setting it belongs to: 1 is eDtmfModeOutOfBand, eTransportModeTcp,
	 * eTransportSRTPUseOptional, eAudioCodecAmrWb, eVccTypeOmVcc, eVccServiceLevelRestrictive and
	 * eContactsSortingStatus.
	 */
	public static final int eTransportModeUdp    = 0;
	public static final int eTransportModeTcp    = 1;
	public static final int eTransportModeTls    = 2;
	/**
	 * Auto is the last transport value, 3, whereas for audio codecs auto is 0, so code that
	 * compares raw numbers instead of these constants has to keep the two apart.
	 */
	public static final int eTransportModeAuto   = 3;
	
	public static final int eTransportSRTPUseDisabled   = 0;
	public static final int eTransportSRTPUseOptional   = 1;
	public static final int eTransportSRTPUseMandatory  = 2;
	/**
	 * SRTP use follows the transport layout: four values, 0 to 3, with auto last.
	 */
	public static final int eTransportSRTPUseAuto       = 3;
	
	/**
	 * The codec group has eleven values, 0 to 10, with auto first and G729 last after the two
	 * Speex entries.
	 */
	public static final int eAudioCodecAuto      = 0;
	public static final int eAudioCodecAmrWb     = 1;
	public static final int eAudioCodecAmrNb     = 2;
	public static final int eAudioCodecG711A     = 3;
	public static final int eAudioCodecG711U     = 4;
	public static final int eAudioCodecG722      = 5;
	public static final int eAudioCodecGsm       = 6;
	public static final int eAudioCodecIlbc      = 7;
	public static final int eAudioCodecSpeex8    = 8;
	public static final int eAudioCodecSpeex16   = 9;
	public static final int eAudioCodecG729      = 10;

	/**
	 * The VCC type has only two values, 0 and 1.
	 */
	public static final int eVccTypeDmsVcc      = 0;
	public static final int eVccTypeOmVcc       = 1;

	/**
	 * The service levels run from 0 for manual to 3 for seamless.
	 */
	public static final int eVccServiceLevelManual         = 0;
	public static final int eVccServiceLevelRestrictive    = 1;
	public static final int eVccServiceLevelProactive      = 2;
	public static final int eVccServiceLevelSeamless       = 3;
	
	public static final int eContactsSortingName           = 0;
	public static final int eContactsSortingStatus         = 1;
	
	/**
	 * LOG_TAG has no access modifier, so only classes in package com.ixsarix.uniphone can read it,
	 * and its text matches the class name.
	 */
	final static String LOG_TAG = "UniPhoneSettings";

	
}
