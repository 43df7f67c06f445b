/*
 * A checkbox settings row with an optional drawable icon and a divider line in a configurable
 * color. Both constructors read the icon, the icon switch and the line color from XML attributes,
 * and onBindView applies them to the row's image and line views when the layout has them.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixsarix.uniphone.R;

public class OneLineIconCheckboxPreferenceScreen extends CheckBoxPreference
{
	private Drawable 	m_Icon;
	private boolean	m_UseIcon;
	private int 	m_lineColor;

	public OneLineIconCheckboxPreferenceScreen(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
		setLayoutResource(R.layout.oneline_icon_checkbox_preference_screen);

		// useIcon defaults to true and lineColor to the Text_Line color. m_Icon is null when no
		// icon attribute is given.
		TypedArray styleAttributes = aContext.obtainStyledAttributes(aAttrs, R.styleable.com_ixsarix_uniphone_IconPreferenceScreen, 0, 0);
		m_Icon = styleAttributes.getDrawable(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_icon);
		m_UseIcon = styleAttributes.getBoolean(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_useIcon, true);
		m_lineColor = styleAttributes.getColor(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_lineColor, aContext.getResources().getColor(R.color.Text_Line));
		styleAttributes.recycle();
	}

	/**
	 * aDefStyle is passed to the superclass only; these attributes are read without it.
	 */
	public OneLineIconCheckboxPreferenceScreen(Context aContext, AttributeSet aAttrs, int aDefStyle)
	{
		super(aContext, aAttrs, aDefStyle);
		setLayoutResource(R.layout.oneline_icon_checkbox_preference_screen);

		TypedArray styleAttributes = aContext.obtainStyledAttributes(aAttrs, R.styleable.com_ixsarix_uniphone_IconPreferenceScreen, 0, 0);
		m_Icon = styleAttributes.getDrawable(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_icon);
		m_UseIcon = styleAttributes.getBoolean(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_useIcon, true);
		m_lineColor = styleAttributes.getColor(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_lineColor, aContext.getResources().getColor(R.color.Text_Line));
		styleAttributes.recycle();
	}

	@Override
	public void onBindView(View view)
	{
		super.onBindView(view);

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		if(imageView != null)
		{
			// With the icon off, the image is hidden. With it on but no drawable, neither the
			// image nor the visibility is changed here.
			if (!m_UseIcon)
				imageView.setVisibility(View.GONE);
			else if(m_Icon != null)
			{
				imageView.setImageDrawable(m_Icon);
			}
		}
		
		// The line view is optional; when present it is painted m_lineColor on every bind.
		View lineView = view.findViewById(R.id.line);
		if(lineView != null)
		{
			lineView.setBackgroundColor(m_lineColor);
		}
	}
}
