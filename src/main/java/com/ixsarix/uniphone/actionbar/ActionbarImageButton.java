/*
 * Builds an action bar button from an ImageView showing an icon over a selector background. Clicks
 * come from the master's onTouch, which is set as the touch listener. Tinting applies a colour
 * filter to the icon, and setEnabled picks the normal or disabled tint from colours cached at
 * construction.
 */
package com.ixsarix.uniphone.actionbar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixsarix.uniphone.R;

public class ActionbarImageButton implements IActionbarItem
{
    protected ImageView actionBtnView;
    private int m_unfocusedImageColor;
    private int m_disabledImageColor;

    public ActionbarImageButton(IActionbar master, int id, int icon, int cDesc)
    {
    	Activity act = master.getActivity();
    	Resources res = act.getResources();
    	
		// Cached once, so setEnabled does not have to read the resources again.
		m_unfocusedImageColor = res.getColor(R.color.Menu_Unfocused_tint);
		m_disabledImageColor = res.getColor(R.color.Menu_Disabled_tint);

    	actionBtnView = new ImageView(act);

    	if( !master.isLinearActionbar())
    	{
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT );
            actionBtnView.setLayoutParams(params);			
		} else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
            actionBtnView.setLayoutParams(params);
		}
		
		int LRpadding = res.getDimensionPixelOffset(R.dimen.ActionBarItemLRpadding);
		int TBpadding = res.getDimensionPixelOffset(R.dimen.ActionTabBarItemTBpadding);
		actionBtnView.setPadding(LRpadding, TBpadding, LRpadding, TBpadding);
		actionBtnView.setContentDescription(res.getString(cDesc) );
		// The selector stays the background until TintBackground replaces it with a plain colour.
		actionBtnView.setBackgroundResource(R.drawable.action_selector);
		actionBtnView.setImageResource(icon);
		// FIT_CENTER keeps the icon's aspect ratio inside the padded area.
		actionBtnView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		actionBtnView.setId(id);
		// The master's onTouch colours the press and calls performClick.
		actionBtnView.setOnTouchListener(master);
    }

    @Override
    public Drawable getDrawable()
    {
    	// Returns the icon, whereas the other item classes return their background.
    	return actionBtnView.getDrawable();
    }
    
    @Override
    public int getId()
    {
    	return actionBtnView.getId();
    }
    
    @Override
    public View getView() {
    	return actionBtnView;
    }
    
    @Override
    public int getVisibility()
    {
    	return actionBtnView.getVisibility();
    }
    
    @Override
    public boolean isTintable()
    {
    	return true;
    }

    @Override
    public void TintForeground(int color)
    {
    	// SRC_ATOP paints the colour only over the icon's opaque pixels, keeping its shape.
    	actionBtnView.setColorFilter( color, PorterDuff.Mode.SRC_ATOP );
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void TintBackground(int color)
    {
    	actionBtnView.setBackgroundColor(color);
    	// Colours the parent as well, so the frame around the button matches. The view must
    	// already be added to a parent when this runs.
    	ViewGroup frame = (ViewGroup)actionBtnView.getParent();
    	frame.setBackgroundColor(color);
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
    	// Overwrites any focus tint: re-enabling always gives the unfocused colour.
    	if(enabled) {
    		TintForeground(m_unfocusedImageColor);
    	} else { 
    		TintForeground(m_disabledImageColor);
    	}
    	actionBtnView.setEnabled(enabled);
    }
    
    @Override
    public void setOnClickListener(View.OnClickListener listener)
    {
    	actionBtnView.setOnClickListener(listener);
    }
    
    @Override
    public void setOnTouchListener(View.OnTouchListener listener)
    {
    	actionBtnView.setOnTouchListener(listener);
    }
    
    @Override
    public void setVisibility(int visibility) {
    	actionBtnView.setVisibility(visibility);
    }
}
