package com.ixsarix.uniphone.jni;

import android.content.Context;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.CcallId;

/**
 * Java side of the phone engine (libUniphoneEngine, loaded by UniPhoneService). Commands go to the
 * engine through the natives; it answers through the CphoneView callbacks.
 */
public class Cphone
{
	private static final String LOG_TAG = "Cphone";

	public static native void phoneInitialize();
	public static native void phoneUninitialize();

	/**
	 * (true, false) brings the stack up without registering; (false, any) switches VoIP off.
	 */
	public static native void enableVoip(boolean baEnable, boolean baLogin);
	public static native void loginVoip();
	public static native void verifyVoip();
	public static native void reinitialize(boolean baSipSettingsChanged);
	/**
	 * Makes the engine send the whole current call state again through CphoneView.
	 */
	public static native void refreshCallState();

	public static native boolean isVoipPhoneReady();
	public static native boolean isCellPhoneReady();
	public static native boolean hasVoipCall();
	public static native boolean shallBeDialledWithCellPhone(String saNumber);
	public static native boolean dialNumber(String saNumber, String saName, boolean baViaCellPhone);

	public static native void endCall(CcallId aCallId);
	public static native void holdCall(CcallId aCallId);
	public static native void resumeCall(CcallId aCallId);
	/**
	 * 1 hands the call over to the cell network, 2 back to VoIP.
	 */
	public static native void handover(int naDirection);

	public static native void muteMic(boolean baMute);
	public static native boolean isMicMuted();
	public static native void useLoudSpeaker(boolean baOn);
	public static native boolean isLoudSpeakerOn();
	public static native void sendDtmf(String saDigit);
	public static native void playNotificationSound(CcallId aCallId);

	public static native void answerCall(CcallId aCallId);
	public static native void rejectCall(CcallId aCallId);
	public static native void holdAndAnswerCall(CcallId aIncoming);
	public static native void releaseAndAnswerCall(CcallId aIncoming);
	public static native void switchCalls();

	public static boolean isSosNumber(String saNumber)
	{
		return CcellPhone.isSosNumber(saNumber);
	}

	/**
	 * Dials without checking whether VoIP is ready; the engine reports the outcome through
	 * CphoneView. The name type is only logged, the engine does not take it.
	 */
	public static void dialCall(Context aContext, String saNumber, String saName, String saNameType, boolean baViaCellPhone)
	{
		UniPhoneLog.d(LOG_TAG, "dialCall " + saNumber + " name=" + saName + " nameType=" + saNameType + " viaCellPhone=" + baViaCellPhone);
		if (!dialNumber(saNumber, saName, baViaCellPhone))
		{
			UniPhoneLog.w(LOG_TAG, "dialCall: the engine did not place the call to " + saNumber);
		}
	}

	/**
	 * Dials unless the call needs VoIP and VoIP is not ready; then the user is told so through
	 * aContext. SOS numbers and numbers the engine routes to the cell phone are always dialled.
	 */
	public static void dialCallIfReady(Context aContext, String saNumber, String saName, String saNameType, boolean baViaCellPhone)
	{
		if (!baViaCellPhone && !isSosNumber(saNumber) && !shallBeDialledWithCellPhone(saNumber) && !isVoipPhoneReady())
		{
			UniPhoneLog.i(LOG_TAG, "dialCallIfReady: VoIP is not ready, not dialling " + saNumber);
			UiUtilities.popUpStringFromResources(aContext, R.string.phone_res_service_is_currently_not_available);
		}
		else
		{
			dialCall(aContext, saNumber, saName, saNameType, baViaCellPhone);
		}
	}
}
