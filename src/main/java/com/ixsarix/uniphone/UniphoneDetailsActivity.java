package com.ixsarix.uniphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.actionbar.SmartPhoneActionbar;

/**
 * Hosts a single detail fragment chosen by the "DetailView" extra, and closes when the back button
 * or back icon is tapped.
 */
public class UniphoneDetailsActivity extends FragmentActivity implements View.OnClickListener{

	private static final String LOG_TAG = "DetailActivity";
	
	private IActionbar UPActionbar;
	private Fragment m_detailFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fragment manager restores no fragment: the detail fragment is built again below from
		// the intent, with this screen's new action bar, so a recreation shows it once.
		super.onCreate(null);

		setContentView(R.layout.uniphone_details_activity);
		UPActionbar =  new SmartPhoneActionbar(this);

		ImageView backButton = (ImageView)findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		
		ImageView backIcon = (ImageView)findViewById(R.id.backIcon);
		backIcon.setOnClickListener(this);
		
		int detailView;
		Intent intent = getIntent();		
		Bundle bundle  = intent.getParcelableExtra("Bundle");
		// A missing extra gives FRAGMENT_EMPTY, which is also what the fragment tag is built from below.
		detailView = intent.getIntExtra("DetailView", DetailFragmentFactory.FRAGMENT_EMPTY);
		
		int Icon;		
		// A missing extra gives FRAGMENT_CONTACT_DETAIL; the factory maps it to a drawable before it is shown.
		Icon = intent.getIntExtra("Icon", DetailFragmentFactory.FRAGMENT_CONTACT_DETAIL);
		Icon = DetailFragmentFactory.getFragmentIcon(Icon);
		backIcon.setImageResource(Icon);		
		
		m_detailFragment = DetailFragmentFactory.getFragment(detailView,UPActionbar);
	
		if (bundle != null)
			m_detailFragment.setArguments(bundle);
		
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();		
		
		// The tag is the view number as text, e.g. 3 becomes "3", so a tag lookup must use the
		// same number.
		fragmentTransaction.add(R.id.detView, m_detailFragment, String.valueOf(detailView));
		fragmentTransaction.commit();
		
		try{
			// Runs the add at once so the fragment is attached before onCreate returns. A failure
			// is only logged, not rethrown.
			fragmentManager.executePendingTransactions();
		}
		catch(Exception e){
			UniPhoneLog.e(LOG_TAG, e.getMessage());
		}
		
		
	}
	
	public Fragment getFragment()
	{		
		return m_detailFragment;
	}	

	
	@Override
	public void onClick(View v) {

		int Id =  v.getId();
		if(Id == R.id.backButton || Id == R.id.backIcon)
		{
		    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    // Closes the keyboard before leaving so it does not stay open over the previous
		    // screen.
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			super.onBackPressed();
		}		
	}



}
