/*
 * Draws an answer/reject slider whose two icons are scaled to the view height and pinned to the
 * left and right edges. Touching an icon swaps in its selected image, which follows the finger
 * horizontally while an extender image fills the gap back to that view edge. Dragging past
 * getMaxDrag clamps the icon, calls the listener once and ignores further moves. Lifting or
 * cancelling always snaps both icons home and re-arms the listener. onSizeChanged lays out the
 * normal icons before the selected ones, because the selected bounds are derived from the normal
 * icons' widths.
 */
package com.ixsarix.uniphone.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixsarix.uniphone.R;

public class AnswerRejectSliderT2 extends View implements IAnswerRejectSlider
{
    private final Context m_context;
    private OnAnswerRejectListener m_OnAnswerRejectListener;

    private static final int res_left_normal = R.drawable.slider_accept;
    private static final int res_right_normal = R.drawable.slider_reject;
    private static final int res_left_selected = R.drawable.slider_accept_selected;
    private static final int res_right_selected = R.drawable.slider_reject_selected;
    private static final int res_left_extender = R.drawable.slider_accept_extender;
    private static final int res_right_extender = R.drawable.slider_reject_extender;

    private final Drawable m_LeftNormal;
    private final Drawable m_RightNormal;
    private final Drawable m_LeftSelected;
    private final Drawable m_RightSelected;

    private final Drawable m_LeftExtender;
    private final Drawable m_RightExtender;

    /**
     * m_dx is the dragged selected icon's horizontal offset from its laid-out position; m_down is
     * the X of the touch that started the drag.
     */
    private int m_dx = 0;
    private int m_down = 0;
    private boolean m_bLeftDown = false;
    private boolean m_bRightDown = false;
    /**
     * Set once a drag hits its limit and the listener has been called, so later moves neither move
     * the icon nor call the listener again.
     */
    private boolean m_bIgnoreTouchEvent = false;

    public AnswerRejectSliderT2(final Context aContext, final AttributeSet aAttributeSet, final int naDefStyle)
    {
        super(aContext, aAttributeSet, naDefStyle);
        m_context = aContext;
        setBackgroundColor(Color.TRANSPARENT);

        m_LeftNormal = m_context.getResources().getDrawable(res_left_normal);
        m_RightNormal = m_context.getResources().getDrawable(res_right_normal);
        m_LeftSelected = m_context.getResources().getDrawable(res_left_selected);
        m_RightSelected = m_context.getResources().getDrawable(res_right_selected);

        m_LeftExtender = m_context.getResources().getDrawable(res_left_extender);
        m_RightExtender = m_context.getResources().getDrawable(res_right_extender);
    }

    public AnswerRejectSliderT2(final Context aContext)
    {
        this(aContext, null, 0);
    }

    public AnswerRejectSliderT2(final Context aContext, final AttributeSet aAttributeSet)
    {
        this(aContext, aAttributeSet, 0);
    }

    @Override
    public void setOnAnswerRejectListener(final OnAnswerRejectListener aListener)
    {
        m_OnAnswerRejectListener = aListener;
    }

    @Override
    public void onDraw(Canvas aCanvas)
    {
        super.onDraw(aCanvas);

        if (m_bLeftDown)
        {
            // The extender is drawn first so the selected icon appears on top of it.
            drawExtender(aCanvas, true);

            // Draw selected drawable only once and on the right place.
            aCanvas.save();
            aCanvas.translate(m_dx, 0);
            m_LeftSelected.draw(aCanvas);
            aCanvas.restore();
            m_RightNormal.draw(aCanvas);

        } else if (m_bRightDown)
        {
            drawExtender(aCanvas, false);

            m_LeftNormal.draw(aCanvas);
            // Draw selected drawable only once and on the right place.
            aCanvas.save();
            aCanvas.translate(m_dx, 0);
            m_RightSelected.draw(aCanvas);
            aCanvas.restore();

        } else
        {
            m_RightNormal.draw(aCanvas);
            m_LeftNormal.draw(aCanvas);
        }
    }

