/*
 * Extends the active-call screen for R.layout.calls_active_view with the caller's name, number,
 * image and a running call timer. initializeView fills these in and starts the timer task, which
 * re-posts itself every second on m_UpdateCallDurationHandler until onCloseView removes it.
 * Handover and hold requests pass straight to Cphone.
 */
package com.ixsarix.uniphone.phone;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.wrappers.CcallId;
import com.ixsarix.uniphone.wrappers.CcallInfo;

public class ActiveView extends ActiveCallView {

    
    private long m_lStartTime = 0;
    
    private Handler m_UpdateCallDurationHandler = new Handler();
    /**
     * Each run shows the duration from m_lStartTime and the call info, then schedules itself one
     * second later by uptime.
     */
    private final Runnable m_UpdateCallDurationTask = new Runnable() {
        
        public void run() {
            setCallDuration(UiUtilities.getCallDuration(m_lStartTime, m_CallInfoCurrent.getDuration()));
            m_UpdateCallDurationHandler.postAtTime(m_UpdateCallDurationTask, SystemClock.uptimeMillis() + 1000);
        }
    };
    
    public ActiveView(Context aContext) {
    	super(aContext,R.layout.calls_active_view);

        m_ContactImage = (ImageView) findViewById(R.id.imageview_call_display_image);
   }

    // Handover target 1: cellular call
    public void handoverToCell() {
        Cphone.handover(1);
    }
    
    // Handover target 2: VoIP call
    public void handoverToVoip() {
        Cphone.handover(2);
    }
    
    public void holdCall() {
        Cphone.holdCall(m_CallIdCurrent);
    }
    
    @Override
    public void initializeView(CcallId aCallIdActive, CcallInfo aCallInfoActive, CcallId aCallIdOnHold, CcallInfo aCallInfoOnHold) {
        super.initializeView(aCallIdActive, aCallInfoActive, aCallIdOnHold, aCallInfoOnHold);

        setDisplayName(m_CallInfoCurrent.getDisplayName());
        initializeDisplayImage();

        // The number shows only when it differs from the display name and is not the test call
        // number; for a name equal to its number, it shows once and the number line is cleared.
        if (!m_CallInfoCurrent.getDisplayName().equals(m_CallInfoCurrent.getNumber()) && !(m_CallInfoCurrent.getNumber().equals(getContext().getString(R.string.voip_test_call_number)))) {
            setNumber(m_CallInfoCurrent.getNumber());   
        }
        else {
        	setNumber("");
        }
        
        m_lStartTime = SystemClock.uptimeMillis();
        // The timer starts here and stops only in onCloseView.
        m_UpdateCallDurationHandler.post(m_UpdateCallDurationTask);
        
        showCallTimer();
    }

    @Override
    public void onCloseView() {
        // removeCallbacks drops every pending post of the task, which ends the self-rescheduling
        // chain.
        m_UpdateCallDurationHandler.removeCallbacks(m_UpdateCallDurationTask);
    }
}
