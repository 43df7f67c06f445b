/*
 * Draws an answer/reject slider with an answer icon at the left edge, a reject icon at the right
 * edge, and three arrows between them pointing inward from each side. Dragging an icon toward the
 * centre moves its focused copy and hides the arrows it has passed. A decision is made either by
 * passing m_halfWidth during a move or by releasing more than a quarter of the view height past
 * the touch-down point. Then the icon snaps to the centre, two circles are tinted and started, and
 * the listener is notified once. m_call_state holds the decision, and onDraw keeps redrawing the
 * centre area until clearAnimation resets it; touch handling and drawing both rely on the
 * rectangles that onSizeChanged computes.
 */
package com.ixsarix.uniphone.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixsarix.uniphone.R;

public class AnswerRejectSliderNos extends View implements IAnswerRejectSlider
{
    private final Context m_context;
    private OnAnswerRejectListener m_OnAnswerRejectListener;
    private Rect m_dirtyRect;

    private static final int green_icon_normal = R.drawable.answerslider_answer;
    private static final int red_icon_normal = R.drawable.answerslider_reject;
    private static final int green_icon_onfocus = R.drawable.answerslider_answer_onfocus;
    private static final int red_icon_onfocus = R.drawable.answerslider_reject_onfocus;

    /**
     * The normal icons stay at their home squares; the _onfocus copies are the ones a drag moves
     * and the ones centred after a decision.
     */
    private Drawable m_GreenIcon;
    private Drawable m_GreenIcon_onfocus;
    private Drawable m_RedIcon;
    private Drawable m_RedIcon_onfocus;
    private Drawable m_GreenArrow;
    /**
     * Three arrow slots per side, filled by SetArrows; a single arrow drawable is re-bounded to
     * each slot in turn when drawn.
     */
    private Rect[] m_GreenArrows;
    private int m_Green;
    /**
     * m_Circle fills m_Bounds and m_Circle2 a smaller centred square; both take the decision's
     * colour and are drawn only while m_call_state is non-zero.
     */
    private AnimatedScaleDrawable m_Circle;
    private AnimatedScaleDrawable m_Circle2;
    private Drawable m_RedArrow;
    private Rect[] m_RedArrows;
    private int m_Red;

    /**
     * X of the ACTION_DOWN that began the current drag; move and release distances are measured
     * from it.
     */
    private int m_origin_X;
    private boolean m_bGreenDown = false;
    private boolean m_bRedDown = false;
    /**
     * m_bounds is the icon-sized square at the centre where the focused icon lands after a
     * decision; m_Bounds is the wider centre area, two icons wide and full height, that holds the
     * circles and is the region invalidated while they show.
     */
    private Rect m_bounds;
    private Rect m_Bounds;

    private int m_width;
    private int m_iconSize;
    /**
     * Distance from an icon's home position to the centre slot; reaching it during a move commits
     * the drag.
     */
    private int m_halfWidth;
    private int m_arrowWidth;
    private int m_arrowTop;
    private int m_arrowBottom;
    private int m_iconTop;
    private int m_iconBottom;

    /**
     * 0 while undecided, 1 after answering, -1 after rejecting; the listener is called only from
     * state 0, so each decision is reported once until clearAnimation sets it back to 0.
     */
    private int m_call_state = 0;

    public AnswerRejectSliderNos(final Context aContext, final AttributeSet aAttributeSet, final int naDefStyle)
    {
        super(aContext, aAttributeSet, naDefStyle);
        m_context = aContext;
        final Resources res = m_context.getResources();
        m_dirtyRect = new Rect();
        setBackgroundColor(Color.TRANSPARENT);

        m_GreenIcon = res.getDrawable(green_icon_normal);
        m_GreenIcon.setDither(true);
        m_GreenIcon_onfocus = res.getDrawable(green_icon_onfocus);
        m_GreenIcon_onfocus.setDither(true);

        m_GreenArrow = res.getDrawable(R.drawable.answer_arrow);
        m_GreenArrow.setDither(true);
        m_GreenArrows = new Rect[3];
        m_Green = res.getColor(R.color.Answer_Accept);

        final Drawable circle = res.getDrawable(R.drawable.answer_circle);
        m_Circle = new AnimatedScaleDrawable(circle);
        m_Circle.setFromScale(0.5f);
        m_Circle.setToScale(1.0f);
        m_Circle.setDuration(200);
        m_Circle.setDither(true);

        // second, slower ring animated from the same circle resource
        m_Circle2 = new AnimatedScaleDrawable(circle);
        m_Circle2.setFromScale(0.5f);
        m_Circle2.setToScale(1.0f);
        m_Circle2.setDuration(500);
        m_Circle2.setDither(true);
        m_Circle2.setVisible(false, false);

        m_RedIcon = m_context.getResources().getDrawable(red_icon_normal);
        m_RedIcon.setDither(true);
        m_RedIcon_onfocus = m_context.getResources().getDrawable(red_icon_onfocus);
        m_RedIcon_onfocus.setDither(true);

        m_RedArrow = res.getDrawable(R.drawable.reject_arrow);
        m_RedArrow.setDither(true);
        m_RedArrows = new Rect[3];
        m_Red = res.getColor(R.color.Answer_Reject);
    }

