package com.ixsarix.uniphone.conf.wizard;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixsarix.uniphone.BuildInfoUtils;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.screen.VisibilityHandler;

/**
 * The Configurationwizard screen
 */
public class ConfigurationWizardActivity extends FragmentActivity implements WizardHandler {
	
	private static final String LOG_TAG = "ConfigurationWizardActivity";
	private static final String WIZARD_FRAGMENT_TAG = "WIZARD_FRAGMENT";
	private static final String WIZARDSTEP_BUNDLE_ID = "WIZARDSTEP";
	/** Used for showing a progress dialog. One screen may only have one progress dialog.*/
    private ProgressDialog validationDialog;
    /** Stores wether the current configuration was a reinitiate configuration or not*/
    private boolean bReinitiate=false;
    /** Stores wether we are bound to the service or not. */
    private boolean bound = false;
    /** If the activity is started with the 'whatsnew' extra, only show the what's new page */
    private boolean bWhatsnew=false;
    /** Set when the what's new page was passed on to the details page, so back from details shows it again */
    private boolean bWhatsnewPassed=false;
    /** Handler for the fragment transactions*/
    private FragmentManager fragmentManager;
	/** Forwards phone events to the AccountDetailsFragment. */
	private PhoneViewEventReceiver phoneViewEventReceiver;
    
    /** The state we're in of the wizard at the moment. NOT_STARTED is the initial step. */
    private static WizardStep currentStep = WizardHandler.WizardStep.NOT_STARTED;
    /**
     * Static like currentStep, so it outlives this instance. When it is anything but CONFIGURING,
     * initialize() jumps to WIZARD_COMPLETED_STEP, unless a reinitiate or what's new start
     * overrides it.
     */
    private static WizardTestState currentTestState = WizardHandler.WizardTestState.CONFIGURING;
    private boolean activityVisible;
    
    /** Service handler*/
    private UniPhoneService service;
	/**
	 * The wizard step is decided here, after binding, and not in onCreate, because initialize()
	 * may need the service to report the wizard finished.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection(){
		
		public void onServiceConnected(ComponentName className,
				IBinder serviceBinder){
			UniPhoneLog.v(LOG_TAG, "onServiceConnected");
			UniPhoneService.UniPhoneServiceBinder binder = (UniPhoneService.UniPhoneServiceBinder) serviceBinder;
			service = binder.getService();
			bound = true;
			
			// A fragment committed by initialize() is attached asynchronously, so the lookup below
			// reaches the page already shown, if any.
			initialize();
			
			Fragment fragment = fragmentManager.findFragmentByTag(WIZARD_FRAGMENT_TAG);
			if (fragment != null) {
				// Every fragment stored under the wizard tag must implement
				// WizardFragmentInterface, or this cast throws ClassCastException.
				WizardFragmentInterface wizFrag = (WizardFragmentInterface) fragment;
				wizFrag.onServiceConnected();
		    }
			
		}

		public void onServiceDisconnected(ComponentName className){
			UniPhoneLog.v(LOG_TAG, "onServiceDisconnected");
			service = null;
			bound = false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		UniPhoneLog.v(LOG_TAG, "onCreate");
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuration_wizard_activity);
		
		UniPhoneLog.v(LOG_TAG, "Start binding to UniPhoneService");
		Intent bindServiceIntent = new Intent(this, UniPhoneService.class);
		// Binding is asynchronous, so service stays null until onServiceConnected runs.
		// BIND_AUTO_CREATE starts the service if it is not running. The binding is released in
		// onDestroy.
		bindService(bindServiceIntent, serviceConnection, BIND_AUTO_CREATE);        
		fragmentManager = getSupportFragmentManager();
		Resources res = getResources();
		boolean isTablet = res.getBoolean(R.bool.IsTablet);
		if (!isTablet) {
			// Let the smart phones only run in portrait mode;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// The receiver is registered here and removed in onDestroy, so broadcasts arrive even
		// while paused. They are only passed on during DETAILS_STEP and DONE_STEP.
		phoneViewEventReceiver = new PhoneViewEventReceiver();
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixsarix.uniphone.IDLE_PHONE_STATUS");
        filter.addAction("com.ixsarix.uniphone.CALLS_IDLE");
        filter.addAction("com.ixsarix.uniphone.VOIP_REGISTRATION_FAILED");
        filter.addAction("com.ixsarix.uniphone.CALL_ACTIVE");
        filter.addAction("com.ixsarix.uniphone.CALL_DIALING");
        filter.addAction("com.ixsarix.uniphone.CALL_FAILED");
        // From Android 14 a receiver of the app's own broadcasts must say it is not exported.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
        	this.registerReceiver(phoneViewEventReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else{
        	this.registerReceiver(phoneViewEventReceiver, filter);
        }
	}
	
	/**
	 * Called on orientation change
	 */
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		
		Resources res = getResources();
		boolean isTablet = res.getBoolean(R.bool.IsTablet);
		if (!isTablet) {
			// Let the smart phones only run in portrait mode;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume shows the stored static step at once, unless its page is shown already.
		// initialize() shows it after binding only if the activity is visible by then; otherwise
		// the next onResume does.
		activityVisible=true;
		updateGui(getCurrentStep());
	}
	
