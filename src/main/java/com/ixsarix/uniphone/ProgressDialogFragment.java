/*
 * Dialog fragment that shows a progress message, given either as a string resource or as plain
 * text, before or after its view exists.
 */
package com.ixsarix.uniphone;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ProgressDialogFragment extends DialogFragment
{
	private TextView text_message = null;
	/**
	 * A resource id of 0 means "no resource", in which case the plain text m_text is shown
	 * instead.
	 */
	private int m_message = 0;
	private String m_text = "";

	public ProgressDialogFragment()
	{
		// Dialog without a title, using the default theme
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);

		// Dialog without a frame, using the default theme
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_progressdialog, container, false);
		initializeViews(view);
		return view;
	}

	private void initializeViews(View myView)
	{
		text_message = (TextView) myView.findViewById(R.id.MessageField);
		if (text_message != null)
		{
			// Applies whichever message was set before the view was inflated.
			if (m_message != 0)
				text_message.setText(m_message);
			else
				text_message.setText(m_text);
		}
	}

	/**
	 * Returns a listener the caller attaches to its own cancel control; clicking it just dismisses
	 * the dialog.
	 */
	public View.OnClickListener onCancelClickListener()
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		};
	}

	public void setMessage(int resID)
	{
		m_message = resID;
		if (text_message != null)
			text_message.setText(m_message);
	}

	public void setMessage(String sText)
	{
		// Clears the resource id so that a later view inflation shows this text instead of an
		// older resource.
		m_message = 0;
		m_text = sText;
		if (text_message != null)
			text_message.setText(m_text);
	}

}
