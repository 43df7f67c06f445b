/*
 * Shows a key with a sub key drawn in a smaller font, using its own layout and its own sub key
 * fields rather than the sub key class. getView binds both text views and writes the stored
 * strings into them. Focus changes recolor both texts and the background. setKeyFontSize sizes the
 * sub key at a third of the key size.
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

public class UniphoneKeyItem_FontSubImageKey extends UniphoneKeyItem implements ISubKeyItem 
{
	protected String      			m_Subkey = "";
	/**
	 * Bound by getView; null before then, which setKeyFontSize checks.
	 */
	protected UniphoneTextView      m_SubKeyView = null;

	
	UniphoneKeyItem_FontSubImageKey(Context context)
	{
		super(context);
	}

	UniphoneKeyItem_FontSubImageKey(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	UniphoneKeyItem_FontSubImageKey(Context context, AttributeSet attrs, int ADefStyle)
	{
		super(context, attrs, ADefStyle);
	}
	
	@Override
	public int getKeyType()
	{
		return eKeyType.FONTKEY_WITH_FONTSUBIMAGE.getKeyType();
	}

	@Override
	public String getSubKey()
	{
		return m_Subkey;
	}
	
	@Override
	public void setSubKey(String subkey)
	{
		// Only stores the text; a view that is already bound keeps its old sub key until getView
		// runs again.
		m_Subkey = subkey;
	}

	@Override
	public View getView(Context context, View keyView, ViewGroup viewGroup) 
	{
		if(keyView == null)
		{
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_myView = inf.inflate(R.layout.keypad_numpad_fontsubimage, viewGroup, false);
		}
		else
		{
			m_myView = keyView;
		}
		
		m_KeyView = (UniphoneTextView)m_myView.findViewById(R.id.keyname);
		// Writes the text directly rather than through setKey, setting both the text and the
		// content description.
		m_KeyView.setText(m_Key);
		m_KeyView.setContentDescription(m_Key);
		
		m_SubKeyView = (UniphoneTextView)m_myView.findViewById(R.id.subkeys);
		m_SubKeyView.setText(m_Subkey);
		m_SubKeyView.setContentDescription(m_Subkey);
		
		return m_myView;
	}

	@Override
	public void onBtnFocusChange(View v, boolean hasFocus) 
	{
		// Both texts share one color pair and are recolored only when the two colors differ.
		if(m_focusTextColor != m_unfocusedTextColor)
		{
			TextView tvKeyName = (TextView)v.findViewById(R.id.keyname);
			TextView tvSubKey = (TextView)v.findViewById(R.id.subkeys);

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
			// The sub key text is a third of the key size in pixels; for example, 45 px gives 15
			// px.
			m_SubKeyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize / 3);
		}
	}
}
