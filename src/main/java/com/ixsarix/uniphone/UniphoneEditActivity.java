/*
 * Shows an edit screen that hosts one fragment. onCreate loads the layout, makes this activity the
 * click listener of the cancel and accept buttons, sizes the edit container, then adds the
 * fragment chosen by the "EditView" extra, with the "Bundle" extra as its arguments. The cancel
 * button goes back just as the system back key does.
 */
package com.ixsarix.uniphone;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.ixsarix.uniphone.phone.contacts.ContactBookEditFragment;

public class UniphoneEditActivity extends FragmentActivity implements View.OnClickListener{


	private static final String LOG_TAG = "EditActivity";
	private View m_editView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragment manager restores no fragment: the edit fragment is built again below from
		// the intent, so a recreation shows it once.
		super.onCreate(null);

		setContentView(R.layout.uniphone_edit_activity);

		ImageView cancelButton = (ImageView)findViewById(R.id.cancel_editButton);
		cancelButton.setOnClickListener(this);
		
		ImageView acceptButton = (ImageView)findViewById(R.id.accept_editButton);	
		acceptButton.setOnClickListener(this);
		
		Intent intent = getIntent();

		m_editView = findViewById(R.id.editView);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			// Both branches give the screen's shorter side when width and height differ: a 1920 by
			// 1080 landscape display gives 1080 from heightPixels, and a 1080 by 1920 portrait
			// display gives 1080 from widthPixels.
			m_editView.getLayoutParams().width = displayMetrics.heightPixels;
		} 
		else //portrait or square
		{
			m_editView.getLayoutParams().width = displayMetrics.widthPixels;
		}
		
		Bundle bundle  = intent.getParcelableExtra("Bundle");
		Fragment editFragment = null;
		
		// A missing extra reads as 0, which selects the contact book edit fragment.
		int editView = intent.getIntExtra("EditView", 0);
			if(editView == 0)
				editFragment = new ContactBookEditFragment();
		
		if (bundle != null)
			editFragment.setArguments(bundle);
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		
		// The tag is the number as text, "0" for the contact book edit fragment.
		fragmentTransaction.add(R.id.editView, editFragment, String.valueOf(editView));
		fragmentTransaction.commit();
		
		try{
			// Runs the add at once so the fragment is attached before onCreate returns; a failure
			// is logged with its message rather than thrown.
			fragmentManager.executePendingTransactions();
		}
		catch(Exception e){
			UniPhoneLog.e(LOG_TAG, e.getMessage());
		}
	
		
	}
	
 
	@Override
	public void onClick(View v) {
		
		int Id = v.getId();
		
		if(Id == R.id.cancel_editButton)
		{
			super.onBackPressed();
		} 
	
	}
	
}
