/*
 * Plays a short DTMF tone for dial keys through a lazily created singleton. playDTMFifAvailiable
 * checks the system dial-tone setting, the key and that no tone is pending, then stores the tone
 * in m_iTone and posts a runnable that plays it for 50 ms and resets m_iTone to -1, so presses in
 * that window are dropped.
 */
package com.ixsarix.uniphone.keys;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.provider.Settings;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

import java.util.HashMap;

public class KeyDTMFPlayback {

	private static String LOG_TAG = "KeyDTMFPlayback";
	
	private Context m_context;
	private HashMap<String, Integer> m_mapDTMF;
	
	static private KeyDTMFPlayback s_instance = null;
	private Handler m_handler = new Handler();
	/**
	 * -1 means idle; any other value is the tone queued or playing.
	 */
	private volatile int m_iTone = -1;
	private Runnable playDTMFRunnable = new Runnable() {
		public void run() {
			// ToneGenerator at half volume
			final ToneGenerator TG = new ToneGenerator(AudioManager.STREAM_DTMF, 50);
			if(TG.startTone(m_iTone)) {
				// Sleep for 50 ms
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					UniPhoneLog.d(LOG_TAG, "DTMF playback was interrupted");
				}
				TG.stopTone();
			}
			TG.release();
			m_iTone = -1;
		}
	};

	private KeyDTMFPlayback(Context context) {

		m_context = context;
		// Maps the twelve keypad labels to tones, e.g. "5" to TONE_DTMF_5; any other label has no
		// tone.
		m_mapDTMF = new HashMap<String, Integer>(12);
		m_mapDTMF.put("0", ToneGenerator.TONE_DTMF_0);
		m_mapDTMF.put("1", ToneGenerator.TONE_DTMF_1);
		m_mapDTMF.put("2", ToneGenerator.TONE_DTMF_2);
		m_mapDTMF.put("3", ToneGenerator.TONE_DTMF_3);
		m_mapDTMF.put("4", ToneGenerator.TONE_DTMF_4);
		m_mapDTMF.put("5", ToneGenerator.TONE_DTMF_5);
		m_mapDTMF.put("6", ToneGenerator.TONE_DTMF_6);
		m_mapDTMF.put("7", ToneGenerator.TONE_DTMF_7);
		m_mapDTMF.put("8", ToneGenerator.TONE_DTMF_8);
		m_mapDTMF.put("9", ToneGenerator.TONE_DTMF_9);
		m_mapDTMF.put("*", ToneGenerator.TONE_DTMF_S);
		m_mapDTMF.put("#", ToneGenerator.TONE_DTMF_P);

	}

	/**
	 * Returns null while no service instance exists, and tries again on the next call.
	 */
	static public KeyDTMFPlayback instance() {
		if (s_instance == null) {
			UniPhoneService service = UniPhoneService
					.getInstance();
			if (service != null) {
				Context ctx = service
						.getApplicationContext();
				s_instance = new KeyDTMFPlayback(ctx);
			}
		}

		return s_instance;
	}

	public boolean isDTMF (Object key) {
		// Only String keys are looked up; any other object gives false.
		if (key != null && key.getClass() == String.class)
			return m_mapDTMF.containsKey(key);
		return false;
	}

	public void playDTMFifAvailiable(Object key) {
		if (isDTMFEnabled() && m_iTone == -1 && isDTMF(key)) {
			m_iTone = m_mapDTMF.get(key);
			m_handler.post(playDTMFRunnable);
		}
	}

	public boolean isDTMFEnabled() {
		// True only when the dial-tone setting is 1 and ring volume is non-zero; a missing setting
		// counts as 0.
		return (Settings.System.getInt(m_context.getContentResolver(),
				Settings.System.DTMF_TONE_WHEN_DIALING, 0) == 1 &&  Settings.System.getInt(m_context.getContentResolver(),
				Settings.System.VOLUME_RING, 0) != 0);
	}
}
