/*
 * Splits one screen between a main fragment and an optional detail fragment, both hosted as
 * children of this fragment inside a single inflated layout whose two containers are given the
 * caller's ids. The split state is a bitmask (detail bit, fragment bit, both for a side-by-side
 * split) that setSplitState turns into container visibility and width, unless a lock is set;
 * setDetailFragment always clears that lock. onCreate must run before setFragment or
 * setDetailFragment can commit transactions; fragments assigned earlier are only stored and get
 * added when the view is first built. Child fragment references are saved and restored under keys
 * suffixed with this fragment's own id, and action bar callbacks are passed on to both children.
 */
package com.ixsarix.uniphone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixsarix.uniphone.actionbar.IActionbarFragment;
import com.ixsarix.uniphone.actionbar.ISplitFragment;

/**
 * <h1>The <code>SplitFragment</code> is an Fragment to split
 * another screen and detail.</h1>
 * 
 */
public class SplitFragment extends Fragment implements ISplitFragment
{
	private final static String LOG_TAG = "SplitFragment";
	/**
	 * Bit flags: SPLITSTATE_SPLIT is 0x01|0x02 = 0x03, so a test on the detail bit matches both
	 * DETAIL and SPLIT.
	 */
	public final static int SPLITSTATE_VOID = 0x00;
	public final static int SPLITSTATE_DETAIL = 0x01;
	public final static int SPLITSTATE_FRAGMENT = 0x02;
	public final static int SPLITSTATE_SPLIT = SPLITSTATE_DETAIL|SPLITSTATE_FRAGMENT;
	
	/**
	 * The inflated layout is cached here and handed back on each later onCreateView instead of
	 * being inflated again.
	 */
	private View m_myView = null;

	private FragmentManager m_manager = null;
	private RelativeLayout m_detailView = null;
	private RelativeLayout m_fragmentView = null;

	private Fragment m_fragment = null;
	private Fragment m_detail = null;
	private int m_splitState = SPLITSTATE_VOID;
	/**
	 * Width given to both containers in split state only; other states use MATCH_PARENT.
	 */
	private int m_splitWidth = ViewGroup.LayoutParams.MATCH_PARENT;
	private int m_myId = 0;
	/**
	 * These ids replace the layout's own container ids, so transactions that add to m_mainId or
	 * m_detailId land in those containers.
	 */
	private int m_mainId = 0;
	private int m_detailId = 0;
	/**
	 * While true, setSplitState ignores every call; setDetailFragment resets it.
	 */
	private boolean m_splitLock = false;

	public SplitFragment()
	{
		m_myId = 0;
		m_mainId = 0;
		m_detailId = 0;
	}

