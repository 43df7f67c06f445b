/*
 * Static bridge between Android telephony and a native engine. Engine-facing calls such as
 * makeCall and dropCall act through UniPhoneService, and platform call-state reports come in
 * through onCellPhoneCallState(int, String). That method keeps one shared CellCall record, which
 * is reused for every call and given a fresh id each time, and forwards only real state changes to
 * the native overload. makeCall posts a delayed Idle report that a later non-Dialing report
 * cancels, so a dial that never goes active still ends in Idle.
 */
package com.ixsarix.uniphone.jni;

import android.telephony.PhoneNumberUtils;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.platform.PlatformInfo;
import com.ixsarix.uniphone.platform.PlatformPreferences;
import com.ixsarix.uniphone.wrappers.CallIds;
import com.ixsarix.uniphone.wrappers.CcellPhoneCallId;

public class CcellPhone {
    private static final String LOG_TAG = "CcellPhone";
    /**
     * Milliseconds makeCall waits before reporting Idle for a call still not active.
     */
    private static final int WAIT_FOR_CALL_TO_BECOME_ACTIVE = 5000;
    private static final int SIGNAL_NO_SIGNAL = 0;
    /**
     * Top of the raw signal range; getSignalLevel rescales it to SIGNAL_ENGINE_MAX.
     */
    private static final int SIGNAL_MAX = 31;
    /**
     * Raw value that getSignalLevel reports as no signal.
     */
    private static final int SIGNAL_UNKNOWN = 99;
    private static final int SIGNAL_ENGINE_MAX = 100;

    /**
     * Posted by makeCall, it reports Idle, which ends a dial that never reached another state. One
     * shared instance is used so that removeCallbacks can find the posted one.
     */
    private static class OnCellPhoneCallStateIdleRunnable implements Runnable {

        @Override
        public void run()
        {
            CcellPhone.onCellPhoneCallState(eCellPhoneCallStateIdle, "");
        }
    }

    public static final int eCellPhoneCallStateActive = 1;
    public static final int eCellPhoneCallStateBusy = 2;
    public static final int eCellPhoneCallStateConference = 3;
    public static final int eCellPhoneCallStateDialing = 4;
    public static final int eCellPhoneCallStateError = 5;
    public static final int eCellPhoneCallStateForwarding = 6;
    public static final int eCellPhoneCallStateIdle = 7;
    public static final int eCellPhoneCallStateIncoming = 8;
    public static final int eCellPhoneCallStateNone = 0;
    public static final int eCellPhoneCallStateOnHold = 9;
    public static final int eCellPhoneCallStateUnknown = 10;

    public static final int eCellPhoneLineStateRegistered = 0;
    public static final int eCellPhoneLineStateUnRegistered = 1;

    /**
     * Last id handed out by addNewCall, which bumps it for each new call and skips 0.
     */
    private static int s_nCallId = 0;
    /**
     * The only tracked call, created on first use and then reused; null until the first call.
     */
    private static CellCall s_CellCall = null;
    /**
     * Created lazily and kept so that the exact posted instance can be cancelled.
     */
    private static OnCellPhoneCallStateIdleRunnable s_OnCellPhoneCallStateIdleRunnable = null;

    static public void answerCall() {
        UniPhoneLog.d(LOG_TAG, "answerCall");
        UniPhoneService.getInstance().getTelephonyManager().answerCall();
    }

    /**
     * If the tracked call is still dialing, Idle is reported at once, which also cancels the
     * pending timeout through onCellPhoneCallState.
     */
    static public void dropCall(CcellPhoneCallId ACellPhoneCallId) {
        UniPhoneLog.d(LOG_TAG, "dropCall");
        UniPhoneService.getInstance().getTelephonyManager().endCall();
        if (s_CellCall != null && s_CellCall.isDialing()) {
            onCellPhoneCallState(eCellPhoneCallStateIdle, "");
        }
    }

