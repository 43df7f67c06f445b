package com.ixsarix.uniphone.callalert;

import android.content.Context;
import android.os.Vibrator;

import com.ixsarix.uniphone.UniPhoneLog;

/**
 * Vibrates in a repeating on/off pattern until stop() is called.
 */
public class VibrationController
{
	private static final String LOG_TAG = "VibrationController";

	/**
	 * Milliseconds: wait 0, vibrate 1000, pause 1000; repeated from the start.
	 */
	private static final long[] VIBRATION_PATTERN = { 0, 1000, 1000 };
	private static final int REPEAT_FROM_START = 0;

	private Vibrator m_Vibrator = null;

	public VibrationController(Context aContext)
	{
		m_Vibrator = (Vibrator)aContext.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void start()
	{
		UniPhoneLog.d(LOG_TAG, "start");
		m_Vibrator.vibrate(VIBRATION_PATTERN, REPEAT_FROM_START);
	}

	public void stop()
	{
		UniPhoneLog.d(LOG_TAG, "stop");
		m_Vibrator.cancel();
	}
}
