/*
 * Base for the custom action bar shared by the main tab screen and the details screen. The main
 * constructor finds the four tab views in the order the customization module assigns to positions,
 * makes this object their touch and click listener, and selects the keypad tab. The details
 * constructor loads the colours only and sets up no tabs or pager. Subclasses implement addAction
 * and the position-based selection, while the visibility and focus setters here look items up in
 * the actions map by ID, record the requested state and apply it to views only for the selected
 * tab. onTouch colours tabs and action views while pressed and fires their click on release.
 */
package com.ixsarix.uniphone.actionbar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.MainTabFragmentAdapter;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniphoneDetailsActivity;
import com.ixsarix.uniphone.customized.CustomerModule;

import java.util.LinkedHashMap;

public abstract class Actionbar implements IActionbar, IDetailFragmentHandler, View.OnTouchListener, View.OnClickListener
{
    protected FragmentActivity m_activity = null;
    protected FragmentManager m_manager = null;
    protected ViewPager viewPager = null;
    protected MainTabFragmentAdapter m_adapter = null;
    protected View m_actionBar = null;
    protected CustomerModule m_custom = null;
    View m_tabBar = null;
    
	/**
	 * Holds a tab position, not a TAB ID; -1 means nothing is selected, so the first
	 * setSelectedNavigationItem(TAB) call always moves the pager. Nothing in this class writes it
	 * after the initializer.
	 */
	int selectedNavigationItem = -1;
    /**
     * Keyed by IActionbarItem.getId(); a LinkedHashMap keeps the entries in insertion order when
     * iterated.
     */
    LinkedHashMap<Integer, ActionEntry> actions = new LinkedHashMap<Integer, ActionEntry>();

	/**
	 * Sizes the tabs array and bounds every tab loop; TAB has the same number of constants.
	 */
	protected static final int TAB_COUNT = 4;
	
	/**
	 * Each ID matches a case of the constructor's switch, which turns IDs from the customization
	 * module into tab views.
	 */
	public enum TAB
	{
		KEYPAD(0),
		CALL_LOG(1),
		CONTACTS(2),
		MORE(3),
		;
		private int id;
		TAB( int id ) { this.id = id; }
		public int getID() { return this.id; }
	}	
	
	/**
	 * Indexed by position, not by TAB ID; stays null on the details screen, where getTabPosition
	 * then returns -1.
	 */
	View tabs[];
	
    // Colors
	protected int m_focusTint;
	protected int m_unfocusTint;
	protected int m_PressedColor;
	protected int m_UnpressedColor;
	protected int m_FocusColor;
	protected int m_FocusPressedColor;
	
    public Actionbar(UniPhoneMainTabActivity main) {
    	m_activity = main;
    	m_actionBar = m_activity.findViewById(R.id.customActionBar);
		viewPager = (ViewPager) m_activity.findViewById(R.id.pager);
		if( null!=viewPager )
			m_adapter = (MainTabFragmentAdapter)viewPager.getAdapter();
		
		m_manager = m_activity.getSupportFragmentManager();
		m_custom = main.m_custom;

		// POLKOMTEL_WIFICALLINGPLUS has text tabs where its layout has them, and the image tabs of the one
		// main layout here: its array takes either, as tintTab does.
		if( FeatureManager.getCustomization() == FeatureManager.eCustomization.POLKOMTEL_WIFICALLINGPLUS )
		{
    		// An ImageView[] throws ArrayStoreException if a text view is stored in it, so this
    		// branch needs a plain View[].
    		tabs = new View[TAB_COUNT];			
		} else
		{
    		tabs = new ImageView[TAB_COUNT];
		}
		
        Resources res = m_activity.getResources();

		m_focusTint = res.getColor(R.color.Menu_Focused_tint);
		m_unfocusTint = res.getColor(R.color.Menu_Unfocused_tint);
		m_PressedColor = res.getColor(R.color.Tab_Pressed);
		m_UnpressedColor = res.getColor(R.color.Tab_Unpressed);
		m_FocusColor = res.getColor(R.color.Tab_Focused);
		m_FocusPressedColor = res.getColor(R.color.Tab_Focused_Pressed);

		// setup tabs
		for( int i=0 ; i<TAB_COUNT ; ++i )
		{
			View tabView = null;
			// Position i holds whichever tab the customization module maps to it; for example, if
			// position 0 maps to ID 2, tabs[0] is the contacts view.
			int tab = main.m_custom.GetTabIDFromPosition(i);
            switch( tab )
            {
            	case 0:
            		tabView = m_activity.findViewById(R.id.Action_Keypad);
            		break;
            	case 1:
                	tabView = m_activity.findViewById(R.id.Action_CallLog);
                	break;
            	case 2:
                	tabView = m_activity.findViewById(R.id.Action_Contacts);
                	break;
            	case 3:
                	tabView = m_activity.findViewById(R.id.Action_More);
                	break;
            	default:
            		// An unknown ID skips the slot, leaving tabs[i] null and with no listeners.
            		continue;
            }
            // Both listeners are this object: onTouch draws the press state and calls
            // performClick, which reaches onClick.
            tabView.setOnTouchListener(this);
            tabView.setOnClickListener(this);
            tabs[i] = tabView;
		}

		// Starts on the keypad, at the position the customization module gives it; the pager is
		// moved there because nothing is selected yet.
		setSelectedNavigationItem(TAB.KEYPAD);
                  
    }
    
