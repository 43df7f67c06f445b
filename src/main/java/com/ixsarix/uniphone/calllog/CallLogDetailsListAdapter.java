/*
 * Lists the details of one call-log entry. The entry itself is at position 0, and its individual
 * calls, held by CallLogAdapter, follow from position 1. getCount, getItem, getItemId and insert
 * all apply this offset of one. getView fills each row with the date, time, duration and call
 * type, and isEnabled makes no row clickable.
 */
package com.ixsarix.uniphone.calllog;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.customized.CustomerModule;

public class CallLogDetailsListAdapter extends CallLogAdapter {

	/**
	 * The header item for position 0; it is not stored in the superclass list.
	 */
	private CallLogItem m_callLogItem;
	private String m_CallTypeIncoming = null;
	private String m_CallTypeOutgoing = null;
	private String m_CallTypeMissed = null;

	public CallLogDetailsListAdapter(Context context, CallLogItem aCalls, CustomerModule customerModule) {
		super(context, aCalls.getCalls(), customerModule);
		this.m_callLogItem = aCalls;

		Resources res = context.getResources();
		this.m_CallTypeIncoming = res.getString(R.string.call_log_details_call_type_incoming);
		this.m_CallTypeOutgoing = res.getString(R.string.call_log_details_call_type_outgoing);
		this.m_CallTypeMissed = res.getString(R.string.call_log_details_call_type_missed);

	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}
	
	@Override
	public int getCount() {
		// One row more than the calls, for the header: three calls give four rows.
		return super.getCount() + 1;
	}
	
	@Override
	public CallLogItem getItem(int position) {
		CallLogItem item;
		// Position 0 returns the header; position 2 returns the call at super position 1.
		if (position == 0) {
			item = this.m_callLogItem;
		} else
			item = super.getItem(position - 1);
		return item;
	}

	@Override
	public long getItemId(int position) {
		// The header always has id 0; other ids come from the call shifted by one.
		long Id = 0;
		if (position > 0)
			Id = super.getItemId(position - 1);
		return Id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View r = convertView;
		CallLogDetailFragment.ViewHolder viewHolder;
		if (r == null) {
			r = View.inflate(this.m_context, R.layout.call_log_detail_list_item, null);
			viewHolder = new CallLogDetailFragment.ViewHolder();
			viewHolder.date = (TextView) r.findViewById(R.id.call_log_details_item_date);
			viewHolder.time = (TextView) r.findViewById(R.id.call_log_details_item_time);
			viewHolder.duration = (TextView) r.findViewById(R.id.call_log_details_item_duration);
			viewHolder.type = (TextView) r.findViewById(R.id.call_log_details_item_information);
			r.setTag(viewHolder);
		} else {
			viewHolder = (CallLogDetailFragment.ViewHolder) r.getTag();
		}

		CallLogItem item = getItem(position);

		// Each view is null-checked, so a row layout without it still works. formatDateString also
		// receives the time view, and its returned text goes in the date view.
		if (viewHolder.date != null) {
			viewHolder.date.setText(formatDateString(item, viewHolder.time, true));
		}
		
		if (viewHolder.duration != null) {
			// The length is split as seconds: 3725 gives h = 1, (125)/60 = 2 and 3725 % 60 = 5, so
			// "01:02:05". 125 gives h = 0 and "02:05". Zero or a negative value shows the canceled
			// text.
			long CallLength = item.getDuration();
			if (CallLength > 0) {
				long h = CallLength/3600;
				if ((h) > 0)
					viewHolder.duration.setText(String.format("%02d:%02d:%02d", h, ((CallLength%3600)/60), (CallLength%60)));
				else
					viewHolder.duration.setText(String.format("%02d:%02d", CallLength/60, (CallLength%60)));
			} else {
				viewHolder.duration.setText(R.string.call_canceled);
			}
		}

		if (viewHolder.type != null) {
			// Each call type has its text; any other value sets none.
			switch (item.getCallType()) {
				case CallLogDatabaseHelper.CALL_TYPE_INCOMING:
					viewHolder.type.setText(this.m_CallTypeIncoming);
					break;
				case CallLogDatabaseHelper.CALL_TYPE_MISSED:
					viewHolder.type.setText(this.m_CallTypeMissed);
					break;
				case CallLogDatabaseHelper.CALL_TYPE_OUTGOING:
					viewHolder.type.setText(this.m_CallTypeOutgoing);
					break;
			}
		}

		return r;
	}

	// Position 0 is the header item; inserting there replaces it and shifts the old one into the list
	@Override
	public void insert(CallLogItem item, int index) {
		// At index 0 the old header goes to super position 0 and becomes row 1; at index 3 the
		// item goes to super position 2, which is still row 3.
		if (index == 0) {
			super.insert(this.m_callLogItem, index);
			this.m_callLogItem = item;
		} else
			super.insert(item, index - 1);
	}

}
