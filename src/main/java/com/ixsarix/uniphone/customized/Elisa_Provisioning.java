/*
 * Runs a provisioning wizard that binds a SIP account to a phone number, checked with an SMS code.
 * wizardPerformAction moves the shared m_iCurrentWizardState into a waiting state and starts an
 * HTTP GET on a new thread. Each worker parses the XML reply and passes its operationCode to
 * callBack, which picks the next state, writes settings into Csettings and refreshes the GUI. On a
 * later start, UpdateProvisioningConfiguration re-registers a stored account: it requests a
 * challenge, then settings with the saved code. onReceive can take the code from an incoming SMS
 * and submit it automatically.
 */
package com.ixsarix.uniphone.customized;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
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

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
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

public class Elisa_Provisioning extends Provisioning {
  private static final String LOG_TAG = "ElisaProvisioning";

    /**
    * Constructor is private!
    * Please use getInstance() to get a reference to the singleton instance
    */
    private Elisa_Provisioning() {
    }

    /** 
    * Returns a singleton class instance of ElisaProvisioning.
    * 
    * @return a reference to an instance of this singleton class
    */
    public static ICustomerProvisioningAPI getInstance() {
      // Double-checked creation of the inherited s_instance: the check outside the lock skips
      // locking once the instance exists.
      if(s_instance == null) {
        synchronized (Elisa_Provisioning.class) {
          // Checked again inside the lock, so two threads that both saw null create only one
          // instance.
          if (s_instance == null) s_instance = new Elisa_Provisioning();
        }
      }
      return s_instance;
    }
    
    @Override
    public boolean GUI_HasCountrySelection() {
      // No country selection is offered, so the GUI does not select any country.
      return false;
    }
    
    
    @Override
    public boolean GUI_HasCountryPrefix() {
      // TRUE  - in case we append PrefixCode in front of the phonenumber
      // FALSE - in case we dont...
      return false;
    }
    
    @Override
    public boolean GUI_HasTestCall() {
      // depending on the fact whether you have a testcall feature
      return true;
    }
    
    
    @Override
    public String GetCountryCode() {
      // no country code is prepended
      return "";
    }   
    
    
    @Override
    public boolean UpdateProvisioningConfiguration(Context appContext, MainViewCommunicator mainView ) {
      boolean Result=true;
      // m_context supplies error strings; m_appContext is handed to requestSettings later, when
      // callBack re-registers without a GUI step.
      m_context = appContext;
      m_appContext = appContext.getApplicationContext();
      m_mainViewCommunicator = mainView;
      
      SetServerMode();

      /* Returns FALSE in case no further GUI actions are required,
       * TRUE for any other state.
       */
      if(!Csettings.isSipSettingsEmpty()){
          // A stored account whose wizard has not reached the challenge step starts silent
          // re-registration and returns true. Example: stored SIP number "+123456" sends the
          // challenge request for "123456".
          if( m_iCurrentWizardState.isStateBefore(eProvisioningState.WAITFORCHALLENGEOK) ) {
              m_iCurrentWizardState=eProvisioningState.WAITFORCHALLENGEOK;
              requestChallenge(Csettings.getSipNumber().replace("+", ""));
          } else if( m_iCurrentWizardState!=eProvisioningState.DONE ) {
              //nothing
          } else {
              Result=false;
          }
      } else {
          // With no SIP settings stored, the wizard is reset to its first state, and the result
          // false means no further GUI action is required.
          m_iCurrentWizardState = eProvisioningState.NOT_INITIALIZED;
          Result=false;
      }
      return Result;
    }
    
    
    @Override
    public boolean validateSMSCode(String smscode) {
      // Accepts only codes whose length lies between the two limits; both are 6, so "123456"
      // passes and "12345" fails. Characters are not checked, so "abcdef" also passes.
      Boolean retVal = false;
      
      if(smscode!= null && smscode.compareTo("") != 0 && smscode.length() >= MIN_SMSCODE_LENGTH
          && smscode.length() <= MAX_SMSCODE_LENGTH)  retVal = true;

      return retVal;
    }    
    
    
    /**
     * These limits also decide whether an incoming SMS body is taken as a code in onReceive.
     */
    protected final int MIN_SMSCODE_LENGTH=6;
    protected final int MAX_SMSCODE_LENGTH=6;
    
