/*
 * Base log entry that stamps its own UTC creation time and carries a type, level and message that
 * can't change after construction.
 */
package com.ixsarix.uniphone.customized.NOS;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NOS_LogEntry {
	public final String Timestamp ;
	public final LogEntryType EntryType;
	/**
	 * Level is not public, so the reflection over public fields in NOS_Log leaves it out of the
	 * JSON.
	 */
	final int Level;
	public final String Message;
	/**
	 * Milliseconds follow the seconds after a colon, and Z gives a numeric offset, which is +0000
	 * here because of the UTC zone.
	 */
	static final String DATEFORMAT="yyyy-MM-dd'T'HH:mm:ss:SSSZ";
	
	public NOS_LogEntry(LogEntryType entry, int level, String sMessage)
	{
		Timestamp = GetUTCdatetimeAsTimeStamp();
		Level = level;
		EntryType = entry;
		Message = sMessage;
	}
	
	private String GetUTCdatetimeAsTimeStamp() 
	{
	    final SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT, Locale.getDefault());
	    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
	    return sdf.format(new Date());
	}
}
