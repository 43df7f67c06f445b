package com.ixsarix.uniphone.headset;

import android.view.KeyEvent;

/**
 * What a headset button press does in the current call state (e.g. answer while ringing, end
 * the call while in a call). UniPhoneService holds the current one (setHeadsetCommand).
 */
public interface HeadsetCommand
{
	/**
	 * Returns true when the key event was handled.
	 */
	boolean executeCommand(KeyEvent aEvent);
}
