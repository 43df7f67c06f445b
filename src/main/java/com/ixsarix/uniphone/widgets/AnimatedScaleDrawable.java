package com.ixsarix.uniphone.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Wraps a drawable and, while started, draws it scaled about the centre of its bounds, growing from
 * the from-scale to the to-scale over the duration and then starting again, until stop(). The scale
 * is computed from the clock at each draw, so the host only has to keep redrawing. The level
 * (0..10000) shifts the phase by that fraction of a cycle, so two rings can run out of step.
 * Bounds, colour filter and alpha are kept here and applied to the wrapped drawable at each draw,
 * so several instances may wrap the same drawable.
 */
public class AnimatedScaleDrawable
	extends Drawable
	implements Animatable
{
	private static final int MAX_LEVEL = 10000;

	private final Drawable	m_Drawable;
	private float			m_fFromScale = 1.0f;
	private float			m_fToScale = 1.0f;
	private int				m_nDuration = 1000;
	private long			m_lStartTime = 0;
	private boolean			m_bRunning = false;
	private ColorFilter		m_ColorFilter = null;
	private int				m_nAlpha = 255;

	// ------------------------------------------------------------------------
	public AnimatedScaleDrawable(Drawable aDrawable)
	{
		m_Drawable = aDrawable;
	}

	public void setFromScale(float faScale)
	{
		m_fFromScale = faScale;
	}

	public void setToScale(float faScale)
	{
		m_fToScale = faScale;
	}

	/**
	 * Length of one cycle in milliseconds.
	 */
	public void setDuration(int naDuration)
	{
		m_nDuration = naDuration;
	}

	// ------------------------------------------------------------------------
	@Override
	public void start()
	{
		if (!m_bRunning)
		{
			m_bRunning = true;
			m_lStartTime = SystemClock.uptimeMillis();
			invalidateSelf();
		}
	}

	@Override
	public void stop()
	{
		m_bRunning = false;
		invalidateSelf();
	}

	@Override
	public boolean isRunning()
	{
		return m_bRunning;
	}

	// ------------------------------------------------------------------------
	/**
	 * Draws nothing while stopped.
	 */
	@Override
	public void draw(Canvas aCanvas)
	{
		if (!m_bRunning)
		{
			return;
		}

		// Elapsed time plus the level's share of a cycle, folded into one cycle.
		long lPhase = SystemClock.uptimeMillis() - m_lStartTime + (long) getLevel() * m_nDuration / MAX_LEVEL;
		float fFraction = (float) (lPhase % m_nDuration) / m_nDuration;
		float fScale = m_fFromScale + (m_fToScale - m_fFromScale) * fFraction;

		Rect bounds = getBounds();
		m_Drawable.setBounds(bounds);
		m_Drawable.setColorFilter(m_ColorFilter);
		m_Drawable.setAlpha(m_nAlpha);

		int nSaveCount = aCanvas.save();
		aCanvas.scale(fScale, fScale, bounds.exactCenterX(), bounds.exactCenterY());
		m_Drawable.draw(aCanvas);
		aCanvas.restoreToCount(nSaveCount);
	}

	@Override
	protected boolean onLevelChange(int naLevel)
	{
		// The phase shift shows at the next draw.
		invalidateSelf();
		return true;
	}

	@Override
	public void setDither(boolean baDither)
	{
		m_Drawable.setDither(baDither);
	}

	@Override
	public void setAlpha(int naAlpha)
	{
		m_nAlpha = naAlpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter aColorFilter)
	{
		m_ColorFilter = aColorFilter;
		invalidateSelf();
	}

	@Override
	public ColorFilter getColorFilter()
	{
		return m_ColorFilter;
	}

	@Override
	public int getOpacity()
	{
		return m_Drawable.getOpacity();
	}
}
