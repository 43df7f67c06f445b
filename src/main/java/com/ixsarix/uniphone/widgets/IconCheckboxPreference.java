/*
 * Check-box preference with its own row layout that adds an optional icon, a coloured divider
 * line, a status text line and a selected or unselected background. Styled attributes read in the
 * constructors supply the icon, whether to use it, and the line colour, while the two background
 * colours come from resources. Status text set before any view exists is kept in m_sStatusText and
 * shown when onCreateView or onBindView finds the summary view. SetSelectState recolours the last
 * bound view, so onBindView must have run first.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsarix.uniphone.ISelected;
import com.ixsarix.uniphone.R;

public class IconCheckboxPreference extends CheckBoxPreference implements ISelected
{
	public IconCheckboxPreference(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
		setLayoutResource(R.layout.icon_preference_checkbox);

		// styleable indices: 0 = icon, 2 = use icon, 3 = line colour
		TypedArray a = aContext.obtainStyledAttributes(aAttrs, R.styleable.com_ixsarix_uniphone_IconPreferenceScreen, 0, 0);
		m_Icon = a.getDrawable(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_icon);
		// useIcon defaults to true when it is absent, and lineColor falls back to the Text_Line
		// colour.
		m_UseIcon = a.getBoolean(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_useIcon, true);
		m_lineColor = a.getColor(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_lineColor, aContext.getResources().getColor(R.color.Text_Line));
		// The TypedArray is released here, so no attribute can be read from it afterwards.
		a.recycle();
		Resources res = aContext.getResources();
		m_bgFocus = res.getColor(R.color.ListItem_Selected_Background);
		m_bgUnfocus = res.getColor(R.color.ListItem_Unselected_Background);
	}

	public IconCheckboxPreference(Context aContext, AttributeSet aAttrs, int aDefStyle)
	{
		super(aContext, aAttrs, aDefStyle);
		setLayoutResource(R.layout.icon_preference_checkbox);

		// styleable indices: 0 = icon, 2 = use icon, 3 = line colour
		TypedArray a = aContext.obtainStyledAttributes(aAttrs, R.styleable.com_ixsarix_uniphone_IconPreferenceScreen, 0, 0);
		m_Icon = a.getDrawable(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_icon);
		m_UseIcon = a.getBoolean(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_useIcon, true);
		m_lineColor = a.getColor(R.styleable.com_ixsarix_uniphone_IconPreferenceScreen_lineColor, aContext.getResources().getColor(R.color.Text_Line));
		a.recycle();
		Resources res = aContext.getResources();
		m_bgFocus = res.getColor(R.color.ListItem_Selected_Background);
		m_bgUnfocus = res.getColor(R.color.ListItem_Unselected_Background);
	}

	private View m_myView;
	private boolean m_selected = false;
	private TextView m_statusText;
	private String m_sStatusText = null;

	private Drawable m_Icon;
	private boolean m_UseIcon;

	private int m_lineColor;
	private int m_bgFocus;
	private int m_bgUnfocus;

	@Override
	public void onBindView(View view)
	{
		// Keeps the bound row so SetSelectState can recolour it later.
		m_myView = view;

		super.onBindView(view);
		if (m_selected)
		{
			view.setBackgroundColor(m_bgFocus);
		}
		else
		{
			view.setBackgroundColor(m_bgUnfocus);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		if (imageView != null)
		{
			// With icons off, the image is removed and the title is anchored top-left. Passing 0
			// turns off the vertical centring it had next to the icon.
			if (!m_UseIcon)
			{
				imageView.setVisibility(View.GONE);
				// resize title
				View rv = m_myView.findViewById(android.R.id.title);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rv.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
				params.addRule(RelativeLayout.CENTER_VERTICAL, 0);
				rv.setLayoutParams(params);
			}
			else if (m_Icon != null)
			{
				imageView.setImageDrawable(m_Icon);
			}
		}
		View lineView = view.findViewById(R.id.line);
		if (lineView != null)
		{
			lineView.setBackgroundColor(m_lineColor);
		}
		// Refreshes the reference for this bound view so later setStatusText calls update the
		// visible row, and reapplies any stored text.
		m_statusText = (TextView) view.findViewById(R.id.summery);
		if (m_sStatusText != null)
		{
			m_statusText.setVisibility(View.VISIBLE);
			m_statusText.setText(m_sStatusText);
		}

	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		View view = super.onCreateView(parent);

		m_statusText = (TextView) view.findViewById(R.id.summery);
		if (m_sStatusText != null)
		{
			m_statusText.setVisibility(View.VISIBLE);
			m_statusText.setText(m_sStatusText);
		}

		return view;
	}

	/**
	 * The text is always stored. If a summary view is already known it is shown at once; otherwise
	 * it appears on the next create or bind.
	 */
	public void setStatusText(String asStatusString)
	{
		if (m_statusText != null)
		{
			m_statusText.setVisibility(View.VISIBLE);
			m_statusText.setText(asStatusString);
			m_sStatusText = asStatusString;
			m_statusText.invalidate();
		}
		else
		{
			m_sStatusText = asStatusString;
		}
	}

	/**
	 * m_myView is null until onBindView has run.
	 */
	public void SetSelectState(boolean selected)
	{
		m_selected = selected;
		if (m_selected) {
			m_myView.setBackgroundColor(m_bgFocus);
		}
		else {
			m_myView.setBackgroundColor(m_bgUnfocus);
		}
	}
}
