/*
 * Captures, at construction, the app's label, version name and current screen orientation from a
 * Context, plus the area tag the caller passes in, all as public strings.
 */
package com.ixsarix.uniphone.customized.NOS;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;

public class NOS_ApplicationEntry {
	public String Name;
	public String Version;
	public String Orientation;
	public String Area;
	
	public NOS_ApplicationEntry(Context context, String sAreaTag)
	{
		Area = sAreaTag;
		try {
			PackageManager  manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);

			// labelRes is resolved as a string resource; if the package lookup fails, Name holds
			// the exception message instead and Version stays null.
			Name = context.getString(info.applicationInfo.labelRes);
			Version = info.versionName;
		}
		catch (NameNotFoundException e)
		{
			Name = "NameNotFoundException!: " + e.getMessage();
		}
		try
		{
			Configuration config = context.getResources().getConfiguration();
			// Any orientation value other than landscape or portrait gives Unknown, and an
			// exception while reading the configuration gives N/A.
			switch (config.orientation)
			{
			case Configuration.ORIENTATION_LANDSCAPE:
					Orientation = "Landscape";
					break;
			case Configuration.ORIENTATION_PORTRAIT:
				Orientation = "Portrait";
				break;
			default:
				Orientation = "Unknown";
			}
		}
		catch (Exception e)
		{
			Orientation = "N/A";
		}
	}
}
