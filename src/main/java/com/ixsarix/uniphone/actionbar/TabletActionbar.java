/*
 * Runs the tablet action bar on a RelativeLayout and keeps, for each tab position, a stack of
 * detail fragments shown in the split view of that tab's adapter fragment. Detail fragments come
 * from DetailFragmentFactory. They are pushed, popped or cleared on customBackStack and handed to
 * the tab's ISplitFragment along with the current split state. After most changes to the selected
 * tab's stack, the split state or the actions, setSelectedNavigationItem runs again. It tells the
 * fragments, re-tints the tabs and chains the visible actions from the right using the
 * shouldShowAction filter. Clicking the current tab pops its top detail fragment.
 */
package com.ixsarix.uniphone.actionbar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixsarix.uniphone.DetailFragmentFactory;
import com.ixsarix.uniphone.SplitFragment;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Stack;

public class TabletActionbar extends Actionbar {
	private final static String LOG_TAG = "TabletActionbar";
	
	protected RelativeLayout m_tabletActionBar = null;
	/**
	 * Bitmask of SplitFragment.SPLITSTATE_FRAGMENT and SPLITSTATE_DETAIL. It starts at 0, so until
	 * setSplitState is called, main actions show only while the tab's stack is empty and detail
	 * actions never show.
	 */
	private int m_splitState;
	
	//BackStack Implementation, one detail stack per tab.
	public static LinkedHashMap<Integer, Stack<Fragment>> customBackStack;

	public TabletActionbar(UniPhoneMainTabActivity main) {
		super(main);
		m_tabletActionBar = (RelativeLayout)m_actionBar;
		customBackStack = new LinkedHashMap<Integer, Stack<Fragment>>();
		for(int i = 0; i < TAB_COUNT; i++)
		{
			customBackStack.put(i, new Stack<Fragment>());
		}
	}

	@Override
	public boolean addAction(IActionbarItem action, TAB Tab, boolean detailAction) {
		boolean added = false;
		Integer id = action.getId();
		// Unlike the phone bar, an existing id is left in place and false is returned. No dividers
		// are used.
		if (actions.containsKey(id) == false)
		{
			View div = null;
			int TabID = getPositionFromTab(Tab);
			ActionEntry entry = new ActionEntry(TabID, action.getView(), div, detailAction);
			actions.put(id, entry);
			// Even on the current tab, the entry's placement rules and stored visibility are only
			// applied by a later setSelectedNavigationItem.
			if (selectedNavigationItem == entry.tab) {
				m_actionBar.invalidate();
				m_actionBar.requestLayout();
			} else {
				entry.view.setVisibility(View.GONE);
			}
			if (entry.view.getParent() == null)
			{
				// Appended without an index; its position on screen comes only from the layout
				// rules set in setSelectedNavigationItem.
				m_tabletActionBar.addView(entry.view);
			}
			//add onclick
			entry.view.setOnClickListener(this);
			added = true;
		}
		return added;
	}

	@Override
	public boolean removeAction(IActionbarItem action) {
		Integer id = action.getId();
		ActionEntry entry = actions.get(id);
		if (entry != null) {
			m_tabletActionBar.removeView(entry.view);
		}
		boolean removed = false;
		if (actions.remove(id) != null) {
			removed = true;
		}
		if (removed)
		{
			setSelectedNavigationItem(selectedNavigationItem);
		}
		return removed;
	}

	@Override
	public void hideActionbar() {
		m_tabletActionBar.setVisibility(View.GONE);
	}

	@Override
	public boolean isLinearActionbar() {
		return false;
	}

	@Override
	public boolean isRelativeActionbar() {
		return true;
	}	
	
	public void onClick(View view) {
		int tabID = getTabPosition(view);
		// Clicking the selected tab pops its top detail. The activity's configuration handling is
		// then re-run with the current configuration.
		if (isCurrentTab(tabID))
		{
			//Pop the Detail View
			removeTopDetailFragment(tabID);
			m_activity.onConfigurationChanged(m_activity.getResources().getConfiguration());
		} else if (tabID >= 0) {
			//Select the tab
			viewPager.setCurrentItem(tabID);
		} else {
			if(m_adapter != null) {
				IActionbarFragment fragment = (IActionbarFragment)m_adapter.getItem(selectedNavigationItem);
				fragment.OnFragmentActionClick(view);
			}
		}
	}
	
