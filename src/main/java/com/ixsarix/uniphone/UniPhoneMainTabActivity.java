/*
 * Main tabbed screen of the app, which puts its tab pages in a ViewPager and starts and binds
 * UniPhoneService. The page set is driven by a tablet or phone action bar, chosen by whether the
 * inflated layout contains a detail view. A PhoneViewFragment sits in its own container over the
 * tabs, and setPhoneViewVisible/setPhoneViewHidden show and hide it. updateGUIstate runs when the
 * service connects and on every resume, and may open a gate activity (version block, RPN
 * activation, provisioning or configuration wizard). onActivityResult maps the result codes from
 * those activities to staying or exiting. m_UniPhoneService is shared state: it is null until the
 * connection callback and after a disconnect.
 */
package com.ixsarix.uniphone;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.actionbar.SmartPhoneActionbar;
import com.ixsarix.uniphone.actionbar.TabletActionbar;
import com.ixsarix.uniphone.activation.RpnActivationActivity;
import com.ixsarix.uniphone.calllog.CallLogFragment;
import com.ixsarix.uniphone.conf.wizard.ConfigurationWizardActivity;
import com.ixsarix.uniphone.conf.wizard.WizardHandler;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.customized.ICustomerProvisioningAPI;
import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.DialingView;
import com.ixsarix.uniphone.phone.PhoneViewFragment;
import com.ixsarix.uniphone.phone.UniPhoneServiceProvider;
import com.ixsarix.uniphone.screen.VisibilityHandler;
import com.ixsarix.uniphone.wizard.provisioning.ProvisioningWizard;
import com.ixsarix.uniphone.wizard.provisioning.VersionToLowActivity;
import com.ixsarix.uniphone.wizard.provisioning.WizardActivity;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningActions;

