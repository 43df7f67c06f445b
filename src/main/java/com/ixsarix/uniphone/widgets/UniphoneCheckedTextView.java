/*
 * Checked text view that takes its typeface from a font asset named by the fontName attribute,
 * falling back to the customization module's default font when the attribute is absent or empty.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;

public class UniphoneCheckedTextView extends CheckedTextView {
	private static String LOG_TAG = "UniphoneCheckedTextView";
	private String m_fontName = null;

	/**
	 * Built without attributes, the view skips init and keeps its default typeface.
	 */
	public UniphoneCheckedTextView(Context context) {
		super(context);
	}

	public UniphoneCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Font loading is skipped in the layout editor.
		if (isInEditMode()) return;
		init(context, attrs);
	}

	public UniphoneCheckedTextView(Context context, AttributeSet attrs, int ADefStyle) {
		super(context, attrs, ADefStyle);
		if (isInEditMode()) return;
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		UniPhoneLog.d(LOG_TAG, "init " + attrs.getAttributeCount());
		// The attribute lookup uses the UniphoneTextView styleable, the same set the other
		// font-aware widgets read.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.com_ixsarix_uniphone_UniphoneTextView);
		m_fontName = a.getString(R.styleable.com_ixsarix_uniphone_UniphoneTextView_fontName);
		a.recycle();

		//default font
		if (m_fontName == null || m_fontName.length() == 0) {
			m_fontName = FeatureManager.getCustomizationModule(context).getDefaultFontAssetName();
		}

		if (m_fontName != null && m_fontName.length() > 0) {
			try {
				// The asset path is fonts/ plus the name; any exception while loading is swallowed
				// and the typeface is left as it was.
				Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + m_fontName);
				this.setTypeface(tf);
			} catch (Exception e) {}
		}
	}
}
