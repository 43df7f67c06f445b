/*
 * Shows a key with a second sub key string, both as text in a two-text keypad layout. It adds a
 * sub key to the parent's key handling. Like the key, the sub key is stored first and written to
 * its text view once getView has bound it. Focus changes recolor both texts together and switch
 * the background. setKeyFontSize sizes the sub key at half the key size.
 */
package com.ixsarix.uniphone.keys;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.widgets.UniphoneTextView;

public class UniphoneKeyItem_SubKey  extends  UniphoneKeyItem implements ISubKeyItem
{
	protected String      	m_Subkey = "";
	/**
	 * Null until getView binds it; setSubKey and setKeyFontSize check it first.
	 */
	protected UniphoneTextView	m_SubKeyView = null;
	
	UniphoneKeyItem_SubKey(Context context)
	{
		super(context);
	}

	UniphoneKeyItem_SubKey(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	UniphoneKeyItem_SubKey(Context context, AttributeSet attrs, int ADefStyle)
	{
		super(context, attrs, ADefStyle);
	}

	@Override
	public int getKeyType()
	{
		return eKeyType.FONTKEY_WITH_SUBKEY.getKeyType();
	}
	
	@Override
	public String getSubKey()
	{
		return m_Subkey;
	}
	
	
	@Override
	public void setSubKey(String subkey)
	{
		m_Subkey = subkey;

		// Without a bound view only the string is kept; getView calls setSubKey again to show it.
		if(m_SubKeyView != null)
		{
			m_SubKeyView.setText(m_Subkey);
			m_SubKeyView.setContentDescription(m_Subkey); 
		}
		
	}

	@Override
	public View getView(Context context, View keyView, ViewGroup viewGroup) 
	{
		if(keyView == null)
		{
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_myView = inf.inflate(R.layout.keypad_numpad_subitem, viewGroup, false);
		}
		else
		{
			m_myView = keyView;
		}
		
		m_KeyView = (UniphoneTextView)m_myView.findViewById(R.id.keyname);
		m_SubKeyView = (UniphoneTextView)m_myView.findViewById(R.id.subkeys);
		
		// Applying both stored strings again fills a newly inflated or recycled view with this
		// item's values.
		setKey(m_Key);
		setSubKey(m_Subkey);
		
		return m_myView;
	}

	@Override
	public void onBtnFocusChange(View v, boolean hasFocus) 
	{
		if(m_focusTextColor != m_unfocusedTextColor)
		{
			TextView		tvKeyName = (TextView)v.findViewById(R.id.keyname);
			TextView		tvSubKey = (TextView)v.findViewById(R.id.subkeys);
			if(hasFocus)
			{
				tvKeyName.setTextColor(m_focusTextColor);
				tvSubKey.setTextColor(m_focusTextColor);
			}
			else
			{
				tvKeyName.setTextColor(m_unfocusedTextColor);
				tvSubKey.setTextColor(m_unfocusedTextColor);
			}
		}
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
			m_KeyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
		}
		
		if(m_SubKeyView != null)
		{
			// The sub key text is half the key size and its bottom margin a quarter; for example,
			// 40 px gives 20 px text and a 10 px margin.
			m_SubKeyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize / 2);
			ViewGroup.MarginLayoutParams	margParams = (ViewGroup.MarginLayoutParams)m_SubKeyView.getLayoutParams();
			margParams.bottomMargin = (int)(fSize / 4);
			
			m_SubKeyView.setLayoutParams(margParams);
		}
	}	
	
}
