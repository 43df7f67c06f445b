/*
 * Relays events from the phone engine to whichever PhoneViewInterface handler is currently
 * registered, held in one volatile static field. initialize stores the handler and uninitialize
 * clears it; in between, each forwarding method reads the field into a local, checks it for null
 * and calls the matching handler method with the same arguments. The two methods that return a
 * value give a fixed answer when no handler is set: false from isInForeground and
 * QUERY_DIALING_RESULT_CANCEL_CALL from queryDialingLine. The RPN validation pair does not use the
 * handler at all and goes straight to UniPhoneService.
 */
package com.ixsarix.uniphone.jni;

import android.content.res.Configuration;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.phone.PhoneViewEventHandler;
import com.ixsarix.uniphone.phone.PhoneViewInterface;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.CcellPhoneSignal;
import com.ixsarix.uniphone.wrappers.Crssi;
import com.ixsarix.uniphone.wrappers.CrtcpStats;

/**
 * Static entry point of the engine's events for the UI. Each PhoneViewInterface method is handed on
 * to the PhoneViewEventHandler given to initialize; without one the events are dropped (the engine
 * sends the state again on refreshCallState). The calls arrive on engine threads.
 */
public class CphoneView
{
	private static final String LOG_TAG = "CphoneView";

	/**
	 * Volatile because initialize and uninitialize may run on a different thread than the engine
	 * threads that read this field, and volatile makes each write visible to those readers at
	 * once. It is typed as the interface, so every forwarder works through PhoneViewInterface
	 * whatever concrete handler initialize receives.
	 */
	private static volatile PhoneViewInterface s_PhoneViewEventHandler = null;

	/**
	 * Replaces any handler set before without notice. Passing null has the same effect as
	 * uninitialize, since every forwarder treats null as no handler.
	 */
	public static void initialize(PhoneViewEventHandler aPhoneViewEventHandler)
	{
		UniPhoneLog.d(LOG_TAG, "initialize");
		s_PhoneViewEventHandler = aPhoneViewEventHandler;
	}

	/**
	 * Events that arrive after this are dropped. A forwarder that copied the old handler into its
	 * local before the field was cleared still completes its call on that old handler.
	 */
	public static void uninitialize()
	{
		UniPhoneLog.d(LOG_TAG, "uninitialize");
		s_PhoneViewEventHandler = null;
	}

	/**
	 * Blocks until the user has entered the RPN validation code, then returns it.
	 */
	public static String rpnValidate()
	{
		// Unlike the event forwarders, this does not depend on a registered handler, so validation
		// still goes ahead while no UI handler is set.
		return UniPhoneService.getInstance().rpnValidate();
	}

	public static void rpnValidationSucceeded(boolean baSucceeded)
	{
		// Reported to the service directly, for the same reason as rpnValidate.
		UniPhoneService.getInstance().rpnValidationSucceeded(baSucceeded);
	}

