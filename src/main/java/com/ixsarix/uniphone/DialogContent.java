package com.ixsarix.uniphone;

import android.content.Context;
import android.content.DialogInterface;

/**
 * What UiUtilities.popUpDialog shows: a message with, when set, a neutral button that closes
 * the dialog. No icon, title or other buttons are used.
 */
public class DialogContent
{
	private Context m_Context;
	private CharSequence m_sMessage = null;
	private boolean m_bNeutralButton = false;

	public DialogContent(Context aContext)
	{
		m_Context = aContext;
	}

	public Context getContext()
	{
		return m_Context;
	}

	/**
	 * @return -1, no icon
	 */
	public int getIconId()
	{
		return -1;
	}

	/**
	 * @return null, no title
	 */
	public CharSequence getTitle()
	{
		return null;
	}

	public CharSequence getMessage()
	{
		return m_sMessage;
	}

	public void setMessage(String saMessage)
	{
		m_sMessage = saMessage;
	}

	public boolean isNeutralButton()
	{
		return m_bNeutralButton;
	}

	public void setNeutralButton(boolean baNeutralButton)
	{
		m_bNeutralButton = baNeutralButton;
	}

	/**
	 * @return null, the button just closes the dialog
	 */
	public DialogInterface.OnClickListener getNeutralButtonListener()
	{
		return null;
	}

	public boolean isNegativeButton()
	{
		return false;
	}

	public DialogInterface.OnClickListener getNegativeButtonListener()
	{
		return null;
	}

	public boolean isPositiveButton()
	{
		return false;
	}

	public DialogInterface.OnClickListener getPositiveButtonListener()
	{
		return null;
	}
}
