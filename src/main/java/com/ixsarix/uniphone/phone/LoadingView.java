package com.ixsarix.uniphone.phone;

import android.content.Context;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;

/**
 * Placeholder phone view shown while the phone is loading. Its layout only shows the loading text,
 * so it takes no call state and handles no keys.
 */
public class LoadingView
	extends PhoneView
{
	private static final String LOG_TAG = "LoadingView";

	// ------------------------------------------------------------------------
	public LoadingView(Context aContext)
	{
		super(aContext, R.layout.loading_view);
		UniPhoneLog.d(LOG_TAG, "LoadingView created");
	}
}