    private void drawExtender(Canvas aCanvas, boolean left)
    {
        if (left)
        {
            // Width from the view's left edge to the selected icon's current left edge; nothing is
            // drawn until that edge has moved right of x=0.
            int extendersize = m_dx + m_LeftSelected.getBounds().left;
            if (extendersize > 0)
            {
                m_LeftExtender.setBounds(0, 0, extendersize, getHeight());
                m_LeftExtender.draw(aCanvas);
            }

        } else
        {
            // Mirror for the right side: the translated right edge is the selected icon's right
            // plus m_dx, and the extender covers from there to the view's right edge.
            int extendersize = -m_dx - m_RightSelected.getBounds().right + getWidth();
            if (extendersize > 0)
            {
                m_RightExtender.setBounds(getWidth()-extendersize, 0, getWidth(), getHeight());
                m_RightExtender.draw(aCanvas);
            }

        }
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent aMotionEvent)
    {
        final int action = aMotionEvent.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:

                final int x = (int)aMotionEvent.getX();
                // Only touches starting on a normal icon begin a drag; m_dx is zeroed so the
                // selected image starts at its laid-out position.
                if (x < m_LeftNormal.getBounds().right)
                {
                    m_bLeftDown = true;
                    m_dx = 0;
                    m_down = x;
                    invalidate();
                } else if (x > m_RightNormal.getBounds().left)
                {
                    m_bRightDown = true;
                    m_dx = 0;
                    m_down = x;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel clears everything, including the ignore flag, which re-arms
                // the listener for the next gesture.
                m_down = 0;
                m_dx = 0;
                m_bLeftDown = false;
                m_bRightDown = false;
                m_bIgnoreTouchEvent = false;
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                if (!m_bIgnoreTouchEvent)
                {
                    float ex = aMotionEvent.getX();
                    // The offset is recomputed from the touch-down point on each move, not
                    // accumulated.
                    m_dx = (int)(ex - m_down);

                    // Example with w=1000 and icons 150 px wide: getMaxDrag is 700, so dragging
                    // the left icon beyond 700 px pins it there, reports an answer and sets the
                    // ignore flag.
                    if (m_bLeftDown && m_dx > getMaxDrag())
                    {
                        m_dx = getMaxDrag();
                        m_bIgnoreTouchEvent = true;
                        m_OnAnswerRejectListener.onAnswer();
                    }

                    if (m_bRightDown && m_dx < -getMaxDrag())
                    {
                        m_dx = -getMaxDrag();
                        m_bIgnoreTouchEvent = true;
                        m_OnAnswerRejectListener.onReject();
                    }

                    invalidate();
                }
                break;
        }
        return true;
    }

    private int getMaxDrag()
    {
        // The left selected icon's right edge equals the left normal icon's width, so this is the
        // view width minus two left-icon widths, the offset that brings the left icon to where a
        // same-width right icon begins; the right side uses the same value.
        return getWidth() - m_LeftNormal.getBounds().width() - m_LeftSelected.getBounds().right;
    }

    private void setIconLeftBounds(int w, int h)
    {
        Drawable d = m_LeftNormal;
        // Width keeps the drawable's intrinsic aspect ratio at full view height; a 200x100 image
        // in a 150 px tall view gets width 300.
        float f = (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight();
        int iw = (int)(h * f);
        d.setBounds(0, 0, iw, h);
    }

    private void setIconRightBounds(int w, int h)
    {
        Drawable d = m_RightNormal;
        float f = (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight();
        int iw = (int)(h * f);
        d.setBounds(w - iw, 0, w, h);
    }

    private void setIconLeftSelected(int w, int h)
    {
        Drawable d = m_LeftSelected;
        float f = (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight();
        int iw = (int)(h * f);
        int nw = m_LeftNormal.getBounds().width();
        // The selected image is right-aligned with the normal left icon, so a selected image wider
        // than it reaches left of x=0.
        d.setBounds(nw - iw, 0, nw, h);
    }

    private void setIconRightSelected(int w, int h)
    {
        Drawable d = m_RightSelected;
        float f = (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight();
        int iw = (int)(h * f);
        int nw = m_RightNormal.getBounds().width();
        // The selected image is left-aligned with the normal right icon's left edge.
        d.setBounds(w - nw, 0, w - nw + iw, h);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The normal icons are laid out first because the selected bounds and getMaxDrag read
        // their widths.
        setIconLeftBounds(w, h);
        setIconRightBounds(w, h);
        setIconLeftSelected(w, h);
        setIconRightSelected(w, h);
    }
}
