package com.ixsarix.uniphone.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixsarix.uniphone.R;

/**
 * Horizontal bar with the answer icon at its left edge and the reject icon at its right edge.
 * Dragging the answer icon right past getMaxDrag() calls onAnswer(); dragging the reject icon left
 * past it calls onReject(). A listener must be set before a drag can reach that limit.
 */
public class AnswerRejectSliderZon extends View
{
	
	/**
	 * Alpha on the 0..255 scale: 127 is about half opacity and 63 about a quarter. The gradients
	 * fade from min_alpha to max_alpha.
	 */
	private final static int max_alpha = 127;
	private final static int min_alpha = 63;
	
    // ID of images/drawables, can be modified
    private final static int green_icon_normal = R.drawable.answerslider_answer;
    private final static int red_icon_normal   = R.drawable.answerslider_reject;
    private final static int left_arrow        = R.drawable.answerslider_pointy_left;
    private final static int right_arrow       = R.drawable.answerslider_pointy_right;
    
    private final Context m_context;

    // Drawables loaded once in the constructor
    private final Drawable m_GreenIcon;
    private final  Drawable m_RedIcon;
    private final  Drawable m_LeftArrow;
    private final  Drawable m_RightArrow;
    private final  Drawable m_LeftNoArrow;
    private final  Drawable m_RightNoArrow;
    
    private OnAnswerRejectListener m_OnAnswerRejectListener;
    
    /**
     * m_dx is the dragged icon's offset from its resting place, positive for the answer drag and
     * negative for the reject drag. m_down is the x of ACTION_DOWN.
     */
    private int     m_dx   = 0;
    private int     m_down = 0;
    private boolean m_bGreenDown = false;
    private boolean m_bRedDown   = false;
    
    /**
     * Set once a drag passes the limit, so the listener fires only once per gesture. It is cleared
     * only on ACTION_UP or ACTION_CANCEL.
     */
    private boolean m_bIgnoreTouchEvent = false;

    public AnswerRejectSliderZon(Context aContext)
    {
        this(aContext, null, 0);
    }

    public AnswerRejectSliderZon(Context aContext, AttributeSet aAttributeSet)
    {
        this(aContext, aAttributeSet, 0);
    }

    public AnswerRejectSliderZon(Context aContext, AttributeSet aAttributeSet, int naDefStyle)
    {
        super(aContext, aAttributeSet, naDefStyle);
        m_context = aContext;
        setBackgroundColor(Color.TRANSPARENT);
        // Preparation: load once to use many times
        m_GreenIcon  = m_context.getResources().getDrawable(green_icon_normal); 
        m_GreenIcon.setDither(true);
        m_RedIcon   = m_context.getResources().getDrawable(red_icon_normal);
        m_RedIcon.setDither(true);
        m_LeftArrow  = m_context.getResources().getDrawable(left_arrow);
        m_LeftArrow.setAlpha(max_alpha);
        m_RightArrow = m_context.getResources().getDrawable(right_arrow);
        m_RightArrow.setAlpha(max_alpha);
        
        m_LeftNoArrow = m_context.getResources().getDrawable(R.drawable.white_pixel);
        m_LeftNoArrow.setAlpha(max_alpha);
        
        m_RightNoArrow = m_context.getResources().getDrawable(R.drawable.white_pixel);
        m_RightNoArrow.setAlpha(max_alpha);
    }
    
    public void setOnAnswerRejectListener(OnAnswerRejectListener aOnAnswerRejectListener)
    {
    	m_OnAnswerRejectListener = aOnAnswerRejectListener;				
    }
    
