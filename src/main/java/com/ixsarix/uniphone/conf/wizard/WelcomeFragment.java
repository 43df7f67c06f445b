/*
 * Shows the first page of the configuration wizard: it inflates the welcome layout, tells the
 * hosting activity through WizardHandler when Continue is tapped, and opens the help page from the
 * second button. onAttach stores the handler before onCreateView runs, and the Continue click
 * relies on it. The wizard interface callbacks do nothing here.
 */
package com.ixsarix.uniphone.conf.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixsarix.uniphone.HelpFragment;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;

/**
 * A fragment which displays the welcome screen, the first page of the configuration wizard.
 */
public class WelcomeFragment extends Fragment implements WizardFragmentInterface {

	private static final String LOG_TAG = "WelcomeFragment";
	private Button continueButton;

	/** Callback for notifying the activity when the user completed this screen. */
	private WizardHandler wizardHandler;

	@Override
	public void onAttach(Activity activity) {
		try {
			// An activity that does not implement WizardHandler fails here, and the rethrown
			// exception names that activity.
			wizardHandler = (WizardHandler) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement WizardHandler interface");
		}
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UniPhoneLog.v(LOG_TAG, "onCreate");
		// The same welcome layout the provisioning wizard shows (WizardActivity.welcomeView).
		View view = inflater.inflate(R.layout.welcome_activity, container, false);

		continueButton = (Button) view.findViewById(R.id.continue_button);
		continueButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity decides the next step, and this fragment keeps no state of its own.
				wizardHandler.wizardStepCompletedSuccessfully();
			}
		});

		view.findViewById(R.id.btn_ww_how_does_it_work).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Help opens as a separate activity, using the intent HelpFragment builds for its
				// HELP page.
				startActivity(HelpFragment.getIntent(getActivity(), HelpFragment.InternalWebPage.HELP));
			}
		});

		return view;
	}

	/**
	 * This page needs neither the service nor broadcasts, so both callbacks are empty.
	 */
	@Override
	public void onServiceConnected() {

	}

	@Override
	public void handleBroadcast(Intent intent) {

	}
}
