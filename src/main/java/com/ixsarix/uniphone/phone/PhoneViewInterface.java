/*
 * Declares the calls a phone screen receives about input modes, VoIP registration, call states,
 * media statistics, signal levels, handover and audio. It also declares requests the screen
 * serves: cell call actions, foreground control and the choice of dialing line. Call-state methods
 * take up to two VoIP call id and info pairs.
 */
package com.ixsarix.uniphone.phone;

import android.content.res.Configuration;

import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.CcellPhoneSignal;
import com.ixsarix.uniphone.wrappers.Crssi;
import com.ixsarix.uniphone.wrappers.CrtcpStats;

public interface PhoneViewInterface
{
	/**
	 * Return codes of queryDialingLine. They differ from QueryDialingLineActivity's RESULT_ codes,
	 * where cell is 1 and VoIP is 0.
	 */
	public static final int QUERY_DIALING_RESULT_PREFER_CELLPHONE = 0;
	public static final int QUERY_DIALING_RESULT_PREFER_VOIPPHONE = 1;
	public static final int QUERY_DIALING_RESULT_CANCEL_CALL = -1;

	/**
	 * Input modes take the ids of the cell call and of up to two VoIP calls. setInputModeEnd takes
	 * one id of either kind plus a flag for the hangup message.
	 */
	public void setInputModeDial(CcallId aCallIdCellPhone);
	public void setInputModePreDial(CcallId aCallIdVoipPhone1, CcallId aCallIdVoipPhone2);
	public void setInputModeAnswer(CcallId aCallIdCellPhone, CcallId aCallIdVoipPhone1, CcallId aCallIdVoipPhone2);
	public void setInputModeTransfer(CcallId aCallIdVoipPhone1, CcallId aCallIdVoipPhone2);
	public void setInputModeEnd(CcallId aCallIdCellPhoneOrVoipPhone, boolean baSuppressHangupMessage);
	public void setInputModeSwap();
	public void setInputModeNotReady();

	/**
	 * Registration results arrive as integer status and detail, or reason and code, pairs.
	 */
	public void setVoipRegistrationStatus(int naStatus, int naDetail);
	public void setVoipRegistrationFailed(int naReason, int naCode);
	public void setVoipRegistrationFailed2(int naReason, int naCode);
	public void setCellPhoneReady(boolean baReady);
	public void setVoipPhoneReady(boolean baReady);
	public void setIdlePhoneStatus(boolean baRegister1, boolean baRegister2);
	public void setCallsNotReady();
	/**
	 * Each call-state setter gets both VoIP call slots. setCallIncoming also carries the cell
	 * call, and setCallTransferring also carries the transfer target as a string.
	 */
	public void setCallDialing(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2);
	public void setCallRinging(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2);
	public void setCallIncoming(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2, CcallId aCallIdCellCall, CcallInfo aCallInfoCellCall);
	public void setCallOnHold(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2);
	public void setCallActive(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2);
	public void setCallTransfer(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2);
	public void setCallTransferring(CcallId aVoipCallId1, CcallInfo aCallInfo1, String aTransferTarget, CcallId aVoipCallId2, CcallInfo aCallInfo2);

	/**
	 * The call is passed as a plain Object here, unlike the CcallId used elsewhere.
	 */
	public void setCallStatus(Object aVoipCall1, int naCallStatus);
	public void setCallFailed(CcallId aCallId, CcallInfo aCallInfo, int naFailReason, int naFailCode);
	public void setCallFailed2(CcallId aCallId, CcallInfo aCallInfo, int naFailReason, int naFailCode);
	public void setNoMediaError(CcallId aCallId, CcallInfo aCallInfo);
	public void setMediaRtcpStats(CcallId aCallId, CrtcpStats aRtcpStats);

	/**
	 * Cell phone actions requested by the screen: dialing a number, answering and ending.
	 */
	public void dialCellPhoneCall(String psNumber);
	public void answerCellPhoneCall();
	public void endCellPhoneCall();

	public boolean isInForeground();
	public void keepInForeground(boolean pbMakeTask);
	/**
	 * Returns one of the QUERY_DIALING_RESULT_ constants for the given destination.
	 */
	public int queryDialingLine(String psDestinationName, String psDestinationNumber);

	public void onSignalLevels(Crssi aRssi, CcellPhoneSignal aCellPhoneSignal);

	public void setWlanIp(String psWlanIp);
	public void setCallsIdle(boolean baVoipCall1, boolean baVoipCall2);
	public void setCallPreDial(boolean baVoipCall1, CcallInfo aVoipCallInfo1);

	/**
	 * Handover is driven by the VoIP login state and by whether the VoIP call is idle.
	 */
	public void enableHandover(boolean baVoipPhoneLoggedIn, boolean baVoipCallIdle);
	public void setHandoverInitiated(boolean baOn);

	public void onConfigurationChanged(Configuration newConfig);

	public void setAudioState(int naAudioState);

	/**
	 * Notifications for volume, loudspeaker and microphone mute events.
	 */
	public void onVolumeEvent();
	public void onLoudSpeakerEvent();
	public void onMicMuteEvent();
}
