/*
 * Shows a two-button confirm dialog. The setters store the message, the button labels and the
 * listeners in fields, and initializeViews copies them onto the inflated views when onCreateView
 * runs. Button setters choose the button with DIALOGBUTTON_ACCEPT or DIALOGBUTTON_REJECT. Only
 * setMessage reaches a view that already exists, so labels and listeners must be set before the
 * view is created.
 */
package com.ixsarix.uniphone;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ConfirmDialogFragment extends DialogFragment {
	public static final int DIALOGBUTTON_REJECT = 0;
	public static final int DIALOGBUTTON_ACCEPT = 1;

	private TextView text_message = null;
	private int m_message = 0;
	private Button btn_accept;
	private Button btn_reject;
	private String m_text = "";
	private int m_accept = R.string.yes;
	private int m_reject = R.string.no;
	
	private OnClickListener l_accept;
	/**
	 * Reject dismisses the dialog by default; accept has no listener until one is set.
	 */
	private OnClickListener l_reject = onCancelClickListener();

	public ConfirmDialogFragment() {
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_confirmdialog, container, false);
		initializeViews(view);
		return view;
	}

	private void initializeViews(View myView) {

		text_message = (TextView)myView.findViewById(R.id.MessageField);
		if (text_message != null) {
			if (m_message != 0) {
				// A nonzero resource id takes precedence over m_text; setMessage(String) resets it
				// to 0 so the text is used.
				text_message.setText(m_message);
			} else {
				text_message.setText(m_text);
			}
		}

		btn_reject = (Button)myView.findViewById(R.id.rejectBtn);
		if (btn_reject != null) {
			btn_reject.setText(m_reject);
			btn_reject.setOnClickListener(l_reject);
		}

		btn_accept = (Button)myView.findViewById(R.id.acceptBtn);
		if (btn_accept != null) {
			btn_accept.setText(m_accept);
			btn_accept.setOnClickListener(l_accept);
		}

	}

	public OnClickListener onCancelClickListener() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfirmDialogFragment.this.dismiss();
			}
		};
		
		return listener;
	}

	public void setButtonText(int resID, int button) {
		// A button value other than the two constants matches no case and is ignored, so
		// setButtonText(R.string.ok, 2) changes nothing.
		switch (button) {
		case DIALOGBUTTON_ACCEPT:
			m_accept = resID;
			break;
		case DIALOGBUTTON_REJECT:
			m_reject = resID;
			break;
		}
	}
	
	public void setMessage(int resID) {
		m_message = resID;
		if (text_message != null) {
			text_message.setText(m_message);
		}
	}

	public void setMessage(String sText) {
		m_message = 0;
		m_text = sText;
		if (text_message != null) {
			text_message.setText(m_text);
		}
	}

	public void setOnClickListener(int button, OnClickListener listener) {
		switch (button) {
		case DIALOGBUTTON_ACCEPT:
			l_accept = listener;
			break;
		case DIALOGBUTTON_REJECT:
			// Replacing the reject listener drops the default dismiss behaviour, so the dialog
			// closes on reject only if the new listener dismisses it itself.
			l_reject = listener;
			break;
		}
	}
	
}
