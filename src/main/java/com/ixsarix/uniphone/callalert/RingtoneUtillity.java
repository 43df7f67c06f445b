package com.ixsarix.uniphone.callalert;

import android.content.ContentResolver;
import android.content.Context;

/**
 * Converts between the ringtone names stored in the settings (file names of the R.raw ringtones,
 * with or without extension, or resource URIs) and playable resource URIs.
 */
public class RingtoneUtillity
{
	private static final String RAW_TYPE = "raw";

	/**
	 * Returns "android.resource://<package>/raw/<name>" for the R.raw resource named by saName,
	 * e.g. "classic_mp3_128kbps_cbr.mp3" gives ".../raw/classic_mp3_128kbps_cbr". saName may
	 * also be such a URI already. Returns "" when there is no such resource, which Uri.parse
	 * turns into Uri.EMPTY (the platform ringtone).
	 */
	public static String createRingtoneUri(Context aContext, String saName)
	{
		String sResourceName = stripFilenameExtension(getFilenameFromUri(saName));
		String sUri = "";

		if (sResourceName.length() > 0
				&& aContext.getResources().getIdentifier(sResourceName, RAW_TYPE, aContext.getPackageName()) != 0)
		{
			sUri = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + aContext.getPackageName() + "/" + RAW_TYPE + "/" + sResourceName;
		}
		return sUri;
	}

	/**
	 * Returns the part after the last '/', e.g. "android.resource://pkg/raw/classic" gives
	 * "classic". A string without '/' is returned as is.
	 */
	public static String getFilenameFromUri(String saUri)
	{
		return saUri.substring(saUri.lastIndexOf('/') + 1);
	}

	/**
	 * Drops the extension from the last '.', e.g. "classic.mp3" gives "classic".
	 */
	public static String stripFilenameExtension(String saFilename)
	{
		int nDot = saFilename.lastIndexOf('.');
		return (nDot > 0) ? saFilename.substring(0, nDot) : saFilename;
	}
}
