/*
 * An answer/reject control: a green icon rests at the left end and a red icon at the right end of
 * a shallow parabolic arc drawn as two rows of points, and dragging one icon along the arc onto
 * the other calls onAnswer or onReject on the listener. The geometry is computed on the first
 * onDraw, once the view's width is known. While an icon is held, a Handler runs per-indicator
 * Runnables that blink three indicator icons in staggered sequence. Release or cancel resets the
 * icons, removes every posted Runnable and dims the indicators. After a callback fires,
 * m_bIgnoreTouchEvent blocks further moves and redraws until the next up or cancel.
 */
package com.ixsarix.uniphone.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixsarix.uniphone.R;

public class AnswerRejectSlider extends View implements IAnswerRejectSlider
{

   /**
    * Indexes into the six per-indicator arrays: 0 to 2 are green and 3 to 5 are red, in the same
    * order as m_IndicatorIconIds.
    */
   private static final int RED_INDICATOR_3 = 5;
   private static final int RED_INDICATOR_2 = 4;
   private static final int RED_INDICATOR_1 = 3;
   private static final int GREEN_INDICATOR_3 = 2;
   private static final int GREEN_INDICATOR_2 = 1;
   private static final int GREEN_INDICATOR_1 = 0;
   private static final int INDICATOR_PAUSE = 1000;
   private static final int INDICATOR_LENGTH = 150;
   private static final int THIRD_INDICATOR_DELAY = 300;
   private static final int SECOND_INDICATOR_DELAY = 200;
   private static final int FIRST_INDICATOR_DELAY = 100;
   private static final int TOTAL_NUMBER_INDICATORS = 6;
   private static final int BRIGHT_ALPHA = 255;
   private static final int DARK_ALPHA = 100;
   /**
    * The fraction of an indicator's width at which the arc is sampled for its Y: a quarter for
    * green indicators and three quarters for red ones.
    */
   private static final float RED_INDICATOR_Y_FROM_X_FACTOR = 3f / 4f;
   private static final float GREEN_INDICATOR_Y_FROM_X_FACTOR = 1f / 4f;
   private static final int DOUBLE_FACTOR = 2;
   /**
    * ARGB arc colours at about half alpha; the arc is grey at rest and takes the colour of the
    * held icon.
    */
   private static final int ARC_RED = 0x7F7F0000;
   private static final int ARC_GREEN = 0x7F007F00;
   private static final int ARC_GREY = 0x7F7F7F7F;
   /**
    * Multiplied by screen density, this gives both the arc's vertical offset and its stroke width;
    * MAX_ARC scaled the same way is how far the arc rises from its centre to its ends.
    */
   private static final float ARC_WIDTH = 5f / 3f;
   private static final float MAX_ARC = 1f;
   private static final float HALF_OF_DIVISOR = 2f;

   private Drawable[] m_IndicatorIcons = new Drawable[TOTAL_NUMBER_INDICATORS];
   /**
    * Tracks which phase each indicator is in, so the next toggle picks the opposite alpha and
    * delay.
    */
   private boolean[] m_bIndicatorsIsBright = {false, false, false, false, false, false};

   private float[] m_IndicatorsPosX = new float[TOTAL_NUMBER_INDICATORS];
   private float[] m_IndicatorsPosY = new float[TOTAL_NUMBER_INDICATORS];

   /**
    * One Runnable is kept per indicator so that removeCallbacks can cancel it by identity.
    */
   private Runnable[] m_IndicatorTogglers = new Runnable[TOTAL_NUMBER_INDICATORS];


   private int[] m_IndicatorIconIds = {R.drawable.green_indicator1, R.drawable.green_indicator2,
            R.drawable.green_indicator3, R.drawable.red_indicator1, R.drawable.red_indicator2,
            R.drawable.red_indicator3};

   /**
    * Flattened x,y pairs for drawPoints, one pair per pixel column; the bottom row is the top row
    * shifted down by the green icon's height.
    */
   private float[] m_TopArcPoints;
   private float[] m_BottomArcPoints;

   private int m_nWidth = 0;
   private Paint m_Paint = null;
   /**
    * Width-dependent setup waits for the first draw, because getWidth is not meaningful before
    * layout.
    */
   private boolean m_bFirstDraw = true;

   private Handler m_Handler;
   private boolean m_bGreenDown = false;
   private boolean m_bRedDown = false;

   private Drawable m_GreenIcon;
   private float m_GreenPosX;
   private float m_GreenPosY;

   private Drawable m_RedIcon;
   private float m_RedPosX;
   private float m_RedPosY;

