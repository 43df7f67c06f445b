/*
 * Image view showing a network-quality icon picked from the level Csettings.getNqiCalculatedLevel
 * reports. Each instance built outside edit mode stores itself as the static instance and listens
 * to the default shared preferences. A change to nqi_calculated_level runs UpdateState, which
 * waits for UniPhoneService to be ready and then chooses the icon. Construction does not call
 * UpdateState, so the icon is first set by such a change.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wrappers.CcallId;

public class QualityIndicator extends ImageView implements OnSharedPreferenceChangeListener {
	private final static String LOG_TAG = "QualityIndicator";
	
	/**
	 * Last instance initialized outside edit mode, read through getInstance and isReady.
	 */
	private static QualityIndicator s_Instance = null;
    
    protected CcallId m_CallIdCurrent;
    
	/**
	 * Constructor.
	 * 
	 * @param context
	 */
	public QualityIndicator(Context context) {
		this(context, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public QualityIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public QualityIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        m_CallIdCurrent = null;

		//We do not want to initialize in edit mode to prevent crashes.
		if (isInEditMode()) {
			// In the layout editor init is skipped, so the static instance stays unset and no
			// listener is registered.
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
	    
		UniPhoneLog.d(LOG_TAG, "QualityIndicator.init " + (attrs != null ? attrs.getAttributeCount() : 0));
		s_Instance = this;

		PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering before the base detach keeps preference changes from reaching a detached
		// view; onAttachedToWindow registers again when the view returns.
		PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Returns null, after logging an error, until some instance has been initialized.
	 */
	public static QualityIndicator getInstance() {
		if (s_Instance == null) {
		    UniPhoneLog.e(LOG_TAG, "instance is null!");
        }
		
		return s_Instance;
	}

	public static boolean isReady() {
		return (s_Instance != null);
	}
	
	private void UpdateState() {
		if (UniPhoneService.isReady() == false) {
			// Until the service is ready the update re-posts itself on this view every 100 ms, so
			// it may run several times before choosing an icon.
			postDelayed(new Runnable() {
				public void run() {
					UpdateState();
				}
			}, 100);
		} else {
		    switch (Csettings.getNqiCalculatedLevel()) {
		    case 0:
		        setVisibility(View.VISIBLE);
                setImageResource(R.drawable.signal_bad);
		        break;
		    case 1:
                setVisibility(View.VISIBLE);
                setImageResource(R.drawable.signal_medium);
		        break;		        
		    case 2:
                setVisibility(View.VISIBLE);
                setImageResource(R.drawable.signal_good);
		        break;
		    // Any level other than 0, 1 or 2 hides the icon but keeps its layout space, since
		    // INVISIBLE views still take part in layout.
		    default:
		        setVisibility(View.INVISIBLE);
		        setImageResource(R.drawable.signal_good);
		        break;
		    }
			this.postInvalidate();
		}
	}

	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
	    if (key.equals("nqi_calculated_level")) {
			UpdateState();
		}
	}
}
