/*
 * Backs a spinner with a fixed list of pairs held in this Vector itself. Items are appended with
 * Add. The spinner then asks for counts, ids and row views by position. Both row builders inflate
 * the same item layout and mark the row whose index equals the stored selection, which is kept
 * apart from the spinner's own choice.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ixsarix.uniphone.R;

import java.util.Vector;

public class EnumSpinnerAdapter extends Vector<EnumValuePair> implements SpinnerAdapter
{
	// Serial version
	private static final long	serialVersionUID	= 5193535364010774106L;

	// Members
	private Context				m_Context;
	/**
	 * Index of the row drawn as selected. No position equals -1, so no row is marked until one of
	 * the setters runs.
	 */
	private int					m_selectedEntry		= -1;


	// CTOR
	public EnumSpinnerAdapter(Context aContext)
	{
		m_Context = aContext;
	}

	// Methods

	public void Add(EnumValuePair tPair)
	{
		super.add(tPair);
	}

	public void Add(int StringResId, final int refId)
	{
		super.add(new EnumValuePair(StringResId, refId));
	}

	@Override
	public int getCount()
	{
		return super.size();
	}

	@Override
	public Object getItem(int position)
	{
		return super.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the pair's reference id, not its position, which is what lets hasStableIds
		// report true. Two pairs with the same reference id would share an id.
		return super.get(position).RefId;
	}

	@Override
	public int getItemViewType(int position)
	{
		// With a single view type, any recycled row may come back for any position.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup)
	{
		View layout = view;
		// A recycled row is reused as it is and only its text and state are rewritten. Inflating
		// against the parent without attaching gives a new row the parent's layout params.
		if (layout == null)
		{
			LayoutInflater inflater = LayoutInflater.from(m_Context);
			layout = inflater.inflate(R.layout.contact_book_spinner_item, viewGroup, false);
		}

		TextView tv = (TextView) layout.findViewById(R.id.spinnerText);

		tv.setText(super.get(position).StringResId);
		tv.setSelected(position == m_selectedEntry);
		// Only the closed spinner's row clears its background; drop-down rows keep the layout's
		// own.
		tv.setBackgroundColor(Color.TRANSPARENT);

		return layout;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver arg0)
	{
	}

	public void setSelectedById(final int Id)
	{
		int i = 0;
		// Scans every item without stopping, so with duplicate reference ids the last match wins.
		// With no match, the earlier selection is left unchanged.
		for (EnumValuePair item : this)
		{
			if (item.RefId == Id)
			{
				m_selectedEntry = i;
			}
			++i;
		}
	}

	public void setSelectedByPosition(int position)
	{
		// Not range-checked: a position outside the list simply marks no row.
		m_selectedEntry = position;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0)
	{
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View layout = convertView;
		if (layout == null)
		{
			LayoutInflater inflater = LayoutInflater.from(m_Context);
			layout = inflater.inflate(R.layout.contact_book_spinner_item, parent, false);
		}

		TextView tv = (TextView) layout.findViewById(R.id.spinnerText);

		tv.setText(super.get(position).StringResId);
		tv.setSelected(position == m_selectedEntry);

		return tv;
	}
}
