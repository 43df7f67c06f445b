/*
 * Shows one call as a tappable row with a contact name or number, a second text line, a contact
 * image and a running call duration. initialize fills the texts, records a start time, finds the
 * image and duration views, and starts a Handler task that rewrites the duration about once per
 * second until recycle removes it. setIsActive switches between a green background with a
 * full-colour image and a grey background with a greyscale image. It must follow initialize,
 * because the image view is only found there. Clicks on the row are passed, with the stored call
 * id and info, to the listener set through setCallInfoViewOnClickListener.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

public class CallInfoView extends LinearLayout
{
	private static ColorMatrixColorFilter s_GreyFilter = null;
	private static ColorMatrixColorFilter s_RestoreFilter = null;
	/**
	 * Both filters are shared by every instance. Saturation 0 draws the contact image in
	 * greyscale, and saturation 1 is the identity, so the restore filter undoes the grey one.
	 */
	static
	{
		// create a matrix instance for the conversion of the image from coloured to grayscale
		ColorMatrix colorMatrix = new ColorMatrix();
		// Set saturation to 0 (grayscale)
		colorMatrix.setSaturation(0); 
		// Create a ColorMatrixColorFilter which creates based on any color it receives the value accorded to the private float array of the ColorMatrix
		s_GreyFilter = new ColorMatrixColorFilter(colorMatrix);

		// create a matrix instance for the conversion of the image from grayscale to coloured
		colorMatrix.setSaturation(1);
		s_RestoreFilter = new ColorMatrixColorFilter(colorMatrix);
	}
	
	private Context m_Context = null;
	private CcallId m_CallId = null;
	private CcallInfo m_CallInfo = null;
	private CallInfoViewOnClickListener m_CallInfoOnClickListener = null;
	private long m_lStartTime = 0;
	private ImageView m_ContactImageImageView = null;
	private TextView m_CallDurationTextView = null;
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the view.
	 */
	private Handler m_UpdateCallDurationHandler = new Handler();
	
	public CallInfoView(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);

		setOrientation(HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The layout is inflated with this view as its root, so the later findViewById calls
		// search its children.
		LayoutInflater.from(aContext).inflate(R.layout.call_info_view, this, true);
		m_Context = aContext;
		setOnClickListener(m_ClickListener);
	}
	
	public void initialize(CcallId aCallId, CcallInfo aCallInfo, boolean baIsActive)
	{
		initialize(aCallId, aCallInfo, null, baIsActive);
	}

	/**
	 * When asExtraInfo is not null it replaces the second text line. The start time comes from
	 * uptimeMillis, the same clock the duration task reschedules on.
	 */
	public void initialize(CcallId aCallId, CcallInfo aCallInfo, String asExtraInfo, boolean baIsActive)
	{
		setContactInfo(aCallInfo, asExtraInfo);
		m_CallId = aCallId;
		m_CallInfo = aCallInfo;
		m_CallDurationTextView = (TextView) findViewById(R.id.call_info_call_length);
		m_lStartTime = SystemClock.uptimeMillis();
		// The first duration update runs as soon as the looper reaches it, and each run schedules
		// the next.
		m_UpdateCallDurationHandler.post(m_UpdateCallDurationTask);
		m_ContactImageImageView = (ImageView) findViewById(R.id.contact_image);
		initializeContactImage();
		setIsActive(baIsActive);
	}
	
	/**
	 * Stops the repeating duration task and returns the image to full colour. The null check
	 * covers a view whose initialize never ran.
	 */
	public void recycle()
	{
		if (null != m_ContactImageImageView)
			m_ContactImageImageView.setColorFilter(s_RestoreFilter);
		m_UpdateCallDurationHandler.removeCallbacks(m_UpdateCallDurationTask);
	}
	
    public void setCallInfoViewOnClickListener(CallInfoViewOnClickListener aCallInfoViewOnClickListener)
    {
        m_CallInfoOnClickListener = aCallInfoViewOnClickListener;
    }
    
    public void setIsActive(boolean baIsActive)
    {
    	if (baIsActive)
    	{
        	setBackgroundResource(R.drawable.btn_green);
        	m_ContactImageImageView.setColorFilter(s_RestoreFilter);
    	}
    	else
    	{	
    		setBackgroundResource(R.drawable.btn_grey);
    		m_ContactImageImageView.setColorFilter(s_GreyFilter);
    	}
    }

    private final OnClickListener m_ClickListener = new OnClickListener()
	{
		public void onClick(View aView)
		{
		    forwardClickEvent();
		}
	};

    private void forwardClickEvent()
    {
    	if (null!=m_CallInfoOnClickListener)
    		m_CallInfoOnClickListener.onClick(m_CallId, m_CallInfo);
    }
    
    private void initializeContactImage()
    {
    	UiUtilities.setContactImage(m_Context, m_ContactImageImageView, m_CallInfo.getNumber());
    }
	
    // Refreshes the shown call duration once per second
    private final Runnable m_UpdateCallDurationTask = new Runnable()
	{
		public void run()
		{
			// Text comes from the local start time together with the call's own duration value.
			// Posting at uptimeMillis plus 1000 keeps exactly one update per second queued until
			// recycle removes it.
			setCallDuration(UiUtilities.getCallDuration(m_lStartTime, m_CallInfo.getDuration()));
			m_UpdateCallDurationHandler.postAtTime(m_UpdateCallDurationTask, SystemClock.uptimeMillis() + 1000);			
		}
	};
	private void setCallDuration(String saCallDuration)
	{
		m_CallDurationTextView.setText(saCallDuration);
	}

	/**
	 * With a non-empty name, the name goes on top and the number or extra info goes below. With no
	 * name, the number moves to the top and the bottom shows the extra info or stays blank. For
	 * example, an empty name and a null extra give top = number and bottom = "".
	 */
	private void setContactInfo(CcallInfo aCallInfo, String asExtraInfo)
	{
		TextView contactTopTextView = (TextView) findViewById(R.id.call_info_top_text_view);
		TextView contactBottomTextView = (TextView) findViewById(R.id.call_info_bottom_text_view);

		if (aCallInfo.getName().length() > 0)
		{
			contactTopTextView.setText(aCallInfo.getName());
			if (null == asExtraInfo)
				contactBottomTextView.setText(aCallInfo.getNumber());
			else
				contactBottomTextView.setText(asExtraInfo);
		}
		else
		{
			contactTopTextView.setText(aCallInfo.getNumber());
			if (null == asExtraInfo)
				contactBottomTextView.setText("");
			else
				contactBottomTextView.setText(asExtraInfo);
		}
	}
	
}
