package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import java.util.ArrayList;

/**
 * Shows a contact's phone numbers, each row a type label plus the number formatted by the
 * CustomerModule. It works directly on the list it is given.
 */
public class ContactDetailsAdapter extends BaseAdapter {

	// data
	protected ArrayList<PhoneNumber> m_PhoneNumbers = new ArrayList<PhoneNumber>();
	protected CustomerModule m_custom;

	// context
	protected Context m_Context;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param data
	 * @param customizer
	 */
	public ContactDetailsAdapter(Context context, ArrayList<PhoneNumber> data, CustomerModule customizer) {
		super();

		m_Context = context;
		m_PhoneNumbers = data;
		m_custom = customizer;
	}

	/**
	 * Returns the total number entries
	 */
	@Override
	public int getCount() {
		int nSize = 0;
		// A null list counts as empty. getItem and getView dereference the list, but a list view
		// only calls them when the count is above zero.
		if (m_PhoneNumbers != null)
			nSize = m_PhoneNumbers.size();

		return nSize;
	}

	/**
	 * Returns the phone number at position index.
	 */
	@Override
	public Object getItem(int position) {
		return m_PhoneNumbers.get(position);
	}

	/**
	 * Entries have no IDs; always returns -1.
	 */
	@Override
	public long getItemId(int position) {
		return -1;
	}

	/**
	 * getView makes both the work of instantiation, initialization, and providing the view that will be displayed on screen.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows carry their ViewHolder in the tag, so every convertView must come from
		// contact_details_list_item.
		View v = convertView;
		ContactDetailsFragment.ViewHolder holder;
		// First, check if this View has been created already.
		if (v == null) {
			// if not, get a default view for this list entry..
			v = View.inflate(m_Context, R.layout.contact_details_list_item, null);
			// Hold the cell references in the view tag so they are looked up only once.
			holder = new ContactDetailsFragment.ViewHolder();
			holder.numberLabel = (TextView) v.findViewById(R.id.contact_details_list_item_number_label);
			holder.number = (TextView) v.findViewById(R.id.contact_details_list_item_number);
			v.setTag(holder);
		} else {
			// reuse the references stored in the view tag
			holder = (ContactDetailsFragment.ViewHolder) v.getTag();
		}

		// Now update all the cells for this particular position.
		PhoneNumber pn = m_PhoneNumbers.get(position);
		holder.numberLabel.setText(pn.m_sTypeLabel);
		holder.number.setText(m_custom.FormatPhoneNumber(pn.m_sNumber));
		return v;
	}

}
