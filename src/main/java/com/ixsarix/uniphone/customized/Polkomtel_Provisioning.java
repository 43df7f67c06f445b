/*
 * Runs a phone-number provisioning wizard against a REST provisioning server. The user's number is
 * sent to the server, which texts back a code. That code is combined with a server challenge into
 * a hash, and the hash fetches SIP settings. wizardPerformAction advances the shared state in
 * m_iCurrentWizardState and starts background threads (requestSMSCode, requestSettings,
 * requestChallenge). Each thread issues an HTTP GET, parses the XML reply and reports its
 * operation code to callBack, which picks the next state and pushes GUI updates.
 * UpdateProvisioningConfiguration re-checks an existing registration by requesting a new challenge
 * and re-registering with the stored code, and onReceive can submit an incoming SMS code
 * automatically.
 */
package com.ixsarix.uniphone.customized;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Base64;

import com.ixsarix.uniphone.BuildInfoUtils;
import com.ixsarix.uniphone.MainViewCommunicator;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneSettings;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.locationmanagement.ConnectionType;
import com.ixsarix.uniphone.locationmanagement.LocationTracker;
import com.ixsarix.uniphone.platform.PlatformInfo;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningState;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * @description
 * Provisioning over the REST client interface with SMS code verification.
 */
public class Polkomtel_Provisioning extends Provisioning
{
	private static final String LOG_TAG = "CarrierProvisioning";		/**< Logger tag */


	/**
	 * onReceive uses an SMS body only when the sender address equals this string exactly.
	 */
	protected static final String RECEIVED_SMS_SENDER = "80011";

	/**
	 * Challenge from the server's reply to the SMS-code request. callBack stores it on RESPONSE_OK
	 * in WAITFORSMSREQUESTOK, and wizardPerformAction passes it to requestSettings when the code
	 * is submitted.
	 */
	private String challenge;

	/**
	 * Operation codes read from the reply's operationCode element, which callBack switches on.
	 * RESPONSE_HTTP_ERROR is produced locally for a non-200 status or a thrown exception. A
	 * missing or non-numeric operationCode gives 0, which matches none of these and falls into
	 * each switch's default branch.
	 */
	private final int RESPONSE_OK 							= 1;
	private final int RESPONSE_ACCOUNT_NOT_FOUND 			= 3;
	private final int RESPONSE_DB_CONNECTION_FAILED 		= 4;
	private final int RESPONSE_AUTHENTICATION_FAILED 		= 5;
	private final int RESPONSE_MAX_NO_ACTIVATION_REACHED 	= 6;
	private final int RESPONSE_MAX_NO_FAULTY_ACTIVATIONS_REACHED 	= 7;
	private final int RESPONSE_UNKNOWN_ERROR 				= 10;
	private final int RESPONSE_HTTP_ERROR 					= 11;


	/**
	 * Both bounds are 11, so a number must be exactly 11 characters long; validateMSISDN counts
	 * every character, including any '+'.
	 */
	private final int MIN_MSISDN_LENGTH = 11;
	private final int MAX_MSISDN_LENGTH = 11;

	/**
	 * Both bounds are 6, so a code must be exactly 6 characters. onReceive also uses these bounds
	 * to decide whether an SMS body is a code.
	 */
	protected final int MIN_SMSCODE_LENGTH = 6;
	protected final int MAX_SMSCODE_LENGTH = 6;

	/**
	 * Set from GetRegistrationSettings after each successful settings reply. It is false only when
	 * the server's hashcode matches the stored one, and callBack then skips
	 * ReinitializePhoneEngine after a background re-registration.
	 */
	private boolean reinitializeEngine = true;

	/* on the provisioning server, a setting (Csettings.getProvisioningV3Server) */
	final String sServerPath = "/prov_fe/rest/v3/client/";

	private Polkomtel_Provisioning()
	{
		super();
	}

	/**
	 * Double-checked locking: the unsynchronized null test avoids taking the lock once s_instance
	 * exists, and the second test inside the lock stops two racing threads from both constructing
	 * an instance.
	 */
	public static ICustomerProvisioningAPI getInstance()
	{
		if (s_instance == null) 
		{
			synchronized (Polkomtel_Provisioning.class) 
			{
				if (s_instance == null) 
				{
					s_instance = new Polkomtel_Provisioning();
				}
			}
		}
		return s_instance;
	}