   /**
    * The coefficient a for which a*(w/2)^2 equals m_ScaledArcHeight, so the curve lies that much
    * lower at either end than at its centre.
    */
   private float m_ScalingFactor = 0;
   private boolean m_bIgnoreTouchEvent = false;
   private OnAnswerRejectListener m_OnAnswerRejectListener;
   private float m_ScaledArcHeight;
   private float m_ScaledArcWidth;


   public AnswerRejectSlider(Context aContext)
   {
      this(aContext, null);
   }

   public AnswerRejectSlider(Context aContext, AttributeSet aAttributeSet)
   {
      this(aContext, aAttributeSet, 0);
   }

   public AnswerRejectSlider(Context aContext, AttributeSet aAttributeSet, int naDefStyle)
   {
      super(aContext, aAttributeSet, naDefStyle);

      // A Handler created with no arguments is tied to the constructing thread's Looper, so the
      // toggles run on that thread.
      m_Handler = new Handler();
      m_GreenIcon = aContext.getResources().getDrawable(R.drawable.answer_reject_green);
      // Icons are bounded at the origin; drawing places them by translating the canvas.
      m_GreenIcon.setBounds(0, 0, m_GreenIcon.getIntrinsicWidth(), m_GreenIcon.getIntrinsicHeight());

      m_RedIcon = aContext.getResources().getDrawable(R.drawable.answer_reject_red);
      m_RedIcon.setBounds(0, 0, m_RedIcon.getIntrinsicWidth(), m_RedIcon.getIntrinsicHeight());

      m_ScaledArcHeight = MAX_ARC * aContext.getResources().getDisplayMetrics().density;
      m_ScaledArcWidth = ARC_WIDTH * aContext.getResources().getDisplayMetrics().density;

      // Each indicator starts dark and gets its own toggler.
      for (int indicator = 0; indicator < TOTAL_NUMBER_INDICATORS; indicator++)
      {
         initializeIndicatorIcon(aContext, indicator);
         m_IndicatorTogglers[indicator] = createIndicatorTogglerRunnable(indicator);
      }
   }

   @Override
   public void setOnAnswerRejectListener(OnAnswerRejectListener aListener)
   {
      m_OnAnswerRejectListener = aListener;
   }

   @Override
   public void invalidate()
   {
      // While a callback has fired, every redraw request is dropped, including those from the
      // blinking indicators, so the view stays frozen until onButtonUp.
      if (!m_bIgnoreTouchEvent)
      {
         super.invalidate();
      }
   }

   @Override
   public void onDraw(Canvas aCanvas)
   {
      super.onDraw(aCanvas);

      if (m_bFirstDraw)
      {
         onFirstDraw();
      }

      // While an icon is held, only that icon and its three indicators are drawn; the other icon
      // is hidden.
      if (m_bGreenDown)
      {
         onGreenButtonDown(aCanvas);
      }
      else if (m_bRedDown)
      {
         onRedButtonDown(aCanvas);
      }
      else
      {
         // The paint colour is set in every branch before the shared arc drawing below.
         m_Paint.setColor(ARC_GREY);

         aCanvas.save();
         aCanvas.translate(m_GreenPosX, m_GreenPosY);
         m_GreenIcon.draw(aCanvas);
         aCanvas.restore();

         aCanvas.save();
         aCanvas.translate(m_RedPosX, m_RedPosY);
         m_RedIcon.draw(aCanvas);
         aCanvas.restore();
      }

      aCanvas.drawPoints(m_TopArcPoints, m_Paint);
      aCanvas.drawPoints(m_BottomArcPoints, m_Paint);
   }

   @Override
   public boolean onTouchEvent(MotionEvent aMotionEvent)
   {
      float x;

      switch (aMotionEvent.getAction())
      {
         // A press counts only if it falls on an icon; otherwise no flag is set and later moves do
         // nothing.
         case MotionEvent.ACTION_DOWN:
            x = aMotionEvent.getX();
            onButtonDown(x);
            break;

         case MotionEvent.ACTION_MOVE:
            if (!m_bIgnoreTouchEvent)
            {
               x = aMotionEvent.getX();
               if (m_bGreenDown)
               {
                  onGreenButtonMove(x);
               }
               if (m_bRedDown)
               {
                  onRedButtonMove(x);
               }
            }
            break;

         case MotionEvent.ACTION_CANCEL:
         case MotionEvent.ACTION_UP:
            onButtonUp();
            break;

         default:
            break;
      }

      // Every event is consumed so that the view keeps receiving moves and the final up.
      return true;
   }

