package com.ixsarix.uniphone.callalert;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.ixsarix.uniphone.UniPhoneLog;

/**
 * Plays a ringtone on the ring stream, repeating until stop() is called.
 */
public class RingtonePlayer
{
	private static final String LOG_TAG = "RingtonePlayer";

	private AudioManager m_AudioManager = null;
	private Context m_Context = null;
	private Ringtone m_Ringtone = null;

	public RingtonePlayer(Context aContext, AudioManager aAudioManager)
	{
		m_Context = aContext;
		m_AudioManager = aAudioManager;
	}

	/**
	 * Starts aUri, or the phone's default ringtone when aUri is Uri.EMPTY. Nothing plays while
	 * the ring stream volume is 0. A ringtone already playing is stopped first.
	 */
	public void start(Uri aUri)
	{
		stop();

		if (m_AudioManager.getStreamVolume(AudioManager.STREAM_RING) == 0)
		{
			UniPhoneLog.d(LOG_TAG, "Ring volume is 0, no ringtone");
			return;
		}

		Uri uri = aUri;
		if (uri.equals(Uri.EMPTY))
		{
			uri = Settings.System.DEFAULT_RINGTONE_URI;
		}
		UniPhoneLog.d(LOG_TAG, "start: " + uri);

		m_Ringtone = RingtoneManager.getRingtone(m_Context, uri);
		if (m_Ringtone == null)
		{
			UniPhoneLog.w(LOG_TAG, "No ringtone for " + uri);
			return;
		}
		m_Ringtone.setStreamType(AudioManager.STREAM_RING);
		m_Ringtone.setLooping(true);
		m_Ringtone.play();
	}

	public void stop()
	{
		if (m_Ringtone != null)
		{
			UniPhoneLog.d(LOG_TAG, "stop");
			m_Ringtone.stop();
			m_Ringtone = null;
		}
	}
}
