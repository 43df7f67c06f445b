/*
 * Shows the call history stored in an SQLite table as a list with three filter buttons (all calls,
 * missed calls, most-called numbers) and a delete action in a shared action bar. onActivityCreated
 * wires up the action bar, the filter buttons and the empty-text view. onResume opens the writable
 * database and builds the list, and onPause closes it again. Every filter change or clear runs one
 * query, folds its rows into CallLogItem groups in getCallLogList and installs a fresh adapter.
 * Tapping a row either dials the number at once in tab UI, or highlights the row and opens a
 * detail fragment carrying the item.
 */
package com.ixsarix.uniphone.calllog;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsarix.uniphone.ConfirmDialogFragment;
import com.ixsarix.uniphone.DetailFragmentFactory;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.NotificationUtilities;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.actionbar.IActionbarFragment;
import com.ixsarix.uniphone.actionbar.IActionbarItem;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.jni.CcallInfoManager;
import com.ixsarix.uniphone.jni.Ccontacts;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.wrappers.Contact;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CallLogFragment extends ListFragment implements IActionbarFragment, View.OnClickListener {
    
    public static String CALLLOG_RESPONSE_NUMBER = "phoneNumber";
    private static final String LOG_TAG = "CallLogFragment";
    /**
     * These values are indexes into Filter and the values held by m_currentFilter; NUM_FILTERS
     * sizes the Filter array.
     */
    private static final int FILTER_ALL_CALLS = 0;
    private static final int FILTER_MISSED_CALLS = 1;
    private static final int FILTER_TOP10_CALLS  = 2;
    private static final int NUM_FILTERS = 3;
    
    private CallLogAdapter m_adapter;
    private CallLogDatabaseHelper dbHelper;
    private SQLiteDatabase m_database;
    private IActionbar UPActionbar = null;
    private int m_currentFilter;
    private View m_myView;                      // The whole screen
    /**
     * Orientation at which m_myView was inflated, so onCreateView can tell whether the cached view
     * still fits.
     */
    private int m_orientation = Configuration.ORIENTATION_UNDEFINED;
    private int m_bgFocus, m_bgUnfocus, m_textFocus, m_textUnfocus;
    /**
     * Created only once, so a repeated onActivityCreated does not add a second delete action to
     * the tab.
     */
    private IActionbarItem m_myTrashcan = null;
    /**
     * m_selectedView is the row view currently painted with the focus colour;
     * m_Selected_CallLogItem is the item sent to the detail fragment, checked again after every
     * rebuild.
     */
    private View m_selectedView = null;
    private CallLogItem m_Selected_CallLogItem = null;
    private Actionbar.TAB m_myTab = Actionbar.TAB.CALL_LOG;
    private TextView m_emptyView;
    private CustomerModule m_custom;
    
    /**
     * Kept as a field so the accept listener can dismiss the same dialog it belongs to.
     */
    ConfirmDialogFragment deleteDialog = null;
    
    // Filter-TextViews, that's what they like to be called ; for us they're the buttons
    TextView [] Filter = new TextView[NUM_FILTERS];
    
    public CallLogFragment() {
    }
    
    // Lets the creator hand in the action bar directly instead of taking it from the activity
    public CallLogFragment(IActionbar actionbar) {
    	UPActionbar = actionbar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int currentOrientation = getActivity().getResources().getConfiguration().orientation;
        // Reuse the existing view if the orientation hasn't changed, detached from its old
        // parent if it still has one
        if (m_myView != null && m_orientation == currentOrientation) {
            // A view can have only one parent, and handing back a view that is still attached
            // would make the container's addView throw.
            if (m_myView.getParent() != null)
                ((ViewGroup) m_myView.getParent()).removeView(m_myView);
        } else {
            // If it doesn't exist or the orientation has changed, We (re-)inflate 
            // Lays out the view, using the fragment_calllog XML
            m_myView = inflater.inflate(R.layout.fragment_calllog, container, false);
            m_orientation = currentOrientation;
        }    
        return m_myView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an injected action bar, the host activity must be a UniPhoneMainTabActivity, or
        // the cast fails.
        if (UPActionbar == null) {
        	UniPhoneMainTabActivity activity = (UniPhoneMainTabActivity) getActivity();
        	UPActionbar = activity.UPActionbar;
        }
        m_custom = FeatureManager.getCustomizationModule(getActivity());
        // The delete action must exist before initializeFilters, because setCurrentFilter reaches
        // updateCurrentList, which toggles its visibility. On a first start m_database is still
        // null, so that early call builds nothing.
        initializeActionBar();  // set the trash can
        initializeFilters(); // set the three buttons
        initializeList();
    }
    
    private void initializeActionBar() {
        if (m_myTrashcan == null) {
            // Built by the customization module and attached to this fragment's own tab.
            m_myTrashcan  = m_custom.CreateActionBarButton(UPActionbar, R.id.Action_Delete);
            UPActionbar.addAction(m_myTrashcan, m_myTab, false);
            UPActionbar.setActionVisibility(m_myTrashcan, View.VISIBLE);
        }
    }
    
    private void initializeFilters () {
        // find the three buttons.
        for (int i = 0; i < Filter.length; i++) {
          TextView filterView = null;
          switch (i) {
          case FILTER_ALL_CALLS:
              filterView = (TextView) m_myView.findViewById(R.id.btn_call_log_all_calls);
              break;
          case FILTER_MISSED_CALLS:
              filterView = (TextView) m_myView.findViewById(R.id.btn_call_log_missed_calls);
              break;
          case FILTER_TOP10_CALLS:
              filterView = (TextView) m_myView.findViewById(R.id.btn_call_log_top_calls);
              break;
          }
          // ... and add the onClickListener when found.
          if(filterView!=null) {
              filterView.setOnClickListener(this);
              Filter[i] = filterView;
          }
        }
        // Text colors for focused/unfocused filters and background colors for selected/unselected list items
        Resources res = getActivity().getResources();
        // Colours are read before setCurrentFilter below, which applies the focus text colours.
        m_textFocus = res.getColor(R.color.Text_Filter_Focused);
        m_textUnfocus = res.getColor(R.color.Text_Filter_Unfocused);
        m_bgFocus = res.getColor(R.color.ListItem_Selected_Background);
        m_bgUnfocus = res.getColor(R.color.ListItem_Unselected_Background);
        // By Default we turn on "All Calls" filter.
        setCurrentFilter(FILTER_ALL_CALLS);
    }
    
    private void initializeList () {
        // A listview already exists in the FragmentLayout. For empty lists we need a "empty" text/object 
        m_emptyView = (TextView)m_myView.findViewById(R.id.emptyText);
      }
    
    private void ResumeList () {
        // Let Android know what it is that will show up in the ListView 
        this.getListView().setEmptyView(m_emptyView);
    	
        dbHelper = CallLogDatabaseHelper.getInstance(CallLogFragment.this.getActivity());
        if (dbHelper != null) {
            m_database = dbHelper.getWritableDatabase();
            if (m_database != null) {
                // With a non-null database and a known filter, updateCurrentList has just assigned
                // m_adapter, so the next line has an adapter to notify.
                updateCurrentList ();
                m_adapter.notifyDataSetChanged();
            } else
                UniPhoneLog.e(LOG_TAG, "Database is NULL");
        } else
            UniPhoneLog.e(LOG_TAG, "DB helper is NULL");
      }
    
    /**
     * Runs the query for m_currentFilter, rebuilds the adapter from it, drops the detail fragment
     * if its item is gone, and sets the empty text and delete-action visibility.
     */
    public void updateCurrentList () {
    	String sqlString = null; // holds the SQL command which becomes the cursor 
    	Cursor cursor; // the cursor
    	
    	// Was the database closed? If so, open it again.
    	if (m_database != null && m_database.isOpen() == false && dbHelper != null) {
            m_database = dbHelper.getWritableDatabase();
        }
    	
        if (m_database != null) {
            UniPhoneLog.d(LOG_TAG, "getCursor");
            // All and missed both return the 100 newest rows, missed limited to calltype 1. Top
            // ten groups calltype 2 rows by number, counts them as "calls" and keeps the ten
            // largest groups; SQLite takes date and duration from one row of each group.
            switch(m_currentFilter) {
                  case FILTER_ALL_CALLS:
                      sqlString = "select * from call_log ORDER BY date DESC LIMIT 100";
                      break;
                  case FILTER_MISSED_CALLS:
                      sqlString = "select * from call_log WHERE calltype='1' ORDER BY date DESC LIMIT 100";
                      break;
                  case FILTER_TOP10_CALLS:
                      sqlString = "select *, COUNT(*) as \"calls\" FROM call_log WHERE calltype='2' GROUP BY number ORDER BY calls DESC LIMIT 10";
                      break;
                  // An unknown filter leaves the list and adapter untouched.
                  default:
                      return;
              }
        	cursor = m_database.rawQuery(sqlString, null);
        	if (cursor == null)
        		UniPhoneLog.e(LOG_TAG, "Cursor is NULL");
        	// getCallLogList throws a NullPointerException on a null cursor, so the error logged
        	// above is followed by that exception. The items are copied out before the cursor is
        	// closed on the next line.
        	m_adapter = new CallLogAdapter(getActivity(),getCallLogList(cursor), FeatureManager.getCustomizationModule(getActivity()));
            cursor.close();
            setListAdapter(m_adapter);
            // A negative position means the selected item is not in the rebuilt list, for example
            // after a filter change or a clear, so its detail view is removed.
            if(m_Selected_CallLogItem!=null){
                int id_check = m_adapter.getPosition(m_Selected_CallLogItem);
                if (id_check < 0){
                	UPActionbar.removeVisibleDetailFragment(m_myTab);
                }
            }
        }
        if (m_adapter != null){
	    	// Picks the empty text for the active filter and hides the delete action while there
	    	// is nothing to delete.
	    	if(m_adapter.isEmpty()){	
	    		switch(m_currentFilter) {
		              case FILTER_ALL_CALLS:
		            	  m_emptyView.setText(R.string.calllog_allcalls_empty);
		                  break;
		              case FILTER_MISSED_CALLS:
		            	  m_emptyView.setText(R.string.calllog_missed_empty);
		                  break;
		              case FILTER_TOP10_CALLS:
		            	  m_emptyView.setText(R.string.calllog_top10_empty);
		                  break; }
	    		UPActionbar.setActionVisibility(m_myTrashcan, View.GONE);
	    	} else {
	    		UPActionbar.setActionVisibility(m_myTrashcan, View.VISIBLE);
	    	}
      }
    }
    
  // Highlights the filter selected
  private void setCurrentFilter(int filter) {
      // Only the upper bound is checked. The chosen button gets the underline drawable, and
      // resource 0 clears the others' backgrounds.
      if (filter < Filter.length) {
          for (int i = 0; i < Filter.length; i++) {
              TextView filterTV = Filter[i];
              if (i == filter) {
            	  filterTV.setBackgroundResource(R.drawable.whitehline_4dp); 
                  filterTV.setTextColor(m_textFocus);
              } else {
            	  filterTV.setBackgroundResource(0);
                  filterTV.setTextColor(m_textUnfocus);
              }
          }
          m_currentFilter = filter;
          updateCurrentList();
      }
  }
  
    // -------------------------------------------------------------------------------------
    
    @Override
    public void onResume() {
        super.onResume();
        ResumeList ();
    }
    @Override
    public void onPause() {
    	super.onPause();
    	// The database is closed here; ResumeList and updateCurrentList open it again when needed.
    	m_adapter.notifyDataSetChanged();
        m_database.close();
    }
    /**
     * Folds rows, newest first, into one entry per number and type per local day. Example with
     * rows A (missed, Mon 10:00), B (missed, Mon 09:00) and C (incoming, Sun) for one number: A is
     * added. B matches A's type and day, so it is not added, but A's calls receive B. C differs in
     * type, so it is added with copies of A and B, and A's calls receive C.
     */
    List<CallLogItem> getCallLogList(Cursor cursor) {
        List<CallLogItem> callogList = new ArrayList<CallLogItem>();
        
        if(cursor==null) {
            UniPhoneLog.e(LOG_TAG, "Error, Call log cursor is NULL");
            throw new NullPointerException("Call log cursor is NULL");
        }
        while(cursor.moveToNext()) { 
            boolean addNewEntry = true;
            boolean addOldEntries = true;        
            String phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
            int callType = cursor.getInt(cursor.getColumnIndex("calltype"));
            long date = cursor.getLong(cursor.getColumnIndex("date"));
            long duration = cursor.getLong(cursor.getColumnIndex("duration"));
            
            // Create the new Item
            CallLogItem newItem = new CallLogItem(phoneNumber, date, duration);
            newItem.setCallType(callType);
            
            // A row without a number can be neither shown, grouped nor dialled, so it is skipped.
            if (phoneNumber == null) {
                UniPhoneLog.e(LOG_TAG, "PhoneNumber is NULL, error");
                continue;
            }
            UniPhoneLog.d(LOG_TAG, "Processing number: " + phoneNumber);
            
            // Every earlier item with this number gets this row in its calls, whether or not the
            // row becomes an entry of its own.
            for (CallLogItem item : callogList) {
                if (phoneNumber.equals(item.getNumber())) {
                    // New call of same type on the same day as a previous call with the same number
                    // we don't need to see it.
                    if (callType == item.getCallType()) {
                        Calendar newCal = Calendar.getInstance();
                        newCal.setTimeInMillis(date);
                        Calendar oldCal = Calendar.getInstance();
                        oldCal.setTimeInMillis(item.getDate());
                        // Calendar.getInstance uses the default time zone, so "same day" means the
                        // same local day and year.
                        if (newCal.get(Calendar.DAY_OF_YEAR) == oldCal.get(Calendar.DAY_OF_YEAR) && newCal.get(Calendar.YEAR) ==  oldCal.get(Calendar.YEAR)) // On the same day as a previous call
                            addNewEntry = false;
                    }
                    
                    // Add the earlier entry to the new item's calls
                    if (addNewEntry && addOldEntries) {
                        newItem.addCall(item);
                        // Now when we've locked on, add all previous calls with same number
                        for (CallLogItem oldCall : item.getCalls())
                            newItem.addCall(oldCall);
                        addOldEntries = false;
                    }
                    
                    // Add this call to the list of calls on this number
                    item.addCall(newItem);
                }
            }
            
            if (addNewEntry == true)
                callogList.add(newItem);
        }
    return callogList;
    }

    @Override
   public void onClick(View v) {
        // The clicked view is matched by identity to find its filter index.
        for (int i = 0; i < Filter.length; i++)
            if (Filter[i] == v)
        	    setCurrentFilter(i);
    }
    
    public void onDeleteButtonClick(){
        deleteDialog = new ConfirmDialogFragment();
        deleteDialog.setMessage(R.string.dialog_clear_message);
        deleteDialog.setButtonText(R.string.ok, ConfirmDialogFragment.DIALOGBUTTON_ACCEPT);
        deleteDialog.setButtonText(R.string.prohibit, ConfirmDialogFragment.DIALOGBUTTON_REJECT);
        // Only the accept button (OK) gets a listener. The reject button keeps its default.
        deleteDialog.setOnClickListener(ConfirmDialogFragment.DIALOGBUTTON_ACCEPT, onClearListClickListener());
        // Shown with a tag; an accepted dialog is handled by onClearListClickListener.
        deleteDialog.show(getFragmentManager(), "DeleteCallLog");
   }
    private View.OnClickListener onClearListClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                // dbHelper is assigned in ResumeList. The rebuild that follows finds an empty list
                // and hides the delete action, then the detail view is closed.
                dbHelper.clearDatabase();
                updateCurrentList ();
                UPActionbar.removeVisibleDetailFragment(m_myTab);
                deleteDialog.dismiss();
            }
        };
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	// Rows with an empty number do nothing on tap.
    	String phonenumber = m_adapter.getItem(position).getNumber();
        if(phonenumber.length()>0) {
        	// In tab UI a tap dials at once, except for the literal number "-1", which opens the
        	// detail view instead.
        	if (FeatureManager.isTabUi() && !phonenumber.equals("-1") ) {
        		Contact contact = Ccontacts.getContact(phonenumber);
                Cphone.dialCallIfReady(getActivity(), phonenumber, contact.getName(), contact.getNameType(), false);
            } else {
            	// The previous row's focus colour is reset first, so at most one row stays
            	// highlighted.
            	if (m_selectedView != null) {
            		m_selectedView.setBackgroundColor(m_bgUnfocus);
            		m_selectedView.invalidate();
            	}
            	v.setBackgroundColor(m_bgFocus);
            	m_selectedView = v;
            	m_adapter.SetSelectedItem(position);
                m_Selected_CallLogItem = m_adapter.getItem(position);
                Bundle extras = new Bundle();
                // The detail fragment receives the item under the key "CallLogItem", including its
                // grouped calls.
                extras.putParcelable("CallLogItem", m_Selected_CallLogItem);
            	UPActionbar.replaceVisibleDetailFragment(m_myTab, DetailFragmentFactory.FRAGMENT_CALLLOG_DETAIL, extras);
            }
        }
    }
    
	@Override
	public void OnFragmentVisibilityEnter() {
	}

	@Override
	public void OnFragmentVisibilityExit() {
		// Leaving the tab resets the missed-call count and cancels its notification, but only
		// while the service instance exists.
		if (null != UniPhoneService.getInstance()) {
			CcallInfoManager.clearNrOfMissedCalls();
			NotificationUtilities.cancelNotification(UniPhoneService.getInstance(), UiUtilities.MISSED_CALLS_NOTIFICATION_ID);
		}
	}
	
	@Override
	public void OnFragmentActionClick(View v) {
	    int v_ID = v.getId();
	    
	    // Only the delete action is handled; other action ids are ignored.
	    if(v_ID == R.id.Action_Delete){
	        onDeleteButtonClick();
		}
	}
}
