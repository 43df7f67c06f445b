package uniphoneengine;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.jni.Ccontacts;
import com.ixsarix.uniphone.jni.CnetworkManager;
import com.ixsarix.uniphone.jni.CphoneView;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.PhoneViewInterface;
import com.ixsarix.uniphone.wizard.provisioning.ProvisioningWizard;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.CcellPhoneCallId;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the native SIP engine libUniphoneEngine, which can't be had. stubs/engine/uniphone_engine.c
 * implements the app's native methods and hands each one to the static method of the same name here. There is
 * no SIP server; the engine follows these plain rules:
 * - The VoIP line registers when VoIP and login are enabled (enableVoip, loginVoip), login is allowed
 *   (Csettings.getAllowedToLogin), SIP over mobile data is allowed when that is the connection (Csettings.isPppEnabled)
 *   and the account has a proxy and a user name; such an account is always
 *   accepted. Without a proxy or user name it fails with 0x80000002 (the app's account dialog), when login is
 *   not allowed with 0x80000001. Logging out of a registered line reports setVoipRegistrationFailed(0, 2).
 *   A NOS account has a ZON user URL (Csettings.getZonUserUrl) in place of the proxy.
 *   enableVoip also stores the VoIP switch (Csettings.setVoipEnabled), which the app reads back. phoneInitialize
 *   on a running engine re-reads the stored account and logs it in as Csettings.isVoipLoginEnabled says.
 * - While registered it listens on UDP 127.0.0.1 at Csettings.getSipPort(). A datagram starting with
 *   "INVITE sip:" with a line From: "Name" &lt;sip:number@host&gt; is an incoming call; one starting with "BYE"
 *   is the far end hanging up the newest call.
 * - SOS numbers, and any number while the VoIP line is down and Csettings.isCellDialEnabled, go to the cell
 *   network through CcellPhone.makeCall. Any other dialled call goes dialing, ringing, active, 300 ms apart,
 *   and fails with 0x80000003 when there is no line (not registered, and no calling without registration).
 *   Each VoIP call dialled reads "Hide my number" (Csettings.isCallerIdDeliveryBlocked), and its log line says
 *   whether the own number is withheld.
 * - At most two VoIP calls: a second one (dialled or incoming) comes only while the first is active or on
 *   hold, and the other call goes on hold when one becomes active. A cell call that starts holds the VoIP call;
 *   switching VoIP off ends the VoIP calls.
 * - State goes out through CphoneView's callbacks from the engine's own thread; refreshCallState sends the
 *   whole state synchronously on the calling thread.
 * - RPN validation: a line that registers for an account with a Tele2 MSISDN (Csettings.getTele2Msisdn) but no
 *   Tele2 password yet is validated first. The engine's thread asks for the code through CphoneView.rpnValidate
 *   and waits for it; the right code is the MSISDN's last four digits. It becomes the Tele2 password and
 *   rpnValidationSucceeded(true) is reported; a wrong code is reported with rpnValidationSucceeded(false) and
 *   asked for again.
 * - Provisioning (ProvisioningWizard, the Tele2 variants): each request is answered one step later, the results
 *   through ProvisioningWizard.soapGenericResponse unless said. start(MSISDN) sends the MSISDN's last eight digits
 *   as the SMS code (printed, as an SMS from Tele2) and answers 251; an MSISDN ending in 9 is no customer's (553),
 *   and one ending in 8 is a customer who has not paid: its registerProduct does all that is said below but
 *   answers 201 ("provisioned but not paid") in place of 256.
 *   registerProduct with that code answers 252, writes the account through Csettings (the client id, the MSISDN
 *   with a new Tele2 password; SIP user and authentication user the MSISDN, that password, proxy 127.0.0.1),
 *   reports it through reportSettings, answers 256 through soapGetSettingsResponse and logs the line in with it
 *   as enableVoip(Csettings.isVoipEnabled, isVoipLoginEnabled) does. unregisterDevice and terminateProduct with
 *   that code clear the account and answer 254 and 255. Another code gets 554.
 * - Version gate: while the Java system property uniphone.engine.minAppVersion is set, registerProduct given an
 *   app version lower than it (compared as ProvisioningWizard.currentVersionGreater does) answers 351 ("client
 *   version too low") instead of registering. Without it any version is taken.
 */
public class Engine
{
	private static final String LOG_TAG = "UniphoneEngine";

	private static final int RESULT_OK = 0;
	private static final int RESULT_ACCESS_ERROR = 0x80000001;
	private static final int RESULT_ACCOUNT_ERROR = 0x80000002;
	private static final int RESULT_CALL_FAILURE = 0x80000003;
	/**
	 * Details of the registration results: registered, failed, not logged in (2 is "logged out" to the app).
	 */
	private static final int DETAIL_REGISTERED = 0;
	private static final int DETAIL_FAILED = 1;
	private static final int DETAIL_LOGGED_OUT = 2;

	private static final int DIALING = 0;
	private static final int RINGING = 1;
	private static final int INCOMING = 2;
	private static final int ACTIVE = 3;
	private static final int ON_HOLD = 4;
	private static final int STEP_MS = 300;

	private static final Pattern FROM = Pattern.compile("^From:\\s*(?:\"([^\"]*)\")?\\s*<sip:([^@>]+)@", Pattern.MULTILINE);

	private static final ScheduledExecutorService s_Executor = Executors.newSingleThreadScheduledExecutor(aTask ->
	{
		Thread thread = new Thread(aTask, LOG_TAG);
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * The VoIP calls, oldest first.
	 */
	private static final List<Call> s_Calls = new ArrayList<Call>();
	private static int s_nLastCallId = 0;
	private static boolean s_bInitialized = false;
	private static boolean s_bVoipEnabled = false;
	private static boolean s_bLogin = false;
	private static volatile boolean s_bRegistered = false;
	private static volatile boolean s_bCellReady = false;
	private static int s_nResult = RESULT_OK;
	private static int s_nDetail = DETAIL_LOGGED_OUT;
	private static DatagramSocket s_Socket = null;

	private static class Call
	{
		final CcallId m_Id = new CcallId(++s_nLastCallId, true);
		final String m_sNumber;
		final String m_sName;
		int m_nState;
		/**
		 * When the call became active; 0 while it never was.
		 */
		long m_lActiveSince = 0;

		Call(int naState, String saNumber, String saName)
		{
			m_nState = naState;
			m_sNumber = saNumber;
			m_sName = saName;
		}

		CcallInfo info()
		{
			return new CcallInfo(m_sNumber, m_sName, m_lActiveSince == 0 ? 0 : (int)((System.currentTimeMillis() - m_lActiveSince) / 1000));
		}

		boolean isEstablished()
		{
			return m_nState == ACTIVE || m_nState == ON_HOLD;
		}

		void setActive()
		{
			m_nState = ACTIVE;
			if (m_lActiveSince == 0)
			{
				m_lActiveSince = System.currentTimeMillis();
			}
		}
	}

	// ---------------------------------------------------------------- jni.Cphone: line

	public static void phoneInitialize()
	{
		post(Engine::initialize, 0);
	}

	public static void phoneUninitialize()
	{
		post(Engine::uninitialize, 0);
	}

	public static void enableVoip(boolean baEnable, boolean baLogin)
	{
		UniPhoneLog.d(LOG_TAG, "enableVoip(" + baEnable + ", " + baLogin + ")");
		Csettings.setVoipEnabled(baEnable);
		post(() -> enable(baEnable, baLogin), 0);
	}

	public static void loginVoip()
	{
		post(() -> enable(s_bVoipEnabled, true), 0);
	}

	public static void verifyVoip()
	{
		post(() -> updateRegistration(false), 0);
	}

	/**
	 * Both meanings of the argument (SIP settings changed, or VCC only) re-read the whole account here.
	 */
	public static void reinitialize(boolean baSipSettingsChanged)
	{
		UniPhoneLog.d(LOG_TAG, "reinitialize(" + baSipSettingsChanged + ")");
		post(() -> updateRegistration(true), 0);
	}

	public static synchronized void refreshCallState()
	{
		reportLine();
		reportCalls();
	}

	public static boolean isVoipPhoneReady()
	{
		return s_bRegistered;
	}

	public static boolean isCellPhoneReady()
	{
		return s_bCellReady;
	}

	public static synchronized boolean hasVoipCall()
	{
		return !s_Calls.isEmpty();
	}

	public static boolean shallBeDialledWithCellPhone(String saNumber)
	{
		return CcellPhone.isSosNumber(saNumber) || (Csettings.isCellDialEnabled() && !s_bRegistered);
	}

	// ---------------------------------------------------------------- jni.Cphone: calls

	public static boolean dialNumber(String saNumber, String saName, boolean baViaCellPhone)
	{
		UniPhoneLog.d(LOG_TAG, "dialNumber " + saNumber + " via cell phone: " + baViaCellPhone);
		post(() -> dial(saNumber, saName, baViaCellPhone), 0);
		return true;
	}

	public static void endCall(CcallId aCallId)
	{
		post(() -> end(aCallId), 0);
	}

	public static void holdCall(CcallId aCallId)
	{
		post(() -> hold(aCallId), 0);
	}

	public static void resumeCall(CcallId aCallId)
	{
		post(() -> resume(aCallId), 0);
	}

	public static void answerCall(CcallId aCallId)
	{
		post(() -> answer(aCallId, false), 0);
	}

	public static void holdAndAnswerCall(CcallId aCallId)
	{
		post(() -> answer(aCallId, false), 0);
	}

	public static void releaseAndAnswerCall(CcallId aCallId)
	{
		post(() -> answer(aCallId, true), 0);
	}

	public static void rejectCall(CcallId aCallId)
	{
		post(() -> reject(aCallId), 0);
	}

	public static void switchCalls()
	{
		post(Engine::switchActiveAndHeld, 0);
	}

	/**
	 * 1 moves the active VoIP call to the cell network by dialling its number there; 2 (cell to VoIP) has no
	 * VoIP path in the stand-in, so only the progress is reported.
	 */
	public static void handover(int naDirection)
	{
		post(() -> handOver(naDirection), 0);
	}

	public static void muteMic(boolean baMute)
	{
		UniPhoneService.getInstance().getAudioManager().muteMic(baMute);
		post(CphoneView::onMicMuteEvent, 0);
	}

	public static boolean isMicMuted()
	{
		return UniPhoneService.getInstance().getAudioManager().isMicMuted();
	}

	public static void useLoudSpeaker(boolean baOn)
	{
		UniPhoneService.getInstance().getAudioManager().enableLoudSpeaker(baOn);
		post(CphoneView::onLoudSpeakerEvent, 0);
	}

	public static boolean isLoudSpeakerOn()
	{
		return UniPhoneService.getInstance().getAudioManager().isLoudSpeakerEnabled();
	}

	/**
	 * The digit goes on the active call, and is dropped without one.
	 */
	public static void sendDtmf(String saDigit)
	{
		post(() -> dtmf(saDigit), 0);
	}

	public static void playNotificationSound(CcallId aCallId)
	{
		final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
		post(tone::release, 300);
	}

	// ---------------------------------------------------------------- jni.CcellPhone

	public static void onCellPhoneCallState(CcellPhoneCallId aCellPhoneCallId, int naState)
	{
		post(() -> cellCallState(naState), 0);
	}

	public static void onCellPhoneLineState(int naLineState)
	{
		post(() -> cellLineState(naLineState == CcellPhone.eCellPhoneLineStateRegistered), 0);
	}

	// ---------------------------------------------------------------- wizard.provisioning.ProvisioningWizard

	private static final int TELE2_PROVISIONED_NOT_PAID = 201;
	private static final int TELE2_START_OK = 251;
	private static final int TELE2_REGISTER_PRODUCT_OK = 252;
	private static final int TELE2_UNREGISTER_DEVICE_OK = 254;
	private static final int TELE2_TERMINATE_PRODUCT_OK = 255;
	private static final int TELE2_GET_SETTINGS_OK = 256;
	private static final int TELE2_CLIENT_VERSION_TOO_LOW = 351;
	private static final int TELE2_CUSTOMER_DOES_NOT_EXIST = 553;
	private static final int TELE2_INVALID_SMS_CODE = 554;
	private static final String MIN_APP_VERSION_PROPERTY = "uniphone.engine.minAppVersion";

	/**
	 * The MSISDN the last start sent a code to, or null.
	 */
	private static String s_sTele2Msisdn = null;

	public static boolean start(String saPhoneNumber)
	{
		post(() ->
		{
			s_sTele2Msisdn = saPhoneNumber.endsWith("9") ? null : saPhoneNumber;
			if (s_sTele2Msisdn != null)
			{
				UniPhoneLog.i(LOG_TAG, "SMS from Tele2 to " + saPhoneNumber + ": " + tele2Code());
			}
			ProvisioningWizard.soapGenericResponse(s_sTele2Msisdn == null ? TELE2_CUSTOMER_DOES_NOT_EXIST : TELE2_START_OK);
		}, STEP_MS);
		return true;
	}

	public static boolean registerProduct(String saSmsCode, String saPlatformVersion, String saAppVersion, String saClientId)
	{
		post(() ->
		{
			String sMinAppVersion = System.getProperty(MIN_APP_VERSION_PROPERTY);
			if (sMinAppVersion != null && ProvisioningWizard.currentVersionGreater(sMinAppVersion, saAppVersion))
			{
				ProvisioningWizard.soapGenericResponse(TELE2_CLIENT_VERSION_TOO_LOW);
				return;
			}
			if (!tele2Code().equals(saSmsCode))
			{
				ProvisioningWizard.soapGenericResponse(TELE2_INVALID_SMS_CODE);
				return;
			}
			ProvisioningWizard.soapGenericResponse(TELE2_REGISTER_PRODUCT_OK);
			String sPassword = UUID.randomUUID().toString().substring(0, 8);
			// the MSISDN first: it is the Tele2 variants' key for the secure storage
			Csettings.setTele2ClientId(saClientId);
			Csettings.setTele2Msisdn(s_sTele2Msisdn);
			Csettings.setTele2Password(sPassword);
			Csettings.setSipUser(s_sTele2Msisdn);
			Csettings.setSipAuthenticationUser(s_sTele2Msisdn);
			Csettings.setSipPassword(sPassword);
			Csettings.setSipProxy("127.0.0.1");
			ProvisioningWizard.reportSettings("client id: " + saClientId + "\nSIP user: " + s_sTele2Msisdn + "\nSIP proxy: 127.0.0.1");
			ProvisioningWizard.soapGetSettingsResponse(s_sTele2Msisdn.endsWith("8") ? TELE2_PROVISIONED_NOT_PAID : TELE2_GET_SETTINGS_OK);
			enable(Csettings.isVoipEnabled(), Csettings.isVoipLoginEnabled());
		}, STEP_MS);
		return true;
	}

	public static boolean terminateProduct(String saProductId)
	{
		post(() -> removeTele2Account(saProductId, TELE2_TERMINATE_PRODUCT_OK), STEP_MS);
		return true;
	}

	public static boolean unregisterDevice(String saDeviceId)
	{
		post(() -> removeTele2Account(saDeviceId, TELE2_UNREGISTER_DEVICE_OK), STEP_MS);
		return true;
	}

	private static String tele2Code()
	{
		return s_sTele2Msisdn == null ? "" : s_sTele2Msisdn.substring(Math.max(0, s_sTele2Msisdn.length() - 8));
	}

	private static void removeTele2Account(String saSmsCode, int naResult)
	{
		boolean bGood = tele2Code().equals(saSmsCode);
		if (bGood)
		{
			Csettings.setSipProxy("");
			Csettings.setSipUser("");
			Csettings.setSipPassword("");
			Csettings.setTele2Password("");
			Csettings.setTele2Msisdn("");
		}
		ProvisioningWizard.soapGenericResponse(bGood ? naResult : TELE2_INVALID_SMS_CODE);
	}

	// ---------------------------------------------------------------- the engine's thread

	private static void post(Runnable aTask, long nlDelayMs)
	{
		s_Executor.schedule(() ->
		{
			try
			{
				aTask.run();
			}
			catch (RuntimeException e)
			{
				UniPhoneLog.e(LOG_TAG, "engine task failed: " + e);
			}
		}, nlDelayMs, TimeUnit.MILLISECONDS);
	}

	/**
	 * A second start while running only reports the line again.
	 */
	private static synchronized void initialize()
	{
		UniPhoneLog.d(LOG_TAG, "phoneInitialize, running already: " + s_bInitialized);
		if (!s_bInitialized)
		{
			s_bInitialized = true;
			s_bVoipEnabled = false;
			s_bLogin = false;
			s_nResult = RESULT_OK;
			s_nDetail = DETAIL_LOGGED_OUT;
		}
		else if (!Csettings.isSipSettingsEmpty())
		{
			// asked again while running (after provisioning): the stored account comes up as the service starts it
			s_bVoipEnabled = true;
			s_bLogin = Csettings.isVoipLoginEnabled();
			updateRegistration(true);
			return;
		}
		reportLine();
	}

	private static synchronized void uninitialize()
	{
		UniPhoneLog.d(LOG_TAG, "phoneUninitialize, running: " + s_bInitialized);
		if (s_bInitialized)
		{
			s_bInitialized = false;
			s_Calls.clear();
			s_bVoipEnabled = false;
			s_bLogin = false;
			closeSocket();
			s_bRegistered = false;
			s_nResult = RESULT_OK;
			s_nDetail = DETAIL_LOGGED_OUT;
			reportLine();
		}
	}

	/**
	 * Switching VoIP off takes the SIP stack down, and with it the VoIP calls.
	 */
	private static synchronized void enable(boolean baEnable, boolean baLogin)
	{
		boolean bEndCalls = !baEnable && !s_Calls.isEmpty();
		if (bEndCalls)
		{
			s_Calls.clear();
		}
		s_bVoipEnabled = baEnable;
		s_bLogin = baLogin;
		updateRegistration(true);
		if (bEndCalls)
		{
			reportCalls();
		}
	}

	/**
	 * Registers or unregisters the line as the rules say. Without baReport nothing is reported unless the
	 * outcome changed (verifyVoip).
	 */
	private static synchronized void updateRegistration(boolean baReport)
	{
		// SIP over mobile data only where the 3G setting allows it (CnetworkManager.enablePppConnection re-checks).
		boolean bLogin = s_bVoipEnabled && s_bLogin
			&& (CnetworkManager.getConnectionStatus() != CnetworkManager.CONNECTION_STATUS_MOBILE_DATA || Csettings.isPppEnabled());
		int nResult = RESULT_OK;
		if (bLogin && Csettings.isSipSettingsEmpty() && (Csettings.getZonUserUrl().isEmpty() || Csettings.getSipUserName().isEmpty()))
		{
			nResult = RESULT_ACCOUNT_ERROR;
		}
		else if (bLogin && !Csettings.getAllowedToLogin())
		{
			nResult = RESULT_ACCESS_ERROR;
		}
		boolean bRegistered = bLogin && nResult == RESULT_OK;
		boolean bLoggedOut = s_bRegistered && !bLogin;
		if (!baReport && bRegistered == s_bRegistered && nResult == s_nResult)
		{
			return;
		}

		closeSocket();
		s_bRegistered = bRegistered;
		s_nResult = nResult;
		s_nDetail = bRegistered ? DETAIL_REGISTERED : (nResult == RESULT_OK ? DETAIL_LOGGED_OUT : DETAIL_FAILED);
		UniPhoneLog.i(LOG_TAG, "VoIP line registered: " + bRegistered + ", result 0x" + Integer.toHexString(nResult));
		if (bRegistered)
		{
			openSocket();
			post(Engine::validateRpn, 0);
		}
		reportLine();
		if (nResult != RESULT_OK)
		{
			CphoneView.setVoipRegistrationFailed(nResult, DETAIL_FAILED);
			// The second report opens the app's account dialog; a refused login is no fault of the account.
			if (nResult == RESULT_ACCOUNT_ERROR)
			{
				CphoneView.setVoipRegistrationFailed2(nResult, DETAIL_FAILED);
			}
		}
		else if (bLoggedOut)
		{
			CphoneView.setVoipRegistrationFailed(RESULT_OK, DETAIL_LOGGED_OUT);
		}
	}

	private static void dial(String saNumber, String saName, boolean baViaCellPhone)
	{
		boolean bViaCellPhone = baViaCellPhone || shallBeDialledWithCellPhone(saNumber);
		if (!bViaCellPhone && s_bCellReady && Csettings.isQueryDialingLineEnabled())
		{
			// Blocks this thread (not holding the lock) until the user has chosen the line.
			int nLine = CphoneView.queryDialingLine(saName, saNumber);
			if (nLine != PhoneViewInterface.QUERY_DIALING_RESULT_PREFER_VOIPPHONE)
			{
				refreshCalls();
				if (nLine == PhoneViewInterface.QUERY_DIALING_RESULT_CANCEL_CALL)
				{
					return;
				}
				bViaCellPhone = true;
			}
		}
		if (bViaCellPhone)
		{
			CcellPhone.makeCall(saNumber);
		}
		else
		{
			dialVoip(saNumber, saName);
		}
	}

	private static synchronized void refreshCalls()
	{
		reportCalls();
	}

	private static synchronized void dialVoip(String saNumber, String saName)
	{
		String sName = Ccontacts.getContact(saNumber).getName();
		Call call = new Call(DIALING, saNumber, sName.isEmpty() ? saName : sName);
		Call other = s_Calls.isEmpty() ? null : s_Calls.get(0);
		if (!s_bRegistered && !(s_bVoipEnabled && Csettings.isVoipDialWithoutRegistrationEnabled()))
		{
			UniPhoneLog.i(LOG_TAG, "no VoIP line for " + saNumber);
			CphoneView.setCallFailed(call.m_Id, call.info(), RESULT_CALL_FAILURE, 0);
			CphoneView.setCallFailed2(call.m_Id, call.info(), RESULT_CALL_FAILURE, 0);
		}
		else if (s_Calls.size() == 2 || (other != null && !other.isEstablished()))
		{
			UniPhoneLog.i(LOG_TAG, "no room for another VoIP call to " + saNumber);
			reportCalls();
		}
		else
		{
			if (other != null && other.m_nState == ACTIVE)
			{
				other.m_nState = ON_HOLD;
			}
			UniPhoneLog.i(LOG_TAG, "VoIP call to " + saNumber + (Csettings.isCallerIdDeliveryBlocked() ? ", own number withheld" : ", own number shown"));
			s_Calls.add(call);
			reportCalls();
			post(() -> step(call, DIALING, RINGING), STEP_MS);
		}
	}

	/**
	 * The far end's progress on a dialled call, unless the call ended or changed meanwhile.
	 */
	private static synchronized void step(Call aCall, int naFrom, int naTo)
	{
		if (s_Calls.contains(aCall) && aCall.m_nState == naFrom)
		{
			if (naTo == ACTIVE)
			{
				aCall.setActive();
			}
			else
			{
				aCall.m_nState = naTo;
				post(() -> step(aCall, RINGING, ACTIVE), STEP_MS);
			}
			reportCalls();
		}
	}

	private static Call find(CcallId aCallId)
	{
		for (Call call : s_Calls)
		{
			if (call.m_Id.equals(aCallId))
			{
				return call;
			}
		}
		return null;
	}

	/**
	 * Without an id (the pre-dial view ends its call before it has one) the newest call ends.
	 */
	private static synchronized void end(CcallId aCallId)
	{
		Call call = find(aCallId);
		if (call == null && !s_Calls.isEmpty() && (aCallId == null || !aCallId.isInitialized()))
		{
			call = s_Calls.get(s_Calls.size() - 1);
		}
		s_Calls.remove(call);
		reportCalls();
	}

	private static synchronized void reject(CcallId aCallId)
	{
		s_Calls.remove(find(aCallId));
		reportCalls();
	}

	private static synchronized void hold(CcallId aCallId)
	{
		Call call = find(aCallId);
		if (call != null && call.m_nState == ACTIVE)
		{
			call.m_nState = ON_HOLD;
		}
		reportCalls();
	}

	private static synchronized void resume(CcallId aCallId)
	{
		Call call = find(aCallId);
		if (call != null && call.m_nState == ON_HOLD)
		{
			holdOthers(call);
			call.setActive();
		}
		reportCalls();
	}

	private static synchronized void answer(CcallId aIncomingCallId, boolean baReleaseOther)
	{
		Call call = find(aIncomingCallId);
		if (call != null && call.m_nState == INCOMING)
		{
			if (baReleaseOther)
			{
				s_Calls.clear();
				s_Calls.add(call);
			}
			holdOthers(call);
			call.setActive();
		}
		reportCalls();
	}

	private static void holdOthers(Call aCall)
	{
		for (Call other : s_Calls)
		{
			if (other != aCall && other.m_nState == ACTIVE)
			{
				other.m_nState = ON_HOLD;
			}
		}
	}

	private static synchronized void switchActiveAndHeld()
	{
		Call active = null;
		Call held = null;
		for (Call call : s_Calls)
		{
			if (call.m_nState == ACTIVE)
			{
				active = call;
			}
			else if (call.m_nState == ON_HOLD)
			{
				held = call;
			}
		}
		if (active != null && held != null)
		{
			active.m_nState = ON_HOLD;
			held.setActive();
		}
		reportCalls();
	}

	private static synchronized void handOver(int naDirection)
	{
		CphoneView.setHandoverInitiated(naDirection == 1);
		Call active = null;
		for (Call call : s_Calls)
		{
			if (call.m_nState == ACTIVE)
			{
				active = call;
			}
		}
		if (naDirection == 1 && active != null)
		{
			s_Calls.remove(active);
			CcellPhone.makeCall(active.m_sNumber);
			reportCalls();
		}
	}

	private static synchronized void dtmf(String saDigit)
	{
		for (Call call : s_Calls)
		{
			if (call.m_nState == ACTIVE)
			{
				UniPhoneLog.i(LOG_TAG, "DTMF " + saDigit + " sent on call " + call.m_Id.getCallId());
				return;
			}
		}
		UniPhoneLog.d(LOG_TAG, "DTMF " + saDigit + " dropped, no active call");
	}

	private static synchronized void cellCallState(int naState)
	{
		UniPhoneLog.d(LOG_TAG, "cell call state " + naState);
		// A cell call that is still ringing may be rejected: the VoIP call is held once the cell call is dialled
		// or answered, where the platform can hold it during a cell call.
		if ((naState == CcellPhone.eCellPhoneCallStateDialing || naState == CcellPhone.eCellPhoneCallStateActive)
			&& CcellPhone.isVoipCallOnHoldSupportedDuringCellCall())
		{
			boolean bHeld = false;
			for (Call call : s_Calls)
			{
				if (call.m_nState == ACTIVE)
				{
					call.m_nState = ON_HOLD;
					bHeld = true;
				}
			}
			if (bHeld)
			{
				reportCalls();
			}
		}
	}

	private static synchronized void cellLineState(boolean baRegistered)
	{
		s_bCellReady = baRegistered;
		reportLine();
	}

	/**
	 * Not synchronized: it blocks the engine's thread until the user has answered, not the app's calls.
	 */
	private static void validateRpn()
	{
		String sMsisdn = Csettings.getTele2Msisdn();
		String sCode = sMsisdn.substring(Math.max(0, sMsisdn.length() - 4));
		boolean bValid = sMsisdn.isEmpty() || !Csettings.getTele2Password().isEmpty();
		while (!bValid && s_bRegistered)
		{
			bValid = sCode.equals(CphoneView.rpnValidate());
			UniPhoneLog.i(LOG_TAG, "RPN validation succeeded: " + bValid);
			if (bValid)
			{
				Csettings.setTele2Password(sCode);
			}
			CphoneView.rpnValidationSucceeded(bValid);
		}
	}

	// ---------------------------------------------------------------- the SIP port

	private static void openSocket()
	{
		int nPort = Csettings.getSipPort();
		try
		{
			final DatagramSocket socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", nPort));
			s_Socket = socket;
			Thread listener = new Thread(() -> listen(socket), LOG_TAG + " SIP");
			listener.setDaemon(true);
			listener.start();
			UniPhoneLog.i(LOG_TAG, "listening on UDP 127.0.0.1:" + nPort);
		}
		catch (IOException e)
		{
			UniPhoneLog.e(LOG_TAG, "cannot listen on UDP 127.0.0.1:" + nPort + ": " + e);
		}
	}

	private static void closeSocket()
	{
		if (s_Socket != null)
		{
			s_Socket.close();
			s_Socket = null;
		}
	}

	private static void listen(DatagramSocket aSocket)
	{
		byte[] buffer = new byte[8192];
		try
		{
			while (true)
			{
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				aSocket.receive(packet);
				String sMessage = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
				post(() -> receive(aSocket, sMessage), 0);
			}
		}
		catch (IOException e)
		{
			UniPhoneLog.d(LOG_TAG, "SIP socket closed");
		}
	}

	private static synchronized void receive(DatagramSocket aSocket, String saMessage)
	{
		Matcher from = FROM.matcher(saMessage);
		Call other = s_Calls.isEmpty() ? null : s_Calls.get(0);
		if (aSocket != s_Socket)
		{
			UniPhoneLog.d(LOG_TAG, "message for a closed line dropped");
		}
		else if (saMessage.startsWith("INVITE sip:") && from.find())
		{
			String sNumber = from.group(2);
			String sName = from.group(1) == null || from.group(1).isEmpty() ? Ccontacts.getContact(sNumber).getName() : from.group(1);
			if (s_Calls.size() == 2 || (other != null && !other.isEstablished()))
			{
				UniPhoneLog.i(LOG_TAG, "busy, INVITE from " + sNumber + " dropped");
			}
			else
			{
				s_Calls.add(new Call(INCOMING, sNumber, sName));
				reportCalls();
			}
		}
		else if (saMessage.startsWith("BYE") && !s_Calls.isEmpty())
		{
			s_Calls.remove(s_Calls.size() - 1);
			reportCalls();
		}
		else
		{
			UniPhoneLog.d(LOG_TAG, "SIP message not understood: " + saMessage.split("\r?\n", 2)[0]);
		}
	}

	// ---------------------------------------------------------------- reports through CphoneView

	/**
	 * Readiness, registration and, while there is no call, the idle status.
	 */
	private static void reportLine()
	{
		CphoneView.setCellPhoneReady(s_bCellReady);
		CphoneView.setVoipPhoneReady(s_bRegistered);
		CphoneView.setVoipRegistrationStatus(s_nResult, s_nDetail);
		if (s_Calls.isEmpty())
		{
			CphoneView.setIdlePhoneStatus(s_bCellReady, s_bRegistered);
			if (s_bRegistered || s_bCellReady)
			{
				CphoneView.setInputModeDial(new CcallId());
			}
			else
			{
				CphoneView.setInputModeNotReady();
				CphoneView.setCallsNotReady();
			}
		}
	}

	/**
	 * The calls as the call views read them: the newest call decides the view, the other call rides along
	 * (incoming multi view, dialing with a held call, multi view, two held calls).
	 */
	private static void reportCalls()
	{
		if (s_Calls.isEmpty())
		{
			CphoneView.setCallsIdle(s_bCellReady, s_bRegistered);
			CphoneView.setInputModeDial(new CcallId());
			return;
		}
		Call newest = s_Calls.get(s_Calls.size() - 1);
		Call other = s_Calls.size() == 2 ? s_Calls.get(0) : null;
		CcallId otherId = other == null ? new CcallId() : other.m_Id;
		CcallInfo otherInfo = other == null ? new CcallInfo("", "", 0) : other.info();
		switch (newest.m_nState)
		{
		case DIALING:
			CphoneView.setCallDialing(newest.m_Id, newest.info(), otherId, otherInfo);
			CphoneView.setInputModeEnd(newest.m_Id, false);
			break;
		case RINGING:
			CphoneView.setCallRinging(newest.m_Id, newest.info(), otherId, otherInfo);
			CphoneView.setInputModeEnd(newest.m_Id, false);
			break;
		case INCOMING:
			// The active call in the third argument chooses the incoming multi view.
			CphoneView.setCallIncoming(newest.m_Id, newest.info(), otherId, otherInfo, new CcallId(), new CcallInfo("", "", 0));
			CphoneView.setInputModeAnswer(newest.m_Id, otherId, new CcallId());
			break;
		default:
			if (other != null && other.m_nState == ACTIVE)
			{
				CphoneView.setCallActive(other.m_Id, other.info(), newest.m_Id, newest.info());
				CphoneView.setInputModeEnd(other.m_Id, false);
			}
			else if (newest.m_nState == ACTIVE)
			{
				CphoneView.setCallActive(newest.m_Id, newest.info(), otherId, otherInfo);
				CphoneView.setInputModeEnd(newest.m_Id, false);
			}
			else
			{
				CphoneView.setCallOnHold(newest.m_Id, newest.info(), otherId, otherInfo);
				CphoneView.setInputModeSwap();
			}
			break;
		}
	}
}
