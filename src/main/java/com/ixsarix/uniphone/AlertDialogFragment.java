/*
 * Shows a one-button message dialog. The setters store the text, button label and click listener
 * in fields, and initializeViews applies them to the inflated views when onCreateView runs. Only
 * setMessage also updates a view that already exists, so the button text and listener take effect
 * only if they are set before the view is created.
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

public class AlertDialogFragment extends DialogFragment {
	public static final int DIALOGBUTTON_REJECT = 0;
	public static final int DIALOGBUTTON_ACCEPT = 1;

	private TextView text_message = null;
	private int m_message = 0;
	private Button btn_accept;
	private String m_text = "";
	private int m_accept = R.string.ok;
	
	private OnClickListener l_accept;

	public AlertDialogFragment() {
		// The second setStyle call replaces the style set by the first, so the dialog ends with
		// STYLE_NO_FRAME.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		setStyle(DialogFragment.STYLE_NO_FRAME, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_alertdialog, container, false);
		initializeViews(view);
		return view;
	}

	private void initializeViews(View myView) {

		text_message = (TextView)myView.findViewById(R.id.MessageField);
		if (text_message != null) {
			// A nonzero resource id takes precedence over m_text; setMessage(String) resets it to
			// 0 so the plain text shows.
			if (m_message != 0) {
				text_message.setText(m_message);
			} else {
				text_message.setText(m_text);
			}
		}

		btn_accept = (Button)myView.findViewById(R.id.acceptBtn);
		if (btn_accept != null) {
			btn_accept.setText(m_accept);
			// l_accept stays null unless setOnClickListener was called first;
			// onCancelClickListener builds a listener that dismisses the dialog.
			btn_accept.setOnClickListener(l_accept);
		}

	}

	public OnClickListener onCancelClickListener() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialogFragment.this.dismiss();
			}
		};
		
		return listener;
	}

	public void setButtonText(int resID) {
		m_accept = resID;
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

	public void setOnClickListener(OnClickListener listener) {
		l_accept = listener;
	}
	
}
