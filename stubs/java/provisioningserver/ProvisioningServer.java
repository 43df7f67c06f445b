package provisioningserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the provisioning servers, which can't be had, with their SMS gateway: Ixsarix's (REST v2 under
 * /provisioning_fe/rest/v2/client/), Elisa's and Polkomtel's (REST v3). It listens on 127.0.0.1 only and answers
 * the calls Ixsarix_Provisioning, Elisa_Provisioning and Polkomtel_Provisioning make with an XML document holding
 * an operationCode, under these plain rules:
 * - GET activate/{number}: numbers beginning with 9 are foreign (3). Any other number is sent a new 6-digit code,
 *   good for 10 minutes and one registration (1). The SMS comes from SMS_SENDER; "sending" it prints it, appends
 *   "{number} {code}" to the outbox file and keeps it for getSentCode.
 * - GET register/{number}/{MD5 of the code, hex}: without a good code for the number, or past its time, 7
 *   (expired); a hash of another code, 6 (incorrect); else 1 with the user and service profile of the number's SIP
 *   account: user and authentication user the number, a password made at its first registration and kept, proxy
 *   127.0.0.1 at the SIP port given, UDP.
 * - REST v3 (Elisa_Provisioning under V3_PATH, Polkomtel_Provisioning under V3_PATH_POLKOMTEL), on the same
 *   codes and accounts. Its hash is the MD5 (hex) of the Base64 of the code followed by the challenge; the
 *   register calls carry more path parts (the client's name, OS, model and id), which are not read.
 *   - GET activate/{number}: foreign numbers (3) as above; a blocked number (6); else a code is sent as above, from
 *     SMS_SENDER_V3, with a new challenge (1, <challenge>).
 *   - GET activate/register/{number}/{hash}: the hash of the code sent, within its time, and that challenge gives
 *     1 with the profile, and the code becomes the account's code: a device that activated the number before
 *     fails its next re-validation. Any other hash, 5; the third in a row blocks the number (7 on this call from
 *     then on, and 6 on activate).
 *   - GET challenge/{number}: a number with an account gets a new challenge (1), else 3 (account gone).
 *   - GET register/{number}/{hash}: the hash of the account's code and its last challenge gives 1 with the
 *     profile, any other 5.
 *   - While the account database is down (setDatabaseDown) both register calls answer 4.
 *   - While in maintenance (setMaintenance) both register calls answer HTTP 503 (service unavailable), with no
 *     document; the other calls are answered as usual.
 *   - The profile: a hashcode (MD5 of the rest, so unchanged while the account is), re-validation every 60 minutes,
 *     5 after a failure, blocked after 3 failures, and the number's SIP account: user and authentication user the
 *     number, its password as above, proxy 127.0.0.1 (the app's SIP port), UDP, no SRTP, DTMF out of band.
 *   - removeAccount(number) deletes a number's account, as its operator does.
 * - Any other request: HTTP 404.
 * Another protocol goes in as one more context in the constructor, on the same codes and accounts.
 */
public class ProvisioningServer
{
	public static final String SMS_SENDER = "Ixsarix";
	public static final String SMS_SENDER_V3 = "80011";
	public static final String V2_PATH = "/provisioning_fe/rest/v2/client/";
	public static final String V3_PATH = "/provisioning_fe/rest/v3/client/";
	public static final String V3_PATH_POLKOMTEL = "/prov_fe/rest/v3/client/";

	private static final int RESPONSE_OK = 1;
	private static final int RESPONSE_CUSTOMER_DOES_NOT_EXIST = 3;
	private static final int RESPONSE_INCORRECT_CODE = 6;
	private static final int RESPONSE_CODE_EXPIRED = 7;
	private static final int RESPONSE_V3_DB_CONNECTION_FAILED = 4;
	private static final int RESPONSE_V3_AUTHENTICATION_FAILED = 5;
	private static final int RESPONSE_V3_NUMBER_BLOCKED = 6;
	private static final int RESPONSE_V3_TOO_MANY_WRONG_CODES = 7;
	private static final int WRONG_CODES_TO_BLOCK = 3;
	private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

	private final HttpServer m_Server;
	private final int m_nSipPort;
	private final File m_Outbox;
	private final SecureRandom m_Random = new SecureRandom();
	/** The codes sent and not used yet, and when, by number. */
	private final Map<String, String> m_Codes = new HashMap<String, String>();
	private final Map<String, Long> m_CodeTimes = new HashMap<String, Long>();
	/** The SIP passwords, by number. */
	private final Map<String, String> m_Accounts = new HashMap<String, String>();
	/** REST v3: the last challenge, the account's code, the wrong codes in a row and the blocked ones, by number. */
	private final Map<String, String> m_Challenges = new HashMap<String, String>();
	private final Map<String, String> m_AccountCodes = new HashMap<String, String>();
	private final Map<String, Integer> m_WrongCodes = new HashMap<String, Integer>();
	private final Set<String> m_Blocked = new HashSet<String>();
	private boolean m_bDatabaseDown = false;
	private boolean m_bMaintenance = false;

	/**
	 * @param naPort the port on 127.0.0.1, 0 for any free one
	 * @param naSipPort the SIP proxy port the accounts get
	 * @param aOutbox where the sent SMS are appended, or null
	 */
	public ProvisioningServer(int naPort, int naSipPort, File aOutbox) throws IOException
	{
		m_nSipPort = naSipPort;
		m_Outbox = aOutbox;
		m_Server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), naPort), 0);
		m_Server.createContext(V2_PATH, this::handleV2);
		m_Server.createContext(V3_PATH, this::handleV3);
		m_Server.createContext(V3_PATH_POLKOMTEL, this::handleV3);
	}

	public void start()
	{
		m_Server.start();
	}

	public void stop()
	{
		m_Server.stop(0);
	}

	public int getPort()
	{
		return m_Server.getAddress().getPort();
	}

	/** The address the app's provisioning server setting takes. */
	public String getAddress()
	{
		return "http://127.0.0.1:" + getPort();
	}

	/** The last code sent to the number and not used yet, or null. */
	public synchronized String getSentCode(String saNumber)
	{
		return m_Codes.get(saNumber);
	}

	private void handleV2(HttpExchange aExchange) throws IOException
	{
		String[] saParts = aExchange.getRequestURI().getPath().substring(V2_PATH.length()).split("/");
		if (saParts.length == 2 && saParts[0].equals("activate"))
		{
			reply(aExchange, 200, "<response><operationCode>" + activate(saParts[1], SMS_SENDER) + "</operationCode></response>");
		}
		else if (saParts.length == 3 && saParts[0].equals("register"))
		{
			int nResult = checkCode(saParts[1], saParts[2]);
			reply(aExchange, 200, "<response><operationCode>" + nResult + "</operationCode>"
				+ (nResult == RESPONSE_OK ? profiles(saParts[1]) : "") + "</response>");
		}
		else
		{
			reply(aExchange, 404, "");
		}
	}

	/** Deletes the number's account. */
	public synchronized void removeAccount(String saNumber)
	{
		m_Accounts.remove(saNumber);
		m_AccountCodes.remove(saNumber);
	}

	/** While down, the REST v3 register calls fail with 4. */
	public synchronized void setDatabaseDown(boolean baDown)
	{
		m_bDatabaseDown = baDown;
	}

	/** While in maintenance, the REST v3 register calls answer HTTP 503. */
	public synchronized void setMaintenance(boolean baMaintenance)
	{
		m_bMaintenance = baMaintenance;
	}

	private void handleV3(HttpExchange aExchange) throws IOException
	{
		String sPath = aExchange.getRequestURI().getPath();
		String[] saParts = sPath.substring(aExchange.getHttpContext().getPath().length()).split("/");
		String sReply;
		synchronized (this)
		{
			if (saParts.length == 2 && saParts[0].equals("activate"))
			{
				int nResult = m_Blocked.contains(saParts[1]) ? RESPONSE_V3_NUMBER_BLOCKED : activate(saParts[1], SMS_SENDER_V3);
				sReply = nResult == RESPONSE_OK ? challenge(saParts[1]) : "";
				sReply = "<operationCode>" + nResult + "</operationCode>" + sReply;
			}
			else if (saParts.length >= 4 && saParts[0].equals("activate") && saParts[1].equals("register"))
			{
				sReply = registerV3(saParts[2], saParts[3], true);
			}
			else if (saParts.length == 2 && saParts[0].equals("challenge"))
			{
				boolean bKnown = m_Accounts.containsKey(saParts[1]);
				sReply = "<operationCode>" + (bKnown ? RESPONSE_OK : RESPONSE_CUSTOMER_DOES_NOT_EXIST) + "</operationCode>"
					+ (bKnown ? challenge(saParts[1]) : "");
			}
			else if (saParts.length >= 3 && saParts[0].equals("register"))
			{
				sReply = registerV3(saParts[1], saParts[2], false);
			}
			else
			{
				reply(aExchange, 404, "");
				return;
			}
		}
		reply(aExchange, sReply == null ? 503 : 200, sReply == null ? "" : "<response>" + sReply + "</response>");
	}

	private String challenge(String saNumber)
	{
		String sChallenge = Long.toHexString(m_Random.nextLong());
		m_Challenges.put(saNumber, sChallenge);
		return "<challenge>" + sChallenge + "</challenge>";
	}

	/** An activation's or a re-validation's register: its result code, with the profile on success; null in maintenance. */
	private String registerV3(String saNumber, String saHash, boolean baActivate)
	{
		if (m_bMaintenance)
		{
			return null;
		}
		String sCode = baActivate ? m_Codes.get(saNumber) : m_AccountCodes.get(saNumber);
		boolean bGood = sCode != null && m_Challenges.containsKey(saNumber)
			&& md5Hex(Base64.getEncoder().encodeToString((sCode + m_Challenges.get(saNumber)).getBytes(StandardCharsets.UTF_8))).equalsIgnoreCase(saHash)
			&& (!baActivate || System.currentTimeMillis() - m_CodeTimes.get(saNumber) <= CODE_LIFETIME_MS);
		int nResult = RESPONSE_OK;
		if (m_bDatabaseDown)
		{
			nResult = RESPONSE_V3_DB_CONNECTION_FAILED;
		}
		else if (baActivate && m_Blocked.contains(saNumber))
		{
			nResult = RESPONSE_V3_TOO_MANY_WRONG_CODES;
		}
		else if (bGood && baActivate)
		{
			m_Codes.remove(saNumber);
			m_AccountCodes.put(saNumber, sCode);
			m_WrongCodes.remove(saNumber);
		}
		else if (!bGood && baActivate && m_WrongCodes.merge(saNumber, 1, Integer::sum) >= WRONG_CODES_TO_BLOCK)
		{
			m_Blocked.add(saNumber);
			nResult = RESPONSE_V3_TOO_MANY_WRONG_CODES;
		}
		else if (!bGood)
		{
			nResult = RESPONSE_V3_AUTHENTICATION_FAILED;
		}
		return "<operationCode>" + nResult + "</operationCode>" + (nResult == RESPONSE_OK ? profileV3(saNumber) : "");
	}

	private String profileV3(String saNumber)
	{
		String sProfile = "<registration_period>60</registration_period><registration_retry_period>5</registration_retry_period>"
			+ "<registration_deactivate_failed_attempts>3</registration_deactivate_failed_attempts>"
			+ "<useraccount><sip_username>" + saNumber + "</sip_username><sip_password>" + password(saNumber)
			+ "</sip_password><sip_authentication_user>" + saNumber + "</sip_authentication_user></useraccount>"
			+ "<serviceprofile><sip_proxy>127.0.0.1</sip_proxy><sip_outbound_proxy></sip_outbound_proxy>"
			+ "<sip_expiry_time>3600</sip_expiry_time><sip_transport_type>UDP</sip_transport_type>"
			+ "<srtp_enabled>NO</srtp_enabled><dtmf_mode>RTP_OUT-OF-BAND</dtmf_mode></serviceprofile>";
		return "<hashcode>" + md5Hex(sProfile) + "</hashcode>" + sProfile;
	}

	/** Sends a new code to a customer's number. */
	protected synchronized int activate(String saNumber, String saSender)
	{
		if (saNumber.startsWith("9"))
		{
			return RESPONSE_CUSTOMER_DOES_NOT_EXIST;
		}
		String sCode = String.format("%06d", m_Random.nextInt(1000000));
		m_Codes.put(saNumber, sCode);
		m_CodeTimes.put(saNumber, System.currentTimeMillis());
		System.out.println("SMS from " + saSender + " to " + saNumber + ": " + sCode);
		if (m_Outbox != null)
		{
			try (Writer out = new FileWriter(m_Outbox, true))
			{
				out.write(saNumber + " " + sCode + "\n");
			}
			catch (IOException e)
			{
				System.out.println("cannot write " + m_Outbox + ": " + e);
			}
		}
		return RESPONSE_OK;
	}

	/** Checks the hash of the number's code; a good code is used up. */
	protected synchronized int checkCode(String saNumber, String saHash)
	{
		String sCode = m_Codes.get(saNumber);
		if (sCode == null || System.currentTimeMillis() - m_CodeTimes.get(saNumber) > CODE_LIFETIME_MS)
		{
			return RESPONSE_CODE_EXPIRED;
		}
		if (!md5Hex(sCode).equalsIgnoreCase(saHash))
		{
			return RESPONSE_INCORRECT_CODE;
		}
		m_Codes.remove(saNumber);
		return RESPONSE_OK;
	}

	/** The number's SIP account, made at its first registration. */
	protected synchronized String profiles(String saNumber)
	{
		return "<userprofile><sip_username>" + saNumber + "</sip_username><sip_password>" + password(saNumber)
			+ "</sip_password><sip_authentication_user>" + saNumber + "</sip_authentication_user>"
			+ "<sip_allow_3g>true</sip_allow_3g></userprofile>"
			+ "<serviceprofile><sip_proxy>127.0.0.1</sip_proxy><sip_proxy_port>" + m_nSipPort + "</sip_proxy_port>"
			+ "<sip_outbound_proxy></sip_outbound_proxy><sip_expire_time>3600</sip_expire_time>"
			+ "<sip_transport_type_udp>true</sip_transport_type_udp><sip_transport_type_tls>false</sip_transport_type_tls>"
			+ "<sip_transport_type_srtp>false</sip_transport_type_srtp></serviceprofile>";
	}

	private String password(String saNumber)
	{
		String sPassword = m_Accounts.get(saNumber);
		if (sPassword == null)
		{
			sPassword = Long.toString(m_Random.nextLong() & Long.MAX_VALUE, 36);
			m_Accounts.put(saNumber, sPassword);
		}
		return sPassword;
	}

	public static String md5Hex(String saText)
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(saText.getBytes(StandardCharsets.UTF_8)))
			{
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}

	protected static void reply(HttpExchange aExchange, int naStatus, String saBody) throws IOException
	{
		byte[] body = saBody.isEmpty() ? new byte[0]
			: ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + saBody).getBytes(StandardCharsets.UTF_8);
		aExchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		aExchange.sendResponseHeaders(naStatus, body.length == 0 ? -1 : body.length);
		try (OutputStream out = aExchange.getResponseBody())
		{
			out.write(body);
		}
	}

	/**
	 * Arguments: [port, 80 by default as the app's setting ships] [SIP port, 5060] [outbox file,
	 * target/provisioning_sms.txt].
	 */
	public static void main(String[] args) throws IOException
	{
		int nPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		int nSipPort = args.length > 1 ? Integer.parseInt(args[1]) : 5060;
		File outbox = new File(args.length > 2 ? args[2] : "target/provisioning_sms.txt");
		ProvisioningServer server = new ProvisioningServer(nPort, nSipPort, outbox);
		server.start();
		System.out.println("Provisioning server on " + server.getAddress() + " (" + V2_PATH + ", " + V3_PATH + ", "
			+ V3_PATH_POLKOMTEL + "), SMS to " + outbox);
	}
}