    /**
     * Draws the icons, arrows and gradients for the current drag state
     */
    @Override
    public void onDraw(Canvas aCanvas)
    {
        // Draw parent (and beyond)
        super.onDraw(aCanvas);
        
        // green is pressed
        if(m_bGreenDown)
        {
        	// Background strips and gradients are drawn first so the icons sit on top. The
        	// translate moves only the arrow and the answer icon; restore comes before the reject
        	// icon so it stays put.
        	m_RightNoArrow.draw(aCanvas);
        	getGradientLeft(m_dx).draw(aCanvas);
        	getGradientRight(0).draw(aCanvas);
        	

        	aCanvas.save();
            aCanvas.translate(m_dx, 0);
            
            m_LeftArrow.draw(aCanvas);
            m_GreenIcon.draw(aCanvas);      
            aCanvas.restore();
            m_RedIcon.draw(aCanvas);
        }
        
        // red is pressed
        else if(m_bRedDown)
        {
        	m_LeftNoArrow.draw(aCanvas);
        	getGradientLeft(0).draw(aCanvas);
        	getGradientRight(m_dx).draw(aCanvas);
        	
            m_GreenIcon.draw(aCanvas);
            aCanvas.save();
            aCanvas.translate(m_dx, 0);
            m_RightArrow.draw(aCanvas);        
            m_RedIcon.draw(aCanvas);  
            aCanvas.restore();
        }
        
        // NO button is pressed
        else 
        {
        	m_LeftNoArrow.draw(aCanvas);
        	m_RightNoArrow.draw(aCanvas);
        	getGradientLeft(0).draw(aCanvas);
        	getGradientRight(0).draw(aCanvas);
            m_RedIcon.draw(aCanvas);
            m_GreenIcon.draw(aCanvas);            
        }
    }
    
