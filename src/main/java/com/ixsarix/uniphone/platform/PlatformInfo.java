/*
 * Answers questions about the running device from the platform's Build fields: API level and
 * release, manufacturer, device and board names. Most checks are plain string tests on those
 * fields. The telephony-feature and launcher-activity checks also need the package manager, which
 * they reach through UniPhoneService.getInstance(), so they depend on that instance being
 * available. The logging helpers write the same values to the app log under one tag.
 */
package com.ixsarix.uniphone.platform;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

import java.util.List;
import java.util.Locale;

public class PlatformInfo
{
	// Consts
	private static final int	NO_FLAGS																	= 0;

	/**
	 * Same value the platform reports as SDK_INT on development builds, above every numbered level
	 * listed here.
	 */
	public static final int		API_LEVEL_CUR_DEVELOPMENT													= 10000;
	public static final int		API_LEVEL15_4_0_3															= 15;
	public static final int		API_LEVEL14_4_0																= 14;
	public static final int		API_LEVEL13_3_2																= 13;
	public static final int		API_LEVEL12_3_1																= 12;
	public static final int		API_LEVEL11_3_0																= 11;
	public static final int		API_LEVEL10_2_3_3															= 10;
	public static final int		API_LEVEL9_2_3																= 9;
	public static final int		API_LEVEL8_2_2																= 8;
	public static final int		API_LEVEL7_2_1																= 7;
	public static final int		API_LEVEL6_2_0_1															= 6;
	public static final int		API_LEVEL5_2_0																= 5;
	public static final int		API_LEVEL4_1_6																= 4;
	public static final int		API_LEVEL3_1_5																= 3;
	public static final int		API_LEVEL2_1_1																= 2;
	public static final int		API_LEVEL1_1_0																= 1;

	public static final String	GALAXY_S_CONTACT_CLASS_NAME													= "com.sec.android.app.contacts.PhoneBookTopMenuActivity";

	private static final String	LOG_TAG																		= "PlatformInfo";
	/**
	 * Device-name prefixes are matched after upper-casing, so each is written in capitals. A
	 * DEVICE value made of a prefix plus any suffix, in any letter case, matches.
	 */
	private static final String	GALAXY_3_DEVICE_NAME														= "GT-I5800";
	private static final String	GALAXY_GIO_DEVICE_NAME														= "GT-S5660";
	private static final String	GALAXY_S_DEVICE_NAME														= "GT-I9000";
	private static final String	GALAXY_S2_DEVICE_NAME														= "GT-I9100";
	private static final String	HTC_DIALER_PACKAGE_NAME														= "com.android.htcdialer";
	private static final String	HTC_MANUFACTURER_NAME														= "HTC";
	/**
	 * Matched exactly and case-sensitively against DEVICE, unlike the prefix constants above.
	 */
	private static final String	HTC_WILDFIRE_DEVICE_NAME													= "buzz";
	private static final String	HUAWEI_MANUFACTURER_NAME													= "HUAWEI";
	private static final String	HUAWEI_P8_DEVICE_NAME														= "P8";
	private static final String	HUAWEI_Y635_DEVICE_NAME														= "hwY635";
	private static final String	LG_MANUFACTURER_NAME														= "LGE";
	private static final String	SEMC_DELTA_BOARD_NAME														= "delta";
	private static final String	ZTE_BLADE_DEVICE_NAME														= "BLADE";
	private static final String	ZTE_MANUFACTURER_NAME														= "ZTE";
	
	// /////////////////////////////////////////////////////////////////////////
	// Methods
	// /////////////////////////////////////////////////////////////////////////

	public static int getApiLevel()
	{
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String getOSVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}

	public static boolean hasApiLevel(final int AApiLevel)
	{
		// Inclusive: hasApiLevel(9) is true on API 9 and every later level, and false on 8 and
		// below.
		return (getApiLevel() >= AApiLevel);
	}

	public static boolean hasTelephonyFeature()
	{
		boolean bResult = false;

		// Uses the application context of the running service instance, not a context passed in by
		// the caller.
		PackageManager tPackMan = UniPhoneService.getInstance().getApplicationContext().getPackageManager();
		bResult = tPackMan.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);

