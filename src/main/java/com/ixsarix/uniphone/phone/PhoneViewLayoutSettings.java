/*
 * Splits a total LinearLayout weight of 13 between the call-info wrapper and the keypad wrapper
 * inside KeypadSizer. The split comes from the phone view height, taken from the PhoneView style
 * or estimated from the screen, and from the measured heights of the button rows. The contact
 * image is hidden when the call-info share is too small. The constructor caches views from the
 * host view, and the host calls setPhoneViewParams after construction and on configuration
 * changes.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.widgets.KeyPadCompound2;

public class PhoneViewLayoutSettings
{
	private LinearLayout m_KeypadSizer = null;
	private View m_call_audio_buttons = null;
	private int m_call_audio_buttons_height = 0;
	private LinearLayout m_CallstatusAndContactimageWrapper = null;
	private LinearLayout m_KeyPadActiveViewWrapper = null;
	private ImageView    m_contactImage = null;
	private KeyPadCompound2 m_KeyPadCompound = null;
	private Context m_aContext;

	/**
	 * The host view must contain all these ids; the audio button row is looked up inside the
	 * keypad compound.
	 */
	public PhoneViewLayoutSettings(View aView, final Context aContext)
	{
		m_aContext = aContext;
		m_KeypadSizer = (LinearLayout) aView.findViewById(R.id.KeypadSizer);
		m_KeyPadCompound = (KeyPadCompound2) aView.findViewById(R.id.keypad_compound2);
		m_call_audio_buttons = m_KeyPadCompound.findViewById(R.id.call_audio_buttons);
		m_CallstatusAndContactimageWrapper = (LinearLayout) aView.findViewById(R.id.CallstatusAndContactimageWrapper);
		m_contactImage = (ImageView) m_CallstatusAndContactimageWrapper.findViewById(R.id.imageview_call_display_image);
	    m_KeyPadActiveViewWrapper = (LinearLayout) aView.findViewById(R.id.KeyPadActiveViewWrapper);
	}

	/**
	 * Uses the configuration from the context's current resources, whose orientation selects the
	 * branch below.
	 */
	public void setPhoneViewParams()
	{
		Resources res = this.m_aContext.getResources();
		Configuration config = res.getConfiguration();
		setPhoneViewParams(config);
	}

	public void setPhoneViewParams(Configuration newConfig)
	{
		if (this.m_aContext != null)
		{
			// Weight:
			// - The sum of all linearlayout width/heights is 13 for a parent LinearLayout (m_KeypadSizer)
			// - These defaults can be overridden by PhoneView.layout_height style parameter
			//
			// Settings:
			// - ShowContactImage - bool parameter, override if contactimage should be shown or not
			//

			Resources res = this.m_aContext.getResources();
			DisplayMetrics metrics = res.getDisplayMetrics();
			boolean m_isTablet = res.getBoolean(R.bool.IsTablet);
			int[] attrs = { android.R.attr.layout_height  /* May be wrap_content or height */ };

			boolean m_showContactImage = res.getBoolean(R.bool.ShowContactImage);
			TypedArray a = this.m_aContext.obtainStyledAttributes(R.style.PhoneView, attrs);
			int phoneViewHeight;

			try
			{
				// The -9 default marks a missing value, and any exception while reading is treated
				// the same way.
				phoneViewHeight = a.getDimensionPixelSize(0, -9);
			}
			catch (Exception E)
			{
				// Could not be retrieved
				phoneViewHeight = -9;
			}
			// The TypedArray must be recycled after it is read and is not used afterwards.
			a.recycle();

			if (phoneViewHeight <= 0)
			{
				// Estimate the available height from the screen height minus the top bars
				int visibleHeight = metrics.heightPixels;
				float topBarHeight = res.getDimension(R.dimen.StatusBarHeight);
				// Example: heightPixels 1920, StatusBarHeight 48 and ydpi 320 give 25*320/160 =
				// 50, so the height is 1920 - (int)(48+50) = 1822.
				phoneViewHeight = visibleHeight - (int)(topBarHeight + (25 * metrics.ydpi) / 160.0f);
			}

			// Calculate the phoneview weights
			float minWeightForContactImage = 13.0f * res.getDimension(R.dimen.CallInfoWrapperHeight) / (float)phoneViewHeight;
			// The minimum weight above converts the call-info height into weight units: 200px of a
			// 1300px view gives 13*200/1300 = 2.0.
			float keypad_toggler_height = res.getDimension(R.dimen.EndCallButtonHeight) + (2.0f * res.getDimension(R.dimen.KeyPadTogglerButtonRowPadding));

			// Measuring with UNSPECIFIED yields the row's natural height even before a layout pass
			// has run.
			m_call_audio_buttons.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			m_call_audio_buttons_height = m_call_audio_buttons.getMeasuredHeight();
			// Example: a toggler of 100px and audio buttons of 100px in 1300px give 13 -
			// 13*(100+110)/1300 = 10.9.
			float callinfo_weight_no_keypad = 13.0f - (13.0f * (keypad_toggler_height + (1.1f*m_call_audio_buttons_height))) / (float)phoneViewHeight;

			float callinfo_weight = callinfo_weight_no_keypad;

			// A height that is still not positive falls back to fixed weights, except on a tablet
			// in portrait.
			if ((phoneViewHeight <= 0) && !(m_isTablet && (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)))
			{
				// No usable height: fall back to fixed weights
				callinfo_weight = 4.5f;
				callinfo_weight_no_keypad = 4.5f;
				minWeightForContactImage = 3.0f;
			}

			
			// The image is shown only if the space left without the keypad reaches the minimum
			// weight it needs.
			if (m_showContactImage && (callinfo_weight_no_keypad < minWeightForContactImage))
			{
				// Not enough space to show the contactimage
				m_showContactImage = false;
			}

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				if (m_showContactImage)
				{
					m_contactImage.setVisibility(View.VISIBLE);
					if (m_call_audio_buttons.getVisibility() == View.VISIBLE)
					{
						setPhoneViewWeights(callinfo_weight);
					}
					else
					{
						setPhoneViewWeights(callinfo_weight_no_keypad);
					}
				}
				else
				{
					// Without the image, the wrapper gets just the minimum weight and the keypad
					// wrapper gets the rest.
					setPhoneViewWeights(minWeightForContactImage);
					m_contactImage.setVisibility(View.GONE);
				}
			}
			else
			{
				if (m_showContactImage)
				{
					m_contactImage.setVisibility(View.VISIBLE);
					if (m_call_audio_buttons.getVisibility() == View.VISIBLE)
					{
						setPhoneViewWeights(callinfo_weight);
					}
					else
					{
						setPhoneViewWeights(callinfo_weight_no_keypad);
					}
				}
				else
				{
					setPhoneViewWeights(minWeightForContactImage);
					m_contactImage.setVisibility(View.GONE);
				}
			}

			// Requests a redraw of the sizer after its children's layout params change.
			m_KeypadSizer.invalidate();
		}
	}

	/**
	 * The wrapper gets the given weight and the keypad wrapper gets 13 minus it, so 4.5 gives 8.5.
	 * Both views must have LinearLayout params, or the casts fail.
	 */
	private void setPhoneViewWeights(float imageWeight)
	{
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)m_CallstatusAndContactimageWrapper.getLayoutParams();
		params.weight = imageWeight;
		m_CallstatusAndContactimageWrapper.setLayoutParams(params);

		LinearLayout.LayoutParams paramsKeyPadActive = (LinearLayout.LayoutParams)m_KeyPadActiveViewWrapper.getLayoutParams();
		paramsKeyPadActive.weight = 13.0f - imageWeight;
		m_KeyPadActiveViewWrapper.setLayoutParams(paramsKeyPadActive);
	}
}
