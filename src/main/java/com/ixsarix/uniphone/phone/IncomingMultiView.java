package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.view.View;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Cphone;

/**
 * Incoming call screen while another call is active. The user holds the active call and answers,
 * ends the active call and answers, or ignores (rejects) the waiting call.
 */
public class IncomingMultiView
	extends IncomingCallView
{
	private static final String LOG_TAG = "IncomingMultiView";

	// ------------------------------------------------------------------------
	/**
	 * Each button acts on m_CallIdCurrent, the waiting call set by initializeView.
	 */
	public IncomingMultiView(Context aContext)
	{
		super(aContext, R.layout.calls_incoming_multi_view);

		findViewById(R.id.hold_answer_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				UniPhoneLog.d(LOG_TAG, "Hold active call and answer call " + m_CallIdCurrent.getCallId());
				Cphone.holdAndAnswerCall(m_CallIdCurrent);
			}
		});

		findViewById(R.id.release_answer_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				UniPhoneLog.d(LOG_TAG, "End active call and answer call " + m_CallIdCurrent.getCallId());
				Cphone.releaseAndAnswerCall(m_CallIdCurrent);
			}
		});

		findViewById(R.id.ignore_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View aView)
			{
				UniPhoneLog.d(LOG_TAG, "Ignore call " + m_CallIdCurrent.getCallId());
				Cphone.rejectCall(m_CallIdCurrent);
			}
		});
	}
}
