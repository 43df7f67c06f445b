package com.ixsarix.uniphone;

import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * What NotificationUtilities.showNotification shows: id, icon, title, message and intent; no custom
 * view, flags or number (their getters answer null and 0).
 */
public class NotificationContent
{
	private Context m_Context;
	private int m_nNotificationId;
	private int m_nIconId;
	private CharSequence m_sTitle;
	private CharSequence m_sMessage;
	private PendingIntent m_Intent;

	public NotificationContent(Context aContext, int naNotificationId, int naIconId, CharSequence saTitle,
			CharSequence saMessage, PendingIntent aIntent)
	{
		m_Context = aContext;
		m_nNotificationId = naNotificationId;
		m_nIconId = naIconId;
		m_sTitle = saTitle;
		m_sMessage = saMessage;
		m_Intent = aIntent;
	}

	public Context getApplicationContext()
	{
		return m_Context.getApplicationContext();
	}

	public int getNotificationId()
	{
		return m_nNotificationId;
	}

	public int getIconId()
	{
		return m_nIconId;
	}

	public CharSequence getTitle()
	{
		return m_sTitle;
	}

	public CharSequence getStatusBarMessage()
	{
		return m_sMessage;
	}

	public CharSequence getExtendViewMessage()
	{
		return m_sMessage;
	}

	public PendingIntent getIntent()
	{
		return m_Intent;
	}

	/**
	 * @return -1, meaning the time it is shown
	 */
	public long getWhen()
	{
		return -1;
	}

	/**
	 * @return the custom view, or null for a standard notification
	 */
	public RemoteViews getRemoteView()
	{
		return null;
	}

	/**
	 * @return the Notification flags, 0 to keep the builder's
	 */
	public int getFlag()
	{
		return 0;
	}

	public int getNumber()
	{
		return 0;
	}
}
