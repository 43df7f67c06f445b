package com.ixsarix.uniphone;

import android.view.KeyEvent;

/**
 * A view that takes the hardware key presses its hosting fragment hands on. Returning true
 * consumes the key.
 */
public interface HardKeyHandler
{
	public boolean handleHardKeyDown(int naKeyCode, KeyEvent aKeyEvent);
	public boolean handleHardKeyUp(int naKeyCode, KeyEvent aKeyEvent);
}
