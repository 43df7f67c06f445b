/*
 * Runs the app's long-lived Android service, which loads the native phone engine and, in onCreate,
 * builds and registers the receivers, observers and managers the rest of the app reaches through
 * the static instance. It then starts VoIP in the engine according to stored settings. Activities
 * get the service either from getInstance or from the binder, and register their views so engine
 * events can reach them. queryDialingLine and rpnValidate start an activity and block on one
 * shared static semaphore until onQueryDialingLineResult or onReturnRpnValidationCode stores an
 * answer and releases it. Login, logout and activation change the engine's VoIP state through
 * Cphone and pair that change with the standby lock. onDestroy unwinds the setup and then ends the
 * whole process.
 */
package com.ixsarix.uniphone;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.ixsarix.uniphone.activation.RpnActivationActivity;
import com.ixsarix.uniphone.audio.AudioManager;
import com.ixsarix.uniphone.callalert.CallAlert;
import com.ixsarix.uniphone.conf.wizard.ConfigurationWizardActivity;
import com.ixsarix.uniphone.conf.wizard.WizardHandler;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.customized.ICustomerLoggingAPI;
import com.ixsarix.uniphone.customized.ICustomerProvisioningAPI;
import com.ixsarix.uniphone.headset.HeadsetCommand;
import com.ixsarix.uniphone.headset.HeadsetControlReceiver;
import com.ixsarix.uniphone.jni.ChandoverTrigger;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.CphoneView;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.locationmanagement.HomeCountryHandler;
import com.ixsarix.uniphone.networkutils.StandbyLock;
import com.ixsarix.uniphone.phone.PhoneViewEventHandler;
import com.ixsarix.uniphone.phone.PhoneViewInterface;
import com.ixsarix.uniphone.phone.QueryDialingLineActivity;
import com.ixsarix.uniphone.platform.PlatformInfo;
import com.ixsarix.uniphone.screen.ScreenController;
import com.ixsarix.uniphone.telephony.TelephonyManager;

import java.util.concurrent.Semaphore;

public class UniPhoneService extends Service
{
    /**
     * Runs once when the class is loaded, before any instance exists; the forward reference to
     * PHONE_ENGINE_LIBRARY compiles because a static final String set from a literal is a
     * constant.
     */
    static
    {
        // load JNI library
        System.loadLibrary(UniPhoneService.PHONE_ENGINE_LIBRARY);
    }

    private static final int NO_ERROR = 0;

    // log tag
    private static final String LOG_TAG = "UniPhoneService";

    // reference to engine library
    private static final String PHONE_ENGINE_LIBRARY = "UniphoneEngine";

    private static final int NO_ACQUIRE_ALLOWED = 0;

    public static final String TEL_URL_PREFIX = "tel:";

    /**
     * Returns the static instance rather than the enclosing object, so after onDestroy a client
     * still holding this binder gets null.
     */
    public class UniPhoneServiceBinder extends Binder
    {
        public UniPhoneService getService()
        {
            return getInstance();
        }
    }

    // member variables
    private static int s_nQueryDialingLineResult = -1;

    /**
     * Reset to empty at the start of every rpnValidate; it stays empty if the wait is interrupted
     * before a code is returned.
     */
    private static String s_sRpnValidationCode = "";

    // instance of the service, static for different form activities
    private static UniPhoneService s_Instance = null;

    // semaphore for blocking dialing line query and rpn validation
    private static Semaphore s_Semaphore = new Semaphore(0);

    /**
     * Created in onCreate and unregistered in onDestroy; being static, it outlives the instance
     * reference until the process exits.
     */
    private static WifiStateReceiver s_WifiStateReceiver = null;

    private ConnectivityStateReceiver m_ConnectivityStateReceiver;

    /**
     * True only while rpnValidate is blocked waiting for the activation activity.
     */
    private boolean m_bIsRpnValidating = false;

    // indicates whether query dialing line is enabled for this call
    private boolean m_bIsQueryDialingLineEnabledForThisCall = false;

    // indicates if voip verification is allowed, voip state should never be checked at startup
    private boolean m_bVerifyVoipEnabled = false;

    public boolean DebugEnabledByUser = false;

    private AudioManager m_AudioManager = null;

    /**
     * The same binder object is handed to every client in onBind.
     */
    private IBinder m_Binder = new UniPhoneServiceBinder();

