/*
 * Operations on each tab's visible detail fragment (get, set, replace, remove) and on the split
 * layout's state and width, plus logging the fragment back stack.
 */
package com.ixsarix.uniphone.actionbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public interface IDetailFragmentHandler {

	public Fragment getVisibleDetailFragment();

	public void logFragmentBackStack();

	/**
	 * One overload takes a tab's position, the other a TAB.
	 */
	public void removeVisibleDetailFragment(int tabPosition);

	public void removeVisibleDetailFragment(Actionbar.TAB tab);

	public void replaceVisibleDetailFragment(Actionbar.TAB tab, int detail,
			Bundle extras);

	public void setSplitState(int state);

	public void setSplitState(int state, Actionbar.TAB tab);

	public void setSplitWidth(int width);

	public void setVisibleDetailFragment(Actionbar.TAB tab, int detail,
			Bundle extras);

}
