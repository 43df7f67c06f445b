/*
 * Runs the phone action bar as a LinearLayout. Action views, each with an optional divider made
 * when an ActionBarDivider view exists, are inserted at the front of the bar. An action shows only
 * when it belongs to the selected tab and matches the host kind: the main tab activity or the
 * details activity. setSelectedNavigationItem tells the leaving and entering adapter fragments,
 * re-tints the tab views and works out which actions and dividers are visible, hiding the whole
 * bar when none are. Detail views are not shown inline; they are opened in a separate details
 * activity.
 */
package com.ixsarix.uniphone.actionbar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniphoneDetailsActivity;

import java.util.Iterator;

public class SmartPhoneActionbar extends Actionbar {
	private final static String LOG_TAG = "SmartPhoneActionbar";
	
	/**
	 * Looked up once at construction; when it is null, addAction creates no dividers at all.
	 */
	View m_div = null;
	LinearLayout m_smartPhoneActionBar = null;
    /**
     * Set only by the details-activity constructor. setSelectedNavigationItem shows only entries
     * whose detailAction equals this flag, so main actions and detail actions never appear in the
     * same host.
     */
    private boolean m_isDetail = false;
    /**
     * Lets onClick forward action clicks to the details activity's fragment when there is no pager
     * adapter.
     */
    UniphoneDetailsActivity m_detailhost = null;

	public SmartPhoneActionbar(UniPhoneMainTabActivity main) {
		super(main);
		m_smartPhoneActionBar = (LinearLayout)m_actionBar;
		m_div = m_activity.findViewById(R.id.ActionBarDivider);
	}
	
	public SmartPhoneActionbar(UniphoneDetailsActivity detail) {
		super(detail);
		m_smartPhoneActionBar = (LinearLayout)m_actionBar;
		m_div = m_activity.findViewById(R.id.ActionBarDivider);
        m_isDetail = true;
        m_detailhost = detail;
	}

	@Override
	public boolean addAction(IActionbarItem action, TAB Tab, boolean detailAction) {
		boolean added = false;
		View div = null;
		// An entry with the same id is removed first (its view and divider leave the bar), so the
		// check below always passes, re-adding replaces the entry, and this method always returns true.
		Integer id = action.getId();
		if (actions.containsKey(id))
			removeAction(action);
		if (actions.containsKey(id) == false)
		{
			if (m_div != null) {
				div = CreateActionDivider();
			}
			int TabID = getPositionFromTab(Tab);
			ActionEntry entry = new ActionEntry(TabID, action.getView(), div, detailAction);
			actions.put(id, entry);
			// Entries for other tabs start hidden. Their real visibility is only applied when
			// setSelectedNavigationItem later switches to their tab.
			if (selectedNavigationItem != entry.tab) {
				if (div != null) {
					div.setVisibility(View.GONE);
				}
				entry.view.setVisibility(View.GONE);
			}
			
			if (entry.view.getParent() == null)
			{
				// Both are inserted at index 0, so the newest action is leftmost and its divider
				// sits right after it, giving view, div, older view, older div.
				if (div != null) { m_smartPhoneActionBar.addView(div, 0); }
				m_smartPhoneActionBar.addView(entry.view, 0);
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
			m_smartPhoneActionBar.removeView(entry.view);
			if (entry.div != null) { m_smartPhoneActionBar.removeView(entry.div); }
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
		m_smartPhoneActionBar.setVisibility(View.GONE);
	}

	@Override
	public boolean isLinearActionbar() {
		return true;
	}

	@Override
	public boolean isRelativeActionbar() {
		return false;
	}

	@Override
	public void setSelectedNavigationItem(int id) {
		// Re-selecting the current id skips all of the work below and only stores the id again.
		if (id != selectedNavigationItem) {
			//call fragment visibility exit
			if (m_adapter != null) {
				try
				{
					// Exceptions, such as a ClassCastException from a fragment that is not an
					// IActionbarFragment, are logged so the tab switch still goes ahead.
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
			//show the actions of the selected tab, turn off all others
			while (i.hasNext()) {
				ActionEntry entry = i.next();
				View actionView = entry.view;
				// A matching entry gets its stored visibility rather than a forced VISIBLE, so an
				// action hidden elsewhere stays hidden.
				if (entry.tab == id && entry.detailAction == m_isDetail) {
					actionView.setVisibility(entry.visibility);
					if (entry.visibility == View.VISIBLE) { 
						++NumVisibleActions;
						if (entry.div != null) {
							// The first matching entry in iteration order hides its divider so the
							// bar has no leading divider. Example: visible entries A then B on tab
							// 1 leave A's divider GONE and give B its divVisibility. lastAction is
							// set even for non-visible matching entries.
							if (lastAction == null) {
								entry.div.setVisibility(View.GONE);
							} else {
								entry.div.setVisibility(entry.divVisibility);
							}
						}
					}
					lastAction = actionView;
				} else {
					if (entry.div != null) { entry.div.setVisibility(View.GONE); }
					actionView.setVisibility(View.GONE);
				}
			}
			//if we have actions to show
			if (NumVisibleActions > 0 ) {
				m_actionBar.setVisibility(View.VISIBLE);
			} else {
				m_actionBar.setVisibility(View.GONE);
			}
			m_actionBar.invalidate();
			m_actionBar.requestLayout();
		}
		selectedNavigationItem = id;
	} 

	public void onClick(View view) {
		int tabID = getTabPosition(view);
		// A non-negative position that is not the current tab switches the pager. Any other click,
		// including on an action view or on the current tab, goes to the current fragment's
		// OnFragmentActionClick.
		if (tabID >= 0 && isCurrentTab(tabID) == false) {
			viewPager.setCurrentItem(tabID);
		}
		else {
			if(m_adapter != null) {
				IActionbarFragment fragment = (IActionbarFragment)m_adapter.getItem(selectedNavigationItem);
				fragment.OnFragmentActionClick(view);
			} else if (m_detailhost != null) {
				IActionbarFragment fragment = (IActionbarFragment)m_detailhost.getFragment();
				fragment.OnFragmentActionClick(view);
			}
		}
	}

    public void logFragmentBackStack() {
    }
	
	@Override
	public void removeVisibleDetailFragment(int TabPosition) {
	}
	
	@Override
	public Fragment getVisibleDetailFragment() {
		return null;
	}

    @Override
    public void removeVisibleDetailFragment(Actionbar.TAB tab) {
	}

	@Override
	public void setVisibleDetailFragment(TAB tab, int detail, Bundle bundle) {
		// The tab is ignored. The detail id is sent as both "DetailView" and "Icon", and the
		// result comes back to m_activity with request code DETAIL_ACTIVITY_RESULT.
		Intent intent = new Intent(m_activity, UniphoneDetailsActivity.class);
		intent.putExtra("DetailView", detail);
		intent.putExtra("Bundle", bundle);
		intent.putExtra("Icon", detail);
		m_activity.startActivityForResult(intent, UniPhoneMainTabActivity.DETAIL_ACTIVITY_RESULT);
	}

	@Override
	public void replaceVisibleDetailFragment(TAB tab, int detail,
			Bundle bundle) {
		// Replacing does the same as setting: it opens one more details activity.
		setVisibleDetailFragment(tab, detail, bundle);
	}

	@Override
	public void setSplitState(int state) {
		//NOP
	}

	@Override
	public void setSplitState(int state, Actionbar.TAB tab) {
		// NOP
	}

	@Override
	public void setSplitWidth(int width) {
		// NOP	
	}

	@Override
	public boolean isTabletMode() {
		return false;
	}
}