	public void setSelectedNavigationItem(int id) {
		// Unlike the phone bar, this runs even when id equals the current item, which is why
		// callers pass selectedNavigationItem to refresh the actions.
		if (id < tabs.length) 
		{
			//call fragment visibility exit
			if (m_adapter != null) {
				try
				{
					IActionbarFragment fragment = (IActionbarFragment)m_adapter.getItem(selectedNavigationItem);
					fragment.OnFragmentVisibilityExit();
				} catch (Exception ex) {
					UniPhoneLog.e(LOG_TAG, ex.getMessage());
				}
				try
				{
					IActionbarFragment fragment = (IActionbarFragment)m_adapter.getItem(id);
					fragment.OnFragmentVisibilityEnter();
				} catch (Exception ex) {
					UniPhoneLog.e(LOG_TAG, ex.getMessage());
				}
			}
			
			//change hilight for AB entry
			if (tabs != null && id < tabs.length) {
				for (int i = 0; i < tabs.length; i++) {
					View tabview = tabs[i];
					if (i == id) {
						tintTab(tabview, m_focusTint);
						tabview.setBackgroundColor(m_FocusColor);
					} else {
						tintTab(tabview, m_unfocusTint);
						tabview.setBackgroundColor(m_UnpressedColor); 
					}
					tabview.invalidate();
				}
			}
	
			int NumVisibleActions = 0;
			View lastAction = null;
			Iterator<ActionEntry> i = actions.values().iterator();
			// show the actions that fit the selected tab and its detail state,
			// lining them up from the right
			while (i.hasNext()) {
				ActionEntry entry = i.next();
				View actionView = entry.view;
				if (shouldShowAction(id, entry)) {
					// The first shown entry is aligned to the parent's right, and each later one
					// is placed LEFT_OF the previous one. Entries A, B, C therefore read C B A
					// across the screen. LEFT_OF needs each action view to have an id.
					RelativeLayout.LayoutParams tmpLayout = (RelativeLayout.LayoutParams)actionView.getLayoutParams();
					if (tmpLayout != null) {
						if (lastAction == null) { tmpLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE); }
						else {
							// ALIGN_PARENT_RIGHT is cleared with 0 because layout params persist
							// between calls, and an entry may have been first on an earlier pass.
							tmpLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
							tmpLayout.addRule(RelativeLayout.LEFT_OF,lastAction.getId());
							
						}
						actionView.setLayoutParams(tmpLayout);
					}
					
					actionView.setVisibility(entry.visibility);
					if (entry.visibility == View.VISIBLE) { ++NumVisibleActions; }
					lastAction = actionView;
				} else {
					actionView.setVisibility(View.GONE);
				}
			}
			
			if (NumVisibleActions > 0 ) {
				m_actionBar.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE rather than GONE, so the tablet bar keeps its space when it has no
				// actions.
				m_actionBar.setVisibility(View.INVISIBLE);
			}
			m_actionBar.invalidate();
			m_actionBar.requestLayout();
		}
		
