/*
 * Shows one call-state screen at a time inside a flipper and switches screens as the phone service
 * reports call events. Creating the view binds to the service, and the connection callback
 * registers this fragment as the service's phone view and asks the native layer to refresh call
 * state. That refresh drives callbacks such as setCallDialing, setCallIncoming and setCallActive,
 * and each one goes through setCurrentView, which creates the screen on first use, closes the
 * previous screen and opens the new one. Mute, loudspeaker, RTCP and signal events are forwarded
 * to the screen stored in m_nCurrentViewId. Several callbacks also broadcast intents to the
 * configuration wizard or update the native NQI level, and onDestroy unregisters from the service
 * and unbinds.
 */
package com.ixsarix.uniphone.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import com.ixsarix.uniphone.DialogContent;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.HardKeyHandler;
import com.ixsarix.uniphone.MainViewCommunicator;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.conf.wizard.AccountDoneFragment;
import com.ixsarix.uniphone.conf.wizard.ConfigurationWizardActivity;
import com.ixsarix.uniphone.conf.wizard.WizardHandler;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.screen.VisibilityHandler;
import com.ixsarix.uniphone.widgets.PhoneViewFlipper;
import com.ixsarix.uniphone.wizard.provisioning.WizardActivity;
import com.ixsarix.uniphone.wizard.provisioning.eProvisioningActions;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.CcellPhoneSignal;
import com.ixsarix.uniphone.wrappers.Crssi;
import com.ixsarix.uniphone.wrappers.CrtcpStats;

/**
 * This class takes care of the flipping between different views for different
 * call states (active,incoming,on-hold).
 */
public class PhoneViewFragment extends Fragment implements PhoneViewInterface {
  /**
   * WIZARD_ACTIVITY_RESULT is the request code used when the account error dialog starts the
   * provisioning wizard for a result.
   */
  public static final int WIZARD_ACTIVITY_RESULT = 2;
  public static final int PICK_NUMBER_FROM_CALLLOG = 1;
  public static final int PICK_UP_CONTACT = 0;
  private static final String LOG_TAG = "UniPhoneCallsActivity";
  /**
   * These ids are the keys passed to the flipper's isViewCreated, addView, getViewAt and
   * setDisplayedView, and the values stored in m_nCurrentViewId.
   */
  public static final int LOADING_VIEW = 0;
  public static final int DIALING_VIEW = 1;
  public static final int INCOMING_VIEW = 2;
  public static final int ACTIVE_VIEW = 3;
  public static final int IDLE_VIEW = 4;
  public static final int ONHOLD_VIEW = 5;
  public static final int INCOMING_MULTI_VIEW = 6;
  public static final int MULTI_VIEW = 7;
  public static final int TRANSFER_VIEW = 8;
  private static final String EMPTY_STRING = "";
  private static final String DECIBEL_ABBREVIATION = "dB";
  /**
   * Broadcast actions for the configuration wizard; each action string begins with the
   * s_sBROADCAST_NAMESPACE prefix.
   */
  public static final String s_sVOIP_PHONE_READY = "com.ixsarix.uniphone.VOIP_PHONE_READY";
  public static final String s_sVOIP_REGISTRATION_FAILED = "com.ixsarix.uniphone.VOIP_REGISTRATION_FAILED";
  public static final String s_sIDLE_PHONE_STATUS = "com.ixsarix.uniphone.IDLE_PHONE_STATUS";
  public static final String s_sCALL_FAILED = "com.ixsarix.uniphone.CALL_FAILED";
  public static final String s_sCALLS_IDLE = "com.ixsarix.uniphone.CALLS_IDLE";
  public static final String s_sCALL_DIALING = "com.ixsarix.uniphone.CALL_DIALING";
  public static final String s_sCALL_ACTIVE = "com.ixsarix.uniphone.CALL_ACTIVE";
  public static final String s_sBROADCAST_NAMESPACE = "com.ixsarix.uniphone.";

  public int getCurrentViewId() {
    return m_nCurrentViewId;
  }

  public ViewFlipper getViewFlipper() {
    return m_ViewFlipper;
  }

