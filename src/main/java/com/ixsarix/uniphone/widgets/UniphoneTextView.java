/*
 * Text view that replaces its typeface with a font asset named by the fontName attribute, or by
 * the customization module's default when that attribute is missing or empty.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;

public class UniphoneTextView extends TextView {
	
    private static String LOG_TAG = "UniphoneTextView";

	private String m_fontName = null;

	/**
	 * No attribute set is given here, so init never runs and no custom font is applied.
	 */
	public UniphoneTextView(Context context) {
		super(context);
	}

	public UniphoneTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The layout editor gets the plain text view, without font loading.
		if (isInEditMode()) return;
		
		init(context, attrs);
	}

	public UniphoneTextView(Context context, AttributeSet attrs, int ADefStyle) {
		super(context, attrs, ADefStyle);
		
		if (isInEditMode()) return;

		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Only the attribute-set constructors reach init; it resolves the name, then loads fonts/
		// plus that name from the assets.
		UniPhoneLog.d(LOG_TAG, "init " + attrs.getAttributeCount());
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.com_ixsarix_uniphone_UniphoneTextView);
		m_fontName = a.getString(R.styleable.com_ixsarix_uniphone_UniphoneTextView_fontName);
		a.recycle();

		//default font
		if (m_fontName == null || m_fontName.length() == 0) {
			m_fontName = FeatureManager.getCustomizationModule(context).getDefaultFontAssetName();
		}

		if (m_fontName != null && m_fontName.length() > 0) {
			try {
				// A failed load is ignored, so a bad name leaves the inherited typeface in use.
				Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + m_fontName);
				this.setTypeface(tf);
			} catch (Exception e) {}
		}
	}
}
