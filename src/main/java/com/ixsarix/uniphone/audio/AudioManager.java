package com.ixsarix.uniphone.audio;

import android.content.Context;
import android.media.AudioTrack;
import android.media.ToneGenerator;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.platform.PlatformInfo;
import com.ixsarix.uniphone.platform.PlatformPreferences;

/**
 * Wraps the platform audio service for VoIP calls. It saves the phone's audio state before
 * switching to the VoIP speaker route and restores it afterwards.
 */
public class AudioManager {
	
	/**
	 * These values must match the platform constants of the same names in
	 * android.media.AudioManager, because they are passed straight to its methods.
	 */
	private static final int ADJUST_LOWER = -1;
	private static final int ADJUST_RAISE = 1;
	private static final int FLAG_SHOW_UI = 1;
	private static final String LOG_TAG = "AudioManager";
	private static final int MIN_VOLUME_NOT_SILENT = 1;
	private static final int MODE_IN_CALL = 2;
	private static final int NO_FLAGS = 0;
	private static final int STREAM_VOICE_CALL = 0;
	private static final int VIBRATE_TYPE_NOTIFICATION = 1;
	private static final int VIBRATE_TYPE_RINGER = 0;

	/**
	 * When true, the next saveAudioState replaces an existing saved state instead of keeping it.
	 * saveAudioState clears the flag.
	 */
	private boolean m_bForgetSavedAudioState = false;
	private boolean m_bVoipSpeakerRouteEnabled = false;
	private android.media.AudioManager m_AudioManager;
	/**
	 * Stays null until the first saveAudioState. disableVoipSpeakerRoute(true) clears it again.
	 */
	private AudioState m_SavedAudioState = null;
	private AudioTrack m_AudioTrack = null;
	private int m_nVoipStreamVolume;
	

	public AudioManager(Context aContext) {
		m_AudioManager = (android.media.AudioManager)aContext.getSystemService(Context.AUDIO_SERVICE);
		// Starts from the persisted VoIP volume. enableVoipSpeakerRoute reloads it each time.
		m_nVoipStreamVolume = Csettings.getVoipVolume();
	}

	
	public void decreaseVolume() {
		adjustVolume(false);
	}
	
	
	/**
	 * This method stores the current voice call volume and, if the VoIP speaker
	 * route is enabled, restores the saved audio state and turns the route off.
	 */
	public void disableVoipSpeakerRoute(boolean baForgetSavedAudioState) {
		UniPhoneLog.d(LOG_TAG, "disableVoipSpeakerRoute: " + baForgetSavedAudioState);
		// Update information of new volume here and save it so it can be restored if the app is shut down
		UniPhoneLog.d(LOG_TAG, "ALEX: Current volume in stream: " + m_AudioManager.getStreamVolume(STREAM_VOICE_CALL));
		// The volume is persisted before the restore below because restoreAudioState puts back the
		// pre-VoIP stream volume. Reading it afterwards would store that value instead of the VoIP
		// one.
		Csettings.setVoipVolume(m_AudioManager.getStreamVolume(STREAM_VOICE_CALL));		
		if (m_bVoipSpeakerRouteEnabled) {
			restoreAudioState();
			m_AudioManager.setStreamSolo(STREAM_VOICE_CALL, false);
			m_bVoipSpeakerRouteEnabled = false;
		}
		// The saved state is dropped even when the route was already off.
		if (baForgetSavedAudioState) {
			m_SavedAudioState = null;
		}
	}
	
