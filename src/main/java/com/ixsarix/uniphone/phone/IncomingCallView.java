/*
 * Incoming call screen built on CallView: initializeView records the incoming call as current and
 * the active call separately, then fills name, number and image. Hardware keys are filtered so
 * that back is swallowed and the volume keys adjust volume.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

public class IncomingCallView
	extends CallView 
{
	// ------------------------------------------------------------------------
	protected CcallId m_CallIdActive = null;

	// ------------------------------------------------------------------------
	public IncomingCallView(Context aContext, int naViewId) 
	{
		super(aContext, naViewId);

	}
	
	@Override
	public boolean handleHardKeyDown(int naKeyCode, KeyEvent aKeyEvent)
	{
		boolean bHandled = true;
		switch (naKeyCode) 
		{
		
		// Back is consumed with no action, so it never reaches default handling.
		case android.view.KeyEvent.KEYCODE_BACK:
			break;

		case android.view.KeyEvent.KEYCODE_VOLUME_UP:
			UniPhoneService.getInstance().getAudioManager().increaseVolume();
		break;			

		// Volume down also stops the ringing before lowering volume; volume up only raises it.
		case android.view.KeyEvent.KEYCODE_VOLUME_DOWN:
			UniPhoneService.getInstance().stopIncomingRinging();
			UniPhoneService.getInstance().getAudioManager().decreaseVolume();
		break;	
		
		default:
			bHandled = false;  //handled by the system
			break;
		}
		return bHandled;
	}
	
	public void initializeView(CcallId aCallIdIncoming,
							   CcallInfo aCallInfoIncoming,
							   CcallId aCallIdActive,
							   CcallInfo aCallInfoActive,
							   CcallId aCallIdOnHold,
							   CcallInfo aCallInfoOnHold) 
	{

		m_CallIdActive = aCallIdActive;
		m_CallIdCurrent = aCallIdIncoming;
		m_CallInfoCurrent = aCallInfoIncoming;

		setDisplayName(aCallInfoIncoming.getDisplayName());
		// The number is hidden when it matches the display name, so it is not shown twice.
		if (!aCallInfoIncoming.getDisplayName().equals(aCallInfoIncoming.getNumber())) 
		{
			setNumber(aCallInfoIncoming.getNumber());
		} 
		else 
		{
			setNumber("");
		}

		initializeDisplayImage();
	}
	
	// ------------------------------------------------------------------------
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		//Empty
	}
}
