package com.ixsarix.uniphone.activation;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * Asks the user for the RPN validation code while the engine waits in UniPhoneService.rpnValidate.
 * The code goes back through UniPhoneService.onReturnRpnValidationCode. The service finishes this
 * activity when the validation succeeds, and calls rpnValidationFailed when it fails, so the user
 * can enter the code again.
 */
public class RpnActivationActivity extends Activity
{
	private static final String LOG_TAG = "RpnActivationActivity";
	private static final String VALIDATION_CODE_KEY = "validation_code_preference_key";

	private Button m_ValidateButton = null;
	private EditText m_CodeEditText = null;

	@Override
	protected void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);

		setContentView(R.layout.rpn_validate_activity);
		m_CodeEditText = (EditText) findViewById(R.id.rpn_validate_text_edit);
		m_ValidateButton = (Button) findViewById(R.id.rpn_validate_button);
		m_ValidateButton.setOnClickListener(m_ButtonClickListener);

		// The code entered last time, unless the service cleared it after a failed validation.
		m_CodeEditText.setText(UniPhoneService.getInstance().getStringPreference(VALIDATION_CODE_KEY, ""));

		UniPhoneService.getInstance().registerRpnValidationActivity(this);
	}

	/**
	 * Called by the service, possibly from the engine's thread.
	 */
	public void rpnValidationFailed()
	{
		UniPhoneLog.d(LOG_TAG, "rpnValidationFailed");
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(RpnActivationActivity.this, R.string.rpn_validation_failed, Toast.LENGTH_LONG).show();
				m_CodeEditText.setText("");
				m_ValidateButton.setEnabled(true);
			}
		});
	}

	/**
	 * The button stays disabled until the result arrives, so one code releases the waiting engine
	 * only once.
	 */
	private final View.OnClickListener m_ButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View aView)
		{
			String sCode = m_CodeEditText.getText().toString().trim();
			UniPhoneLog.d(LOG_TAG, "Validation code entered");
			m_ValidateButton.setEnabled(false);
			UniPhoneService.getInstance().setStringPreference(VALIDATION_CODE_KEY, sCode);
			UniPhoneService.onReturnRpnValidationCode(sCode);
		}
	};
}
