package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsarix.uniphone.DetailFragmentFactory;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.actionbar.IActionbarFragment;
import com.ixsarix.uniphone.actionbar.IActionbarItem;
import com.ixsarix.uniphone.customized.CustomerModule;

/**
 * List of the device contacts with a search field and, depending on FeatureManager, a filter bar
 * for All or Landline. It registers its own buttons on the host's IActionbar.
 */
public class ContactBookFragment extends ListFragment implements IActionbarFragment, View.OnClickListener {
	private static final String LOG_TAG = "ContactBookActivity";

	private View m_myView;
	private TextView m_emptyView;
	private ListView m_ContactBookList;
	private CustomerModule m_custom;

	private int m_orientation = 0;
	private ContactBookAdapter m_ContactBookAdapter = null;

	// Search bar
	private int m_textFocus;
	private int m_textUnfocus;
	private EditText m_SearchField;
	private final TextWatcher m_TextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			UniPhoneLog.i(LOG_TAG, "onTextChanged");
			if (m_ContactBookAdapter != null) {
				m_ContactBookAdapter.getFilter().filter(s);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// strip line breaks from the search text
			for (int idx = s.length(); idx > 0; --idx) {
				// Walks backwards so that removing a character does not shift indices still to be
				// checked. For example, "a\n\n" loses both line breaks. Each replace fires the
				// watcher again, and that pass strips the breaks before it, so an index the shorter
				// text no longer has is skipped.
				if (idx <= s.length() && s.subSequence(idx - 1, idx).toString().equals("\n"))
					s.replace(idx - 1, idx, "");
			}
		}
	};

	// Contact filters
	private static final int NUM_FILTERS = 2;
	private static final int FILTER_ALL = 0;
	private static final int FILTER_LANDLINE = 1;
	private static final String[] sm_DefaultFilter = new String[] { "08", "008", "+468" };
	private static final String[] sm_ZonFilter = new String[] { "2", "3", "+3512", "+3513", "003512", "003513" };
	private String[] sm_Filter;
	private int m_filterline;
	private int m_currentFilter;
	TextView[] Filter = new TextView[NUM_FILTERS];

	// Action bar constants
	private Actionbar.TAB m_myTab = Actionbar.TAB.CONTACTS;
	private static final int ACTION_EDIT = 0;
	private static final int ACTION_INVITE = 1;
	private static final int ACTION_ADDCONTACT = 2;
	private static final int ACTION_SEARCHFIELD = 3;
	private static final int ACTION_SEARCH = 4; // searchbutton
	private IActionbarItem[] m_myActions;
	private IActionbar UPActionbar = null;

	public ContactBookFragment(IActionbar actionbar) {
		UPActionbar = actionbar;
	}

	public ContactBookFragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UniPhoneLog.d(LOG_TAG, "onActivityCreated");
		m_custom = FeatureManager.getCustomizationModule(getActivity());
		initializeActionBar();

		FragmentActivity hostActivity = getActivity();
		hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		if (FeatureManager.useContactBookFilters()) {
			updateCurrentList();
		} else if (m_ContactBookAdapter != null) {
			// On the first attach the adapter does not exist yet, because initializeList runs
			// later in onStart.
			m_ContactBookAdapter.setDefaultFilter(null, m_SearchField.getText().toString());
		}
	}

	private void initializeActionBar() {
		m_myActions = new IActionbarItem[5];
		int idx = 0;
		if (UPActionbar == null) {
			UniPhoneMainTabActivity hostActivity = (UniPhoneMainTabActivity) getActivity();
			UPActionbar = hostActivity.UPActionbar;
		}
		if (!UPActionbar.isTabletMode()) {
			// phone mode: edit and invite actions are skipped
			idx = ACTION_ADDCONTACT;
			m_SearchField = (EditText) getActivity().findViewById(R.id.Action_SearchField);
		}

		// In phone mode the search field comes from the activity layout. If it is found, no
		// action-bar buttons are created and the filter bar is hidden. Otherwise the loop starts
		// at ACTION_ADDCONTACT in phone mode and at ACTION_EDIT in tablet mode.
		if (m_SearchField == null) {
			for (; idx < m_myActions.length; ++idx) {
				IActionbarItem btn = null;
				switch (idx) {
				case ACTION_EDIT:
					btn = m_custom.CreateActionBarButton(UPActionbar, R.id.Action_Edit);
					break;
				case ACTION_INVITE:
					TelephonyManager tmanager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
					if (!FeatureManager.isInviteFriendsEnabled() || (tmanager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)) {
						// Invite is left out when the feature is off or the device has no phone
						// radio. Its slot in m_myActions stays null.
						continue;
					}
					btn = m_custom.CreateActionBarButton(UPActionbar, R.id.Action_Invite);
					break;
				case ACTION_ADDCONTACT:
					btn = m_custom.CreateActionBarButton(UPActionbar, R.id.Action_AddContact);
					break;
				case ACTION_SEARCHFIELD:
					btn = m_custom.CreateActionBarButton(UPActionbar, R.id.Action_SearchField);
					break;
				case ACTION_SEARCH:
					btn = m_custom.CreateActionBarButton(UPActionbar, R.id.Action_Search);
					break;
				}
				if (null != btn) {
					if (idx != ACTION_SEARCHFIELD) {
						// edit & invite are added with the flag set
						if (idx <= ACTION_INVITE) {
							// The third argument is true only for edit and invite (indices 0 and
							// 1).
							UPActionbar.addAction(btn, m_myTab, true);
						} else {
							UPActionbar.addAction(btn, m_myTab, false);
						}
						UPActionbar.setIsFocused(btn, false);
						UPActionbar.setActionVisibility(btn, View.VISIBLE);
					}
					else {
						// search field starts hidden
						UPActionbar.addAction(btn, m_myTab, false);
						m_SearchField = (EditText) btn.getView();
						m_SearchField.addTextChangedListener(m_TextWatcher);
						UPActionbar.setActionVisibility(btn, View.GONE);
					}
					// m_myActions is indexed by the ACTION_* constants. Slots that were skipped or
					// not created stay null.
					m_myActions[idx] = btn;
				}
			}
		} else {
			m_SearchField.addTextChangedListener(m_TextWatcher);
			m_SearchField.setVisibility(View.VISIBLE);
			View filterBar = m_myView.findViewById(R.id.contact_book_filters);
			if (filterBar != null)
				filterBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs m_myView from onCreateView. It runs on every onStart, so the selection resets to All
	 * each time.
	 */
	private void initializeFilters() {
		// Get all the Filters
		if (FeatureManager.useContactBookFilters()) {
			Filter[FILTER_ALL] = (TextView) m_myView.findViewById(R.id.btn_contact_book_all_contacts);
			Filter[FILTER_ALL].setOnClickListener(this);
			Filter[FILTER_LANDLINE] = (TextView) m_myView.findViewById(R.id.btn_contact_book_landline_contacts);
			Filter[FILTER_LANDLINE].setOnClickListener(this);
		} else {
			Filter[FILTER_ALL] = (TextView) m_myView.findViewById(R.id.btn_contact_book_all_contacts);
			m_myView.findViewById(R.id.contact_book_filters).setVisibility(View.GONE); // removes
			// the
			// filterline
		}
		// Populate the filter
		Resources re = getActivity().getResources();
		m_filterline = R.drawable.whitehline_4dp;
		m_textFocus = re.getColor(R.color.Text_Filter_Focused);
		m_textUnfocus = re.getColor(R.color.Text_Filter_Unfocused);
		if (FeatureManager.isNosCustomized()) {
			sm_Filter = sm_ZonFilter;
		} else {
			sm_Filter = sm_DefaultFilter;
		}
		// updateCurrentList does nothing until the adapter and search field exist. The list is
		// filtered again in initializeList, which runs right after this.
		setCurrentFilter(FILTER_ALL);
	}

	private void initializeList() {
		// Set the view and populate the list
		m_emptyView = (TextView) m_myView.findViewById(R.id.emptyText);
		m_ContactBookList = getListView();
		// initialize the adapter
		m_ContactBookAdapter = new ContactBookAdapter(getActivity());
		m_ContactBookList.setAdapter(m_ContactBookAdapter);
		// Reuses the text already in the search field, so a query survives a restart.
		// m_SearchField must already be set by onActivityCreated.
		m_ContactBookAdapter.getFilter().filter(m_SearchField.getText());
		// set the emptyView
		m_ContactBookList.setEmptyView(m_emptyView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept between calls. With an unchanged orientation it is detached
		// from its old parent, if it still has one, and returned again, so only a rotation inflates
		// a fresh layout.
		int currentOrientation = getActivity().getResources().getConfiguration().orientation;
		// Inflate the layout for this fragment
		if (m_myView != null && m_orientation == currentOrientation) {
			if (m_myView.getParent() != null)
				((ViewGroup) m_myView.getParent()).removeView(m_myView);
		} else {
			m_myView = inflater.inflate(R.layout.fragment_contacts, container, false);
			m_orientation = currentOrientation;
		}
		return m_myView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		m_ContactBookAdapter.setSelectedEntry(position, v);
		Bundle args = new Bundle();
		args.putString("contactLookUpKey", m_ContactBookAdapter.getContactLookupKey(position));
		UPActionbar.replaceVisibleDetailFragment(m_myTab, DetailFragmentFactory.FRAGMENT_CONTACT_DETAIL, args);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the cursor on every resume so that contacts added or edited elsewhere appear,
		// with the current filter and search text.
		updateCurrentList();
		m_ContactBookAdapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
		initializeFilters();
		initializeList();
	}

	@Override
	public void onStop() {
		super.onStop();
		// onStart builds a new adapter, so this one's contacts observer goes.
		m_ContactBookAdapter.unregisterContentObserver();
	}

	/**
	 * Updates the current filter.
	 * 
	 * @param number
	 */
	private void setCurrentFilter(int number) {
		// Indices of NUM_FILTERS or more are ignored. A null slot returns early and leaves
		// m_currentFilter unchanged. This is the case when filters are disabled and only the All
		// view is looked up.
		if (number < Filter.length) {
			for (int idx = 0; idx < Filter.length; ++idx) {
				TextView fil = Filter[idx];
				if (fil == null) {
					return;
				}
				if (idx == number) {
					fil.setBackgroundResource(m_filterline);
					fil.setTextColor(m_textFocus);
				} else {
					fil.setBackgroundResource(0);
					fil.setTextColor(m_textUnfocus);
				}
			}
			m_currentFilter = number;
			updateCurrentList();
		}
	}

	/**
	 * loads the current list with the current filter and editText
	 */
	private void updateCurrentList() {
		if (m_ContactBookAdapter != null && m_SearchField != null) {
			// All passes no prefixes. Landline passes the prefix set chosen in initializeFilters,
			// together with the current search text.
			if (m_currentFilter == FILTER_ALL) {
				// no default filter
				m_ContactBookAdapter.setDefaultFilter(null, m_SearchField.getText().toString());
			} else {
				// set the correct filter
				m_ContactBookAdapter.setDefaultFilter(sm_Filter, m_SearchField.getText().toString());
			}
			getListView().invalidateViews();
		}
	}

	@Override
	public void onClick(View v) {
		for (int idx = 0; idx < Filter.length; ++idx) {
			if (Filter[idx] == v) {
				setCurrentFilter(idx);
			}
		}
	}

	/**
	 * Nothing to do when the search field itself is clicked.
	 */
	private void onSearchFieldClick() {
	}

	/**
	 * Adds a contact to the device.
	 */
	private void onAddContactClick() {
		Intent addContactIntent = new Intent(Intent.ACTION_INSERT);
		addContactIntent.setData(ContactsContract.Contacts.CONTENT_URI);
		addContactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		m_myView.getContext().startActivity(addContactIntent);
	}

	/**
	 * Swaps the content of the ActionBar to display/hide the SearchField.
	 */
	private void onSearchClick() {
		// SearchButton
		IActionbarItem btn = m_myActions[ACTION_SEARCH];
		if (!UPActionbar.isTabletMode()) {
			Bundle args = new Bundle();
			UPActionbar.setVisibleDetailFragment(m_myTab, DetailFragmentFactory.FRAGMENT_CONTACTS_SEARCH, args);
			m_SearchField.addTextChangedListener(m_TextWatcher);
		}
		// search field currently hidden
		else if (m_SearchField.getVisibility() == View.GONE) {
			// shows the searchfield, hides the searchbutton divider
			UPActionbar.setActionVisibility(m_myActions[ACTION_SEARCHFIELD], View.VISIBLE);
			UPActionbar.setActionDividerVisibility(btn, View.GONE);
			m_SearchField.addTextChangedListener(m_TextWatcher);
		} else {
			// The text is cleared while the watcher is still attached, so the adapter filter is
			// reset to the full list before the watcher is removed.
			m_SearchField.setText("");
			// hides searchField, shows searchbutton divider
			UPActionbar.setActionVisibility(m_myActions[ACTION_SEARCHFIELD], View.GONE);
			UPActionbar.setActionDividerVisibility(btn, View.VISIBLE);
			m_SearchField.removeTextChangedListener(m_TextWatcher);

		}
	}

	@Override
	public void OnFragmentVisibilityEnter() {
		// check if filterBar exists, show it when visibility enter
		View filterBar = m_myView.findViewById(R.id.contact_book_filters);
		if (filterBar != null && FeatureManager.useContactBookFilters())
			filterBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void OnFragmentVisibilityExit() {

	}

	@Override
	public void OnFragmentActionClick(View view) {
		// Dispatches on the view ID of the action-bar item that was clicked. Unknown IDs are
		// ignored.
		int id = view.getId();
		if (id == R.id.Action_AddContact) {
			onAddContactClick();
		} else if (id == R.id.Action_Search) {
			onSearchClick();
		} else if (id == R.id.Action_SearchField) {
			onSearchFieldClick();
		}
	}
}