	/**
	 * This method turns the loudspeaker on or off.
	 */	
	public void enableLoudSpeaker(boolean baEnable) { 
		UniPhoneLog.d(LOG_TAG, "enableLoudSpeaker: " + baEnable);
		m_AudioManager.setSpeakerphoneOn(baEnable);
	}
	
	
	/**
	 * This method switches VoIP audio to the VoIP speaker route.
	 */
	public void enableVoipSpeakerRoute() {
		UniPhoneLog.d(LOG_TAG, "enableVoipSpeakerRoute");
		// Repeated calls do nothing until one of the disable methods clears the flag.
		if (m_bVoipSpeakerRouteEnabled == false) {
			UniPhoneService.getInstance().stopIncomingRinging();
			
			// This must run before any setting is changed, so the captured state is the one from
			// before VoIP. An earlier capture is kept unless forgetSavedAudioState was called.
			saveAudioState();
			m_nVoipStreamVolume = Csettings.getVoipVolume();
			UniPhoneLog.d(LOG_TAG, "ALEX: Getting saved volume from settings: " + m_nVoipStreamVolume);
			
			// The tone plays before the VoIP mode and volume are applied.
			playToneBeforeVoipAudioIfNeeded();
			if (PlatformInfo.isZTE()) {
				setAudioState(new AudioStateVoipZTE(m_nVoipStreamVolume));
			}
			else {
				setAudioState(new AudioStateVoip(m_nVoipStreamVolume));
			}
			// The solo is undone by both disableVoipSpeakerRoute and voipSpeakerRouteDisabled.
			m_AudioManager.setStreamSolo(STREAM_VOICE_CALL, true);
			m_bVoipSpeakerRouteEnabled = true;
		}
	}
	
	
	/**
	 * This method makes the next call to saveAudioState capture
	 * the current audio state again, replacing any previously saved one.
	 */
	public void forgetSavedAudioState() {
		UniPhoneLog.d(LOG_TAG, "forgetSavedAudioState");
		m_bForgetSavedAudioState = true;
	}
	
	
	public void increaseVolume() {
		adjustVolume(true);
	}
	
	
	public boolean isLoudSpeakerEnabled() {
		boolean bEnabled = m_AudioManager.isSpeakerphoneOn();
		UniPhoneLog.d(LOG_TAG, "isLoudSpeakerEnabled: " + bEnabled);
		return bEnabled;
	}
	
	
	public boolean isVoipSpeakerRouteEnabled() {
		return m_bVoipSpeakerRouteEnabled;
	}
	
	
	public boolean isMicMuted() {
		boolean bEnabled = m_AudioManager.isMicrophoneMute();
		UniPhoneLog.d(LOG_TAG, "isMicMuted: " + bEnabled);
		return bEnabled;
	}
	

	public void muteMic(boolean baMute) {
		UniPhoneLog.d(LOG_TAG, "muteMic: " + baMute);
		m_AudioManager.setMicrophoneMute(baMute);
	}
	

	/**
	 * If we are using an audio device that needs the play tone hack,
	 * we play the tone here. It is called by enableVoipSpeakerRoute().
	 */
	public void playToneBeforeVoipAudioIfNeeded() {
		if (PlatformPreferences.isToneBeforeVoipAudioNeeded()) {
			UniPhoneLog.d(LOG_TAG, "playToneBeforeVoIPAudioIfNeeded: isToneBeforeVoipAudioNeeded returned true");
			ToneGenerator fixVoipAudioToneGenerator = new ToneGenerator(STREAM_VOICE_CALL, 1);
			fixVoipAudioToneGenerator.startTone(ToneGenerator.TONE_CDMA_CONFIRM);
			fixVoipAudioToneGenerator.stopTone();
			// Releasing the generator frees its native resources, since a new one is created on
			// every call.
			fixVoipAudioToneGenerator.release();
		}
	}	


	public void setAudioTrack(AudioTrack aAudioTrack) {
        UniPhoneLog.d(LOG_TAG, "Set the AudioTrack:" + aAudioTrack);
        m_AudioTrack = aAudioTrack;
    }
	

	/**
	 * This method must be called when the speaker route is turned off
	 * without the AudioManager restoring the full audio state.
	 * Only the saved ringer mode is restored.
	 */
	public void voipSpeakerRouteDisabled() {
		UniPhoneLog.d(LOG_TAG, "voipSpeakerRouteDisabled");
		// Unlike disableVoipSpeakerRoute, this neither persists the volume nor restores mode,
		// speaker, mute or volume. The saved state is kept for later use.
		if (m_bVoipSpeakerRouteEnabled) {
			m_AudioManager.setStreamSolo(STREAM_VOICE_CALL, false);
			m_bVoipSpeakerRouteEnabled = false;
			if (m_SavedAudioState != null) {
				m_AudioManager.setRingerMode(m_SavedAudioState.getRingerMode());
			}
		}
	}	
	