	/**
	 * This wizard shows no country selection, no country prefix and no test call, and it reports
	 * an empty country code.
	 */
	@Override
	public boolean GUI_HasCountrySelection()
	{
		return false;
	}

	@Override
	public boolean GUI_HasCountryPrefix()
	{
		return false;
	}

	@Override
	public boolean GUI_HasTestCall()
	{
		return false;
	}

	@Override
	public String GetCountryCode()
	{
		return "";
	}

	/**
	 * Length-only check, for example a 10-character number throws PhonenumberToShortException and
	 * a 12-character one throws PhonenumberToLongException. The characters themselves are not
	 * checked, and a null number throws from length().
	 */
	@Override
	protected void validateMSISDN(String msisdn) throws PhonenumberToLongException, PhonenumberToShortException 
	{
		int length = msisdn.length();
		if(length > MAX_MSISDN_LENGTH)
		{
			throw new PhonenumberToLongException();
		}
		else if(length < MIN_MSISDN_LENGTH)
		{
			throw new PhonenumberToShortException();
		}
	}





	/**
	 * Stores the contexts and communicator that callBack and the request threads use later, then
	 * decides from the saved SIP settings and the current state. It returns true only when
	 * settings exist and the state is REACTIVATION_REQUESTED, WAITFORCHALLENGEOK or
	 * WAITFORREGISTERCLIENTSETTINGSOK. With no settings, the state is reset to NOT_INITIALIZED so
	 * the wizard starts over.
	 */
	@Override
	public boolean UpdateProvisioningConfiguration(Context appContext, MainViewCommunicator mainView )
	{
		boolean bNeedRegistration = true;

		m_context 				 = appContext;
		m_appContext 			 = appContext.getApplicationContext();
		m_mainViewCommunicator 	 = mainView;

		SetServerMode();

		if (Csettings.isSipSettingsEmpty() == false)
		{
			// do immediate challenge
			switch (m_iCurrentWizardState)
			{
			case REACTIVATION_REQUESTED:
				// The state must change before requestChallenge starts its thread, because
				// callBack handles a challenge reply only in WAITFORCHALLENGEOK.
				m_iCurrentWizardState = eProvisioningState.WAITFORCHALLENGEOK;
				// The stored number is sent without its '+', so "+12345678901" becomes
				// "12345678901" in the URL path.
				requestChallenge(Csettings.getSipNumber().replace("+", ""));
				break;

			case WAITFORCHALLENGEOK:
			case WAITFORREGISTERCLIENTSETTINGSOK:
				break;

			default:
				bNeedRegistration = false;
				break;
			}
		}
		else
		{
			// Not registered or failed
			m_iCurrentWizardState = eProvisioningState.NOT_INITIALIZED;
			bNeedRegistration = false;
		}

		return bNeedRegistration;
	}


