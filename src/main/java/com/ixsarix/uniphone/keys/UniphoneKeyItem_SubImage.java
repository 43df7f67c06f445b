/*
 * Shows a key's text together with a small sub image tinted with the keypad text colors. It reuses
 * the sub key class's fields and key handling but has its own layout. SetSubImageResource stores
 * the image resource, and getView applies it each time it binds the layout. setKeyFontSize sizes
 * the image relative to the key text.
 */
package com.ixsarix.uniphone.keys;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.widgets.UniphoneTextView;

public class UniphoneKeyItem_SubImage  extends UniphoneKeyItem_SubKey
{
	/**
	 * Resource id of the sub image; 0 until SetSubImageResource is called.
	 */
	protected int	m_SubImageResId;
	protected ImageView m_SubImage;
	
	UniphoneKeyItem_SubImage(Context context)
	{
		super(context);
	}

	UniphoneKeyItem_SubImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	UniphoneKeyItem_SubImage(Context context, AttributeSet attrs, int ADefStyle)
	{
		super(context, attrs, ADefStyle);
	}
	
	@Override
	public int getKeyType()
	{
		return eKeyType.FONTKEY_WITH_SUBIMAGE.getKeyType();
	}
	
	public void SetSubImageResource(int resId)
	{
		m_SubImageResId = resId;
		// Before getView binds the image view the id is only stored, and getView applies it later.
		if(m_SubImage != null)
		{
			m_SubImage.setImageResource(resId);
		}
	}

	@Override
	public View getView(Context context, View keyView, ViewGroup viewGroup) 
	{
		if(keyView == null)
		{
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_myView = inf.inflate(R.layout.keypad_numpad_subimage, viewGroup, false);
		}
		else
		{
			m_myView = keyView;
		}

		
		// Only the key text view is bound here. The inherited sub key view stays null for this
		// class, so setSubKey only stores the string.
		m_KeyView = (UniphoneTextView)m_myView.findViewById(R.id.keyname);
		
		m_KeyView.setText(m_Key);
		m_KeyView.setContentDescription(m_Key);
		
		m_SubImage = (ImageView)m_myView.findViewById(R.id.subkeyimage);
		m_SubImage.setImageResource(m_SubImageResId);
		m_SubImage.setColorFilter(m_unfocusedTextColor, PorterDuff.Mode.SRC_ATOP);
		
		return m_myView;
	}
	
	@Override
	public void onBtnFocusChange(View v, boolean hasFocus) 
	{
		// The sub image's tint follows the text color and changes only when the focused and
		// unfocused text colors differ.
		if(m_focusTextColor != m_unfocusedTextColor)
		{
			TextView		tvKeyName = (TextView)v.findViewById(R.id.keyname);
			ImageView		img = (ImageView)v.findViewById(R.id.subkeyimage);
			if(hasFocus)
			{
				tvKeyName.setTextColor(m_focusTextColor);
				img.setColorFilter(m_focusTextColor, PorterDuff.Mode.SRC_ATOP);
			}
			else
			{
				tvKeyName.setTextColor(m_unfocusedTextColor);
				img.setColorFilter(m_unfocusedTextColor, PorterDuff.Mode.SRC_ATOP);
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
		
		if(m_SubImage != null)
		{
			// The cast needs the sub image's layout params to be margin params, which depends on
			// its parent in the layout.
			ViewGroup.MarginLayoutParams	margParams = (ViewGroup.MarginLayoutParams)m_SubImage.getLayoutParams();
			// Image height is half the key size and the bottom margin a quarter, both truncated:
			// fSize 30 gives a height of 15 and a margin of 7.
			margParams.height = (int)(fSize / 2);
			margParams.bottomMargin = (int)(fSize / 4);
			
			m_SubImage.setLayoutParams(margParams);
		}
	}	
	
}
