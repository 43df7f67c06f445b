/*
 * Ties the provisioning wizard to a REST provisioning server in two steps: requestSMSCode asks the
 * server to send an activation code to a phone number, and requestSettings sends an MD5 hex digest
 * of the entered code with the stored phone number to fetch account settings. Each request runs on
 * its own thread, parses the XML reply, reads its operationCode element and hands that number to
 * callBack. On a successful settings reply the user and service profile elements are written into
 * Csettings before callBack runs, so the settings are in place when the phone is reinitialized.
 * callBack moves the wizard state shared with the base class according to which wait state is
 * current and which code arrived, then pushes a GUI update.
 */
package com.ixsarix.uniphone.customized;

import android.content.Context;

import com.ixsarix.uniphone.BuildInfoUtils;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneSettings;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningState;

import java.security.MessageDigest;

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

public class Ixsarix_Provisioning extends Provisioning {

	private static final String LOG_TAG = "Ixsarix Provisioning";
	/**
	 * Operation code meaning success for both requests; GetOperationCode yields 0 on a missing or
	 * unreadable code, which matches no case and falls into the default branches of callBack.
	 */
	private final int RESPONSE_OK = 1;
	
	/* Error Codes */
	private final int RESPONSE_CUSTOMER_DOES_NOT_EXIST = 3;
	private final int RESPONSE_DB_CONNECTION_FAILED = 4;
	private final int RESPONSE_INTERNAL_ERROR = 5;
	private final int RESPONSE_INCORRECT_CODE = 6;
	private final int RESPONSE_CODE_EXPIRED = 7;
	private final int RESPONSE_MAX_NUMBER_OF_DEVICES = 8;
	
	/**
	 * Private so that getInstance is the only way to obtain the object.
	 */
	private Ixsarix_Provisioning() {
	}
	
	/**
	 * Double-checked locking: the unsynchronized null test skips the lock once the instance
	 * exists, and the second test inside the lock stops two racing threads from both creating one.
	 */
	public static ICustomerProvisioningAPI getInstance() {
		if (s_instance == null) {
			synchronized (Ixsarix_Provisioning.class) {
				if (s_instance == null) {
					s_instance = new Ixsarix_Provisioning();
				}
			}
		}
		return s_instance;
	}

	/* account info gui flags */
	@Override
	public boolean GUI_HasCountrySelection() {
		return false;
	}

	@Override
    public boolean GUI_HasCountryPrefix() {
        return false;
    }
    
	@Override
	public boolean GUI_HasTestCall() {
		return true;
	}

	
	/* param for wizard */
	@Override
	public String GetCountryCode() {
		return "";
	}

	@Override
	public boolean validateSMSCode(String smscode) {

		// Rejects null, empty and any length outside MIN..MAX; since both bounds are 6, only
		// exactly six characters pass, so "12345" fails and "123456" passes, and the characters
		// themselves are not checked for digits.
		return !(smscode == null || smscode.compareTo("") == 0 || 
				(smscode.length() < MIN_SMSCODE_LENGTH || smscode.length() > MAX_SMSCODE_LENGTH));
	}
	
	protected final int MIN_SMSCODE_LENGTH = 6;
	protected final int MAX_SMSCODE_LENGTH = 6;

	protected static final String RECEIVED_SMS_SENDER = "Ixsarix";

	@Override
	protected String getSmsSender() {
		return RECEIVED_SMS_SENDER;
	}
	
	/* on the provisioning server, a setting */
	final String sProvisioningPath = "/provisioning_fe/rest/v2/client/";
	
