package com.ixsarix.uniphone.wrappers;

/**
 * One entry of AudioCodecContainer: an audio codec type and whether the settings enable it.
 */
public class AudioCodecTypeAndEnablePair
{
	private final int m_nAudioCodec;
	private final boolean m_bEnabled;

	public AudioCodecTypeAndEnablePair(int naAudioCodec, boolean baEnabled)
	{
		m_nAudioCodec = naAudioCodec;
		m_bEnabled = baEnabled;
	}

	public int getAudioCodec()
	{
		return m_nAudioCodec;
	}

	public boolean isEnabled()
	{
		return m_bEnabled;
	}
}
