/*
 * Idle dialing screen: it hides the in-call audio buttons and the keypad at creation. It dials a
 * selected number through Cphone after looking up the contact, and lets the back key close an open
 * keypad. Operator name and call button updates do nothing while those views are null.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.jni.Ccontacts;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.widgets.KeyPadCompound2;
import com.ixsarix.uniphone.wrappers.Contact;

public class IdleView
	extends PickUpContactPhoneView
{
	private TextView		m_TextViewOperatorName = null;
	private KeyPadCompound2 m_KeyPadCompound = null;
	private View			m_CallAudiobuttons = null;
	private View			m_CallButton = null;
	private String 			m_sNumber = "";

	// ------------------------------------------------------------------------
	public IdleView(Context aContext) 
	{
		super(aContext, R.layout.calls_idle_view);
		m_KeyPadCompound = (KeyPadCompound2)findViewById(R.id.keypad_compound2);
		m_CallAudiobuttons = findViewById(R.id.call_audio_buttons);
		
		m_CallAudiobuttons.setVisibility(View.GONE);
		setKeyPadIsVisible(false);
		// Redraws the keypad after its visibility was set to hidden.
		m_KeyPadCompound.invalidate();
	}
	
	@Override
	public void onDisplayView() 
	{
		//Intentionally empty
	}
	
	public String getNumber()
	{
		return m_sNumber;
	}
	
	public void setCallButtonEnabled(boolean baEnabled)
	{
		if(m_CallButton != null)
		{
			m_CallButton.setEnabled(baEnabled);
		}
	}
	
	public void setKeyPadIsVisible(boolean baVisible)
	{
		if(baVisible)
		{
			m_KeyPadCompound.setKeyPadVisibility(View.VISIBLE);				
		}
		else
		{
			m_KeyPadCompound.setKeyPadVisibility(View.GONE);
		}
	}

	public void setOperatorName(String saOperatorName) 
	{
		// The operator name is shown only in dual mode and only when the view exists.
		if(FeatureManager.isDualModeEnabled() && m_TextViewOperatorName != null)
		{
			m_TextViewOperatorName.setText(saOperatorName);
		}
	}
	
	@Override
	public void handleSelectedNumber(String saNumber) 
	{
		issueCall(saNumber);	
	}
	 
	@Override
	public boolean handleHardKeyDown(int naKeyCode, KeyEvent aKeyEvent)
	{
		boolean bHandled = false;
		
		 switch (naKeyCode) 
		 {
		 case android.view.KeyEvent.KEYCODE_BACK:
		
			 // With the internal call log feature on, back is left unhandled. Otherwise it closes
			 // a visible keypad and is consumed, or falls through unhandled when the keypad is
			 // already hidden.
			 if (FeatureManager.useInternalCallLog()) 
			 {
			 } 
			 else 
			 {
				if (m_KeyPadCompound.getKeyPadVisibility() == View.VISIBLE) 
				 {
					 m_KeyPadCompound.setKeyPadVisibility(View.GONE);
					 bHandled = true;
				 }
			 }
			 break;		
		 }
		
		return bHandled;
	}
		
	// ------------------------------------------------------------------------
	@Override
	public void onCloseView() 
	{
		//Intentionally empty 
	}

	// ------------------------------------------------------------------------
	private void issueCall( String saNumber )
	{
		// The contact lookup supplies the name and name type that dialCallIfReady receives along
		// with the number.
		Contact c = Ccontacts.getContact(saNumber);
		Cphone.dialCallIfReady(getContext(), saNumber, c.getName(), c.getNameType(), false);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		//empty
	}
}
