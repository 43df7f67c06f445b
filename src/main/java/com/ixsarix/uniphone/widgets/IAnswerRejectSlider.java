/*
 * Declares the setter through which a slider receives its answer/reject listener.
 */
package com.ixsarix.uniphone.widgets;

public interface IAnswerRejectSlider
{
    public void setOnAnswerRejectListener(OnAnswerRejectListener aOnAnswerRejectListener);
}
