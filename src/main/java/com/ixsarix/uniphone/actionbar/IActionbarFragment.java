/*
 * Callbacks for a fragment: an action bar click, and entering or leaving visibility.
 */
package com.ixsarix.uniphone.actionbar;

import android.view.View;

public interface IActionbarFragment
{
	public void OnFragmentActionClick(View v);
	public void OnFragmentVisibilityEnter(); 
	public void OnFragmentVisibilityExit(); 
}
