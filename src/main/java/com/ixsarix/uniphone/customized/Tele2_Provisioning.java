/*
 * Drives a phone-number-and-SMS-code provisioning wizard as a state machine held in one shared
 * instance. The GUI calls initializeWizard, then wizardPerformAction with each step's entered
 * data. Input steps validate, send a request, start a timeout and move into a waiting state.
 * callBack later turns the provider's numeric result code into the next state or an error text.
 * Each state change in wizardPerformAction and callBack is followed by pushGUIUpdate. getStepData
 * hands the entered number, code and last error back to the screen, wizardGoBack steps backwards,
 * and the country-dependent checks all use Csettings.getHomeCountrySelection.
 */
package com.ixsarix.uniphone.customized;

import android.content.Context;
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.locationmanagement.ConnectionType;
import com.ixsarix.uniphone.locationmanagement.LocationTracker;
import com.ixsarix.uniphone.wizard.provisioning.ProvisioningCallbackJavaInterface;
import com.ixsarix.uniphone.wizard.provisioning.WizardActivity;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningActions;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningState;

import java.util.HashMap;
import java.util.Map;

public class Tele2_Provisioning extends Provisioning implements ProvisioningCallbackJavaInterface{

  private static final String LOG_TAG = "WizardLogic";

  @Override public eProvisioningState getCurrentWizardState() {
    return m_iCurrentWizardState;
  }

  /** The Singleton instance */
  private static volatile Tele2_Provisioning s_instance = null;

  private Tele2_Provisioning()
  {
  }



  /**
   * Creates the one instance lazily with double-checked locking. The unlocked null test skips the
   * lock once the instance exists. The second test inside the lock stops two threads that both saw
   * null from each building one. The volatile field makes the finished object visible to other
   * threads.
   */
  public static ICustomerProvisioningAPI getInstance() {

    if (s_instance == null) {
      synchronized (Tele2_Provisioning.class) {
        if (s_instance == null) {
          s_instance = new Tele2_Provisioning();
        }
      }
    }

    return s_instance;
  }

  // Returns a HashMap with Data about the current step and Error
  public Map<String, String> getStepData()
  {
    Map<String, String> data = new HashMap<String, String>();

    // An entry is added only for a non-null field, so the "" that the steps assign still produces
    // an entry with an empty value.
    if( m_sEnteredPhonenumber != null)
      data.put("PHONENUMBER", m_sEnteredPhonenumber);
    if( m_sEnteredSMSCode != null)
      data.put("SMSCODE", m_sEnteredSMSCode);
    if (m_sLastError != null)
      data.put("WIZERROR", m_sLastError);

    // Clearing the error here means it is reported once: an immediate second call has no WIZERROR
    // unless something set it again.
    m_sLastError = null;
    return data;
  }

  public void initializeWizard(Context _appContext, eProvisioningActions _wizardAction)
  {
    eProvisioningState step = getCurrentWizardState();
    // Only a fresh start re-initializes. CONTINUE never does, and other actions do so only when
    // the wizard has exited or has not yet reached phone entry. In any later step the call changes
    // nothing, so a running session is not reset.
    if (_wizardAction != eProvisioningActions.CONTINUE
        && (step == eProvisioningState.EXIT || (step.isStateBefore(eProvisioningState.INPUTPHONENUMBER))))
    {
      m_context = _appContext;
      m_iWizardAction = _wizardAction;
      resetWizard();

      m_bIsRunning = true;

      // With REGISTER and SIP settings already stored, the state jumps straight to DONE without
      // asking for a number. No pushGUIUpdate is made here.
      if( _wizardAction == eProvisioningActions.REGISTER && ( ! Csettings.isSipSettingsEmpty()) )
        m_iCurrentWizardState = eProvisioningState.DONE;
    }


 }

  @Override public void setGui(WizardActivity _wizGUI)
   {
     m_wizardActivity = _wizGUI;
   }


  public boolean GUI_HasCountrySelection() { return false; }
  public boolean GUI_HasCountryPrefix() { return true; }


