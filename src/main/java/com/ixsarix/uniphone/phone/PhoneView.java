/*
 * Gives every phone screen a common base. It inflates a layout into this FrameLayout and caches
 * the call status and call timer text views, plus an SSID text view in dual mode. Status and timer
 * share one slot and are swapped by showCallStatus and showCallTimer. Event hooks are empty and
 * the hard-key handlers return false, so subclasses override only the ones they need.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.HardKeyHandler;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CrtcpStats;

/**
 * This is the top layer View/viewgroup
 */
abstract public class PhoneView extends FrameLayout implements HardKeyHandler
{
	protected TextView m_CallStatus = null;
	protected TextView m_CallTimer = null;
	protected TextView m_Ssid = null;
	protected View		m_myView = null;	// Inflated view

	protected CustomerModule m_custom;

	public PhoneView(Context aContext, int naViewId)
	{
		super(aContext);
		// With attachToRoot true the layout's children are added to this frame, and inflate
		// returns this frame itself.
		m_myView = LayoutInflater.from(aContext).inflate(naViewId, this, true);

		m_CallStatus = (TextView) findViewById(R.id.textview_call_status);
		m_CallTimer = (TextView) findViewById(R.id.textview_call_timer);

		// Outside dual mode m_Ssid stays null, so setNetworkStatusText ignores its argument.
		if (FeatureManager.isDualModeEnabled())
		{
			m_Ssid = (TextView) findViewById(R.id.textview_ssid);
		}

		m_custom = FeatureManager.getCustomizationModule(aContext);

	}

	public void setMediaRtcpStats(CcallId aCallId, CrtcpStats aRtcpStats)
	{
	}

	public void onDisplayView()
	{
	}

	public void onCloseView()
	{
	}

	@Override
	public void onConfigurationChanged (Configuration newConfiguration)
	{
	}

	public void onMicMuteEvent()
	{
	}

	public void onLoudSpeakerEvent()
	{
	}

	/**
	 * findViewById returns null for ids the inflated layout lacks, so each setter checks for null
	 * before writing.
	 */
	public final void setCallDuration(String saCallDuration)
	{
		if (m_CallTimer != null)
		{
			m_CallTimer.setText(saCallDuration);
		}
	}

	public final void setCallStatus(String saCallStatus)
	{
		if (m_CallStatus != null)
		{
			m_CallStatus.setText(saCallStatus);
		}
	}

	public final void showCallStatus()
	{
		// Both views must exist. INVISIBLE keeps the hidden view's space, so swapping the two does
		// not shift the layout.
		if (m_CallTimer != null && m_CallStatus != null)
		{
			m_CallTimer.setVisibility(View.INVISIBLE);
			m_CallStatus.setVisibility(View.VISIBLE);
		}
	}

	public final void showCallTimer()
	{
		if (m_CallTimer != null && m_CallStatus != null)
		{
			m_CallTimer.setVisibility(View.VISIBLE);
			m_CallStatus.setVisibility(View.INVISIBLE);
		}
	}

	public final void setNetworkStatusText(String saSsid)
	{
		if (m_Ssid != null)
		{
			m_Ssid.setText(saSsid);
		}
	}

	@Override
	public boolean handleHardKeyDown(int naKeyCode, KeyEvent aKeyEvent)
	{
		// Returning false marks the key as not consumed.
		return false;
	}

	@Override
	public boolean handleHardKeyUp(int naKeyCode, KeyEvent aKeyEvent)
	{
		return false;
	}
}
