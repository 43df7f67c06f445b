/*
 * Shows the last wizard step, with a button to place a test call to a number from resources and a
 * button to skip or continue. Dialling sets the activity-wide test state to performing.
 * handleBroadcast then records CALL_FAILED in a static flag and moves the state to performed on
 * CALLS_IDLE. When the view is created with the state performed, the flag picks the success or
 * failure layout, and the flag is cleared once the failure is shown. The skip or continue button
 * tells the service the wizard finished and completes the step.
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
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Cphone;

public class AccountDoneFragment extends Fragment implements WizardFragmentInterface {

    private static final String LOG_TAG = "AccountDoneActivity";
	/**
	 * Static and public, so it outlives the view; set by CALL_FAILED and cleared after the failure
	 * layout is shown.
	 */
	public static boolean m_bTestCallFailed = false;
	
	private Button m_skipTestCallButton;
	private Button m_makeTestCallButton;
	private TextView m_testInstructionsText;
	private boolean m_bReinitialize = false;
	private WizardHandler wizardHandler;

    @Override
	public void onAttach(Activity activity) {
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			wizardHandler = (WizardHandler) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement WizardHandler interface");
		}
		super.onAttach(activity);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UniPhoneLog.d(LOG_TAG, "onCreate");
        View view = inflater.inflate(R.layout.account_done_activity, container, false);
        
        // Must be set before initializeViews, because setUITestCallSuccess reads it to choose
        // empty instructions.
        m_bReinitialize = wizardHandler.isReinitiate();
        
        initializeViews(view, m_bReinitialize);
        
		// Only the performed state changes the layout; every other state keeps the layout
		// defaults.
		if (ConfigurationWizardActivity.getCurrentWizardTestState() == WizardHandler.WizardTestState.TESTCALL_PERFORMED && !m_bTestCallFailed) {
		    setUITestCallSuccess();
		} else if (ConfigurationWizardActivity.getCurrentWizardTestState() == WizardHandler.WizardTestState.TESTCALL_PERFORMED && m_bTestCallFailed) {
			UniPhoneLog.d(LOG_TAG, "Test call failed!");
			m_bTestCallFailed = false;
		    setUITestCallFailed();
		}

        m_skipTestCallButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
                // The service is told the wizard finished before the step is marked complete.
                wizardHandler.getService().configureWizardFinished();
				// mark this wizard step as completed
        		wizardHandler.wizardStepCompletedSuccessfully();
        	}
		});
        
        m_makeTestCallButton.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {

		        // Set before dialling, so the CALLS_IDLE that follows is counted as the end of the
		        // test.
		        ConfigurationWizardActivity.setCurrentWizardTestState(WizardHandler.WizardTestState.PERFORMING_TESTCALL);
				String callNumber = getString(R.string.voip_test_call_number);
		        String dialerName = getString(R.string.dialer_test_name);

		        Cphone.dialCallIfReady(getActivity(), callNumber, dialerName, "", false);
        	}
		});
        return view;
	}
    
    @Override
    public void onServiceConnected() {}
    
    private void initializeViews(View view, boolean abReinitializeMode) {
    	UniPhoneLog.d(LOG_TAG, "initializeViews");
        m_skipTestCallButton = (Button) view.findViewById(R.id.skip_test_call_button);
        m_makeTestCallButton = (Button) view.findViewById(R.id.make_test_call_button);
        m_testInstructionsText = (TextView) view.findViewById(R.id.test_instructions_text);
        // Reinitiate mode shows the success layout at once, without a test call.
        if (abReinitializeMode) {
            setUITestCallSuccess();
        }
    }
	
	private void setUITestCallFailed(){
        m_makeTestCallButton.setText(R.string.make_test_call_button);
        m_skipTestCallButton.setText(R.string.skip_test_call_button);
        m_testInstructionsText.setText(R.string.test_call_failed);
    }
    
    private void setUITestCallSuccess(){
        UniPhoneLog.d(LOG_TAG, "setUISuccessfullState");
        // Hides the test-call button and turns the skip button into a green continue button.
        m_makeTestCallButton.setVisibility(View.INVISIBLE);
        m_skipTestCallButton.setText(R.string.continue_button);
        m_skipTestCallButton.setBackgroundResource(R.drawable.btn_green_square);
        m_skipTestCallButton.setCompoundDrawables(null, null, null, null);
        if (m_bReinitialize) {
            m_testInstructionsText.setText("");
        } else {
            m_testInstructionsText.setText(R.string.test_call_successfull);
        }
    }

	@Override
	public void handleBroadcast(Intent intent) {
		UniPhoneLog.d(LOG_TAG, "Received intent: "+intent.getAction());
		if (intent.getAction().equals("com.ixsarix.uniphone.CALL_FAILED")) {
			UniPhoneLog.d(LOG_TAG, "setCallFailed");
			// Recorded whatever the current test state is.
			m_bTestCallFailed = true;
		}
		else if (intent.getAction().equals("com.ixsarix.uniphone.CALLS_IDLE")
				&& ConfigurationWizardActivity.getCurrentWizardTestState() == WizardHandler.WizardTestState.PERFORMING_TESTCALL) {
			UniPhoneLog.d(LOG_TAG, "setCallsIdle");
			// CALLS_IDLE after the test call was dialled marks the test as performed. Whether it
			// failed depends only on an earlier CALL_FAILED.
			ConfigurationWizardActivity.setCurrentWizardTestState(WizardHandler.WizardTestState.TESTCALL_PERFORMED);
		}
	}
}