  // Advances the wizard from the given step using the entered step data
  public void wizardPerformAction(eProvisioningState originstep, Map<String, String> stepdata, Context baseContext)
  {
    // The connectivity check is skipped only before initialization, so the first step to WELCOME
    // works offline. Every other step stops here with the no-connection error and leaves the state
    // unchanged.
    if(m_iCurrentWizardState != eProvisioningState.NOT_INITIALIZED)
    {
      if(LocationTracker.IsConnected(m_context) == ConnectionType.NONE)
      {
        m_sLastError = m_context.getString(R.string.wizard_warn_no_wifi);
        pushGUIUpdate();
        return;
      }
    }

    switch (originstep)
    {
      case NOT_INITIALIZED: UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_notinitialized");
        m_iCurrentWizardState = eProvisioningState.WELCOME;
        pushGUIUpdate();
        break;

      case WELCOME:         UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_welcome");
        m_sLastError = "";
        // The state changes only when ACTION is exactly "OK"; any other value stays on WELCOME
        // with the error cleared.
        if("OK".equals(stepdata.get("ACTION")))
        {
          m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
          pushGUIUpdate();
        }
        break;

      case INPUTPHONENUMBER: UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_inputphonenumber");
        m_sLastError = "";
        // The code is cleared so that a code from an earlier number is not kept with the new one.
        m_sEnteredSMSCode = "";
        m_sEnteredPhonenumber = stepdata.get("PHONENUMBER");

        // An invalid number keeps the state at INPUTPHONENUMBER and only shows the error.
        if(!validatePhonenumber(m_sEnteredPhonenumber))
        {
          m_sLastError = m_context.getString(R.string.wizard_invalid_phonenumber);
          pushGUIUpdate();
          break;
        }

        // An SMS code request is sent only for REGISTER, UNREGISTER and TERMINATE.
        switch (m_iWizardAction){

          case REGISTER:
          case UNREGISTER:
          case TERMINATE: requestSMSCode(m_sEnteredPhonenumber);
            break;

          case CONTINUE:
          case UNDEFINED:
          default:
            break;
        }

        // The state moves to waiting and the timeout starts for every action, including those for
        // which no request was sent. callBack reacts only while the wizard is in a waiting state.
        m_iCurrentWizardState = eProvisioningState.WAITFORSMSREQUESTOK;
        startRequestTimeout();

        pushGUIUpdate();
        break;

      case INPUTSMSCODE: UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_inputsmscode");
        m_sLastError = "";

        m_sEnteredSMSCode = stepdata.get("SMSCODE");

        if(!validateSMSCode(m_sEnteredSMSCode))
        {
          m_sLastError = m_context.getString(R.string.wizard_invalid_sms_code);
          pushGUIUpdate();
          break;
        }

        // The SMS code is sent with the request that fits the action: REGISTER fetches settings,
        // and UNREGISTER and TERMINATE use their own requests.
        switch (m_iWizardAction){

          case REGISTER:     requestSettings(m_sEnteredSMSCode, baseContext);
            break;

          case UNREGISTER: unregister(m_sEnteredSMSCode, baseContext);
            break;

          case TERMINATE:    terminate(m_sEnteredSMSCode, baseContext);
            break;
          case CONTINUE:
          case UNDEFINED:
          default:           break;
        }
        // All three requests share one waiting state. callBack tells them apart by result code,
        // for example 254 for unregister, 255 for terminate and 256 for settings.
        m_iCurrentWizardState = eProvisioningState.WAITFORREQUESTCLIENTSETTINGSOK;
        startRequestTimeout();

        pushGUIUpdate();
        break;

      case DONE:            UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_done");
        m_sLastError = "";
        m_sEnteredSMSCode = "";
        m_iCurrentWizardState = eProvisioningState.EXIT;
        pushGUIUpdate();
        break;
      case EXIT:
        // Leaving EXIT only clears the running flag; no GUI update is pushed.
        m_bIsRunning = false;
        UniPhoneLog.d(LOG_TAG, "Wizard exit! running set to false!");
        break;

      // This branch also covers both waiting states, so an action taken while a request is pending
      // is only logged.
      default: UniPhoneLog.d(LOG_TAG, "An Error ocurred within the TELE2 provisioning wizard.");
        break;
    }
  }

