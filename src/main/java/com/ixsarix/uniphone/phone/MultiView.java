package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.widget.Toast;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.CcellPhone;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.widgets.CallInfoView;
import com.ixsarix.uniphone.widgets.CallInfoViewOnClickListener;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

/**
 * Screen for two calls, one active and one on hold, each in its own CallInfoView. Tapping the call on
 * hold switches the calls: the active one goes on hold and the held one is resumed.
 */
public class MultiView
	extends CallView
{
	private static final String LOG_TAG = "MultiView";

	private CallInfoView	m_CallInfoViewActive = null;
	private CallInfoView	m_CallInfoViewOnHold = null;
	private CcallId			m_CallIdOnHold = null;

	/**
	 * A tap on the active call changes nothing.
	 */
	private final CallInfoViewOnClickListener m_CallInfoViewOnClickListener = new CallInfoViewOnClickListener()
	{
		@Override
		public void onClick(CcallId aCallId, CcallInfo aCallInfo)
		{
			if (aCallId.equals(m_CallIdOnHold))
			{
				switchCalls();
			}
		}
	};

	// ------------------------------------------------------------------------
	public MultiView(Context aContext)
	{
		super(aContext, R.layout.calls_multi_view);

		m_CallInfoViewActive = (CallInfoView) findViewById(R.id.call_info_view_1);
		m_CallInfoViewOnHold = (CallInfoView) findViewById(R.id.call_info_view_2);
		m_CallInfoViewActive.setCallInfoViewOnClickListener(m_CallInfoViewOnClickListener);
		m_CallInfoViewOnHold.setCallInfoViewOnClickListener(m_CallInfoViewOnClickListener);
	}

	/**
	 * Called again with the calls swapped after a switch. The views are recycled first, so each
	 * keeps a single duration timer.
	 */
	public void initializeView(CcallId aCallIdActive, CcallInfo aCallInfoActive, CcallId aCallIdOnHold, CcallInfo aCallInfoOnHold)
	{
		m_CallIdCurrent = aCallIdActive;
		m_CallInfoCurrent = aCallInfoActive;
		m_CallIdOnHold = aCallIdOnHold;

		m_CallInfoViewActive.recycle();
		m_CallInfoViewOnHold.recycle();
		m_CallInfoViewActive.initialize(aCallIdActive, aCallInfoActive, true);
		m_CallInfoViewOnHold.initialize(aCallIdOnHold, aCallInfoOnHold, false);
	}

	/**
	 * As when a held call is retrieved (OnHoldView), calls cannot be switched during a cell call
	 * unless the phone is in dual mode; the user gets a toast instead.
	 */
	public void switchCalls()
	{
		if (!FeatureManager.isDualModeEnabled() && !CcellPhone.isIdle())
		{
			UniPhoneLog.d(LOG_TAG, "Not allowed to switch calls during cell call");
			Toast.makeText(getContext(), R.string.multi_view_cannot_switch_calls, Toast.LENGTH_LONG).show();
		}
		else
		{
			UniPhoneLog.d(LOG_TAG, "Switch calls, resuming call " + m_CallIdOnHold.getCallId());
			Cphone.switchCalls();
		}
	}

	/**
	 * Stops the duration timers of both call views.
	 */
	@Override
	public void onCloseView()
	{
		m_CallInfoViewActive.recycle();
		m_CallInfoViewOnHold.recycle();
	}
}