    /**
     * Gives an empty CallIds unless the id matches the tracked call, in which case the call's
     * number comes back with an empty second value.
     */
    static public CallIds getCallIds(CcellPhoneCallId ACellPhoneCallId) {
        CallIds callIds = new CallIds();
        if (s_CellCall != null && s_CellCall.hasCallId(ACellPhoneCallId)) {
            UniPhoneLog.d(LOG_TAG, "CcellPhoneCallId matched the current call");
            callIds = new CallIds(s_CellCall.getNumber(), "");
        }

        return callIds;
    }

    static public String getCurrentOperator() {
        return UniPhoneService.getInstance().getTelephonyManager().getCurrentOperator();
    }

    static public String getImei() {
        return UniPhoneService.getInstance().getTelephonyManager().getImei();
    }


    static public String getPhoneNumber() {
        return UniPhoneService.getInstance().getTelephonyManager().getPhoneNumber();
    }

    /**
     * Rescales the raw level to 0..100 with integer math, and maps the unknown marker to 0.
     */
    static public int getSignalLevel() {
        int nLevel = UniPhoneService.getInstance().getTelephonyManager().getSignalLevel();
        UniPhoneLog.d(LOG_TAG, "getSignalLevel:" + nLevel);
        if (nLevel == SIGNAL_UNKNOWN) {
            nLevel = SIGNAL_NO_SIGNAL;
        }
        else {
            // For example, 31 gives 100 and 15 gives 1500 / 31 = 48.
            nLevel = (nLevel * SIGNAL_ENGINE_MAX) / SIGNAL_MAX;
        }
        return nLevel;
    }

    static public void holdCall(CcellPhoneCallId ACellPhoneCallId) {
    }

    static public boolean isHoldSupported() {
        return false;
    }

    static public boolean isMicMuted() {
        return UniPhoneService.getInstance().getAudioManager().isMicMuted();
    }

    /**
     * An id that doesn't match the tracked call, or no call at all, counts as outgoing.
     */
    static public boolean isOutgoingCall(CcellPhoneCallId ACellPhoneCallId) {
        boolean bIsOutgoingCall = true;
        if (s_CellCall != null && s_CellCall.hasCallId(ACellPhoneCallId)) {
            bIsOutgoingCall = s_CellCall.isOutgoing();
        }

        return bIsOutgoingCall;
    }

    static public boolean isRegistered() {
        return UniPhoneService.getInstance().getTelephonyManager().isRegistered();
    }

    static public boolean isRejectedCallShownAsAnswered() {
        return PlatformPreferences.isRejectedCallShownAsAnswered();
    }