    private CallAlert m_CallAlertManager = null;

    private DatabaseCallLogObserver m_CallLogDataBaseObserver = null;

    private DatabaseContactsObserver m_ContactDataBaseObserver = null;

    private HeadsetCommand m_HeadsetCommand = null;

    private HeadsetControlReceiver m_HeadsetReceiver = null;

    private OutgoingCallReceiver m_OutgoingCallReceiver = null;

    private PhoneViewEventHandler m_PhoneViewHandler = null;

    private SettingsMonitor m_SettingsMonitor = null;

    private StandbyLock m_StandbyLock = null;

    /**
     * Holds the newest start id from onStartCommand; stopSelfResult in onUnbind stops the service
     * only if no newer start request has arrived since.
     */
    private int m_StartId = 0;

    private UniPhoneMainTabActivity m_TabView = null;

    private RpnActivationActivity m_RpnActivationActivity = null;

    private TelephonyManager m_TelephonyManager = null;

    /* customizer feature class and loggingAPI */
    private CustomerModule m_custom = null;

    private ICustomerLoggingAPI m_customLog = null;
    
    private HomeCountryHandler m_HomeCountryHandler = null;

    public boolean CloseGUI = false;
    
    /**
     * Created during construction with no looper argument, so it posts to the thread that built
     * the service, which for an Android service is the main thread.
     */
    private Handler m_handler = new  Handler();

    // settings cache
    private Bundle settingsCache = null;

    /**
     * Returns null, with an error logged, before onCreate has run and after onDestroy; callers
     * that cannot rule this out should check isReady first.
     */
    public static UniPhoneService getInstance()
    {
        if (s_Instance == null)
        {
            UniPhoneLog.e(LOG_TAG, "instance is null!");
        }
        return s_Instance;
    }

    /**
     * QueryDialingLineActivity's codes are inverted into the result read by queryDialingLine: 0
     * (VoIP) becomes 1, 1 (cell) becomes 0, and any other value becomes -1 (cancel).
     */
    public static void onQueryDialingLineResult(int naResultCode)
    {
        // Example: the activity reports 1 (cell), which is stored as 0; a code such as 5 is stored
        // as -1. The release that follows is on the shared semaphore, so it wakes whichever thread
        // is waiting, even one inside rpnValidate.
        switch (naResultCode)
        {
            case 0:
                s_nQueryDialingLineResult = 1;
                break;
            case 1:
                s_nQueryDialingLineResult = 0;
                break;
            default:
                s_nQueryDialingLineResult = -1;
        }
        // release the semaphore so reading thread continues
        s_Semaphore.release();
    }

    /**
     * The code is stored before the release so that rpnValidate reads the new value as soon as its
     * acquire returns.
     */
    public static void onReturnRpnValidationCode(String saValidationCode)
    {
        s_sRpnValidationCode = saValidationCode;

        // release the semaphore so reading thread continues
        s_Semaphore.release();
    }

    // answer call
    public final void answerCall()
    {
        // FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task of its own, and
        // startActivity from it fails without that flag.
        Intent answerIntent = new Intent("android.intent.action.ANSWER", null);

        answerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(answerIntent);
    }

    // endcall
    public final void dropCall()
    {
        // m_TelephonyManager is only set in onCreate, so this call needs a created service.
        m_TelephonyManager.endCall();
    }

    /**
     * Returns false only when the number is null or empty; otherwise it returns true once the
     * intent is launched, whether or not the call connects.
     */
    public final boolean makeCall(String saNumber)
    {
        boolean bSuccess = false;

        String sTelUrl = createTelUrl(saNumber);

        // Before the intent is sent, the outgoing call receiver is told to let this one number
        // through, so it does not catch the call that this method places itself.
        if (sTelUrl != null)
        {
            // don't care about next call, we call explicitly to this number
            if (m_OutgoingCallReceiver != null)
                m_OutgoingCallReceiver.dontInterceptNextCallToNumber(saNumber);

            Intent CallIntent = null;

            // Emergency numbers go out as ACTION_DIAL, which opens the dialer with the number
            // filled in, because the platform does not let ordinary apps place emergency calls
            // with ACTION_CALL.
            if (PhoneNumberUtils.isEmergencyNumber(saNumber))
            {
                UniPhoneLog.d(LOG_TAG, "Make a emergency call, number is: " + saNumber);

                // normal DIAL Action Intent for emergency call
                CallIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(sTelUrl));
            }
            else
            {
                UniPhoneLog.d(LOG_TAG, "Make a CS call, Call number is: " + saNumber);

                // normal CALL Action Intent for NORMAL call
                CallIntent = new Intent(Intent.ACTION_CALL, Uri.parse(sTelUrl));
            }

            // Needed because the activity is started from a Service context.
            CallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(CallIntent);

            bSuccess = true;
        }

