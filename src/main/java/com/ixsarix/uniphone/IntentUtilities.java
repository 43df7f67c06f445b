package com.ixsarix.uniphone;

import android.content.Intent;

/**
 * Intents handed to other apps.
 */
public class IntentUtilities
{
	/**
	 * @return an ACTION_SEND intent for e-mail apps; the caller adds subject and text
	 */
	public static Intent getSendEmailIntent()
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		return intent;
	}
}