    /**
     * Without the telephony feature the result is always false; otherwise the active customization
     * picks one of four rule sets.
     */
    static public boolean isSosNumber(String ANumber) {
        UniPhoneLog.d(LOG_TAG, "isSosNumber " + ANumber);

        boolean isSosNumber = false;
        if (PlatformInfo.hasTelephonyFeature()) {

            // First customization: a fixed shared list, then extra numbers chosen by the home
            // country, which is compared case-insensitively, so ee also matches EE.
            if (FeatureManager.isTele2Customized() == true) {
                /*
                 * Common SOS numbers first, then the ones specific to the home country
                 * (Estonia, Lithuania, Latvia).
                 */
                if (ANumber.equals("000") || ANumber.equals("065") || ANumber.equals("112") || ANumber.equals("120")
                    || ANumber.equals("192") || ANumber.equals("911") || ANumber.equals("1155") || ANumber.equals("90000"))
                {
                    isSosNumber = true;
                }
                else {

                    if (Csettings.getHomeCountry().compareToIgnoreCase("EE") == 0) {
                        if (ANumber.equals("110")) {
                            isSosNumber = true;
                        }
                    }
                    else if (Csettings.getHomeCountry().compareToIgnoreCase("LT") == 0) {
                        if (ANumber.equals("011") || ANumber.equals("022") || ANumber.equals("033")) {
                            isSosNumber = true;
                        }
                    }
                    else if (Csettings.getHomeCountry().compareToIgnoreCase("LV") == 0) {
                        if (ANumber.equals("01") || ANumber.equals("02") || ANumber.equals("03")) {
                            isSosNumber = true;
                        }
                    }
                }
            }
            else if (FeatureManager.getCustomization() == FeatureManager.eCustomization.POLKOMTEL_WIFICALLINGPLUS) {
                try {
                    // The number is compared as an integer, so 0112 matches 112. Text that isn't a
                    // number, or is too large for an int, throws and leaves the result false.
                    int numberDigits = Integer.parseInt(ANumber);

                    // For example, 985 falls in the 984..987 range and 990 matches no rule.
                    if (numberDigits == 112 || numberDigits == 911
                        || ((numberDigits >= 984) && (numberDigits <= 987))
                        || ((numberDigits >= 991) && (numberDigits <= 999))
                        || numberDigits == 601100100
                        || numberDigits == 601100300)
                    {
                        isSosNumber = true;
                    }
                } catch (NumberFormatException nex) {
                    // not numeric, so not an SOS number
                }
            }
            else if (FeatureManager.isNosCustomized()) {
                // The country prefix is dropped before the comparison, so +351112 becomes 112 and
                // 00351115 becomes 115.
                if( ANumber.startsWith("+351") ){
                    ANumber = ANumber.substring(4);
                }
                else if( ANumber.startsWith("00351") ){
                    ANumber = ANumber.substring(5);
                }

                if ((ANumber.equals("112")) || (ANumber.equals("115")) || (ANumber.equals("117")) ||( ANumber.equals("911")))
                    isSosNumber = true;
            }
            else {
                // Any other customization defers to the platform's emergency-number check.
                isSosNumber = PhoneNumberUtils.isEmergencyNumber(ANumber);
            }
        }

        return isSosNumber;
    }

    static public boolean isVoipCallOnHoldSupportedDuringCellCall() {
        return PlatformPreferences.isVoipCallOnHoldSupportedDuringCellCall();
    }

    /**
     * The call is always placed. Only a non-emergency call made while no call is tracked and the
     * line is registered gets a Dialing report and the timeout.
     */
    static public void makeCall(String aNumberCall) {
        UniPhoneLog.d(LOG_TAG, "makeCall " + aNumberCall);
        // Emergency numbers, calls made while not registered, and calls made while a cell call is
        // tracked get no Dialing report and no timeout.
        if (PhoneNumberUtils.isEmergencyNumber(aNumberCall) == false && isIdle() && UniPhoneService.getInstance().getTelephonyManager().isRegistered()) {
            onCellPhoneCallState(eCellPhoneCallStateDialing, aNumberCall);

            // Send an eCellPhoneCallStateIdle call state when the call doesn't become active within
            // WAIT_FOR_CALL_TO_BECOME_ACTIVE milliseconds.
            if (s_OnCellPhoneCallStateIdleRunnable == null) {
                s_OnCellPhoneCallStateIdleRunnable = new OnCellPhoneCallStateIdleRunnable();
            }
            UniPhoneService.getInstance().getHandler().postDelayed(s_OnCellPhoneCallStateIdleRunnable, WAIT_FOR_CALL_TO_BECOME_ACTIVE);
        }
        UniPhoneService.getInstance().makeCall(aNumberCall);
        // After an emergency call is placed, Idle is reported. This has an effect only if a
        // tracked call exists and isn't already idle.
        if (PhoneNumberUtils.isEmergencyNumber(aNumberCall)) {
            onCellPhoneCallState(eCellPhoneCallStateIdle, aNumberCall);
        }
    }

    static public void muteMic(boolean aMicMute) {
        UniPhoneLog.d(LOG_TAG, "muteMic " + aMicMute);
        UniPhoneService.getInstance().getAudioManager().muteMic(aMicMute);
    }

