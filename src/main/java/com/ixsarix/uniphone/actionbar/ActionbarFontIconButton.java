/*
 * Builds an action bar button from an inflated layout that pairs an icon glyph text view with a
 * label text view. Both texts come from string resources, the content description is resolved from
 * a resource ID, and the master bar becomes the touch listener, so its onTouch gives the pressed
 * colours and performs the click. Tinting recolours both text views or the whole button
 * background.
 */
package com.ixsarix.uniphone.actionbar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsarix.uniphone.R;

public class ActionbarFontIconButton implements IActionbarItem
{
    protected View actionBtnView;
    protected TextView IconText;
    protected TextView ButtonText;

    @SuppressLint("InflateParams")
    public ActionbarFontIconButton(IActionbar master, int id, int iconText, int btnText, int cDesc)
    {
    	Activity act = master.getActivity();
    	Resources res = act.getResources();
    	LayoutInflater Li = act.getLayoutInflater();
    	
    	// Inflating with a null parent keeps no layout params from the XML root, so they are set
    	// just below.
    	actionBtnView = Li.inflate(R.layout.actionbutton_fonticon, null);

		// wrap_content width and match_parent height
		if( !master.isLinearActionbar()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT );
            actionBtnView.setLayoutParams(params);			
		} else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
            actionBtnView.setLayoutParams(params);
		}
		
		IconText = (TextView) actionBtnView.findViewById(R.id.icon_textview);
		IconText.setText(iconText);
		ButtonText = (TextView) actionBtnView.findViewById(R.id.text_textview);
		ButtonText.setText(btnText);
		// cDesc is a resource ID resolved here, while setText resolves iconText and btnText
		// itself.
		actionBtnView.setContentDescription(res.getString(cDesc) );
		actionBtnView.setId(id);
		// The master's onTouch colours the press and calls performClick, which reaches whatever
		// setOnClickListener installed.
		actionBtnView.setOnTouchListener(master);
    }

    @Override
    public Drawable getDrawable()
    {
    	// Returns the button's background, since the icon is text rather than an image.
    	return actionBtnView.getBackground();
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
    public void setEnabled(boolean enabled)
    {
    	actionBtnView.setEnabled(enabled);
    }
    
    @Override
    public void TintForeground(int color)
    {
    	// Both views are tinted, since the icon is a glyph drawn as text.
    	IconText.setTextColor(color);
    	ButtonText.setTextColor(color);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void TintBackground(int color)
    {
    	actionBtnView.setBackgroundColor(color);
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
