/*
 * Wraps an EditText as an action bar item. The constructor sets layout params for the bar's kind,
 * one horizontally scrolling line, bottom-aligned text, an underline background and the given ID.
 * Every other method forwards to the EditText.
 */
package com.ixsarix.uniphone.actionbar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixsarix.uniphone.R;

public class ActionbarEditField implements IActionbarTextItem
{
    protected EditText actionBtnView;

    public ActionbarEditField(IActionbar master, int id)
    {
    	Activity act = master.getActivity();
    	actionBtnView = new EditText(act);	        			        		
			   
        Resources res = act.getResources();

		int LRpadding = res.getDimensionPixelOffset(R.dimen.ActionBarItemLRpadding);
		int Bpadding = res.getDimensionPixelOffset(R.dimen.ActionEditTextBpadding);
			        		
		// wrap_content width and match_parent height
		if( master.isRelativeActionbar()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
            			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT );
            // The bottom margin lifts the underline above the bar's bottom edge.
            params.setMargins(0, 0, 0, Bpadding);
            actionBtnView.setLayoutParams(params);
		} else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            			LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 5 );
            params.setMargins(0, 0, 0, Bpadding);
            actionBtnView.setLayoutParams(params);
		}

		// use same padding as buttons
		actionBtnView.setPadding(LRpadding, 0, LRpadding, 0);
	
		actionBtnView.setTextColor(res.getColor(R.color.Menu_Unfocused_tint));
		// COMPLEX_UNIT_PX because getDimension already returns pixels; the default sp unit would
		// scale the size a second time.
		actionBtnView.setTextSize( TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.ActionSearchTextSize) );
		actionBtnView.setMaxLines(1);
		// Together with one max line, this keeps long text on a single row that scrolls sideways.
		actionBtnView.setHorizontallyScrolling(true);
		actionBtnView.setGravity(Gravity.START|Gravity.BOTTOM);
		actionBtnView.setBackgroundResource(R.drawable.editline);
		actionBtnView.setMinimumWidth(res.getDimensionPixelSize(R.dimen.ActionEditTextMinWidth) );
		// This ID is what getId returns, and so the key Actionbar uses for this item in its
		// actions map.
		actionBtnView.setId(id);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher)
    {
    	actionBtnView.addTextChangedListener(watcher);
    }
    
    @Override
    public Drawable getDrawable()
    {
    	return actionBtnView.getBackground();
    }
    
    @Override
    public int getId()
    {
    	return actionBtnView.getId();
    }
    
    @Override
    public String getText()
    {
    	// toString turns the live Editable into a String snapshot.
    	return actionBtnView.getText().toString();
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
    	// Always true, so Actionbar.setIsFocused recolours both the text and the background.
    	return true;
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void TintForeground(int color)
    {
		actionBtnView.setTextColor(color);
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void TintBackground(int color)
    {
		// Replaces the underline drawable with a plain colour, so getDrawable returns a
		// ColorDrawable afterwards.
		actionBtnView.setBackgroundColor(color);
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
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
    public void setText(CharSequence text)
    {
    	actionBtnView.setText(text);
    }

    @Override
    public void setVisibility(int visibility) {
    	actionBtnView.setVisibility(visibility);
    }
}
