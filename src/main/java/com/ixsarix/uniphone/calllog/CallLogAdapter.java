/*
 * Binds call log items to list rows, showing the contact name or formatted number, a relative date
 * label, an optional time, a call-type icon and a highlight for the selected row. The constructor
 * caches icons, background colours and the layout's default text colour, then computes day
 * boundaries with updateTime. getView passes each item to formatDateString, which compares its
 * timestamp against those boundaries to choose Today, Yesterday, a weekday name or a full date.
 * notifyDataSetChanged also calls updateTime, so rows rebuilt after midnight use fresh boundaries.
 */
package com.ixsarix.uniphone.calllog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.jni.Ccontacts;
import com.ixsarix.uniphone.wrappers.Contact;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CallLogAdapter extends ArrayAdapter<CallLogItem> {

	protected Context m_context;

	private Drawable m_CallTypeIncomingDrawable = null;
	private Drawable m_CallTypeOutgoingDrawable = null;
	private Drawable m_CallTypeMissedDrawable = null;

	/**
	 * Midnight today, midnight yesterday and midnight seven days ago; an item later than a
	 * boundary gets that boundary's label.
	 */
	private Calendar TodayTime = null;
	private Calendar YesterdayTime = null;
	private Calendar ThisWeekTime = null;

	private int m_NameEntryDefaultColor = 0;
	/**
	 * A value of -1 means no row is highlighted.
	 */
	private int m_selected_entry = -1;
	private CustomerModule m_custom;
    private int m_bgFocus;
    private int m_bgUnfocus;

	public CallLogAdapter(Context context, List<CallLogItem> items, CustomerModule custom) {
		super(context, R.layout.call_log_row_layout, items);

		m_context = context;
		m_custom = custom;

		Resources res = m_context.getResources();
		m_CallTypeIncomingDrawable = res.getDrawable(R.drawable.ic_call_incoming);
		m_CallTypeOutgoingDrawable = res.getDrawable(R.drawable.ic_call_outgoing);
		m_CallTypeMissedDrawable = res.getDrawable(R.drawable.ic_call_missed);


        m_bgFocus = 
              res.getColor(R.color.ListItem_Selected_Background);
        m_bgUnfocus = 
              res.getColor(R.color.ListItem_Unselected_Background);

		
		updateTime();
		
		// A throwaway row is inflated only to read the name view's default colour, which getView
		// later uses to reset recycled rows.
		View emptyview = View.inflate(m_context, R.layout.call_log_row_layout, null);
		TextView nameview = (TextView)emptyview.findViewById(R.id.call_log_entry_name);
		m_NameEntryDefaultColor = nameview.getTextColors().getDefaultColor(); 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if(row == null) {
			row = View.inflate(m_context, R.layout.call_log_row_layout, null);
		}

		TextView nameview = (TextView)row.findViewById(R.id.call_log_entry_name);
		TextView dateview = (TextView)row.findViewById(R.id.call_log_entry_date);
		TextView timeview = (TextView)row.findViewById(R.id.call_log_entry_time);

		String numberstr = m_custom.FormatPhoneNumber(getItem(position).getNumber());
		
		// The contact lookup uses the formatted number, so the customer formatting must match how
		// contacts are keyed; with no match the number itself is shown.
		Contact con = Ccontacts.getContact(numberstr);
		String displayname =  (con != null) ? con.getName() : numberstr;
	
		String datestring = null;
		String namestring = null;
		// If the contact name is empty the number is used; if both are empty namestring stays
		// null.
		if(displayname.length() > 0) {
		    namestring = displayname;
		}
		else if(numberstr.length() > 0){
			namestring = numberstr;
		}

		// Handle date
		CallLogItem item = getItem(position);

        boolean showtime = m_custom.IsShowingTimeInCallLog();
        datestring = formatDateString(item, timeview, showtime);

        // Is there an counter for the number of grouped calls?
		int call_number_of_calls = item.getNumberOfCallsWithMyType();
		// Grouped calls, for example 3 of the same type, append " (3)" to the date on customized
		// builds and to the name otherwise.
		if (call_number_of_calls>1) {
          if ( FeatureManager.isPildykPhoneCustomized() ) {
               datestring = datestring + " (" +
                    Integer.toString(call_number_of_calls) + ")";
          } else {
               namestring = namestring + " (" + 
                    Integer.toString(call_number_of_calls) + ")";
          }
		}

		nameview.setText(namestring);
		dateview.setText(datestring);

		// Colours are set on every bind because a recycled convertView may still carry another
		// row's colours, such as the missed-call red.
		dateview.setTextColor(m_NameEntryDefaultColor);
		timeview.setTextColor(m_NameEntryDefaultColor);

		ImageView iconview = (ImageView)row.findViewById(R.id.call_log_entry_icon);
		switch (item.getCallType())
		{
			// Each call type has its icon; any other value gets an invisible icon.
			case CallLogDatabaseHelper.CALL_TYPE_INCOMING:
				iconview.setImageDrawable(m_CallTypeIncomingDrawable);
				nameview.setTextColor(m_NameEntryDefaultColor);
				break;
			case CallLogDatabaseHelper.CALL_TYPE_MISSED:
				iconview.setImageDrawable(m_CallTypeMissedDrawable);
				nameview.setTextColor(Color.parseColor("#f20000"));
				break;
			case CallLogDatabaseHelper.CALL_TYPE_OUTGOING:
				iconview.setImageDrawable(m_CallTypeOutgoingDrawable);
				nameview.setTextColor(m_NameEntryDefaultColor);
				break;
			default:
				iconview.setImageResource(R.drawable.invisible_background);
				break;
		}

        // The background is set in both branches so a recycled row does not keep an old highlight.
        if (m_selected_entry == position) {
            row.setBackgroundColor(m_bgFocus);
        }
        else {
            row.setBackgroundColor(m_bgUnfocus);
        }

		return row;
	}

	public void SetSelectedItem(int item) {
	    m_selected_entry = item;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		updateTime();
	}

	public void updateTime() {
		Calendar ReferenceTime = Calendar.getInstance();
		// Boundaries are recomputed only on the first call or when the day of year has changed.
		if(TodayTime == null || ReferenceTime.get(Calendar.DAY_OF_YEAR) != TodayTime.get(Calendar.DAY_OF_YEAR)) {
			// roll() changes one field without carrying into larger ones, so subtracting each
			// field's own value zeroes the time on the same date; for example 14:35:20.500 becomes
			// 00:00:00.000.
			ReferenceTime.roll(Calendar.HOUR_OF_DAY, -ReferenceTime.get(Calendar.HOUR_OF_DAY));
			ReferenceTime.roll(Calendar.MINUTE, -ReferenceTime.get(Calendar.MINUTE));
			ReferenceTime.roll(Calendar.SECOND, -ReferenceTime.get(Calendar.SECOND));
			ReferenceTime.roll(Calendar.MILLISECOND, -ReferenceTime.get(Calendar.MILLISECOND));
			TodayTime = (Calendar)ReferenceTime.clone();

			// add() so that the year changes too at the start of January
			ReferenceTime.add(Calendar.DAY_OF_YEAR, -1);
			YesterdayTime = (Calendar)ReferenceTime.clone();
			// Six more days back gives midnight seven days before today, so items from two to
			// seven days ago get a weekday label.
			ReferenceTime.add(Calendar.DAY_OF_YEAR, -6);
			ThisWeekTime = ReferenceTime;

			// This runs through the overridden notifyDataSetChanged, which calls updateTime again;
			// that call finds TodayTime on the current day and stops.
			notifyDataSetChanged();
		}
	}

	protected String formatDateString(CallLogItem item, TextView timeview, boolean alwaysTime) {
		// Handle date
		boolean ShowTime = alwaysTime;
		
		String datestring = null;
		long Time = item.getDate();
		Calendar CalItemTime = Calendar.getInstance();
		CalItemTime.setTimeInMillis(Time);
		
		// compareTo below zero means the boundary is earlier than the item, so each branch tests
		// for a time after that day's midnight, checked from the newest boundary down.
		if (TodayTime.compareTo(CalItemTime) < 0) {
	           // Today
	           ShowTime = true;
	           if ( m_custom.IsShowingTodayInCallLog() ) {
	              datestring = m_context.getResources().getString(R.string.calllog_today);
	           } else {
	              datestring ="";
	           }
		}
		else if (YesterdayTime.compareTo(CalItemTime) < 0) {
			// Yesterday
			datestring = m_context.getResources().getString(R.string.calllog_yesterday);
		}
		else if (ThisWeekTime.compareTo(CalItemTime) < 0) {
			// This Week
			SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
			datestring = formatter.format(CalItemTime.getTime());
			// The first letter of the weekday name is capitalised, since some locales give it in
			// lowercase; names of length 0 or 1 are upper-cased whole.
			if(datestring.length() <= 1) {
				datestring = datestring.toUpperCase(Locale.getDefault());
			}
			else {
				datestring = datestring.substring(0, 1).toUpperCase(Locale.getDefault()) + datestring.substring(1);
			}

		}
		else {
			// Anytime
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			datestring = formatter.format(CalItemTime.getTime());
		}
		
		// Handle time
    	if(ShowTime) {
    	    String timestring = null;
    		// Follows the device's 12/24-hour setting, for example 14:05 versus 02:05 PM.
    		if(DateFormat.is24HourFormat(m_context)) {
    			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
    			timestring = formatter.format(CalItemTime.getTime());
    		} else {
    			SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", Locale.getDefault());
    			timestring = formatter.format(CalItemTime.getTime());
    		}
    		timeview.setText(timestring);
    		timeview.setVisibility(View.VISIBLE);
    	} else {
			timeview.setVisibility(View.GONE);
    	}
        return datestring;
   }
}
