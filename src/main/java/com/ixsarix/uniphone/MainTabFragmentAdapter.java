/*
 * Supplies the fragments for the main tab pager from a list it builds and owns. InitiateTabs or
 * restoreState fills that list with up to four pages. Each page is chosen by asking the action bar
 * which tab kind sits at that position, and is wrapped in a SplitFragment with its split,
 * container and detail view ids. getItem and getCount read only that list. saveState writes each
 * page into a Bundle under "FragmentPage" plus its index, the same keys restoreState reads back.
 */
package com.ixsarix.uniphone;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.calllog.CallLogFragment;
import com.ixsarix.uniphone.keys.KeypadFragment;
import com.ixsarix.uniphone.menu_more.MenuMoreFragment;
import com.ixsarix.uniphone.phone.contacts.ContactBookFragment;

import java.util.ArrayList;
import java.util.List;

public class MainTabFragmentAdapter extends FragmentPagerAdapter
{
	/**
	 * Page order is the order of insertion, so index i here is pager position i.
	 */
	private List<Fragment> Fragmentlist;
	private FragmentManager m_FragmentManager;

	public MainTabFragmentAdapter(FragmentManager fm)
	{
		super(fm);
		m_FragmentManager = fm;
		Fragmentlist = new ArrayList<Fragment>();
	}

	/**
	 * Call this once on an empty adapter, because each call appends four more pages.
	 */
	public void InitiateTabs(IActionbar UPActionbar)
	{
		for (int i = 0; i < 4; i++)
		{
			AddTab(UPActionbar, i);
		}
		
		notifyDataSetChanged();
	}

	private void AddTab(IActionbar UPActionbar, int nPosition)
	{

		Fragment fragment;
		int splitId;
		int Id;
		int detailId;
		
		// Maps the pager position to a tab kind. Kinds 0 to 3 are keypad, call log, contacts and
		// more, so the pages follow whatever order the action bar reports.
		int pos = UPActionbar.getTabFromPosition(nPosition);
		switch (pos)
		{
		case 0:
			fragment = new KeypadFragment();
			splitId = R.id.KeypadSplitView;
			Id = R.id.KeypadContainer;
			detailId = R.id.KeypadDetailContainer;
			break;

		case 1:
			fragment = new CallLogFragment();
			splitId = R.id.CallLogSplitView;
			Id = R.id.CallLogContainer;
			detailId = R.id.CallLogDetailContainer;
			break;

		case 2:
			fragment = new ContactBookFragment();
			splitId = R.id.ContactSplitView;
			Id = R.id.ContactContainer;
			detailId = R.id.ContactDetailContainer;
			break;
		case 3:
			fragment =  new MenuMoreFragment();
			splitId = R.id.MenuMoreSplitView;
			Id = R.id.MenuMoreContainer;
			detailId = R.id.MenuMoreDetailContainer;
			break;
		default:
			// An unknown tab kind adds no page, leaving the list shorter and shifting later pages
			// down one index.
			return;
		}
		// A zero split id puts the bare fragment in the pager; any other id wraps it in a
		// SplitFragment that holds both the list and detail containers.
		if(splitId == 0)
		{
			Fragmentlist.add(fragment);
		}
		else
		{

			SplitFragment splitView  =  new SplitFragment(splitId, Id, detailId);
			splitView.setFragment(fragment);
			Fragmentlist.add(splitView);
		}
	}

	@Override
	public Fragment getItem(int i)
	{
		Fragment fragment = null;

		// An index past the end yields null instead of throwing.
		if (i < Fragmentlist.size())
			fragment = Fragmentlist.get(i);

		return fragment;
	}

	@Override
	public int getCount()
	{
		return Fragmentlist.size();
	}

	/**
	 * Left empty, so the pager's own saved state is ignored and pages come back only through
	 * restoreState(Bundle, IActionbar).
	 */
	@Override
	public void restoreState(Parcelable parcel, ClassLoader loader)
	{
	}

	public void restoreState(Bundle aSavedInstanceState, IActionbar UPActionbar)
	{
		for (int i = 0; i < 4; i++)
		{
			Fragment f = m_FragmentManager.getFragment(aSavedInstanceState, "FragmentPage"+i);
			if(f!=null)
			{
				// Skips a fragment the list already holds, for example when restore runs after the
				// tabs were built, so it is not added twice.
				if (!Fragmentlist.contains(f))
					Fragmentlist.add(f);
			}
			else
			{
				// A page with no saved fragment is rebuilt fresh. Because pages are appended in
				// loop order, each page keeps its index when all four resolve.
				AddTab(UPActionbar, i);
			}
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Save the current tab fragments
	 * 
	 * @param aSavedInstanceState
	 *            where the data is saved
	 */
	public void saveState(Bundle aSavedInstanceState)
	{
		for (int i = 0; i < Fragmentlist.size(); i++)
		{
			try
			{
				// putFragment throws if the fragment is not currently in the manager. The catch
				// skips that page, and restoreState later rebuilds it.
				m_FragmentManager.putFragment(aSavedInstanceState, "FragmentPage" + i, Fragmentlist.get(i));
			}
			catch (Exception e)
			{
			}
		}
	}

}