   private Runnable createIndicatorTogglerRunnable(final int naWhichIndicator)
   {
      return new Runnable()
      {
         public void run()
         {
            toggleIndicatorBrightness(naWhichIndicator);
         }
      };
   }

   /**
    * The save/restore pair keeps this translation from shifting anything drawn after it.
    */
   private void drawSweepIndicator(Canvas aCanvas, int naWhichIndicator)
   {
      aCanvas.save();

      aCanvas.translate(m_IndicatorsPosX[naWhichIndicator],
               m_IndicatorsPosY[naWhichIndicator]);
      m_IndicatorIcons[naWhichIndicator].draw(aCanvas);

      aCanvas.restore();
   }

   /**
    * Samples the arc at a point across the indicator rather than at its left edge.
    */
   private float getIndicatorYPosition(int naIndicator, float aFactor)
   {
      return getYFromX(m_IndicatorsPosX[naIndicator] + (m_IndicatorIcons[naIndicator]
               .getIntrinsicWidth() * aFactor));
   }

   /**
    * Y of the arc at aX: a parabola centred on the middle of the view.
    */
   private float getYFromX(float aX)
   {
      // Example with width 480 and density 2: arc height 2, width offset 3.33, factor 2/57600; x=0
      // gives 2+3.33=5.33, and x=240 gives 3.33.
      float fHalfOfData = halfOf(m_nWidth) - aX;

      return m_ScalingFactor * (fHalfOfData * fHalfOfData) + m_ScaledArcWidth;
   }

   private float halfOf(float aX)
   {
      return aX / HALF_OF_DIVISOR;
   }

   private void initializeIndicatorIcon(Context aContext, int naWhichIndicator)
   {
      m_IndicatorIcons[naWhichIndicator] = aContext.getResources().getDrawable(
               m_IndicatorIconIds[naWhichIndicator]);

      m_IndicatorIcons[naWhichIndicator]
               .setBounds(0, 0, m_IndicatorIcons[naWhichIndicator].getIntrinsicWidth(),
                        m_IndicatorIcons[naWhichIndicator].getIntrinsicHeight());

      m_IndicatorIcons[naWhichIndicator].setAlpha(DARK_ALPHA);
   }

   private void initializeIndicatorPositions()
   {

      // Width 480 with 40-pixel icons gives green indicators at 120, 280 and 440, and red ones at
      // 320, 160 and 0; integer division truncates width/4.
      m_IndicatorsPosX[GREEN_INDICATOR_1] = m_nWidth / 4;
      m_IndicatorsPosY[GREEN_INDICATOR_1] = getIndicatorYPosition(GREEN_INDICATOR_1,
               GREEN_INDICATOR_Y_FROM_X_FACTOR);


      m_IndicatorsPosX[GREEN_INDICATOR_3] = m_nWidth - m_IndicatorIcons[GREEN_INDICATOR_1]
               .getIntrinsicWidth();
      m_IndicatorsPosY[GREEN_INDICATOR_3] = getIndicatorYPosition(GREEN_INDICATOR_3,
               GREEN_INDICATOR_Y_FROM_X_FACTOR);


      m_IndicatorsPosX[GREEN_INDICATOR_2] = halfOf((m_IndicatorsPosX[GREEN_INDICATOR_3]
               + m_IndicatorsPosX[GREEN_INDICATOR_1]));
      m_IndicatorsPosY[GREEN_INDICATOR_2] = getIndicatorYPosition(GREEN_INDICATOR_2,
               GREEN_INDICATOR_Y_FROM_X_FACTOR);


      m_IndicatorsPosX[RED_INDICATOR_1] = m_nWidth - m_nWidth / 4
               - m_IndicatorIcons[RED_INDICATOR_1].getIntrinsicWidth();
      m_IndicatorsPosY[RED_INDICATOR_1] = getIndicatorYPosition(RED_INDICATOR_1,
               RED_INDICATOR_Y_FROM_X_FACTOR);

      m_IndicatorsPosX[RED_INDICATOR_3] = 0;
      m_IndicatorsPosY[RED_INDICATOR_3] = getIndicatorYPosition(RED_INDICATOR_3,
               RED_INDICATOR_Y_FROM_X_FACTOR);


      m_IndicatorsPosX[RED_INDICATOR_2] = halfOf(m_IndicatorsPosX[RED_INDICATOR_1]);
      m_IndicatorsPosY[RED_INDICATOR_2] = getIndicatorYPosition(RED_INDICATOR_2,
               RED_INDICATOR_Y_FROM_X_FACTOR);
   }

