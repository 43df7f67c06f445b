/*
 * A plain settings row that shows a text glyph from the fontIcon attribute as its icon, colored
 * with the line color. The constructors read the glyph, the icon switch and the color, and
 * onBindView applies them to the row's icon text view. SetSelectState has an empty body.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixsarix.uniphone.ISelected;
import com.ixsarix.uniphone.R;

public class OneLineFontIconPreferenceScreen extends Preference implements ISelected
{
	private String	m_IconText;
	private boolean	m_UseIcon;
	private int		m_lineColor;

	public OneLineFontIconPreferenceScreen(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
		setLayoutResource(R.layout.oneline_fonticon_preference_screen);

		// useIcon defaults to true and lineColor to the Text_Line color. The array is recycled
		// after the last read.
		TypedArray styleAttributes = aContext.obtainStyledAttributes(aAttrs, R.styleable.com_ixsarix_uniphone_IconPreferenceScreen, 0, 0);
		m_IconText = styleAttributes.getString(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_fontIcon);
		m_UseIcon = styleAttributes.getBoolean(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_useIcon, true);
		m_lineColor = styleAttributes.getColor(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_lineColor, aContext.getResources().getColor(R.color.Text_Line));
		styleAttributes.recycle();
	}

	/**
	 * aDefStyle reaches the superclass only; the attribute lookup passes 0 for both defaults.
	 */
	public OneLineFontIconPreferenceScreen(Context aContext, AttributeSet aAttrs, int aDefStyle)
	{
		super(aContext, aAttrs, aDefStyle);
		setLayoutResource(R.layout.oneline_fonticon_preference_screen);

		TypedArray styleAttributes = aContext.obtainStyledAttributes(aAttrs, R.styleable.com_ixsarix_uniphone_IconPreferenceScreen, 0, 0);
		m_IconText = styleAttributes.getString(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_fontIcon);
		m_UseIcon = styleAttributes.getBoolean(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_useIcon, true);
		m_lineColor = styleAttributes.getColor(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_lineColor, aContext.getResources().getColor(R.color.Text_Line));
		styleAttributes.recycle();
	}

	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);

		TextView iconView = (TextView)view.findViewById(R.id.icon);
		if (iconView != null)
		{
			// The view is set to GONE when the icon is off but never set back to VISIBLE here. A
			// reused row keeps the visibility it was last given.
			if (!m_UseIcon)
				iconView.setVisibility(View.GONE);
			else if (m_IconText != null)
			{
				iconView.setText(m_IconText);
				iconView.setTextColor(m_lineColor);
			}
		}
	}

	@Override
	public void SetSelectState(boolean selected)
	{
	}
}