	@Override
	protected void onPause() {
		activityVisible=false;
        super.onPause();
    }
	
	/**
	 * Called when the uniphone service is connected and operational.
	 */
	private void initialize(){		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// An explicit extra wins over the persisted flag. onStop writes REINITIATE only while a
		// reinitiate run is unfinished and removes it otherwise, as onBackPressed does.
		if(getIntent().hasExtra("reinitialize")){
			UniPhoneLog.d(LOG_TAG, "Init with intent");
			bReinitiate = getIntent().getBooleanExtra("reinitialize", false);
		}
		else{
			bReinitiate=prefs.getBoolean("REINITIATE", false);
			UniPhoneLog.d(LOG_TAG, "Loaded Reinit "+bReinitiate+" from memory");
		}
		UniPhoneLog.d(LOG_TAG, "reinit is set to "+ bReinitiate);
		if(getIntent().hasExtra("whatsnew")){
			UniPhoneLog.d(LOG_TAG, "Init with intent");
			bWhatsnew = getIntent().getBooleanExtra("whatsnew", false);
		}
		// A missing or unknown stored value becomes NOT_STARTED. The branches below take
		// precedence in order: reinitiate, what's new, completed, test state, fresh start.
		currentStep = WizardStep.getFromInt(prefs.getInt(WIZARDSTEP_BUNDLE_ID, 0));
		UniPhoneLog.d(LOG_TAG, "Loaded wizardstate "+ currentStep.name()+ " from memory.");
		if(bReinitiate){
			currentStep = WizardStep.DETAILS_STEP;
		}else if(bWhatsnew){
			currentStep = WizardStep.WHATSNEW_STEP;
		}else if(currentStep == WizardStep.WIZARD_COMPLETED_STEP){
			service.configureWizardFinished();
			finish();
			return;
		}else if(currentTestState != WizardTestState.CONFIGURING){
			currentStep = WizardStep.WIZARD_COMPLETED_STEP;
		}else if(currentStep == WizardStep.NOT_STARTED ){
			currentStep = WizardStep.WELCOME_STEP;
		}
		
		if(activityVisible){
			updateGui(getCurrentStep());
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		UniPhoneLog.d(LOG_TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		// The service keeps this bundle as its settings cache. onDestroy strips the phone number
		// and activation code from it when the activity finishes.
		outState.putBoolean("REINITIATE", bReinitiate);
		if(service!=null){
			service.setSettingsCache(outState);
		}
	}
	
	/**
	 * Dismisses the 'configuration progress' dialog.
	 */
    public void dismissProgressDialog(){
    	UniPhoneLog.v(LOG_TAG, "dismissProgressDialog");
		// Only acts while the details page is tagged. The exact class match excludes subclasses.
		// If dismiss throws, the exception is only logged and validationDialog keeps its
		// reference.
		if(getCurrentWizardStep() == WizardStep.DETAILS_STEP){
			Fragment currentWizardFragment = fragmentManager.findFragmentByTag(WIZARD_FRAGMENT_TAG);
			if (currentWizardFragment != null){
				if(currentWizardFragment.getClass() == AccountDetailsFragment.class){
					AccountDetailsFragment fragment = (AccountDetailsFragment) currentWizardFragment;
					fragment.removeRequestTimeout();
					if(validationDialog!=null && validationDialog.isShowing()){
						try{
							validationDialog.dismiss();
							validationDialog = null;
						}
						catch(Exception e){
							UniPhoneLog.v(LOG_TAG, "dismissProgressDialog catched exception: "+e.toString());
						}
					}
				}
			}
		}
    }
    
    /**
     * Displays a progress dialog. One activity/fragment can only show one progress dialog at the time.
     */
    public void showProgressDialog(){
    	UniPhoneLog.d(LOG_TAG, "showProgressDialog");
    	// Same conditions as dismissProgressDialog. The dialog is not cancelable, so only
    	// dismissProgressDialog closes it, paired with removeRequestTimeout.
    	if(currentStep == WizardHandler.WizardStep.DETAILS_STEP){
    		Fragment currentWizardFragment = fragmentManager.findFragmentByTag(WIZARD_FRAGMENT_TAG);
			if (currentWizardFragment != null){
				if(currentWizardFragment.getClass() == AccountDetailsFragment.class){
					AccountDetailsFragment fragment = (AccountDetailsFragment) currentWizardFragment;
					fragment.startRequestTimeout();
					validationDialog = new ProgressDialog(this);
					validationDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					validationDialog.setMessage(getText(R.string.wizard_dialog_validating_account));
					validationDialog.setCancelable(false);
					validationDialog.show();
				}
			}
    	}
    
    }
    
    @Override
	protected void onDestroy() {
		UniPhoneLog.d(LOG_TAG, "Unsubscribes from broadcast listener");
		this.unregisterReceiver(phoneViewEventReceiver);
		// Only on a real finish, not a recreate: the phone number and activation code are dropped
		// from the service's cache (if it was bound: back may close the wizard before that).
		if(isFinishing() && service!=null){
			Bundle cache = service.getSettingsCache();
			if(cache!=null){
				cache.remove("PHONENUMBER");
				cache.remove("ACTIVATIONCODE");
				service.setSettingsCache(cache);
			}
		}
		unbindService(serviceConnection);
    	super.onDestroy();
	}
    
	@Override
	public boolean isReinitiate() {
		return bReinitiate;
	}
	
	/**
	 * Returns the service handler if it is bound.
	 *  
	 * @return the UniPhoneService
	 * @throws RuntimeException if the service is not bound yet.
	 */
	public UniPhoneService getService() throws RuntimeException {
		// bound is set in onServiceConnected and cleared on disconnect. Callers should check
		// isServiceBound() first.
		if (bound == true) {
			return service;
		} else {
			throw new RuntimeException("Service not bound!");
		}
	}

	
	@Override
	public void onStart() {
		// CONFIG_WIZARD_ONE (64) identifies this activity at the VisibilityHandler
		VisibilityHandler.setActivityIsInForeground(VisibilityHandler.CONFIG_WIZARD_ONE, true);
		super.onStart();
	}

	@Override
	public void onStop() {
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		// The step is stored as its int value and read back with getFromInt. A back press at the
		// welcome page stores 0, so the next start shows welcome again.
		editor.putInt(WIZARDSTEP_BUNDLE_ID, currentStep.valueOf());
		// The reinitiate flag is kept only while its run is unfinished.
		if(bReinitiate && currentStep != WizardStep.WIZARD_COMPLETED_STEP){
			editor.putBoolean("REINITIATE", bReinitiate);
			UniPhoneLog.d(LOG_TAG, "Persisted reinitiate "+bReinitiate+" to memory.");
		}
		else{
			editor.remove("REINITIATE");
		}
		editor.commit();
		UniPhoneLog.d(LOG_TAG, "Persisted wizardstate "+currentStep.name()+" to memory.");
		
		VisibilityHandler
				.setActivityIsInForeground(
						VisibilityHandler.CONFIG_WIZARD_ONE,
						false);
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		UniPhoneLog.d(LOG_TAG, "onBackPressed "+currentStep.name()+ " "+bReinitiate);
		// Back at the first page leaves the wizard with RESULT_CANCELED.
		if(currentStep==WizardStep.WELCOME_STEP){
			service.configureWizardFinished();
			currentStep = WizardStep.NOT_STARTED;
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		else if(currentStep==WizardStep.WHATSNEW_STEP && bWhatsnew){
			bWhatsnew = false;
			service.configureWizardFinished();
			currentStep = WizardStep.WIZARD_COMPLETED_STEP;
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		else if(currentStep==WizardStep.DETAILS_STEP && bReinitiate){
			Fragment currentWizardFragment = fragmentManager.findFragmentByTag(WIZARD_FRAGMENT_TAG);
			if (currentWizardFragment != null){
				if(currentWizardFragment.getClass() == AccountDetailsFragment.class){
					AccountDetailsFragment fragment = (AccountDetailsFragment) currentWizardFragment;
					fragment.cancel();
				}
			}
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.edit().remove("REINITIATE").commit();
			UniPhoneLog.d(LOG_TAG, "Removed reinitiate "+bReinitiate+" from memory.");
			bReinitiate= false;
			currentStep = WizardStep.WIZARD_COMPLETED_STEP;
			setResult(RESULT_CANCELED, new Intent());
			finish();
		}
		// Else: The fragmentmanager pops the current step of the stack.
		else{
			// The static step is moved back before the back stack pops, so it matches the page
			// shown next.
			wizardStepCanceled();
			super.onBackPressed();
		}
	}
	

	/**
	 * Returns a fresh instance. NOT_STARTED and WIZARD_COMPLETED_STEP give null, which updateGui
	 * ignores.
	 */
	private Fragment getCurrentStep(){
		Fragment fragment = null;

		switch (currentStep) {
		case WELCOME_STEP:
			fragment = new WelcomeFragment();
    	    break;
		case WHATSNEW_STEP:
			fragment = new WhatsnewFragment();
			break;
		case DETAILS_STEP:
			fragment = new AccountDetailsFragment();			
			break;
		case DONE_STEP:
			fragment = new AccountDoneFragment();
			break;
		default:
			break;
		}
		return fragment;
	}

	/**
	 * The fixed tag lets the other methods find the current page. Each page is pushed on the back
	 * stack so back returns to the previous one; a page already shown (onResume, then initialize)
	 * is not pushed again. State loss is allowed because this also runs from the service callback.
	 */
	private void updateGui(Fragment fragment){
		Fragment shownFragment = fragmentManager.findFragmentByTag(WIZARD_FRAGMENT_TAG);
		if(fragment!=null && (shownFragment==null || shownFragment.getClass()!=fragment.getClass())){
			FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(R.id.root_container, fragment, WIZARD_FRAGMENT_TAG);
            ft.addToBackStack(WIZARD_FRAGMENT_TAG);
            ft.commitAllowingStateLoss();
		}
	}
	
	
	@Override
	public void wizardStepCompletedSuccessfully(){
		UniPhoneLog.d(LOG_TAG, "wizardStepCompletedSuccessfully "+currentStep.name());
		if(currentStep == WizardHandler.WizardStep.WELCOME_STEP){
			// Go to the what's new nag screen or skip it if there's nothing new
			if((BuildInfoUtils.getAppVersionCode() > Csettings.getWhatsnewShownForVersioncode())){
				currentStep = WizardHandler.WizardStep.WHATSNEW_STEP;
			}else{
				currentStep = WizardHandler.WizardStep.DETAILS_STEP;
			}
			updateGui(getCurrentStep());
			
		}else if(currentStep == WizardHandler.WizardStep.WHATSNEW_STEP){
			// Remember that the user has seen this release's new features
			Csettings.setWhatsnewShownForVersioncode(BuildInfoUtils.getAppVersionCode());
			
			// A what's-new-only launch ends after this page instead of continuing to details.
			if(bWhatsnew){
				bWhatsnew = false;
				currentStep = WizardHandler.WizardStep.WIZARD_COMPLETED_STEP;
				this.setResult(RESULT_OK);
				finish();
			}
			else{
				bWhatsnewPassed = true;
				currentStep = WizardHandler.WizardStep.DETAILS_STEP;
				updateGui(getCurrentStep());
			}
		}else if(currentStep == WizardHandler.WizardStep.DETAILS_STEP){
			currentStep = WizardHandler.WizardStep.DONE_STEP;
			updateGui(getCurrentStep());
		}else if(currentStep == WizardHandler.WizardStep.DONE_STEP || currentStep == WizardHandler.WizardStep.WIZARD_COMPLETED_STEP){
			// Done
			currentStep = WizardHandler.WizardStep.WIZARD_COMPLETED_STEP;
			this.setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void wizardStepCanceled(){
		UniPhoneLog.d(LOG_TAG, "wizardStepCanceled "+currentStep.name());
		// Mirrors the forward transitions. The details case returns to what's new when it was passed
		// in this run, or when the forward version check would show it, so back lands on the page
		// that preceded it.
		switch(currentStep){
		case NOT_STARTED:
			// No previous screens in the stack.						
			break;
		case WELCOME_STEP:
			currentStep = WizardHandler.WizardStep.NOT_STARTED;
			break;
		case WHATSNEW_STEP:
			currentStep = WizardHandler.WizardStep.WELCOME_STEP;
			break;
		case DETAILS_STEP:
			if(bWhatsnewPassed || (BuildInfoUtils.getAppVersionCode() > Csettings.getWhatsnewShownForVersioncode())){
				currentStep = WizardHandler.WizardStep.WHATSNEW_STEP;
			}else{
				currentStep = WizardHandler.WizardStep.WELCOME_STEP;
			}
			bWhatsnewPassed = false;
			break;
		case DONE_STEP:
			// Back on the last page ends the wizard instead of returning to details.
			getService().configureWizardFinished();
			wizardStepCompletedSuccessfully(); // Call complete to make wizard finish.
			break;
		case WIZARD_COMPLETED_STEP:
			wizardStepCompletedSuccessfully(); // Call complete to make wizard finish.
			break;
		}
		
	}
	
	@Override
	public boolean isServiceBound() {
		return bound;
	}
	
	/**
	 * Static so other classes can change the step without an instance. The change is shown only at
	 * the next updateGui.
	 */
	public static void setCurrentWizardStep(WizardStep newCurrentStep){
		UniPhoneLog.d(LOG_TAG, "setCurrentWizardStep "+newCurrentStep.name());
		currentStep = newCurrentStep;
	}
	
	public static void setCurrentWizardTestState(WizardTestState newCurrentWizardTestState){
		UniPhoneLog.d(LOG_TAG, "setCurrentWizardTestState "+newCurrentWizardTestState.name());
		currentTestState = newCurrentWizardTestState;
	}
	
	public static WizardStep getCurrentWizardStep(){
		UniPhoneLog.d(LOG_TAG, "getCurrentWizardStep "+currentStep.name());
		return currentStep;
	}

	public static WizardTestState getCurrentWizardTestState(){
		UniPhoneLog.d(LOG_TAG, "getCurrentWizardTestState "+currentTestState.name());
		return currentTestState;
	}

	private class PhoneViewEventReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// The details page takes its registration result, the done page its test call's
			// failure and end; at other steps they are dropped.
			if(intent!=null && intent.getAction() != null){
				if(currentStep == WizardHandler.WizardStep.DETAILS_STEP || currentStep == WizardHandler.WizardStep.DONE_STEP){
					Fragment currentWizardFragment = fragmentManager.findFragmentByTag(WIZARD_FRAGMENT_TAG);
					if (currentWizardFragment != null){
						if(currentWizardFragment instanceof WizardFragmentInterface){
							WizardFragmentInterface fragment = (WizardFragmentInterface) currentWizardFragment;
							fragment.handleBroadcast(intent);
						}
					}
				}
			}
		}
		
	}

}
