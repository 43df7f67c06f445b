package com.ixsarix.uniphone.actionbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Actionbar implements this but leaves getVisibleDetailFragment and logFragmentBackStack to
 * subclasses.
 */
public interface IDetailFragmentHandler {

	public Fragment getVisibleDetailFragment();

	public void logFragmentBackStack();

	/**
	 * One overload takes a resource id, the other a TAB.
	 */
	public void removeVisibleDetailFragment(int resId);

	public void removeVisibleDetailFragment(Actionbar.TAB tab);

	public void replaceVisibleDetailFragment(Actionbar.TAB tab, int resId,
			Bundle extras);

	public void setSplitState(int topPaneView);

	public void setSplitState(int topPaneView, Actionbar.TAB tab);

	public void setSplitWidth(int width);

	public void setVisibleDetailFragment(Actionbar.TAB tab, int resId,
			Bundle extras);

}
