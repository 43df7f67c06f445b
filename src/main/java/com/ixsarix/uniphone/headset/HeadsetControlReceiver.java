package com.ixsarix.uniphone.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Csettings;

/**
 * Receives headset button presses (MEDIA_BUTTON, registered by UniPhoneService at a high priority)
 * and hands them to the service when headset control is enabled in the settings. A handled press
 * is not passed on to other receivers, such as the dialer.
 */
public class HeadsetControlReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = "HeadsetControlReceiver";

	public HeadsetControlReceiver()
	{
	}

	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		if (Intent.ACTION_MEDIA_BUTTON.equals(aIntent.getAction()) && Csettings.isHeadsetEnabled())
		{
			KeyEvent keyEvent = aIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			UniPhoneLog.d(LOG_TAG, "Headset button: " + keyEvent);
			if (keyEvent != null && UniPhoneService.getInstance().handleHeadsetButton(keyEvent))
			{
				abortBroadcast();
			}
		}
	}
}