		return bResult;
	}

	public static boolean isGalaxy3()
	{
		// Locale.ENGLISH keeps upper-casing independent of the user's locale, where rules such as
		// the Turkish dotless i would otherwise change letters and break the prefix match.
		return android.os.Build.DEVICE.toUpperCase(Locale.ENGLISH).startsWith(GALAXY_3_DEVICE_NAME);
	}

	public static boolean isGalaxyGio()
	{
		return Build.DEVICE.toUpperCase(Locale.ENGLISH).startsWith(GALAXY_GIO_DEVICE_NAME);
	}

	public static boolean isGalaxyS()
	{
		return Build.DEVICE.toUpperCase(Locale.ENGLISH).startsWith(GALAXY_S_DEVICE_NAME);
	}

	public static boolean isGalaxyS2()
	{
		return Build.DEVICE.toUpperCase(Locale.ENGLISH).startsWith(GALAXY_S2_DEVICE_NAME);
	}

	public static boolean isHtcSence()
	{
		// An HTC device runs Sense when the HTC dialer is among the launcher activities.

		boolean result = false;
		// The package scan runs only for this manufacturer. Every other device returns false
		// without querying the package manager.
		if (Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).equals(HTC_MANUFACTURER_NAME))
		{
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			PackageManager packageManager = UniPhoneService.getInstance().getApplicationContext().getPackageManager();
			List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, NO_FLAGS);

			// Stops at the first launcher activity from the dialer package. An empty list leaves
			// the result false.
			for (ResolveInfo info : pkgAppsList)
			{
				String sPkgName = info.activityInfo.packageName;

				if (sPkgName.equals(HTC_DIALER_PACKAGE_NAME))
				{
					result = true;
					break;
				}
			}
		}

		return result;
	}

	public static boolean isHtcWildfire()
	{
		return Build.DEVICE.equals(HTC_WILDFIRE_DEVICE_NAME);
	}

	public static boolean isHuawei()
	{
		// Whole-string, case-insensitive comparison, so a manufacturer value with extra text
		// around the name does not match.
		return (Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).equals(HUAWEI_MANUFACTURER_NAME));
	}

	public static boolean isHuaweiP8()
	{
		// Requires both the manufacturer and an exact, case-sensitive device name.
		return isHuawei() && Build.DEVICE.equals(HUAWEI_P8_DEVICE_NAME);
	}

	public static boolean isHuaweiY635()
	{
		return isHuawei() && Build.DEVICE.equals(HUAWEI_Y635_DEVICE_NAME);
	}

	public static boolean isLG()
	{
		return Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).equals(LG_MANUFACTURER_NAME);
	}

	public static boolean isLG_G4()
	{
		boolean Result = false;

		if (isLG())
		{
			// One exact device name, or either of two substrings anywhere in DEVICE. Unlike the
			// prefix checks, these comparisons keep the reported letter case.
			if (Build.DEVICE.equals("p1") || Build.DEVICE.contains("mp1s3g") || Build.DEVICE.contains("p1b"))
			{
				Result = true;
			}
			else
			{
				Result = false;
			}
		} // (isLG())

		return Result;
	}

	public static boolean isSemcDelta()
	{
		// Tests the board name rather than the device name, and only by exact match.
		return android.os.Build.BOARD.equals(SEMC_DELTA_BOARD_NAME);
	}

	public static boolean isZTE()
	{
		return (Build.MANUFACTURER.toUpperCase(Locale.ENGLISH).equals(ZTE_MANUFACTURER_NAME));
	}

	public static boolean isZTEBlade()
	{
		// No manufacturer check: any device whose upper-cased name starts with the prefix matches.
		return Build.DEVICE.toUpperCase(Locale.ENGLISH).startsWith(ZTE_BLADE_DEVICE_NAME);
	}

	public static void logDeviceName()
	{
		UniPhoneLog.d(LOG_TAG, "Device name: " + Build.DEVICE + " and model name: " + Build.MODEL);
	}

	public static void logManufacturerName()
	{
		UniPhoneLog.d(LOG_TAG, "Manufacturer name: " + Build.MANUFACTURER);
	}

	public static void logPlatformInfo()
	{
		// Logs the SDK level, then the manufacturer, then the device and model, each as a separate
		// debug line.
		logSdkLevel();
		logManufacturerName();
		logDeviceName();
	}

	public static void logSdkLevel()
	{
		int SdkLevel = PlatformInfo.getApiLevel();
		String sAndroidVersion = PlatformInfo.getOSVersion();

		UniPhoneLog.d(LOG_TAG, "SDK level(version): " + SdkLevel + "(" + sAndroidVersion + ")");
	}
}
