package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.view.View;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.widgets.IAnswerRejectSlider;
import com.ixsarix.uniphone.widgets.OnAnswerRejectListener;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

/**
 * Incoming call screen when no other call is active: the caller's name, number and image, and the
 * answer/reject slider, which answers or rejects the ringing call.
 */
public class IncomingView
	extends IncomingCallView
{
	private static final String LOG_TAG = "IncomingView";

	private IAnswerRejectSlider m_AnswerRejectSlider = null;

	/**
	 * m_CallIdCurrent is the ringing call, set by initializeView.
	 */
	private final OnAnswerRejectListener m_AnswerRejectListener = new OnAnswerRejectListener()
	{
		@Override
		public void onAnswer()
		{
			UniPhoneLog.d(LOG_TAG, "Answer call " + m_CallIdCurrent.getCallId());
			Cphone.answerCall(m_CallIdCurrent);
		}

		@Override
		public void onReject()
		{
			UniPhoneLog.d(LOG_TAG, "Reject call " + m_CallIdCurrent.getCallId());
			Cphone.rejectCall(m_CallIdCurrent);
		}
	};

	// ------------------------------------------------------------------------
	public IncomingView(Context aContext)
	{
		super(aContext, R.layout.calls_incoming_view);

		m_AnswerRejectSlider = (IAnswerRejectSlider) findViewById(R.id.answer_reject_slider);
		m_AnswerRejectSlider.setOnAnswerRejectListener(m_AnswerRejectListener);
	}

	/**
	 * A caller without a number (withheld) is shown with the withheld text instead of a blank name.
	 */
	@Override
	public void initializeView(CcallId aCallIdIncoming,
							   CcallInfo aCallInfoIncoming,
							   CcallId aCallIdActive,
							   CcallInfo aCallInfoActive,
							   CcallId aCallIdOnHold,
							   CcallInfo aCallInfoOnHold)
	{
		super.initializeView(aCallIdIncoming, aCallInfoIncoming, aCallIdActive, aCallInfoActive, aCallIdOnHold, aCallInfoOnHold);

		if (aCallInfoIncoming.getNumber().length() == 0)
		{
			setDisplayName(getContext().getString(R.string.incoming_view_withheld_name));
		}
	}

	/**
	 * The view is reused for every incoming call. Some sliders keep their decision on screen until
	 * clearAnimation(), so it is reset each time the view is shown.
	 */
	@Override
	public void onDisplayView()
	{
		((View) m_AnswerRejectSlider).clearAnimation();
	}
}
