/*
 * A settings row that shows an optional drawable icon and a colored divider line, and paints its
 * background in a selected or unselected color. Both constructors read the icon, the icon switch
 * and the line color from XML attributes and fetch the two background colors from resources.
 * onBindView applies these to the row view and keeps that view. SetSelectState then repaints the
 * kept view, so it needs onBindView to have run at least once, because m_myView starts out null.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixsarix.uniphone.ISelected;
import com.ixsarix.uniphone.R;

public class IconPreferenceScreen extends Preference implements ISelected
{
	/**
	 * Null when the icon attribute is absent; onBindView then leaves the layout's own image in
	 * place.
	 */
	private Drawable m_Icon;
	private boolean	m_UseIcon;
	private int 	m_lineColor;
	
	/**
	 * The last view passed to onBindView; SetSelectState recolors this one rather than waiting for
	 * a rebind.
	 */
	private View m_myView;
	/**
	 * The selection state outlives the view, so a rebind restores the right background.
	 */
	private boolean m_selected = false;
	private int m_bgFocus;
	private int m_bgUnfocus;

	public IconPreferenceScreen(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
		setLayoutResource(R.layout.icon_preference_screen);

		// useIcon defaults to true and lineColor to the Text_Line color. The array is recycled
		// only after all three reads, since it must not be read once returned.
		TypedArray styleAttributes = aContext.obtainStyledAttributes(aAttrs, R.styleable.com_ixsarix_uniphone_IconPreferenceScreen, 0, 0);
		m_Icon = styleAttributes.getDrawable(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_icon);
		m_UseIcon = styleAttributes.getBoolean(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_useIcon, true);
		m_lineColor = styleAttributes.getColor(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_lineColor, aContext.getResources().getColor(R.color.Text_Line));
		styleAttributes.recycle();

		Resources res = aContext.getResources();
		m_bgFocus = res.getColor(R.color.ListItem_Selected_Background);
		m_bgUnfocus = res.getColor(R.color.ListItem_Unselected_Background);
	}

	/**
	 * aDefStyle reaches only the superclass; the attribute lookup below passes 0 for both
	 * defaults, so these three values come from aAttrs alone.
	 */
	public IconPreferenceScreen(Context aContext, AttributeSet aAttrs, int aDefStyle)
	{
		super(aContext, aAttrs, aDefStyle);
		setLayoutResource(R.layout.icon_preference_screen);

		TypedArray styleAttributes = aContext.obtainStyledAttributes(aAttrs, R.styleable.com_ixsarix_uniphone_IconPreferenceScreen, 0, 0);
		m_Icon = styleAttributes.getDrawable(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_icon);
		m_UseIcon = styleAttributes.getBoolean(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_useIcon, true);
		m_lineColor = styleAttributes.getColor(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_lineColor, aContext.getResources().getColor(R.color.Text_Line));
		styleAttributes.recycle();

		Resources res = aContext.getResources();
		m_bgFocus = res.getColor(R.color.ListItem_Selected_Background);
		m_bgUnfocus = res.getColor(R.color.ListItem_Unselected_Background);
	}

	@Override
	public void onBindView(View view)
	{
		m_myView = view;
		super.onBindView(view);
		// Recolored on every bind, so a recycled row view gets this row's selection state, not the
		// previous owner's.
		if (m_selected)
			view.setBackgroundColor(m_bgFocus);
		else
			view.setBackgroundColor(m_bgUnfocus);

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		if(imageView != null)
		{
			// With useIcon false the icon is hidden; with it true and no drawable, neither the
			// image nor the visibility is changed here.
			if (!m_UseIcon)
				imageView.setVisibility(View.GONE);
			else if(m_Icon != null)
			{
				imageView.setImageDrawable(m_Icon);
			}
		}
		
		// The line view is optional in the layout; when present it takes m_lineColor, for example
		// the Text_Line default.
		View lineView = view.findViewById(R.id.line);
		if(lineView != null)
		{
			lineView.setBackgroundColor(m_lineColor);
		}
	}

	@Override
	public void SetSelectState(boolean selected)
	{
		m_selected = selected;
		if (m_selected)
			m_myView.setBackgroundColor(m_bgFocus);			
		else
			m_myView.setBackgroundColor(m_bgUnfocus);			
	}
}
