/*
 * Holds a keypad key's text and fills a keypad item view with it, recoloring that view when focus
 * changes. The item object is not what gets shown. getView inflates a layout, or reuses the one
 * passed in, keeps its key-name text view and writes the stored key into it. setKey and
 * setKeyFontSize reach the screen only once getView has bound that text view. The colors are read
 * once in the constructors and then used by the focus handler.
 */
package com.ixsarix.uniphone.keys;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.widgets.UniphoneTextView;

public class UniphoneKeyItem  extends  UniphoneTextView implements IKeyItem
{
	protected String      m_Key = "";
	/**
	 * The view last returned by getView; each call replaces it, so the item tracks one view at a
	 * time.
	 */
	protected View        m_myView = null;
	/**
	 * Null until getView runs; setKey and setKeyFontSize check it before touching the display.
	 */
	protected UniphoneTextView   m_KeyView = null;
	
	protected int         m_focusColor;
    protected int         m_unfocusedColor;
    protected int         m_focusTextColor;
    protected int         m_unfocusedTextColor;
    protected int	      m_disabledTextColor;
	
	UniphoneKeyItem(Context context)
	{
		super(context);
		Resources res = context.getResources();
		
		PreloadResources(res);
	}

	UniphoneKeyItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Resources res = context.getResources();
		
		PreloadResources(res);
	}

	UniphoneKeyItem(Context context, AttributeSet attrs, int ADefStyle)
	{
		super(context, attrs, ADefStyle);
		Resources res = context.getResources();
		
		PreloadResources(res);
	}

	/**
	 * Every constructor calls this, so the colors stay fixed for the item's life.
	 */
	protected void PreloadResources(Resources res)
	{
		m_focusColor         = res.getColor(R.color.Keypad_Pressed);
		m_unfocusedColor     = res.getColor(R.color.Keypad_Unpressed);
		m_focusTextColor     = res.getColor(R.color.Text_KeyPad_Focus);
		m_unfocusedTextColor = res.getColor(R.color.Text_KeyPad_Unfocused);
		m_disabledTextColor	 = res.getColor(R.color.Text_Disabled);
	}
	
	@Override
	public int getKeyType()
	{
		return eKeyType.FONTKEY.getKeyType();
	}
	
	@Override
	public boolean hasSubKey() 
	{
		return false;
	}
	
	@Override
	public String getKey()
	{
		return m_Key;
	}
	
	@Override
	public void setKey(String key)
	{
		m_Key = key;
		
		// Before getView binds a view the key is only stored; getView calls setKey again to show
		// it.
		if(m_KeyView != null)
		{
			m_KeyView.setText(m_Key);
			m_KeyView.setContentDescription(m_Key); 
		}
	}

	@Override
	public View getView(Context context, View keyView, ViewGroup viewGroup) 
	{
		if(keyView == null)
		{
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_myView = inf.inflate(R.layout.keypad_numpad_item, viewGroup, false);
		}
		else
		{
			m_myView = keyView;
		}
		
		// This runs on both the inflated and the reused path, so a recycled view is rebound to
		// this item's text.
		m_KeyView = (UniphoneTextView)m_myView.findViewById(R.id.keyname);
		
		setKey(m_Key);
		
		return m_myView;
	}

	@Override
	public void onBtnFocusChange(View v, boolean hasFocus) 
	{
		// Text colors are set only when the focused and unfocused colors differ; when they are
		// equal the text keeps its current color.
		if(m_focusTextColor != m_unfocusedTextColor)
		{
			TextView	tvKeyName = (TextView)v.findViewById(R.id.keyname);
			if(hasFocus)
			{
				tvKeyName.setTextColor(m_focusTextColor);
			}
			else
			{
				tvKeyName.setTextColor(m_unfocusedTextColor);
			}
		}
		// When the two background colors are equal, the pressed and normal drawables are used
		// instead of flat colors.
		if(m_focusColor != m_unfocusedColor)
		{
			if(hasFocus)
			{
				v.setBackgroundColor(m_focusColor);
			}
			else
			{
				v.setBackgroundColor(m_unfocusedColor);
			}
		}
		else
		{
			if(hasFocus)
			{
				v.setBackgroundResource(R.drawable.keypad_item_bg_pressed);
			}
			else
			{
				v.setBackgroundResource(R.drawable.keypad_item_bg);
			}
		}
	}
	
	@Override
	public void setKeyFontSize(
			float fSize) 
	{
		if(m_KeyView != null)
		{
			// fSize is taken in pixels, not scaled units.
			m_KeyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
		}
	}
	
	
}