    // Called on touch
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent aMotionEvent)
    {
    	int naAction = aMotionEvent.getAction();
        switch(naAction)
        {
        case MotionEvent.ACTION_DOWN:
            int naX = (int)aMotionEvent.getX();
            // A touch left of the answer icon's right edge starts an answer drag, and one right of
            // the reject icon's left edge starts a reject drag. A touch between them starts
            // neither, so onDraw keeps the idle picture.
            if (naX < m_GreenIcon.getBounds().right)
            {
            	m_bGreenDown = true;
            	m_dx = 0;
            	m_down = naX;
            	invalidate();
            }
            else if (naX > m_RedIcon.getBounds().left)
            {
            	m_bRedDown = true;
            	m_dx = 0;
            	m_down = naX;
	            invalidate();
            }
            break;
            
		// Resets every drag field, including the once-per-gesture flag.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		    m_down = 0;
		    m_dx = 0;
		    m_bGreenDown = false;
		    m_bRedDown   = false;
		    m_bIgnoreTouchEvent = false;
		    invalidate();
		    break;

        case MotionEvent.ACTION_MOVE:        	
        	if (false == m_bIgnoreTouchEvent)
        	{
	            float nfX = aMotionEvent.getX();
	            // Offset from the down point: down at 40 and finger at 190 give m_dx = 150.
	            m_dx = (int)(nfX - m_down);
	            if(m_bGreenDown && m_dx > getMaxDrag())
	            {
	                m_dx = getMaxDrag();
	                m_bIgnoreTouchEvent = true;
	                m_OnAnswerRejectListener.onAnswer();
	            }
	            
	            // The reject drag moves left, so it is compared against the negated limit.
	            if(m_bRedDown && m_dx < 0 - getMaxDrag())
	            {
	                m_dx = 0 - getMaxDrag();
	                m_bIgnoreTouchEvent = true;
	                m_OnAnswerRejectListener.onReject();
	            }
	            invalidate();
        	}
            break;
        }
        // Every event is consumed so that MOVE and UP keep arriving for the gesture.
        return true;
    }
    
    // Maximum distance that an icon is allowed to be dragged
    private int getMaxDrag()
    {
        // Needs the bounds set in onSizeChanged. Example: width 480, answer icon 80 wide, left
        // arrow ending at 100 gives 480 - 80 - 100 = 300.
        return getWidth() - m_GreenIcon.getBounds().width() - m_LeftArrow.getBounds().right;
    }
    
    // Setting the bounds (Size and position) of the green icon
    private void setIconGreenBounds(int naW, int naH)
    { 
        Drawable d = m_GreenIcon;
        // Constrain to height (we do want to keep proportions)
        float nfRatio = (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight();
        // Fits the icon to the view height and keeps its aspect: intrinsic 100x50 at height 60
        // gives width 120.
        int naWT = (int)(naH * nfRatio);
        d.setBounds(0, 0, naWT, naH);
    }
    
    // Setting the bounds (Size and position) of the red icon
    private void setIconRedBounds(int naW, int naH)
    { 
        Drawable d = m_RedIcon;
        // Constrain to height (we do want to keep proportions)
        float nfRatio = (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight();
        int naWT = (int)(naH * nfRatio);
        d.setBounds(naW - naWT, 0, naW, naH);
    }
    
    private void setIconLeftArrow(int naW, int naH)
    {
        Drawable d = m_LeftArrow;
        float nfRatio = (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight();
        // The arrow is 70% of its aspect-scaled width and starts at the answer icon's centre.
        // Ratio 0.5 at height 60 gives 21.
        int naWT = (int)(naH * nfRatio * 0.7);
        d.setBounds(m_GreenIcon.getBounds().width() / 2, 0, (m_GreenIcon.getBounds().width() / 2) + naWT, naH);
    }
    
    private void setIconRightArrow(int naW, int naH)
    {
        Drawable d = m_RightArrow;
        float nfRatio = (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight();
        int naWT = (int)(naH * nfRatio * 0.7);
        d.setBounds(getWidth() - (m_GreenIcon.getBounds().width() / 2) - naWT, 0, getWidth() - (m_GreenIcon.getBounds().width() / 2), naH);
    }
    
    private void setNoArrowBounds(int naW, int naH)
    {
    	// left "no arrow" shape always starts at half between the left edge of the bar and the left edge of the answer button 
    	Rect bounds = m_GreenIcon.getBounds();
    	// With the answer icon's right edge at 80, the left strip spans 40..80 and the right strip
    	// spans W-80..W-40.
    	m_LeftNoArrow.setBounds(bounds.right / 2, 0, bounds.right, naH);
    	// right "no arrow" shape
    	m_RightNoArrow.setBounds(naW - bounds.right, 0, naW - (bounds.right / 2), naH);
    }
    
    // When the sizes of this view change then also set the sizes of the icons
    @Override
    protected void onSizeChanged(int naW, int naH, int naOldw, int naOldh)
    {
        super.onSizeChanged(naW, naH, naOldw, naOldh);
        // Answer icon bounds must be set first, because the arrows, the strips and getMaxDrag()
        // all read them.
        setIconGreenBounds(naW, naH);     
        setIconRedBounds(naW, naH);       
        setIconLeftArrow(naW, naH);
        setIconRightArrow(naW, naH);
        setNoArrowBounds(naW, naH);
    }
    
    /**
     * returns a gradient drawable to draw over the background
     * <br><b>Example:</b> <br>
     * <i>getGradientLeft(m_dx);</i>
     * 
     * @param dx horizontal offset of the gradient's right edge, so it follows the finger
     * @return a drawable with the gradient applied to it
     */
    private Drawable getGradientLeft(int dx){
    	// 1. get position where the gradient drawable should begin
    	Rect fullRect = new Rect(m_GreenIcon.getBounds());
    	// 2. adjust top-right (end) position for use after
    	fullRect.right = (fullRect.width()/2) + dx;
    	
    	// 3. set the actual shape of the "gradient"
    	Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { Color.argb(min_alpha, 255, 255, 255), Color.argb(max_alpha, 255, 255, 255) });
    	drawable.setDither(true);
    	
    	// 4. apply local rectangle as drawable bounds and return to sender
    	drawable.setBounds(fullRect);
    	return drawable;
    }
    
    /**
     * returns a gradient drawable to draw over the background
     * <br><b>Example:</b> <br>
     * <i>getGradientRight(m_dx);</i>
     * 
     * @param dx horizontal offset of the gradient's left edge, so it follows the finger
     * @return a drawable with the gradient applied to it
     */
    private Drawable getGradientRight(int dx) 
    {
    	// 1. get position where the gradient should begin
    	Rect fullRect = new Rect(m_RedIcon.getBounds());
    	// 2. adjust left position for use after
    	fullRect.left = getWidth() - fullRect.width()/2 + dx;
    	
    	// 3. set the shape of the gradient
    	Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[] { Color.argb(min_alpha, 255, 255, 255), Color.argb(max_alpha, 255, 255, 255) });
    	drawable.setDither(true);
    	
    	// 4. apply local rectangle as drawable bounds and return to sender
    	drawable.setBounds(fullRect);
    	return drawable;
    }
}