		selectedNavigationItem = id;
	} 
	
	private boolean shouldShowAction (int tab, ActionEntry entry) {
		boolean show = false;
		// Entries registered for other tabs are never shown.
		if (tab == entry.tab) {
			// The FRAGMENT bit means the main pane is shown and the DETAIL bit the detail pane
			// (hideDetailFragment uses FRAGMENT to hide the detail side). With SPLIT and a non-empty
			// stack, both main and detail actions show; with DETAIL, main actions show only while
			// no detail is open.
			if (!entry.detailAction && (isTabDetailFragmentEmpty(tab) || (m_splitState & SplitFragment.SPLITSTATE_FRAGMENT) == SplitFragment.SPLITSTATE_FRAGMENT)) {
				show = true;
			} else if (entry.detailAction && !isTabDetailFragmentEmpty(tab) && (m_splitState & SplitFragment.SPLITSTATE_DETAIL) == SplitFragment.SPLITSTATE_DETAIL) {
				show = true;
			}
		}
		return show;
	}
	
	/**
	 * Does nothing without an adapter; the fragment is then neither shown nor pushed. The adapter
	 * item at the tab's position must be an ISplitFragment.
	 */
	protected void addDetailFragment(TAB tab, Fragment fragment) {
		//find the mainView
		if (m_adapter != null) {
			int pos = getPositionFromTab(tab);
			ISplitFragment SplitView = (ISplitFragment)m_adapter.getItem(pos);

			SplitView.setDetailFragment(fragment);
			SplitView.setSplitState(m_splitState);

			//grab the backstack for this fragment and add to it
			java.util.Stack<Fragment> detailBackStack = customBackStack.get(pos);
			detailBackStack.push(fragment);
			
			if (pos == selectedNavigationItem) {
				//turn on new action items and request a layout
				setSelectedNavigationItem(selectedNavigationItem);
			}
		}
	}
	
	/**
	 * Popping exposes the fragment beneath it, or null when the stack empties. Actions are
	 * refreshed only when the stack becomes empty, because shouldShowAction depends only on
	 * emptiness. For example, going from [A,B] to [A] shows A with no refresh.
	 */
	protected void removeTopDetailFragment(int tab) {
		java.util.Stack<Fragment> detailBackStack = customBackStack.get(tab);
		if(detailBackStack.isEmpty() == false && m_adapter != null)
		{
			Fragment fragment = null;
			ISplitFragment SplitView = (ISplitFragment)m_adapter.getItem(tab);
			detailBackStack.pop();
			if (detailBackStack.isEmpty() == false)
			{
				fragment = detailBackStack.peek();
			} else {
				if (tab == selectedNavigationItem)
				{
					//turn off action items and request a layout
					setSelectedNavigationItem(selectedNavigationItem);
				}
			}
			SplitView.setDetailFragment(fragment);
		}
	}
	
	/**
	 * Changes only the split view's state. m_splitState is untouched, so action filtering does not
	 * change. Needs a non-null adapter.
	 */
	protected void hideDetailFragment(int tab) {
		ISplitFragment SplitView = (ISplitFragment)m_adapter.getItem(tab);
		//hide the detail side
		SplitView.setSplitState(SplitFragment.SPLITSTATE_FRAGMENT);
	}
	
	/**
	 * Same check as isTabDetailFragmentEmpty, for the selected tab.
	 */
	protected boolean isCurrentDetailFragmentEmpty() {
		java.util.Stack<Fragment> detailBackStack = customBackStack.get(selectedNavigationItem);
		return detailBackStack.isEmpty();
	}
	
	protected boolean isTabDetailFragmentEmpty(int tab) {
		java.util.Stack<Fragment> detailBackStack = customBackStack.get(tab);
		return detailBackStack.isEmpty();
	}
	
	/**
	 * Reads the split view's current detail rather than the stack top, and returns null without an
	 * adapter.
	 */
	public Fragment getVisibleDetailFragment() {
		Fragment fragment = null;
		if(m_adapter != null)
		{
			ISplitFragment SplitView = (ISplitFragment)m_adapter.getItem(selectedNavigationItem);
			fragment = SplitView.getDetailFragment();
		}
		return fragment;
	}

	/**
	 * Logs every stack from index 0, the bottom, to the top, with each fragment's tag and hidden
	 * and detached flags. An empty stack logs as EMPTY.
	 */
	public void logFragmentBackStack() {
		for (int i = 0; i < TAB_COUNT; ++i) {
			java.util.Stack<Fragment> detailBackStack = customBackStack.get(i);
			if (detailBackStack.isEmpty() == false) {
				for (int j = 0; j < detailBackStack.size(); ++j) {
					Fragment fragment = detailBackStack.elementAt(j);
					String out = "Tab: " + i + " " + j + " Tag: " + fragment.getTag() + " IsHidden: " + fragment.isHidden() + " IsDetached: " + fragment.isDetached();
					UniPhoneLog.d(LOG_TAG, out);
				}
			} else {
				String out = "Tab: " + i + " EMPTY";
				UniPhoneLog.d(LOG_TAG, out);
			}
		}
	}

	@Override
	public void removeVisibleDetailFragment(TAB tab) {
		int pos = getPositionFromTab(tab);
		removeVisibleDetailFragment(pos);
	}
	
	@Override
	public void removeVisibleDetailFragment(int TabPosition) {
		if (m_adapter != null)	{
			ISplitFragment SplitView = (ISplitFragment)m_adapter.getItem(TabPosition);
			
			//grab the backstack for this fragment and empty it, as the pane is cleared below
			java.util.Stack<Fragment> detailBackStack = customBackStack.get(TabPosition);
			if (detailBackStack.isEmpty() == false) {
				detailBackStack.clear();
			}

			//update splitview
			SplitView.setDetailFragment(null);
			// Re-applies the bar-wide split state after the pane is cleared.
			SplitView.setSplitState(m_splitState);
			
			// Emptying the stack changes which actions shouldShowAction allows, so the selected
			// tab is refreshed.
			if (TabPosition == selectedNavigationItem) {
				setSelectedNavigationItem(selectedNavigationItem);
			}
		}
	}

	@Override
	public void setVisibleDetailFragment(TAB tab, int detail, Bundle bundle) {
		// When the bundle is null, the fragment keeps whatever arguments the factory gave it.
		Fragment fragment = DetailFragmentFactory.getFragment(detail, this);
		//set parameters
		if (bundle != null) {
			fragment.setArguments(bundle);
		}
		addDetailFragment(tab, fragment);
	}

	@Override
	public void replaceVisibleDetailFragment(TAB tab, int detail, Bundle bundle) {
		if (m_adapter != null) {
			int pos = getPositionFromTab(tab);
			Fragment fragment = DetailFragmentFactory.getFragment(detail, this);
			//set parameters
			if (bundle != null) {
				fragment.setArguments(bundle);
			}
			//find the mainView
			ISplitFragment SplitView = (ISplitFragment)m_adapter.getItem(pos);
			//grab backstack and replace view
			java.util.Stack<Fragment> detailBackStack = customBackStack.get(pos);
			// The top entry is swapped, so depth stays the same: [A,B] becomes [A,C]. An empty
			// stack just gets the new fragment.
			if (detailBackStack.isEmpty() == false) {
				detailBackStack.pop();
			}
			detailBackStack.push(fragment);
			SplitView.setDetailFragment(fragment);
			SplitView.setSplitState(m_splitState);
		}
	}

	@Override
	public void setSplitState(int state) {
		// Setting the same state does nothing. Otherwise the state goes to every adapter item, is
		// stored, and the selected tab's actions are filtered again.
		if (m_splitState != state) {
			for (int i = 0; i < m_adapter.getCount(); i++) {
				ISplitFragment SplitView = (ISplitFragment)m_adapter.getItem(i);
				SplitView.setSplitState(state);
			}
			
			m_splitState = state;
			
			//turn on filtered actions for the current tab
			setSelectedNavigationItem(selectedNavigationItem);
		}
	}
	
	@Override
	public void setSplitState(int state, Actionbar.TAB tab) {
		// Sets and locks the state of one tab's split view only. m_splitState is unchanged, so
		// action filtering still uses the bar-wide state.
		int pos = getPositionFromTab(tab);
		ISplitFragment SplitView = (ISplitFragment)m_adapter.getItem(pos);
		SplitView.setSplitState(state);
		SplitView.setLockSplitState(true);
		
		//turn on filtered actions for the current tab
		setSelectedNavigationItem(selectedNavigationItem);
	}
	
	@Override
	public void setSplitWidth(int width) {
		// Sends the width to every adapter item; needs a non-null adapter.
		for (int i = 0; i < m_adapter.getCount(); i++) {
			ISplitFragment SplitView = (ISplitFragment)m_adapter.getItem(i);
			SplitView.setSplitWidth(width);
		}
	}
	
	@Override
	public boolean isTabletMode() {
		return true;
	}
}
