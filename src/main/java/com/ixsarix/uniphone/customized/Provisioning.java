/*
 * Runs a singleton state machine for phone-number and SMS-code provisioning, shared by the wizard
 * screen, the server result callback and an SMS broadcast receiver. The screen reports each
 * finished step with its input to wizardPerformAction, which validates the input, sends a request
 * through the ProvisioningWizard, moves to a waiting state and arms a 30-second timeout. callBack
 * maps the server result code onto the next state or an error text, and the state changes made by
 * wizardPerformAction and callBack are pushed to the registered WizardActivity, which reads input
 * and errors back through getStepData. initializeWizard must run first, because it sets the
 * contexts and creates the ProvisioningWizard. After exit, a repeating main-looper task
 * periodically invalidates and refreshes the provisioning.
 */
package com.ixsarix.uniphone.customized;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.MainViewCommunicator;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.locationmanagement.ConnectionType;
import com.ixsarix.uniphone.locationmanagement.LocationTracker;
import com.ixsarix.uniphone.wizard.provisioning.ProvisioningCallbackJavaInterface;
import com.ixsarix.uniphone.wizard.provisioning.ProvisioningWizard;
import com.ixsarix.uniphone.wizard.provisioning.WizardActivity;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningActions;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningState;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends BroadcastReceiver so that this same object can be registered for incoming SMS, and
 * implements the wizard callback interface so that it also receives the server result codes.
 */
public class Provisioning extends BroadcastReceiver implements ProvisioningCallbackJavaInterface, ICustomerProvisioningAPI
{
    /**
     * Ensures that StartReactivateProvisioningCycle posts only one self-repeating task. Nothing in
     * this class sets it back to false.
     */
    private boolean isReactivateCycleRunning = false;
    
	/**
	 * Supplies strings, the network check and SMS receiver registration. It is assigned only when
	 * initializeWizard actually resets the wizard.
	 */
	protected Context m_context = null;
	/**
	 * Makes registerSmsReceiver and unregisterSmsReceiver idempotent. Context.unregisterReceiver
	 * throws IllegalArgumentException for a receiver that is not registered.
	 */
	protected boolean m_bIsSmsReceiverRegistered = false;
	protected eProvisioningState m_iCurrentWizardState = eProvisioningState.NOT_INITIALIZED;
	/**
	 * Chosen at initialization. It selects which request the INPUTPHONENUMBER and INPUTSMSCODE
	 * steps send.
	 */
	protected eProvisioningActions m_iWizardAction = eProvisioningActions.UNDEFINED;
	protected MainViewCommunicator m_mainViewCommunicator;
	/**
	 * True from a resetting initializeWizard until the EXIT step or wizardComplete.
	 */
	protected boolean m_bIsRunning = false;
	/**
	 * getStepData leaves out only null values, so an empty string here still produces a key with
	 * an empty value.
	 */
	protected String m_sEnteredPhonenumber = null;
	protected String m_sEnteredSMSCode = null;
	protected String m_sLastError = null;
	/**
	 * Thrown by validateMSISDN when the cleaned number has more than 15 digits.
	 */
	public static class PhonenumberToLongException extends Exception
	{
		private static final long serialVersionUID = 1L;
	}
	/**
	 * Thrown by validateMSISDN when the cleaned number has fewer than 5 digits.
	 */
	public static class PhonenumberToShortException extends Exception
	{
		private static final long serialVersionUID = 1L;
	}
	/**
	 * Created anew by each resetWizard and bound to m_context. The request methods below forward
	 * to it.
	 */
	private ProvisioningWizard m_pWizard;
	/**
	 * Volatile, so an activity set through setGui is visible to whichever thread next calls
	 * pushGUIUpdate.
	 */
	protected volatile WizardActivity m_wizardActivity;
	
	/**
	 * Compared with equals against the SMS originating address, through getSmsSender, so the match
	 * must be exact.
	 */
	protected static final String RECEIVED_SMS_SENDER = "Tele2";
	protected static final String RECEIVED_SMS_INTENT_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Priority of the dynamic intent filter. Higher values receive an ordered broadcast earlier.
	 */
	protected static final int RECEIVED_SMS_INTENT_PRIORITY = 999;    
	