    /**
     * Turns a platform call state into an engine report. Only Active, Incoming, Dialing and Idle
     * are handled; other states are logged and dropped, and a state equal to the current one is
     * not sent again.
     */
    static public void onCellPhoneCallState(int ACallState, String AIncomingNumber) {
        CellCall cellCall = null;

        switch (ACallState) {
        case eCellPhoneCallStateActive:
            UniPhoneLog.d(LOG_TAG, "eCellPhoneCallStateActive");
            // Active with no call in progress means the call was never seen dialing, so a new id
            // is made and Dialing is sent to the engine first, passing straight to the native
            // method.
            if (isIdle()) {
                cellCall = addNewCall(ACallState);
                // the reused call object must not keep the previous call's number
                cellCall.setNumber(AIncomingNumber);

                // report the dialing state before the active state
                CcellPhone.onCellPhoneCallState(cellCall.getCallId(), eCellPhoneCallStateDialing);
            }
            else {
                // Returns null when the state hasn't changed, so repeated Active reports send
                // nothing.
                cellCall = updateCallState(ACallState);
            }
            break;

        case eCellPhoneCallStateIncoming:
        case eCellPhoneCallStateDialing:
            UniPhoneLog.d(LOG_TAG, ACallState == eCellPhoneCallStateIncoming ? "eCellPhoneCallStateIncoming" : "eCellPhoneCallStateDialing");
            // Incoming or Dialing while a call is already in progress is ignored.
            if (isIdle()) {
                cellCall = addNewCall(ACallState);
                if (cellCall != null) {
                    cellCall.setNumber(AIncomingNumber);
                }
            }
            break;

        case eCellPhoneCallStateIdle:
            UniPhoneLog.d(LOG_TAG, "eCellPhoneCallStateIdle");
            // With no tracked call, or one already idle, nothing is reported.
            cellCall = updateCallState(ACallState);
            break;

        default:
            UniPhoneLog.d(LOG_TAG, "Unknown call state: " + ACallState);
            break;
        }

        if (cellCall != null) {
            // Any reported state other than Dialing cancels the pending timeout; Dialing leaves
            // it, since makeCall posts it right after reporting Dialing.
            if (ACallState != eCellPhoneCallStateDialing && s_OnCellPhoneCallStateIdleRunnable != null) {
                UniPhoneService.getInstance().getHandler().removeCallbacks(s_OnCellPhoneCallStateIdleRunnable);
            }
            onCellPhoneCallState(cellCall.getCallId(), ACallState);
        }
    }

    /**
     * Native call that hands the state for a given call id to the engine.
     */
    static public native void onCellPhoneCallState(CcellPhoneCallId ACellPhoneCallId, int ACallState);

    static public native void onCellPhoneLineState(int ALineState);

    static public void sendDtmf(String ADtmfDigits) {
    }

    static public void transferCall(String ANumberCall) {
    }

    static public void unholdCall() {
    }

    /**
     * Points the shared record at a new id and state; the number from the previous call is kept
     * until the caller sets it.
     */
    private static CellCall addNewCall(int ACallState) {
        if (s_CellCall == null) {
            s_CellCall = new CellCall();
        }
        // At Integer.MAX_VALUE the counter wraps to negative values, and 0 is reached only from
        // -1, which this step turns into 1.
        ++s_nCallId;
        // skip 0 on wrap-around
        if (s_nCallId == 0) {
            ++s_nCallId;
        }

        CcellPhoneCallId cellPhoneCallId = new CcellPhoneCallId(s_nCallId);
        s_CellCall.setCallId(cellPhoneCallId);
        s_CellCall.setCallState(ACallState);

        return s_CellCall;
    }

    /**
     * True when no call has existed yet or the tracked call reports itself idle.
     */
    public static boolean isIdle() {
        return s_CellCall == null || s_CellCall.isIdle();
    }

    /**
     * Returns the call only when its state actually changes, and null otherwise, so callers send
     * each state once.
     */
    private static CellCall updateCallState(int ACallState) {
        CellCall cellCall = null;

        if (s_CellCall != null) {
            if (s_CellCall.getCallState() != ACallState) {
                s_CellCall.setCallState(ACallState);
                cellCall = s_CellCall;
            }
        }

        return cellCall;
    }
}