    /**
     * Details screen: no tabs array, pager or adapter is set up, so these stay null and tab
     * lookups return -1.
     */
    public Actionbar(UniphoneDetailsActivity detail)
    {
    	m_activity = detail;
    	m_actionBar = m_activity.findViewById(R.id.customActionBar);
    	m_manager = m_activity.getSupportFragmentManager();
    	m_custom = FeatureManager.getCustomizationModule(detail);

        Resources res = m_activity.getResources();

        m_focusTint = res.getColor(R.color.Menu_Focused_tint);
		m_unfocusTint = res.getColor(R.color.Menu_Unfocused_tint);
		m_PressedColor = res.getColor(R.color.Tab_Pressed);
		m_FocusColor = res.getColor(R.color.Tab_Focused);
		m_UnpressedColor = res.getColor(R.color.Tab_Unpressed);
		m_FocusPressedColor = res.getColor(R.color.Tab_Focused_Pressed);

    	
    }
    
    /**
     * Builds a thin vertical line, as wide as the min1px dimension and as tall as the bar less the
     * tab padding at top and bottom. It carries LinearLayout params, so it suits a linear bar.
     */
    protected View CreateActionDivider()
    {
        // create divider
        Resources res = m_activity.getResources();
        View div = new View(m_activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				res.getDimensionPixelSize(R.dimen.min1px),
				LinearLayout.LayoutParams.MATCH_PARENT);
		// inset margins a bit
		int TBmargin = res.getDimensionPixelSize(R.dimen.ActionTabBarItemTBpadding);
		params.topMargin = TBmargin;
		params.bottomMargin = TBmargin;
        div.setLayoutParams(params);
        div.setBackgroundColor(res.getColor(R.color.Actionbar_lines));
        return div;
    }
    
    @Override
    public abstract boolean addAction(IActionbarItem action,
    		Actionbar.TAB tab,
    		boolean detailAction);

    /**
     * Tints a tab: the icon of an image tab, the text of a text tab (POLKOMTEL_WIFICALLINGPLUS).
     */
    protected void tintTab(View tab, int color)
    {
    	if( tab instanceof ImageView )
    		((ImageView)tab).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    	else
    		((TextView)tab).setTextColor(color);
    }

    @Override
    public Activity getActivity() {
    	return m_activity;
    }
    
    @Override
    public int getSelectedTab() {
    	return selectedNavigationItem;
    }

    @Override
    public int getTabCount() {
    	return TAB_COUNT;
    }
    
    @Override
    public abstract Fragment getVisibleDetailFragment();
    
    @Override
    public int getTabPosition(View tab)
    {
    	// Compares references, so only the exact tab view objects match; action views, and every
    	// view when tabs is null, give -1.
    	if( null!=tabs )
    	{
    		for( int i=0; i<TAB_COUNT; i++ )
    		{
    			if( tabs[i]==tab )
    				return i;
    		}
    	}
    	return -1;
    }
    
    @Override
    public int getTabFromPosition(int pos)
    {
    	// Both directions of the position/ID mapping belong to the customization module.
    	return m_custom.GetTabIDFromPosition(pos);
    }
    
    @Override
    public int getPositionFromTab(Actionbar.TAB tab)
    {
    	return m_custom.GetPositionFromTab(tab);
    }
    
    @Override
    public void hideActionbar() {
    	// GONE rather than INVISIBLE, so the bar also gives up its layout space.
    	m_actionBar.setVisibility(View.GONE);
    }

    @Override
    public abstract boolean isLinearActionbar();
    
    @Override
    public boolean isCurrentTab(int tab) {
    	return( tab == selectedNavigationItem );
    }
    
    @Override
    public abstract boolean isRelativeActionbar();

    @Override
    public boolean isActionbarShowing() {
    	// INVISIBLE and GONE both count as not showing.
    	return( m_actionBar.getVisibility()==View.VISIBLE );
    }
    
    @Override
    public abstract void logFragmentBackStack();
    
