package com.ixsarix.uniphone.widgets;

/**
 * Receives the decision made on an answer/reject slider (see IAnswerRejectSlider). The sliders call
 * it without a null check, so it must be set before the user can drag.
 */
public interface OnAnswerRejectListener
{
	/**
	 * The user dragged the answer icon far enough to answer the call.
	 */
	public void onAnswer();

	/**
	 * The user dragged the reject icon far enough to reject the call.
	 */
	public void onReject();
}
