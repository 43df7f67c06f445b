/*
 * Text view showing the VoIP connection state as an on/off icon plus a Wi-Fi or mobile-data label.
 * Outside edit mode, creation stores the view as the static instance, applies a font asset,
 * listens to the default shared preferences and runs UpdateState once. Later changes to
 * is_voip_login_enabled or voip_is_ready run it again. UpdateState waits for UniPhoneService to be
 * ready before reading settings, phone and network state, and every text it sets passes through
 * the setText override.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.CnetworkManager;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;

import java.util.Locale;

public class StatusWidget extends TextView implements OnSharedPreferenceChangeListener {
	
    private static final String LOG_TAG = "StatusWidget";

    private static StatusWidget s_Instance = null;

	/**
	 * Font asset name from the fontName attribute, or the customization module's default when the
	 * attribute is missing or empty.
	 */
	private String m_fontName = null;

	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public StatusWidget(Context context) {
		this(context, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public StatusWidget(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public StatusWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		//We do not want to initialize in edit mode to prevent crashes.
		if (isInEditMode()) {
			return;
		}
		
		init(context, attrs);
	}

	/**
	 * Intialize the object.
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		UniPhoneLog.d(LOG_TAG, "StatusWidget.init " + (attrs != null ? attrs.getAttributeCount() : 0));
		s_Instance = this;

		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.com_ixsarix_uniphone_UniphoneTextView);
		m_fontName = a.getString(R.styleable.com_ixsarix_uniphone_UniphoneTextView_fontName);
		a.recycle();

		if (m_fontName == null || m_fontName.length() == 0) {
			m_fontName = FeatureManager.getCustomizationModule(context).getDefaultFontAssetName();
		}
		if (m_fontName != null && m_fontName.length() > 0) {
			try {
				// Fonts are loaded from the fonts folder of the assets; any failure is ignored and
				// the current typeface stays.
				Typeface tf = Typeface.createFromAsset(this.getContext().getAssets(), "fonts/" + m_fontName);
				this.setTypeface(tf);
			} catch (Exception e) {}
		}

		PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
		
		// Runs once at creation, so the widget shows a state before any preference changes.
		UpdateState();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDetachedFromWindow();
	}

	public static StatusWidget getInstance() {
		if (s_Instance == null) {

			UniPhoneLog.e(LOG_TAG, "instance is null!");
        }
		
		return s_Instance;
	}

	/**
	 * True once any instance has been initialized outside edit mode.
	 */
	public static boolean isReady() {
		return (s_Instance != null);
	}
	
	@Override
	public void setText(CharSequence text, BufferType type) {
		if (FeatureManager.isNosCustomized()) {
			// TextView.setText with a resource id also ends up here, so labels set by id are
			// upper-cased too, using the default locale's case rules.
			String upperCaseText = text.toString().toUpperCase(Locale.getDefault());
			super.setText(upperCaseText, type);
		} else {
			super.setText(text, type);
		}
	}


	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {	    
		// Other preference keys are ignored.
		if (key.equals("is_voip_login_enabled") || key.equals("voip_is_ready")) {
			UpdateState();
		}
	}

    private void UpdateState() {
		if (UniPhoneService.isReady() == false) {
			postDelayed(new Runnable() {
				public void run() {
					UpdateState();
				}
			}, 100);
		} else {
		    // With Tele2 customization the widget hides when calling without registration is off
		    // or VoIP login is disabled; with both on it stays visible and goes on to the
		    // connection check.
		    if (FeatureManager.isTele2Customized() && 
		            (!FeatureManager.isCallingWithoutRegistrationEnabled() || Csettings.isVoipLoginEnabled() == false)) {
                this.setVisibility(View.INVISIBLE);
                UniPhoneLog.d(LOG_TAG, "updatePicture INVIS");
            } else {
                this.setVisibility(View.VISIBLE);
                UniPhoneLog.d(LOG_TAG, "updatePicture VIS " + Cphone.isVoipPhoneReady());
                // Wi-Fi and mobile data get the on icon and their label; any other connection
                // status, or VoIP disabled or not ready, gets the off icon and an empty text.
                if (Csettings.isVoipEnabled() && Cphone.isVoipPhoneReady()) {
                    switch (CnetworkManager.getConnectionStatus()) {
                    case CnetworkManager.CONNECTION_STATUS_WIFI: // Wi-Fi
                        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.state_on, 0, 0, 0);
                        this.setText(R.string.connection_status_wifi);
                        break;
                    case CnetworkManager.CONNECTION_STATUS_MOBILE_DATA: // mobile data
                        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.state_on, 0, 0, 0);
                        this.setText(R.string.connection_status_mobile_data);
                        break;
                    default:
                    	UniPhoneLog.e(LOG_TAG, "We are not connected to Internet, but VoIP is ready!?");
                        this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.state_off, 0, 0, 0);
                        this.setText(R.string.empty_string);
                        break;
                    }
                } else {
                    this.setCompoundDrawablesWithIntrinsicBounds(R.drawable.state_off, 0, 0, 0);
                    this.setText(R.string.empty_string);
                }
		    }
			this.postInvalidate();
		}
	}
}