	public SplitFragment(int my_id, int main_id, int detail_id)
	{
		m_myId = my_id;
		m_mainId = main_id;
		m_detailId = detail_id;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("fragmentID", m_myId);
		outState.putInt("mainFragmentID", m_mainId);
		outState.putInt("detailFragmentID", m_detailId);

		// Keys carry m_myId so several split fragments can save into one bundle without
		// overwriting each other's children.
		String sID = "mainFragment" + m_myId;
		if(m_fragment != null)
			m_manager.putFragment(outState, sID, m_fragment);
		sID = "detailFragment" + m_myId;
		if(m_detail != null)
			m_manager.putFragment(outState, sID, m_detail);
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState)
	{
		super.onViewStateRestored(savedInstanceState);
		if(savedInstanceState != null)
		{
			String sID = "mainFragment" + m_myId;
			// m_myId has already been restored in onCreate, which runs before this, so the keys
			// rebuilt here match the ones written when the state was saved.
			m_fragment = m_manager.getFragment(savedInstanceState, sID);
			sID = "detailFragment" + m_myId;
			m_detail = m_manager.getFragment(savedInstanceState, sID);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Child transactions stay null until this point, so setFragment and setDetailFragment only
		// store their argument when called before onCreate.
		m_manager = getChildFragmentManager();
		
		if(savedInstanceState != null)
		{
			m_myId = savedInstanceState.getInt("fragmentID", 0);
			m_mainId = savedInstanceState.getInt("mainFragmentID", 0);
			m_detailId = savedInstanceState.getInt("detailFragmentID", 0);
		}
	}

	@Override
	public View onCreateView(	LayoutInflater inflater,
								ViewGroup container,
								Bundle savedInstanceState)
	{
		if(m_myView == null)
		{
			m_myView = inflater.inflate(R.layout.fragment_split, container, false);
			// The view takes m_myId; with the default constructor this is 0.
			m_myView.setId(m_myId);
			initializeViews();
		} else
		{
			// Detach the reused view from its old parent, if it still has one.
			ViewGroup parent = ((ViewGroup)m_myView.getParent());
			// A View can have only one parent, so the cached view must be detached before it is
			// returned to be attached again.
			if(parent != null)
				parent.removeView(m_myView);
		}

		return m_myView;
	}

	/**
	 * Builds the view once: renames the containers to the supplied ids and adds any stored child
	 * that is not yet added. All adds go into one transaction, which is committed and run at once
	 * only if something was added; an exception is logged, not thrown.
	 */
	private void initializeViews()
	{
		boolean newTransactions = false;
		FragmentTransaction transaction = m_manager.beginTransaction();

		m_fragmentView = (RelativeLayout)m_myView.findViewById(R.id.fragmentView);
		if(m_fragmentView != null)
		{
			m_fragmentView.setId(m_mainId);
			if((m_fragment != null) && !m_fragment.isAdded())
			{
				transaction.add(m_mainId, m_fragment, String.valueOf(m_mainId));
				transaction.show(m_fragment);
				newTransactions = true;
			}
		}

		m_detailView = (RelativeLayout)m_myView.findViewById(R.id.detailView);
		if(m_detailView != null)
		{
			// Applied before the detail container is renamed and filled, so the stored state takes
			// effect as soon as the view exists.
			setSplitState(m_splitState);
			m_detailView.setId(m_detailId);
			if(m_detail != null)
			{
				if(!m_detail.isAdded())
				{
					transaction.add(m_detailId, m_detail, "SplitDetail ID"
							+ String.valueOf(m_detailId));
					transaction.show(m_detail);
					newTransactions = true;
				}
			} else
			{
				m_detailView.setVisibility(View.GONE);
			}
		}
		
		if(newTransactions)
		{
			try
			{
				transaction.commit();
				m_manager.executePendingTransactions();
			} catch(Exception e)
			{
				UniPhoneLog.d(LOG_TAG, e.getMessage());
			}
		}
	}

	@Override
	public void setLockSplitState(boolean lock)
	{
		m_splitLock = lock;
	}
	
	@Override
	public void setSplitState(int state)
	{
		// Nothing changes in the views until m_detailView exists; before that only the state is
		// recorded. Example: SPLIT with a detail shows both containers at m_splitWidth; DETAIL
		// shows only the detail at MATCH_PARENT; VOID or FRAGMENT shows only the main container.
		if(!m_splitLock)
		{
			m_splitState = state;

			int fragmentVisibility = View.VISIBLE;
			int detailVisibility = View.GONE;
			ViewGroup.LayoutParams params = null;
			int width = ViewGroup.LayoutParams.MATCH_PARENT;

			if(m_detailView != null)
			{
				switch(m_splitState)
				{
					case SPLITSTATE_DETAIL:
						if(m_detail != null)
						{
							fragmentVisibility = View.GONE;
							detailVisibility = View.VISIBLE;
						}
						break;

					case SPLITSTATE_SPLIT:
						if(m_detail != null)
						{
							detailVisibility = View.VISIBLE;
							width = m_splitWidth;
						}

					default:
						break;
				}

				params = m_fragmentView.getLayoutParams();
				if(params != null)
				{
					params.width = width;
					m_fragmentView.setLayoutParams(params);
				}

				params = m_detailView.getLayoutParams();
				if(params != null)
				{
					params.width = width;
					m_detailView.setLayoutParams(params);
				}

				// Without a detail fragment the main container is shown whatever the state.
				if(m_detail != null)
				{
					m_fragmentView.setVisibility(fragmentVisibility);
					m_detailView.setVisibility(detailVisibility);
				} else	//	Force display of main screen.
				{
					m_fragmentView.setVisibility(View.VISIBLE);
					m_detailView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void setFragment(Fragment fragment)
	{
		// The old main child is removed and the new one added in one transaction, so both changes
		// commit together.
		if(m_manager != null)
		{
			boolean commit = false;
			FragmentTransaction transaction = m_manager.beginTransaction();
			if((m_fragment != null) && m_fragment.isAdded())
			{
				transaction.remove(m_fragment);
				commit = true;
			}

			if((fragment != null) && !fragment.isAdded())
			{
				transaction.add(m_mainId, fragment, "SplitMain ID" + String.valueOf(m_mainId));
				commit = true;
			}

			if(commit)
				transaction.commit();
		}
		m_fragment = fragment;

		if(m_fragmentView != null)
		{
			if(fragment == null)
				m_fragmentView.setVisibility(View.GONE);
			else
				m_fragmentView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setDetailFragment(Fragment fragment)
	{
		// Cleared first so the state is reapplied below to fit the new detail.
		m_splitLock = false;
		if(m_manager != null)
		{
			boolean commit = false;
			FragmentTransaction transaction = m_manager.beginTransaction();
			if((m_detail != null) && m_detail.isAdded())
			{
				transaction.remove(m_detail);
				commit = true;
			}

			if((fragment != null) && !fragment.isAdded())
			{
				transaction.add(	m_detailId,
									fragment,
									"SplitDetail ID" + String.valueOf(m_detailId));
				commit = true;
			}

			if(commit)
				transaction.commit();
		}
		m_detail = fragment;

		setSplitState(m_splitState);

		if(m_detailView != null)
		{
			if(fragment == null)
				m_detailView.setVisibility(View.GONE);
			else if((m_splitState & SPLITSTATE_DETAIL) == SPLITSTATE_DETAIL)
				m_detailView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public Fragment getFragment()
	{
		return m_fragment;
	}

	@Override
	public Fragment getDetailFragment()
	{
		return m_detail;
	}

	@Override
	public void setSplitWidth(int width)
	{
		m_splitWidth = width;
		// Outside SPLIT state the width is only stored and is used by the next setSplitState into
		// SPLIT.
		if((m_splitState == SPLITSTATE_SPLIT) && (m_detailView != null))
			m_detailView.getLayoutParams().width = m_splitWidth;
	}

	@Override
	public void OnFragmentVisibilityEnter()
	{
		// The main child is told before the detail; a child that does not implement
		// IActionbarFragment fails the cast, which is caught and logged, so the other child is
		// still told.
		if(m_fragment != null)
			try
			{
				IActionbarFragment fragment = (IActionbarFragment)m_fragment;
				fragment.OnFragmentVisibilityEnter();
			} catch(Exception e)
			{
				UniPhoneLog.e(LOG_TAG, e.getMessage());
			}
		
		if(m_detail != null)
			try
			{
				IActionbarFragment fragment = (IActionbarFragment)m_detail;
				fragment.OnFragmentVisibilityEnter();
			} catch(Exception e)
			{
				UniPhoneLog.e(LOG_TAG, e.getMessage());
			}		
	}

	@Override
	public void OnFragmentVisibilityExit()
	{
		if(m_fragment != null)
			try
			{
				IActionbarFragment fragment = (IActionbarFragment)m_fragment;
				fragment.OnFragmentVisibilityExit();
			} catch(Exception e)
			{
				UniPhoneLog.e(LOG_TAG, e.getMessage());
			}
		
		if(m_detail != null)
			try
			{
				IActionbarFragment fragment = (IActionbarFragment)m_detail;
				fragment.OnFragmentVisibilityExit();
			} catch(Exception e)
			{
				UniPhoneLog.e(LOG_TAG, e.getMessage());
			}
	}

	@Override
	public void OnFragmentActionClick(View view)
	{
		if(m_fragment != null)
			try
			{
				IActionbarFragment fragment = (IActionbarFragment)m_fragment;
				fragment.OnFragmentActionClick(view);
			} catch(Exception e)
			{
				UniPhoneLog.e(LOG_TAG, e.getMessage());
			}
		
		if(m_detail != null)
			try
			{
				IActionbarFragment fragment = (IActionbarFragment)m_detail;
				fragment.OnFragmentActionClick(view);
			} catch(Exception e)
			{
				UniPhoneLog.e(LOG_TAG, e.getMessage());
			}
	}
}
