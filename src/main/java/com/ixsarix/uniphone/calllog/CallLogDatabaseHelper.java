package com.ixsarix.uniphone.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixsarix.uniphone.UniPhoneLog;

/**
 * The app's own call log database, one table call_log with a row per call. calltype is 0 for
 * incoming, 1 for missed and 2 for outgoing calls, date is in milliseconds since the epoch and
 * duration in seconds, as CallLogFragment and its adapters read them.
 */
public class CallLogDatabaseHelper extends SQLiteOpenHelper
{
	private static final String LOG_TAG = "CallLogDatabaseHelper";
	private static final String DATABASE_NAME = "calllog.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "call_log";

	public static final int CALL_TYPE_INCOMING = 0;
	public static final int CALL_TYPE_MISSED = 1;
	public static final int CALL_TYPE_OUTGOING = 2;

	private static CallLogDatabaseHelper s_instance = null;

	private CallLogDatabaseHelper(Context aContext)
	{
		super(aContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * One helper for the whole app, built on the application context.
	 */
	public static synchronized CallLogDatabaseHelper getInstance(Context aContext)
	{
		if (s_instance == null)
		{
			s_instance = new CallLogDatabaseHelper(aContext.getApplicationContext());
		}
		return s_instance;
	}

	@Override
	public void onCreate(SQLiteDatabase aDatabase)
	{
		UniPhoneLog.d(LOG_TAG, "onCreate");
		aDatabase.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "number TEXT, calltype INTEGER, date INTEGER, duration INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase aDatabase, int naOldVersion, int naNewVersion)
	{
		// Only version 1 exists so far.
		UniPhoneLog.w(LOG_TAG, "onUpgrade from " + naOldVersion + " to " + naNewVersion);
	}

	/**
	 * Deletes every call from the log.
	 */
	public void clearDatabase()
	{
		UniPhoneLog.d(LOG_TAG, "clearDatabase");
		getWritableDatabase().delete(TABLE_NAME, null, null);
	}

	/**
	 * Records one call. naCallType is CALL_TYPE_INCOMING, CALL_TYPE_MISSED or CALL_TYPE_OUTGOING.
	 */
	public void addCall(String saNumber, int naCallType, long naDateMillis, int naDurationSeconds)
	{
		UniPhoneLog.d(LOG_TAG, "addCall: " + saNumber + " type " + naCallType);
		ContentValues values = new ContentValues();
		values.put("number", saNumber);
		values.put("calltype", naCallType);
		values.put("date", naDateMillis);
		values.put("duration", naDurationSeconds);
		getWritableDatabase().insert(TABLE_NAME, null, values);
	}
}
