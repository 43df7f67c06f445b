package com.ixsarix.uniphone.audio;

/**
 * The VoIP audio state for ZTE devices. These route VoIP audio only in normal mode, so the mode
 * ends there after AudioManager.setAudioState has passed through in-call mode.
 */
public class AudioStateVoipZTE extends AudioStateVoip
{
	public AudioStateVoipZTE(int naStreamVolume)
	{
		super(naStreamVolume);
		setAudioMode(android.media.AudioManager.MODE_NORMAL);
	}
}
