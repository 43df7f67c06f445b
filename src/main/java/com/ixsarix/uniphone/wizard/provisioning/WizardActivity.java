/*
 * Hosts the provisioning wizard's screens: it binds to the phone service, hands each user step to
 * the customer-supplied provisioning interface and redraws itself from the state that interface
 * reports. Work that needs the bound service is queued in boundQue and run after initialize() once
 * the connection arrives, so the first redraw in onResume never comes before the wizard is
 * initialized. updateGUI picks a layout per state and wires buttons that call completeCurrentStep,
 * while pushGUIUpdate lets callers on any thread schedule a redraw on the UI thread. Step data
 * travels as string maps keyed by the constants below, and finish() both closes the activity and
 * reports completion to the wizard.
 */
package com.ixsarix.uniphone.wizard.provisioning;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsarix.uniphone.AlertDialogFragment;
import com.ixsarix.uniphone.ConfirmDialogFragment;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.HelpFragment;
import com.ixsarix.uniphone.ProgressDialogFragment;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.customized.ICustomerProvisioningAPI;
import com.ixsarix.uniphone.customized.Provisioning;
import com.ixsarix.uniphone.jni.Ccontacts;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wrappers.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WizardActivity extends FragmentActivity implements AdapterView.OnItemSelectedListener
{
	private static String LOG_TAG = "WizardActivity";
	
	/* Result to the starting activity that the user wants to close the app. */
	public static int RESULT_EXIT_APP = 1;

	/**
	 * Used both as the intent extra carrying the starting action code and as the step-data key
	 * whose value "OK" confirms a step.
	 */
	public static final String ACTION = "ACTION";
	public static final String SMSCODE = "SMSCODE";
	public static final String PHONENUMBER = "PHONENUMBER";
	/**
	 * Step-data key for an error text: prepareNewView shows any non-empty value in an alert, and
	 * in the NOT_INITIALIZED state the value IncompleteExit closes the wizard instead.
	 */
	public static final String WIZARDLOGICERROR = "WIZERROR";
	
	/**
	 * Sentinel passed to setCountryCode when the spinner has no selection; it stores no country
	 * and clears the shown prefix.
	 */
	private static final int EMPTY_COUNTRYCODE = -1;
	private static final int COUNTRY_ARRAY_POS_SWEDEN = 3;
	
	/**
	 * Progress dialog for the SMS-request wait, kept so prepareNewView and onPause can dismiss it
	 * and null it out.
	 */
	private ProgressDialogFragment m_dialog;
	private ICustomerProvisioningAPI m_wizard;
    /**
     * Tasks that need the bound service, such as the onResume redraw; they run in insertion order
     * when the connection arrives, and the list is then emptied.
     */
    private ArrayList<Runnable> boundQue = new ArrayList<Runnable>();
    
    private boolean bound = false;
    private UniPhoneService service;
	
	public CustomerModule m_custom = null;

	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName aClassName, IBinder aService) {
			UniPhoneLog.v(LOG_TAG, "onServiceConnected");
			// Cast the IBinder and get the UniPhoneService instance
			UniPhoneService.UniPhoneServiceBinder binder = (UniPhoneService.UniPhoneServiceBinder) aService;
			service = binder.getService();
			bound = true;
			// initialize() runs before the queued tasks, so the wizard has the starting action
			// before setGui and updateGUI are called.
			initialize();

			if (!boundQue.isEmpty()) {
				UniPhoneLog.v(LOG_TAG, "executing boundQue");
				for (Runnable task : boundQue) {
					task.run();
				}
				boundQue.clear();
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName aClassName) {
			UniPhoneLog.v(LOG_TAG, "onServiceDisconnected");
			// Only the reference and flag are reset; later onResume calls queue their redraw again
			// until a new connection arrives.
			service = null;
			bound = false;
		}
	};

	
	private Button m_buttonContinue;
	
	/**
	 * Overridden so each close path, including the Back and EXIT handling, also tells the wizard
	 * it is complete, after super.finish().
	 */
	public void finish()
	{
		super.finish();
		m_wizard.wizardComplete();
	}
	
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
	{
		// The spinner position is used directly as the home-country index.
		setCountryCode(pos);
    }

    public void onNothingSelected(AdapterView<?> parent) 
    {
    	setCountryCode(EMPTY_COUNTRYCODE);
    }
    
    
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		UniPhoneLog.v(LOG_TAG, "onResume is bound " + bound);

		Runnable onResumeRunnable = new Runnable() {

			@Override
			public void run() {
				m_wizard.setGui(WizardActivity.this);
				updateGUI();
			}

		};

		// Before the service connects the redraw is deferred; afterwards it runs at once. Each
		// resume before the connection adds another copy to the queue.
		if (bound)
			onResumeRunnable.run();
		else
			boundQue.add(onResumeRunnable);
	}
	
	@Override
	 protected void onPause() 
	{
		super.onPause();
		// Skipped when the service was never bound, since the wizard has then not been given this
		// activity through setGui.
		if (service != null) {
			m_wizard.saveNumberAndCode();
			if (m_dialog != null) {
				m_dialog.dismiss();
				m_dialog = null;
			}
			// Pairs with setGui(this) in the onResume runnable.
			m_wizard.setGui(null);
		}
	}
	
	
	private int welcomeView()
	{
		return R.layout.welcome_activity;
	}
	
	private int phonenumberView()
	{
		return R.layout.wizard_reg_country_and_number;
	}

	private int smscodeView()
	{
		return R.layout.wizard_reg_smscode;
	}

	private int waitView()
	{
		return R.layout.wizard_reg_wait_test_settings;
	}

	private int doneView()
	{
		return R.layout.wizard_reg_done;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UniPhoneLog.v(LOG_TAG, "Start binding to UniPhoneService");
		// Bind to UniPhoneService
		Intent intent = new Intent(this, UniPhoneService.class);
		// Binding completes later; the wizard interface is fetched right away below, so it is set
		// before onServiceConnected calls initialize().
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		
		m_custom = FeatureManager.getCustomizationModule(this);
		m_wizard = m_custom.GetProvisioningInterface();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the bindService call in onCreate.
		unbindService(serviceConnection);
		super.onDestroy();
	}

	/**
	 * Initializes the wizard with the action given in the starting intent.
	 * Called once the service is bound.
	 */
	public void initialize() {
		if (m_wizard != null) {
			UniPhoneLog.v(LOG_TAG, "initialize");
			// A missing extra falls back to CONTINUE (code 3); an unknown code becomes UNDEFINED
			// through getAction.
			int wizardAction = getIntent().getIntExtra(WizardActivity.ACTION,
					eProvisioningActions.CONTINUE.getCode());
			m_wizard.initializeWizard(getApplicationContext(),
					eProvisioningActions.getAction(wizardAction));
		}
	
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r = false;
		// Only the first Back press is handled here; key repeats and other keys go to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			eProvisioningState state = m_wizard.getCurrentWizardState();
			// In apps without a welcome page, any state whose code is below INPUTSMSCODE (8), or
			// REACTIVATION_BLOCKED, counts as the first page, so Back closes the wizard. For
			// example INPUTPHONENUMBER (3) closes it, and so does WAITFORSMSREQUESTOK (7), which
			// with a welcome page is swallowed below.
			if (
					(state.isStateBefore(eProvisioningState.INPUTSMSCODE) 
					|| (state == eProvisioningState.REACTIVATION_BLOCKED )
					) && !FeatureManager.showProvisioningWizardWelcomePage()
					)
			{
				// It is an app where we don't show the WELCOME page.
				state = eProvisioningState.WELCOME;
			}
			switch(state)
			{
				case WELCOME:
				case REACTIVATION_REQUESTED:
				{
					// Leaving during registration asks the caller to exit the app; other actions
					// just report cancellation.
					if (m_wizard.getWizardAction() == eProvisioningActions.REGISTER)
					{
						setResult(RESULT_EXIT_APP);
					}
					else
					{
						setResult(RESULT_CANCELED);
					}
					finish();
					r = true;
					break;
				}
				// Back is consumed but does nothing while the wizard is waiting.
				case WAITFORREQUESTCLIENTSETTINGSOK:
				case WAITFORSMSREQUESTOK:
				{
					r = true;
					break;
				}
				default:
				{
					// Saves input, moves the wizard one step back, then redraws for the state it
					// now reports.
					m_wizard.saveNumberAndCode();
					m_wizard.wizardGoBack();
					updateGUI();
					r = true;
				}
			}
        }
        else
        {
        	r = super.onKeyDown(keyCode, event);
        }
		return r;
	}

	public void completeCurrentStep( eProvisioningState currentStepId, Map<String, String> stepData)
	{
		// Passes the step id, its data and the application context to the wizard; no redraw
		// happens here.
		m_wizard.wizardPerformAction(currentStepId, stepData, getApplicationContext());
	}

	
	public void updateGUI()
	{
		updateGUI(m_wizard.getCurrentWizardState());
	}
	
	/**
	 * Each visible state first clears leftover dialogs and the keyboard through prepareNewView,
	 * then sets its layout and wires its buttons; the wizard's step data supplies pre-filled
	 * values and error text.
	 */
	public void updateGUI(eProvisioningState state)
	{
		Map<String, String> stepdata = new HashMap<String, String>();
		Map<String, String> nextStepData = m_wizard.getStepData();
		
		switch(state) 
		{
		
			case WELCOME:
			{

				prepareNewView( nextStepData);
				
				setContentView(welcomeView());
				
				// Set home country based on what the settings in customization code data says.
				String home = m_custom.GetWizardHomeCountry(); 
				// setHomeCountry turns the customization's ISO value into a country index; null
				// keeps the current setting.
				if(home != null)
					setHomeCountry(home);

				ImageView image = (ImageView)findViewById(R.id.iv_intro_text);
			    if (image != null)
			    {
			    	image.setImageResource(R.drawable.wizard_header);
			    }
				
				m_buttonContinue = (Button) findViewById(R.id.continue_button);

				m_buttonContinue.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
						Map<String, String> stepdata = new HashMap<String, String>();
						stepdata.put(ACTION, "OK");
						completeCurrentStep( eProvisioningState.WELCOME, stepdata);
						}});

				// The help button is optional in the layout, hence the null check.
				ImageButton m_buttonHowDoesItWork= (ImageButton) findViewById(R.id.btn_ww_how_does_it_work);
			    if (m_buttonHowDoesItWork != null)
			    {
			    	m_buttonHowDoesItWork.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
			    		
							Intent intent = HelpFragment.getIntent(WizardActivity.this, HelpFragment.InternalWebPage.HELP);
							startActivity(intent);
							}});
			    }
				break;
			}
			
			case WAITFORREQUESTCLIENTSETTINGSOK:
			{
				prepareNewView( nextStepData);
				setContentView(waitView());
				break;
			}
			
			case WAITFORSMSREQUESTOK:
			{
				
				prepareNewView(nextStepData);
				
				setContentView(phonenumberView());
				
				// These customizations hide the country picker on this screen.
				if(FeatureManager.isTele2Plus46Customized() 
				|| FeatureManager.isTele2PhoneCustomized()
				|| FeatureManager.isPildykPhoneCustomized()
				|| FeatureManager.isZzPhoneCustomized()) {
					SetCountrySelectionSpinnerVisibility(View.GONE);				
				}				
				
				EditText editText = (EditText) findViewById(R.id.wizardPhonenumber);
				if(nextStepData.containsKey(PHONENUMBER))
				{
					String num = nextStepData.get(PHONENUMBER);
					editText.setText(num);
				}	
				// Not cancelable, so it stays up until prepareNewView for the next state or
				// onPause dismisses it through m_dialog.
				m_dialog = new ProgressDialogFragment();
				m_dialog.setMessage(R.string.wizard_dialog_waitsmsrequestok);
				m_dialog.setCancelable(false);
				m_dialog.show(getSupportFragmentManager(), "ValidateSpinner");
				break;
			}
			
			case REACTIVATION_BLOCKED:
			{
				// No special GUI just continue wizard to exit
				stepdata.put(ACTION, "OK");
				completeCurrentStep( eProvisioningState.REACTIVATION_BLOCKED, stepdata);
				break;
			}

			case NOT_INITIALIZED:
			{
				// IncompleteExit closes the wizard without an alert; any other case reinitializes
				// with the current action and confirms the NOT_INITIALIZED step.
				if ((nextStepData != null) && nextStepData.containsKey(WIZARDLOGICERROR) && nextStepData.get(WIZARDLOGICERROR).equalsIgnoreCase("IncompleteExit"))
				{
					// Incomplete exit: no dialog is needed, just close the wizard.
					setResult(RESULT_CANCELED);
					finish();
				}
				else
				{
					m_wizard.initializeWizard(this, m_wizard.getWizardAction());
					stepdata.put(ACTION, "OK");
					completeCurrentStep( eProvisioningState.NOT_INITIALIZED, stepdata);
				}
				break;
			}
			
			case INPUTPHONENUMBER:
			{
				prepareNewView(nextStepData);
				
				setContentView(phonenumberView());
				// Without a picker the prefix comes from the stored home-country index; with one,
				// the spinner's selection listener sets it.
				if(!m_wizard.GUI_HasCountrySelection()) {
					setCountryCode(Csettings.getHomeCountrySelection());
				} else {
					initCountrySelectionSpinner();
				}

				EditText editText = (EditText) findViewById(R.id.wizardPhonenumber);
				editText.requestFocus();
								
				m_buttonContinue = (Button) findViewById(R.id.account_continue_button);	
				m_buttonContinue.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					// Check what the user has typed
					EditText _tvpnr = (EditText) findViewById(R.id.wizardPhonenumber);		
					try {
						// filterNumber throws when the number has too many or too few digits; the
						// matching catch puts the error on the field and no dialog appears.
						final String pnr = m_wizard.filterNumber(_tvpnr.getText().toString(), getResources());
						// Ask user to confirm this number, at the same time show any name/contact
						String pnrdisplay = "+" + pnr;
						Contact contact = Ccontacts.getContact(pnrdisplay);
						String name = contact.getName();
						String sMessage = String.format( getString(R.string.wizard_confirm_sms_text), name.length()>0 ? name+" (" + pnrdisplay + ")" : pnrdisplay);

						final ConfirmDialogFragment SMS_Dialog  = new ConfirmDialogFragment();
						SMS_Dialog.setMessage(sMessage);
						SMS_Dialog.setButtonText( R.string.wizard_confirm_sms_positive_button, ConfirmDialogFragment.DIALOGBUTTON_ACCEPT);
						SMS_Dialog.setButtonText( R.string.wizard_confirm_sms_negative_button, ConfirmDialogFragment.DIALOGBUTTON_REJECT);
						SMS_Dialog.setOnClickListener(ConfirmDialogFragment.DIALOGBUTTON_ACCEPT,
								new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Map<String, String> stepdata = new HashMap<String, String>();
											stepdata.put(ACTION, "OK");
											// The number is sent without the added plus sign.
											stepdata.put(PHONENUMBER, pnr);
											completeCurrentStep( eProvisioningState.INPUTPHONENUMBER, stepdata);
											SMS_Dialog.dismiss();
										}});
						SMS_Dialog.setOnClickListener(ConfirmDialogFragment.DIALOGBUTTON_REJECT,
								new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Rejecting only closes the dialog, so the user stays
											// on the number page.
											SMS_Dialog.dismiss();
										}});
						SMS_Dialog.show(getSupportFragmentManager(), "SMSDialog");
					} catch (Provisioning.PhonenumberToLongException e) 
					{
						_tvpnr.setError(getString(R.string.wizard_to_many_digits));
					} catch (Provisioning.PhonenumberToShortException e) {
						_tvpnr.setError(getString(R.string.wizard_to_few_digits));
					}					

				}});
				break;
			}
			
			case INPUTSMSCODE:
			{
				
				prepareNewView(nextStepData);
				
				setContentView(smscodeView());

				EditText editText = (EditText) findViewById(R.id.input_code);
				if(nextStepData.containsKey(SMSCODE))
				{
					String code = nextStepData.get(SMSCODE);
					editText.setText(code);
				}
				
				m_buttonContinue = (Button) findViewById(R.id.SMS_continue_button);	
				m_buttonContinue.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					// Check what the user has typed
					EditText _tvsms = (EditText) findViewById(R.id.input_code);	
					// The step is completed only when validateSMSCode accepts the text; otherwise
					// the field shows an error and the state is unchanged.
					if (m_wizard.validateSMSCode( _tvsms.getText().toString()))
					{
						Map<String, String> stepdata = new HashMap<String, String>();
						stepdata.put(ACTION, "OK");
						stepdata.put(SMSCODE, _tvsms.getText().toString());
						completeCurrentStep( eProvisioningState.INPUTSMSCODE, stepdata);
					}
					else
					{
						_tvsms.setError(getString(R.string.wizard_invalid_sms_code));
					}
				}});
				break;
			}
			
			case DONE:
			{
				prepareNewView( nextStepData);
				setContentView(doneView());
				
				// The test-call button is shown only when the wizard offers a test call; tapping
				// it dials and also completes the DONE step.
				if (m_wizard.GUI_HasTestCall())
				{
					Button Testcall = (Button) findViewById(R.id.make_test_call_button);
					Testcall.setVisibility(View.VISIBLE);
					Testcall.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) 
					{
						Cphone.dialCallIfReady(WizardActivity.this, getString(R.string.voip_test_call_number), getString(R.string.dialer_test_name), "", false);
					
						Map<String, String> stepdata = new HashMap<String, String>();
						stepdata.put(ACTION, "OK");
						completeCurrentStep( eProvisioningState.DONE, stepdata);
					}});
				}

				m_buttonContinue = (Button) findViewById(R.id.done_continue_button);	
				m_buttonContinue.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					Map<String, String> stepdata = new HashMap<String, String>();
					stepdata.put(ACTION, "OK");
					completeCurrentStep( eProvisioningState.DONE, stepdata);
				}});
				
				break;
			}
			
			case EXIT:
			{
				// Reads the action from the service's wizard, so this state needs the service
				// bound. Registration ends with RESULT_OK and clears the service's CloseGUI flag;
				// every other action reports RESULT_EXIT_APP.
				switch(service.getWizard().getWizardAction()) {
					case REGISTER:
						setResult(RESULT_OK);
						service.CloseGUI = false;
						setResult(RESULT_OK);
						finish();
						return;
					default:
						break;
				}

				setResult(RESULT_EXIT_APP);
				finish();
				break;
			}

			default:
			{
				// Covers states with no screen here, such as WHATSNEW or INTESTCALL: a toast is
				// shown and the wizard restarts through the NOT_INITIALIZED branch, which is
				// handled, so the recursion stops after one call.
				prepareNewView( nextStepData);
				Toast.makeText(this, R.string.wizard_encounteredanerror, Toast.LENGTH_LONG).show();
				UniPhoneLog.i(WIZARDLOGICERROR, "Error in wizard at step " + state);
				updateGUI(eProvisioningState.NOT_INITIALIZED);
			}
		}
		
	}
	
	/**
	 * Runs before each new layout: dismisses a pending progress dialog, hides the soft keyboard
	 * for the focused view's window, and shows a non-empty WIZARDLOGICERROR text in an alert.
	 */
	private void prepareNewView(Map<String, String> nextStepData)
	{
		if (m_dialog != null)
		{
			m_dialog.dismiss();
			m_dialog = null;
		}

		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		View tmpV = getCurrentFocus();
		if(tmpV != null)
		{
			IBinder binder = tmpV.getWindowToken();
			if(binder != null)
			{
				imm.hideSoftInputFromWindow(binder, 0);
			}
		}

		if((nextStepData.containsKey(WIZARDLOGICERROR)) && (nextStepData.get(WIZARDLOGICERROR).compareTo("") !=0))
		{
			String sMessage = nextStepData.get(WIZARDLOGICERROR);
			final AlertDialogFragment AlertDialog  = new AlertDialogFragment();
			AlertDialog.setMessage(sMessage);
			AlertDialog.setButtonText(android.R.string.ok);
			AlertDialog.setOnClickListener(
				new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AlertDialog.dismiss();
						}});
			AlertDialog.show(getSupportFragmentManager(),  "AlertDialog");
		}

	}
	
	
	public void pushGUIUpdate()
	{
		// runOnUiThread runs the redraw at once when already on the UI thread and otherwise posts
		// it.
		runOnUiThread(
			new Runnable() {
			@Override
			public void run() {
				_updateGUI( m_wizard.getCurrentWizardState());
			}});
	}

	public void pushGUIUpdate(eProvisioningState _stepId)
	{
		final eProvisioningState  stepId = _stepId; // The runnable needs a final pointer.
		runOnUiThread(
			new Runnable() {
			@Override
			public void run() {
				_updateGUI( stepId);
			}});
	}

	/**
	 * Set the visibility of the country spinner and its label.
	 */
	private void SetCountrySelectionSpinnerVisibility(int nVisible)
	{
		final TextView countrySpinnerLabel = (TextView)findViewById(R.id.wizardCountrySpinnerLabel);
		if (countrySpinnerLabel != null)
		{
			countrySpinnerLabel.setVisibility(nVisible);
		}

		final Spinner countrySpinner = (Spinner) findViewById(R.id.wizardCountrySpinner);
		if( countrySpinner != null) {
			countrySpinner.setVisibility(nVisible);
		}
	}
	
	
	/**
	 * Initialize the country selection spinner.
	 */
	private void initCountrySelectionSpinner() {
		final Spinner countrySpinner = (Spinner) findViewById(R.id.wizardCountrySpinner);
		List<String> entriesList = new ArrayList<String>();

		// Only the first three entries of the resource array are offered
		for (int i =0; i<3; i++) {
			entriesList.add(getResources().getStringArray(R.array.wizard_country_selection)[i]);
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, entriesList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		countrySpinner.setAdapter(dataAdapter);
		
		// The listener is attached before the selection below, so that selection and later user
		// choices reach setCountryCode through onItemSelected.
		countrySpinner.setOnItemSelectedListener(this);
		// The default locale language picks the preselected country: lt selects LT, ru or lv
		// select LV, anything else EE.
		String sLocale = Locale.getDefault().getLanguage();
		String sCountryIsoValue = "EE";
		
		if( sLocale.equals("lt"))
		{
			sCountryIsoValue = "LT";
		}
		else if (( sLocale.equals("ru")) || ( sLocale.equals("lv")))
		{
			sCountryIsoValue = "LV";
		}
		//Get Iso country code
		String[] countryArray = getResources().getStringArray(R.array.location_country_iso_values);
		// The position of the ISO value in location_country_iso_values is used as the spinner
		// position; with duplicates the last match wins, and no match leaves the selection
		// unchanged.
		for (int pos = 0; pos < countryArray.length; pos++) {
			if(countryArray[pos].equals(sCountryIsoValue)) {
				countrySpinner.setSelection(pos);
			}
		}
	}
	
	/**
	 * Set the home country from the given ISO country value.
	 */
	private void setHomeCountry(String sCountryIsoValue)
	{
		//Get Iso country code
		String[] countryArray = getResources().getStringArray(R.array.location_country_iso_values);
		// Stores the index of the matching ISO value; if none matches the stored selection is not
		// changed, and with duplicates the last index wins.
		for (int pos = 0; pos < countryArray.length; pos++) {
			if(countryArray[pos].equals(sCountryIsoValue)) {
				Csettings.setHomeCountrySelection(pos);
			}
		}
	}
	
	private void setCountryCode(int nPos) {
		String  sCountryCode = null;
		
		// A real position is stored before the wizard is asked for its code; EMPTY_COUNTRYCODE
		// stores nothing and leaves the prefix text null.
		if(nPos != EMPTY_COUNTRYCODE) {
			Csettings.setHomeCountrySelection(nPos);
			sCountryCode = "+" + m_wizard.GetCountryCode();
		}
		// The prefix view is only written when the wizard's GUI uses a country prefix.
		if (m_wizard.GUI_HasCountryPrefix()) {
			TextView countryCodeTextView = (TextView) findViewById(R.id.wizardCountryCode);	
			countryCodeTextView.setText(sCountryCode);		
		}
	}
	
	/**
	 * Target of both pushGUIUpdate variants; it redraws for the given state.
	 */
	private void _updateGUI(eProvisioningState state)
	{
		Map<String, String> stepdata = new HashMap<String, String>();
		stepdata.put(ACTION, "OK");
		updateGUI(state);
	}
}
