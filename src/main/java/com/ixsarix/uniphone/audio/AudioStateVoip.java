package com.ixsarix.uniphone.audio;

/**
 * The audio state applied while a VoIP call uses the speaker route: in-call mode, earpiece
 * (speakerphone off), mic not muted, the given voice call volume, and no vibration. The ringer
 * mode is left as it is, since AudioManager.setAudioState does not apply it.
 */
public class AudioStateVoip extends AudioState
{
	public AudioStateVoip(int naStreamVolume)
	{
		setAudioMode(android.media.AudioManager.MODE_IN_CALL);
		setMicMuted(false);
		setSpeakerphoneEnabled(false);
		setStreamVolume(naStreamVolume);
		setVibrateRingerSetting(android.media.AudioManager.VIBRATE_SETTING_OFF);
		setVibrateNotificationSetting(android.media.AudioManager.VIBRATE_SETTING_OFF);
	}
}
