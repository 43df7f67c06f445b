/*
 * Turns the device checks into yes/no feature switches. Most methods start from a default that
 * certain devices or API levels override. In each if/else chain the first matching check ends the
 * chain, and every branch sets the same value, so the order decides only which checks run. Whether
 * java.text.Normalizer exists is probed once when the class loads and then cached.
 */
package com.ixsarix.uniphone.platform;

public class PlatformPreferences
{
	// Consts
	private static final boolean	sb_HasNormalizer;

	private static final String		NORMALIZER_CLASS_NAME	= "java.text.Normalizer";

	// Static
	static
	{
		// Runs once at class initialisation. Only the class's presence is tested, and a missing
		// class leaves the cached flag false.
		boolean bFound = false;
		try
		{
			Class.forName(NORMALIZER_CLASS_NAME);
			bFound = true;
		}
		catch (ClassNotFoundException e)
		{
			bFound = false;
		}

		sb_HasNormalizer = bFound;

	}

	// Methods
	public static boolean isCallInterceptSupported()
	{
		boolean bResult = true;

		// Telephony is checked first, so a device without it returns false before the
		// launcher-activity scan runs.
		if (!PlatformInfo.hasTelephonyFeature())
		{
			bResult = false;
		}
		else if (PlatformInfo.isHtcSence())
		{
			bResult = false;
		}
		else if (PlatformInfo.isHuaweiY635())
		{
			bResult = false;
		}

		return bResult;
	}

	public static boolean hasInterceptIncompatibilityProblems()
	{
		boolean Result = false;

		if (PlatformInfo.isHuaweiP8())
		{
			Result = true;
		}
		else if (PlatformInfo.isLG_G4())
		{
			Result = true;
		}

		return Result;
	}

	public static boolean isCancelNativeMissedCallNotificationSupported()
	{
		boolean bResult = true;

		// True only below API 9. On 8, hasApiLevel(9) is false and the default stands; on 9 or
		// later the result flips to false.
		if (PlatformInfo.hasApiLevel(PlatformInfo.API_LEVEL9_2_3))
		{
			bResult = false;
		}

		return bResult;
	}

	public static boolean isMultipleVoipCallsSupported()
	{
		boolean bResult = true;

		if (PlatformInfo.isGalaxy3())
		{
			bResult = false;
		}
		else if (PlatformInfo.isGalaxyS() && !PlatformInfo.hasApiLevel(PlatformInfo.API_LEVEL8_2_2))
		{
			// This device loses the feature only below API 8; from 8 on it keeps the default true.
			bResult = false;
		}

		return bResult;
	}

	public static boolean isMuteMicForCellCallSupported()
	{
		boolean bResult = true;

		if (PlatformInfo.isGalaxy3())
		{
			bResult = false;
		}
		else if (PlatformInfo.isGalaxyS())
		{
			bResult = false;
		}
		else if (PlatformInfo.isGalaxyS2())
		{
			bResult = false;
		}

		return bResult;
	}

	public static boolean isNormalizerSupported()
	{
		return sb_HasNormalizer;
	}

	public static boolean isRejectedCallShownAsAnswered()
	{
		boolean bResult = true;

		if (PlatformInfo.isHtcSence())
		{
			bResult = false;
		}

		return bResult;
	}

	public static boolean isSpeakerForVoipCallSupported()
	{
		boolean bResult = true;

		if (PlatformInfo.isGalaxy3())
		{
			bResult = false;
		}
		else if (PlatformInfo.isGalaxyS())
		{
			bResult = false;
		}

		return bResult;
	}

	public static boolean isToneBeforeVoipAudioNeeded()
	{
		boolean bResult = false;

		if (PlatformInfo.isGalaxy3())
		{
			bResult = true;
		}

		return bResult;
	}

	public static boolean isVccServiceSupported()
	{
		boolean bResult = true;

		// Board-name check, so it depends on Build.BOARD rather than the device name.
		if (PlatformInfo.isSemcDelta())
		{
			bResult = false;
		}
		else if (PlatformInfo.isGalaxyS2())
		{
			bResult = false;
		}

		return bResult;
	}

	public static boolean isVoipCallOnHoldSupportedDuringCellCall()
	{
		boolean bResult = true;

		if (PlatformInfo.isGalaxy3())
		{
			bResult = false;
		}
		else if (PlatformInfo.isGalaxyGio())
		{
			bResult = false;
		}
		else if (PlatformInfo.isSemcDelta())
		{
			bResult = false;
		}

		return bResult;
	}

	public static boolean useAudioTrackVolume()
	{
		boolean bResult = false;

		if (PlatformInfo.isGalaxyS())
		{
			bResult = true;
		}

		return bResult;
	}
}
