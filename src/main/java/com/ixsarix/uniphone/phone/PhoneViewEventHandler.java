/*
 * Engine callbacks arrive on engine threads, and each one posts at most two runnables to the main
 * looper: first the handler's own work, then the view event through toView. Because both go into
 * the same queue in that order, the handler's side effects have always run by the time the view
 * gets the same event. m_Calls keeps one record per call, keyed by CcallId. Each call-state event
 * reconciles that map against the ids it names, and an ended record turns into a call log entry
 * and, for missed calls, a notification. setService must be called before the first call or
 * registration event, because the posted work dereferences m_Service.
 */
package com.ixsarix.uniphone.phone;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.ixsarix.uniphone.NotificationContent;
import com.ixsarix.uniphone.NotificationUtilities;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.calllog.CallLogDatabaseHelper;
import com.ixsarix.uniphone.headset.HeadsetCommand;
import com.ixsarix.uniphone.jni.CcallInfoManager;
import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.screen.ScreenController;
import com.ixsarix.uniphone.screen.VisibilityHandler;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.CcellPhoneSignal;
import com.ixsarix.uniphone.wrappers.Crssi;
import com.ixsarix.uniphone.wrappers.CrtcpStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Sits between the engine's CphoneView callbacks (on engine threads) and the registered phone
 * view. Each event is posted to the main thread, where the handler first runs its own side
 * effects (ringing, headset command, notifications, screen blanking, call log) and then hands the
 * event to the view. View events are dropped while no view is registered; the engine replays the
 * call state through Cphone.refreshCallState when one registers.
 */
public class PhoneViewEventHandler implements PhoneViewInterface
{
	private static final String LOG_TAG = "PhoneViewEventHandler";

	/**
	 * What the handler knows of one call. m_lActiveSince stays 0 while the call was never active.
	 */
	private static class CallRecord
	{
		/**
		 * Set only when the record is created, from the first event that names the call, and never
		 * updated afterwards. Its number goes to the call log and its display name to the
		 * missed-call notification.
		 */
		private CcallInfo m_Info;
		/**
		 * Also fixed at creation, so a call first seen through setCallIncoming stays incoming
		 * after later events report it with baIncoming false.
		 */
		private boolean m_bIncoming;
		/**
		 * Taken when the record is built on the main thread, which is when the call is first seen.
		 * endCall logs it as the call's start time.
		 */
		private long m_lStart = System.currentTimeMillis();
		private long m_lActiveSince = 0;
	}

	/**
	 * One event for the registered view.
	 */
	private interface ViewEvent
	{
		void run(PhoneViewInterface aView);
	}

	/**
	 * Bound to the main looper, so every posted runnable runs on the main thread, in the order it
	 * was posted.
	 */
	private final Handler m_Handler = new Handler(Looper.getMainLooper());
	private final VisibilityHandler m_VisibilityHandler = new VisibilityHandler();
	// the calls in progress, touched on the main thread only
	private final HashMap<CcallId, CallRecord> m_Calls = new HashMap<CcallId, CallRecord>();
	/**
	 * Null until setService runs. Posted call-state, registration and dial work would throw if an
	 * event came in before that.
	 */
	private UniPhoneService m_Service = null;
	/**
	 * Read only inside posted runnables, so an event reaches whichever view is registered when the
	 * runnable runs, not the one registered when it was posted.
	 */
	private PhoneViewInterface m_PhoneView = null;
	/**
	 * True only between a startIncomingRinging made here and the matching stop, so
	 * stopIncomingRinging is called at most once for each start.
	 */
	private boolean m_bRinging = false;

	public void setService(UniPhoneService aService)
	{
		m_Service = aService;
		m_VisibilityHandler.setService(aService);
	}

	/**
	 * Null unregisters the view.
	 */
	public void setPhoneView(PhoneViewInterface aPhoneView)
	{
		m_PhoneView = aPhoneView;
		m_VisibilityHandler.setPhoneView(aPhoneView);
	}

	public void setTabsView(UniPhoneMainTabActivity aTabsView)
	{
		m_VisibilityHandler.setTabsView(aTabsView);
	}