  /**
   * Forwards the key to whichever screen the flipper currently shows; the cast throws
   * ClassCastException unless that screen implements HardKeyHandler.
   */
  public boolean onKeyDown(int naKeyCode, KeyEvent aKeyEvent) {
    UniPhoneLog.d(LOG_TAG, "Key down event: key code is: " + naKeyCode
        + "key number is: " + aKeyEvent.getNumber());
    return ((HardKeyHandler) m_ViewFlipper.getCurrentView())
        .handleHardKeyDown(naKeyCode, aKeyEvent);
  }

  /**
   * Same routing as onKeyDown, but for key release.
   */
  public boolean onKeyUp(int naKeyCode, KeyEvent aKeyEvent) {
    UniPhoneLog.d(LOG_TAG, "Key up event: key code is: " + naKeyCode
        + "key number is: " + aKeyEvent.getNumber());
    return ((HardKeyHandler) m_ViewFlipper.getCurrentView())
        .handleHardKeyUp(naKeyCode, aKeyEvent);
  }

  private Context m_context;
  private View m_myView;
  /**
   * -1 means no screen has been shown yet; setCurrentView checks for it so it does not try to
   * close a previous screen that does not exist.
   */
  private int m_nCurrentViewId = -1;
  private PhoneViewFlipper m_ViewFlipper = null;
  private boolean m_isTablet = false;
  private UniPhoneService m_UniPhoneService = null;
  /**
   * The service is taken from its static getInstance rather than from the binder. Registration
   * comes before refreshCallState so that the call-state callbacks triggered by the refresh reach
   * this fragment.
   */
  private ServiceConnection m_Connection = new ServiceConnection() {
    public void onServiceConnected(ComponentName aClassName,
        IBinder aService) {
      m_UniPhoneService = UniPhoneService.getInstance();
      m_UniPhoneService.registerPhoneView(PhoneViewFragment.this);
      UniPhoneLog.d(LOG_TAG, "refresh call state");
      Cphone.refreshCallState();

    }

    public void onServiceDisconnected(ComponentName aClassName) {
      // Once this is null, onDestroy skips unregistering the phone view.
      m_UniPhoneService = null;
    }
  };

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    UniPhoneLog.d(LOG_TAG, "UniPhoneCallsActivity onCreateView");
    // The inflated layout holds the PhoneViewFlipper; the screens inside it are added later, on
    // demand, by createViewAndAddToFlipper.
    m_myView = inflater.inflate(R.layout.uniphone_calls, container, false);

    final Resources res = getResources();
    // Check if it's a tablet
    m_isTablet = res.getBoolean(R.bool.IsTablet);
    res.getBoolean(R.bool.ShowContactImage);

    // Retrieve the view flipper object from the XML view file
    m_ViewFlipper = (PhoneViewFlipper) m_myView
        .findViewById(R.id.uniphone_calls_flipper);

    // Connect to the service
    Intent aIntent = new Intent(getActivity(), UniPhoneService.class);
    // The service is bound through the Application context. onDestroy unbinds through that same
    // Application object, because Android requires unbindService to be called on the context that
    // did the binding.
    getActivity().getApplication().bindService(aIntent, m_Connection,
        Context.BIND_AUTO_CREATE);

    // Check if the activity was called due to an incoming call
    Bundle aExtras = getActivity().getIntent().getBundleExtra(
        PhoneViewFragment.class.getPackage().getName());
    if (aExtras != null) {
      boolean bGotIncomingCall = aExtras.getBoolean("GotIncomingCall");
      if (bGotIncomingCall) {
        setCurrentView(INCOMING_VIEW);
      }
    }

