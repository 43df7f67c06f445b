package com.ixsarix.uniphone;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Version, name and build date of the installed app. The version comes from the package info of
 * the running service's package; the build date from the build.properties resource written by the
 * build.
 */
public class BuildInfoUtils
{
	private static final String LOG_TAG = "BuildInfoUtils";

	private static final String BUILD_PROPERTIES = "/com/ixsarix/uniphone/build.properties";

	private static final String BUILD_DATE_KEY = "build.date";

	/**
	 * @return the dotted numeric versionName, e.g. "1.0.0"
	 */
	public static String getAppVersion()
	{
		return getPackageInfo().versionName;
	}

	@SuppressWarnings("deprecation")
	public static int getAppVersionCode()
	{
		return getPackageInfo().versionCode;
	}

	/**
	 * @return the application label
	 */
	public static String getAppName()
	{
		Context context = UniPhoneService.getInstance().getApplicationContext();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * @return the build date the build wrote into build.properties, or "" when it is missing
	 */
	public static String getAppBuildDate()
	{
		Properties properties = new Properties();
		try
		{
			InputStream in = BuildInfoUtils.class.getResourceAsStream(BUILD_PROPERTIES);
			if (in == null)
			{
				UniPhoneLog.e(LOG_TAG, "No " + BUILD_PROPERTIES + " on the class path");
				return "";
			}
			try
			{
				properties.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			UniPhoneLog.e(LOG_TAG, "Cannot read " + BUILD_PROPERTIES + ": " + e.getMessage());
		}
		return properties.getProperty(BUILD_DATE_KEY, "");
	}

	private static PackageInfo getPackageInfo()
	{
		Context context = UniPhoneService.getInstance().getApplicationContext();
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// the package asking for its own info is always installed
			throw new IllegalStateException(e);
		}
	}
}