	public static void setInputModeDial(CcallId aCallIdCellPhone)
	{
		// The field is read once into a local, so an uninitialize on another thread between the
		// null check and the call cannot make the call land on null. Every forwarder below follows
		// this pattern, and reading the field twice would bring that race back.
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setInputModeDial(aCallIdCellPhone);
		}
	}

	public static void setInputModePreDial(CcallId aCallIdVoipPhone1, CcallId aCallIdVoipPhone2)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setInputModePreDial(aCallIdVoipPhone1, aCallIdVoipPhone2);
		}
	}

	public static void setInputModeAnswer(CcallId aCallIdCellPhone, CcallId aCallIdVoipPhone1, CcallId aCallIdVoipPhone2)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setInputModeAnswer(aCallIdCellPhone, aCallIdVoipPhone1, aCallIdVoipPhone2);
		}
	}

	public static void setInputModeTransfer(CcallId aCallIdVoipPhone1, CcallId aCallIdVoipPhone2)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setInputModeTransfer(aCallIdVoipPhone1, aCallIdVoipPhone2);
		}
	}

	public static void setInputModeEnd(CcallId aCallIdCellPhoneOrVoipPhone, boolean baSuppressHangupMessage)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setInputModeEnd(aCallIdCellPhoneOrVoipPhone, baSuppressHangupMessage);
		}
	}

	public static void setInputModeSwap()
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setInputModeSwap();
		}
	}

	public static void setInputModeNotReady()
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setInputModeNotReady();
		}
	}

	public static void setVoipRegistrationStatus(int naStatus, int naDetail)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setVoipRegistrationStatus(naStatus, naDetail);
		}
	}

	public static void setVoipRegistrationFailed(int naReason, int naCode)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setVoipRegistrationFailed(naReason, naCode);
		}
	}

	public static void setVoipRegistrationFailed2(int naReason, int naCode)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setVoipRegistrationFailed2(naReason, naCode);
		}
	}

	public static void setCellPhoneReady(boolean baReady)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCellPhoneReady(baReady);
		}
	}

	public static void setVoipPhoneReady(boolean baReady)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setVoipPhoneReady(baReady);
		}
	}

	public static void setIdlePhoneStatus(boolean baRegister1, boolean baRegister2)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setIdlePhoneStatus(baRegister1, baRegister2);
		}
	}

	public static void setCallsNotReady()
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallsNotReady();
		}
	}

	/**
	 * Each call state callback carries up to two VoIP calls as id and info pairs. They reach the
	 * handler in the same order and are not checked here, so null ids or infos pass through
	 * exactly as the engine sent them.
	 */
	public static void setCallDialing(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallDialing(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2);
		}
	}

	public static void setCallRinging(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallRinging(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2);
		}
	}

	/**
	 * Only the incoming callback adds the cell call's id and info, as the fifth and sixth
	 * arguments, after the two VoIP pairs.
	 */
	public static void setCallIncoming(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2, CcallId aCallIdCellCall, CcallInfo aCallInfoCellCall)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallIncoming(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2, aCallIdCellCall, aCallInfoCellCall);
		}
	}

	public static void setCallOnHold(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallOnHold(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2);
		}
	}

	public static void setCallActive(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallActive(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2);
		}
	}

	public static void setCallTransfer(CcallId aVoipCallId1, CcallInfo aCallInfo1, CcallId aVoipCallId2, CcallInfo aCallInfo2)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallTransfer(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2);
		}
	}

	/**
	 * aTransferTarget sits between the first and the second call pair and is forwarded in that
	 * same position.
	 */
	public static void setCallTransferring(CcallId aVoipCallId1, CcallInfo aCallInfo1, String aTransferTarget, CcallId aVoipCallId2, CcallInfo aCallInfo2)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallTransferring(aVoipCallId1, aCallInfo1, aTransferTarget, aVoipCallId2, aCallInfo2);
		}
	}

	/**
	 * The call arrives typed as Object rather than CcallId and is handed on with no cast or check.
	 */
	public static void setCallStatus(Object aVoipCall1, int naCallStatus)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallStatus(aVoipCall1, naCallStatus);
		}
	}

	public static void setCallFailed(CcallId aCallId, CcallInfo aCallInfo, int naFailReason, int naFailCode)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallFailed(aCallId, aCallInfo, naFailReason, naFailCode);
		}
	}

	public static void setCallFailed2(CcallId aCallId, CcallInfo aCallInfo, int naFailReason, int naFailCode)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallFailed2(aCallId, aCallInfo, naFailReason, naFailCode);
		}
	}

	public static void setNoMediaError(CcallId aCallId, CcallInfo aCallInfo)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setNoMediaError(aCallId, aCallInfo);
		}
	}

	public static void setMediaRtcpStats(CcallId aCallId, CrtcpStats aRtcpStats)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setMediaRtcpStats(aCallId, aRtcpStats);
		}
	}

	/**
	 * With no handler, a request to dial, answer or end a cell call is dropped like any other
	 * event; nothing in this class acts on the cell call itself.
	 */
	public static void dialCellPhoneCall(String psNumber)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.dialCellPhoneCall(psNumber);
		}
	}

	public static void answerCellPhoneCall()
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.answerCellPhoneCall();
		}
	}

	public static void endCellPhoneCall()
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.endCellPhoneCall();
		}
	}

	public static boolean isInForeground()
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		// Without a handler this reports false, and the && stops before any call on null.
		return handler != null && handler.isInForeground();
	}

	public static void keepInForeground(boolean pbMakeTask)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.keepInForeground(pbMakeTask);
		}
	}

	public static int queryDialingLine(String psDestinationName, String psDestinationNumber)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		// With no handler the answer is QUERY_DIALING_RESULT_CANCEL_CALL, so a dialing line query
		// made while no UI is registered gets the cancel result rather than a line choice.
		return handler != null ? handler.queryDialingLine(psDestinationName, psDestinationNumber) : PhoneViewInterface.QUERY_DIALING_RESULT_CANCEL_CALL;
	}

	public static void onSignalLevels(Crssi aRssi, CcellPhoneSignal aCellPhoneSignal)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.onSignalLevels(aRssi, aCellPhoneSignal);
		}
	}

	public static void setWlanIp(String psWlanIp)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setWlanIp(psWlanIp);
		}
	}

	public static void setCallsIdle(boolean baVoipCall1, boolean baVoipCall2)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallsIdle(baVoipCall1, baVoipCall2);
		}
	}

	public static void setCallPreDial(boolean baVoipCall1, CcallInfo aVoipCallInfo1)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setCallPreDial(baVoipCall1, aVoipCallInfo1);
		}
	}

	/**
	 * Handover state is only passed on to the UI here; this class keeps no copy of it, or of any
	 * other event.
	 */
	public static void enableHandover(boolean baVoipPhoneLoggedIn, boolean baVoipCallIdle)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.enableHandover(baVoipPhoneLoggedIn, baVoipCallIdle);
		}
	}

	public static void setHandoverInitiated(boolean baOn)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setHandoverInitiated(baOn);
		}
	}

	/**
	 * This one carries an Android Configuration rather than an engine value, but it is forwarded
	 * the same way and dropped when no handler is set.
	 */
	public static void onConfigurationChanged(Configuration newConfig)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * The engine's audio state int is passed on unchanged, with no mapping done here.
	 */
	public static void setAudioState(int naAudioState)
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.setAudioState(naAudioState);
		}
	}

	/**
	 * The volume, loudspeaker and mute events carry no arguments, so a handler that needs the new
	 * state has to query it itself, for instance through Cphone.isMicMuted or
	 * Cphone.isLoudSpeakerOn.
	 */
	public static void onVolumeEvent()
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.onVolumeEvent();
		}
	}

	public static void onLoudSpeakerEvent()
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.onLoudSpeakerEvent();
		}
	}

	public static void onMicMuteEvent()
	{
		PhoneViewInterface handler = s_PhoneViewEventHandler;
		if (handler != null)
		{
			handler.onMicMuteEvent();
		}
	}
}
