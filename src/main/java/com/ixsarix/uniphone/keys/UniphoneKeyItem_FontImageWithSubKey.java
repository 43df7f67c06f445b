/*
 * Shows a key and its sub key in the same two-text keypad layout as its parent, changing only how
 * getView fills the views. It keeps the parent's key type code and its focus, font-size and sub
 * key handling.
 */
package com.ixsarix.uniphone.keys;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.widgets.UniphoneTextView;

public class UniphoneKeyItem_FontImageWithSubKey extends UniphoneKeyItem_SubKey implements ISubKeyItem
{
	protected String      m_Subkey = "";
	
	UniphoneKeyItem_FontImageWithSubKey(Context context)
	{
		super(context);
	}

	UniphoneKeyItem_FontImageWithSubKey(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	UniphoneKeyItem_FontImageWithSubKey(Context context, AttributeSet attrs, int ADefStyle)
	{
		super(context, attrs, ADefStyle);
	}
	
	@Override
	public int getKeyType()
	{
		return eKeyType.FONTKEY_WITH_SUBKEY.getKeyType();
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
		// Both text views are rebound on every call, so later inherited setSubKey calls update the
		// view returned here.
		m_SubKeyView = (UniphoneTextView)m_myView.findViewById(R.id.subkeys);
		
		setKey(m_Key);
		
		// Reads the sub key that the inherited setSubKey stored, not the m_Subkey declared in this
		// class.
		m_SubKeyView.setText(getSubKey());
		m_SubKeyView.setContentDescription(getSubKey());
		
		return m_myView;
	}

	
}
