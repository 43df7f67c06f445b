/*
 * Static helpers that post and cancel the app's notifications through the system
 * NotificationManager. showNotification builds a Notification from a NotificationContent, either a
 * custom one around its remote view or a standard one from NotificationCompat.Builder. It then
 * applies the content's flags and number and posts it under the content's id.
 */
package com.ixsarix.uniphone;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * Util class for creating and removing Notifications in the UniPhone
 * application.
 * 
 */
public class NotificationUtilities
{
	private static final String LOG_TAG = "NotificationUtilities";

	/**
	 * Cancels all the notifications of the application.
	 * 
	 * @param aApplicationContext
	 *            reference to the application context.
	 */
	public static void cancelAllNotifications(Context aApplicationContext)
	{
		NotificationManager notificationManager = (NotificationManager) aApplicationContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancelAll();
	}

	/**
	 * Cancels a specific notification.
	 * 
	 * @param aApplicationContext
	 *            reference to the application context.
	 * @param naId
	 *            the id of the notification to remove.
	 */
	public static boolean cancelNotification(Context aApplicationContext,
			int naId)
	{
		// Nothing sets this to false, so the method returns true whether or not a notification
		// with that id existed.
		boolean bResult = true;

		NotificationManager notificationManager = (NotificationManager) aApplicationContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(naId);

		return bResult;
	}

	/**
	 * Show a notification.
	 * 
	 * @param aNotificationContent
	 *            see NotificationContent
	 */
	@SuppressWarnings("deprecation")
	public static Notification showNotification(NotificationContent aNotificationContent)
	{

		Notification notification;
		// A remote view selects the custom layout; without one the standard title, text and time
		// layout is built.
		if (aNotificationContent.getRemoteView() == null)
		{ // use normal
			// notification
			notification = createGeneralNotification(aNotificationContent);
		}
		else
		{ // use custom notification
			notification = createCustomNotification(aNotificationContent);
		}

		// A flag value of 0 keeps the flags the notification was built with, while any other value
		// replaces them entirely instead of being OR-ed in.
		if (aNotificationContent.getFlag() != 0)
		{
			notification.flags = aNotificationContent.getFlag();
		}

		// The count is always copied, even when it is 0.
		notification.number = aNotificationContent.getNumber();

		NotificationManager notificationManager = (NotificationManager) aNotificationContent.getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Posting with an id already on screen replaces that notification, so reusing an id
		// updates it instead of adding a second one.
		notificationManager.notify(aNotificationContent.getNotificationId(),notification);

		return notification;
	}

	private static Notification createCustomNotification(NotificationContent aNotificationContent)
	{
		UniPhoneLog.v(LOG_TAG, "Create custom notification");

		// The custom path sets only the view, icon and tap intent; no timestamp, title or text is
		// set here.
		Notification notification = new Notification();
		notification.contentView = aNotificationContent.getRemoteView();
		notification.icon = aNotificationContent.getIconId();
		notification.contentIntent = aNotificationContent.getIntent();
		return notification;

	}

	private static Notification createGeneralNotification(NotificationContent aNotificationContent)
	{
		UniPhoneLog.v(LOG_TAG, "Normal notific");

		long lWhen;
		// A when of -1 means "now" and is replaced by the current wall-clock time in milliseconds.
		if (aNotificationContent.getWhen() == -1)
		{
			lWhen = System.currentTimeMillis();
		}
		else
		{
			lWhen = aNotificationContent.getWhen();

		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(aNotificationContent.getApplicationContext());

		mBuilder.setSmallIcon(aNotificationContent.getIconId());
		mBuilder.setContentTitle(aNotificationContent.getTitle());
		mBuilder.setContentText(aNotificationContent.getStatusBarMessage());
		mBuilder.setWhen(lWhen);
		// The sub text and the tap action are both added only when an intent is present, so
		// content without an intent shows no extended message.
		if (aNotificationContent.getIntent() != null)
		{
			mBuilder.setSubText(aNotificationContent.getExtendViewMessage());
			mBuilder.setContentIntent(aNotificationContent.getIntent());
		}

		return mBuilder.build();

	}
}
