/*
 * A list adapter for editing a contact's phone numbers, built on ContactDetailsAdapter, which
 * supplies m_Context, m_PhoneNumbers and m_custom. It shows one row per number, followed by a
 * final row for adding a field. Number rows show a remove icon, a type spinner and the number as
 * formatted by the customization module. The final row shows a plus icon and a label instead.
 * Spinner choices are the localized labels of four phone types, built once; each row's spinner is
 * set by matching the number's label text.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

public class ContactBookEditAdapter extends ContactDetailsAdapter
{
	private Drawable m_drawX;
	private Drawable m_drawPlus;
	private List<String> m_spinnerArray;


	public static class EditViewHolder
	{
		public ImageView entryBtn;
		public Spinner numberLabel;
		public EditText number;
		public TextView addFieldLabel;
	}

	public ContactBookEditAdapter(Context context, ArrayList<PhoneNumber> phoneNumbers, CustomerModule custom)
	{
		super(context, phoneNumbers, custom);

		Resources res = context.getResources();
		m_drawX = res.getDrawable(R.drawable.ic_cancel_x);

		m_drawPlus = res.getDrawable(R.drawable.ic_add_plus);

		m_spinnerArray = new ArrayList<String>();
		// Builds labels for home, mobile, work and work mobile, in that order, which is also the
		// spinner index order. Phone.getTypeLabel localizes each one.
		for (int i = 0; i < 4; ++i)
		{
			int PhoneType;
			switch (i)
			{
				case 0:
					PhoneType = Phone.TYPE_HOME;
					break;
				case 1:
					PhoneType = Phone.TYPE_MOBILE;
					break;
				case 2:
					PhoneType = Phone.TYPE_WORK;
					break;
				case 3:
					PhoneType = Phone.TYPE_WORK_MOBILE;
					break;
				default:
					PhoneType = Phone.TYPE_CUSTOM;
					break;

			}
			String label = (String) Phone.getTypeLabel(res,
							PhoneType, context.getText(R.string.contact_number_type_other));
			m_spinnerArray.add(label);

		}
	}

	@Override
	public int getCount()
	{
		// The extra slot is the add row; with no number list the count is 1, the add row alone.
		int nSize = 1;
		if (m_PhoneNumbers != null)
		{
			nSize = m_PhoneNumbers.size() + 1;
		}

		return nSize;
	}

	@Override
	public Object getItem(int position)
	{
		// The add row has no PhoneNumber, so its position yields null.
		Object entry = null;
		if (position < m_PhoneNumbers.size())
		{
			entry = m_PhoneNumbers.get(position);
		}
		return entry;
	}

	@Override
	public long getItemId(int position)
	{
		// No stable ids; every row reports -1.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		ContactBookEditAdapter.EditViewHolder holder;

		if (view == null)
		{
			view = View.inflate(m_Context, R.layout.contact_book_edititem, null);

			holder = new ContactBookEditAdapter.EditViewHolder();
			holder.entryBtn = (ImageView) view.findViewById(R.id.entryBtn);
			holder.numberLabel =(Spinner)view.findViewById(R.id.numberType);
			// Each newly inflated row gets its own ArrayAdapter over the shared label list.
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(m_Context,R.layout.contact_book_spinner_item,R.id.spinnerText, m_spinnerArray);
			spinnerArrayAdapter.setDropDownViewResource( R.layout.contact_book_spinner_dropitem );
			holder.numberLabel.setAdapter(spinnerArrayAdapter);
			holder.number = (EditText) view.findViewById(R.id.phoneNumber);
			holder.addFieldLabel = (TextView)view.findViewById(R.id.addfieldLabel);


			view.setTag(holder);
		}
		else
		{
			holder = (ContactBookEditAdapter.EditViewHolder) view.getTag();
		}

		// Every visibility is set again in both branches, because a recycled view may previously
		// have served the other kind of row.
		if (m_PhoneNumbers != null && position < m_PhoneNumbers.size())
		{
			PhoneNumber numb = m_PhoneNumbers.get(position);

			holder.entryBtn.setImageDrawable(m_drawX);
			holder.numberLabel.setVisibility(View.VISIBLE);
			// A label not among the four gives indexOf -1, which falls back to index 0, the home
			// label. A custom label, for example, shows as home.
			holder.numberLabel.setSelection(Math.max(0, m_spinnerArray.indexOf(numb.m_sTypeLabel)));
			holder.number.setText(m_custom.FormatPhoneNumber(numb.m_sNumber));
			holder.number.setVisibility(View.VISIBLE);
			holder.addFieldLabel.setVisibility(View.GONE);

		}
		else if (position == getCount() - 1)
		{
			holder.entryBtn.setImageDrawable(m_drawPlus);
			holder.numberLabel.setVisibility(View.GONE);
			holder.number.setVisibility(View.GONE);
			holder.addFieldLabel.setVisibility(View.VISIBLE);

		}

		return view;
	}


}
