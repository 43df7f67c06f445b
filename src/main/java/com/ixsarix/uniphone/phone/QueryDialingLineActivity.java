/*
 * Asks the user which line a call should use: cell or VoIP in dual mode, otherwise a yes or no on
 * intercepting the call, where yes maps to VoIP and no to cell. Callee name and number come from
 * intent extras. Buttons only record a choice and finish. The result is reported to
 * UniPhoneService in onPause, so leaving the screen any other way reports the cancel default.
 */
package com.ixsarix.uniphone.phone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.screen.VisibilityHandler;

public class QueryDialingLineActivity extends Activity
{
	public static final int RESULT_CS_SELECTED = 1;
	public static final int RESULT_VOIP_SELECTED = 0;
	public static final int RESULT_CALL_CANCELED = -1;

	public static final String CALLEE_NAME_BUNDLE_KEY = "callee_name";
	public static final String CALLEE_NUMBER_BUNDLE_KEY = "callee_number";

	/**
	 * Stays as cancel unless a button sets it, and is read in onPause.
	 */
	private int m_nResult = RESULT_CALL_CANCELED;

	@Override
	protected void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);

		// Reset on each creation so that a recreated activity starts from cancel.
		m_nResult = RESULT_CALL_CANCELED;

		TextView text = null;
		Button voipButton = null;
		Button csButton = null;

		// The two layouts use different ids, and the single click listener checks the ids of both.
		if (FeatureManager.isDualModeEnabled())
		{
			setContentView(R.layout.query_dialing_line);
			text = (TextView) findViewById(R.id.query_dialing_line_text);
			voipButton = (Button) findViewById(R.id.query_dialing_line_voip_button);
			csButton = (Button) findViewById (R.id.query_dialing_line_cs_button);
		}
		else
		{
			setContentView(R.layout.query_on_intercept);
			text = (TextView) findViewById(R.id.query_on_intercept_destination);
			voipButton = (Button) findViewById(R.id.query_on_intercept_yes_button);
			csButton = (Button) findViewById (R.id.query_on_intercept_no_button);
		}

		voipButton.setOnClickListener(m_ButtonClickListener);
		csButton.setOnClickListener(m_ButtonClickListener);

		// Missing extras become empty strings, so formatCalleeName can rely on length checks.
		String sName = getIntent().getStringExtra(CALLEE_NAME_BUNDLE_KEY);
		String sNumber = getIntent().getStringExtra(CALLEE_NUMBER_BUNDLE_KEY);

		if (sName == null)
		{
			sName = "";
		}
		if (sNumber == null)
		{
			sNumber = "";
		}
		text.setText(formatCalleeName(sName, sNumber));
	}

	@Override
	protected void onPause()
	{
		// The result is reported once here. Because finish() follows, the activity is not resumed
		// afterwards.
		UniPhoneService.onQueryDialingLineResult(m_nResult);
		finish();
		super.onPause();
	}

	@Override
	protected void onStart()
	{
		// Marks this activity as in the foreground from onStart until onStop.
		VisibilityHandler.setActivityIsInForeground(VisibilityHandler.QUERY_DIALING_LINE_ACTIVITY, true);
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		VisibilityHandler.setActivityIsInForeground(VisibilityHandler.QUERY_DIALING_LINE_ACTIVITY, false);
		super.onStop();
	}

	private final View.OnClickListener m_ButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View aView)
		{
			// Yes and VoIP select VoIP, while no and cell select cell; finish() then triggers
			// onPause, which reports the choice.
			if ((aView.getId() == R.id.query_dialing_line_voip_button) || (aView.getId() == R.id.query_on_intercept_yes_button))
			{
				m_nResult = RESULT_VOIP_SELECTED;
				finish();
			}
			else if ((aView.getId() == R.id.query_dialing_line_cs_button) || (aView.getId() == R.id.query_on_intercept_no_button))
			{
				m_nResult = RESULT_CS_SELECTED;
				finish();
			}
		}
	};

	private String formatCalleeName(String saName, String saNumber)
	{
		String sText;

		if (FeatureManager.isDualModeEnabled())
		{
			sText = getString(R.string.query_dialing_line_text);
		}
		else
		{
			sText = getString(R.string.query_on_intercept_destination);
		}

		// With a name and a number the text is prefix + " Home - 555". With only one of them, only
		// that one is appended. With neither, only the prefix is shown.
		if ((saName.length() == 0) && (saNumber.length() > 0))
		{
			sText = sText + " " + saNumber;
		}
		else if ((saNumber.length() == 0) && (saName.length() > 0))
		{
			sText = sText + " " + saName;
		}
		else if ((saName.length() > 0) && (saNumber.length() > 0))
		{
			sText = sText + " " + saName + " - " + saNumber;
		}
		return sText;
	}
}
