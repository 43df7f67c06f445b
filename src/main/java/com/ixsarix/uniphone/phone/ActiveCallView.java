/*
 * Runs the in-call screen for the current call: mute, speaker, hold, dialpad and end-call buttons
 * plus the keypad compound. The constructor looks up views from the layout id given to CallView
 * and wires the click listeners. initializeView must then set m_CallIdCurrent before any click or
 * update method runs, because they all read it. Clicks send commands to Cphone without changing
 * button state themselves; the update methods re-read Cphone and run from initializeView and from
 * the mic and speaker event callbacks. Whether the call is cellular or VoIP decides which buttons
 * are enabled, and PhoneViewLayoutSettings lays the views out per orientation.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.platform.PlatformPreferences;
import com.ixsarix.uniphone.widgets.KeyPadCompound2;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

public class ActiveCallView extends CallView {
    
    private static final String LOG_TAG = "ActiveCallView";

    

    /**
     * Holds the dialpad; its keypad visibility is the state that the dialpad icon and the back key
     * both read.
     */
    private KeyPadCompound2 m_KeyPadCompound = null;
    
    
    private ToggleButton m_ButtonMuteToggle    = null;
    private ToggleButton m_ButtonSpeakerToggle = null;
    private ToggleButton m_ButtonPauseToggle   = null;
    private ToggleButton m_ButtonDialpadToggle = null;
    
  //Holds the view containing contactimage/status and keypadCompound.
    public LinearLayout m_CallstatusAndContactimageWrapper = null;
    																												 
    public LinearLayout m_KeyPadActiveViewWrapper = null;					 
    private View m_KeypadToggler=null;
    
    private PhoneViewLayoutSettings phoneViewLayoutSettings = null;
    

    /**
     * A second keypad toggle inside m_KeypadToggler; unlike m_ButtonDialpadToggle it re-applies
     * layout params after toggling instead of refreshing an icon.
     */
    private ToggleButton m_KeyPad_ButtonToggle;
	public GridView m_Keypad_Grid;				//Dialpad grid
	public View m_call_audio_buttons;			//Audio buttons and keypad toggler
	public View m_keypad_toggler;				//Keypad toggler
	private View m_ButtonEndCall;				//End call button	
    
    public ActiveCallView(Context aContext, int naViewId) {
    	super(aContext, naViewId);
        
        // Every id looked up here has to exist in the layout passed as naViewId, since each result
        // is used immediately.
        m_ButtonMuteToggle = (ToggleButton) findViewById(R.id.button_mute_toggle);
        m_ButtonMuteToggle.setOnClickListener(createButtonMuteToggleOnClickListener());
        
        m_ButtonSpeakerToggle = (ToggleButton) findViewById(R.id.button_speaker_toggle);
        m_ButtonSpeakerToggle.setOnClickListener(createButtonSpeakerToggleOnClickListener());
        
        m_ButtonPauseToggle = (ToggleButton) findViewById(R.id.button_pause_toggle);
        m_ButtonPauseToggle.setOnClickListener(createButtonPauseToggleOnClickListener());
        
        m_ButtonDialpadToggle = (ToggleButton) findViewById(R.id.button_dialpad_toggle);
        m_ButtonDialpadToggle.setOnClickListener(createButtonDialpadToggleOnClickListener());

        m_KeyPadCompound = (KeyPadCompound2) findViewById(R.id.keypad_compound2);
        // The audio buttons sit inside the keypad compound, so they are found through it rather
        // than through this view.
        m_call_audio_buttons = m_KeyPadCompound.findViewById(R.id.call_audio_buttons);
        
        m_CallstatusAndContactimageWrapper = (LinearLayout)findViewById(R.id.CallstatusAndContactimageWrapper);
        m_KeyPadActiveViewWrapper = (LinearLayout)findViewById(R.id.KeyPadActiveViewWrapper);
        
        m_KeypadToggler = findViewById(R.id.keypad_toggler);
        m_KeyPad_ButtonToggle = (ToggleButton) m_KeypadToggler.findViewById(R.id.button_dialpad_keypad_toggle);
        m_KeyPad_ButtonToggle.setOnClickListener(createToggleButtonOnClickListener());
        
        
        m_ButtonEndCall = findViewById(R.id.button_end_call);
        m_ButtonEndCall.setVisibility(View.VISIBLE);     
        // Tapping end call hangs up m_CallIdCurrent through endCall.
        m_ButtonEndCall.setOnClickListener(createKeyPadCompoundPerformClickListener());        
        
        phoneViewLayoutSettings = new PhoneViewLayoutSettings(this, aContext);
        // Layout params are applied once here and again whenever the keypad toggler is used or the
        // configuration changes.
        phoneViewLayoutSettings.setPhoneViewParams();
    }
    
    @Override
	public boolean handleHardKeyDown(int naKeyCode, KeyEvent aKeyEvent) {
		
		// true means the key was consumed; false reports it as not handled.
		boolean bHandled = true;
    	
    	switch (naKeyCode) {
			//  Capture back button and remove dialpad if visible.
	        case KeyEvent.KEYCODE_BACK:
				
		        // Back is consumed only while the keypad shows: it hides it, restores the status
		        // and image wrapper and unchecks the dialpad button. With the keypad hidden, back
		        // is not handled here.
		        if(m_KeyPadCompound.getKeyPadVisibility()==View.VISIBLE){
		        	m_KeyPadCompound.setKeyPadVisibility(View.GONE);
		        	
		        	if(m_CallstatusAndContactimageWrapper!=null)
		            	m_CallstatusAndContactimageWrapper.setVisibility(View.VISIBLE);
		        	
		        	updateDialpadButtonIcon();
		        	
		        }else{
		        	bHandled = false;
	        	}				
				break;
				
			// Volume keys are always consumed and go to the service's audio manager.
			case KeyEvent.KEYCODE_VOLUME_UP:
			    UniPhoneService.getInstance().getAudioManager().increaseVolume();
				break;
				
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				UniPhoneService.getInstance().getAudioManager().decreaseVolume();
				break;
			default:
				bHandled = false;
				break;
		}
		
		return bHandled;
	}

    @Override
    public void onDisplayView() {
        // The view always starts with the keypad hidden each time it is displayed.
        m_KeyPadCompound.setKeyPadVisibility(View.GONE);
    }
    
    @Override
    public void onLoudSpeakerEvent() {
        // Refreshes the button from Cphone whenever the loudspeaker or mic state event arrives.
        updateSpeakerButtonIcon();
    }
    
    @Override
    public void onMicMuteEvent() {
        updateMuteButtonIcon();
    }    
    
    public void endCall() {
        // Hangs up the call id stored by initializeView.
        Cphone.endCall(m_CallIdCurrent);
    }
    
    public void initializeView(CcallId aCallIdActive, CcallInfo aCallInfoActive, CcallId aCallIdOnHold, CcallInfo aCallInfoOnHold) {

        // The quality indicator views are looked up again on each initialization and stored in
        // CallView fields.
        m_nqiIconView = (ImageView) findViewById(R.id.quality_indicator_icon);
        m_nqiTextView = (TextView) findViewById(R.id.quality_indicator_text);
        
        m_CallIdCurrent = aCallIdActive;
        m_CallInfoCurrent = aCallInfoActive;
        
        // Make sure that audio buttons and keypad toggler is visible
        m_call_audio_buttons.setVisibility(View.VISIBLE);


        
        // Cell call: keypad button disabled, speaker always enabled, mute only where the platform
        // can mute cell calls. VoIP call: keypad enabled but hidden with its output sent to
        // m_ContactName, mute always enabled, speaker only where the platform supports it for
        // VoIP.
        if (m_CallIdCurrent.isCellCallId()) {
        	m_KeyPadCompound.setKeyPadButtonEnabled(false);
        	
        	if (!PlatformPreferences.isMuteMicForCellCallSupported()) {
	            UniPhoneLog.d(LOG_TAG, "Disable mute button, mute not supported for cell calls on this platform");
	            m_ButtonMuteToggle.setEnabled(false);
        	}else{
        		m_ButtonMuteToggle.setEnabled(true);
        	}
        	
        	m_ButtonSpeakerToggle.setEnabled(true);
        	
        } else {
        	m_KeyPadCompound.setKeyPadButtonEnabled(true);
        	m_KeyPadCompound.setKeyPadVisibility(View.GONE);
        	m_KeyPadCompound.SetOutputView(m_ContactName);
        	
        	if(m_CallstatusAndContactimageWrapper!=null)
        		m_CallstatusAndContactimageWrapper.setVisibility(View.VISIBLE);
        	
        	if (!PlatformPreferences.isSpeakerForVoipCallSupported()) {
	            UniPhoneLog.d(LOG_TAG, "Disable speaker button, speaker not supported for voip calls on this platform");
	            m_ButtonSpeakerToggle.setEnabled(false);
        	}else{
        		m_ButtonSpeakerToggle.setEnabled(true);
        	}
        	
        	m_ButtonMuteToggle.setEnabled(true);
        }
        
        // Runs after the enabled states above. The mute and speaker updates repeat the same
        // platform checks, so they keep those buttons disabled in the same cases.
        updateMuteButtonIcon();
        updateSpeakerButtonIcon();
        updatePauseButtonIcon();
        updateDialpadButtonIcon();
        keypadHideExtra();
        
    }
    
    /**
     * Mirrors the mic state from Cphone. It is also called from onMicMuteEvent. Mute stays disabled
     * for a cell call where the platform cannot mute it.
     */
    protected void updateMuteButtonIcon() {
    	if (Cphone.isMicMuted()) {
    		// Worked case: a cell call on a platform without cell mute gives !true || false =
    		// false, so the button is disabled whether muted or not; any VoIP call gives true.
    		m_ButtonMuteToggle.setEnabled(!m_CallIdCurrent.isCellCallId() || PlatformPreferences.isMuteMicForCellCallSupported());
    		m_ButtonMuteToggle.setChecked(true);
    	} else {
    		m_ButtonMuteToggle.setEnabled(!m_CallIdCurrent.isCellCallId() || PlatformPreferences.isMuteMicForCellCallSupported());
    		m_ButtonMuteToggle.setChecked(false);
    	}
    }
    
    /**
     * Speaker stays disabled for a VoIP call where the platform has no speaker for it.
     */
    protected void updateSpeakerButtonIcon() {    	
    	if(Cphone.isLoudSpeakerOn()) {
    		// A VoIP call on a platform without VoIP speaker gives false || false = false; any
    		// cell call gives true.
    		m_ButtonSpeakerToggle.setEnabled(m_CallIdCurrent.isCellCallId() || PlatformPreferences.isSpeakerForVoipCallSupported());
    		m_ButtonSpeakerToggle.setChecked(true);
    	} else {
    		m_ButtonSpeakerToggle.setEnabled(m_CallIdCurrent.isCellCallId() || PlatformPreferences.isSpeakerForVoipCallSupported());
    		m_ButtonSpeakerToggle.setChecked(false);
         }
    }
    
    protected void updatePauseButtonIcon() {
        // Always unchecked and enabled here, which undoes the disable done by the pause click
        // listener.
        m_ButtonPauseToggle.setEnabled(true);
        m_ButtonPauseToggle.setChecked(false);
    }
    
    protected void updateDialpadButtonIcon() {
        // Checked mirrors keypad visibility; the button stays enabled either way.
        if (m_KeyPadCompound.getKeyPadVisibility() == View.VISIBLE) {        	
        	m_ButtonDialpadToggle.setChecked(true);
        	m_ButtonDialpadToggle.setEnabled(true);
        } else {
            m_ButtonDialpadToggle.setChecked(false);
            m_ButtonDialpadToggle.setEnabled(true);
        }
    }
    
    
    private View.OnClickListener createButtonMuteToggleOnClickListener() {
        return new View.OnClickListener() {
            
			@Override
            public void onClick(View aView) {
        	    // Toggles from Cphone's current state rather than the button's; the checked state
        	    // follows through onMicMuteEvent and updateMuteButtonIcon.
        	    Cphone.muteMic(!Cphone.isMicMuted());
			}
        };
    }

    
    private View.OnClickListener createButtonSpeakerToggleOnClickListener() {
        return new View.OnClickListener() {
            
			@Override
			public void onClick(View aView) {
			    // Same pattern for the loudspeaker, with the icon refreshed by onLoudSpeakerEvent.
			    Cphone.useLoudSpeaker(!Cphone.isLoudSpeakerOn());
			}
        };
    }

    
    private View.OnClickListener createButtonDialpadToggleOnClickListener() {
        return new View.OnClickListener() {
            
			@Override
			public void onClick(View aView) {

				// After the keypad toggles, the button's checked state is synced with its new
				// visibility.
				m_KeyPadCompound.toggleVisible();
				
				updateDialpadButtonIcon();
        	}
        }; 
    } 
    
    private View.OnClickListener createButtonPauseToggleOnClickListener() {
        return new View.OnClickListener() {
            
			@Override
            public void onClick(View aView) {
                // Disabled before the hold is requested, so further taps do nothing until
                // updatePauseButtonIcon enables it again.
                m_ButtonPauseToggle.setEnabled(false);
                Cphone.holdCall(m_CallIdCurrent);
            }
        }; 
    }
  
    private View.OnClickListener createKeyPadCompoundPerformClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View aView) {
				endCall();
			}
		};
	}
    
    
    private View.OnClickListener createToggleButtonOnClickListener() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View aView) {
				
				// Layout params are recomputed for the keypad's new visibility.
				m_KeyPadCompound.toggleVisible();
				
				phoneViewLayoutSettings.setPhoneViewParams();
			}
		};
	}
    
    
	@Override
	public void onConfigurationChanged(Configuration aNewConfig) {	

		// The new configuration goes straight to the layout settings, which recompute the view
		// params.
		phoneViewLayoutSettings.setPhoneViewParams(aNewConfig);
	}    
}
