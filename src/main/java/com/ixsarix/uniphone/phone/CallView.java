/*
 * Shared base for the in-call screens: it binds the contact name, number and image views, and
 * turns each RTCP statistics report into a network quality level from 0 (low) to 2 (high).
 * setMediaRtcpStats grades receive and transmit loss and jitter against thresholds read from
 * Csettings at construction and keeps the worst grade. It adds that grade to a bounded history,
 * and the rounded mean of the history is the level shown. Only when that level changes is it
 * stored back into Csettings, optionally shown on the quality icon and, at level 0, signalled with
 * a notification sound. Subclasses must set m_CallInfoCurrent before initializeDisplayImage and
 * m_CallIdCurrent before stats arrive.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;
import com.ixsarix.uniphone.wrappers.CrtcpStats;

import java.util.ArrayList;
import java.util.Date;

public abstract class CallView
	extends PhoneView 
{
	//------------------------------------------------------------------------
	protected TextView		m_ContactName;
	protected TextView		m_ContactNumber;
	protected ImageView		m_ContactImage;
	protected Context 		m_Context = null;
	/**
	 * Call the view is showing; subclasses assign it, and the low-quality notification sound is
	 * played on it.
	 */
	protected CcallId 		m_CallIdCurrent = null;
	/**
	 * Details of that call; initializeDisplayImage reads its number, so it must be set first.
	 */
	protected CcallInfo 	m_CallInfoCurrent = null;
	
	//------------------------------------------------------------------------
	private int m_lossLowTreshold = 0;		//Packet loss (percent) above this is low quality
	private int m_lossMidTreshold = 0;		//Packet loss (percent) above this is mid quality
	private int m_jitterLowTreshold = 0;	//Max jitter above this is low quality
	private int m_jitterMidTreshold = 0;	//Max jitter above this is mid quality

	/**
	 * Level last published; -1 matches no real level, so the first report always counts as a
	 * change.
	 */
	private int m_lastNqi_level = -1;
	/**
	 * Capacity of m_qualityValues, read from Csettings in the constructor.
	 */
	private int m_nqiSerieMaxLength = 1;	
	
	protected ImageView	m_nqiIconView = null;
	protected TextView	m_nqiTextView = null;
	/**
	 * Recent per-report levels, newest at index 0; their rounded mean is the level shown.
	 */
	private ArrayList<Integer> m_qualityValues = null;

	/**
	 * When the low-quality sound last played; null until the first one, and used to space sounds
	 * more than 10 seconds apart.
	 */
	private Date m_timePlayedLastSignal = null;
	
	// ------------------------------------------------------------------------
	//constructor CallView
	public CallView(Context aContext, int naViewId)
	{
		super (aContext, naViewId);
		m_ContactName = null;
		m_ContactNumber = null;
		m_ContactImage = null;
		m_Context = null;

		m_Context = aContext;

		m_ContactName = (TextView) findViewById(R.id.textview_call_display_name);
		m_ContactNumber = (TextView) findViewById(R.id.textview_call_number);
		m_ContactImage = (ImageView) findViewById(R.id.imageview_call_display_image);
		
		// Thresholds and history length are read once here, so settings changed later only affect
		// views created afterwards.
		m_lossLowTreshold = Csettings.getNqiPacketLossLowTreshold();
		m_lossMidTreshold = Csettings.getNqiPacketLossMidTreshold();
		m_jitterLowTreshold = Csettings.getNqiPacketJitterLowTreshold();
		m_jitterMidTreshold = Csettings.getNqiPacketJitterMidTreshold();
	
		m_nqiSerieMaxLength = Csettings.getNqiTimeSerieLength();
		
		m_qualityValues = new ArrayList<Integer>();
	}
	
	// ------------------------------------------------------------------------
	//keypadHideExtra
	public void keypadHideExtra()
	{
	}

	// ------------------------------------------------------------------------
	//initializeDisplayImage
	protected void initializeDisplayImage()
	{
		if(m_ContactImage != null)
		{
			if(FeatureManager.viewContactImageInCall())
			{
				// Requires m_CallInfoCurrent to be set, since the image is looked up by the call's
				// number.
				UiUtilities.setContactImage(m_Context, m_ContactImage, m_CallInfoCurrent.getNumber());
			}
			else
			{
				// Resource id 0 removes the background, so no image shows when the feature is off.
				m_ContactImage.setBackgroundResource(0);
			}
		}
	}
	// ------------------------------------------------------------------------
	//setDisplayName
	public void setDisplayName(String saDisplayName)
	{
		if(m_ContactName != null)
		{
			m_ContactName.setText(saDisplayName);
		}
	}
	// ------------------------------------------------------------------------
	//setNumber
	protected void setNumber( String saNumber )
	{
		if(m_ContactNumber != null)
		{
			// The number goes through m_custom's formatting before display.
			m_ContactNumber.setText(m_custom.FormatPhoneNumber(saNumber));
		}
	}	

	//------------------------------------------------------------------------
	@Override
	public void setMediaRtcpStats(CcallId aCallId, CrtcpStats aRtcpStats)
	{
		// Grades start at 0 (low), so a grade not reached before an exception stays low.
		int rx_loss_quality = 0;
		int rx_jitter_quality = 0;
		int tx_loss_quality = 0;
		int tx_jitter_quality = 0;
		
		UniPhoneLog.i("View", "setMediaRtcpStats");
		
        try
        {
	        //analyzing RTP stats if to show signal strength
	        double rx_loss = (aRtcpStats.m_nRxLostPackets*100)/(aRtcpStats.m_nRxPackets + aRtcpStats.m_nRxLostPackets);
	        // Loss is lost packets as a percent of received plus lost; e.g. 5 lost of 100 gives 5,
	        // which with a low threshold of 10 and a mid threshold of 3 grades 1. Above low grades
	        // 0, above mid grades 1, else 2, so grade 1 is only reachable when the low threshold
	        // is at least the mid threshold.
	        if(rx_loss > m_lossLowTreshold)
	        {
	        	rx_loss_quality = 0;
	        }
	        else if(rx_loss > m_lossMidTreshold)
	        {
	        	rx_loss_quality = 1;
	        }
	        else
	        {
	        	rx_loss_quality = 2;
	        }
	        
	        // Maximum jitter is divided by 1000 before it is compared with the jitter thresholds;
	        // e.g. 45000 becomes 45.
	        double rx_jitter = (aRtcpStats.m_nRxJitterMax/1000);
	        if(rx_jitter > m_jitterLowTreshold)
	        {
	        	rx_jitter_quality = 0;
	        }
	        else if(rx_jitter > m_jitterMidTreshold)
	        {
	        	rx_jitter_quality = 1;
	        }
	        else
	        {
	        	rx_jitter_quality = 2;
	        }
	        
	        // Transmit loss uses the same percent formula and thresholds as receive loss.
	        double tx_loss = (aRtcpStats.m_nTxLostPackets*100)/(aRtcpStats.m_nTxPackets + aRtcpStats.m_nTxLostPackets);
	        if(tx_loss > m_lossLowTreshold)
	        {
	        	tx_loss_quality = 0;
	        }
	        else if(tx_loss > m_lossMidTreshold)
	        {
	        	tx_loss_quality = 1;
	        }
	        else
	        {
	        	tx_loss_quality = 2;
	        }
	
	        double tx_jitter = (aRtcpStats.m_nTxJitterMax/1000);
	        if(tx_jitter > m_jitterLowTreshold)
	        {
	        	tx_jitter_quality = 0;
	        }
	        else if(tx_jitter > m_jitterMidTreshold)
	        {
	        	tx_jitter_quality = 1;
	        }
	        else
	        {
	        	tx_jitter_quality = 2;
	        }
        }
        catch (Exception e)
        {
        	// Any exception forces this grade to 0, and because the minimum below takes it, the
        	// level for this report becomes 0 (low).
        	rx_loss_quality = 0;
        }
        
        //We set the "worst signal strength level" based on both RX and TX and both from loss and jitter
        int min_loss = Math.min(tx_loss_quality, rx_loss_quality);
        int min_jitter = Math.min(tx_jitter_quality, rx_jitter_quality);
        // E.g. rx loss 2, rx jitter 1, tx loss 2, tx jitter 2 gives 1.
        int min_quality_level = Math.min(min_jitter,min_loss);

        // The level acted on is the rounded mean of the recent history rather than this single
        // report, so a one-off dip is damped.
        addQualityLevelToTimeSeries(min_quality_level);
        int q = getQualityLevelFromTimeSeries();
        
        // The work below runs only when the averaged level changes, so a steady level stores
        // nothing and repeats no sound.
        if(m_lastNqi_level != q)
        {
        	Csettings.setNqiCalculatedLevel(q);

        	// The icon is only updated under this customization flag.
        	if(FeatureManager.isTele2Customized())
        	{
        		updateNqiIcon(q);
        	}
        	
        	m_lastNqi_level = q;
        	
        	// The sound plays on a change to level 0, and at most once per 10 seconds; a drop
        	// within 10 s of the previous sound is silent.
        	if(FeatureManager.isNqiBeepEnabled() && q == 0)
        	{
        		Date currentTime = new Date(System.currentTimeMillis()); 
        		if(this.m_timePlayedLastSignal == null)
        		{
        			Cphone.playNotificationSound(m_CallIdCurrent);
        			m_timePlayedLastSignal = currentTime;
        		}
        		else if(m_timePlayedLastSignal != null && (currentTime.getTime() - m_timePlayedLastSignal.getTime()) > 10000)
        		{
        			Cphone.playNotificationSound(m_CallIdCurrent);
        			m_timePlayedLastSignal = currentTime;
        		}
        	}
        }
	}
	
	/**
	 * Shows the icon and sets image, label and colour for the level; values other than 0, 1 or 2
	 * display as high. Nothing happens when the icon view is absent, and the text view is used
	 * whenever the icon exists.
	 */
	private void updateNqiIcon(int aNqiLevel)
	{
        if(m_nqiIconView != null)
        {
        	m_nqiIconView.setVisibility(View.VISIBLE);
	        switch(aNqiLevel)
	        {
		        case 2:
		        	m_nqiIconView.setImageResource(R.drawable.status_networkquality_green);
		        	m_nqiTextView.setText(R.string.quality_indicator_high);
		        	m_nqiTextView.setTextColor(getResources().getColor(R.color.quality_indicator_green));
		    		break;
		        case 1:
		        	m_nqiIconView.setImageResource(R.drawable.status_networkquality_yellow);
		        	m_nqiTextView.setText(R.string.quality_indicator_normal);
		        	m_nqiTextView.setTextColor(getResources().getColor(R.color.quality_indicator_yellow));
		    		break;
		        case 0:
		        	m_nqiIconView.setImageResource(R.drawable.status_networkquality_red);
		        	m_nqiTextView.setText(R.string.quality_indicator_low);
		        	m_nqiTextView.setTextColor(getResources().getColor(R.color.quality_indicator_red));
		    		break;
		        default:
		        	m_nqiIconView.setImageResource(R.drawable.status_networkquality_green);
		        	m_nqiTextView.setText(R.string.quality_indicator_high);
		        	m_nqiTextView.setTextColor(getResources().getColor(R.color.quality_indicator_green));
	        } 
        }
	}
	
	/**
	 * Rounded mean of the history; Math.round rounds halves up, so [2, 1] gives 2 and [2, 2, 1, 0]
	 * (1.25) gives 1. An empty history returns 0.
	 */
	private int getQualityLevelFromTimeSeries()
	{
		int count = 0;
		float quality_sum = 0;
		for(int value : m_qualityValues)
		{
			quality_sum += (float)value;
			count++;
		}
		if(count == 0)
		{
			return 0;
		}
		
		return Math.round(quality_sum/(float)count);
	}
	
	/**
	 * Inserts the newest level at the front, and drops the oldest from the end once the list holds
	 * m_nqiSerieMaxLength entries; with length 3, [2, 1, 1] plus 0 becomes [0, 2, 1].
	 */
	private void addQualityLevelToTimeSeries(int aQualityLevel)
	{
		//Max items in TimeSerie 
		if(m_qualityValues.size() >= m_nqiSerieMaxLength)
		{
			m_qualityValues.remove(m_qualityValues.size()-1);
		}
		m_qualityValues.add(0, aQualityLevel);
	}
}
