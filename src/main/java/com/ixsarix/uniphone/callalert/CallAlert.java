/*
 * Alerts the user to an incoming call according to the phone's ringer mode: normal mode plays the
 * ringtone chosen in settings through RingtonePlayer, vibrate mode starts the VibrationController,
 * and silent mode does nothing. stopCallAlert ends whichever alert was started.
 */
package com.ixsarix.uniphone.callalert;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Csettings;

public class CallAlert {
	private static final String LOG_TAG = "CallAlert";

	private AudioManager m_AudioManager = null;
	private Context m_Context = null;
	private RingtonePlayer m_RingtonePlayer = null;
	private VibrationController m_VibrationController = null;

	
	public CallAlert(Context aContext) {
		m_Context = aContext; 
		m_AudioManager = (AudioManager)m_Context.getSystemService(Context.AUDIO_SERVICE);
		m_RingtonePlayer = new RingtonePlayer(m_Context, m_AudioManager);
		m_VibrationController = new VibrationController(m_Context);
	}
	

	public void startCallAlert() {
		// A ringer mode value other than the three handled cases falls through the switch and
		// starts no alert.
		int nAlertMode = m_AudioManager.getRingerMode();
		
		switch (nAlertMode) {
		case AudioManager.RINGER_MODE_NORMAL:
			UniPhoneLog.d(LOG_TAG, "Audio profile is Normal");
			startRingtone();
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			UniPhoneLog.d(LOG_TAG, "Audio profile is Vibrate only");
			startVibration();
			break;
		case AudioManager.RINGER_MODE_SILENT:
			UniPhoneLog.d(LOG_TAG, "Audio profile is silent");
			/* Do nothing */
			break;
		}
	}
	
	
	/**
	 * This method will start playing the ringtone that is set in the Preferences.
	 */
	public void startRingtone() {
		String sRingtone = Csettings.getCurrentRingtone();
		// The stored ringtone name is turned into a URI string by RingtoneUtillity, then parsed
		// for the player.
		Uri uri = Uri.parse(RingtoneUtillity.createRingtoneUri(m_Context, sRingtone));
		m_RingtonePlayer.start(uri);
	}
	
	public void startVibration() {
		m_VibrationController.start();
	}


	public void stopCallAlert() {
		// Both are stopped every time, so this works whichever alert, or none, was started.
		m_RingtonePlayer.stop();
		m_VibrationController.stop();
	}
}
