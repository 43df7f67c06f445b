/*
 * Profile log entry that gathers device, app, location and user snapshots from the given Context;
 * NOS_Log writes each public field as a nested JSON object.
 */
package com.ixsarix.uniphone.customized.NOS;

import android.content.Context;

public class NOS_ProfileLogEntry extends NOS_LogEntry {

	public final NOS_DeviceOSEntry DeviceOS;
	public final NOS_ApplicationEntry Application;
	public final NOS_LocationEntry Location;
	public final NOS_ProfileEntry Profile;


	public NOS_ProfileLogEntry(Context context, String sAreaTag) {
		// Profile entries always use level 0 and an empty message.
		super(LogEntryType.PROFILE, 0, "");
		
		DeviceOS = new NOS_DeviceOSEntry(context);
		Application = new NOS_ApplicationEntry(context, sAreaTag);
		Location = new NOS_LocationEntry(context);
		Profile = new NOS_ProfileEntry();
	}

}