    // The application context is kept for building the wizard intent in showAccountErrorDialog's
    // button handler.
    m_context = getActivity().getApplicationContext();
    return m_myView;
  }

  /*
   * Creates the requested view and adds it to the flipper, unless it already
   * exists. The views for the flipping are added when they are needed.
   */
  private boolean createViewAndAddToFlipper(int naView) {
    boolean bResult = false;
    // This evaluates as (true == isViewCreated(naView)) == false, so it holds only when the
    // flipper does not yet have this view. As a result, a screen is built at most once, and the
    // method returns true only when it added one.
    if (true == m_ViewFlipper.isViewCreated(naView) == false) {
      View m_View = null;

      switch (naView) {
      case LOADING_VIEW:
        m_View = new LoadingView(getActivity());
        break;
      case DIALING_VIEW:
        m_View = new DialingView(getActivity());
        break;
      case INCOMING_VIEW:
        m_View = new IncomingView(getActivity());
        break;
      case ACTIVE_VIEW:
        m_View = new ActiveView(getActivity());
        break;
      case IDLE_VIEW:
        m_View = new IdleView(getActivity());
        break;
      case ONHOLD_VIEW:
        m_View = new OnHoldView(getActivity());
        break;
      case MULTI_VIEW:
        m_View = new MultiView(getActivity());
        break;
      case INCOMING_MULTI_VIEW:
        m_View = new IncomingMultiView(getActivity());
        break;
      default:
        m_View = null;
        break;
      }

      m_ViewFlipper.addView(naView, m_View);
      bResult = true;
    }
    return bResult;
  }

  /*
   * Sets the view that is displayed to the user. Returns the view after
   * setting it.
   */
  public PhoneView setCurrentView(int naView) {
    // Ensures the target screen exists before getViewAt looks it up below.
    createViewAndAddToFlipper(naView);

    PhoneView currentView = null;
    // When the id changes, the old screen receives onCloseView before the new screen receives
    // onDisplayView, and only then does the flipper display it. When the id is unchanged, the open
    // screen is returned untouched so the caller can re-initialize it with new call data.
    if (naView != m_nCurrentViewId) {
      if (m_nCurrentViewId != -1) {
        // release last view
        PhoneView lastView = (PhoneView) m_ViewFlipper.getCurrentView();
        lastView.onCloseView();
      }
      currentView = (PhoneView) m_ViewFlipper.getViewAt(naView);
      currentView.onDisplayView();
      m_ViewFlipper.setDisplayedView(naView);
      m_nCurrentViewId = naView;

      // The incoming, multi-incoming and active screens add keyguard flags to the parent
      // activity's window so the call can appear over the lock screen. The idle screen clears
      // those flags, and any other screen leaves them as they are. Nothing happens unless the
      // activity is hosted in a parent.
      if (naView == INCOMING_VIEW || naView == INCOMING_MULTI_VIEW
          || naView == ACTIVE_VIEW) {
        if (this.getActivity().getParent() != null) {
          this.getActivity()
              .getParent()
              .getWindow()
              .addFlags(
                  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                      | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
      } else if (naView == IDLE_VIEW) {
        if (this.getActivity().getParent() != null) {
          this.getActivity()
              .getParent()
              .getWindow()
              .clearFlags(
                  WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                      | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
      }
    } else {
      // currently displayed view. should not release it. (in case of same
      // callID state change)
      currentView = (PhoneView) m_ViewFlipper.getCurrentView();
    }
    return currentView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The host activity must implement MainViewCommunicator, otherwise this cast throws. Every
    // call callback below uses this reference to show or hide the phone view.
    mainViewCommunicator = (MainViewCommunicator) this.getActivity();
  }

  @Override
  public void onDestroy() {
    // The displayed screen is closed first. The fragment then deregisters so the service no longer
    // calls into it, and only after that is the service unbound.
    PhoneView m_CurrentView = (PhoneView) m_ViewFlipper.getCurrentView();
    if (m_CurrentView != null) {
      m_CurrentView.onCloseView();
    }

    if (m_UniPhoneService != null) {
      m_UniPhoneService.registerPhoneView(null);
    }
    getActivity().getApplication().unbindService(m_Connection);
    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onStart() {
    // Foreground state for the phone view is reported as true only between onStart and onStop.
    VisibilityHandler.setActivityIsInForeground(VisibilityHandler.PHONE_VIEW_ACTIVITY, true);
    super.onStart();
  }

  @Override
  public void onStop() {
    VisibilityHandler.setActivityIsInForeground(VisibilityHandler.PHONE_VIEW_ACTIVITY, false);

    super.onStop();
  }

  private MainViewCommunicator mainViewCommunicator;

  @Override
  public void setCallStatus(Object aPhoneResult, int naResultDetails) {
  }

  /**
   * Status text is chosen as follows: a VoIP call with dual mode gets the VoIP dialing text, a
   * VoIP call without dual mode gets the generic outgoing text, and a circuit-switched call gets
   * the CS dialing text.
   */
  public void setCallDialing(CcallId cCallId, CcallInfo cCallInfo,
      CcallId cCallIdOnHold, CcallInfo cCallInfoOnHold) {
    mainViewCommunicator.setPhoneViewVisible();

    DialingView dv = (DialingView) setCurrentView(DIALING_VIEW);
    dv.initializeDialingView(cCallId, cCallInfo, cCallIdOnHold, cCallInfoOnHold);
    if (cCallId.isVoipCallId()) {
      if (FeatureManager.isDualModeEnabled()) {
        dv.setCallStatus(getString(R.string.dialing_view_call_state_voip_dialing));
      } else {
        dv.setCallStatus(getString(R.string.dialing_view_call_state_outgoing_call));
      }
    } else {
      // CS
      dv.setCallStatus(getString(R.string.dialing_view_call_state_cs_dialing));
    }
    UniPhoneLog.d(LOG_TAG, "setCallDialing");
  }

  /**
   * Uses the same dialing screen as setCallDialing. Only the dual-mode VoIP text differs (ringing
   * instead of dialing), so the status is picked as a resource id and resolved once at the end.
   */
  public void setCallRinging(CcallId cCallId, CcallInfo cCallInfo,
      CcallId cCallIdOnHold, CcallInfo cCallInfoOnHold) {
    mainViewCommunicator.setPhoneViewVisible();

    DialingView dv = (DialingView) setCurrentView(DIALING_VIEW);
    dv.initializeDialingView(cCallId, cCallInfo, cCallIdOnHold, cCallInfoOnHold);
    int statusTextId = 0;
    if (cCallId.isVoipCallId()) {
      if (FeatureManager.isDualModeEnabled()) {
        statusTextId = R.string.dialing_view_call_state_voip_ringing;
      } else {
        statusTextId = R.string.dialing_view_call_state_outgoing_call;
      }
    } else {
      // CS
      statusTextId = R.string.dialing_view_call_state_cs_dialing;
    }
    dv.setCallStatus(getString(statusTextId));
    UniPhoneLog.d(LOG_TAG, "setCallRinging");
  }

  public int queryDialingLine(String saNumber, String saName) {
    // Always returns -1 regardless of its arguments.
    return -1;
  }

  public void setCallPreDial(boolean baVoipDial, CcallInfo cCallInfo) {
    mainViewCommunicator.setPhoneViewVisible();

    // The pre-dial state reuses the dialing screen, initialized only from cCallInfo.
    DialingView dv = (DialingView) setCurrentView(DIALING_VIEW);
    dv.initializePreDailView(cCallInfo);
  }

  public void setCallIncoming(CcallId cCallIdIncoming,
      CcallInfo cCallInfoIncoming, CcallId cCallIdActive,
      CcallInfo cCallInfoActive, CcallId cCallIdOnHold,
      CcallInfo cCallInfoOnHold) {
    mainViewCommunicator.setPhoneViewVisible();
    // Show over the lock screen
    getActivity().getWindow().addFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    // An initialized active call id means another call is already in progress, so the
    // multi-incoming screen shows both calls. Otherwise the single incoming screen is used. Either
    // screen picks its status text with the same VoIP, dual-mode and CS rule as dialing.
    if (cCallIdActive.isInitialized()) {
      IncomingMultiView dv = (IncomingMultiView) setCurrentView(INCOMING_MULTI_VIEW);
      dv.initializeView(cCallIdIncoming, cCallInfoIncoming, cCallIdActive,
          cCallInfoActive, cCallIdOnHold, cCallInfoOnHold);
      if (cCallIdIncoming.isVoipCallId()) {
        if (FeatureManager.isDualModeEnabled()) {
          dv.setCallStatus(getString(R.string.incoming_view_call_state_voip_incoming));
        } else {
          dv.setCallStatus(getString(R.string.incoming_view_call_state_incoming_call));
        }
      } else {
        // CS
        dv.setCallStatus(getString(R.string.incoming_view_call_state_cs_incoming));
      }
    } else {
      IncomingView dv = (IncomingView) setCurrentView(INCOMING_VIEW);
      dv.initializeView(cCallIdIncoming, cCallInfoIncoming, cCallIdActive,
          cCallInfoActive, cCallIdOnHold, cCallInfoOnHold);
      if (cCallIdIncoming.isVoipCallId()) {

        if (FeatureManager.isDualModeEnabled()) {
          ((IncomingView) m_ViewFlipper.getCurrentView())
              .setCallStatus(getString(R.string.incoming_view_call_state_voip_incoming));
        } else {
          ((IncomingView) m_ViewFlipper.getCurrentView())
              .setCallStatus(getString(R.string.incoming_view_call_state_incoming_call));
        }
      } else {
        // CS
        ((IncomingView) m_ViewFlipper.getCurrentView())
            .setCallStatus(getString(R.string.incoming_view_call_state_cs_incoming));
      }

    }
  }

  public void setCallActive(CcallId cCallIdActive,
      CcallInfo cCallInfoActive, CcallId cCallIdOnHold,
      CcallInfo cCallInfoOnHold) {
    UniPhoneLog.d(LOG_TAG, "setCallActive");
    mainViewCommunicator.setPhoneViewVisible();

    // If a held call is initialized, the active and held pair goes to the multi screen through
    // setCallMultiple. In both branches the NQI calculated level is then set to 2.
    if (!cCallIdOnHold.isInitialized()) {
      ActiveView dv = (ActiveView) setCurrentView(ACTIVE_VIEW);
      dv.initializeView(cCallIdActive, cCallInfoActive, cCallIdOnHold,
          cCallInfoOnHold);

      if (cCallIdActive.isVoipCallId()) {
        if (FeatureManager.isDualModeEnabled()) {
          dv.setCallStatus(getString(R.string.active_view_call_state_voip_active));
        } else {
          dv.setCallStatus(getString(R.string.active_view_call_state_on_call));
        }
      } else {
        // CS
        dv.setCallStatus(getString(R.string.active_view_call_state_cs_active));
      }
    } else {
      setCallMultiple(cCallIdActive, cCallInfoActive, cCallIdOnHold,
          cCallInfoOnHold);
    }
    // when a call is active, the calculated nqi level is set
    Csettings.setNqiCalculatedLevel(2);
  }

  public void setCallOnHold(CcallId cCallIdOnHold1,
      CcallInfo cCallInfoOnHold1, CcallId cCallIdOnHold2,
      CcallInfo cCallInfoOnHold2) {
    // Unlike the other call callbacks, this one does not call setPhoneViewVisible, and it resets
    // the NQI level to -1 rather than setting it to 2.
    OnHoldView dv = (OnHoldView) setCurrentView(ONHOLD_VIEW);

    if (cCallIdOnHold1.isVoipCallId()) {
      if (FeatureManager.isDualModeEnabled()) {
        dv.setCallStatus(getString(R.string.onhold_view_call_state_voip_onhold));
      } else {
        dv.setCallStatus(getString(R.string.active_view_call_state_onhold));
      }
    } else {
      // CS
      dv.setCallStatus(getString(R.string.onhold_view_call_state_cs_onhold));
    }

    dv.initializeView(cCallIdOnHold1, cCallInfoOnHold1, cCallIdOnHold2,
        cCallInfoOnHold2);

    // when a call is on hold, the nqi level is reset
    Csettings.setNqiCalculatedLevel(-1);
  }

  public void setCallTransfer(CcallId cCallIdTransfer,
      CcallInfo cCallInfoTransfer, CcallId cCallIdOnHold,
      CcallInfo cCallInfoOnHold) {
  }

  public void setCallTransferring(CcallId cCallIdTransferring,
      CcallInfo cCallInfoTransferring, String saNumber,
      CcallId cCallIdOnHold, CcallInfo cCallInfoOnHold) {
  }

  private void setCallMultiple(CcallId cCallIdActive,
      CcallInfo cCallInfoActive, CcallId cCallIdOnHold,
      CcallInfo cCallInfoOnHold) {
    // Shows both calls on MULTI_VIEW. Its only caller in this file is setCallActive, when a held
    // call exists alongside the active one.
    MultiView dv = (MultiView) setCurrentView(MULTI_VIEW);
    dv.initializeView(cCallIdActive, cCallInfoActive, cCallIdOnHold,
        cCallInfoOnHold);
  }

  public void setCallFailed(CcallId cCallId, CcallInfo cCallInfo,
      int naPhoneResult, int naResultDetails) {
    // In wizard mode, a failure after the test call has been performed only sets the static flag
    // read by AccountDoneFragment. Any other failure in wizard mode is broadcast as CALL_FAILED.
    // Outside wizard mode, the phone view is simply hidden.
    if (FeatureManager.isConfigureWizard()) {
      if (ConfigurationWizardActivity.getCurrentWizardTestState() == WizardHandler.WizardTestState.TESTCALL_PERFORMED) {
        UniPhoneLog.d(LOG_TAG, "Test call failed!");
        AccountDoneFragment.m_bTestCallFailed = true;
      } else {
        // Notify the wizard that the call failed:
        getActivity().sendBroadcast(new Intent(s_sCALL_FAILED));
      }
    } else {
      mainViewCommunicator.setPhoneViewHidden();
    }
  }

  public void setCallsNotReady() {
    Csettings.setNqiCalculatedLevel(-1);
  }

  /**
   * Clears the lock-screen flag set by setCallIncoming and broadcasts CALLS_IDLE with both
   * readiness flags as extras. It then resets NQI to -1 and hides the phone view.
   */
  public void setCallsIdle(boolean baCellPhoneReady, boolean baVoipPhoneReady) {
    UniPhoneLog.d(
        LOG_TAG,
        "setCallsIdle(" + baCellPhoneReady + ", " + baVoipPhoneReady + ")");

    getActivity().getWindow().clearFlags(
        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

    // Notify that the calls are idle:
    Intent aIntent = new Intent(s_sCALLS_IDLE);
    aIntent.putExtra("cellPhoneReady", baCellPhoneReady);
    aIntent.putExtra("voipPhoneReady", baVoipPhoneReady);
    getActivity().sendBroadcast(aIntent);

    // When the wizard is waiting on a test call, reaching idle advances the wizard state to
    // TESTCALL_PERFORMED and reopens the configuration wizard. A later setCallFailed then finds
    // that state and sets the test-call failure flag.
    if (FeatureManager.isConfigureWizard()
        && (ConfigurationWizardActivity.getCurrentWizardTestState() == WizardHandler.WizardTestState.PERFORMING_TESTCALL)) {
      // Test call was performed
      UniPhoneLog.d(LOG_TAG, "testCall performed");
      ConfigurationWizardActivity
          .setCurrentWizardTestState(WizardHandler.WizardTestState.TESTCALL_PERFORMED);
      // Return to the configuration wizard.

      Intent aNewIntent = new Intent(getActivity().getApplicationContext(),
          ConfigurationWizardActivity.class);
      startActivity(aNewIntent);
    }

    // call is idle, the nqi level is reset
    Csettings.setNqiCalculatedLevel(-1);

    mainViewCommunicator.setPhoneViewHidden();
  }

  public void setInputModeAnswer(CcallId cCallIdIncoming,
      CcallId cCallIdActive, CcallId ACallIdOnHold) {
  }

  public void setInputModeDial(CcallId cCallIdOnHold) {
  }

  public void setInputModeEnd(CcallId cCallIdActive, boolean baEnableHold) {
  }

  public void setInputModeNotReady() {
  }

  public void setInputModePreDial(CcallId cCallIdPreDial,
      CcallId cCallIdOnHold) {
  }

  public void setInputModeSwap() {
  }

  public void setInputModeTransfer(CcallId cCallIdTransfer,
      CcallId cCallIdOnHold) {
  }

  public void setMediaRtcpStats(CcallId cCallId, CrtcpStats cRtcpStats) {
    UniPhoneLog.d(LOG_TAG, "setMediaRtcpStats");

    // RTCP stats always go to the screen at m_nCurrentViewId, whatever call cCallId identifies.
    View m_View = m_ViewFlipper.getViewAt(m_nCurrentViewId);

    ((PhoneView) m_View).setMediaRtcpStats(cCallId, cRtcpStats);
  }

  public void setAudioState(int naAudioState) {

  }

  public void setCellPhoneReady(boolean baReady) {

  }

  public void enableHandover(boolean baEnable, boolean baHandoverToGsm) {

  }

  public void setHandoverInitiated(boolean baHandoverToGsm) {
    // Always updates the ACTIVE_VIEW screen, even when another screen is displayed.
    // baHandoverToGsm selects the text for handover to CS or to VoIP.
    ActiveView activeView = (ActiveView) m_ViewFlipper.getViewAt(ACTIVE_VIEW);
    if (baHandoverToGsm) {
      activeView.setCallStatus(getString(R.string.active_view_call_state_handover_to_cs));
    } else {
      activeView.setCallStatus(getString(R.string.active_view_call_state_handover_to_voip));
    }
  }

  public void answerCellPhoneCall() {

  }

  public void dialCellPhoneCall(String saANumber) {

  }

  public void endCellPhoneCall() {

  }

  public boolean isInForeground() {
    return false;
  }

  public void keepInForeground(boolean baKeepInForeground) {

  }

  public void onMicMuteEvent() {
    UniPhoneLog.d(LOG_TAG, "onMicMuteEvent");
    // Forwards the mute event to the screen at m_nCurrentViewId.
    View m_View = m_ViewFlipper.getViewAt(m_nCurrentViewId);

    ((PhoneView) m_View).onMicMuteEvent();
  }

  public void onVolumeEvent() {
  }

  public void onLoudSpeakerEvent() {
    UniPhoneLog.d(LOG_TAG, "onLoudSpeakerEvent");
    View m_View = m_ViewFlipper.getViewAt(m_nCurrentViewId);

    // The loudspeaker event is dropped when no screen is stored under the current id.
    if (m_View != null) {
      ((PhoneView) m_View).onLoudSpeakerEvent();
    }
  }

  public void setVoipRegistrationStatus(int naPhoneResult,
      int naResultDetails) {
  }

  public void setVoipPhoneReady(boolean baReady) {
    // Broadcasts are sent only in configuration-wizard mode; outside it, this callback does
    // nothing.
    if (FeatureManager.isConfigureWizard()) {
      // Notify the wizard that the VoIP registration was successful:
      Intent aIntent = new Intent(s_sVOIP_PHONE_READY);
      getActivity().sendBroadcast(aIntent);
    }
  }

  public void setVoipRegistrationFailed(int naPhoneResult,
      int naResultDetails) {
    // The failure codes travel to the wizard as the phoneResult and resultDetails extras.
    if (FeatureManager.isConfigureWizard()) {
      // Notify the wizard that the VoIP registration has failed:
      Intent aIntent = new Intent(s_sVOIP_REGISTRATION_FAILED);
      aIntent.putExtra("phoneResult", naPhoneResult);
      aIntent.putExtra("resultDetails", naResultDetails);
      getActivity().sendBroadcast(aIntent);
    }
  }

  public void setIdlePhoneStatus(boolean baCellPhoneReady,
      boolean baVoipPhoneReady) {
    UniPhoneLog.d(LOG_TAG, "setIdlePhoneStatus(" + baCellPhoneReady + ", "
        + baVoipPhoneReady + ")");
    // Broadcast only in wizard mode, and only when VoIP is ready; if VoIP is not ready, nothing is
    // sent.
    if (FeatureManager.isConfigureWizard() && baVoipPhoneReady) {
      // Notify the wizard about the idle phone status:
      Intent aIntent = new Intent(s_sIDLE_PHONE_STATUS);
      aIntent.putExtra("cellPhoneReady", baCellPhoneReady);
      aIntent.putExtra("voipPhoneReady", baVoipPhoneReady);
      getActivity().sendBroadcast(aIntent);
    }
  }

  public void setWlanIp(String saWlanIp) {

  }

  public void onSignalLevels(Crssi cRssi, CcellPhoneSignal cCellPhoneSignal) {

    // When VoIP is ready, the status text is the Wi-Fi SSID if Wi-Fi is connected, or the cell
    // operator otherwise. In debug builds the RSSI is appended to the SSID, so an SSID "lab" at
    // -67 becomes "lab: -67dB". When VoIP is not ready, the text is cleared to the empty string.
    PhoneView dc = (PhoneView) m_ViewFlipper.getViewAt(m_nCurrentViewId);

    if (Cphone.isVoipPhoneReady() && (null != dc)) {
      if (FeatureManager.isDebugBuild()) {
        if (cRssi.isConnected()) {
          String rssiValue = Integer.toString(cRssi.getCurrentRssi());
          rssiValue = cRssi.getCurrentSsid() + ": " + rssiValue
              + DECIBEL_ABBREVIATION;
          dc.setNetworkStatusText(rssiValue);
        } else {
          dc.setNetworkStatusText(cCellPhoneSignal.getCurrentOperator());
        }
      } else {
        if (cRssi.isConnected()) {
          dc.setNetworkStatusText(cRssi.getCurrentSsid());
        } else {
          dc.setNetworkStatusText(cCellPhoneSignal.getCurrentOperator());
        }

      }
    } else if (null != dc) {
      dc.setNetworkStatusText(EMPTY_STRING);
    }

  }

  public void setNoMediaError(CcallId cCallId, CcallInfo cCallInfo) {
    // The dialog appears only when that customization flag is set. The message is chosen by
    // comparing the call's number with the test-call number resource, which is read through
    // m_UniPhoneService, so the service must already be connected.
    if (FeatureManager.isTele2Customized()) {
      DialogContent dialogContent = new DialogContent(getActivity());
      if (cCallInfo.getNumber().equals(
          m_UniPhoneService.getApplicationContext().getString(
              R.string.voip_test_call_number))) {
        dialogContent.setMessage(getString(R.string.call_error_no_media_test_call));
      } else {
        dialogContent.setMessage(getString(R.string.call_error_no_media_normal_call));
      }
      dialogContent.setNeutralButton(true);
      UiUtilities.popUpDialog(dialogContent);
    }
  }

  public void setVoipRegistrationFailed2(int naPhoneResult,
      int naResultDetails) {
    // Only this one result code opens the account error dialog; every other code is ignored.
    if (naPhoneResult == -2147483646) {
      showAccountErrorDialog();
    }
  }

  public void setCallFailed2(CcallId cCallId, CcallInfo cCallInfo,
      int naPhoneResult, int naResultDetails) {
    // Either of these two result codes shows the no-media dialog, using the same test-call
    // comparison as setNoMediaError. The phone view is hidden for every result code, not only
    // these two.
    if (naPhoneResult == -2147483630 || naPhoneResult == -2147483635) {
      DialogContent dialogContent = new DialogContent(getActivity());
      if (cCallInfo.getNumber().equals(
          m_UniPhoneService.getApplicationContext().getString(
              R.string.voip_test_call_number))) {
        dialogContent.setMessage(getString(R.string.call_error_no_media_test_call));
      } else {
        dialogContent.setMessage(getString(R.string.call_error_no_media_normal_call));
      }
      dialogContent.setNeutralButton(true);
      UiUtilities.popUpDialog(dialogContent);
    }
    mainViewCommunicator.setPhoneViewHidden();
  }

  /*
   * Asks the user whether to clear the SIP account and register again through
   * the provisioning wizard.
   */
  private void showAccountErrorDialog() {
    // Cancel only closes the dialog. Continue first clears the SIP proxy, user and password in
    // native settings. Only if the service has a wizard does it then open the provisioning wizard
    // with the REGISTER action, so the credentials are cleared even when no wizard exists.
    // SINGLE_TOP reuses a wizard instance that is already on top.
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setMessage(getString(R.string.registration_error_dialog_text));
    builder.setNegativeButton(R.string.registration_error_dialog_cancel,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
          }
        });
    builder.setPositiveButton(R.string.registration_error_dialog_continue,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            Csettings.setSipProxy("");
            Csettings.setSipUser("");
            Csettings.setSipPassword("");
            if (m_UniPhoneService.getWizard() != null) {
              Intent aIntent = new Intent(m_context, WizardActivity.class);
              aIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
              aIntent.putExtra("ACTION",
                  eProvisioningActions.REGISTER.getCode());
              startActivityForResult(aIntent, WIZARD_ACTIVITY_RESULT);
            }
          }
        });
    builder.show();
  }

  @Override
  @SuppressLint("NewApi")
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Configuration changes are forwarded to the displayed screen only on tablets and only on
    // Froyo or later.
    if (m_isTablet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      PhoneView currentView = (PhoneView) m_ViewFlipper.getCurrentView();
      if (currentView != null) {
        currentView.onConfigurationChanged(newConfig);
      }
    }
  }
}
