/*
 * View flipper whose children are added, looked up and shown by an integer key rather than by
 * position. addView records each child's position in a key-to-index map, and the lookup and
 * display methods translate a key through that map before calling the ViewFlipper methods.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import com.ixsarix.uniphone.UniPhoneLog;

import java.util.HashMap;

public class PhoneViewFlipper extends ViewFlipper {
    
    private static final String LOG_TAG = "PhoneViewFlipper";

    private HashMap<Integer, Integer> m_ViewsIndex = new HashMap<Integer, Integer>();
    
    public PhoneViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    
    public void addView(int naViewKey, View aChild) {
        
        super.addView(aChild);
        
        // The child was just appended, so its index is the count minus one; adding keys 7 then 3
        // maps 7 to 0 and 3 to 1, and reusing a key points it at the newest child.
        m_ViewsIndex.put(naViewKey, (super.getChildCount() - 1));
    }
    
    public View getViewAt(int naViewKey) {
        
        // Negative keys return null without a map lookup.
        if (naViewKey >= 0)
            return super.getChildAt(m_ViewsIndex.get(naViewKey));
            
        return null;
    }
    
    public boolean isViewCreated(int naViewKey) {
        
        return (m_ViewsIndex.get(naViewKey) != null) ? true : false;
    }
    
    public void setDisplayedView(int naViewKey) {
        
        super.setDisplayedChild(m_ViewsIndex.get(naViewKey));
    }
    
    @Override
    protected void onDetachedFromWindow() {
        
        try {
            // An IllegalArgumentException from the base detach is caught; flipping is stopped and
            // the event logged instead of propagating.
            super.onDetachedFromWindow();
        }
        catch(IllegalArgumentException e) {
            
            stopFlipping();
            UniPhoneLog.d(LOG_TAG, "Stopped a viewFlipper crash");
        }
    }

}
