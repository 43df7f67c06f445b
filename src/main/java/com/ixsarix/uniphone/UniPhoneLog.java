package com.ixsarix.uniphone;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application's logger. Writes to the Android log, dropping messages below
 * FeatureManager.logLevel() (an android.util.Log priority; -1 before initialization lets all
 * through). While the log file is enabled (enableLogWithCLog) and FeatureManager.isFileLogEnabled(),
 * each message is also appended to a file in the app's files dir.
 */
public class UniPhoneLog
{
	private static final String LOG_TAG = "UniPhoneLog";

	private static final String LOG_FILE_NAME = "uniphone.log";

	private static final String PRIORITY_LETTERS = "VDIWEA";

	private static final SimpleDateFormat s_DateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

	private static volatile boolean s_bLogFileEnabled = false;

	private static PrintWriter s_LogFileWriter = null;

	public static void v(String saTag, String saMessage)
	{
		log(Log.VERBOSE, saTag, saMessage);
	}

	public static void d(String saTag, String saMessage)
	{
		log(Log.DEBUG, saTag, saMessage);
	}

	public static void i(String saTag, String saMessage)
	{
		log(Log.INFO, saTag, saMessage);
	}

	public static void w(String saTag, String saMessage)
	{
		log(Log.WARN, saTag, saMessage);
	}

	public static void e(String saTag, String saMessage)
	{
		log(Log.ERROR, saTag, saMessage);
	}

	/**
	 * Enables or disables the log file. The service calls this in onCreate before its instance is
	 * set, so the file is opened at the first message logged once the service is ready.
	 */
	public static void enableLogWithCLog(boolean baEnable)
	{
		if (baEnable)
		{
			s_bLogFileEnabled = true;
		}
		else
		{
			closeLog();
		}
	}

	public static synchronized void closeLog()
	{
		s_bLogFileEnabled = false;
		if (s_LogFileWriter != null)
		{
			s_LogFileWriter.close();
			s_LogFileWriter = null;
		}
	}

	private static void log(int naPriority, String saTag, String saMessage)
	{
		if (naPriority < FeatureManager.logLevel())
		{
			return;
		}

		// callers pass e.getMessage(), which may be null
		String sMessage = String.valueOf(saMessage);
		Log.println(naPriority, saTag, sMessage);

		if (s_bLogFileEnabled && FeatureManager.isFileLogEnabled())
		{
			writeToFile(naPriority, saTag, sMessage);
		}
	}

	private static synchronized void writeToFile(int naPriority, String saTag, String saMessage)
	{
		if (s_LogFileWriter == null)
		{
			// isReady() is checked first because getInstance() itself logs when there is no service
			if (!s_bLogFileEnabled || !UniPhoneService.isReady())
			{
				return;
			}

			File logFile = new File(UniPhoneService.getInstance().getFilesDir(), LOG_FILE_NAME);
			try
			{
				s_LogFileWriter = new PrintWriter(new FileWriter(logFile, true));
			}
			catch (IOException e)
			{
				s_bLogFileEnabled = false;
				Log.e(LOG_TAG, "Cannot open log file " + logFile + ": " + e.getMessage());
				return;
			}
		}

		s_LogFileWriter.println(s_DateFormat.format(new Date()) + " " + PRIORITY_LETTERS.charAt(naPriority - Log.VERBOSE)
				+ "/" + saTag + ": " + saMessage);
		s_LogFileWriter.flush();
	}
}