    @Override
    public void setActionDividerVisibility(IActionbarItem action,
            int visibility) {
    	Integer id =  action.getId();
    	// Actions that are not in the map are ignored.
    	if( actions.containsKey(id) )
    	{
    		ActionEntry e = actions.get(id);
    		// Stored first, so the requested state is kept while the action's tab is not selected.
    		e.divVisibility = visibility;
    		if( selectedNavigationItem==e.tab )
    		{
            	// An entry may have no divider.
            	if( e.div!=null )
            		e.div.setVisibility(visibility);
            	// Redraws the bar and measures it again, since the divider's width changed.
            	m_actionBar.invalidate();
    		    m_actionBar.requestLayout();
            } else
        	{
        		e.view.setVisibility(View.GONE);
        	}    		
    	}
    }

    @Override
    public void setActionVisibility(IActionbarItem action,
            int visibility) {
    	Integer id = action.getId();
    	if( actions.containsKey(id) )
    	{
    		ActionEntry e = actions.get(id);
    		// Stored even when the action's tab is not selected, where the view itself stays GONE.
    		e.visibility = visibility;
            if( selectedNavigationItem==e.tab )
            {
        		e.view.setVisibility(visibility);
        		// Runs the position overload again for the current tab, so its handling of the bar
        		// is redone with the new visibility.
        		setSelectedNavigationItem(selectedNavigationItem);
            } else
        	{
        		e.view.setVisibility(View.GONE);
        	}    		
    	}
    }

    @Override
    public void setIsFocused(IActionbarItem action, boolean isFocused)
    {
    	// Non-tintable items are left alone, including the redraw below.
    	if( action.isTintable() )
    	{
    		// Focused items get the focus tint and the Tab_Focused background. Others get the
    		// unfocused tint and Tab_Unpressed, the same colour onTouch restores when an
    		// unselected item is released.
    		if( isFocused ) {
    			action.TintForeground( m_focusTint );
        		action.TintBackground(m_FocusColor);
    		} else {
    			action.TintForeground( m_unfocusTint );
        		action.TintBackground(m_UnpressedColor);
    		}
        	// An item missing from the map is still tinted but the bar is not redrawn.
        	ActionEntry e = actions.get(action.getId());
            if( e!=null && e.tab==selectedNavigationItem )
            {
            	m_actionBar.invalidate();
        	    m_actionBar.requestLayout();
            }
        }    	
    }
    
    @Override
    public abstract void setSelectedNavigationItem(int pos);
    
    @Override
    public void setSelectedNavigationItem(TAB tab) {
    	
    	// Converts the TAB to a position. The pager moves only when that position is not already
    	// selected, and the position overload always runs.
    	int pos = m_custom.GetPositionFromTab(tab);
    	
    	if( null!=viewPager && !isCurrentTab(pos) )
	    	viewPager.setCurrentItem(pos);
    	
    	setSelectedNavigationItem(pos);
    }
    
    @Override
    public void showActionbar() {
    	m_actionBar.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void setViewPager(ViewPager vp)
    {
    	viewPager = vp;
    	if( null!=vp )
    	{
	    	// Selection follows the page the new pager already shows. A null pager is stored, and
	    	// m_adapter keeps its old value.
	    	setSelectedNavigationItem(viewPager.getCurrentItem());
			m_adapter = (MainTabFragmentAdapter)vp.getAdapter();
    	}
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Returns true for ACTION_DOWN, so the view keeps receiving this gesture's later events.
    	// Because the touch is consumed, the view's own click handling does not run, and the click
    	// is fired by hand below.
    	boolean handled = false;
        int tab = getTabPosition(v);
        switch ( event.getAction() )
        {
	        case MotionEvent.ACTION_DOWN:        
	        	// A tab of -1 means an action view rather than a tab and gets the pressed colour.
	        	// The selected tab gets the focused-pressed colour, and other tabs get the pressed
	        	// colour.
	        	if( tab==-1 )
	        		v.setBackgroundColor(m_PressedColor);
	        	else if( tab==selectedNavigationItem )
	        		v.setBackgroundColor(m_FocusPressedColor);
	        	else
	        		v.setBackgroundColor(m_PressedColor);
	        	handled = true;
	        	break;
	        case MotionEvent.ACTION_CANCEL:
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_OUTSIDE:
	        	// Restores the resting colour: Tab_Focused for the selected tab and Tab_Unpressed
	        	// otherwise. CANCEL and OUTSIDE take this path as well.
	        	if( tab==-1 )
	        		v.setBackgroundColor(m_UnpressedColor);
	        	else if( tab==selectedNavigationItem )
	        		v.setBackgroundColor(m_FocusColor);
	        	else
	        		v.setBackgroundColor(m_UnpressedColor);
	        	
	        	// The click fires only if the finger lifts inside the view, so sliding off the
	        	// view drops it.
	        	if( UiUtilities.isMotionEventWithinView(event, v) )
	        	{
	        		v.performClick();
	        	}
	        	handled = true;
	        	break;
	        // ACTION_MOVE and any other action return false.
	        default:break;
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
    }
}