  public void wizardGoBack()
  {
    switch (m_iCurrentWizardState){
      // Backing out of WELCOME sets the marker error "IncompleteExit" and returns to
      // NOT_INITIALIZED.
      case WELCOME: m_sLastError = "IncompleteExit";
        m_iCurrentWizardState = eProvisioningState.NOT_INITIALIZED;
        break;

      case INPUTPHONENUMBER: m_iCurrentWizardState = eProvisioningState.WELCOME;
        break;

      case DONE: m_iCurrentWizardState = eProvisioningState.EXIT;
        break;

      case INPUTSMSCODE:
        m_sEnteredSMSCode = "";
        m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
        break;

      case EXIT: break;

      // Both waiting states return to phone entry, so a pending request's result arriving later is
      // ignored by callBack.
      case WAITFORREQUESTCLIENTSETTINGSOK:
        m_sEnteredSMSCode = "";
        m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
        break;
      case WAITFORSMSREQUESTOK:
        m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
        break;

      // NOT_INITIALIZED and any other unlisted state land here, which forgets the entered number
      // and code.
      default:  m_sEnteredSMSCode =  null;
        m_sEnteredPhonenumber = null;
        m_iCurrentWizardState = eProvisioningState.NOT_INITIALIZED;
        break;
    }
  }


  @Override  protected boolean validatePhonenumber (String phonenumber)
  {
    try {

      // The number must be 7 to 21 digits with no leading zero. For example, "701234567" passes,
      // while "0701234567" and "12345" fail. A null input throws in compareTo, and the catch turns
      // that into false.
      if(phonenumber.compareTo("") != 0 && phonenumber.matches("[123456789][0-9]{6,20}"))
        return true;
      else
        return false;

    }catch(Exception e)
    { return false; }
  }

  @Override
  protected boolean removeLeadingZeroFromPhonenumber()
  {
    int countryid = Csettings.getHomeCountrySelection();

    // Ids 0, 1 and 2 keep the leading zero, and any other id strips it.
    switch(countryid)
    {
      case 0 : return false;
      case 1 : return false;
      case 2 : return false;
      default: return true;
    }

  }

  @Override
  protected void validateMSISDN(String msisdn) throws Provisioning.PhonenumberToLongException, Provisioning.PhonenumberToShortException
  {
    int length = msisdn.length();
    int maxlenght = 0;
    int minlenght = 0;

    int countryid =  Csettings.getHomeCountrySelection();

    // The length bounds depend on the country id. With id 0 a 7- or 8-digit number passes. With
    // ids 1 and 2 exactly 8 digits are required. With any other id exactly 9 are required, so a
    // 10-digit number throws PhonenumberToLongException.
    switch(countryid)
    {
      case 0 : //Estonia
        maxlenght = 8;
        minlenght = 7;
        break;
      case 1 : //Latvia
        maxlenght = 8;
        minlenght = 8;
        break;
      case 2 : //Lithuania
        maxlenght = 8;
        minlenght = 8;
        break;
      default: //case3 Sweden
        maxlenght = 9;
        minlenght = 9;

    }

    if(length > maxlenght)
    {
      throw new Provisioning.PhonenumberToLongException();
    }
    else if(length < minlenght)
    {
      throw new Provisioning.PhonenumberToShortException();
    }
  }

  @Override public String GetCountryCode()
  {
    // An id outside 0 to 3 matches no case and returns the empty string.
    String countrycode = "";
    int pos = Csettings.getHomeCountrySelection();
    switch(pos)
    {
      case 0 : countrycode = "372";break;                //Estonia
      case 1 : countrycode = "371";break;                //Latvia
      case 2 : countrycode = "370";break;                //Litauen
      case 3 : countrycode = "46"; break;                //Sweden
    }
    return countrycode;
  }