	/**
	 * Fires the activation request on a new thread so the caller returns at once; on a non-200
	 * status or any exception callBack is not invoked, so the wizard stays in its wait state.
	 */
	@Override
	protected void requestSMSCode(final String phonenumber) {	
		new Thread(new Runnable() {		
			@Override
			public void run() {
				
				// Example: a server base followed by "/provisioning_fe/rest/v2/client/activate/"
				// and the number exactly as given, with no URL encoding.
				String sUrl = Csettings.getProvisioningServer() + sProvisioningPath + "activate/" + phonenumber;
		
				HttpClient client = new DefaultHttpClient();
		
				HttpGet httpGet = new HttpGet(sUrl);
				try
				{
					HttpResponse response = client.execute(httpGet);
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						HttpEntity Entity = response.getEntity();
						
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(new InputSource(Entity.getContent())); 
						// Normalizing merges adjacent text nodes, so the first child of
						// operationCode holds the whole value that GetOperationCode reads.
						doc.getDocumentElement().normalize();
	
						
						int opCode = GetOperationCode(doc);
						callBack(opCode);
					}	
					// Releases the response body for non-200 replies as well; it is skipped when
					// parsing or callBack throws, since the catch is reached first.
					response.getEntity().consumeContent();
				}
				catch (Exception e) {
					e.printStackTrace();	
				} 
			}
		}).start(); 
	}
	
	/**
	 * Reads the text of the first operationCode element as an int, e.g.
	 * <operationCode>6</operationCode> gives 6; an absent element gives 0, and an empty element or
	 * non-numeric text throws inside the try and also gives 0.
	 */
	private int GetOperationCode(Document doc)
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
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return Result;
	}
	
	/**
	 * Walks the children of the first userprofile element in document order; whitespace text nodes
	 * are named "#text" and match no branch, and an element with no child applies an empty string.
	 */
	private void ApplyUserProfile(Document doc)
	{
		try 
		{
			NodeList nodes = doc.getElementsByTagName("userprofile");
			if (nodes.getLength() > 0) 
			{
				NodeList UserProfile = nodes.item(0).getChildNodes();
				 for(int i = 0; i < UserProfile.getLength(); i++) 
				 {
	                Node node = UserProfile.item(i);
	                String name = node.getNodeName();
	                NodeList ValueNode = node.getChildNodes();
	                String value = "";
	                if(ValueNode != null && ValueNode.getLength() != 0)
						value = ValueNode.item(0).getNodeValue();
	                if(name.contentEquals("sip_username"))
	                	Csettings.setSipUser(value);
	                else if(name.contentEquals("sip_password"))
	                	Csettings.setSipPassword(value);
	                else if(name.contentEquals("sip_authentication_user"))
	                	Csettings.setSipAuthenticationUser(value);
	                else if(name.contentEquals("sip_allow_3g"))
	                {
	                	// Boolean.parseBoolean treats only "true", ignoring case, as true, so any
	                	// other value disables 3G.
	                	boolean enabled = Boolean.parseBoolean(value);
	                	Csettings.setPppEnabled(enabled);
	                }
				 }	
			}
								
		}
		catch (Exception e) 
		{			
			// An exception stops the loop, but settings already written for earlier elements stay
			// applied.
			e.printStackTrace();
		}
	}
	
	/**
	 * Same walk as ApplyUserProfile over the first serviceprofile element; the port and expire
	 * time are applied only when the text is all digits, so "5060" sets 5060 while "" or "-1" is
	 * skipped, and a digit string too large for an int throws and ends the loop.
	 */
	private void ApplyServiceProfile(Document doc)
	{
		try 
		{
			NodeList nodes = doc.getElementsByTagName("serviceprofile");
			if (nodes.getLength() > 0) 
			{
				NodeList ServiceProfile = nodes.item(0).getChildNodes();
				 for(int i = 0; i < ServiceProfile.getLength(); i++) 
				 {
	                Node node = ServiceProfile.item(i);
	                String name = node.getNodeName();
	                NodeList ValueNode = node.getChildNodes();
	                String value = "";
	                if(ValueNode != null && ValueNode.getLength() != 0)
						value = ValueNode.item(0).getNodeValue();	 
	                
	                if(name.contentEquals("sip_proxy"))
	                	Csettings.setSipProxy(value);
	                else if(name.contentEquals("sip_proxy_port") && value.matches("[0-9]+"))
	                {
	                	int port = Integer.parseInt(value);
	                	Csettings.setSipPort(port);
	                }
	                else if(name.contentEquals("sip_outbound_proxy"))
	                	Csettings.setSipOutboundProxy(value);
	                else if(name.contentEquals("sip_expire_time") && value.matches("[0-9]+"))
	                {
	                	int timeout = Integer.parseInt(value);	
	                	Csettings.setSipRegistrationTimeout(timeout);
	                }
	                else if(name.contentEquals("sip_transport_type_udp"))
	                {
	                	boolean enabled = Boolean.parseBoolean(value);
	                	// Transport elements are applied in document order: udp true picks UDP and
	                	// false picks TCP, while tls only ever switches to TLS, so a later udp
	                	// element overwrites an earlier tls choice.
	                	if(enabled) Csettings.setTransportMode(UniPhoneSettings.eTransportModeUdp);
	                	else Csettings.setTransportMode(UniPhoneSettings.eTransportModeTcp);
	                }
	                else if(name.contentEquals("sip_transport_type_tls"))
	                {
	                	boolean enabled = Boolean.parseBoolean(value);
	                	if(enabled) Csettings.setTransportMode(UniPhoneSettings.eTransportModeTls);
	                }
	                else if(name.contentEquals("sip_transport_type_srtp"))
	                {
	                	boolean enabled = Boolean.parseBoolean(value);
	                	// A false SRTP value leaves the existing SRTP setting as it was.
	                	if(enabled) Csettings.setTransportSRTPUse(UniPhoneSettings.eTransportSRTPUseMandatory);
	                }
				 }	
			}
			
		}
		catch (Exception e) 
		{			
			e.printStackTrace();
		}
	}
	
	@Override
	protected void requestSettings(final String smsCode, final Context baseContext) {
		// Runs on its own thread; as with requestSMSCode, a non-200 reply or an exception never
		// reaches callBack.
		new Thread(new Runnable() {		
			@Override
			public void run() {
				try 
				{
					MessageDigest md5 = MessageDigest.getInstance("MD5");
					md5.reset();
					// getBytes uses the platform default charset, which only matters if the code
					// holds non-ASCII characters.
					md5.update( smsCode.getBytes());
					byte[] messageDigest = md5.digest();
					
					StringBuilder hexString = new StringBuilder();
					for (int i = 0; i < messageDigest.length; i++)
						hexString.append(Integer.toHexString((messageDigest[i] & 0xFF) | 0x100).substring(1, 3));

					// The phone number comes from m_sEnteredPhonenumber in the base class rather
					// than a parameter, so it must already be set by the earlier number step.
					String sUrl = Csettings.getProvisioningServer() + sProvisioningPath + "register/" + m_sEnteredPhonenumber + "/" + hexString;
					
					HttpClient client = new DefaultHttpClient();
			
					HttpGet httpGet = new HttpGet(sUrl);
					
					HttpResponse response = client.execute(httpGet);			
		            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
		            {
						HttpEntity Entity = response.getEntity();
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db = dbf.newDocumentBuilder();
						Document doc = db.parse(new InputSource(Entity.getContent()));		
						
						doc.getDocumentElement().normalize();			
						int opCode = GetOperationCode(doc);
						
						if (opCode == RESPONSE_OK) 
						{
							ApplyUserProfile(doc);
							ApplyServiceProfile(doc);
							
							// Records the app version that received these settings.
							Csettings.setProvisionedAppVersion(BuildInfoUtils.getAppVersion());
						}
						
						callBack(opCode);						
		            }	
		            response.getEntity().consumeContent();
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();		
	}

	@Override
	protected void unregister(final String smsCode, final Context baseContext) {
	}

	@Override
	protected void terminate(final String smsCode, final Context baseContext) {
	}
			
	/**
	 * Maps a server operation code onto the next wizard state, using which request is pending;
	 * every branch that handles a reply cancels the request timeout before changing state, and the
	 * method always returns true.
	 */
	@Override
	public boolean callBack(final int Result) {

		UniPhoneLog.i(LOG_TAG, "callback Recieved "+ responsecodeToString(Result));

		// After an SMS request: 1 moves to code entry, 3 returns to number entry with the
		// foreign-number message, and any other code, 0 included, returns to number entry as an
		// invalid server reply.
		if(m_iCurrentWizardState == eProvisioningState.WAITFORSMSREQUESTOK) {

			switch(Result) {
			case RESPONSE_OK:
				removeRequestTimeout();
				m_iCurrentWizardState = eProvisioningState.INPUTSMSCODE;
				pushGUIUpdate();
				break;
			case RESPONSE_CUSTOMER_DOES_NOT_EXIST:
				removeRequestTimeout();
				m_sLastError = m_context.getString(R.string.wizard_provisionresponse_foregin_number, m_context.getString(R.string.vendor_name));
				m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
				pushGUIUpdate();
				break;
			default:
				removeRequestTimeout();
				UniPhoneLog.i(LOG_TAG, "Unexpected repsonse on SMS request!");
				m_sLastError = m_context.getString(R.string.wizard_provisionresponse_getsmscode_invalid_serveresponse);
				m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
				pushGUIUpdate();
				break;
			}			
		} 
		else if (m_iCurrentWizardState == eProvisioningState.WAITFORREQUESTCLIENTSETTINGSOK) {

			switch(Result) {
			// Settings applied: the wizard finishes, and the phone core is reinitialized and VoIP
			// enabled before the GUI is told.
			case RESPONSE_OK:
				removeRequestTimeout();
				UniPhoneLog.i(LOG_TAG, "WS: GetClientSettings OK (256)");
				m_iCurrentWizardState = eProvisioningState.DONE;
				Cphone.reinitialize(true);
				Cphone.enableVoip(true, true);
				
				pushGUIUpdate();
				break;
				
			// A wrong or expired code sends the user back to code entry to try again without
			// requesting a new SMS.
			case RESPONSE_INCORRECT_CODE:
			case RESPONSE_CODE_EXPIRED:	
				removeRequestTimeout();
				m_sLastError = m_context.getString(R.string.wizard_provisionresponse_invalid_sms);
				m_iCurrentWizardState = eProvisioningState.INPUTSMSCODE;
				pushGUIUpdate();
				break;					

			// Any other code, 0 included, restarts from phone number entry.
			default:
				removeRequestTimeout();
				UniPhoneLog.i(LOG_TAG, "Unexpected repsonse on SETTINGS request!");
				m_sLastError = m_context.getString(R.string.wizard_provisionresponse_getsettings_invalid_serveresponse);
				m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
				pushGUIUpdate();
				break;
		}
	} else {
		// Replies arriving in any other state are only logged and change nothing.
		UniPhoneLog.i(LOG_TAG, "Got serverresponse while not waiting for one!");
	}
		return true;		
	}
}
