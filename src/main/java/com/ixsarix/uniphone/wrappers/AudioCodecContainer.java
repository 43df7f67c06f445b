/*
 * Builds a fixed, ordered list of audio codec type values, each paired with an enabled flag taken
 * from one stored integer preference, and lets callers walk it by index. The flags are computed
 * once in the constructor, so the list reflects the setting at construction time; callers pair
 * getNbrOfAudioCodecs with getAudioCodec to iterate.
 */
package com.ixsarix.uniphone.wrappers;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

import java.util.ArrayList;

public class AudioCodecContainer {
	
	static final String LOG_TAG = "AudioCodecContainer";
	private ArrayList<AudioCodecTypeAndEnablePair> m_AudioCodecs;
	
	public AudioCodecContainer() {
		m_AudioCodecs = new ArrayList<AudioCodecTypeAndEnablePair>();
		// Insertion order here is the index order seen by getAudioCodec, and each type is tied to
		// its own setting number: a stored setting of 5 enables only the 256 entry.
		m_AudioCodecs.add(new AudioCodecTypeAndEnablePair(8, isCodecEnabled(4)));
		m_AudioCodecs.add(new AudioCodecTypeAndEnablePair(16, isCodecEnabled(3)));
		m_AudioCodecs.add(new AudioCodecTypeAndEnablePair(32, isCodecEnabled(7)));
		m_AudioCodecs.add(new AudioCodecTypeAndEnablePair(256, isCodecEnabled(5)));
		m_AudioCodecs.add(new AudioCodecTypeAndEnablePair(512, isCodecEnabled(6)));
		m_AudioCodecs.add(new AudioCodecTypeAndEnablePair(1024, isCodecEnabled(8)));
		m_AudioCodecs.add(new AudioCodecTypeAndEnablePair(2048, isCodecEnabled(9)));
		
		// This entry is appended only when the feature check passes, so the list holds 8 or 7
		// entries.
		if (FeatureManager.useG729()) {
			m_AudioCodecs.add(new AudioCodecTypeAndEnablePair(128, isCodecEnabled(10)));
		}
	}
	
	public AudioCodecTypeAndEnablePair getAudioCodec(int AIndex) {
		// AIndex must lie in 0..getNbrOfAudioCodecs()-1, or ArrayList.get throws
		// IndexOutOfBoundsException.
		AudioCodecTypeAndEnablePair lAudioCodecPair = m_AudioCodecs.get(AIndex);
		UniPhoneLog.d(LOG_TAG, "Audio Codec with index: " + AIndex + ", has type: " + lAudioCodecPair.getAudioCodec() +
				", enabled: " + lAudioCodecPair.isEnabled());
		return lAudioCodecPair;
	}
	
	public int getNbrOfAudioCodecs() {
		return m_AudioCodecs.size();
	}

	private boolean isCodecEnabled(int nAudioCodec) {
		boolean bIsCodecEnabled = false;
		// Read and parsed on every call, with the resource string as the default argument; a
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		int nSetValue = Integer.parseInt(UniPhoneService.getInstance().getStringPreference("settings_sip_advanced_audio_codec",
				UniPhoneService.getInstance().getResources().getString(R.string.settings_sip_advanced_audio_codec_default)));
		UniPhoneLog.d(LOG_TAG, "Audio Codec setting value: " + nSetValue);
		// A setting value of 0 enables every codec
		if ((nSetValue == nAudioCodec) || (nSetValue == 0)) {
			bIsCodecEnabled = true;
		}
		UniPhoneLog.d(LOG_TAG, "Audio Codec: " + nAudioCodec + " is enabled: " + bIsCodecEnabled + " setting value: " + nSetValue);
		return bIsCodecEnabled;
	}
	
}