        return bSuccess;
    }

    /**
     * Example: "0123" gives "tel:0123", while null or "" gives null; the number is neither encoded
     * nor normalized.
     */
    protected final String createTelUrl(String saNumber)
    {
        String sCallUrl = null;

        if (TextUtils.isEmpty(saNumber) == false)
        {
            sCallUrl = TEL_URL_PREFIX + saNumber;
        }

        return sCallUrl;
    }

    @Override
    public IBinder onBind(Intent aIntent)
    {
        UniPhoneLog.v(LOG_TAG, "onBind");

        return m_Binder;
    }

    @Override
    public void onRebind(Intent aIntent)
    {
        UniPhoneLog.v(LOG_TAG, "onRebind");
        super.onRebind(aIntent);
    }

    @Override
    public boolean onUnbind(Intent aIntent)
    {
        UniPhoneLog.d(LOG_TAG, "onUnbind()");

        // Returning true asks the system to call onRebind when clients bind again, and it is
        // returned whenever the stop-if-disabled feature is on, even if the service is not
        // stopped.
        boolean bStop = false;
        // stop service
        if (FeatureManager.stopServiceIfVoipIsDisabled())
        {
            // The service stops when VoIP is off, or when calling without registration is enabled
            // and VoIP login is off; with VoIP on and login on, it keeps running.
            if (!Csettings.isVoipEnabled() || (FeatureManager.isCallingWithoutRegistrationEnabled() && !Csettings.isVoipLoginEnabled()))
            {
                UniPhoneLog.d(LOG_TAG, "Voip is disabled and no clients are bound to the service, stop it");
                // we can stop self, make sure all clients are unbound
                super.stopSelfResult(m_StartId);
            }
            bStop = true;
        }
        return bStop;
    }

    @Override
    public void onCreate()
    {
        // FeatureManager is set up first because almost every later step here asks it which
        // features are enabled.
        super.onCreate();

        // initialize featureManager
        FeatureManager.initialize(this);

        // get Customizing module
        m_custom = FeatureManager.getCustomizationModule(this.getApplicationContext());

        // enable log file with CLog implementation
        UniPhoneLog.enableLogWithCLog(true);
        UniPhoneLog.d(LOG_TAG, "Creating service");
        // Set before the empty-settings popup further down, which passes getInstance() and would
        // otherwise receive null.
        s_Instance = this;

        PlatformInfo.logPlatformInfo();

        // Initialize log interface
        if( m_custom != null )
            m_customLog = m_custom.GetLoggingInterface();

        // create the receiver
        if (m_OutgoingCallReceiver == null)
        {
            // The receiver is created only if none exists yet, so configureWizardStart and the
            // register and unregister calls below all work on this one receiver.
            m_OutgoingCallReceiver = new OutgoingCallReceiver(this);
        }

        m_TelephonyManager = new TelephonyManager(getApplicationContext());

        // create phone view event handler
        m_PhoneViewHandler = new PhoneViewEventHandler();

        // set service reference
        m_PhoneViewHandler.setService(this);
        // create phone view interface
        CphoneView.initialize(m_PhoneViewHandler);

        // create wifi receiver
        s_WifiStateReceiver = new WifiStateReceiver(this);

        m_AudioManager = new AudioManager(getApplicationContext());

        // Must exist before the VoIP block below, which may enable the lock.
        m_StandbyLock = new StandbyLock(this);

        // start configure wizard if needed
        if (FeatureManager.isConfigureWizard())
            configureWizardStart();

        if (FeatureManager.useInHomeCountry())
        {
            m_HomeCountryHandler = new HomeCountryHandler(getApplicationContext());
        }

        // The engine is initialized after CphoneView has its handler and before any enableVoip
        // call below.
        Cphone.phoneInitialize();

        // With empty SIP settings, a popup is shown unless a wizard will collect them. Otherwise,
        // in fixed mode VoIP starts only if it is enabled in settings, while in dual mode it
        // always starts; both cases pass the stored login flag.
        if (Csettings.isSipSettingsEmpty())
        { // message if sip settings are empty, except for configure and provisioning wizard
            if (!FeatureManager.isConfigureWizard() && !FeatureManager.isProvisioningWizard())
                UiUtilities.popUpStringFromResources(getInstance(), R.string.settings_sip_settings_are_empty);
        }
        else
        { // sip settings are not empty

            if (!FeatureManager.isDualModeEnabled())
            { // fixed mode
                if (Csettings.isVoipEnabled() == true)
                { // VoIP is enabled --> try to login
                    Cphone.enableVoip(true, Csettings.isVoipLoginEnabled());
                }
            }
            else
            { // dual mode
                Cphone.enableVoip(true, Csettings.isVoipLoginEnabled());
            }
        }

        // This check is independent of the SIP branch above, so the standby lock is enabled
        // whenever VoIP is on in settings, even with empty SIP settings.
        if (Csettings.isVoipEnabled())
        {
            m_StandbyLock.enableLock();

            if( m_customLog != null )
            {
                m_customLog.MakeProfileLogEntry("UniphoneService:Login");
                m_customLog.SendLogEntries(true);
            }
        }

        m_CallAlertManager = new CallAlert(this);

        m_ConnectivityStateReceiver = new ConnectivityStateReceiver();
        m_ConnectivityStateReceiver.initialize(this);

        ScreenController.initialize(this);

        ContentResolver cr = getContentResolver();

        m_ContactDataBaseObserver = new DatabaseContactsObserver(cr);

        m_CallLogDataBaseObserver = new DatabaseCallLogObserver(cr);

        m_SettingsMonitor = new SettingsMonitor(this);

        m_HeadsetReceiver = new HeadsetControlReceiver();
        // The receiver registered here is removed in onDestroy.
        IntentFilter myIntentFilter = new IntentFilter("android.intent.action.MEDIA_BUTTON");
        // otherwise Dialer will receive button event
        myIntentFilter.setPriority(1000);
        registerReceiver(m_HeadsetReceiver, myIntentFilter);

        UniPhoneLog.v(LOG_TAG, "Service created");
    }

    /**
     * With empty SIP settings the outgoing call receiver stays unregistered until
     * configureWizardFinished registers it again; with settings present, the wizard is marked as
     * completed.
     */
    private void configureWizardStart()
    {
        // if there are no sip settings, unregister the outgoing call receiver
        // in order to allow other application handling outgoing calls
        if (Csettings.isSipSettingsEmpty())
        { // unregister outgoing call receiver
            if (m_OutgoingCallReceiver != null)
                m_OutgoingCallReceiver.unregisterReceiver();
        }
        else
        {// sip settings are existing, we can set that the wizard
         // is already completed
            ConfigurationWizardActivity.setCurrentWizardStep(WizardHandler.WizardStep.WIZARD_COMPLETED_STEP);

        }
    }

    /**
     * Counterpart of configureWizardStart: it registers again the receiver that may have been
     * unregistered there.
     */
    public void configureWizardFinished()
    {
        // register outgoing call receiver
        if (m_OutgoingCallReceiver != null)
            m_OutgoingCallReceiver.registerReceiver();
    }

    @Override
    public void onDestroy()
    {

        // Teardown calls the managers created in onCreate without null checks, so it expects
        // onCreate to have finished. The phone view is uninitialized before the engine itself.
        UniPhoneLog.d(LOG_TAG, "onDestroy()");

        // stop chandover trigger
        ChandoverTrigger.stop();

        m_StandbyLock.disableLock();

        // unregister outgoing call receiver
        if (m_OutgoingCallReceiver != null)
            m_OutgoingCallReceiver.unregisterReceiver();

        // unregister the headset receiver
        if (m_HeadsetReceiver != null)
            unregisterReceiver(m_HeadsetReceiver);

        m_CallLogDataBaseObserver.uninitialize();

        m_ContactDataBaseObserver.uninitialize();

        m_TelephonyManager.uninitialize();

        // unregister wifi receiver
        s_WifiStateReceiver.unregister();

        m_ConnectivityStateReceiver.unregister();

        // uninitialize screen controller
        ScreenController.getInstance().uninitialize();

        // uninitialize phone view
        CphoneView.uninitialize();

        // uninitialize the phone engine
        Cphone.phoneUninitialize();

        // cancel all active notifications
        NotificationUtilities.cancelAllNotifications(getApplicationContext());

        // From here on isReady returns false and getInstance logs an error and returns null.
        s_Instance = null;

        // close log
        UniPhoneLog.closeLog();

        super.onDestroy();

        // Ends the whole process, so every static field and the loaded native library are gone; a
        // later start runs the static initializer and onCreate afresh.
        System.exit(0);
    }

    @Override
    public int onStartCommand(Intent aIntent, int naFlags, int naStartId)
    {
        // Records the id for onUnbind; START_STICKY asks the system to recreate the service if it
        // is killed.
        m_StartId = naStartId;
        return START_STICKY;
    }

    public AudioManager getAudioManager()
    {
        return m_AudioManager;
    }

    /**
     * The preference getters and setters all delegate to UserPreferencesActivity's static helpers,
     * passing this service as the context.
     */
    public boolean getBooleanPreference(String saKey, boolean baDefValue)
    {
        return UserPreferencesActivity.getBooleanPreference(saKey, baDefValue, this);
    }

    public int getIntPreference(String saKey, int naDefValue)
    {
        return UserPreferencesActivity.getIntPreference(saKey, naDefValue, this);
    }

    public HomeCountryHandler getHomeCountryHandler()
    {
        return m_HomeCountryHandler;
    }

    public SettingsMonitor getSettingsMonitor()
    {
        return m_SettingsMonitor;
    }

    public StandbyLock getStandbyLock()
    {
        return m_StandbyLock;
    }

    public String getStringPreference(String saKey, String saDefValue)
    {
        return UserPreferencesActivity.getStringPreference(saKey, saDefValue, this);
    }

    /**
     * Null until an activity calls registerTabsView.
     */
    public UniPhoneMainTabActivity getTabsView()
    {
        return m_TabView;
    }

    public TelephonyManager getTelephonyManager()
    {
        return m_TelephonyManager;
    }

    public boolean isRpnValidating()
    {
        return m_bIsRpnValidating;
    }

    /**
     * Returns false when no headset command is set; otherwise it returns whatever the command
     * reports.
     */
    public boolean handleHeadsetButton(KeyEvent aEvent)
    {
        boolean bButtonHandled = false;
        if (m_HeadsetCommand != null)
        {
            bButtonHandled = m_HeadsetCommand.executeCommand(aEvent);
        }
        return bButtonHandled;
    }

    /**
     * With calling without registration enabled, VoIP stays on but login is first turned off in
     * settings, so enableVoip receives false for login; without that feature, VoIP is switched off
     * entirely. The screen is updated to idle in both cases.
     */
    public void activationDisabled()
    {
        getStandbyLock().disableLock();
        
        if (FeatureManager.isCallingWithoutRegistrationEnabled())
        {
            Csettings.setVoipLoginEnabled(false);
            Cphone.enableVoip(true, Csettings.isVoipLoginEnabled());
        }
        else
            Cphone.enableVoip(false, Csettings.isVoipLoginEnabled());
        // update screen
        m_PhoneViewHandler.handleIdlePhoneState(false, false);

    }

    /**
     * Uses the same empty-settings guard as logIn, but also stores login as enabled before
     * starting VoIP, and enables the lock after updating the screen.
     */
    public void activationEnabled()
    {
        if (Csettings.isSipSettingsEmpty() && !FeatureManager.isProvisioningWizard() && !FeatureManager.isConfigureWizard())
        {
            UiUtilities.popUpStringFromResources(getInstance(), R.string.settings_sip_settings_are_empty);
        }
        else
        {
            Csettings.setVoipLoginEnabled(true);
            Cphone.enableVoip(true, Csettings.isVoipLoginEnabled());
            // update screen
            m_PhoneViewHandler.handleIdlePhoneState(false, false);
            getStandbyLock().enableLock();
        }
    }

    public void enableQueryDialingLineForThisCall(boolean baEnable)
    {
        m_bIsQueryDialingLineEnabledForThisCall = baEnable;
    }

    /**
     * Unlike activationEnabled, this logs in without changing the stored login setting.
     */
    public void logIn()
    {
        if (Csettings.isSipSettingsEmpty() && !FeatureManager.isProvisioningWizard() && !FeatureManager.isConfigureWizard())
            UiUtilities.popUpStringFromResources(getInstance(), R.string.settings_sip_settings_are_empty);
        else
        {
            Cphone.loginVoip();
            getStandbyLock().enableLock();

            if( m_customLog != null )
            {
                m_customLog.MakeProfileLogEntry("UniphoneService:Login");
                m_customLog.SendLogEntries(true);
            }
        }
    }

    /**
     * Turns VoIP off but passes the stored login flag unchanged, so a later activation or login
     * can restore the previous mode.
     */
    public void logOut()
    {
        getStandbyLock().disableLock();
        Cphone.enableVoip(false, Csettings.isVoipLoginEnabled());

        if( m_customLog != null )
            m_customLog.MakeProfileLogEntry("UniphoneService:Logout");
    }

    // blocks until the user has chosen the dialing line: 1 = VoIP, 0 = cell, -1 = cancel
    public int queryDialingLine(String saNumber, String saName)
    {
        // reset query dialing line result
        s_nQueryDialingLineResult = -1;

        // Stays true when queries are enabled for all calls; it becomes false only on the path
        // that fixes the result at VoIP.
        boolean bStartQueryDialingLineActivity = true;

        // Without the all-calls feature, the per-call flag is consumed once. A call without it is
        // treated as VoIP and starts no activity.
        if (FeatureManager.isQueryDialingLineForAllCallsEnabled() == false)
        { // this block only executed when not for all calls

            // Example: with the all-calls feature off and the flag false, this returns 1 at once
            // with no activity and no wait. With the flag true, the flag is cleared so only this
            // call asks, and the activity is started.
            if (m_bIsQueryDialingLineEnabledForThisCall)
            { // for this call enabled
              // reset it
                enableQueryDialingLineForThisCall(false);
            }
            else
            { // not enabled, fix result = VoIP
                s_nQueryDialingLineResult = 1;
                bStartQueryDialingLineActivity = false;
            }
        }

        // ok start the intent only when necessary
        if (bStartQueryDialingLineActivity)
        {
            // The callee's name and number go to the activity under the extra keys callee_name and
            // callee_number.
            Intent QueryDialingLineIntent = new Intent(this, QueryDialingLineActivity.class);
            QueryDialingLineIntent.putExtra("callee_name", saName);
            QueryDialingLineIntent.putExtra("callee_number", saNumber);
            QueryDialingLineIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // start Activity
            startActivity(QueryDialingLineIntent);

            try
            {
                // Blocks the calling thread until onQueryDialingLineResult releases the semaphore.
                // Since the started activity runs on the main thread, this method must be called
                // from another thread.
                s_Semaphore.acquire();
            }
            catch (InterruptedException e)
            {
                // On interruption the method returns the value reset above, -1, which callers read
                // as cancel.
                UniPhoneLog.e(LOG_TAG, e.toString());
            }
        }

        return s_nQueryDialingLineResult;
    }

    public void registerCallLogChangeListener(ContentChangeListenerInterface aContentChangeListener)
    {
        m_CallLogDataBaseObserver.registerListener(aContentChangeListener);
    }

    public void registerContactChangeListener(ContentChangeListenerInterface aContentChangeListener)
    {
        m_ContactDataBaseObserver.registerListener(aContentChangeListener);
    }

    public void registerPhoneView(PhoneViewInterface aPhoneView)
    {
        m_PhoneViewHandler.setPhoneView(aPhoneView);
    }

    public void registerRpnValidationActivity(RpnActivationActivity aRpnValidationActivity)
    {
        m_RpnActivationActivity = aRpnValidationActivity;
    }

    /**
     * The tabs view is stored here for getTabsView and also handed to the phone view handler.
     */
    public void registerTabsView(UniPhoneMainTabActivity aTabView)
    {
        m_TabView = aTabView;
        m_PhoneViewHandler.setTabsView(aTabView);
    }

    public void setBooleanPreference(String saKey, boolean baValue)
    {
        UserPreferencesActivity.setBooleanPreference(saKey, baValue, this);
    }

    public void startIncomingRinging()
    {
        m_CallAlertManager.startCallAlert();
    }

    public void stopIncomingRinging()
    {
        m_CallAlertManager.stopCallAlert();
    }

    /**
     * Returns the code passed to onReturnRpnValidationCode, or "" if the wait is interrupted. The
     * outgoing call receiver stays unregistered until rpnValidationSucceeded(true); like
     * queryDialingLine, this blocks and must run off the main thread.
     */
    public String rpnValidate()
    {
        // reset codeword
        s_sRpnValidationCode = "";
        m_bIsRpnValidating = true;

        // we are validating, unregister outgoing receiver
        if (m_OutgoingCallReceiver != null)
            m_OutgoingCallReceiver.unregisterReceiver();

        // start Activity
        Intent intent = new Intent(this, RpnActivationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        try
        {
            // blocking for validation
            s_Semaphore.acquire();
        }
        catch (InterruptedException e)
        {
            UniPhoneLog.e(LOG_TAG, e.toString());
        }

        // not validating anymore
        m_bIsRpnValidating = false;

        return s_sRpnValidationCode;
    }

    /**
     * On failure, the stored validation code is cleared and the activity is told, while the
     * receiver stays unregistered. On success, the activity is finished and the receiver
     * registered again, even if no activity was registered.
     */
    public void rpnValidationSucceeded(boolean baSucceeded)
    {
        if (m_RpnActivationActivity != null)
        {

            if (baSucceeded)
            {
                // finish activity
                m_RpnActivationActivity.finish();
            }
            else
            {
                // reset validation code
                setStringPreference("validation_code_preference_key", "");

                // failed, so notify it
                m_RpnActivationActivity.rpnValidationFailed();
            }
        }

        // register receiver if validation succeeded
        if (baSucceeded)
        {
            if (m_OutgoingCallReceiver != null)
                m_OutgoingCallReceiver.registerReceiver();
        }
    }

    public void setHeadsetCommand(HeadsetCommand aCommand)
    {
        m_HeadsetCommand = aCommand;
    }

    public void setIntPreference(String saKey, int naValue)
    {
        UserPreferencesActivity.setIntPreference(saKey, naValue, this);
    }

    public void setStringPreference(String saKey, String saValue)
    {
        UserPreferencesActivity.setStringPreference(saKey, saValue, this);
    }

    public boolean unregisterCallLogChangeListener(ContentChangeListenerInterface aContentChangeListener)
    {
        return m_CallLogDataBaseObserver.unregisterListener(aContentChangeListener);
    }

    public boolean unregisterContactChangeListener(ContentChangeListenerInterface aContentChangeListener)
    {
        return m_ContactDataBaseObserver.unregisterListener(aContentChangeListener);
    }

    /**
     * The first call only arms the flag; every later call asks the engine to verify VoIP. Example:
     * calls one, two and three give no check, then a check, then a check.
     */
    public void verifyVoip()
    {
        UniPhoneLog.d(LOG_TAG, "Verify voip if enabled");

        if (m_bVerifyVoipEnabled)
        {
            UniPhoneLog.d(LOG_TAG, "Verify voip");
            Cphone.verifyVoip();
        }
        else
        {
            m_bVerifyVoipEnabled = true;
        }
    }

    /**
     * m_custom comes from FeatureManager in onCreate and is dereferenced here without a check.
     */
    public ICustomerProvisioningAPI getWizard()
    {
        return m_custom.GetProvisioningInterface();
    }

    /**
     * Save a copy of all settings
     * @param settings cache of settings
     */
    public final void setSettingsCache(Bundle settings)
    {
        // The size is logged, so settings must not be null; the field keeps the Bundle passed in.
        UniPhoneLog.d(LOG_TAG, "setSettingsCache " + settings.size());
        settingsCache = settings;
    }

    /**
     * Get the settings cache
     * @return the settings
     */
    public final Bundle getSettingsCache()
    {
        UniPhoneLog.d(LOG_TAG, "getSettingsCache");
        return settingsCache;
    }

    /**
     * Check if service is ready
     * @return true if the service has been initialized
     */
    public static boolean isReady()
    {
        // True from the start of onCreate's setup until onDestroy clears the instance.
        return s_Instance != null;
    }
    
    /**
     * Gives callers the main-thread handler created with the service, so they can post work to
     * that thread.
     */
    public Handler getHandler()
    {
        return m_handler;
    }
}
