package com.ixsarix.uniphone.actionbar;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Extends OnTouchListener so items can pass the bar itself as their touch listener.
 */
public interface IActionbar extends IDetailFragmentHandler, View.OnTouchListener
{
	/**
	 * detailAction marks an action of a detail page, shown only where that page shows (the details
	 * screen on a phone, an open detail pane on a tablet); the others belong to the tab's own page.
	 */
	public boolean addAction(IActionbarItem action,
			Actionbar.TAB tab,
			boolean detailAction);	

	public Activity getActivity();
	
	public int getSelectedTab();
	public int getTabCount();

	/**
	 * Returns -1 when the view is not one of the tab views.
	 */
	public int getTabPosition( View tab );
	/**
	 * Maps a screen position to a TAB id; the order depends on the customization.
	 */
	public int getTabFromPosition( int position );
	public int getPositionFromTab( Actionbar.TAB tab );
	
	public void hideActionbar();

	public boolean isCurrentTab( int tab );
	public boolean isLinearActionbar();
	public boolean isRelativeActionbar();
	public boolean isTabletMode();
	public boolean isActionbarShowing();
		
	public boolean removeAction(IActionbarItem action );
	
	public void setActionDividerVisibility( IActionbarItem action,
			int visibility );
	public void setActionVisibility(IActionbarItem action,
			int visibility );
	public void setIsFocused( IActionbarItem action, boolean state );
    public void setSelectedNavigationItem(int position);
    public void setSelectedNavigationItem(Actionbar.TAB tab);
	
    public void setViewPager(ViewPager vp);
    
	public void showActionbar();	
}