   /**
    * Both bounds are strict, so a point exactly on an edge is outside.
    */
   private boolean isWithinGreenButton(float aX)
   {
      boolean bReturn = false;
      int nLeftBoundary = (int) m_GreenPosX;
      int nRightBoundary = m_GreenIcon.getIntrinsicWidth();

      if (aX > nLeftBoundary && aX < nRightBoundary)
      {
         bReturn = true;
      }

      return bReturn;
   }

   private boolean isWithinRedButton(float aX)
   {
      boolean bReturn = false;
      int nLeftBoundary = (int) m_RedPosX;
      // The red span runs from the icon's left edge across its intrinsic width.
      int nRightBoundary = nLeftBoundary + m_RedIcon.getIntrinsicWidth();

      if (aX > nLeftBoundary && aX < nRightBoundary)
      {
         bReturn = true;
      }

      return bReturn;
   }

   /**
    * Stuff to do when first button pressed.
    */
   private void onButtonDown(float aX)
   {
      // Green is checked first, so a point inside both spans selects green.
      if (isWithinGreenButton(aX))
      {
         m_bGreenDown = true;
         m_Handler.post(m_StartIndicators);
      }

      else if (isWithinRedButton(aX))
      {
         m_bRedDown = true;
         m_Handler.post(m_StartIndicators);
      }
   }

   private void onButtonUp()
   {
      m_bGreenDown = false;
      m_bRedDown = false;

      // The rest positions here are the same as those set in onFirstDraw.
      m_GreenPosX = 0;
      m_GreenPosY = getYFromX(m_GreenPosX + halfOf(m_GreenIcon.getIntrinsicWidth()));

      m_RedPosX = m_nWidth - m_RedIcon.getIntrinsicWidth();
      m_RedPosY = getYFromX(m_RedPosX + halfOf(m_RedIcon.getIntrinsicWidth()));

      m_Handler.removeCallbacks(m_StartIndicators);

      // Removing the togglers stops their self-reposting; dimming and clearing the flags makes the
      // next press start from dark.
      for (int i = 0; i < TOTAL_NUMBER_INDICATORS; i++)
      {
         m_Handler.removeCallbacks(m_IndicatorTogglers[i]);
         m_IndicatorIcons[i].setAlpha(DARK_ALPHA);
         m_bIndicatorsIsBright[i] = false;
      }

      // The flag must be cleared before invalidate, or the overridden invalidate would drop this
      // redraw.
      m_bIgnoreTouchEvent = false;

      invalidate();
   }

   private void onFirstDraw()
   {
      m_nWidth = getWidth();
      // Example: width 480 and arc height 2 give 2 / (240*240) ≈ 3.47e-5.
      m_ScalingFactor = m_ScaledArcHeight / (halfOf(m_nWidth) * halfOf(m_nWidth));

      m_GreenPosX = 0;
      m_GreenPosY = getYFromX(m_GreenPosX + halfOf(m_GreenIcon.getIntrinsicWidth()));

      m_RedPosX = m_nWidth - m_RedIcon.getIntrinsicWidth();
      m_RedPosY = getYFromX(m_RedPosX + halfOf(m_RedIcon.getIntrinsicWidth()));

      // Two floats per pixel column, x then y.
      m_TopArcPoints = new float[m_nWidth * 2];
      m_BottomArcPoints = new float[m_nWidth * 2];

      for (int i = 0; i < m_nWidth; i++)
      {
         m_TopArcPoints[i * DOUBLE_FACTOR] = i;
         m_TopArcPoints[i * DOUBLE_FACTOR + 1] = getYFromX(i);
         m_BottomArcPoints[i * DOUBLE_FACTOR] = i;
         m_BottomArcPoints[i * DOUBLE_FACTOR + 1] = m_TopArcPoints[i * DOUBLE_FACTOR + 1]
                  + m_GreenIcon.getIntrinsicHeight();
      }

      m_Paint = new Paint();
      // The cast truncates before 0.5 is added, so a width of 3.33 gives a stroke of 3.5.
      m_Paint.setStrokeWidth((int) m_ScaledArcWidth + 0.5f);
      m_Paint.setStrokeCap(Paint.Cap.ROUND);
      m_Paint.setStyle(Paint.Style.STROKE);
      m_Paint.setAntiAlias(true);
      m_Paint.setColor(ARC_GREEN);

      // Must run after m_nWidth and m_ScalingFactor are set, because it calls getYFromX.
      initializeIndicatorPositions();

      m_bFirstDraw = false;
   }

