/*
 * Displays an image key. The drawable and content description set on this ImageView are copied
 * into the key image of an inflated keypad layout and tinted with the keypad text colors. getView
 * binds the image and tints it with the unfocused text color. onBtnFocusChange then switches the
 * tint and the image's background between the focused and unfocused states. The item stores a key
 * string but draws no text.
 */
package com.ixsarix.uniphone.keys;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsarix.uniphone.R;

public class UniphoneKeyItem_Image  extends ImageView implements IKeyItem
{
	/**
	 * Only stored and returned; the image layout shows no text for it.
	 */
	protected String      m_Key = "";
	protected View        m_myView = null;
	protected Float		  m_fKeyRatio = 1.0f;
	
	protected int         m_focusColor;
    protected int         m_unfocusedColor;
    protected int         m_focusTextColor;
    protected int         m_unfocusedTextColor;
    protected int	      m_disabledTextColor;
    
	UniphoneKeyItem_Image(Context context)
	{
		super(context);
		Resources res = context.getResources();
		
		PreloadResources(res);
	}

	UniphoneKeyItem_Image(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Resources res = context.getResources();
		
		PreloadResources(res);
	}

	UniphoneKeyItem_Image(Context context, AttributeSet attrs, int ADefStyle)
	{
		super(context, attrs, ADefStyle);
		Resources res = context.getResources();
		
		PreloadResources(res);
	}

	/**
	 * Every constructor runs this; the text colors loaded here are used as image tints.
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
		return eKeyType.IMAGEKEY.getKeyType();
	}
	
	@Override
	public String getKey()
	{
		return m_Key;
	}
	
	@Override
	public boolean hasSubKey() 
	{
		return false;
	}
	
	@Override
	public void setKey(String key)
	{
		m_Key = key;
	}
	
	/**
	 * Does nothing, since an image key has no text to size.
	 */
	@Override
	public void setKeyFontSize(float fSize) 
	{
	}

	@Override
	public View getView(Context context, View keyView, ViewGroup viewGroup) 
	{
		if(keyView == null)
		{
			LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			m_myView = inf.inflate(R.layout.keypad_numpad_image, viewGroup, false);
		}
		else
		{
			m_myView = keyView;
		}
		
		// The image set on this item, and its unfocused tint, go to the key image of the inflated or
		// recycled view that is returned.
		ImageView	img = (ImageView)m_myView.findViewById(R.id.keyimage);
		// This copies the item's current drawable, so a drawable set on the item after getView
		// does not reach the returned view.
		img.setImageDrawable(getDrawable());
		img.setContentDescription(getContentDescription());
		// SRC_ATOP paints the tint color only over the image's opaque pixels, keeping its shape.
		img.setColorFilter(m_unfocusedTextColor, PorterDuff.Mode.SRC_ATOP);
		
		return m_myView;
	}

	@Override
	public void onBtnFocusChange(View v, boolean hasFocus) 
	{
		// Unlike the text keys, focus styling goes to the key image found inside v, not to v
		// itself.
		ImageView	img = (ImageView)v.findViewById(R.id.keyimage);
		
		// The tint is switched in both branches; only the way the background is drawn depends on
		// whether the two background colors differ.
		if(m_focusColor != m_unfocusedColor)
		{
			if(hasFocus)
			{
				img.setBackgroundColor(m_focusColor);
				img.setColorFilter(m_focusTextColor, PorterDuff.Mode.SRC_ATOP);
			}
			else
			{
				img.setBackgroundColor(m_unfocusedColor);
				img.setColorFilter(m_unfocusedTextColor, PorterDuff.Mode.SRC_ATOP);
			}
		}
		else
		{
			// In this branch the pressed and normal drawables are set as the background, so the
			// key's image stays.
			if(hasFocus)
			{
				img.setBackgroundResource(R.drawable.keypad_item_bg_pressed);
				img.setColorFilter(m_focusTextColor, PorterDuff.Mode.SRC_ATOP);
			}
			else
			{
				img.setBackgroundResource(R.drawable.keypad_item_bg);
				img.setColorFilter(m_unfocusedTextColor, PorterDuff.Mode.SRC_ATOP);
			}
		}
	}

	
}