	/**
	 * Forwards the engine's idle report to setIdlePhoneStatus, which only posts it to the view.
	 */
	public void handleIdlePhoneState(boolean baCellPhoneReady, boolean baVoipPhoneReady)
	{
		setIdlePhoneStatus(baCellPhoneReady, baVoipPhoneReady);
	}

	/**
	 * Posts the event to the main thread; there it reaches the view registered by then, if any.
	 */
	private void toView(final ViewEvent aEvent)
	{
		// m_PhoneView is checked inside the runnable, on the main thread. A view unregistered
		// after the post therefore gets nothing.
		m_Handler.post(() ->
		{
			if (null != m_PhoneView)
			{
				aEvent.run(m_PhoneView);
			}
		});
	}

	/**
	 * Main thread. Takes a call-state event about aCallId, which also names aOtherCallIds. A call
	 * seen for the first time is tracked, and a new VoIP call brings the call view forward (and rings
	 * when it is incoming); tracked calls the event no longer names have ended. The VoIP speaker
	 * route goes on when a dialled call is first reported, or when an incoming one becomes active.
	 */
	private void onCallState(boolean baIncoming, boolean baActive, CcallId aCallId, CcallInfo aCallInfo, CcallId... aOtherCallIds)
	{
		// The list is copied because Arrays.asList returns a fixed-size list, and add on it would
		// throw UnsupportedOperationException.
		List<CcallId> callIds = new ArrayList<CcallId>(Arrays.asList(aOtherCallIds));
		callIds.add(aCallId);
		// Ending calls first logs a dropped call before the new state is applied. For example,
		// with A and B tracked and an event naming only B, A is ended and logged here.
		endCallsExcept(callIds);

		CallRecord record = m_Calls.get(aCallId);
		if (null == record)
		{
			record = new CallRecord();
			record.m_Info = aCallInfo;
			record.m_bIncoming = baIncoming;
			m_Calls.put(aCallId, record);

			// Cell calls are tracked for the call log too, but only a new VoIP call rings and
			// brings the app forward.
			if (aCallId.isVoipCallId())
			{
				if (baIncoming)
				{
					m_bRinging = true;
					m_Service.startIncomingRinging();
				}
				m_VisibilityHandler.bringUniPhoneToForeground(true);
			}
		}
		// Only the first active event stamps the time, so later hold or active reports don't
		// restart the duration. For example, a call that goes active at 10 000 ms and then on hold
		// keeps 10 000.
		if (baActive && 0 == record.m_lActiveSince)
		{
			record.m_lActiveSince = System.currentTimeMillis();
		}
		// For a dialled call the route goes on at its first report; for an incoming call only once
		// it is active. The enabled check stops it being switched on again for every event.
		if ((baActive || !record.m_bIncoming) && !m_Service.getAudioManager().isVoipSpeakerRouteEnabled())
		{
			m_Service.getAudioManager().enableVoipSpeakerRoute();
		}

		// Every non-incoming event stops any ringing and enables the screen controller. That
		// includes dialing and remote ringing, which are both reported with baIncoming false.
		if (!baIncoming)
		{
			stopRinging();
			ScreenController.getInstance().enable();
		}
		// The headset command is replaced on each event. For an incoming event the button answers
		// aCallId; for any other it ends aCallId.
		m_Service.setHeadsetCommand(createHeadsetCommand(aCallId, baIncoming));
	}

	/**
	 * Main thread. The headset button answers aCallId (baAnswer) or ends it. The press and the
	 * release are both consumed, but only the release acts, so one click is one command.
	 */
	private HeadsetCommand createHeadsetCommand(final CcallId aCallId, final boolean baAnswer)
	{
		return new HeadsetCommand()
		{
			@Override
			public boolean executeCommand(KeyEvent aEvent)
			{
				// ACTION_DOWN is swallowed by the true return below without acting. Only ACTION_UP
				// sends the command.
				if (KeyEvent.ACTION_UP == aEvent.getAction())
				{
					UniPhoneLog.d(LOG_TAG, "headset button: " + (baAnswer ? "answer" : "end"));
					if (baAnswer)
					{
						Cphone.answerCall(aCallId);
					}
					else
					{
						Cphone.endCall(aCallId);
					}
				}
				return true;
			}
		};
	}

	private void stopRinging()
	{
		if (m_bRinging)
		{
			m_bRinging = false;
			m_Service.stopIncomingRinging();
		}
	}

