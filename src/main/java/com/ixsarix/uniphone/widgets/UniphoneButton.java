/*
 * Button that applies a font asset named by its fontName attribute, or the customization module's
 * default font when that attribute is missing or empty.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;

public class UniphoneButton extends Button {

	private static String LOG_TAG = "UniphoneButton";
	private String m_fontName = null;

	/**
	 * With no attribute set this constructor skips init, so the button keeps its theme typeface.
	 */
	public UniphoneButton(Context context) {
		super(context);
	}

	public UniphoneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor the custom font is not loaded.
		if (isInEditMode()) return;
		init(context, attrs);
	}

	public UniphoneButton(Context context, AttributeSet attrs, int ADefStyle) {
		super(context, attrs, ADefStyle);
		if (isInEditMode()) return;
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		// Reads fontName, falls back to the default from FeatureManager's customization module,
		// then loads fonts/ plus that name from assets; if loading throws, the exception is
		// dropped and the typeface is unchanged.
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
				Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(),"fonts/" + m_fontName);
				this.setTypeface(tf);
			} catch (Exception e) {}
		}
	}
}