public class UniPhoneMainTabActivity extends FragmentActivity implements
		OnGlobalLayoutListener, OnPageChangeListener,
		UniPhoneServiceProvider, MainViewCommunicator {
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult;
	 * DETAIL_ACTIVITY_RESULT is public and is not matched in this class.
	 */
	private static final int WELCOME_ACTIVITY_RESULT = 1;
	private static final int WIZARD_ACTIVITY_RESULT = 2;
	private static final int VERSION_TO_LOW_ACTIVITY_RESULT = 3;
	public static final int DETAIL_ACTIVITY_RESULT = 4;

	private static final String LOG_TAG = "UniPhoneMainTabActivity";

	int[] actionTab;
	ViewPager viewPager = null;

	// use this to know if tablet
	boolean m_isTablet = false;

	// handle the detail view (used by tablets)
	private RelativeLayout m_detailView = null;
	
	/**
	 * Container of the phone view fragment, looked up in onCreate and started INVISIBLE;
	 * setPhoneViewVisible/Hidden, onKeyDown and onBackPressed dereference it directly, so they
	 * expect the layout to provide R.id.phoneView.
	 */
	private RelativeLayout m_phoneView = null;

	/**
	 * Set only in onServiceConnected and cleared on disconnect, so getService can return null.
	 */
	private UniPhoneService m_UniPhoneService = null;
	public PhoneViewFragment phoneViewFragment = null;

	/**
	 * Created in onCreate as a TabletActionbar or SmartPhoneActionbar; the page, split and
	 * back-navigation calls below all go through it.
	 */
	public Actionbar UPActionbar = null;
	public CustomerModule m_custom = null;

	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection m_Connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName aClassName,
				IBinder aService) {
			// The instance comes from the static UniPhoneService.getInstance() and not from the
			// binder argument, which is ignored.
			m_UniPhoneService = UniPhoneService.getInstance();
			// Lets the service call back into this activity; onDestroy undoes it by registering
			// null.
			m_UniPhoneService.registerTabsView(UniPhoneMainTabActivity.this);			
			
			m_UniPhoneService.verifyVoip();
			// The gate check is repeated here because onResume can run before the connection
			// exists, when updateGUIstate returns early.
			updateGUIstate();
		}

		@Override
		public void onServiceDisconnected(ComponentName aClassName) {
			m_UniPhoneService = null;
		}
	};

	@Override
	public UniPhoneService getService() {
		return m_UniPhoneService;
	}	

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent) {		
		// Only the three private request codes are handled; any other code goes straight to
		// super.onActivityResult.
		switch (requestCode) {
		case WELCOME_ACTIVITY_RESULT:
			// return code 0, exit the app. otherwise proceed with wizard
			if (resultCode == RESULT_CANCELED && intent != null) {
				finish();
			}
			break;
		case WIZARD_ACTIVITY_RESULT: {
			// return code -1 => registration OK, run under active activity
			if ((resultCode == RESULT_OK) || (resultCode == RESULT_CANCELED)) {
				// Returning here skips super.onActivityResult for these two wizard results.
				return;
			}
			// exit the app
			if (resultCode == WizardActivity.RESULT_EXIT_APP) {
				// Codes other than OK, CANCELED and RESULT_EXIT_APP neither exit nor return early,
				// and fall through to super.
				appExit();
			}
			break;
		}
		case VERSION_TO_LOW_ACTIVITY_RESULT:
			// exit the app. otherwise proceed 
			if (resultCode == WizardActivity.RESULT_EXIT_APP) {
				appExit();
			}
			break;		
		}
		
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Sets CloseGUI so that any later updateGUIstate call finishes the activity, then stops the
	 * started service and finishes this activity.
	 */
	private void appExit() { 
		UniPhoneService.getInstance().CloseGUI = true;
		Intent stopUniPhoneServiceIntent = new Intent(this,
				UniPhoneService.class);
		stopService(stopUniPhoneServiceIntent); 
		finish();		
	}
	

	/** Called when the activity is first created. */
	@Override    
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		                                               
        // Runs before startServices and getCustomizationModule, and before any updateGUIstate
        // call, all of which query FeatureManager.
        FeatureManager.initialize(this);                                                                                                             
		
		UniPhoneLog.d(LOG_TAG, "UniPhoneMainTabActivity onCreate");
		// Starting the service as well as binding keeps it running after onDestroy unbinds; only
		// stopService in appExit ends it.
		startServices();

		m_custom = FeatureManager.getCustomizationModule(this);

		// Remove MainTitle to gain physical screen space
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// load the correct layout
		setContentView(R.layout.uniphone_maintabview_activity);

		// handle the UI elements		
		try {
			// The tablet layout variant is the only one recognised, and it is recognised by the
			// presence of detailView.
			m_detailView = (RelativeLayout) findViewById(R.id.detailView);
			if (null != m_detailView) {
				m_isTablet = true; // the layout is  avaliable
			}

			// Locate the ViewPager in the layout
			viewPager = (ViewPager) findViewById(R.id.pager);

			// Create an adapter with the fragments we show on the ViewPager
			if (m_isTablet) {
				UPActionbar = new TabletActionbar(this);
			} else {
				UPActionbar = new SmartPhoneActionbar(this);
			}
			MainTabFragmentAdapter Adapter = new MainTabFragmentAdapter(
					getSupportFragmentManager());
			
			// A fresh start builds the tabs; a recreation rebuilds them from the state the adapter
			// wrote in onSaveInstanceState.
			if(aSavedInstanceState == null){
				Adapter.InitiateTabs(UPActionbar);
			}else{
				Adapter.restoreState(aSavedInstanceState, UPActionbar);
			}

			// Attach the Adapter to the viewPager.
			viewPager.setAdapter(Adapter);

			viewPager.setOnPageChangeListener(this);
			if (m_isTablet) {
				// the pages should remain in mem
				viewPager.setOffscreenPageLimit(3);
			}

			UPActionbar.setViewPager(viewPager);
			// KEYPAD is always selected first, then replaced by CALL_LOG when the launch intent
			// has LaunchCallLog > 0; a missing extra reads as 0.
			UPActionbar.setSelectedNavigationItem(Actionbar.TAB.KEYPAD);
			// Started from the missed-calls notification, as onNewIntent does.
			if (getIntent().getIntExtra("LaunchCallLog", 0) > 0) {
				UPActionbar.setSelectedNavigationItem(Actionbar.TAB.CALL_LOG);
			}

			if (m_isTablet) {
				Configuration config = getResources().getConfiguration();
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {

					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// Half the landscape width becomes the split, e.g. 1280 px gives a split width
					// of 640.
					int width = metrics.widthPixels;
					UPActionbar.setSplitWidth(width / 2);
					UPActionbar.setSplitState(SplitFragment.SPLITSTATE_SPLIT);
				} else {
					UPActionbar.setSplitState(SplitFragment.SPLITSTATE_DETAIL);
				}
			}

			if (m_detailView != null) { //tablet
				// hide detail (on tablet)
				m_detailView.setVisibility(View.INVISIBLE);
			} else {
				// Phones are locked to portrait; only tablets get the split/detail handling.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

			Intent bindServiceIntent = new Intent(this, UniPhoneService.class);			
			// Bound through the application context, and onDestroy unbinds through the same
			// context, so the two calls pair up.
			getApplication().bindService(bindServiceIntent, m_Connection,
					Context.BIND_AUTO_CREATE);
			
			/* Extra fragment added to control the showing of PhoneView */
			FragmentManager fragmentManager = getSupportFragmentManager();
			// On recreation the fragment manager has already re-added the fragment, so it is
			// fetched by the key saved in onSaveInstanceState instead of being added a second
			// time.
			if(aSavedInstanceState != null){
				phoneViewFragment = (PhoneViewFragment) fragmentManager.getFragment(aSavedInstanceState, "phoneViewFragment");				
			}else{
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				phoneViewFragment = new PhoneViewFragment();
				fragmentTransaction.add(R.id.phoneViewContent, phoneViewFragment);
				fragmentTransaction.commit();				
			}					
			m_phoneView = (RelativeLayout) findViewById(R.id.phoneView);
			if(m_phoneView != null){
				m_phoneView.setVisibility(View.INVISIBLE);
			}			
		} catch (Exception e) {
			// Any failure during setup is only logged, so later methods can meet null fields such
			// as UPActionbar or m_phoneView.
			UniPhoneLog.d(LOG_TAG, e.getMessage());
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		FragmentManager fm = getSupportFragmentManager();
		//phoneViewFragment landed here
		fm.putFragment(outState, "phoneViewFragment", phoneViewFragment);
		MainTabFragmentAdapter adapter = (MainTabFragmentAdapter)viewPager.getAdapter();
		if(adapter!= null){
			adapter.saveState(outState);
		}
	}

	@Override
	protected void onDestroy() {
		// Detaching first stops the service from calling back into a destroyed activity.
		if (null != m_UniPhoneService) {
			m_UniPhoneService.registerTabsView(null);
		}
		
		getApplication().unbindService(m_Connection);
		

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Same check as onCreate, for an intent delivered to the already running activity.
		if (intent.getIntExtra("LaunchCallLog", 0) > 0) {
			UPActionbar.setSelectedNavigationItem(Actionbar.TAB.CALL_LOG);
		}
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		UniPhoneLog.i(LOG_TAG, "On Resume (TabActivity");
		// Gate activities are launched before super.onResume and before the visibility flag is
		// set.
		updateGUIstate();
		
		super.onResume();
		
		// Marks the phone view activity as in the foreground for VisibilityHandler.
		VisibilityHandler.setActivityIsInForeground(VisibilityHandler.PHONE_VIEW_ACTIVITY,
				true);

	}

	/**
	 * Only the first matching branch runs, so the order sets priority: close request, forced
	 * version, RPN validation, provisioning, configuration wizard, whats-new. Does nothing
	 * before the service is connected.
	 */
	private void updateGUIstate() { 
		if(null == m_UniPhoneService)
			return;		
		
		// May be null; each provisioning branch checks it before use.
		ICustomerProvisioningAPI wizard = m_UniPhoneService.getWizard();
		
        if(m_UniPhoneService.CloseGUI){
	        // The flag is cleared before finishing, so a later instance is not closed at once.
	        m_UniPhoneService.CloseGUI = false;
	        finish();
        } else if (FeatureManager.isProvisioningWizard()  && Csettings.isForcedAppVersion()
        		// Blocks the app when the provisioned version is the literal "unkown", or unless
        		// currentVersionGreater reports the running version as greater (an update lifts it).
        		// It comes before the wizards, which would hide it.
        		&& ( //if ProvisionedAppVersion is provided from provisioning 
	   			Csettings.getProvisionedAppVersion().equals("unkown")
	   			||                   			
    			 //if current version is not greater than the provisioned one 
	   			!ProvisioningWizard.currentVersionGreater(BuildInfoUtils.getAppVersion(), Csettings.getProvisionedAppVersion())
    		    )) {
        	// The block screen's RESULT_EXIT_APP ends the app through onActivityResult; any other
        	// result returns here and updateGUIstate runs again on resume.
        	UniPhoneLog.i(LOG_TAG, "Current version: " + BuildInfoUtils.getAppVersion() + "\t Provisioned version: " + Csettings.getProvisionedAppVersion());
    		 // Launch VersionToLowActivity for result
			 Intent wizardLauncher = new Intent(this, VersionToLowActivity.class);
			 startActivityForResult(wizardLauncher, VERSION_TO_LOW_ACTIVITY_RESULT);		      
		} else if (m_UniPhoneService.isRpnValidating()) {
			Intent wizardLauncher = new Intent(this,
					  RpnActivationActivity.class); 			
			startActivity(wizardLauncher);	

		} else if (FeatureManager.isProvisioningWizard() && null != wizard && wizard.isRunning()) {
			Intent wizardLauncher = new Intent(this, WizardActivity.class);
			wizardLauncher.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(wizardLauncher, WIZARD_ACTIVITY_RESULT);
			
		} else if (FeatureManager.isProvisioningWizard() && null != wizard && Csettings.isSipSettingsEmpty()) {
			Intent wizardLauncher = new Intent(this, WizardActivity.class);
			wizardLauncher.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			wizardLauncher.putExtra("ACTION", eProvisioningActions.REGISTER.getCode());
			startActivityForResult(wizardLauncher, WIZARD_ACTIVITY_RESULT);
			
		} else if (FeatureManager.isProvisioningWizard() && null != wizard ) {
			wizard.UpdateProvisioningConfiguration(getApplicationContext(), this);
			wizard.StartReactivateProvisioningCycle();
        	
        } else if (FeatureManager.isConfigureWizard() && ConfigurationWizardActivity.getCurrentWizardStep() != WizardHandler.WizardStep.WIZARD_COMPLETED_STEP && ConfigurationWizardActivity.getCurrentWizardTestState() != WizardHandler.WizardTestState.PERFORMING_TESTCALL ) { //Check were in the wizard and check that we are not on the mid of test call
			
			Intent wizardLauncher = new Intent(this, ConfigurationWizardActivity.class);
			startActivityForResult(wizardLauncher, WELCOME_ACTIVITY_RESULT);
   		
        } else if (FeatureManager.isConfigureWizard() && BuildInfoUtils.getAppVersionCode() > Csettings.getWhatsnewShownForVersioncode()) {
				m_custom.CustomUpgradeConfiguration();
				// Launch the wizard to show the whats-new tab
				Intent wizardLauncher = new Intent(this, ConfigurationWizardActivity.class);
				wizardLauncher.putExtra("whatsnew", true);
				startActivityForResult(wizardLauncher, WELCOME_ACTIVITY_RESULT);			
				
        }
	}

	private void startServices() {		
		Intent startUniPhoneServiceIntent = new Intent(this,
				UniPhoneService.class);

		startService(startUniPhoneServiceIntent);
		UniPhoneLog.d(LOG_TAG, "UniPhoneService started");
	}

	/**
	 * true shows the blank overlay and goes fullscreen; false hides it with GONE and forces
	 * non-fullscreen. If the layout has no R.id.blank, the method changes nothing.
	 */
	public void setScreenblanker(boolean state) {
		View blankView = findViewById(R.id.blank);
		if (null != blankView) {
			// blank the screen
			blankView.setVisibility(state ? View.VISIBLE : View.GONE);
			if (state) {
				getWindow()
						.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			} else {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow()
						.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		View blankView = findViewById(R.id.blank);
		// While the blank overlay is visible, every key except volume up/down is swallowed, back
		// included.
		if (null != blankView && blankView.getVisibility() == View.VISIBLE
				&& event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_DOWN
				&& event.getKeyCode() != KeyEvent.KEYCODE_VOLUME_UP) {
			return true; // do NOT dispatch event while the screen is blanked
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Selects the keypad tab each time this layout callback is invoked.
	 */
	@Override
	public void onGlobalLayout() {
		// Initialize the Actionbar tabs
		UPActionbar.setSelectedNavigationItem(Actionbar.TAB.KEYPAD);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int aPosition) {
		// Keeps the action bar tab in step with a swipe between pages.
		UniPhoneLog.d(LOG_TAG, "Page selected" + aPosition);
		
		// notify the action bar that we have scrolled
		UPActionbar.setSelectedNavigationItem(aPosition);
		
		 // Debug info about the current backstack
		UPActionbar.logFragmentBackStack();
	}
	
	@Override
	public void setPhoneViewVisible(){
		m_phoneView.setVisibility(View.VISIBLE);		
	}
	
	@Override
	public void setPhoneViewHidden(){
		// Uses INVISIBLE, not GONE, so the container keeps its layout space.
		m_phoneView.setVisibility(View.INVISIBLE);		
		
		// call log must be updated if outgoing call
		if(null != viewPager)
		{
			MainTabFragmentAdapter Adapter = (MainTabFragmentAdapter) viewPager.getAdapter();
			// Expects the call-log page to be a SplitFragment wrapping a CallLogFragment; any
			// other page type makes these casts throw.
			SplitFragment splitFragment = (SplitFragment) Adapter.getItem(UPActionbar
							.getPositionFromTab(Actionbar.TAB.CALL_LOG));
			CallLogFragment callLogFragment = (CallLogFragment) splitFragment.getFragment();
			
			callLogFragment.updateCurrentList();
		}
	}
	
	@Override
	public boolean onKeyDown(int naKeyCode, KeyEvent aKeyEvent) {		
		boolean isHandled = false;
		if (naKeyCode == KeyEvent.KEYCODE_BACK) {
			// While the phone view is shown, back is consumed with no action; otherwise it goes to
			// onBackPressed. Either way, true stops default handling.
			if (!m_phoneView.isShown()) {
				onBackPressed();
			} 
			isHandled = true;
		}
		return isHandled;
	}

	@Override
	public boolean onKeyUp(int naKeyCode, KeyEvent aKeyEvent) {
		// The back key-up is consumed to match onKeyDown; every other key returns false.
		if (naKeyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// On tablets the split is recomputed as in onCreate: half width in landscape, detail-only
		// in portrait. Phones request portrait again.
		super.onConfigurationChanged(newConfig);
		// ignore orientation change because we are managing it
		 if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			 if (m_isTablet) {
				 DisplayMetrics metrics = new DisplayMetrics();
				 getWindowManager().getDefaultDisplay().getMetrics(metrics);
				 int width = metrics.widthPixels;
				 UPActionbar.setSplitWidth(width / 2);
				 UPActionbar.setSplitState(SplitFragment.SPLITSTATE_SPLIT);
			 } else {
				 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			 }
		 } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			 if (m_isTablet) {
				 UPActionbar.setSplitState(SplitFragment.SPLITSTATE_DETAIL);
			 } else {
				 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			 }
		 } 
	}
	
	@Override
	public void onBackPressed(){
		// Priority: close a visible detail fragment on the current page, else ignore back while
		// the phone view is shown, else use the default handling.
		Fragment detailFragment = UPActionbar.getVisibleDetailFragment();
		
		if(null != detailFragment){
			UPActionbar.removeVisibleDetailFragment(viewPager.getCurrentItem());
		}
		else if(!(null == phoneViewFragment) && m_phoneView.isShown()){
			// leave the phone view fragment
		}else{
			super.onBackPressed();
		}
	}	

	public void PrepareVoipCall( String Name, String Number ) 	
	{
		// The pre-dial view opens only when VoIP is ready, the number is not an SOS number, it is
		// not routed to the cellular phone, and the cellular line is idle. Otherwise nothing
		// happens.
		if( Csettings.getVoipIsReady() &&
			!Cphone.isSosNumber(Number) &&
			!Cphone.shallBeDialledWithCellPhone(Number) &&
			CcellPhone.isIdle() ) 		
		{
			// setCurrentView's return value is cast to DialingView because DIALING_VIEW is
			// requested.
			DialingView dialView = (DialingView)phoneViewFragment.setCurrentView(PhoneViewFragment.DIALING_VIEW);
	    	dialView.initializePreDailView(Name, Number);
		}		
	}

	/**
	 * Empty function requested by inner workings of theme handling of widgets.
	 * @param aView
	 */
	public void emptyFunction(View aView) {
		
	}

	@Override
	public void RestartProvisioningWizard() {
		// Activation is disabled before the wizard is relaunched on REGISTER; its result comes
		// back under WIZARD_ACTIVITY_RESULT.
		m_UniPhoneService.activationDisabled();
		Intent wizardLaucher = new Intent(this, WizardActivity.class);
		wizardLaucher.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		wizardLaucher.putExtra("ACTION", eProvisioningActions.REGISTER.getCode());
		startActivityForResult(wizardLaucher, WIZARD_ACTIVITY_RESULT);
	}

	@Override
	public void ReinitializePhoneEngine() {
		// Re-initialises the native phone engine using the current VoIP login setting.
		Cphone.reinitialize(Csettings.isVoipLoginEnabled());				
	}

}