  // Handles the result code of a provisioning request
  public boolean callBack(int anTele2Result)
  {
    UniPhoneLog.i(LOG_TAG ,"callback Recieved " + responsecodeToString(anTele2Result));

    // A result is acted on only in the two waiting states. The method returns true in every case.
    if(m_iCurrentWizardState == eProvisioningState.WAITFORSMSREQUESTOK)
    {
      switch(anTele2Result)
      {
        // The SMS code request was accepted, so the user is moved on to code entry.
        case 251: //TELE2_RESULT_StartOK
          removeRequestTimeout();
          m_iCurrentWizardState = eProvisioningState.INPUTSMSCODE;
          pushGUIUpdate();
          break;

        case 552: //TELE2_RESULT_ProductNotSupported
          removeRequestTimeout();
          m_sLastError = m_context.getString(R.string.wizard_provisionresponse_product_not_supported);
          m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
          pushGUIUpdate();
          break;

          case 553: // TELE2_RESULT_CustomerDoesNotExist
            removeRequestTimeout();
            // The text is formatted with the vendor_name string.
            m_sLastError = m_context.getString(R.string.wizard_provisionresponse_foregin_number, m_context.getString(R.string.vendor_name));
            m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
            pushGUIUpdate();
            break;

        // Any other code, including 451 or 501, stops the timeout and drops back to phone entry
        // with a generic error.
        default:
          removeRequestTimeout();
          UniPhoneLog.i(LOG_TAG, "Unexpected repsonse on SMS request!");

          m_sLastError = m_context.getString(R.string.wizard_provisionresponse_getsmscode_invalid_serveresponse);
          m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
          pushGUIUpdate();

      }

    }
    else if(m_iCurrentWizardState == eProvisioningState.WAITFORREQUESTCLIENTSETTINGSOK)
    {

      switch(anTele2Result)
      {
        // Like 351, ends on DONE with the error text: the account is set up but not paid for.
        case 201: //TELE2_RESULT_ProvisioningOKButNotPayed
          removeRequestTimeout();
          m_sLastError = m_context.getString(R.string.wizard_provisionresponse_not_payed);
          m_iCurrentWizardState = eProvisioningState.DONE;
          pushGUIUpdate();
          break;

        // Codes 252 and 253 leave the timeout running and the state unchanged, so the wizard keeps
        // waiting for a final code.
        case 252: //TELE2_RESULT_RegisterProductOK
          UniPhoneLog.i(LOG_TAG, "WS: Register Product OK (252) - No action");
          break;


        case 253: //TELE2_RESULT_CheckRegistrationStatusOK
          UniPhoneLog.i(LOG_TAG, "WS: Check Registration Status OK (253) - No action");
          break;

        case 254: //TELE2_RESULT_UnregisterDeviceOK
          removeRequestTimeout();
          UniPhoneLog.i(LOG_TAG, "WS: Unregister Device OK (254)");
          m_iCurrentWizardState = eProvisioningState.DONE;
          pushGUIUpdate();
          break;

        case 255: //TELE2_RESULT_TerminateProductOK
          removeRequestTimeout();
          UniPhoneLog.i(LOG_TAG, "WS: Terminate Product OK (255)");
          m_iCurrentWizardState = eProvisioningState.DONE;
          pushGUIUpdate();
          break;

        case 256: //TELE2_RESULT_GetSettingsOK
          removeRequestTimeout();
          UniPhoneLog.i(LOG_TAG, "WS: GetClientSettings OK (256)");
          m_iCurrentWizardState = eProvisioningState.DONE;
          pushGUIUpdate();
          break;

        case 351: // client version too low
          removeRequestTimeout();
          m_sLastError = m_context.getString(R.string.provisioning_client_version_to_low);
          m_iCurrentWizardState = eProvisioningState.DONE;
          pushGUIUpdate();
          break;

        // A wrong code returns to code entry rather than phone entry, so only the code has to be
        // typed again.
        case 554: //TELE2_RESULT_InvalidSMSCode
          removeRequestTimeout();
          m_sLastError = m_context.getString(R.string.wizard_provisionresponse_invalid_sms);
          m_iCurrentWizardState = eProvisioningState.INPUTSMSCODE;
          pushGUIUpdate();
          break;
        // Any unlisted settings result sends the user back to phone entry, not to the code step.
        default:
          removeRequestTimeout();
          UniPhoneLog.i(LOG_TAG, "Unexpected repsonse on SETTINGS request!");

          m_sLastError = m_context.getString(R.string.wizard_provisionresponse_getsettings_invalid_serveresponse);
          m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
          pushGUIUpdate();

      }

    }
    else
    {
      // This covers results that arrive after wizardGoBack has left the waiting state.
      UniPhoneLog.i(LOG_TAG, "Got serverresponse while not waiting for one!");
    }

    return true;
  }

