/*
 * Screen for an app version that is too low: its button opens the store link from resources in a
 * viewing activity, and Back finishes with WizardActivity.RESULT_EXIT_APP as the result for the
 * activity that started it.
 */
package com.ixsarix.uniphone.wizard.provisioning;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixsarix.uniphone.R;

public class VersionToLowActivity extends Activity{
	
	private Button m_UpdateButton;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version_to_low_activity);
        m_UpdateButton = (Button)findViewById(R.id.update_app);
        m_UpdateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.google_play_link))));
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		setResult(WizardActivity.RESULT_EXIT_APP);
		finish();
	}
	
	
}
