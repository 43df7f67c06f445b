package nosloggingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for NOS's customer logging server (ALM MobileAppLogging), which can't be had; NOS_Log reaches it
 * at the setting settings_logging_server (Csettings.getLoggingServer, http://127.0.0.1 unless set). It listens
 * on 127.0.0.1, port 80 unless the first argument names another, and serves /ALM/api/MobileAppLogging on its
 * own thread:
 * - GET (os, device, app in the query) answers the log settings, {"LogLevel": n}; n is 1 unless the second
 *   argument names another.
 * - POST takes the log entries as a JSON array, prints it and keeps it (getEntries()).
 * Start it with `java -cp target/classes nosloggingserver.NosLoggingServer [port] [log level]`.
 */
public class NosLoggingServer
{
	private static final String PATH = "/ALM/api/MobileAppLogging";

	private final HttpServer m_Server;
	private final int m_nLogLevel;
	private final List<String> m_SettingsQueries = new ArrayList<String>();
	private final List<String> m_Entries = new ArrayList<String>();

	/**
	 * @param naPort the port on 127.0.0.1, 0 for any free one
	 */
	public NosLoggingServer(int naPort, int naLogLevel) throws IOException
	{
		m_nLogLevel = naLogLevel;
		m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", naPort), 0);
		m_Server.createContext(PATH, this::handle);
	}

	public void start()
	{
		m_Server.start();
	}

	public void stop()
	{
		m_Server.stop(0);
	}

	/**
	 * The address for settings_logging_server: http://127.0.0.1:port.
	 */
	public String getAddress()
	{
		return "http://127.0.0.1:" + m_Server.getAddress().getPort();
	}

	/**
	 * The query strings of the settings requests so far.
	 */
	public synchronized List<String> getSettingsQueries()
	{
		return new ArrayList<String>(m_SettingsQueries);
	}

	/**
	 * The posted log entries so far, one JSON array a post.
	 */
	public synchronized List<String> getEntries()
	{
		return new ArrayList<String>(m_Entries);
	}

	private void handle(HttpExchange aExchange) throws IOException
	{
		String sReply = "";
		if ("GET".equals(aExchange.getRequestMethod()))
		{
			synchronized (this)
			{
				m_SettingsQueries.add(aExchange.getRequestURI().getQuery());
			}
			System.out.println("NOS logging server: settings for " + aExchange.getRequestURI().getQuery());
			sReply = "{\"LogLevel\": " + m_nLogLevel + "}";
		}
		else
		{
			String sBody = read(aExchange.getRequestBody());
			synchronized (this)
			{
				m_Entries.add(sBody);
			}
			System.out.println("NOS logging server: entries " + sBody);
		}
		byte[] reply = sReply.getBytes(StandardCharsets.UTF_8);
		aExchange.getResponseHeaders().set("Content-Type", "application/json");
		aExchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = aExchange.getResponseBody())
		{
			out.write(reply);
		}
	}

	private static String read(InputStream aIn) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = aIn.read(buffer)) > 0;)
		{
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	public static void main(String[] saArgs) throws IOException
	{
		int nPort = saArgs.length > 0 ? Integer.parseInt(saArgs[0]) : 80;
		NosLoggingServer server = new NosLoggingServer(nPort, saArgs.length > 1 ? Integer.parseInt(saArgs[1]) : 1);
		server.start();
		System.out.println("NOS logging server on " + server.getAddress());
	}
}