   public void wizardGoBack(Map<String, String> stepdata)
   {
     // The error is taken from stepdata before stepping back, so the previous step can show it.
     // Backing out of WELCOME overwrites it with "IncompleteExit".
     m_sLastError = stepdata.get("WIZERROR");
     wizardGoBack();
   }

  @Override public eProvisioningActions getWizardAction()
  {
    return this.m_iWizardAction;
  }

  @Override public boolean isRunning()
  {
    return this.m_bIsRunning;
  }

  public void wizardComplete()
  {
    // This clears the running flag only; the wizard state is left as it is.
    this.m_bIsRunning = false;
  }

  /**
   * Maps a result code to a log label. An unlisted code such as 123 gets the fallback text with
   * 123 appended.
   */
  public static String responsecodeToString(int iResponsecode)
  {
    String Response;
    switch (iResponsecode)
    {
      case 201: Response = "TELE2_RESULT_ProvisioningOKButNotPayed (201)"; break;
      case 251: Response = "TELE2_RESULT_StartOK (251)"; break;
      case 252: Response = "TELE2_RESULT_RegisterProductOK (252)"; break;
      case 253: Response = "TELE2_RESULT_CheckRegistrationStatusOK (253)"; break;
      case 254: Response = "TELE2_RESULT_UnregisterDeviceOK (254)"; break;
      case 255: Response = "TELE2_RESULT_TerminateProductOK (255)"; break;
      case 256: Response = "TELE2_RESULT_GetSettingsOK (256)"; break;
      case 401: Response = "TELE2_RESULT_InvalidRequest (401)"; break;
      case 451: Response = "TELE2_RESULT_NetworkError (451)"; break;
      case 452: Response = "TELE2_RESULT_InputFormatError (452)"; break;
      case 501: Response = "TELE2_RESULT_InternalSystemFailure (501)"; break;
      case 550: Response = "TELE2_RESULT_ProvisioningError (550)"; break;
      case 551: Response = "TELE2_RESULT_ProvisioningPending (551)"; break;
      case 552: Response = "TELE2_RESULT_ProductNotSupported (552)"; break;
      case 553: Response = "TELE2_RESULT_CustomerDoesNotExist (553)"; break;
      case 554: Response = "TELE2_RESULT_InvalidSMSCode (554)"; break;
      case 556: Response = "TELE2_RESULT_InvalidPassword (556)"; break;
      case 557: Response = "TELE2_RESULT_ClientIdDoesNotExist (557)"; break;
      case 999: Response = "TELE2_RESULT_UnknownError (999)"; break;
      default:  Response = String.format("TELE2 UNKOWN CODE %s", iResponsecode);
    }
    return Response;
  }

  public void saveNumberAndCode()
  {
    // Copies the text currently typed on the input screen into the stored value, so getStepData
    // returns it. This happens only in the two input states, and nothing happens if setGui has not
    // supplied an activity.
    if(m_wizardActivity != null)
    {
      if(m_iCurrentWizardState == eProvisioningState.INPUTPHONENUMBER)
      {
        m_sEnteredPhonenumber = ((TextView) m_wizardActivity.findViewById(R.id.wizardPhonenumber)).getText().toString();
      }
      else if(m_iCurrentWizardState == eProvisioningState.INPUTSMSCODE)
      {
        m_sEnteredSMSCode = ((TextView) m_wizardActivity.findViewById(R.id.input_code)).getText().toString();
      }
    }
  }

}