	private void endCallsExcept(List<CcallId> aCallIds)
	{
		// The key set is copied because endCall removes entries from m_Calls. Iterating the live
		// key set would throw ConcurrentModificationException.
		for (CcallId callId : new ArrayList<CcallId>(m_Calls.keySet()))
		{
			if (!aCallIds.contains(callId))
			{
				endCall(callId);
			}
		}
	}

	/**
	 * Main thread. Writes the ended call to the call log; an incoming call that never became
	 * active is missed.
	 */
	private void endCall(CcallId aCallId)
	{
		// remove returns null for a call that is not tracked or was already ended, for example by
		// setCallFailed before setCallsIdle, so no call is logged twice.
		CallRecord record = m_Calls.remove(aCallId);
		if (null != record)
		{
			int nType = CallLogDatabaseHelper.CALL_TYPE_OUTGOING;
			int nDuration = 0;
			// The type follows two facts. Active and incoming gives incoming. Active and dialled
			// gives outgoing. Never active and incoming gives missed. Never active and dialled
			// gives outgoing with 0 s. The duration truncates: active at 10 000 ms and ended at 75
			// 500 ms gives 65 500 / 1000 = 65 s.
			if (0 != record.m_lActiveSince)
			{
				nDuration = (int) ((System.currentTimeMillis() - record.m_lActiveSince) / 1000);
				if (record.m_bIncoming)
				{
					nType = CallLogDatabaseHelper.CALL_TYPE_INCOMING;
				}
			}
			else if (record.m_bIncoming)
			{
				nType = CallLogDatabaseHelper.CALL_TYPE_MISSED;
			}
			UniPhoneLog.d(LOG_TAG, "call ended: type " + nType + ", " + nDuration + " s");
			CallLogDatabaseHelper.getInstance(m_Service).addCall(record.m_Info.getNumber(), nType, record.m_lStart, nDuration);

			if (CallLogDatabaseHelper.CALL_TYPE_MISSED == nType)
			{
				showMissedCallNotification(record.m_Info);
			}
		}
	}

	private void showMissedCallNotification(CcallInfo aCallInfo)
	{
		// The counter is incremented before it is read, so the first missed call reads 1 and gets
		// the singular text with the caller's name. Later missed calls show the count.
		CcallInfoManager.addMissedCall();
		int nMissedCalls = CcallInfoManager.getNrOfMissedCalls();
		if (1 == nMissedCalls)
		{
			showNotification(UiUtilities.MISSED_CALLS_NOTIFICATION_ID, R.drawable.stat_notify_missed_call, m_Service.getString(R.string.missed_call),
					m_Service.getString(R.string.missed_call_from, aCallInfo.getDisplayName()));
		}
		else
		{
			showNotification(UiUtilities.MISSED_CALLS_NOTIFICATION_ID, R.drawable.stat_notify_missed_call, m_Service.getString(R.string.missed_calls),
					m_Service.getString(R.string.num_of_missed_calls, nMissedCalls));
		}
	}

	private void showActiveCallNotification(CcallInfo aCallInfo, int naStateTextId)
	{
		showNotification(UiUtilities.CALL_ACTIVE_NOTIFICATION_ID, R.drawable.status_in_call, aCallInfo.getDisplayName(), m_Service.getString(naStateTextId));
	}

