/*
 * Shows one held call and lets the user resume or end it. The constructor inflates the shared
 * active-call layout, wires the pause, end and (when multiple VoIP calls are enabled) dialpad
 * buttons, and applies layout weights through PhoneViewLayoutSettings. initializeView stores the
 * held call, fills in the name and number, and sets the toggles: pause is enabled and checked,
 * while speaker and mute are disabled. A pause click resumes the call through Cphone.resumeCall
 * unless a cell call blocks it. The dialpad button and the back key swap the keypad with the
 * call-status wrapper, and configuration changes recompute the weights.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.widgets.KeyPadCompound2;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

public class OnHoldView extends CallView {
	private static final String	 LOG_TAG = "OnHoldView";

	private ToggleButton m_ButtonMuteToggle = null;
	private ToggleButton m_ButtonSpeakerToggle = null;
	private ToggleButton m_ButtonPauseToggle = null;
	private ToggleButton m_ButtonDialpadToggle = null;
	private LinearLayout m_CallstatusAndContactimageWrapper = null;
	/**
	 * Stays null until initializeView runs, and both the end-call and pause handlers dereference
	 * it, so initializeView must be called before the user can click either button.
	 */
	private CcallId      m_CallIdOnHold1 = null;
	private View         m_CallEndButton = null;
	private PhoneViewLayoutSettings phoneViewLayoutSettings = null;

	/**
	 * Ends the held call only when its id is initialized; otherwise the click does nothing.
	 */
	private final View.OnClickListener m_endCallClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View aView)
		{
			if (m_CallIdOnHold1.isInitialized())
			{
				Cphone.endCall(m_CallIdOnHold1);
			}
		}
	};

	private KeyPadCompound2 m_KeyPadCompound = null;
	private View         m_call_audio_buttons;

	public OnHoldView(final Context aContext)
	{
		super(aContext, R.layout.calls_active_view);

		m_ButtonDialpadToggle = (ToggleButton) findViewById(R.id.button_dialpad_toggle);
		// Without this listener the dialpad button does nothing, and keypadHideExtra2 also
		// disables it when multiple VoIP calls are off.
		if (FeatureManager.isMultipleVoipCallsEnabled())
		{
			m_ButtonDialpadToggle.setOnClickListener(createButtonDialpadToggleOnClickListener());
		}

		m_ButtonMuteToggle = (ToggleButton) findViewById(R.id.button_mute_toggle);
		m_ButtonSpeakerToggle = (ToggleButton) findViewById(R.id.button_speaker_toggle);
		m_ButtonPauseToggle = (ToggleButton) findViewById(R.id.button_pause_toggle);
		m_ButtonPauseToggle.setOnClickListener(createButtonPauseToggleOnClickListener());

		m_call_audio_buttons = findViewById(R.id.call_audio_buttons);
		m_CallEndButton = findViewById(R.id.button_end_call);
		m_CallEndButton.setOnClickListener(m_endCallClicked);
		m_CallEndButton.setVisibility(View.VISIBLE);
		m_KeyPadCompound = (KeyPadCompound2) findViewById(R.id.keypad_compound2);
	    // Built after the findViewById calls because it looks up the same layout ids in this view;
	    // it is applied here once and again in onConfigurationChanged.
	    phoneViewLayoutSettings = new PhoneViewLayoutSettings(this, aContext);

	    phoneViewLayoutSettings.setPhoneViewParams();
	}

	public void initializeView(CcallId aCallIdOnHold1, CcallInfo aCallInfoOnHold1, CcallId aCallIdOnHold2, CcallInfo aCallInfoOnHold2)
	{
		m_CallIdCurrent = aCallIdOnHold1;
		m_CallIdOnHold1 = aCallIdOnHold1;
		m_CallInfoCurrent = aCallInfoOnHold1;

		initializeDisplayStrings();

		m_call_audio_buttons.setVisibility(View.VISIBLE);

		// Looked up here rather than in the constructor, so the dialpad click and the back key
		// depend on initializeView having run first.
		m_CallstatusAndContactimageWrapper = (LinearLayout) findViewById(R.id.CallstatusAndContactimageWrapper);

		updatePauseButtonIcon();
		updateDialpadButtonIcon();

		keypadHideExtra();		// Hide after updateDialpadButtonIcon() based on if the KeyPad is visible or not
		// Runs after updateDialpadButtonIcon, so its disabling and unchecking of the dialpad
		// button win over the enabled state set there when multiple VoIP calls are off.
		keypadHideExtra2();

		initializeDisplayImage();
	}

	/**
	 * Speaker and mute are always left disabled and unchecked; the dialpad button is disabled only
	 * when multiple VoIP calls are not enabled.
	 */
	public void keypadHideExtra2()
	{
		if (!FeatureManager.isMultipleVoipCallsEnabled())
		{
			m_ButtonDialpadToggle.setEnabled(false);
			m_ButtonDialpadToggle.setChecked(false);
		}
		m_ButtonSpeakerToggle.setEnabled(false);
		m_ButtonSpeakerToggle.setChecked(false);
		m_ButtonMuteToggle.setEnabled(false);
		m_ButtonMuteToggle.setChecked(false);
	}

	/**
	 * Checked means the call shows as held; this also re-enables the button after the pause click
	 * handler disabled it.
	 */
	protected void updatePauseButtonIcon()
	{
		m_ButtonPauseToggle.setEnabled(true);
		m_ButtonPauseToggle.setChecked(true);
	}

	protected void updateDialpadButtonIcon()
	{
		if (m_KeyPadCompound.getKeyPadVisibility() == View.VISIBLE)
		{
			m_ButtonDialpadToggle.setEnabled(true);
			m_ButtonDialpadToggle.setChecked(true);
		}
		else
		{
			m_ButtonDialpadToggle.setEnabled(true);
			m_ButtonDialpadToggle.setChecked(false);
		}
	}

	private View.OnClickListener createButtonDialpadToggleOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				// Visibility is read again after the toggle so that the call-status wrapper and
				// the keypad never show at the same time.
				m_KeyPadCompound.toggleVisible();
				if (m_KeyPadCompound.getKeyPadVisibility() == View.VISIBLE)
				{
					m_CallstatusAndContactimageWrapper.setVisibility(View.GONE);
				}
				else
				{
					m_CallstatusAndContactimageWrapper.setVisibility(View.VISIBLE);
				}
				updateDialpadButtonIcon();
			}
		};
	}

	private View.OnClickListener createButtonPauseToggleOnClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				// The button stays disabled until updatePauseButtonIcon runs again (for example
				// from initializeView), so repeated taps do not send repeated resume requests.
				m_ButtonPauseToggle.setEnabled(false);		// Set button disabled
				retrieveCall();
			}
		};
	}

	private void initializeDisplayStrings()
	{
		if (m_CallInfoCurrent != null)
		{
			// The display name must be non-null, because equals is called on it below. For
			// example, a name and number that are both "5551234" leave the number field empty.
			String sName = m_CallInfoCurrent.getDisplayName();
			setDisplayName(sName);

			String sNumber = m_CallInfoCurrent.getNumber();

			// Don't show number if it equals the name (nothing to tell)
			// OR if it equals the VOIP test call number
			if (sName.equals(sNumber) || m_CallInfoCurrent.getNumber().equals(getContext().getString(R.string.voip_test_call_number)))
			{
				setNumber("");
			}
			else
			{
				setNumber(sNumber);
			}
		}
	}

	public void retrieveCall()
	{
		// An uninitialized id means no resume is attempted, and the pause button stays disabled
		// after the click.
		if (m_CallIdOnHold1.isInitialized())
		{
			retrieveCallIfAllowed(m_CallIdOnHold1);
		}
	}

	@Override
	public boolean handleHardKeyDown(int naKeyCode, KeyEvent aKeyEvent)
	{
		boolean bHandled = false;
		switch(naKeyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back is consumed only to close an open keypad, which also restores the wrapper
				// and the toggle. Otherwise false is returned so the caller handles the key.
				if (m_KeyPadCompound.getKeyPadVisibility() == View.VISIBLE)
				{
					m_KeyPadCompound.setKeyPadVisibility(View.GONE);
					m_CallstatusAndContactimageWrapper.setVisibility(View.VISIBLE);
					updateDialpadButtonIcon();
					bHandled = true;
				}
				break;

			default:
				break;
		}
		return bHandled;
	}

	@Override
	public void onCloseView()
	{
	}

	@Override
	public void onDisplayView()
	{
	}



	public void retrieveCallIfAllowed(CcallId aCallId)
	{
		boolean bAllowedToRetrieveCall = true;

		// Outside dual mode, a busy cell phone blocks the resume and a long toast is shown
		// instead. In dual mode the resume is always attempted.
		if (!FeatureManager.isDualModeEnabled() && !CcellPhone.isIdle())
		{
			bAllowedToRetrieveCall = false;
			UniPhoneLog.d(LOG_TAG, "Not allowed to retrieve call during cell call, OnHold Call id is: " + aCallId.getCallId());

			Toast.makeText(UniPhoneService.getInstance(),
					       getContext().getString(R.string.onhold_view_retrieving_voip_during_cs_call_not_supported, getContext().getString(R.string.app_name)),
					       Toast.LENGTH_LONG).show();
		}

		if (bAllowedToRetrieveCall)
		{
			Cphone.resumeCall(aCallId);
		}
	}

	public void toggleKeyPadIsVisible(boolean baVisible)
	{
		// Reads the compound view's own visibility, not getKeyPadVisibility, and flips the keypad:
		// VISIBLE becomes GONE, while GONE and INVISIBLE both become VISIBLE.
		int viewVisibility = m_KeyPadCompound.getVisibility();
		switch(viewVisibility) {
		case View.VISIBLE:
			m_KeyPadCompound.setKeyPadVisibility(View.GONE);
			break;

		case View.GONE:
			m_KeyPadCompound.setKeyPadVisibility(View.VISIBLE);
			break;

		case View.INVISIBLE:
			m_KeyPadCompound.setKeyPadVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
		// Recomputes the weights from the context's current resource configuration.
		phoneViewLayoutSettings.setPhoneViewParams();
    }

}
