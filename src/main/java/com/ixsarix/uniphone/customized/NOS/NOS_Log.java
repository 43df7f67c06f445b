package com.ixsarix.uniphone.customized.NOS;

import android.content.Context;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.customized.ICustomerLoggingAPI;
import com.ixsarix.uniphone.jni.Csettings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds profile entries in memory until SendLogEntries clears them. The list has no locking, so
 * use it from one thread at a time.
 */
public class NOS_Log implements ICustomerLoggingAPI 
{
	private static final String LOG_TAG = "NOS_Log";

	// Default log level
	private int _logLevel = 0;
	protected List<NOS_LogEntry> _LogList  = new ArrayList<NOS_LogEntry>();
	
	/**
	 * Stores NOS Log API context
	 */
	protected Context _Context;
	
	/**
	 * Constructor for NOS Log
	 * @param context
	 */
	public NOS_Log(Context context) 
	{
		 _Context=context;
	}
	
	/**
	 * IN: get current log level
	 * OUT: N/A
	 * INOUT: N/A
	 * pre: N/A
	 * post: N/A
	 */
	@Override
	public int GetLogLevel() {
		return _logLevel;
	}

	/**
	 * IN: get number of log entries in queue
	 * OUT: N/A
	 * INOUT: N/A
	 * pre: N/A
	 * post: N/A
	 */
	@Override
	public int GetNumLogEntries() {
		return _LogList.size();
	}

	/**
	 * IN: create a profile log entry
	 * OUT: N/A
	 * INOUT: N/A
	 * pre: N/A
	 * post: stores a new profile entry in the log entry list.
	 */
	@Override
	public void MakeProfileLogEntry(String sAreaTag) {
			// Each call takes a new snapshot of device, app, location and profile data.
			_LogList.add(new NOS_ProfileLogEntry(_Context,sAreaTag));
	}

	/**
	 * IN: send the logs created/populated so far
	 * OUT: N/A
	 * INOUT: N/A
	 * pre: N/A
	 * post: N/A
	 */
	@Override
	public void SendLogEntries(boolean ClearOnSuccess)
	{
			// The entries go to the logging server as JSON, on a thread of their own.
			final JSONArray entries = new JSONArray();
			try {
				for (NOS_LogEntry entry : _LogList)
					entries.put(toJson(entry));
			}
			catch (Exception e) {
				UniPhoneLog.e(LOG_TAG, e.toString());
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						HttpPost httpPost = new HttpPost(Csettings.getLoggingServer() + sBootServerRequest);
						httpPost.setHeader("Content-Type", "application/json");
						httpPost.setEntity(new StringEntity(entries.toString(), "UTF-8"));
						UniPhoneLog.d(LOG_TAG, "SendLogEntries: " + new DefaultHttpClient().execute(httpPost).getStatusLine());
					}
					catch (Exception e) {
						UniPhoneLog.e(LOG_TAG, e.toString());
					}
				}
			}).start();
			// log list is cleared when requested by caller
			if (ClearOnSuccess)
				_LogList.clear();
	}

	/**
	 * IN: set the log level
	 * OUT: N/A
	 * INOUT: N/A
	 * pre: N/A
	 * post: log level is modified accordingly
	 */
	@Override
	public void SetLogLevel(int LogLevel) {
		// No range check is done; any int is stored as the level.
		_logLevel = LogLevel;
	}

	/**
	 * Log settings request, on the logging server (a setting)
	 */
	final String sBootServerRequest = "/ALM/api/MobileAppLogging?os=android&device=phone&app=AppNOSTelefone";
	
	/**
	 * Makes a blocking HTTP GET, so it must not run on the Android main thread, where network
	 * access throws.
	 */
	@Override
	public void PullLogSettings()
	{
		StringBuilder builder = new StringBuilder();

		HttpClient client = new DefaultHttpClient();
	    HttpGet httpGet = new HttpGet(Csettings.getLoggingServer() + sBootServerRequest);
		try
	    {
	      HttpResponse response = client.execute(httpGet);
	      StatusLine statusLine = response.getStatusLine();
	      int statusCode = statusLine.getStatusCode();
	      // The body is read only for status 200. Other statuses, and any exception, which is
	      // printed and not rethrown, leave the builder empty.
	      if(statusCode == HttpStatus.SC_OK)
	      {
	        HttpEntity entity = response.getEntity();
	        InputStream content = entity.getContent();
	        // Uses the platform default charset, and readLine drops the line breaks between lines.
	        BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	        String line;
	        while((line = reader.readLine()) != null)
	        {
	          builder.append(line);
	        }
	        // The settings: {"LogLevel": n}
	        SetLogLevel(new JSONObject(builder.toString()).getInt("LogLevel"));
	      }
	    }
	    catch(Exception e)
	    {
	    	e.printStackTrace();
	    }
	}

	/**
	 * An entry and its parts as JSON, a member for each public field.
	 */
	private static JSONObject toJson(Object aEntry) throws Exception
	{
		JSONObject json = new JSONObject();
		for (Field field : aEntry.getClass().getFields())
		{
			Object value = field.get(aEntry);
			boolean bPlain = value == null || value instanceof String || value instanceof Enum;
			json.put(field.getName(), bPlain ? String.valueOf(value) : toJson(value));
		}
		return json;
	}
}