	/**
	 * Only the length is checked, so "abc123" passes while "12345" and "1234567" fail. The
	 * empty-string test is already covered by the minimum length.
	 */
	@Override
	public boolean validateSMSCode(String smscode) 
	{
		boolean isValid 				 = false;
		if(smscode != null && smscode.compareTo("") != 0
				&& smscode.length() >= MIN_SMSCODE_LENGTH 
				&& smscode.length() <= MAX_SMSCODE_LENGTH)
		{
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Runs the HTTP call on a new thread so the caller is never blocked. The URL is the server
	 * base (internal or external, chosen by InternalConfiguration), then sServerPath, then
	 * "challenge/", then the number. Every outcome reaches callBack: the parsed code and challenge
	 * on HTTP 200, or RESPONSE_HTTP_ERROR for another status or an exception.
	 */
	@Override
	protected void requestChallenge(final String phonenumber)
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{	
				String sUrl;
				if(InternalConfiguration)
				{
					sUrl = Csettings.getProvisioningV3Server(true) + sServerPath + "challenge/" + phonenumber;
				}
				else
				{
					sUrl = Csettings.getProvisioningV3Server(false) + sServerPath + "challenge/" + phonenumber;
				}

				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(sUrl);

				try 
				{
					HttpResponse response = client.execute(httpGet);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{	
						HttpEntity Entity = response.getEntity();

						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();

						// normalize() merges adjacent text nodes, so the first child of each
						// element holds its whole value; GetOperationCode and GetChallenge rely on
						// this.
						Document doc = db.parse(new InputSource(Entity.getContent()));
						doc.getDocumentElement().normalize();

						int opCode = GetOperationCode(doc);
						String challenge = GetChallenge(doc);

						callBack(opCode, challenge);
					}
					else
					{
						callBack(RESPONSE_HTTP_ERROR, null);
					}

					// Drains the rest of the response body; it runs only after callBack has
					// returned on this same thread.
					response.getEntity().consumeContent();

				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					callBack(RESPONSE_HTTP_ERROR, null);
				}
			}
		}).start();		
	}

	/**
	 * Same request shape as requestChallenge but with the "activate/" path. The reply arrives
	 * while the state is WAITFORSMSREQUESTOK, and on RESPONSE_OK callBack keeps its challenge for
	 * the later settings request.
	 */
	@Override
	protected void requestSMSCode(final String phonenumber)
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{	
				String sUrl;
				if(InternalConfiguration)	
				{
					sUrl = Csettings.getProvisioningV3Server(true) + sServerPath + "activate/" + phonenumber;
				}
				else
				{
					sUrl = Csettings.getProvisioningV3Server(false) + sServerPath + "activate/" + phonenumber;
				}

				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(sUrl);

				try 
				{
					HttpResponse response = client.execute(httpGet);

					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{	
						HttpEntity Entity = response.getEntity();

						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();

						Document doc = db.parse(new InputSource(Entity.getContent()));
						doc.getDocumentElement().normalize();

						int opCode = GetOperationCode(doc);		
						String challenge = GetChallenge(doc);
						
						callBack(opCode, challenge);
					}
					else
					{
						callBack(RESPONSE_HTTP_ERROR, null);
					}

					response.getEntity().consumeContent();
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}).start();		
	}

	/**
	 * Reads the text of the first operationCode element, so <operationCode>5</operationCode> gives
	 * 5. A missing element gives 0, and an empty element or non-numeric text also yields 0 because
	 * the exception is caught.
	 */
	private int GetOperationCode (Document doc)
	{
		int Result = 0;
		try
		{
			NodeList nodes = doc.getElementsByTagName("operationCode");

			if (nodes.getLength() > 0)
			{	
				Node textNode = nodes.item(0).getChildNodes().item(0);
				String value = textNode.getNodeValue();
				Result = Integer.parseInt(value);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return Result;
	}

	/**
	 * Returns false only when the reply's hashcode equals a non-empty stored hash. Otherwise it
	 * stores the new hash and returns true: stored "abc" with reply "abc" gives false, reply "abd"
	 * is stored and gives true, and an empty stored hash always gives true. The period and attempt
	 * limits are stored whenever present. A parse failure skips the remaining elements but keeps
	 * the result computed so far.
	 */
	private boolean GetRegistrationSettings (Document doc)
	{
		boolean Result = true;
		try
		{
			NodeList nodes = doc.getElementsByTagName("hashcode");
			// check if older hash code then change
			if (nodes.getLength() > 0)
			{	
				Node textNode = nodes.item(0).getChildNodes().item(0);
				String value = textNode.getNodeValue();
				String hash = Csettings.getProvisioningHashCode();
				if (hash.length() > 0 && value.equals(hash))
				{
					Result = false;
				}
				else
				{
					Csettings.setProvisioningHashCode(value);
				}
			}


			nodes = doc.getElementsByTagName("registration_period");
			if (nodes.getLength() > 0)
			{	
				Node textNode = nodes.item(0).getChildNodes().item(0);
				String value = textNode.getNodeValue();
				int nValue = Integer.parseInt(value);
				Csettings.setProvisioningRegistrationPeriod(nValue);
			}

			nodes = doc.getElementsByTagName("registration_retry_period");
			if (nodes.getLength() > 0)
			{	
				Node textNode = nodes.item(0).getChildNodes().item(0);
				String value = textNode.getNodeValue();
				int nValue = Integer.parseInt(value);
				Csettings.setProvisioningRegistrationRetryPeriod(nValue);
			}

			nodes = doc.getElementsByTagName("registration_deactivate_failed_attempts");
			if (nodes.getLength() > 0)
			{	
				Node textNode = nodes.item(0).getChildNodes().item(0);
				String value = textNode.getNodeValue();
				int nValue = Integer.parseInt(value);
				Csettings.setProvisioningRegistrationDeactivateFailedAttempts(nValue);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return Result;
	}

	/**
	 * Returns the text of the first challenge element, or null when the element is absent or
	 * reading it fails.
	 */
	private String GetChallenge (Document doc)
	{
		String Result = null;
		try
		{
			NodeList nodes = doc.getElementsByTagName("challenge");

			if (nodes.getLength() > 0)
			{	
				Node textNode = nodes.item(0).getChildNodes().item(0);
				Result = textNode.getNodeValue();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return Result;
	}

	/**
	 * Walks the children of the first useraccount element and copies the three known SIP
	 * credential fields into settings. Any other child, including whitespace text nodes, is
	 * ignored. An element with no content writes "", which clears that setting.
	 */
	private void ApplyUserProfile (Document doc)
	{
		try
		{
			NodeList nodes = doc.getElementsByTagName("useraccount");

			if (nodes.getLength() > 0)
			{	
				NodeList UserProfile = nodes.item(0).getChildNodes();

				for( int i=0; i < UserProfile.getLength(); i++ )
				{
					Node node = UserProfile.item(  i );
					String name = node.getNodeName();
					NodeList ValueNode = node.getChildNodes();
					String value;

					if (ValueNode == null || ValueNode.getLength() == 0)
					{
						value = "";
					}
					else
					{
						value = ValueNode.item(0).getNodeValue();
					}

					if (name.contentEquals("sip_username"))
					{
						Csettings.setSipUser(value);
					}
					else if 
					(name.contentEquals("sip_password"))
					{
						Csettings.setSipPassword(value);
					}
					else if 
					(name.contentEquals("sip_authentication_user"))
					{
						Csettings.setSipAuthenticationUser(value);
					}
				}

			}
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Copies known children of the first serviceprofile element into settings; name and value
	 * matches are case-sensitive. sip_expiry_time is applied only when it is all digits, so "3600"
	 * sets the timeout while "" or "-1" leave it untouched. An unknown transport or DTMF value
	 * leaves the current mode, and any srtp_enabled value other than "YES" disables SRTP.
	 */
	private void ApplyServiceProfile (Document doc)
	{
		try
		{
			NodeList nodes = doc.getElementsByTagName("serviceprofile");

			if (nodes.getLength() > 0)
			{	
				NodeList ServiceProfile = nodes.item(0).getChildNodes();

				for( int i=0; i < ServiceProfile.getLength(); i++ )
				{
					Node node = ServiceProfile.item(  i );
					String name = node.getNodeName();
					NodeList ValueNode = node.getChildNodes();
					String value;

					if (ValueNode == null || ValueNode.getLength() == 0)
					{
						value = "";
					}
					else
					{
						value = ValueNode.item(0).getNodeValue();
					}	    	    	    

					if (name.contentEquals("sip_proxy"))
					{
						Csettings.setSipProxy(value);
					}
					else if (name.contentEquals("sip_outbound_proxy"))
					{
						Csettings.setSipOutboundProxy(value); 
					}
					else if (name.contentEquals("sip_expiry_time") && value.matches("[0-9]+"))
					{
						int timeout = Integer.parseInt(value);
						Csettings.setSipRegistrationTimeout(timeout); 
					}
					else if (name.contentEquals("sip_transport_type"))
					{
						if (value.equals("UDP"))
						{
							Csettings.setTransportMode(UniPhoneSettings.eTransportModeUdp);
						}
						else 
							if (value.equals("TCP"))
							{
								Csettings.setTransportMode(UniPhoneSettings.eTransportModeTcp);
							}
							else 
								if (value.equals("TLS"))
								{
									Csettings.setTransportMode(UniPhoneSettings.eTransportModeTls);
								}
					}
					else if (name.contentEquals("srtp_enabled"))
					{
						if (value.equals("YES"))
						{
							Csettings.setTransportSRTPUse(UniPhoneSettings.eTransportSRTPUseMandatory);        
						}
						else
						{
							Csettings.setTransportSRTPUse(UniPhoneSettings.eTransportSRTPUseDisabled);
						}
					}
					else if (name.contentEquals("dtmf_mode"))
					{
						// 	     	 choose it according to the first match
						if (value.equals("RTP_INBAND"))
						{
							Csettings.setDtmfMode(UniPhoneSettings.eDtmfModeInband);
						}
						else
							if (value.equals("RTP_OUT-OF-BAND"))
							{
								Csettings.setDtmfMode(UniPhoneSettings.eDtmfModeOutOfBand);
							}
							else
								if (value.equals("RTP_SIP_INFO"))
								{
									Csettings.setDtmfMode(UniPhoneSettings.eDtmfModeSipInfo);
								}
					}

				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, or null
	 * if MD5 is unavailable. The "| 0x100" then substring(1,3) pads each byte to two digits: byte
	 * 0x0A becomes 0x10A, then "10a", then "0a".
	 */
	private String MD5(String md5)
	{
		String s = null;
		try {
			java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
			byte[] array = md.digest(md5.getBytes());
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length; ++i) {
				sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
			}
			s = sb.toString();

		} catch (java.security.NoSuchAlgorithmException e) {
		}
		return s;
	}

	/**
	 * The hash proves the user knows the code without sending it: Base64 of code plus challenge,
	 * then the MD5 helper. For example, "123456" with challenge "abc" becomes Base64
	 * "MTIzNDU2YWJj" before hashing. With activate true, the path is "activate/register/" plus the
	 * entered number; otherwise it is "register/" plus the stored SIP number without '+'. App, OS,
	 * device model and ANDROID_ID segments are appended after the hash.
	 */
	@Override
	protected void requestSettings(final String smsCode, final String challenge, final Context baseContext, final boolean activate)
	{
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{			
				try
				{
					String sUrl = "";
					java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");

					md5.reset();
					// Base64.DEFAULT ends the output with a newline, and trim() removes it so the
					// hashed text is only the encoded characters.
					String out = Base64.encodeToString((smsCode + challenge).getBytes(),Base64.DEFAULT).trim();
					String hash = MD5(out);

					if (activate)
					{
						if(InternalConfiguration)
						{
							sUrl = Csettings.getProvisioningV3Server(true) + sServerPath + "activate/register/" + m_sEnteredPhonenumber + "/" + hash;
						}
						else
						{
							sUrl = Csettings.getProvisioningV3Server(false) + sServerPath + "activate/register/" + m_sEnteredPhonenumber + "/" + hash;
						}
					}
					else
					{
						if(InternalConfiguration)
						{
							sUrl = Csettings.getProvisioningV3Server(true) + sServerPath + "register/" + Csettings.getSipNumber().replace("+", "") + "/" + hash;
						}
						else
						{
							sUrl = Csettings.getProvisioningV3Server(false) + sServerPath + "register/" + Csettings.getSipNumber().replace("+", "") + "/" + hash;
						}
					}

					Resources res = baseContext.getResources();
					PackageInfo info = baseContext.getPackageManager().getPackageInfo(baseContext.getPackageName(), 0);

					// Spaces become underscores so the segment stays one path part, for example
					// app name "Uni Phone", version "2.1" and versionCode 42 give
					// "/Uni_Phone-2.1-42".
					sUrl += "/" + res.getString(R.string.app_name).replaceAll(" ", "_") + "-" + res.getString(R.string.app_version_name) + "-" + String.valueOf(info.versionCode);
					sUrl += "/Android-" + PlatformInfo.getOSVersion();

					sUrl += "/" + Build.MODEL.replaceAll(" ","-");
					sUrl += "/" + Settings.Secure.getString(baseContext.getContentResolver(), Settings.Secure.ANDROID_ID);

					HttpClient client = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(sUrl);

					HttpResponse httpresponse = client.execute(httpGet);

					if (httpresponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{	
						HttpEntity Entity = httpresponse.getEntity();

						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();

						Document doc = db.parse(new InputSource(Entity.getContent()));
						doc.getDocumentElement().normalize();

						int opCode = GetOperationCode(doc);

						// Settings are applied only for RESPONSE_OK. Profiles are written when the
						// hash changed or on a first activation, so activation always rewrites the
						// SIP credentials. GetRegistrationSettings has already stored the new hash
						// at this point.
						if (opCode == RESPONSE_OK)
						{
							reinitializeEngine = GetRegistrationSettings(doc);

							if (reinitializeEngine || activate)
							{
								ApplyUserProfile(doc);
								ApplyServiceProfile(doc);
								Csettings.setProvisionedAppVersion(BuildInfoUtils.getAppVersion()); 
							}// else skip
						}

						// Any HTTP 200 reply reaches callBack with its operation code, whether or
						// not settings were applied.
						callBack(opCode, challenge);
					}
					else
					{
						callBack(RESPONSE_HTTP_ERROR, null);
					}

					httpresponse.getEntity().consumeContent();
				} 
				catch (Exception e)
				{
					e.printStackTrace();
					callBack(RESPONSE_HTTP_ERROR, null);
				}
			}
		}).start();
	}

	@Override
	protected void unregister(String smsCode, Context baseContext)
	{

	}

	@Override
	protected void terminate(String smsCode, Context baseContext)
	{

	}

	/**
	 * Dispatches on the current wizard state, not on which request produced the result; a result
	 * arriving in any other state is only logged. It runs on the request threads and always
	 * returns true.
	 */
	@Override
	public boolean callBack(int Result, String challeng) 
	{
		UniPhoneLog.i(LOG_TAG, "callback Recieved " + responsecodeToString(Result));

		if (m_iCurrentWizardState == eProvisioningState.WAITFORSMSREQUESTOK)
		{
			// Cancels the timeout that wizardPerformAction started before the request. Only the
			// two user-facing waits start one, so the challenge and re-register branches do not
			// call this.
			removeRequestTimeout();

			switch (Result)
			{
			case RESPONSE_OK:

				m_iCurrentWizardState = eProvisioningState.INPUTSMSCODE;
				// Kept so the INPUTSMSCODE step can pass it to requestSettings.
				this.challenge = challeng;
				pushGUIUpdate();
				break;
			case RESPONSE_ACCOUNT_NOT_FOUND:
				m_sLastError = m_context.getString(R.string.wizard_provisionresponse_foregin_number, m_context.getString(R.string.vendor_name));
				m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
				pushGUIUpdate();
				break;
			case RESPONSE_MAX_NO_ACTIVATION_REACHED:
				m_sLastError = m_context.getString(R.string.wizard_provisionresponse_blocked_number);
				m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
				pushGUIUpdate();
				break;
			default:
				UniPhoneLog.i(LOG_TAG,"Unexpected repsonse on SMS request!");
				m_sLastError = m_context.getString(R.string.wizard_provisionresponse_getsmscode_invalid_serveresponse);
				m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
				pushGUIUpdate();
				break;
			}
		}		
		else if (m_iCurrentWizardState == eProvisioningState.WAITFORREQUESTCLIENTSETTINGSOK)
		{
			removeRequestTimeout();

			switch (Result)
			{
			case RESPONSE_OK:

				UniPhoneLog.i(LOG_TAG,"WS: GetClientSettings OK (256)");

				// The stored code lets later re-registrations rebuild the hash:
				// UpdateProvisioningConfiguration requests a new challenge, then callBack calls
				// requestSettings with getProvisioningCode().
				Csettings.setProvisioningCode(m_sEnteredSMSCode);
				Csettings.setVoipLoginEnabled(true);
				m_iCurrentWizardState = eProvisioningState.DONE;
				m_FailedAttempts = 0;

				Cphone.phoneInitialize();

				pushGUIUpdate();
				break;

			case RESPONSE_AUTHENTICATION_FAILED:
				m_sLastError = m_context.getString(R.string.wizard_provisionresponse_invalid_sms);
				m_iCurrentWizardState = eProvisioningState.INPUTSMSCODE;
				pushGUIUpdate();
				break;
			case RESPONSE_MAX_NO_FAULTY_ACTIVATIONS_REACHED:
				m_sLastError = m_context.getString(R.string.wizard_provisionresponse_blocked_sms);
				m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
				pushGUIUpdate();
				break;
			default:
			{
				UniPhoneLog.i(LOG_TAG,"Unexpected repsonse on SETTINGS request!");
				m_sLastError = m_context.getString(R.string.wizard_provisionresponse_getsettings_invalid_serveresponse);
				m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
				pushGUIUpdate();
			}
			break;
			}
		}
		else if (m_iCurrentWizardState == eProvisioningState.WAITFORCHALLENGEOK)
		{
			// If VoIP login was disabled meanwhile, the challenge result is ignored and a retry is
			// scheduled instead.
			if (Csettings.isVoipLoginEnabled())
			{
				switch (Result)
				{
				case RESPONSE_OK:
					m_iCurrentWizardState = eProvisioningState.WAITFORREGISTERCLIENTSETTINGSOK;
					// The fresh challenge from this reply is paired with the stored code.
					// m_appContext supplies the resources, package info and ANDROID_ID that
					// requestSettings reads.
					requestSettings(Csettings.getProvisioningCode(), challeng, m_appContext, false);
					break;

				// The server no longer knows the account, so the proxy is cleared, login is
				// disabled and the wizard restarts in REACTIVATION_BLOCKED.
				case RESPONSE_ACCOUNT_NOT_FOUND:
					Csettings.setSipProxy("");
					Csettings.setVoipLoginEnabled(false);
					m_iCurrentWizardState = eProvisioningState.REACTIVATION_BLOCKED;
					m_mainViewCommunicator.RestartProvisioningWizard();	

					break;

				default:
					// Try again later
					m_iCurrentWizardState = eProvisioningState.REACTIVATION_REQUESTED;
					PostDelayRetryProvisioning(); 
					break;			    		    
				}
			}
			else
			{
				// Try again later
				m_iCurrentWizardState = eProvisioningState.REACTIVATION_REQUESTED;
				PostDelayRetryProvisioning(); 
			}
		}
		else if (m_iCurrentWizardState == eProvisioningState.WAITFORREGISTERCLIENTSETTINGSOK)
		{
			switch (Result)
			{
			case RESPONSE_OK:

				m_iCurrentWizardState = eProvisioningState.DONE;
				m_FailedAttempts = 0;
				if (reinitializeEngine)
				{
					m_mainViewCommunicator.ReinitializePhoneEngine();
				}
				break;

			case RESPONSE_AUTHENTICATION_FAILED:
				Csettings.setSipProxy("");
				Csettings.setVoipLoginEnabled(false);
				m_iCurrentWizardState = eProvisioningState.REACTIVATION_BLOCKED;
				m_mainViewCommunicator.RestartProvisioningWizard();	

				break;

			// Counts consecutive failures, including RESPONSE_HTTP_ERROR and a missing
			// operationCode (0). With a limit of 3, the first two failures schedule retries and
			// the third blocks reactivation and resets the count; a limit of 0 or less blocks on
			// the first failure.
			default:
				m_FailedAttempts++;
				if (m_FailedAttempts >= Csettings.getProvisioningRegistrationDeactivateFailedAttempts())
				{
					m_iCurrentWizardState = eProvisioningState.REACTIVATION_BLOCKED;
					m_mainViewCommunicator.RestartProvisioningWizard();
					m_FailedAttempts = 0;
				}
				else
				{
					// Try again later
					m_iCurrentWizardState = eProvisioningState.REACTIVATION_REQUESTED;
					PostDelayRetryProvisioning(); 
				}
				break;
			}
		}
		else
		{
			// Not correct status for this response
			UniPhoneLog.i(LOG_TAG,"Got serverresponse while not waiting for one!");
		}

		return true;
	}	


	/**
	 * originstep is the step the GUI was showing. The connectivity check tests the current state,
	 * so every step except a NOT_INITIALIZED state stops when there is no connection: only the
	 * error text is updated and the state is left unchanged.
	 */
	@Override
	public void wizardPerformAction(eProvisioningState originstep, Map<String, String> stepdata, Context baseContext) 
	{
		if (m_iCurrentWizardState != eProvisioningState.NOT_INITIALIZED && 
				LocationTracker.IsConnected(m_context) == ConnectionType.NONE)
		{
			m_sLastError = m_context.getString(R.string.wizard_warn_no_wifi);
			pushGUIUpdate();
		}
		else
		{
			switch (originstep)
			{
			case DONE:
				UniPhoneLog.d(LOG_TAG,"WizardLogic - wizardPerformAction wizard_done");
				m_sLastError = "";
				m_sEnteredSMSCode = "";

				m_iCurrentWizardState = eProvisioningState.EXIT;
				pushGUIUpdate();
				break;		
			case REACTIVATION_BLOCKED:
				m_sLastError = m_context.getString(R.string.wizard_provisioning_failed);
				m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
				pushGUIUpdate();
				break;
			case EXIT:
				m_bIsRunning = false;

				UniPhoneLog.d(LOG_TAG,"Wizard exit! running set to false!");
				break;
			case NOT_INITIALIZED:
				UniPhoneLog.d(LOG_TAG,"WizardLogic - wizardPerformAction wizard_notinitialized");

				// A stored SIP number means an earlier provisioning existed, so the user is told
				// it failed before re-entering a number.
				if(Csettings.getSipNumber().length() > 0)
				{
					m_sLastError = m_context.getString(R.string.wizard_provisioning_failed);
				}
				m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
				pushGUIUpdate();
				break;
			case WELCOME:
				UniPhoneLog.d(LOG_TAG,"WizardLogic - wizardPerformAction wizard_welcome");
				m_sLastError = "";

				if("OK".equals(stepdata.get("ACTION")))
				{
					m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
					pushGUIUpdate();
				}
				break;	
			case INPUTPHONENUMBER:
				UniPhoneLog.d(LOG_TAG,"WizardLogic - wizardPerformAction wizard_inputphonenumber");
				m_sLastError = "";
				m_sEnteredSMSCode = "";
				m_sEnteredPhonenumber = stepdata.get("PHONENUMBER");

				if (!validatePhonenumber(m_sEnteredPhonenumber))
				{
					m_sLastError = m_context.getString(R.string.wizard_invalid_phonenumber);
					pushGUIUpdate();
				}
				else
				{
					// The receiver is registered before the request is sent, so an SMS that
					// arrives quickly is not missed.
					registerSmsReceiver();

					// The state and timeout are set before requestSMSCode starts its thread, so
					// callBack sees WAITFORSMSREQUESTOK when the reply arrives.
					m_iCurrentWizardState = eProvisioningState.WAITFORSMSREQUESTOK;
					startRequestTimeout();
					switch (m_iWizardAction)
					{
					case REGISTER:
					case UNREGISTER:
					case TERMINATE:
						requestSMSCode(m_sEnteredPhonenumber);
						break;
					}
					pushGUIUpdate();
				}
				break;	
			case INPUTSMSCODE:
				UniPhoneLog.d(LOG_TAG,"WizardLogic - wizardPerformAction wizard_inputsmscode");
				// Unregistered on every code submission, typed or forwarded from onReceive, so
				// later SMS no longer reach the wizard.
				unregisterSmsReceiver();

				m_sLastError = "";
				m_sEnteredSMSCode = stepdata.get("SMSCODE");

				if (!validateSMSCode(m_sEnteredSMSCode))
				{
					m_sLastError = m_context.getString(R.string.wizard_invalid_sms_code);
					pushGUIUpdate();
				}
				else
				{
					m_iCurrentWizardState = eProvisioningState.WAITFORREQUESTCLIENTSETTINGSOK;
					startRequestTimeout();
					switch (m_iWizardAction)
					{
					case REGISTER:
						requestSettings(m_sEnteredSMSCode,this.challenge, baseContext,true);
						break;
					case UNREGISTER:
						unregister(m_sEnteredSMSCode,baseContext);
						break;
					case TERMINATE:
						terminate(m_sEnteredSMSCode,baseContext);
						break;
					}
					pushGUIUpdate();
				}
				break;
			default:
				UniPhoneLog.d(LOG_TAG,"An Error ocurred within Carrier provisioning wizard.");
			}
		}
	}

	/**
	 * Only the first PDU in the "pdus" extra is decoded, so a multi-part message is judged by its
	 * first part. The body is used only when the sender matches RECEIVED_SMS_SENDER, no code is
	 * stored yet, and the body is exactly a valid code length.
	 */
	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{	
		if(aContext == null || aIntent.getAction() == null || aIntent.getExtras() == null)
		{
			UniPhoneLog.d(LOG_TAG, "SMS message intent recieved but incomplete!");
			return;
		}
		String sAction = aIntent.getAction();

		UniPhoneLog.d(LOG_TAG, "action=" + sAction);
		if (sAction.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
		{
			SmsMessage shortMessage = SmsMessage.createFromPdu((byte[]) ((Object[]) aIntent.getExtras().get("pdus"))[0]);
			String sOriginatingAddress = shortMessage.getOriginatingAddress();
			UniPhoneLog.d(LOG_TAG, "SMS message sender: " + sOriginatingAddress);
			if (sOriginatingAddress != null && sOriginatingAddress.equals(RECEIVED_SMS_SENDER))
			{
				String sMessageBody = shortMessage.getDisplayMessageBody();
				UniPhoneLog.d(LOG_TAG, "SMS message text received");

				// An empty m_sEnteredSMSCode means no code has been submitted since the
				// phone-number step cleared it. This keeps a second SMS from resubmitting and a
				// typed code from being overwritten.
				if (m_sEnteredSMSCode == null || m_sEnteredSMSCode.length() == 0)
				{
					if (sMessageBody.length() >= MIN_SMSCODE_LENGTH && sMessageBody.length() <= MAX_SMSCODE_LENGTH)
					{
						UniPhoneLog.d(LOG_TAG, "Automatically continue using the received SMS code!");
						
						Map<String, String> stepdata = new HashMap<String, String>();
						stepdata.put("ACTION", "OK");
						stepdata.put("SMSCODE", sMessageBody);
						
						// Submits the code as if the user had typed it; aContext becomes the
						// context requestSettings uses for resources and device identifiers.
						wizardPerformAction(eProvisioningState.INPUTSMSCODE, stepdata, aContext);
					}
				}
			}
		}
	}
}