	/**
	 * A touch on the notification opens the main activity, on the call log for the missed calls.
	 */
	private void showNotification(int naNotificationId, int naIconId, CharSequence aTitle, CharSequence aMessage)
	{
		Intent intent = new Intent(m_Service, UniPhoneMainTabActivity.class);
		// The extra is 1 only for the missed-calls notification, which makes the activity open on
		// the call log. Every other notification gets 0.
		intent.putExtra("LaunchCallLog", UiUtilities.MISSED_CALLS_NOTIFICATION_ID == naNotificationId ? 1 : 0);
		// The notification id doubles as the request code, so each notification has its own
		// PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an existing one that has the
		// same code.
		PendingIntent pendingIntent = PendingIntent.getActivity(m_Service, naNotificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		NotificationUtilities.showNotification(new NotificationContent(m_Service, naNotificationId, naIconId, aTitle, aMessage, pendingIntent));
	}

	/**
	 * Main thread. Stores the state for the views that read the voip_is_ready preference and shows
	 * it in the status notification.
	 */
	private void onVoipReady(boolean baReady)
	{
		// Runs before the view event of the same callback, so a view that reads the stored value
		// then already sees the new state.
		Csettings.setVoipIsReady(baReady);
		showNotification(UiUtilities.CALL_STATUS_NOTIFICATION_ID, baReady ? R.drawable.status_voip_online : R.drawable.status_offline,
				m_Service.getString(R.string.app_name), m_Service.getString(baReady ? R.string.line_enabled_online : R.string.line_enabled_offline));
	}

	/**
	 * The input-mode, status and media events that follow keep no state here. They are only queued
	 * for the view.
	 */
	@Override
	public void setInputModeDial(final CcallId aCallIdCellPhone)
	{
		toView(v -> v.setInputModeDial(aCallIdCellPhone));
	}

	@Override
	public void setInputModePreDial(final CcallId aCallIdVoipPhone1, final CcallId aCallIdVoipPhone2)
	{
		toView(v -> v.setInputModePreDial(aCallIdVoipPhone1, aCallIdVoipPhone2));
	}

	@Override
	public void setInputModeAnswer(final CcallId aCallIdCellPhone, final CcallId aCallIdVoipPhone1, final CcallId aCallIdVoipPhone2)
	{
		toView(v -> v.setInputModeAnswer(aCallIdCellPhone, aCallIdVoipPhone1, aCallIdVoipPhone2));
	}

	@Override
	public void setInputModeTransfer(final CcallId aCallIdVoipPhone1, final CcallId aCallIdVoipPhone2)
	{
		toView(v -> v.setInputModeTransfer(aCallIdVoipPhone1, aCallIdVoipPhone2));
	}

	@Override
	public void setInputModeEnd(final CcallId aCallIdCellPhoneOrVoipPhone, final boolean baSuppressHangupMessage)
	{
		toView(v -> v.setInputModeEnd(aCallIdCellPhoneOrVoipPhone, baSuppressHangupMessage));
	}

	@Override
	public void setInputModeSwap()
	{
		toView(v -> v.setInputModeSwap());
	}

	@Override
	public void setInputModeNotReady()
	{
		toView(v -> v.setInputModeNotReady());
	}

	@Override
	public void setVoipRegistrationStatus(final int naStatus, final int naDetail)
	{
		toView(v -> v.setVoipRegistrationStatus(naStatus, naDetail));
	}

	@Override
	public void setVoipRegistrationFailed(final int naReason, final int naCode)
	{
		// A registration failure also marks VoIP as not ready, which changes the status
		// notification to offline before the view hears of the failure.
		m_Handler.post(() -> onVoipReady(false));
		toView(v -> v.setVoipRegistrationFailed(naReason, naCode));
	}

	@Override
	public void setVoipRegistrationFailed2(final int naReason, final int naCode)
	{
		toView(v -> v.setVoipRegistrationFailed2(naReason, naCode));
	}

	@Override
	public void setCellPhoneReady(final boolean baReady)
	{
		toView(v -> v.setCellPhoneReady(baReady));
	}

	@Override
	public void setVoipPhoneReady(final boolean baReady)
	{
		m_Handler.post(() -> onVoipReady(baReady));
		toView(v -> v.setVoipPhoneReady(baReady));
	}

	@Override
	public void setIdlePhoneStatus(final boolean baRegister1, final boolean baRegister2)
	{
		toView(v -> v.setIdlePhoneStatus(baRegister1, baRegister2));
	}

	@Override
	public void setCallsNotReady()
	{
		toView(v -> v.setCallsNotReady());
	}

	@Override
	public void setCallDialing(final CcallId aVoipCallId1, final CcallInfo aCallInfo1, final CcallId aVoipCallId2, final CcallInfo aCallInfo2)
	{
		// A dialled call is neither incoming nor active. The second id is named so that a tracked
		// second call is not ended by this event.
		m_Handler.post(() -> onCallState(false, false, aVoipCallId1, aCallInfo1, aVoipCallId2));
		toView(v -> v.setCallDialing(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2));
	}

	@Override
	public void setCallRinging(final CcallId aVoipCallId1, final CcallInfo aCallInfo1, final CcallId aVoipCallId2, final CcallInfo aCallInfo2)
	{
		// Reported with the same flags as dialing, so it is treated as an outgoing call that is
		// not yet active.
		m_Handler.post(() -> onCallState(false, false, aVoipCallId1, aCallInfo1, aVoipCallId2));
		toView(v -> v.setCallRinging(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2));
	}

	/**
	 * The first call is the incoming one (as PhoneViewFragment reads it).
	 */
	@Override
	public void setCallIncoming(final CcallId aVoipCallId1, final CcallInfo aCallInfo1, final CcallId aVoipCallId2, final CcallInfo aCallInfo2,
			final CcallId aCallIdCellCall, final CcallInfo aCallInfoCellCall)
	{
		// The cell call id is named too, so a tracked cell call is not ended when a VoIP call
		// comes in alongside it.
		m_Handler.post(() -> onCallState(true, false, aVoipCallId1, aCallInfo1, aVoipCallId2, aCallIdCellCall));
		toView(v -> v.setCallIncoming(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2, aCallIdCellCall, aCallInfoCellCall));
	}

	@Override
	public void setCallOnHold(final CcallId aVoipCallId1, final CcallInfo aCallInfo1, final CcallId aVoipCallId2, final CcallInfo aCallInfo2)
	{
		m_Handler.post(() ->
		{
			// On hold counts as active here, so time spent on hold is included in the logged
			// duration.
			onCallState(false, true, aVoipCallId1, aCallInfo1, aVoipCallId2);
			showActiveCallNotification(aCallInfo1, R.string.active_view_call_state_onhold);
		});
		toView(v -> v.setCallOnHold(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2));
	}

	@Override
	public void setCallActive(final CcallId aVoipCallId1, final CcallInfo aCallInfo1, final CcallId aVoipCallId2, final CcallInfo aCallInfo2)
	{
		m_Handler.post(() ->
		{
			onCallState(false, true, aVoipCallId1, aCallInfo1, aVoipCallId2);
			showActiveCallNotification(aCallInfo1, R.string.active_view_call_state_on_call);
		});
		toView(v -> v.setCallActive(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2));
	}

	@Override
	public void setCallTransfer(final CcallId aVoipCallId1, final CcallInfo aCallInfo1, final CcallId aVoipCallId2, final CcallInfo aCallInfo2)
	{
		// Transfer states count as active, so they start the duration if the call has none yet.
		m_Handler.post(() -> onCallState(false, true, aVoipCallId1, aCallInfo1, aVoipCallId2));
		toView(v -> v.setCallTransfer(aVoipCallId1, aCallInfo1, aVoipCallId2, aCallInfo2));
	}

	@Override
	public void setCallTransferring(final CcallId aVoipCallId1, final CcallInfo aCallInfo1, final String aTransferTarget, final CcallId aVoipCallId2,
			final CcallInfo aCallInfo2)
	{
		m_Handler.post(() -> onCallState(false, true, aVoipCallId1, aCallInfo1, aVoipCallId2));
		toView(v -> v.setCallTransferring(aVoipCallId1, aCallInfo1, aTransferTarget, aVoipCallId2, aCallInfo2));
	}

	@Override
	public void setCallStatus(final Object aVoipCall1, final int naCallStatus)
	{
		toView(v -> v.setCallStatus(aVoipCall1, naCallStatus));
	}

	@Override
	public void setCallFailed(final CcallId aCallId, final CcallInfo aCallInfo, final int naFailReason, final int naFailCode)
	{
		// Only the failed call is ended. An incoming call that fails before it was ever active is
		// logged as missed.
		m_Handler.post(() -> endCall(aCallId));
		toView(v -> v.setCallFailed(aCallId, aCallInfo, naFailReason, naFailCode));
	}

	@Override
	public void setCallFailed2(final CcallId aCallId, final CcallInfo aCallInfo, final int naFailReason, final int naFailCode)
	{
		m_Handler.post(() -> endCall(aCallId));
		toView(v -> v.setCallFailed2(aCallId, aCallInfo, naFailReason, naFailCode));
	}

	@Override
	public void setNoMediaError(final CcallId aCallId, final CcallInfo aCallInfo)
	{
		toView(v -> v.setNoMediaError(aCallId, aCallInfo));
	}

	@Override
	public void setMediaRtcpStats(final CcallId aCallId, final CrtcpStats aRtcpStats)
	{
		toView(v -> v.setMediaRtcpStats(aCallId, aRtcpStats));
	}

	@Override
	public void dialCellPhoneCall(final String psNumber)
	{
		// Cell phone commands are posted so that they run on the main thread rather than on the
		// engine thread that asked for them.
		m_Handler.post(() -> CcellPhone.makeCall(psNumber));
	}

	@Override
	public void answerCellPhoneCall()
	{
		m_Handler.post(() -> CcellPhone.answerCall());
	}

	@Override
	public void endCellPhoneCall()
	{
		m_Handler.post(() -> m_Service.dropCall());
	}

	@Override
	public boolean isInForeground()
	{
		// Answered directly on the calling engine thread, not posted.
		return VisibilityHandler.isUniPhoneInForeground();
	}

	@Override
	public void keepInForeground(boolean pbMakeTask)
	{
		m_Handler.post(() -> m_VisibilityHandler.bringUniPhoneToForeground(true));
	}

	/**
	 * Blocks the calling engine thread until the user has chosen; never call it on the main
	 * thread. The service takes the number first.
	 */
	@Override
	public int queryDialingLine(String psDestinationName, String psDestinationNumber)
	{
		return m_Service.queryDialingLine(psDestinationNumber, psDestinationName);
	}

	@Override
	public void onSignalLevels(final Crssi aRssi, final CcellPhoneSignal aCellPhoneSignal)
	{
		toView(v -> v.onSignalLevels(aRssi, aCellPhoneSignal));
	}

	@Override
	public void setWlanIp(final String psWlanIp)
	{
		toView(v -> v.setWlanIp(psWlanIp));
	}

	@Override
	public void setCallsIdle(final boolean baVoipCall1, final boolean baVoipCall2)
	{
		m_Handler.post(() ->
		{
			// An empty list matches no tracked id, so every tracked call is ended and logged.
			endCallsExcept(new ArrayList<CcallId>());
			stopRinging();
			// Only calls that turned the route on turn it off; the idle report at the start has none.
			if (m_Service.getAudioManager().isVoipSpeakerRouteEnabled())
			{
				m_Service.getAudioManager().disableVoipSpeakerRoute(true);
			}
			// With no command set, the headset button no longer answers or ends a call.
			m_Service.setHeadsetCommand(null);
			ScreenController.getInstance().disable();
			NotificationUtilities.cancelNotification(m_Service, UiUtilities.CALL_ACTIVE_NOTIFICATION_ID);
			// The app is returned to its earlier visibility after the call indicator is gone.
			m_VisibilityHandler.sendUniPhoneToBackgroundAccordingPreviousVisibilityState();
		});
		toView(v -> v.setCallsIdle(baVoipCall1, baVoipCall2));
	}

	@Override
	public void setCallPreDial(final boolean baVoipCall1, final CcallInfo aVoipCallInfo1)
	{
		toView(v -> v.setCallPreDial(baVoipCall1, aVoipCallInfo1));
	}

	@Override
	public void enableHandover(final boolean baVoipPhoneLoggedIn, final boolean baVoipCallIdle)
	{
		toView(v -> v.enableHandover(baVoipPhoneLoggedIn, baVoipCallIdle));
	}

	@Override
	public void setHandoverInitiated(final boolean baOn)
	{
		toView(v -> v.setHandoverInitiated(baOn));
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig)
	{
		toView(v -> v.onConfigurationChanged(newConfig));
	}

	/**
	 * Audio state, volume, loudspeaker and mute events only reach the view. The handler keeps no
	 * state for them.
	 */
	@Override
	public void setAudioState(final int naAudioState)
	{
		toView(v -> v.setAudioState(naAudioState));
	}

	@Override
	public void onVolumeEvent()
	{
		toView(v -> v.onVolumeEvent());
	}

	@Override
	public void onLoudSpeakerEvent()
	{
		toView(v -> v.onLoudSpeakerEvent());
	}

	@Override
	public void onMicMuteEvent()
	{
		toView(v -> v.onMicMuteEvent());
	}
}
