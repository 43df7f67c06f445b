package com.ixsarix.uniphone.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The incoming call view's slider: a drag of the green button onto the red one answers, of the red
 * onto the green rejects, and the slider goes back to rest when the finger lifts.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerRejectSliderTest
{
	private final StringBuilder m_Decisions = new StringBuilder();

	private void drag(AnswerRejectSlider aSlider, float aFrom, float aTo)
	{
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 96, Bitmap.Config.ARGB_8888));
		aSlider.draw(canvas);
		aSlider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, aFrom, 40, 0));
		aSlider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (aFrom + aTo) / 2, 40, 0));
		aSlider.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, aTo, 40, 0));
		// the screen shows the decision until the finger lifts
		aSlider.draw(canvas);
		aSlider.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, aTo, 40, 0));
	}

	@Test
	public void answersRejectsAndRepaints()
	{
		AnswerRejectSlider slider = new AnswerRejectSlider(RuntimeEnvironment.getApplication());
		slider.setOnAnswerRejectListener(new OnAnswerRejectListener()
		{
			@Override
			public void onAnswer()
			{
				m_Decisions.append("answer ");
			}

			@Override
			public void onReject()
			{
				m_Decisions.append("reject ");
			}
		});
		slider.layout(0, 0, 320, 96);

		drag(slider, 10, 160);
		assertEquals("", m_Decisions.toString());
		drag(slider, 10, 310);
		assertTrue(slider.isDirty());
		drag(slider, 310, 10);
		assertTrue(slider.isDirty());
		assertEquals("answer reject ", m_Decisions.toString());
	}
}