   private void onGreenButtonDown(Canvas aCanvas)
   {

      drawSweepIndicator(aCanvas, GREEN_INDICATOR_1);
      drawSweepIndicator(aCanvas, GREEN_INDICATOR_2);
      drawSweepIndicator(aCanvas, GREEN_INDICATOR_3);

      aCanvas.save();

      m_Paint.setColor(ARC_GREEN);
      aCanvas.translate(m_GreenPosX, m_GreenPosY);
      m_GreenIcon.draw(aCanvas);

      aCanvas.restore();
   }

   /**
    * Centres the icon under the finger and keeps it on the arc.
    */
   private void onGreenButtonMove(float aX)
   {

      m_GreenPosX = aX - halfOf(m_GreenIcon.getIntrinsicWidth());
      m_GreenPosY = getYFromX(m_GreenPosX + halfOf(m_GreenIcon.getIntrinsicWidth()));

      // Fires when green's left edge enters the red icon's span; the flag set here stops later
      // moves, so this runs once per gesture.
      if (isWithinRedButton(m_GreenPosX))
      {
         m_bIgnoreTouchEvent = true;
         m_OnAnswerRejectListener.onAnswer();
      }

      invalidate();
   }

   private void onRedButtonDown(Canvas aCanvas)
   {

      drawSweepIndicator(aCanvas, RED_INDICATOR_1);
      drawSweepIndicator(aCanvas, RED_INDICATOR_2);
      drawSweepIndicator(aCanvas, RED_INDICATOR_3);

      aCanvas.save();

      m_Paint.setColor(ARC_RED);
      aCanvas.translate(m_RedPosX, m_RedPosY);
      m_RedIcon.draw(aCanvas);

      aCanvas.restore();
   }

   private void onRedButtonMove(float aX)
   {

      m_RedPosX = aX - halfOf(m_RedIcon.getIntrinsicWidth());
      m_RedPosY = getYFromX(m_RedPosX + halfOf(m_RedIcon.getIntrinsicWidth()));

      // Uses red's right edge, the side that approaches the green icon.
      if (isWithinGreenButton(m_RedPosX + m_RedIcon.getIntrinsicWidth()))
      {
         m_bIgnoreTouchEvent = true;
         m_OnAnswerRejectListener.onReject();
      }

      invalidate();
   }

   /**
    * Starts the three sweep indicators of the pressed button, staggered by
    * 100, 200 and 300 ms. Each one then keeps blinking on its own: bright for
    * 150 ms, dark for 1000 ms.
    */
   private final Runnable m_StartIndicators = new Runnable()
   {
      public void run()
      {
         // Re-checks which icon is held, since this runs after being posted.
         if (m_bGreenDown)
         {
            m_Handler.postDelayed(m_IndicatorTogglers[GREEN_INDICATOR_1],
                     FIRST_INDICATOR_DELAY);
            m_Handler.postDelayed(m_IndicatorTogglers[GREEN_INDICATOR_2],
                     SECOND_INDICATOR_DELAY);
            m_Handler.postDelayed(m_IndicatorTogglers[GREEN_INDICATOR_3],
                     THIRD_INDICATOR_DELAY);
         }
         else if (m_bRedDown)
         {
            m_Handler.postDelayed(m_IndicatorTogglers[RED_INDICATOR_1], FIRST_INDICATOR_DELAY);
            m_Handler
                     .postDelayed(m_IndicatorTogglers[RED_INDICATOR_2], SECOND_INDICATOR_DELAY);
            m_Handler.postDelayed(m_IndicatorTogglers[RED_INDICATOR_3], THIRD_INDICATOR_DELAY);
         }
      }
   };

   private void toggleIndicatorBrightness(int naWhichIndicator)
   {

      // Each call reposts itself with the opposite phase's delay, so blinking continues until
      // onButtonUp removes it.
      if (m_bIndicatorsIsBright[naWhichIndicator])
      {
         m_IndicatorIcons[naWhichIndicator].setAlpha(DARK_ALPHA);
         m_bIndicatorsIsBright[naWhichIndicator] = false;
         m_Handler.postDelayed(m_IndicatorTogglers[naWhichIndicator], INDICATOR_PAUSE);

         invalidate();
      }
      else
      {
         m_IndicatorIcons[naWhichIndicator].setAlpha(BRIGHT_ALPHA);
         m_bIndicatorsIsBright[naWhichIndicator] = true;
         m_Handler.postDelayed(m_IndicatorTogglers[naWhichIndicator], INDICATOR_LENGTH);

         invalidate();
      }
   }

}
