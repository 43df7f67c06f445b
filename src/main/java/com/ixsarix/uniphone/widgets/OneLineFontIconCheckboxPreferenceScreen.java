/*
 * A checkbox settings row that shows a text glyph as its icon, read from the fontIcon attribute
 * and drawn in the line color. Both constructors read the glyph, the icon switch and the color
 * from the same attribute set that IconPreferenceScreen uses, and onBindView applies them.
 * SetSelectState has an empty body, so selection changes leave this row's look unchanged.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixsarix.uniphone.ISelected;
import com.ixsarix.uniphone.R;

public class OneLineFontIconCheckboxPreferenceScreen extends CheckBoxPreference implements ISelected
{
	private String 	m_IconText;
	private boolean	m_UseIcon;
	private int 	m_lineColor;

	public OneLineFontIconCheckboxPreferenceScreen(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
		setLayoutResource(R.layout.oneline_fonticon_checkbox_preference_screen);

		// useIcon defaults to true and lineColor to the Text_Line resource color. fontIcon stays
		// null when it is not given.
		TypedArray styleAttributes = aContext.obtainStyledAttributes(aAttrs, R.styleable.com_ixsarix_uniphone_IconPreferenceScreen, 0, 0);
		m_IconText = styleAttributes.getString(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_fontIcon);
		m_UseIcon = styleAttributes.getBoolean(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_useIcon, true);
		m_lineColor = styleAttributes.getColor(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_lineColor, aContext.getResources().getColor(R.color.Text_Line));
		styleAttributes.recycle();
	}

	/**
	 * aDefStyle is passed only to the superclass; the attribute lookup ignores it.
	 */
	public OneLineFontIconCheckboxPreferenceScreen(Context aContext, AttributeSet aAttrs, int aDefStyle)
	{
		super(aContext, aAttrs, aDefStyle);
		setLayoutResource(R.layout.oneline_fonticon_checkbox_preference_screen);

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

		TextView textView = (TextView) view.findViewById(R.id.icon);
		if(textView != null)
		{
			// A recycled row may come from a preference whose icon was hidden.
			textView.setVisibility(m_UseIcon ? View.VISIBLE : View.GONE);
			// Text and color are set only when the icon is on and a glyph exists; otherwise the
			// view keeps whatever text it already holds.
			if (m_UseIcon && m_IconText != null)
			{
				textView.setText(m_IconText);
				textView.setTextColor(m_lineColor);
			}
		}
	}

	@Override
	public void SetSelectState(boolean selected)
	{
	}
}