    @Override
    protected void requestChallenge(final String phonenumber) {
      // Runs on its own thread, so callBack is called from that worker rather than from the UI
      // thread. InternalConfiguration selects which provisioning server address is used.
      Runnable r = new Runnable() {   
        public void run() {
          String sUrl;
          
          if (InternalConfiguration) {
            sUrl = Csettings.getProvisioningV3Server(true) + sServerPath + "challenge/" + phonenumber;
          } else {
            sUrl = Csettings.getProvisioningV3Server(false) + sServerPath + "challenge/" + phonenumber;
          }
          
          HttpClient client = new DefaultHttpClient();
          HttpGet httpGet = new HttpGet(sUrl);
          try {
            // Any reply other than 200, and any exception during the request or parsing, is
            // reported as RESPONSE_HTTP_ERROR with no challenge.
            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
              HttpEntity Entity = response.getEntity();
              DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
              // Entity references are left as reference nodes in the DOM instead of being replaced
              // by their text.
              dbf.setExpandEntityReferences(false);
              DocumentBuilder db = dbf.newDocumentBuilder();
              Document doc = db.parse(new InputSource(Entity.getContent()));
              // Normalizing merges neighbouring text nodes, so the getters below can read a whole
              // value from the first child node.
              doc.getDocumentElement().normalize();
              int opCode = GetOperationCode(doc);
              String challenge = GetChallenge(doc);
              
              // This reply arrives while the state is WAITFORCHALLENGEOK, so callBack uses it to
              // decide whether settings are requested with the stored code.
              callBack(opCode, challenge);
            } else {
              callBack(RESPONSE_HTTP_ERROR, null);
            }
            response.getEntity().consumeContent();
          } catch (Exception e) {
            e.printStackTrace();
            callBack(RESPONSE_HTTP_ERROR, null);
          } finally {}
        }
      };
      new Thread(r).start();
    }
    
    
    @Override
    protected void requestSMSCode(final String phonenumber) {
      // Sends the typed number to the "activate/" path. callBack, in state WAITFORSMSREQUESTOK,
      // keeps the challenge from the reply for the later settings request.
      Runnable r = new Runnable() {   
        public void run() {
          String sUrl;
          
          if (InternalConfiguration) {
            sUrl = Csettings.getProvisioningV3Server(true) + sServerPath + "activate/" + phonenumber;
          } else {
            sUrl = Csettings.getProvisioningV3Server(false) + sServerPath + "activate/" + phonenumber;
          }
          
          HttpClient client = new DefaultHttpClient();
          HttpGet httpGet = new HttpGet(sUrl);
          try {
            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
              HttpEntity Entity = response.getEntity();
              DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
              dbf.setExpandEntityReferences(false);
              DocumentBuilder db = dbf.newDocumentBuilder();
              Document doc = db.parse(new InputSource(Entity.getContent()));
              doc.getDocumentElement().normalize();
              int opCode = GetOperationCode(doc);
              String challenge = GetChallenge(doc);
              
              callBack(opCode, challenge);
            } else {
              callBack(RESPONSE_HTTP_ERROR, null);
            }
            response.getEntity().consumeContent();
          } catch (Exception e) {
            e.printStackTrace();
          } finally {}
        }
      };
      new Thread(r).start();        
    }

    /**
     * Reads the text of the first operationCode element as an int. Example:
     * <operationCode>1</operationCode> gives 1, which is RESPONSE_OK.
     */
    private int GetOperationCode(Document doc) {
      // Stays 0 when the element is missing, empty or not numeric, because the exception is
      // caught. No response code is 0, so callBack takes its default branch.
      int Result=0;
      
      try {
        NodeList nodes = doc.getElementsByTagName("operationCode");
        if(nodes.getLength() > 0) {
          Node textNode = nodes.item(0).getChildNodes().item(0);
          String value = textNode.getNodeValue();
          Result = Integer.parseInt(value); 
        }
      } catch(Exception e) {
        e.printStackTrace();
      } finally {}
      
      return Result;
    }    
    
    /**
     * Returns false only when a hashcode is present and equals the stored one. It returns true
     * when the hashcode is new, which is then stored, and also when it is absent.
     */
    private boolean GetRegistrationSettings(Document doc){
      boolean Result=true;
      
      try {
        NodeList nodes = doc.getElementsByTagName("hashcode");
        if(nodes.getLength() > 0) {
          Node textNode = nodes.item(0).getChildNodes().item(0);
          String value = textNode.getNodeValue();
          String hash = Csettings.getProvisioningHashCode();
          if (value.equals(hash)) {
            Result=false; //no change to current hashcode
          } else {
            Csettings.setProvisioningHashCode(value);
          }
        }
        
        // Each period value is stored only if present. A value that does not parse throws, skips
        // the remaining fields and keeps what was already stored.
        nodes = doc.getElementsByTagName("registration_period");
        if(nodes.getLength() > 0) {
          Node textNode = nodes.item(0).getChildNodes().item(0);
          String value = textNode.getNodeValue();
          int nValue = Integer.parseInt(value);
          Csettings.setProvisioningRegistrationPeriod(nValue);
        }
        
        nodes = doc.getElementsByTagName("registration_retry_period");
        if(nodes.getLength() > 0) {
          Node textNode = nodes.item(0).getChildNodes().item(0);
          String value = textNode.getNodeValue();
          int nValue = Integer.parseInt(value);
          Csettings.setProvisioningRegistrationRetryPeriod(nValue);
        }

        // This value sets how many failed re-registrations in a row callBack allows before it
        // blocks and restarts the wizard.
        nodes = doc.getElementsByTagName("registration_deactivate_failed_attempts");
        if(nodes.getLength() > 0) {
          Node textNode = nodes.item(0).getChildNodes().item(0);
          String value = textNode.getNodeValue();
          int nValue = Integer.parseInt(value);
          
          Csettings.setProvisioningRegistrationDeactivateFailedAttempts(nValue);
        }
      } catch(Exception e) {
        e.printStackTrace();
      } finally {}
      
      return Result;
    }
    
    /**
     * Returns the text of the first challenge element. It is null when the element is missing, and
     * also when it has no child, because the null first child throws and the exception is caught.
     */
    private String GetChallenge(Document doc) {
      String Result = null;
   
      try {
        NodeList nodes = doc.getElementsByTagName("challenge");
        if (nodes.getLength() >0) {
          Node textNode = nodes.item(0).getChildNodes().item(0);
          Result = textNode.getNodeValue();
        }
      } catch(Exception e) {
        e.printStackTrace();
      } finally {}   
    
      return Result;
    }
    
    /**
     * Walks the children of the first useraccount element and matches names exactly. Whitespace
     * text nodes between elements have the name "#text", match nothing and are skipped.
     */
    private void ApplyUserProfile(Document doc) {
      try {
        NodeList nodes = doc.getElementsByTagName("useraccount");
        if(nodes.getLength() > 0) {
          NodeList UserProfile = nodes.item(0).getChildNodes();
          for(int i = 0; i < UserProfile.getLength(); i++) {
            Node node = UserProfile.item(i);
            String name = node.getNodeName();
            NodeList ValueNode = node.getChildNodes();
            String value = ( (ValueNode != null) && (ValueNode.getLength() != 0)) ? value = ValueNode.item(0).getNodeValue() : "";
            // An element with no child gives the empty string, so a present but empty element
            // clears the stored value.
            if  (name.contentEquals("sip_username")) {
              Csettings.setSipUser(value);            
            } else if (name.contentEquals("sip_password")) {          
              Csettings.setSipPassword(value);
            } else if  (name.contentEquals("sip_authentication_user")){
              Csettings.setSipAuthenticationUser(value);
            }
          }
        }
      } catch(Exception e) {
        e.printStackTrace();
      } finally {}  
    }
    
    /**
     * Applies the first serviceprofile element the same way. Any unknown name, or an unknown value
     * for an enum-like setting, leaves the current setting unchanged.
     */
    private void ApplyServiceProfile(Document doc) {
      try {
        NodeList nodes = doc.getElementsByTagName("serviceprofile");
        if(nodes.getLength() > 0) {
          NodeList ServiceProfile = nodes.item(0).getChildNodes();
          for(int i = 0; i < ServiceProfile.getLength(); i++) {
            Node node = ServiceProfile.item(i);
            String name = node.getNodeName();
            NodeList ValueNode = node.getChildNodes();
            String value = ( (ValueNode != null) && (ValueNode.getLength() != 0) ) ? ValueNode.item(0).getNodeValue() : "";
            if  (name.contentEquals("sip_proxy")) {
              Csettings.setSipProxy(value);
            } else if (name.contentEquals("sip_outbound_proxy")) {
              Csettings.setSipOutboundProxy(value);
            } else if (name.contentEquals("sip_expiry_time") && value.matches("[0-9]+")) {
              int timeout = Integer.parseInt(value);
              Csettings.setSipRegistrationTimeout(timeout);
            } else if (name.contentEquals("sip_transport_type")) {
              // Transport names are case-sensitive, so "udp" changes nothing.
              if(value.equals("UDP")) {
                Csettings.setTransportMode(UniPhoneSettings.eTransportModeUdp);
              } else if (value.equals("TCP")) {
                Csettings.setTransportMode(UniPhoneSettings.eTransportModeTcp);
              } else if (value.equals("TLS")) {
                Csettings.setTransportMode(UniPhoneSettings.eTransportModeTls);
              }
            } else if (name.contentEquals("srtp_enabled")) {
              // Any value other than exactly "YES", including "yes" or an empty value, turns SRTP
              // off.
              if (value.equals("YES")) {
                Csettings.setTransportSRTPUse(UniPhoneSettings.eTransportSRTPUseMandatory);
              } else {
                Csettings.setTransportSRTPUse(UniPhoneSettings.eTransportSRTPUseDisabled);
              }
            } else if (name.contentEquals("dtmf_mode")) {
              if (value.equals("RTP_INBAND")) {
                Csettings.setDtmfMode(UniPhoneSettings.eDtmfModeInband);
              } else if (value.equals("RTP_OUT-OF-BAND")) {
                Csettings.setDtmfMode(UniPhoneSettings.eDtmfModeOutOfBand);
              } else if (value.equals("RTP_SIP_INFO")) {
                Csettings.setDtmfMode(UniPhoneSettings.eDtmfModeSipInfo);
              }
            }
          }
        }
      } catch(Exception e) {
        e.printStackTrace();
      } finally {} 
    }
    
    /**
     * Returns the MD5 digest as lowercase hex, or null when the algorithm is unavailable. The
     * input is turned into bytes with the platform default charset.
     */
    private String MD5(String md5) {
      String hexHash=null;
      try {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] array = md.digest(md5.getBytes());
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; ++i) {
          // two lowercase hex digits per byte
          sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
        }
        hexHash = sb.toString();        
      } catch (NoSuchAlgorithmException e) {
      }
      
      return hexHash;
    } 
    
    @Override
    protected void requestSettings(final String smsCode, final String challenge, final Context baseContext, final boolean activate) {
      Runnable r = new Runnable() {   
        public void run() {
          try {
            String sUrl;
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // Java string concatenation turns a null challenge into the text "null", so a hash is
            // still produced.
            String out = (smsCode + challenge) ;
            // Base64.DEFAULT ends its output with a newline; trim removes it, so the newline is
            // not part of the hashed input.
            out = Base64.encodeToString(out.getBytes(),Base64.DEFAULT).trim();
            String hash;
            hash = MD5(out);    
            // Activation uses the number typed in the wizard. Re-registration uses the stored SIP
            // number without "+".
            if (activate)
            {
              if (InternalConfiguration) {
                sUrl = Csettings.getProvisioningV3Server(true) + sServerPath + "activate/register/" + m_sEnteredPhonenumber + "/" + hash;         
              } else {
                sUrl = Csettings.getProvisioningV3Server(false) + sServerPath + "activate/register/" + m_sEnteredPhonenumber + "/" + hash;
              }
            } else {
              if (InternalConfiguration) {
                sUrl = Csettings.getProvisioningV3Server(true) + sServerPath + "register/" + Csettings.getSipNumber().replace("+", "") + "/" +  hash;
              } else {
                sUrl = Csettings.getProvisioningV3Server(false) + sServerPath + "register/" + Csettings.getSipNumber().replace("+", "") + "/" +  hash;
              }
            }
            
            Resources res = baseContext.getResources();
            PackageInfo info = baseContext.getPackageManager().getPackageInfo(baseContext.getPackageName(), 0);
            // Adds a client description to the path. Example: app name "My Phone", version name
            // "2.1" and versionCode 30 give "/My_Phone-2.1-30", followed by the OS version, the
            // model with spaces made into hyphens, and the ANDROID_ID.
            sUrl += "/" + res.getString(R.string.app_name).replaceAll(" ", "_") + "-" + res.getString(R.string.app_version_name) + "-" + info.versionCode;
            sUrl += "/" + "Android-" + PlatformInfo.getOSVersion();
            sUrl += "/" + Build.MODEL.replaceAll(" ", "-");
            sUrl += "/" + Settings.Secure.getString(baseContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            HttpClient client = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(sUrl);
            HttpResponse response = client.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
              HttpEntity Entity = response.getEntity();
              DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
              dbf.setExpandEntityReferences(false);
              DocumentBuilder db = dbf.newDocumentBuilder();
              Document doc = db.parse(new InputSource(Entity.getContent()));
              doc.getDocumentElement().normalize();
              int opCode = GetOperationCode(doc);
              // Settings are read only from a successful reply. reinitializeEngine is kept in a
              // field because callBack reads it later, in state WAITFORREGISTERCLIENTSETTINGSOK.
              if (opCode == RESPONSE_OK){
                reinitializeEngine = GetRegistrationSettings(doc);
                // an activation applies the profile even when its hashcode is unchanged: a block cleared the proxy
                if (reinitializeEngine || activate) {
                  ApplyUserProfile(doc);
                  ApplyServiceProfile(doc);
                  
                  // Records which app version received the current profile.
                  Csettings.setProvisionedAppVersion(BuildInfoUtils.getAppVersion());
                }
              }
              
              // The challenge passed on is the one used for the hash, not anything read from this
              // reply.
              callBack(opCode, challenge);
            } else {
              callBack(RESPONSE_HTTP_ERROR, null);
            }
            response.getEntity().consumeContent();    
          } catch (Exception e) {
              e.printStackTrace();
              callBack(RESPONSE_HTTP_ERROR, null);
          } finally {}
        }
      };
      new Thread(r).start();
    }
	
	@Override
	protected void unregister(String smsCode, Context baseContext) {
		//Do Nothing
	}

	@Override
	protected void terminate(String smsCode, Context baseContext) {
		//Do Nothing
	}
    
    @Override
    public boolean callBack(int Result, String challeng) {
      UniPhoneLog.i(LOG_TAG, "callback Recieved " + responsecodeToString(Result));
      if( m_iCurrentWizardState == eProvisioningState.WAITFORSMSREQUESTOK ) {
          // Clears the timeout that wizardPerformAction starts before user-driven requests; the
          // two silent re-registration states do not use it.
          removeRequestTimeout();
        
          switch (Result) {
            case RESPONSE_OK: 
              m_iCurrentWizardState = eProvisioningState.INPUTSMSCODE;
              // Stores the challenge that the INPUTSMSCODE step later hashes together with the
              // code.
              challenge = challeng;
              pushGUIUpdate();
              break;
            case RESPONSE_ACCOUNT_NOT_FOUND:
              // reuse error intent... informing User that he tries to KEEP or PORT a number! 
              m_sLastError = m_context.getString(R.string.wizard_provisionresponse_foregin_number,m_context.getString(R.string.vendor_name));
              m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
              pushGUIUpdate();
              break;
            case RESPONSE_MAX_NO_ACTIVATION_REACHED:
              m_sLastError = m_context.getString(R.string.wizard_provisionresponse_blocked_number);
              m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
              pushGUIUpdate();
              break;
            default:
              UniPhoneLog.i(LOG_TAG, "Unexpected repsonse on SMS request!");
              m_sLastError = m_context.getString(R.string.wizard_provisionresponse_getsmscode_invalid_serveresponse);
              m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
              pushGUIUpdate();
              break;
          }
      } else if( m_iCurrentWizardState == eProvisioningState.WAITFORREQUESTCLIENTSETTINGSOK ) {
        removeRequestTimeout();
          
        switch (Result) {
          case RESPONSE_OK:
            UniPhoneLog.i(LOG_TAG, "WS: GetClientSettings OK (256)");
            // The saved code is reused by the later silent re-registration. The enabled flag lets
            // the WAITFORCHALLENGEOK branch below go ahead.
            Csettings.setProvisioningCode(m_sEnteredSMSCode);
            Csettings.setVoipLoginEnabled(true);
            
            m_iCurrentWizardState=eProvisioningState.DONE;
            m_FailedAttempts=0;
            Cphone.phoneInitialize();
            pushGUIUpdate();
            break;
          case RESPONSE_AUTHENTICATION_FAILED:
            // reuse error intent... informing User that he had entered the wrong SMS code!          
            m_sLastError = m_context.getString(R.string.wizard_provisionresponse_invalid_sms); 
            m_iCurrentWizardState = eProvisioningState.INPUTSMSCODE;
            pushGUIUpdate();
            break;
          case RESPONSE_MAX_NO_FAULTY_ACTIVATIONS_REACHED:
            // reuse error intent... informing User that he has tried to many wrong SMScodes!
            m_sLastError = m_context.getString(R.string.wizard_provisionresponse_blocked_sms);
            m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
            pushGUIUpdate();
            break;
          default:
            UniPhoneLog.i(LOG_TAG, "Unexpected repsonse on SETTINGS request!");
            m_sLastError = m_context.getString(R.string.wizard_provisionresponse_getsettings_invalid_serveresponse);
            m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
            pushGUIUpdate();
            break;
        }
      }
      else if (m_iCurrentWizardState == eProvisioningState.WAITFORCHALLENGEOK){
        // Without enabled VoIP login, no settings are requested and only a delayed retry is
        // posted.
        if (Csettings.isVoipLoginEnabled())
        {
          switch (Result){
          case RESPONSE_OK:
            // The state is set before requestSettings so that its callBack lands in the branch
            // below.
            m_iCurrentWizardState=eProvisioningState.WAITFORREGISTERCLIENTSETTINGSOK;
            requestSettings(Csettings.getProvisioningCode(), challeng, m_appContext, false);
            break;
          case RESPONSE_ACCOUNT_NOT_FOUND:
            // The proxy is cleared before the wizard restarts; the activation in requestSettings
            // then applies the profile even when its hashcode is unchanged.
            Csettings.setSipProxy("");
            m_iCurrentWizardState=eProvisioningState.REACTIVATION_BLOCKED;
            m_mainViewCommunicator.RestartProvisioningWizard();
            break;
          default:
            m_iCurrentWizardState=eProvisioningState.REACTIVATION_REQUESTED;
            PostDelayRetryProvisioning();
            break;
          }
        } else {
          m_iCurrentWizardState=eProvisioningState.REACTIVATION_REQUESTED;
          PostDelayRetryProvisioning();
        }
      }
      else if (m_iCurrentWizardState==eProvisioningState.WAITFORREGISTERCLIENTSETTINGSOK){
        switch (Result){
        case RESPONSE_OK:
          m_iCurrentWizardState=eProvisioningState.DONE;
          m_FailedAttempts=0;
          // The engine is restarted only when GetRegistrationSettings found a new or absent
          // hashcode. No GUI update is pushed in this background path.
          if (reinitializeEngine){ 
            m_mainViewCommunicator.ReinitializePhoneEngine();
          }
          break;
        case RESPONSE_AUTHENTICATION_FAILED:
          Csettings.setSipProxy("");
          Csettings.setVoipLoginEnabled(false);
          m_iCurrentWizardState=eProvisioningState.REACTIVATION_BLOCKED;
          m_mainViewCommunicator.RestartProvisioningWizard();
          break;
        default:
          // Consecutive failures are counted against the stored limit. With a limit of 3, the
          // first two failures post retries and the third blocks and resets the count. A limit of
          // 0 or less blocks on the first failure.
          m_FailedAttempts++;
          if (m_FailedAttempts>=Csettings.getProvisioningRegistrationDeactivateFailedAttempts()){
            m_iCurrentWizardState=eProvisioningState.REACTIVATION_BLOCKED;
            m_mainViewCommunicator.RestartProvisioningWizard();
            m_FailedAttempts = 0;
          } else {
            m_iCurrentWizardState=eProvisioningState.REACTIVATION_REQUESTED;
            PostDelayRetryProvisioning();
          }
          break;
      }
    }
      else {
        // Replies that arrive in any other state, for example after the user has moved on, are
        // only logged.
        UniPhoneLog.i(LOG_TAG, "Got serverresponse while not waiting for one!");
      }
      
      return true;
    }
    
    @Override
    public void wizardPerformAction(eProvisioningState originstep, Map<String, String> stepdata, Context baseContext) {
      // NOTE: MAKE SURE YOU SET 'm_sLastError' TO "" OTHERWISE, ON EVERY SCREEN YOUR ERROR MESSAGE WILL BE SHOWN!
      
      // server requests are only triggered while a data connection is available
      
      if( (m_iCurrentWizardState != eProvisioningState.NOT_INITIALIZED) && (LocationTracker.IsConnected(m_context) == ConnectionType.NONE) )
      {
        m_sLastError = m_context.getString(R.string.wizard_warn_no_wifi);
        pushGUIUpdate();            
      } else {
      switch( originstep ) {
        case REACTIVATION_BLOCKED:
            m_sLastError = m_context.getString(R.string.wizard_provisioning_failed);
            m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
            pushGUIUpdate();
            break;
        case NOT_INITIALIZED:
          UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_notinitialized");
          // The failure message is shown only when a SIP number is already stored, that is after
          // an earlier provisioning.
          if( Csettings.getSipNumber().length()>0 ) {
            m_sLastError = m_context.getString(R.string.wizard_provisioning_failed);
          }
      
          m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
          pushGUIUpdate();
          break;
          
        case WELCOME:
          UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_welcome");
          
          m_sLastError="";
          // Only ACTION "OK" moves on; any other value keeps the welcome step.
          if( "OK".equals(stepdata.get("ACTION")) ) {
            m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
            pushGUIUpdate();
          }
          break;
        
        case INPUTPHONENUMBER:
          UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_inputphonenumber");
          m_sLastError="";
          
          // Clearing the code lets onReceive auto-submit the next SMS.
          m_sEnteredSMSCode="";
          m_sEnteredPhonenumber=stepdata.get("PHONENUMBER");
          if( !validatePhonenumber(m_sEnteredPhonenumber) ) { 
            m_sLastError = m_context.getString(R.string.wizard_invalid_phonenumber);     
            pushGUIUpdate();
          } else {            
            // Registered before the request, so an SMS that arrives quickly still reaches
            // onReceive.
            registerSmsReceiver();

            // Set before the request starts so the worker's callBack finds WAITFORSMSREQUESTOK.
            // The timeout is started first as well.
            m_iCurrentWizardState = eProvisioningState.WAITFORSMSREQUESTOK;
            startRequestTimeout();
            // All three actions request an SMS code. For any other action no request is sent,
            // although the waiting state and the timeout are still set.
            switch (m_iWizardAction){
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
          UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_inputsmscode");
          // The receiver is removed whether the code was typed or came from onReceive, so a later
          // SMS does not submit again.
          unregisterSmsReceiver();
          m_sLastError="";
          m_sEnteredSMSCode=stepdata.get("SMSCODE");
          if( validateSMSCode(m_sEnteredSMSCode) == false ) {
            m_sLastError = m_context.getString(R.string.wizard_invalid_sms_code);
            pushGUIUpdate();
          } else {
            m_iCurrentWizardState = eProvisioningState.WAITFORREQUESTCLIENTSETTINGSOK;
            startRequestTimeout();
            switch (m_iWizardAction){
            case REGISTER:
              // Uses the challenge that callBack stored from the SMS request reply.
              requestSettings(m_sEnteredSMSCode, challenge, baseContext, true);
              break;
            case UNREGISTER:
              unregister(m_sEnteredSMSCode, baseContext);
              break;
            case TERMINATE:
              terminate(m_sEnteredSMSCode, baseContext);
              break;
            }
            pushGUIUpdate();
          }
          
          break;
        
        case DONE:
          UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_done");
          
          m_sLastError="";
          m_sEnteredSMSCode="";
          m_iCurrentWizardState = eProvisioningState.EXIT;
          pushGUIUpdate();
          break;
        
        case EXIT:
          // Clearing m_bIsRunning marks the wizard as finished.
          m_bIsRunning=false;  
          UniPhoneLog.d(LOG_TAG, "Wizard exit! running set to false!");
          break;

        default:
          // for now wizard debugging...
          UniPhoneLog.d(LOG_TAG, "An Error ocurred within the ELISA provisioning wizard.");
          break;
      }
      }
    }
    
    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        // This function implements the action for when a message is received,
        //  while you are on the input verification code page, waiting for the SMS
        //  to come in.
      if (aContext == null || aIntent.getAction() == null || aIntent.getExtras() == null) {
        UniPhoneLog.d(LOG_TAG, "SMS message intent recieved but incomplete!");
      } else {
        String sAction = aIntent.getAction();
        UniPhoneLog.d(LOG_TAG, "action=" + sAction);
        if(sAction.equals("android.provider.Telephony.SMS_RECEIVED")) {
          // Only the first PDU is decoded, so a message split into several parts is read from its
          // first part alone.
          SmsMessage shortMessage = SmsMessage.createFromPdu((byte[])(((Object[])aIntent.getExtras().get("pdus"))[0]));
          String sOriginatingAddress = shortMessage.getOriginatingAddress();
          UniPhoneLog.d(LOG_TAG, "SMS message sender: " + sOriginatingAddress);
          if (sOriginatingAddress != null && sOriginatingAddress.equals(RECEIVED_SMS_SENDER)) {
            String sMessageBody = shortMessage.getDisplayMessageBody();
            UniPhoneLog.d(LOG_TAG, "SMS message text received");
            // m_sEnteredSMSCode is cleared when a phone number is submitted and set when a code is
            // submitted, so a repeated SMS after submission is ignored.
            if (m_sEnteredSMSCode == null || m_sEnteredSMSCode.length() == 0) {
              // this is the first time we get the SMS containing the activation code
              if (sMessageBody.length() >= MIN_SMSCODE_LENGTH && sMessageBody.length() <= MAX_SMSCODE_LENGTH) {
                // this is a valid activation code -> continue the wizard as if the user had entered it
                UniPhoneLog.d(LOG_TAG, "Automatically continue using the received SMS code!");
                Map<String, String> stepdata = new HashMap<String, String>();
                stepdata.put("ACTION", "OK");
                stepdata.put("SMSCODE", sMessageBody);
                
                this.wizardPerformAction(eProvisioningState.INPUTSMSCODE, stepdata, aContext);
              }
            }
          }
        } else {
          // other broadcast messages are simply ignored
        }
      }
    }

    /*
    * Constants used within the provisioning process
    */
    protected static final String RECEIVED_SMS_SENDER="80011";

    
    /*
    * Class member variables of the provisioning wizard logic  
    */
    // the challenge received from the server together with the SMS request response
    private String challenge;
    
  
    // Response codes
    private final int RESPONSE_OK = 1;
    /**
     * These values must match the operationCode numbers the server sends. RESPONSE_HTTP_ERROR is
     * produced locally, for non-200 replies or exceptions.
     */
    private final int RESPONSE_ACCOUNT_NOT_FOUND = 3;
    private final int RESPONSE_DB_CONNECTION_FAILED = 4;
    private final int RESPONSE_AUTHENTICATION_FAILED = 5;
    private final int RESPONSE_MAX_NO_ACTIVATION_REACHED=6;
    private final int RESPONSE_MAX_NO_FAULTY_ACTIVATIONS_REACHED=7;
    private final int RESPONSE_UNKNOWN_ERROR = 10;
    private final int RESPONSE_HTTP_ERROR = 11;
    /**
     * Written by the requestSettings worker and read by callBack. It starts as true, so the engine
     * is reinitialized unless an unchanged hashcode reply has set it to false.
     */
    private boolean reinitializeEngine = true;

    
    /* on the provisioning server, a setting (Csettings.getProvisioningV3Server) */
    final String sServerPath = "/provisioning_fe/rest/v3/client/";

  }