	private static final String LOG_TAG = "WizardLogic";
	/**
	 * 30 * 1000 = 30000 ms. If no server callback removes the timeout first, the timeout action
	 * sends the wizard back a step.
	 */
	private static final int REQUEST_TIMEOUT_MS = 30*1000;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that first constructs
	 * the singleton, and it throws if that thread has no Looper.
	 */
	private final Handler m_requestTimeoutHandler = new Handler();
	
	@Override
	public eProvisioningState getCurrentWizardState() {
		return m_iCurrentWizardState;
	}
	
	/**
	 * Double-checked lazy creation. It relies on s_instance being volatile, so that a fully
	 * constructed instance is seen outside the lock.
	 */
	public static ICustomerProvisioningAPI getInstance() 
	{
		if (s_instance == null) 
		{
			synchronized (Provisioning.class) 
			{
				if (s_instance == null)
					s_instance = new Provisioning();
			}
		}
		return s_instance;
	}

	protected static volatile Provisioning s_instance = null;

	/**
	 * Builds only the timeout action. Both contexts stay null until initializeWizard or
	 * UpdateProvisioningConfiguration assigns them.
	 */
	protected Provisioning()
	{
		m_requestTimeoutAction = new Runnable() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void run() {
				// Passes the timeout text under the WIZERROR key, which wizardGoBack(Map) reads
				// into the last error before stepping back. It then pushes an update, because
				// wizardGoBack itself pushes none.
				Map<String, String> stepdata = new HashMap<String, String>();
				stepdata.put("WIZERROR", m_context.getString(R.string.wizard_request_timeout));
				UniPhoneService.getInstance().getWizard().wizardGoBack(stepdata);
				pushGUIUpdate();
			}
		};
	}
	
	/**
	 * Returns the data input by the user.
	 */
	@Override
	public Map<String, String> getStepData() 
	{
		// Builds a new map on every call, holding only the fields that are not null.
		Map<String, String> data = new HashMap<String, String>();

		if (m_sEnteredPhonenumber != null) {
			data.put("PHONENUMBER", m_sEnteredPhonenumber);
		}

		if (m_sEnteredSMSCode != null) {
			data.put("SMSCODE", m_sEnteredSMSCode);
		}

		if (m_sLastError != null) {
			data.put("WIZERROR", m_sLastError);
		}

		// The last error is reported only once.
		m_sLastError = null;

		return data;
	}

	/**
	 * Posts to the main looper of m_appContext so the toast is shown from the UI thread.
	 * m_appContext must already be set.
	 */
	protected void ShowToast(final int ResId) {
		final Context runContext = m_appContext;
		final Handler mainHandler = new Handler(m_appContext.getMainLooper());
		final Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(runContext, runContext.getString(ResId), Toast.LENGTH_LONG).show();
			}
		};
		mainHandler.post(myRunnable);
	}

	/**
	 * Set when the application is built debuggable.
	 */
	protected boolean InternalConfiguration = false;
	protected Context m_appContext = null;
	protected int m_FailedAttempts = 0;

	/**
	 * Reads the application's own package flags. On NameNotFoundException, packageInfo stays null
	 * and the flag is left unchanged. The flag is only ever set to true, never back to false.
	 */
	protected void SetServerMode() {
		PackageInfo packageInfo;
		packageInfo = null;

		try {
			packageInfo = m_appContext.getPackageManager().getPackageInfo(m_appContext.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (packageInfo != null) {
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			int flags = appInfo.flags;
			if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				InternalConfiguration = true;
			}
		}
	}

	@Override
	public void initializeWizard(Context _appcontext, eProvisioningActions _wizardAction) {
		m_appContext = _appcontext;
		
		SetServerMode();
		
		eProvisioningState step = getCurrentWizardState();
		// The wizard is reinitialized only when the action is not CONTINUE and the state is EXIT
		// or before INPUTPHONENUMBER. Otherwise a wizard in progress keeps its state and only
		// m_appContext is replaced. For example, REGISTER while at INPUTSMSCODE leaves the flow
		// untouched.
		if (_wizardAction != eProvisioningActions.CONTINUE && 
			(step == eProvisioningState.EXIT || step.isStateBefore(eProvisioningState.INPUTPHONENUMBER))) {
			m_context = _appcontext;
			m_iWizardAction = _wizardAction;
			resetWizard();
			m_bIsRunning = true;
			
			if (_wizardAction == eProvisioningActions.REGISTER) {
				if (! Csettings.isSipSettingsEmpty()) {
					// SIP settings are already present, so the wizard goes straight to DONE
					m_iCurrentWizardState = eProvisioningState.DONE;
				}
			}
			
		}
	}

	@Override
	public void resetWizard() {
		// Resetting does not clear the entered number, the SMS code or the last error.
		m_iCurrentWizardState = eProvisioningState.NOT_INITIALIZED;
		unregisterSmsReceiver();
		m_pWizard = new ProvisioningWizard(this, m_context);
	}

	/**
	 * set once for later updates.
	 */
	@Override
	public void setGui(WizardActivity _wizGUI) {m_wizardActivity = _wizGUI;}
	
	private final Runnable m_requestTimeoutAction;
	
	protected void removeRequestTimeout() 
	{
		try 
		{
			// Removing callbacks when none are pending has no effect, so this can be called in any
			// state.
			m_requestTimeoutHandler.removeCallbacks(m_requestTimeoutAction);
		} 
		catch (Exception ex) 
		{
			// ignore
		}
	}
	
	protected void startRequestTimeout() {
		// Removing the old timeout first keeps at most one pending, so re-arming restarts the full
		// 30-second window.
		removeRequestTimeout();
		m_requestTimeoutHandler.postDelayed(m_requestTimeoutAction, REQUEST_TIMEOUT_MS);
	}
	
	/**
	 * Whether the Wizard has a country selection performed by the user.
	 */
	@Override
	public boolean GUI_HasCountrySelection() { 
		return false;
	}
	
	/**
	 * Whether the Wizard adds the country prefix for the user.
	 */ 
	@Override
	public boolean GUI_HasCountryPrefix() {
		return true;
	}
	
	/**
	 * Whether the Wizard has a built-in test call function.
	 */
	@Override
	public boolean GUI_HasTestCall() { 
		return false;
	}
	
	/**
	 * Advances the wizard from the given step using the data entered on that step.
	 */
	@Override
	public void wizardPerformAction(eProvisioningState originstep, Map<String, String> stepdata, Context baseContext) {
		// The network check uses the stored state, not originstep. Any stored state other than
		// NOT_INITIALIZED with no connection keeps the state and only shows the no-Wi-Fi warning.
		if (m_iCurrentWizardState != eProvisioningState.NOT_INITIALIZED && (LocationTracker.IsConnected(m_context) == ConnectionType.NONE)) {
			m_sLastError = m_context.getString(R.string.wizard_warn_no_wifi);
			pushGUIUpdate();
		} else {
			// Dispatches on the step the caller reports, which may differ from
			// m_iCurrentWizardState.
			switch (originstep) {
			case NOT_INITIALIZED:
				UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_notinitialized");

				if (FeatureManager.showProvisioningWizardWelcomePage()) {
					m_iCurrentWizardState = eProvisioningState.WELCOME;
				} else {
					m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
				}
				pushGUIUpdate();
				break;

			case WELCOME:
				UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_welcome");
				m_sLastError = "";

				if (stepdata.get("ACTION") == "OK"){
					m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
					pushGUIUpdate();
				}
				break;

			case INPUTPHONENUMBER:
				UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_inputphonenumber");

				// Clearing the code to an empty string lets onReceive treat the code as not yet
				// entered, so an incoming SMS can auto-continue.
				m_sLastError = "";
				m_sEnteredSMSCode = "";
				m_sEnteredPhonenumber = stepdata.get("PHONENUMBER");
				if (validatePhonenumber(m_sEnteredPhonenumber) == false) 
				{
					m_sLastError = m_context.getString(R.string.wizard_invalid_phonenumber);
					pushGUIUpdate();
					
				} 
				else 
				{
					// Registered before the request is sent, so that an SMS arriving quickly is
					// still caught.
					registerSmsReceiver();
					// Any other action sends no request, yet the state still moves to waiting and
					// the timeout is armed. Only the timeout or a callback can then leave that
					// state.
					switch (m_iWizardAction) 
					{
						case REGISTER:
						case UNREGISTER:
						case TERMINATE:
							requestSMSCode(m_sEnteredPhonenumber); break;
						default:
							break;
					}

					m_iCurrentWizardState = eProvisioningState.WAITFORSMSREQUESTOK;
					startRequestTimeout();
					pushGUIUpdate();
				}
				break;

			case INPUTSMSCODE:
				UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_inputsmscode");

				// Runs for both typed codes and codes supplied by onReceive, so at most one code
				// is submitted automatically.
				unregisterSmsReceiver();

				m_sLastError = "";
				m_sEnteredSMSCode = stepdata.get("SMSCODE");
				if (validateSMSCode(m_sEnteredSMSCode) == false) {
					m_sLastError = m_context.getString(R.string.wizard_invalid_sms_code);
					pushGUIUpdate();
				} else {
					switch (m_iWizardAction) {
					case REGISTER:
						requestSettings(m_sEnteredSMSCode, baseContext);
						break;

					case UNREGISTER:
						unregister(m_sEnteredSMSCode, baseContext);
						break;

					case TERMINATE:
						terminate(m_sEnteredSMSCode, baseContext);
						break;

					default:
						break;
					}

					m_iCurrentWizardState = eProvisioningState.WAITFORREQUESTCLIENTSETTINGSOK;
					startRequestTimeout();
					pushGUIUpdate();
				}
				break;

			// DONE only moves to EXIT. A further call with EXIT is needed to clear m_bIsRunning
			// and start the reactivation cycle.
			case DONE:
				UniPhoneLog.d(LOG_TAG, "WizardLogic - wizardPerformAction wizard_done");
				m_sLastError = "";
				m_sEnteredSMSCode = "";
				m_iCurrentWizardState = eProvisioningState.EXIT;
				pushGUIUpdate();
				break;

			case EXIT:
				m_bIsRunning = false;

				StartReactivateProvisioningCycle();
				
				UniPhoneLog.d(LOG_TAG, "Wizard exit! running set to false!");
				break;

			default:
				UniPhoneLog.d(LOG_TAG, "An Error ocurred within the TELE2 provisioning wizard.");
				break;
			}
		}
	}

	@Override
	public void wizardGoBack() {
		// Changes only the state and pushes no GUI update, so callers such as the timeout action
		// must push one themselves.
		switch (m_iCurrentWizardState) {
		case WELCOME:
			// Reported once through the next getStepData call, together with the return to
			// NOT_INITIALIZED.
			m_sLastError = "IncompleteExit";
			m_iCurrentWizardState = eProvisioningState.NOT_INITIALIZED;
			break;

		case INPUTPHONENUMBER:
			m_iCurrentWizardState = eProvisioningState.WELCOME;
			break;

		case INPUTSMSCODE:
			m_sEnteredSMSCode = "";
			m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
			unregisterSmsReceiver();
			break;

		case DONE:
			m_iCurrentWizardState = eProvisioningState.EXIT;
			break;

		case EXIT:
			break;

		// Returns to phone entry rather than SMS entry. The SMS receiver was already unregistered
		// when the code was submitted.
		case WAITFORREQUESTCLIENTSETTINGSOK:
			m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
			break;
		case WAITFORSMSREQUESTOK:
			m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
			unregisterSmsReceiver();
			break;

		default:
			// Covers NOT_INITIALIZED and every other unlisted state, clearing both entered values.
			m_sEnteredSMSCode = null;
			m_sEnteredPhonenumber = null;
			m_iCurrentWizardState = eProvisioningState.NOT_INITIALIZED;
			break;
		}
	}

	protected boolean validatePhonenumber(String phonenumber) 
	{
		boolean bIsValid = false;
		try 
		{
			// matches requires the whole string to match: a first digit from 1 to 9 followed by 5
			// to 20 digits, so 6 to 21 digits in total. "701234567" passes and "0701234567" fails.
			// A null number throws NullPointerException, which is caught, so the method returns
			// false.
			if ((phonenumber.compareTo("") != 0) && (phonenumber.matches("[123456789][0-9]{5,20}"))) 
			{
				bIsValid = true;
			}
		} 
		catch (Exception ex) 
		{
			// not matching -> return false
		}
		return bIsValid;
	}
	
	protected boolean removeLeadingZeroFromPhonenumber() 
	{
		// Returning true lets filterNumber strip one leading zero.
		return true;
	}

	private final int MIN_MSISDN_LENGTH = 5;
	private final int MAX_MSISDN_LENGTH = 15;

	protected void validateMSISDN(String msisdn) throws PhonenumberToLongException, PhonenumberToShortException {
		// Valid lengths run from 5 to 15 inclusive, checked on the digits left after
		// filterNumber's cleaning.
		int length = msisdn.length();
		if (length > MAX_MSISDN_LENGTH)
			throw new PhonenumberToLongException();
		if (length < MIN_MSISDN_LENGTH)
			throw new PhonenumberToShortException();
	}

	@Override
	public String GetCountryCode() {
		return "46";
	}
	
	/**
	 * Cleans the phone number: removes all non-digit characters and a leading zero, validates the length
	 * and prepends the country code.
	 */
	@Override
	public String filterNumber(String number, Resources aResources) throws PhonenumberToLongException, PhonenumberToShortException {
		number = number.replaceAll("[^0-9]", "");

		// The length check keeps a lone "0" as it is, so it fails the minimum length instead of
		// becoming empty. For example, "070-123 45 67" becomes "0701234567", then "701234567" (9
		// digits), and the method returns "46701234567".
		if (removeLeadingZeroFromPhonenumber() && number.matches("0.*") && number.length() > 1) {
			number = number.substring(1);
		}

		validateMSISDN(number);

		return GetCountryCode() + number;
	}

	/**
	 * Validate a SMS code entered by the user.
	 * @param smscode
	 * @return true if the code is non-empty and its length is within the allowed SMS code length
	 */
	@Override
	public boolean validateSMSCode(String smscode) {		
		// Both bounds are 8, so exactly eight characters of any kind pass. "12345678" passes,
		// while "1234567" and null fail. The bound fields are declared further down but are
		// instance fields, so they are set before any call.
		return !(smscode == null || smscode.compareTo("") == 0 || smscode.length() < MIN_SMSCODE_LENGTH
				|| smscode.length() > MAX_SMSCODE_LENGTH);
	}

	protected final int MIN_SMSCODE_LENGTH = 8;
	protected final int MAX_SMSCODE_LENGTH = 8;

	protected void requestChallenge(String phonenumber) {
		throw new UnsupportedOperationException();
	}

	protected void requestSMSCode(String phonenumber) {
		// Uses the m_pWizard created in resetWizard, so initializeWizard must have run first. The
		// same holds for the settings, unregister and terminate requests below.
		m_pWizard.start(phonenumber);
	}

	protected void requestSettings(String smsCode, Context baseContext) {
		m_pWizard.registerProduct(smsCode);
	}

	protected void requestSettings(String smsCode, String challenge, Context baseContext, boolean activate) {
	}

	protected void unregister(String smsCode, Context baseContext) {
		m_pWizard.unregisterDevice(smsCode);
	}

	protected void terminate(String smsCode, Context baseContext) {
		m_pWizard.terminateProduct(smsCode);
	}

	@Override
	public boolean callBack(int Result) {
		// Result codes are applied only in the two waiting states. Any other state only logs the
		// code. For example, a late reply that arrives after the timeout has returned to
		// INPUTPHONENUMBER is ignored. The method returns true in every case.
		UniPhoneLog.i(LOG_TAG, "callback Recieved " + responsecodeToString(Result));

		if (m_iCurrentWizardState == eProvisioningState.WAITFORSMSREQUESTOK) {
			switch (Result) {
				// The SMS receiver stays registered, so a matching SMS can still fill in the code
				// automatically.
				case 251: // StartOK
					removeRequestTimeout();
					m_iCurrentWizardState = eProvisioningState.INPUTSMSCODE;
					pushGUIUpdate();
					break;
				case 552: // ProductNotSupported
					removeRequestTimeout();
					m_sLastError = m_context.getString(R.string.wizard_provisionresponse_product_not_supported);
					m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
					pushGUIUpdate();					
					break;
				case 553: // CustomerDoesNotExist
					removeRequestTimeout();
					m_sLastError = m_context.getString(R.string.wizard_provisionresponse_foregin_number, m_context.getString(R.string.vendor_name));
					m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
					pushGUIUpdate();					
					break;
				// Any code not listed clears the timeout and returns to phone entry with an error
				// message.
				default: // catches all unmatched responses
					removeRequestTimeout();
					UniPhoneLog.i(LOG_TAG, "Unexpected repsonse on SMS request!");
					m_sLastError = m_context.getString(R.string.wizard_provisionresponse_getsmscode_invalid_serveresponse);
					m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
					pushGUIUpdate();					
					break;
			}
		} else if (m_iCurrentWizardState == eProvisioningState.WAITFORREQUESTCLIENTSETTINGSOK) {
			switch (Result) {
				// Ends at DONE like a success, but also sets an error text for the screen to show.
				case 201: // ProvisioningOKButNotPayed
					removeRequestTimeout();
					m_sLastError = m_context.getString(R.string.wizard_provisionresponse_not_payed);
					m_iCurrentWizardState = eProvisioningState.DONE;
					pushGUIUpdate();
					break;
				// Neither 252 nor 253 removes the timeout. The state keeps waiting for another
				// code or for the 30-second timeout.
				case 252: // RegisterProductOK
					UniPhoneLog.i(LOG_TAG, "WS: Register Product OK (252) - No action");
					break;
				case 253: // CheckRegistrationStatusOK
					UniPhoneLog.i(LOG_TAG, "WS: Check Registration Status OK (253) - No action");
					break;
				case 254: // UnregisterDeviceOK
					removeRequestTimeout();
					UniPhoneLog.i(LOG_TAG, "WS: Unregister Device OK (254)");
					m_iCurrentWizardState = eProvisioningState.DONE;
					pushGUIUpdate();
					break;
				case 255: // TerminateProductOK
					removeRequestTimeout();
					UniPhoneLog.i(LOG_TAG, "WS: Terminate Product OK (255)");
					m_iCurrentWizardState = eProvisioningState.DONE;
					pushGUIUpdate();
					break;
				case 256: // GetSettingsOK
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
				// Returns to SMS entry. The receiver was unregistered when the code was submitted,
				// so a new code must be typed.
				case 554: // InvalidSMSCode
					removeRequestTimeout();
					m_sLastError = m_context.getString(R.string.wizard_provisionresponse_invalid_sms);
					m_iCurrentWizardState = eProvisioningState.INPUTSMSCODE;
					pushGUIUpdate();
					break;
				default: // catches all unmatched responses
					removeRequestTimeout();
					UniPhoneLog.i(LOG_TAG, "Unexpected repsonse on SETTINGS request!");
					m_sLastError = m_context.getString(R.string.wizard_provisionresponse_getsettings_invalid_serveresponse);
					m_iCurrentWizardState = eProvisioningState.INPUTPHONENUMBER;
					pushGUIUpdate();
					break;
			}
		} else {
			UniPhoneLog.i(LOG_TAG, "Got serverresponse while not waiting for one!");
		}
		return true;
	}

	@Override
	public boolean callBack(int Result, String challeng) {
		// The challenge argument is dropped, and the result is handled exactly as in the
		// single-argument form.
		return callBack(Result);
	}

	@Override
	public void wizardGoBack(Map<String, String> stepdata) {
		// get returns null when WIZERROR is absent, so the last error is then cleared.
		m_sLastError = stepdata.get("WIZERROR");
		wizardGoBack();
	}

	protected void pushGUIUpdate() 
	{
		// Does nothing until setGui has supplied an activity.
		if (m_wizardActivity != null) 
		{
			m_wizardActivity.pushGUIUpdate();
		}
	}

	@Override
	public eProvisioningActions getWizardAction() {
		return m_iWizardAction;
	}

	@Override
	public boolean UpdateProvisioningConfiguration(Context appContext, MainViewCommunicator mainView) {
		// Only stores the contexts and returns false. The reactivation cycle and the retry task
		// both call this method.
		m_appContext = appContext;
		m_mainViewCommunicator = mainView;
		return false;
	}

	@Override
	public boolean isRunning() {
		return m_bIsRunning;
	}

	@Override
	public void wizardComplete() {
		m_bIsRunning = false;
	}

	/**
	 * Turns a result code into log text. Codes not listed are formatted with their number.
	 */
	public static String responsecodeToString(int iResponsecode) {
		String Response = "";
		switch (iResponsecode) {
		case 201:
			Response = "TELE2_RESULT_ProvisioningOKButNotPayed (201)";
			break;
		case 401:
			Response = "TELE2_RESULT_InvalidRequest (401)";
			break;
		case 451:
			Response = "TELE2_RESULT_NetworkError (451)";
			break;
		case 452:
			Response = "TELE2_RESULT_InputFormatError (452)";
			break;
		case 501:
			Response = "TELE2_RESULT_InternalSystemFailure (501)";
			break;
		case 550:
			Response = "TELE2_RESULT_ProvisioningError (550)";
			break;
		case 551:
			Response = "TELE2_RESULT_ProvisioningPending (551)";
			break;
		case 552:
			Response = "TELE2_RESULT_ProductNotSupported (552)";
			break;
		case 553:
			Response = "TELE2_RESULT_CustomerDoesNotExist (553)";
			break;
		case 554:
			Response = "TELE2_RESULT_InvalidSMSCode (554)";
			break;
		case 556:
			Response = "TELE2_RESULT_InvalidPassword (556)";
			break;
		case 557:
			Response = "TELE2_RESULT_ClientIdDoesNotExist (557)";
			break;
		case 252:
			Response = "TELE2_RESULT_RegisterProductOK (252)";
			break;
		case 253:
			Response = "TELE2_RESULT_CheckRegistrationStatusOK (253)";
			break;
		case 254:
			Response = "TELE2_RESULT_UnregisterDeviceOK (254)";
			break;
		case 255:
			Response = "TELE2_RESULT_TerminateProductOK (255)";
			break;
		case 256:
			Response = "TELE2_RESULT_GetSettingsOK (256)";
			break;
		case 251:
			Response = "TELE2_RESULT_StartOK (251)";
			break;
		case 999:
			Response = "TELE2_RESULT_UnknownError (999)";
			break;
		default:
			Response = String.format("TELE2 UNKOWN CODE %s", iResponsecode);
			break;
		}

		return Response;
	}

	@Override
	public void saveNumberAndCode() {
		// Reads only the input field that belongs to the current step. In other states both stored
		// values stay unchanged.
		if (m_wizardActivity != null) {
			if (m_iCurrentWizardState == eProvisioningState.INPUTPHONENUMBER) {
				m_sEnteredPhonenumber = ((TextView) m_wizardActivity.findViewById(R.id.wizardPhonenumber)).getText().toString();
			} else if (m_iCurrentWizardState == eProvisioningState.INPUTSMSCODE) {
				m_sEnteredSMSCode = ((TextView) m_wizardActivity.findViewById(R.id.input_code)).getText().toString();
			}
		}
	}

	/**
	 * Handle intent notifications.
	 * 
	 * Provisioning wizard uses this method to receive intent messages.
	 * 
	 * @param aContext
	 *            Application context
	 * @param aIntent
	 *            Intent notification
	 */
	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		// Drops any intent without a context, action or extras before the PDUs are read.
		if ((aContext == null) || (aIntent.getAction() == null)
				|| (aIntent.getExtras() == null)) {
			UniPhoneLog.d(LOG_TAG, "SMS message intent recieved but incomplete!");
			return;
		}

		String sAction = aIntent.getAction();
		UniPhoneLog.d(LOG_TAG, "action=" + sAction);

		if (sAction.equals(RECEIVED_SMS_INTENT_ACTION)) {
			// Only the first PDU is decoded, so a message split into several parts yields only its
			// first part.
			final SmsMessage shortMessage = SmsMessage.createFromPdu((byte[]) ((Object[]) aIntent.getExtras().get("pdus"))[0]);

			String sOriginatingAddress = shortMessage.getOriginatingAddress();
			UniPhoneLog.d(LOG_TAG, "SMS message sender: " + sOriginatingAddress);

			if (sOriginatingAddress != null) {
				if (sOriginatingAddress.equals(getSmsSender())) 
				{
					String sMessageBody = shortMessage.getDisplayMessageBody();
					UniPhoneLog.d(LOG_TAG, "SMS message text received");

					// Continues automatically only when no code is stored yet and the body passes
					// the eight-character rule. It reports INPUTSMSCODE whatever the stored state
					// is, and wizardPerformAction dispatches on that reported step.
					if ((m_sEnteredSMSCode == null || m_sEnteredSMSCode.length() == 0) && validateSMSCode(sMessageBody)) 
					{
						UniPhoneLog.d(LOG_TAG, "Automatically continue using the received SMS code!");

						Map<String, String> stepdata = new HashMap<String, String>();
						stepdata.put("ACTION", "OK");
						stepdata.put("SMSCODE", sMessageBody);

						// Continue with provisioning wizard, process the
						// SMS code
						wizardPerformAction(eProvisioningState.INPUTSMSCODE, stepdata, aContext);
					}
				}
			}
		}
	}

	/**
	 * The sender of the provisioning SMS; onReceive takes the code's length rule from validateSMSCode, so
	 * both follow the variant.
	 */
	protected String getSmsSender() {
		return RECEIVED_SMS_SENDER;
	}

	public void unregisterSmsReceiver() {
		if (m_bIsSmsReceiverRegistered) {
			UniPhoneLog.d(LOG_TAG, "Unregister SMS receiver");
			// Uses m_context as the context for unregistering, the same one that
			// registerSmsReceiver registers with.
			m_context.unregisterReceiver(this);

			m_bIsSmsReceiverRegistered = false;
		}
	}

	public void registerSmsReceiver() {
		if (m_bIsSmsReceiverRegistered == false) {
			IntentFilter intentFilter = new IntentFilter(RECEIVED_SMS_INTENT_ACTION);
			intentFilter.setPriority(RECEIVED_SMS_INTENT_PRIORITY);

			UniPhoneLog.d(LOG_TAG, "Register SMS Receiver");
			m_context.registerReceiver(this, intentFilter);

			m_bIsSmsReceiverRegistered = true;
		}
	}	

	@Override
	public void InvalidateProvisioning() {
		// Moves to REACTIVATION_REQUESTED unless the state is REACTIVATION_BLOCKED, or
		// isStateBefore places it ahead of REACTIVATION_REQUESTED.
		if (m_iCurrentWizardState != eProvisioningState.REACTIVATION_BLOCKED
				&& ! m_iCurrentWizardState.isStateBefore(eProvisioningState.REACTIVATION_REQUESTED)) {
			m_iCurrentWizardState = eProvisioningState.REACTIVATION_REQUESTED;
		}
	}

	@Override
	public void StartReactivateProvisioningCycle() {
		
		if (isReactivateCycleRunning)
			return;

		// Without a context nothing is posted and the guard flag stays false, so a later call can
		// still start the cycle.
		if (m_context == null)
			return;
		
		isReactivateCycleRunning = true;

		// The task reposts itself indefinitely: after the registration period when VoIP login is
		// enabled, otherwise after the retry period. Periods are in minutes, so 60 becomes 60 * 60
		// * 1000 = 3600000 ms. The first run waits one registration period.
		final Handler handler = new Handler(Looper.getMainLooper());		
		final ICustomerProvisioningAPI provisioning = this;
		final Runnable myRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				if (Csettings.isVoipLoginEnabled())
				{
					try 
					{
						provisioning.InvalidateProvisioning(); // Sets REACTIVATION_REQUESTED
						provisioning.UpdateProvisioningConfiguration(m_context, m_mainViewCommunicator);
					} 
					catch (Exception e) 
					{
					} 
					finally 
					{ // The next run is posted in every case.
						// In finally, so that an exception from either call still schedules the
						// next run.
						handler.postDelayed(this, Csettings.getProvisioningRegistrationPeriod() * 60 * 1000);
					}
				}
				else
				{
					handler.postDelayed(this, Csettings.getProvisioningRegistrationRetryPeriod() * 60 * 1000);
				}
			}
		};
		handler.postDelayed(myRunnable, Csettings.getProvisioningRegistrationPeriod() * 60 * 1000);
	}

	protected void PostDelayRetryProvisioning()
	{
		// A one-shot refresh after the retry period. Unlike the reactivation cycle, it does not
		// invalidate first and does not repost itself.
		final Handler handler = new Handler(Looper.getMainLooper());		
		final ICustomerProvisioningAPI provisioning = this;
		final Runnable myRunnable = new Runnable() 
		{
			@Override
			public void run() 
			{
				provisioning.UpdateProvisioningConfiguration(m_context, m_mainViewCommunicator);
		    }
		};
		handler.postDelayed(myRunnable, Csettings.getProvisioningRegistrationRetryPeriod() * 60 * 1000);
	}
}
