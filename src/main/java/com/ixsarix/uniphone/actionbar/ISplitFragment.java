/*
 * A fragment holding a main and a detail fragment, with setters for both and for the split's
 * state, width and lock.
 */
package com.ixsarix.uniphone.actionbar;

import android.support.v4.app.Fragment;

public interface ISplitFragment extends IActionbarFragment {

	public Fragment getDetailFragment();
	public Fragment getFragment();
	
	public void setDetailFragment( Fragment f ); 
	public void setFragment( Fragment f );
	public void setLockSplitState( boolean lock );
	public void setSplitState( int state );
	public void setSplitWidth( int width );	
}
