package com.ixsarix.uniphone.audio;

/**
 * One snapshot of the phone's audio settings: audio mode, mic mute, ringer mode, speakerphone,
 * voice call stream volume and the two vibrate settings. AudioManager captures the phone's state
 * into one and applies one to switch to or from VoIP audio.
 */
public class AudioState
{
	private int m_nAudioMode = 0;
	private boolean m_bMicMuted = false;
	private int m_nRingerMode = 0;
	private boolean m_bSpeakerphoneEnabled = false;
	private int m_nStreamVolume = 0;
	private int m_nVibrateNotificationSetting = 0;
	private int m_nVibrateRingerSetting = 0;

	public AudioState()
	{
	}

	public int getAudioMode()
	{
		return m_nAudioMode;
	}

	public boolean getMicMuted()
	{
		return m_bMicMuted;
	}

	public int getRingerMode()
	{
		return m_nRingerMode;
	}

	public int getStreamVolume()
	{
		return m_nStreamVolume;
	}

	public int getVibrateNotificationSetting()
	{
		return m_nVibrateNotificationSetting;
	}

	public int getVibrateRingerSetting()
	{
		return m_nVibrateRingerSetting;
	}

	public boolean isSpeakerphoneEnabled()
	{
		return m_bSpeakerphoneEnabled;
	}

	public void setAudioMode(int naAudioMode)
	{
		m_nAudioMode = naAudioMode;
	}

	public void setMicMuted(boolean baMicMuted)
	{
		m_bMicMuted = baMicMuted;
	}

	public void setRingerMode(int naRingerMode)
	{
		m_nRingerMode = naRingerMode;
	}

	public void setSpeakerphoneEnabled(boolean baSpeakerphoneEnabled)
	{
		m_bSpeakerphoneEnabled = baSpeakerphoneEnabled;
	}

	public void setStreamVolume(int naStreamVolume)
	{
		m_nStreamVolume = naStreamVolume;
	}

	public void setVibrateNotificationSetting(int naVibrateNotificationSetting)
	{
		m_nVibrateNotificationSetting = naVibrateNotificationSetting;
	}

	public void setVibrateRingerSetting(int naVibrateRingerSetting)
	{
		m_nVibrateRingerSetting = naVibrateRingerSetting;
	}
}
