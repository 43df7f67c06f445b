/*
 * A preference row that shows a custom layout and colours its bound view's background with one of
 * two resource colours, chosen by a selection flag. onBindView records the view it receives and
 * reapplies the stored flag, so the highlight survives when the list rebinds the row.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.ixsarix.uniphone.ISelected;
import com.ixsarix.uniphone.R;

public class AboutPreferenceScreen extends Preference implements ISelected {

	/**
	 * Starts false in both constructors and is repainted onto every newly bound view.
	 */
	private boolean m_selected;
	/**
	 * The view from the latest onBindView; SetSelectState paints this view and no other.
	 */
	private View m_myView;
	/**
	 * Both colours are resolved once at construction rather than on each repaint.
	 */
	private int m_bgFocus;
	private int m_bgUnfocus;
	
	public AboutPreferenceScreen(Context aContext, AttributeSet aAttrs, int aDefStyle) {
		super(aContext, aAttrs, aDefStyle);
		m_selected = false;
		setLayoutResource(R.layout.about_preference_screen);
	    Resources res = aContext.getResources();
	    m_bgFocus = res.getColor(R.color.ListItem_Selected_Background);
	    m_bgUnfocus = res.getColor(R.color.ListItem_Unselected_Background);
	}

	public AboutPreferenceScreen(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		m_selected = false;
		setLayoutResource(R.layout.about_preference_screen);
	    Resources res = aContext.getResources();
	    m_bgFocus = res.getColor(R.color.ListItem_Selected_Background);
	    m_bgUnfocus = res.getColor(R.color.ListItem_Unselected_Background);
	}

	@Override
	public void onBindView(View view) {
		// The view is stored before SetSelectState runs, because SetSelectState paints m_myView.
		m_myView = view;
		SetSelectState(m_selected);
		super.onBindView(view);
	}
	
	@Override
	public void SetSelectState(boolean selected) {
		m_selected = selected;
		if(m_selected)
			m_myView.setBackgroundColor(m_bgFocus);
		else
			m_myView.setBackgroundColor(m_bgUnfocus);
	}
}