	private void adjustVolume(boolean baIncrease) {
		// The volume is read back after adjusting because the platform keeps it within the
		// stream's range. The clamped value is what gets persisted.
		m_AudioManager.adjustStreamVolume(STREAM_VOICE_CALL, (baIncrease ? ADJUST_RAISE : ADJUST_LOWER), 
				FLAG_SHOW_UI);
		m_nVoipStreamVolume = m_AudioManager.getStreamVolume(STREAM_VOICE_CALL);
		Csettings.setVoipVolume(m_nVoipStreamVolume); // Save calls volume here so it can be restored later
		UniPhoneLog.d(LOG_TAG, "Set voip stream volume to: " + m_nVoipStreamVolume);
		setAudioTrackVolume();
	}
	
	
	/**
	 * This method captures the current audio state of the phone.
	 */	
	private AudioState getAudioState() {
		UniPhoneLog.d(LOG_TAG, "getAudioState");
		AudioState audioState = new AudioState();
		audioState.setAudioMode(m_AudioManager.getMode());
		audioState.setMicMuted(m_AudioManager.isMicrophoneMute());
		audioState.setRingerMode(m_AudioManager.getRingerMode());
		audioState.setSpeakerphoneEnabled(m_AudioManager.isSpeakerphoneOn());
		audioState.setStreamVolume(m_AudioManager.getStreamVolume(STREAM_VOICE_CALL));
		audioState.setVibrateNotificationSetting(m_AudioManager.getVibrateSetting(VIBRATE_TYPE_NOTIFICATION));
		audioState.setVibrateRingerSetting(m_AudioManager.getVibrateSetting(VIBRATE_TYPE_RINGER));
		return audioState;
	}
	
	
	/**
	 * This method applies the saved audio state, if there is one.
	 */
	private void restoreAudioState() {
		UniPhoneLog.d(LOG_TAG, "restoreAudioState");
		if (m_SavedAudioState != null) {
			setAudioState(m_SavedAudioState);
		}
	}


	/**
	 * This method saves the phone's audio state. This allows the
	 * phone's audio state to be restored after a call has ended.
	 * This method is called when switching to the VOIP speaker route.
	 */
	private void saveAudioState() {
		UniPhoneLog.d(LOG_TAG, "saveAudioState");
		if ((m_SavedAudioState == null) || m_bForgetSavedAudioState) {
			m_bForgetSavedAudioState = false;
			m_SavedAudioState = getAudioState();
		}
	}	
	
  
	/**
	 * This method sets the vibration setting, audio mode, speakerphone setting,
	 * mic mute setting and stream volume to the information contained in aAudioState.
	 * 
	 * aAudioState - the AudioState object whose information is used to modify the 
	 * audio state.
	 */
	private void setAudioState(AudioState aAudioState) {
		UniPhoneLog.d(LOG_TAG, "setAudioState");
		m_AudioManager.setVibrateSetting(VIBRATE_TYPE_RINGER, aAudioState.getVibrateRingerSetting());
		m_AudioManager.setVibrateSetting(VIBRATE_TYPE_NOTIFICATION, aAudioState.getVibrateNotificationSetting());
		// The mode always passes through in-call before the target mode is set, even when the
		// target is the same.
		m_AudioManager.setMode(MODE_IN_CALL);
		m_AudioManager.setMode(aAudioState.getAudioMode());	
		m_AudioManager.setSpeakerphoneOn(aAudioState.isSpeakerphoneEnabled());
		m_AudioManager.setMicrophoneMute(aAudioState.getMicMuted());
		// Volume is applied last, after the mode change.
		m_AudioManager.setStreamVolume(STREAM_VOICE_CALL, aAudioState.getStreamVolume(), NO_FLAGS);
	}
	
	
	/**
	 * If this audio device needs to set the AudioTrack
	 * volume, and if we have a AudioTrack, then we set it here.
	 */
	private void setAudioTrackVolume() {
		// This only runs when a track was given through setAudioTrack and the platform preference
		// asks for it.
		if ((m_AudioTrack != null) && PlatformPreferences.useAudioTrackVolume()) {
			UniPhoneLog.d(LOG_TAG, "We have a AudioTrack and should use it to set the volume");
			float maxStreamVolume = m_AudioManager.getStreamMaxVolume(STREAM_VOICE_CALL);
			float voipStreamVolume = m_nVoipStreamVolume;
			// Float division maps the stream step to a 0..1 gain, for example step 3 of max 5
			// gives 0.6. Integer division would give 0.
			float audioTrackVolume = voipStreamVolume / maxStreamVolume;
			UniPhoneLog.d(LOG_TAG, "MaxStreamVolume: " + maxStreamVolume + ", VoipStreamVolume: " + voipStreamVolume + ", AudioTrackVolume: " + audioTrackVolume);
			m_AudioTrack.setStereoVolume(audioTrackVolume, audioTrackVolume);
		}
	}
}