    public AnswerRejectSliderNos(final Context aContext)
    {
        this(aContext, null, 0);
    }

    public AnswerRejectSliderNos(final Context aContext, final AttributeSet aAttributeSet)
    {
        this(aContext, aAttributeSet, 0);
    }

    /**
     * Assigns a OnAnswerRejectListener object to listen to actions performed by the user.
     *
     * @param aListener the listener notified on answer or reject
     */
    @Override
    public void setOnAnswerRejectListener(final OnAnswerRejectListener aListener)
    {
        m_OnAnswerRejectListener = aListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent aMotionEvent)
    {
        final int action = aMotionEvent.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                m_origin_X = (int)aMotionEvent.getX();
                // Only a touch that starts on an icon begins a drag; a touch between the icons
                // sets neither flag, so later moves and the release change nothing.
                if (m_origin_X < m_GreenIcon.getBounds().right)
                {
                    m_bGreenDown = true;
                    invalidate();
                } else if (m_origin_X > m_RedIcon.getBounds().left)
                {
                    m_bRedDown = true;
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                final int x = (int)aMotionEvent.getX();
                final int xdf = x - m_origin_X;
                if (m_bGreenDown)
                {
                    // Positions left of the touch-down point are ignored, leaving the icon where
                    // it was last drawn.
                    if (xdf < 0) break;
                    // Example with w=1080, h=200: m_halfWidth is 490, so a 490 px rightward drag
                    // brings the icon's left edge to 490, the centre slot, and commits the answer.
                    if(xdf >= m_halfWidth) {
                        startGreenAnimation();
                        if (m_call_state == 0)
                        {
                            m_OnAnswerRejectListener.onAnswer();
                            m_call_state = 1;
                        }
                        invalidate(m_Bounds);
                    } else
                    {
                        // The focused icon follows the finger by xdf from its home at x=0.
                        m_GreenIcon_onfocus.setBounds(xdf, m_iconTop, m_iconSize + xdf, m_iconBottom);
                        invalidate();
                    }
                } else if (m_bRedDown)
                {
                    // Mirror of the answer branch: only leftward drags count, and passing
                    // -m_halfWidth commits the reject.
                    if(xdf > 0) break;
                    if(xdf < -m_halfWidth) {
                        startRedAnimation();
                        if (m_call_state == 0)
                        {
                            m_OnAnswerRejectListener.onReject();
                            m_call_state = -1;
                        }
                        invalidate(m_Bounds);
                    } else
                    {
                        m_RedIcon_onfocus.setBounds(m_width - m_iconSize + xdf, m_iconTop, m_width + xdf, m_iconBottom);
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                final int x2 = (int)aMotionEvent.getX();
                // A cancelled gesture counts as no drag, so it decides nothing and the icons go
                // back.
                final int xdf2 = action == MotionEvent.ACTION_CANCEL ? 0 : x2 - m_origin_X;
                // The release threshold is m_iconTop (h/4), much smaller than the move threshold;
                // with h=200, letting go more than 50 px right of the touch-down point answers.
                if (xdf2 > m_iconTop && m_bGreenDown)
                {
                    startGreenAnimation();
                    if (m_call_state == 0)
                    {
                        m_OnAnswerRejectListener.onAnswer();
                        m_call_state = 1;
                    }
                    invalidate(m_Bounds);
                }
                else if (xdf2 < -m_iconTop  && m_bRedDown)
                {
                    startRedAnimation();
                    if (m_call_state == 0)
                    {
                        m_OnAnswerRejectListener.onReject();
                        m_call_state = -1;
                    }
                    invalidate(m_Bounds);
                }
                else if (m_call_state == 0)
                {
                    m_GreenIcon_onfocus.setBounds(0, m_iconTop, m_iconSize, m_iconBottom);
                    m_RedIcon_onfocus.setBounds(m_width - m_iconSize, m_iconTop, m_width, m_iconBottom);
                    invalidate();
                }
                // The drag flags clear on every release or cancel. After a decision, onDraw keys
                // off m_call_state instead.
                m_bGreenDown = false;
                m_bRedDown = false;
                break;
        }
        return true;
    }

    @Override
    public void onDraw(Canvas aCanvas)
    {
        super.onDraw(aCanvas);
        // After a decision only the circles and the centred icon are drawn; the visibility flags
        // set by startGreenAnimation or startRedAnimation choose which icon.
        if (m_call_state != 0)
        {
            m_Circle.draw(aCanvas);
            m_Circle2.draw(aCanvas);

            if (m_GreenIcon_onfocus.isVisible())
                m_GreenIcon_onfocus.draw(aCanvas);
            else
                m_RedIcon_onfocus.draw(aCanvas);
            m_Circle.invalidateSelf();
            m_Circle2.invalidateSelf();
            // Requesting another draw of the centre area on every frame keeps the circles redrawn
            // continuously while a decision is shown.
            invalidate(m_Bounds);
        } else
        {
            // Undecided: while one side is dragged, only that side's arrows are drawn and its
            // focused icon replaces its normal one.
            if (m_bGreenDown)
            {
                DrawGreenArrows(aCanvas);
                m_GreenIcon_onfocus.draw(aCanvas);
                m_RedIcon.draw(aCanvas);
            } else if (m_bRedDown)
            {
                DrawRedArrows(aCanvas);
                m_RedIcon_onfocus.draw(aCanvas);
                m_GreenIcon.draw(aCanvas);
            } else
            {
                DrawArrows(aCanvas);
                m_RedIcon.draw(aCanvas);
                m_GreenIcon.draw(aCanvas);
            }
        }
    }

    private void DrawArrows(final Canvas aCanvas)
    {
        DrawGreenArrows(aCanvas);
        DrawRedArrows(aCanvas);
    }

    private void DrawGreenArrows(final Canvas aCanvas)
    {
        // An arrow stays visible only while its right edge is at or beyond the dragged icon's
        // right edge, so arrows vanish as the icon slides over them; with the icon at home all
        // three show.
        final Rect gp = m_GreenIcon_onfocus.getBounds();
        for (int i = 0; i < m_GreenArrows.length; ++i)
        {
            if (m_GreenArrows[i].right >= gp.right)
            {
                m_GreenArrow.setBounds(m_GreenArrows[i]);
                m_GreenArrow.draw(aCanvas);
            }
        }
    }

    private void DrawRedArrows(final Canvas aCanvas)
    {
        final Rect rp = m_RedIcon_onfocus.getBounds();
        for (int i = 0; i < m_RedArrows.length; ++i)
        {
            // Mirror test for the reject side: arrows whose left edge the icon's left edge has
            // moved past are skipped.
            if (m_RedArrows[i].left <= rp.left)
            {
                m_RedArrow.setBounds(m_RedArrows[i]);
                m_RedArrow.draw(aCanvas);
            }
        }
    }

    private void startGreenAnimation()
    {
        // The focused icon jumps to the centre square, and the visibility flags below tell onDraw
        // to show this icon rather than the reject one.
        m_GreenIcon_onfocus.setBounds(m_bounds);
        m_Circle.setColorFilter(m_Green, PorterDuff.Mode.SRC_ATOP);
        m_Circle2.setColorFilter(m_Green, PorterDuff.Mode.SRC_ATOP);
        m_Circle.start();
        m_Circle2.start();
        m_Circle2.setLevel(5000);
        m_GreenIcon_onfocus.setVisible(true, false);
        m_RedIcon_onfocus.setVisible(false, false);
    }

    private void startRedAnimation()
    {
        m_RedIcon_onfocus.setBounds(m_bounds);
        m_Circle.setColorFilter(m_Red, PorterDuff.Mode.SRC_ATOP);
        m_Circle2.setColorFilter(m_Red, PorterDuff.Mode.SRC_ATOP);
        m_Circle.start();
        m_Circle2.start();
        m_GreenIcon_onfocus.setVisible(false, false);
        m_RedIcon_onfocus.setVisible(true, false);
    }

    @Override
    public void clearAnimation() {
        // Returns the widget to the undecided state: circles stopped, focused icons back home, and
        // m_call_state 0 so the next drag can report again.
        super.clearAnimation();
        m_Circle.stop();
        m_Circle2.stop();

        m_GreenIcon_onfocus.setBounds(0, m_iconTop, m_iconSize, m_iconBottom);
        m_RedIcon_onfocus.setBounds(m_width - m_iconSize, m_iconTop, m_width, m_iconBottom);
        invalidate();

        m_call_state = 0;
    }

    private void SetArrows(final int Start, final int End, final int Height)
    {
        // The span between the icons is split into 18 units; each arrow is one unit wide with
        // two-unit gaps, green ones counted from Start and red ones mirrored from End. Example:
        // Start=100, End=980 gives m_arrowWidth 48 by integer division, so green arrows span
        // 148-196, 292-340 and 436-484.
        final int xdf = End - Start;
        m_arrowWidth = xdf / 18;
        final int halfHeight = Height / 2;
        // Arrows are centred vertically and Height/10 tall; with Height 200 they span y 90 to 110.
        final int arrowhalfHeight = Height / 20;
        m_arrowTop = halfHeight - arrowhalfHeight;
        m_arrowBottom = halfHeight + arrowhalfHeight;
        m_GreenArrows[0] = new Rect(m_arrowWidth + Start, m_arrowTop, m_arrowWidth * 2 + Start, m_arrowBottom);
        m_GreenArrows[1] = new Rect(m_arrowWidth * 4 + Start, m_arrowTop, m_arrowWidth * 5 + Start, m_arrowBottom);
        m_GreenArrows[2] = new Rect(m_arrowWidth * 7 + Start, m_arrowTop, m_arrowWidth * 8 + Start, m_arrowBottom);
        m_RedArrows[0] = new Rect(End - m_arrowWidth * 2, m_arrowTop, End - m_arrowWidth, m_arrowBottom);
        m_RedArrows[1] = new Rect(End - m_arrowWidth * 5, m_arrowTop, End - m_arrowWidth * 4, m_arrowBottom);
        m_RedArrows[2] = new Rect(End - m_arrowWidth * 8, m_arrowTop, End - m_arrowWidth * 7, m_arrowBottom);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        m_width = w;
        // Icons are squares half the view height, centred vertically between h/4 and 3h/4. Example
        // with w=1080, h=200: icon size 100, m_halfWidth 490, m_bounds (490,50,590,150), m_Bounds
        // (440,0,640,200).
        m_iconSize = h / 2;
        m_halfWidth = (w - m_iconSize) / 2;
        m_iconTop = h / 4;
        m_iconBottom = h - m_iconTop;
        m_GreenIcon.setBounds(0, m_iconTop, m_iconSize, m_iconBottom);
        m_GreenIcon_onfocus.setBounds(0, m_iconTop, m_iconSize, m_iconBottom);
        m_Bounds = new Rect(w / 2 - m_iconSize, 0, w / 2 + m_iconSize, h);
        m_bounds = new Rect(m_halfWidth, m_iconTop, m_halfWidth + m_iconSize, m_iconBottom);

        m_Circle.setBounds(m_Bounds);
        // The second circle is a centred square three quarters of the height; with the example
        // sizes it spans (465,25,615,175).
        m_Circle2.setBounds(w / 2 - h * 3 / 8, h / 8, w / 2 + h * 3 / 8, h * 7 / 8);
        m_RedIcon.setBounds(m_width - m_iconSize, m_iconTop, m_width, m_iconBottom);
        m_RedIcon_onfocus.setBounds(m_width - m_iconSize, m_iconTop, m_width, m_iconBottom);

        // Arrows fill the space between the right edge of the answer icon and the left edge of the
        // reject icon.
        SetArrows(m_iconSize, w - m_iconSize, h);
    }
}
