package com.ixsarix.uniphone.widgets;

import android.widget.ImageButton;
import android.widget.TextView;

/**
 * View holder for a contact row with a single number, kept as the row's tag so the child views are
 * looked up only once per row.
 */
public class ContactLogSingleNumberViewHolder
{
	public TextView		m_ContactName = null;
	public ImageButton	m_ContactImage = null;
	public TextView		m_ContactNumber = null;
}
