package com.ixsarix.uniphone.calllog;

import android.database.Cursor;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * Queries on the app's own call log that are needed outside the call log screen.
 */
public class CallLogDatabaseMethods
{
	private static final String LOG_TAG = "CallLogDatabaseMethods";

	/**
	 * The number of the newest outgoing call, or null when the log holds none.
	 */
	public static String getLastDialedNumber()
	{
		String sNumber = null;
		Cursor cursor = CallLogDatabaseHelper.getInstance(UniPhoneService.getInstance()).getWritableDatabase().rawQuery(
				"select number from call_log WHERE calltype=? ORDER BY date DESC LIMIT 1",
				new String[] { String.valueOf(CallLogDatabaseHelper.CALL_TYPE_OUTGOING) });
		if (cursor.moveToFirst())
		{
			sNumber = cursor.getString(0);
		}
		cursor.close();
		UniPhoneLog.d(LOG_TAG, "getLastDialedNumber: " + sNumber);
		return sNumber;
	}
}
