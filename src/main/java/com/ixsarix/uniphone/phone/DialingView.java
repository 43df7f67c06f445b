/*
 * Screen shown while an outgoing call is being set up: it fills the caller details, keeps the
 * speaker toggle in step with Cphone's loudspeaker state and ends the call from its end button.
 * The constructor looks up views, applies layout through PhoneViewLayoutSettings and wires the
 * buttons. A caller then loads a call with one of the initializePreDailView overloads or with
 * initializeDialingView. initializeDialingView must run before onCloseView or onLoudSpeakerEvent,
 * because both read call ids it stores. Only volume keys are consumed, and mute, pause and dialpad
 * toggles start disabled.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.platform.PlatformPreferences;
import com.ixsarix.uniphone.widgets.CallInfoView;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

public class DialingView
	extends CallView 
{
	// ------------------------------------------------------------------------
	private static final String LOG_TAG = "DialingView";
	/**
	 * Held call given to initializeDialingView; onCloseView calls isInitialized on it, so it must
	 * be non-null by then.
	 */
	private CcallId m_CallIdOnHold = null;
	private CcallInfo m_CallInfoOnHold = null;

	private View m_EndCallButton = null;
	
	/**
	 * Panel for the held call; every path here leaves it hidden.
	 */
	private CallInfoView m_OnHoldCallInfoView = null;

	/**
	 * Public view references, assigned in initializeView.
	 */
	public	View m_call_audio_buttons = null;
	public 	LinearLayout m_CallstatusAndContactimageWrapper = null;
	public 	LinearLayout m_KeyPadActiveViewWrapper = null;

	private	ToggleButton m_ButtonMuteToggle = null;
	private	ToggleButton m_ButtonSpeakerToggle = null;
	private	ToggleButton m_ButtonPauseToggle = null;
	private	ToggleButton m_ButtonDialpadToggle = null;
		
	/**
	 * Applies the screen layout; it is reapplied on each dialing load and on configuration
	 * changes.
	 */
	private	PhoneViewLayoutSettings phoneViewLayoutSettings = null;
	
	// ------------------------------------------------------------------------
	public DialingView(Context aContext) 
	{
		super(aContext, R.layout.calls_active_view);
		UniPhoneLog.d(LOG_TAG,"Create Dialing view");

		m_OnHoldCallInfoView = (CallInfoView)findViewById(R.id.onhold_call_info);
		
		// Layout params are applied here before the buttons and views are looked up, then again in
		// initializeDialingView and onConfigurationChanged.
		phoneViewLayoutSettings = new PhoneViewLayoutSettings(this,aContext);
		phoneViewLayoutSettings.setPhoneViewParams();	
		
		initializeButtons();
		initializeView();
	}

	// ------------------------------------------------------------------------
	public void endCall() 
	{
		// Ends the call stored by initializeDialingView; the end button reaches here through its
		// listener.
		Cphone.endCall(m_CallIdCurrent);	
	}
	
	// ------------------------------------------------------------------------
	//initializeView
	private void initializeView()
	{
		m_nqiIconView = (ImageView) findViewById(R.id.quality_indicator_icon);
		m_nqiTextView = (TextView) findViewById(R.id.quality_indicator_text);
		m_ButtonMuteToggle = (ToggleButton) findViewById(R.id.button_mute_toggle);
		m_ButtonSpeakerToggle = (ToggleButton) findViewById(R.id.button_speaker_toggle);
		m_ButtonPauseToggle = (ToggleButton) findViewById(R.id.button_pause_toggle);
		m_ButtonDialpadToggle = (ToggleButton) findViewById(R.id.button_dialpad_toggle);

		m_call_audio_buttons = findViewById(R.id.call_audio_buttons);
		// The audio button row is forced visible here, while IdleView hides it.
		m_call_audio_buttons.setVisibility(View.VISIBLE);
			 
		m_CallstatusAndContactimageWrapper = (LinearLayout) findViewById(R.id.CallstatusAndContactimageWrapper);
		m_KeyPadActiveViewWrapper = (LinearLayout) findViewById(R.id.KeyPadActiveViewWrapper);
}
	
	// ------------------------------------------------------------------------
	//initializePreDailView
	public void initializePreDailView( String name, String number)
	{
		// Fills the screen from a plain name and number before any call info exists; the contact
		// image is set even when the in-call image feature flag would disable it in
		// initializeDisplayImage.
		setDisplayName( name );
		setNumber( number );
		setCallDuration(UiUtilities.getCallDuration(SystemClock.uptimeMillis(),0));
		
		UiUtilities.setContactImage(m_Context, m_ContactImage, number);
	}

	// ------------------------------------------------------------------------
	//initializePreDailView
	public void initializePreDailView(CcallInfo aCallInfoDialing) 
	{
		// Loads call info only, not an id, so m_CallIdCurrent keeps any earlier value; the
		// held-call panel is hidden.
		UniPhoneLog.d(LOG_TAG,"initialize PreDialing View");

		m_CallInfoCurrent = aCallInfoDialing;
		
		m_OnHoldCallInfoView.setVisibility(View.GONE);
		
		initializeDisplayStrings();
		initializeDisplayImage();
	}
	
	// ------------------------------------------------------------------------
	public void initializeDialingView(CcallId aCallIdDialling, 
									  CcallInfo aCallInfoDialing, 
									  CcallId aCallIdOnHold, 
									  CcallInfo aCallInfoOnHold
									 ) 
	{
		// Stores both calls, then refreshes text, image, speaker toggle, keypad extras and status
		// before reapplying layout. Both ids must be non-null: the held id is tested below and the
		// current id in updateLoudSpeakerButtonIcon.
		UniPhoneLog.d(LOG_TAG,"initialize Dialing View");
		
		m_CallIdCurrent = aCallIdDialling;
		m_CallIdOnHold = aCallIdOnHold;
		
		m_CallInfoCurrent = aCallInfoDialing;
		m_CallInfoOnHold = aCallInfoOnHold;
		
		//Initialize the "on hold" view:
		if (m_CallIdOnHold.isInitialized()) 
		{
			// The panel is initialized for a held call but kept hidden; onCloseView recycles it
			// under the same isInitialized test.
			m_OnHoldCallInfoView.initialize(m_CallIdOnHold, m_CallInfoOnHold, false);
			m_OnHoldCallInfoView.setVisibility(View.GONE);
		} 
		else 
		{
			m_OnHoldCallInfoView.setVisibility(View.GONE);
		}
		
		initializeDisplayStrings();
		initializeDisplayImage();
		updateLoudSpeakerButtonIcon();
		keypadHideExtra();
		showCallStatus();
		
		phoneViewLayoutSettings.setPhoneViewParams();
	}
	 

	// ------------------------------------------------------------------------
	@Override
	public boolean handleHardKeyDown(int naKeyCode, KeyEvent aKeyEvent)
	{
		// Volume keys change call volume through the service's audio manager and are consumed; any
		// other key returns false for default handling.
		boolean bHandled = true;

		switch (naKeyCode) 
		{	
		case android.view.KeyEvent.KEYCODE_VOLUME_UP:
			UniPhoneService.getInstance().getAudioManager().increaseVolume();
			break;			

		case android.view.KeyEvent.KEYCODE_VOLUME_DOWN:
			UniPhoneService.getInstance().getAudioManager().decreaseVolume();
			break;	

		default:
			bHandled = false;
			break;
		}
		return bHandled;
	}
	
	// ------------------------------------------------------------------------
	@Override
	public void onCloseView()
	{
		// Recycles the held-call panel only when it was initialized.
		if (m_CallIdOnHold.isInitialized()) {m_OnHoldCallInfoView.recycle();}
	}	
	
	@Override
	public void onLoudSpeakerEvent() 
	{
		updateLoudSpeakerButtonIcon();
	}	
	
	private android.view.View.OnClickListener createButtonToggleOnClickListener() 
    {
        return new android.view.View.OnClickListener() 
        {
			@Override
            public void onClick(View v) 
            {
           		// Flips the loudspeaker using Cphone's own state, not the button's checked state;
           		// updateLoudSpeakerButtonIcon sets the checked state from Cphone.
           		Cphone.useLoudSpeaker(!Cphone.isLoudSpeakerOn());
            }
       };
    }

	private android.view.View.OnClickListener createEndCallButtonOnClickListener() 
    {
        return new android.view.View.OnClickListener() 
        {
			@Override
            public void onClick(View v) 
            {
				endCall();
            }
        };
    }
	
	// ------------------------------------------------------------------------	
	private void initializeButtons() 
	{	
		// Mute, pause and dialpad toggles are visible but disabled and unchecked while dialing;
		// only the speaker toggle and the end button get listeners.
		m_ButtonMuteToggle = (ToggleButton)findViewById(R.id.button_mute_toggle);
		m_ButtonMuteToggle.setEnabled(false);
		m_ButtonMuteToggle.setChecked(false);
		m_ButtonMuteToggle.setVisibility(View.VISIBLE);
		
		m_ButtonPauseToggle = (ToggleButton)findViewById(R.id.button_pause_toggle);
		m_ButtonPauseToggle.setEnabled(false);
		m_ButtonPauseToggle.setChecked(false);
		m_ButtonPauseToggle.setVisibility(View.VISIBLE);

		m_ButtonDialpadToggle = (ToggleButton)findViewById(R.id.button_dialpad_toggle);
		m_ButtonDialpadToggle.setEnabled(false);
		m_ButtonDialpadToggle.setChecked(false);
		m_ButtonDialpadToggle.setVisibility(View.VISIBLE);
		
		m_ButtonSpeakerToggle = (ToggleButton)findViewById(R.id.button_speaker_toggle);
		m_ButtonSpeakerToggle.setEnabled(true);
		m_ButtonSpeakerToggle.setChecked(false);
		m_ButtonSpeakerToggle.setVisibility(View.VISIBLE);	
		m_ButtonSpeakerToggle.setOnClickListener(createButtonToggleOnClickListener());	
		
		m_EndCallButton = findViewById(R.id.button_end_call);
        m_EndCallButton.setOnClickListener(createEndCallButtonOnClickListener());
        m_EndCallButton.setVisibility(View.VISIBLE);
	}

	// ------------------------------------------------------------------------	
	private void initializeDisplayStrings() 
	{	
		// Nothing is shown when no call info is set.
		if(m_CallInfoCurrent != null)
		{		
			String sName = m_CallInfoCurrent.getDisplayName();

			setDisplayName(sName);
			
			String sNumber = m_CallInfoCurrent.getNumber();
			// The number is hidden when it equals the display name or is the test call number;
			// e.g. a caller whose name is their number shows it only once.
			if(sName.equals(sNumber) || sNumber.equals(getContext().getString(R.string.voip_test_call_number)))
			{
				setNumber("");
			}
			else
			{
				setNumber(sNumber);
			}
		}
	}

	// ------------------------------------------------------------------------	
	private void updateLoudSpeakerButtonIcon()
	{
		boolean bSpeakerEnabled = true;
		// The speaker is disabled for cellular calls and for VoIP calls on platforms without VoIP
		// speaker support.
		if ((m_CallIdCurrent.isVoipCallId() && (!PlatformPreferences.isSpeakerForVoipCallSupported())) || m_CallIdCurrent.isCellCallId())
		{
			UniPhoneLog.d(LOG_TAG,"Disable speaker button, speaker not supported for CS calls nor voip calls on this platform");
			bSpeakerEnabled = false;
		}

		// The checked state mirrors Cphone's loudspeaker state; the button is enabled only where
		// the speaker is supported.
		if (Cphone.isLoudSpeakerOn())
		{
			m_ButtonSpeakerToggle.setEnabled(bSpeakerEnabled);
			m_ButtonSpeakerToggle.setChecked(true);
		}
		else
		{
			m_ButtonSpeakerToggle.setEnabled(bSpeakerEnabled);
			m_ButtonSpeakerToggle.setChecked(false);
		}
	}
	// ------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration aNewConfig) 
	{
		// Reapplies layout after a rotation or another configuration change.
		phoneViewLayoutSettings.setPhoneViewParams();
	}

}
