/*
 * Text view that picks a text size so its text fits the available width. The largest size is the
 * view height divided by m_HeightAvailable, and the smallest is 80 percent of that. refitText
 * starts at the largest size and steps down one pixel at a time until the measured text fits or
 * the smallest size is reached. Sizes are recomputed when the width changes, and the text is
 * refitted whenever it changes to something non-empty.
 */
package com.ixsarix.uniphone.widgets;

import android.app.Activity;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ixsarix.uniphone.UniPhoneLog;

public class FontFitTextView extends UniphoneTextView
{
	private static String LOG_TAG = "FontFitTextView";
	private static final int FONT_SIZE_STEP = 1;
	/**
	 * The height is divided by this to get the largest size. It is 1.6 by default and 1.2 for
	 * phone input, so a height of 48 gives 30 or 40.
	 */
	private double m_HeightAvailable = 1.6;
	private TextPaint m_TextPaint;
	private int m_MaxTextSize = 0;
	private int m_MinTextSize = 0;
	
	public FontFitTextView(Activity aContext)
	{
		super(aContext);
		initialize();
	}

	public FontFitTextView(Activity aContext, AttributeSet aAttributeSet)
	{
		super(aContext, aAttributeSet);
		initialize();
	}

	public FontFitTextView(Activity aContext, AttributeSet aAttributeSet, int naDefStyle)
	{
		super(aContext, aAttributeSet, naDefStyle);
		initialize();
	}
	
	void calculateMaxMinTextsize()
	{
		m_MaxTextSize = (int)(getHeight() / m_HeightAvailable);
		m_MinTextSize = (int)(m_MaxTextSize*0.8);
	}

	
	@Override
	protected void onSizeChanged(int naWidth, int naHeight, int naOldWidth, int naOldHeight)
	{
		super.onSizeChanged(naWidth, naHeight, naOldWidth, naOldHeight);
		if (naWidth != naOldWidth)
		{
			calculateMaxMinTextsize();
			refitText();
		}
	}

	@Override
	protected void onTextChanged(CharSequence aText, int naStart, int naBefore, int naAfter)
	{
		if (0 < aText.length())
			refitText();
	}
	
	private void initialize()
	{
		m_TextPaint = new TextPaint();
		m_TextPaint.setTypeface(getTypeface());
		calculateMaxMinTextsize();
		if (android.text.InputType.TYPE_CLASS_PHONE == getInputType())
		{
			m_HeightAvailable = 1.2;
			this.invalidate();
		}
	}

	// Shrinks the text size step by step until the text fits the available width
	private void refitText()
	{
		UniPhoneLog.d(LOG_TAG, "refitText");
		String saText = getText().toString();
		int nAvailableWidth = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
		// With no usable width or with empty text, the size drops to 1 px.
		if (0 < nAvailableWidth && saText.length() > 0)
		{
			float trySize = m_MaxTextSize;
			boolean bKeepTrying = true;

			m_TextPaint.setTextSize(trySize);			
			// Example with max 30 and min 24: the loop tries 29, 28 and so on, and stops at 24
			// even if the text is still too wide.
			while (m_TextPaint.measureText(saText) > nAvailableWidth && bKeepTrying)
			{
				trySize -= FONT_SIZE_STEP;				
				if (trySize <= m_MinTextSize)
				{
					trySize = m_MinTextSize;
					bKeepTrying = false;
				}
				
				m_TextPaint.setTextSize(trySize);			
			}
			
			setTextSize(TypedValue.COMPLEX_UNIT_PX, trySize);
			this.invalidate();

			UniPhoneLog.d(LOG_TAG, "refitText new size:" + trySize);
		}
		else
			setTextSize(TypedValue.COMPLEX_UNIT_PX, 1);
	}
}
