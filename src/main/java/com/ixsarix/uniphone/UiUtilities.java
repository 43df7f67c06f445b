/*
 * Static helpers for the phone UI: fixed notification ids and text tokens, a hit test for touch
 * events, a call clock string, and builders for alert dialogs, toasts and contact pictures. The
 * two contact helpers tie into the contacts lookup: one opens a list of a contact's numbers and
 * sends the chosen one back to the view that asked, the other sets a contact's picture or a
 * default one.
 */
package com.ixsarix.uniphone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixsarix.uniphone.phone.IdleView;
import com.ixsarix.uniphone.phone.PickUpContactPhoneView;
import com.ixsarix.uniphone.phone.contacts.ContactsLookup;
import com.ixsarix.uniphone.wrappers.Contact;

import java.io.InputStream;
import java.util.Locale;

public class UiUtilities
{
	public static final int SIP_MESSAGE_NOTIFICATION_ID = 1;
	public static final int INCOMING_INVITE_NOTIFICATION_ID = 2;
	public static final int CALL_STATUS_NOTIFICATION_ID = 3;
	public static final int MISSED_CALLS_NOTIFICATION_ID = 4;
	public static final int CALL_ACTIVE_NOTIFICATION_ID = 5;
	public static final int REGISTRATION_ERROR_NOTIFICATION_ID = 6;

	private final static String LOG_TAG = "UiUtilities";

	private final static String CLOCK_FORMAT = "%s:%s:%s";
	private final static String CLOCK_FORMAT_NO_HOURS = "%s:%s";
	/**
	 * Escaped so that formatting it with NUMBER_OF_CLOCK_DIGITS gives "%02d", the zero-padded
	 * pattern used for each clock part.
	 */
	private final static String CLOCK_ENTITY_FORMAT = "%%0%dd";
	private final static int NO_HOURS = 0;
	private final static int NUMBER_OF_CLOCK_DIGITS = 2;
	private final static int SECONDS_IN_A_MINUTE = 60;
	private final static int SECONDS_IN_AN_HOUR = 3600;
	public final static int SECOND_IN_MILLSECONDS = 1000;
	public final static String LEFT_PARENTHESIS = "(";
	public final static String RIGHT_PARENTHESIS = ")";
	public final static String SLASH = "/";
	public final static String UNDERSCORE = "_";
	public final static String DASH = "-";
	public final static String COLON = ":";
	public final static String MINUS = "-";
	public final static String EQUALS = "=";
	public final static String LESS_THAN = "<";
	public final static String GREATER_THAN = ">";
	public final static String SPACE = " ";
	public final static String QUESTION_MARK = "?";
	public final static String NEWLINE = "\n";
	public final static String LINEFEED = "\n";

	public static boolean isMotionEventWithinView(MotionEvent event, View view)
	{
		boolean result = true;
		float x = event.getX();
		float y = event.getY();
		float viewWidth = view.getWidth();
		float viewHeight = view.getHeight();

		// The event's coordinates are compared with 0..width and 0..height; points exactly on an
		// edge count as inside.
		if((x < 0) || (x > viewWidth) || (y < 0) || (y > viewHeight))
		{
			result = false;
		}
		return result;
	}

	/**
	 * startTime must come from SystemClock.uptimeMillis, since the elapsed time is measured on
	 * that clock; the offset adds whole seconds. Example: 3,725,000 ms elapsed and offset 0 gives
	 * 3725 s, so seconds 05, minutes (3725 % 3600) / 60 = 02, hours 1, giving "01:02:05"; at 125 s
	 * hours is 0 and the result is "02:05".
	 */
	public static String getCallDuration(long startTime, int aOffsetDurationInSeconds)
	{
		long milliseconds = SystemClock.uptimeMillis() - startTime;
		milliseconds += aOffsetDurationInSeconds * SECOND_IN_MILLSECONDS;
		long totalSeconds = milliseconds / SECOND_IN_MILLSECONDS;
		String clockFormat = String.format(	Locale.getDefault(),
											CLOCK_ENTITY_FORMAT,
											NUMBER_OF_CLOCK_DIGITS);
		String seconds = String.format(clockFormat, totalSeconds % SECONDS_IN_A_MINUTE);
		String total = String.format(	clockFormat,
										(totalSeconds % SECONDS_IN_AN_HOUR) / SECONDS_IN_A_MINUTE);
		long hours = totalSeconds / SECONDS_IN_AN_HOUR;
		if(hours == NO_HOURS)
		{
			total = String.format(CLOCK_FORMAT_NO_HOURS, total, seconds);
		} else
		{
			// "%02d" is a minimum width, so hours of 100 or more still print in full.
			String sHours = String.format(clockFormat, hours);
			total = String.format(CLOCK_FORMAT, sHours, total, seconds);
		}

		return total;
	}

/**
 * Takes object DialogContent to create a dialog box with
 * the appropriate buttons, messages and titles.
 * 
 * @param aDialogContent the parameter that contains the
 * options to create the dialog box.
 */
	public static boolean popUpDialog(DialogContent aDialogContent)
	{
		boolean bResult = false;
		// Returns false and shows nothing only when the content has no context; otherwise the
		// dialog is shown and true is returned.
		if(aDialogContent.getContext() != null)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(aDialogContent.getContext());

			// An icon id of -1 means no icon.
			if(aDialogContent.getIconId() != -1)
			{
				builder.setIcon(aDialogContent.getIconId());
			}

			if(aDialogContent.getTitle() != null)
			{
				builder.setTitle(aDialogContent.getTitle());
			}

			if(aDialogContent.getMessage() != null)
			{
				builder.setMessage(aDialogContent.getMessage());
			}

			if(aDialogContent.isNegativeButton())
			{
				// Button labels come from fixed string resources; only the listeners come from the
				// content.
				builder.setNegativeButton(	R.string.dialog_negative_button,
											aDialogContent.getNegativeButtonListener());
			}

			if(aDialogContent.isNeutralButton())
			{
				builder.setNeutralButton(	R.string.dialog_neutral_button,
											aDialogContent.getNeutralButtonListener());
			}

			if(aDialogContent.isPositiveButton())
			{
				builder.setPositiveButton(	R.string.dialog_positive_button,
											aDialogContent.getPositiveButtonListener());
			}

			AlertDialog dialog = builder.create();
			dialog.show();
			bResult = true;
		}
		return bResult;
	}

/**
 * Creates a dialog box with a list of phone numbers of a contact.
 * 
 * @param aContact The contact that contains the numbers to be display 
 * through the list on the dialog box.
 * @param aContext The activity context.
 * @param aView The view that impose this dialogBox to the user for
 * selection processing.
 */
	public static void popUpMultiNumberSelectionDialog(	Contact aContact,
														Context aContext,
														PickUpContactPhoneView aView)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(aContext);

		String title = null;
		
		// The title is set only for an IdleView; any other view gets a dialog with no title.
		if(aView instanceof IdleView)
			title = aContext.getResources().getString(R.string.multiple_number_select_dialog_title_call_number);
		
		builder.setTitle(title);

		// The same array fills the list and is captured by the listener, so the clicked index
		// picks the number that was displayed.
		String[] numbers = aContact.getNumbers().toArray(	new String[aContact.getNumbers()
																			.size()]);
		builder.setItems(numbers, createDialogOnClickListener(aView, numbers));

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public static void popUpStringFromResources(Context aContext, int naResStringId)
	{
		if((aContext != null))
		{
			Toast.makeText(aContext, naResStringId, Toast.LENGTH_LONG).show();
		}
	}

	public static void setContactImage(Context aContext,
										ImageView aImageView,
										String saContactNumber)
	{
		boolean bFoundImage = false;

		// The contact is found from a partial number; with no match, or no picture stream, the
		// default picture is used.
		Contact contact = ContactsLookup.getContactFromPartialNumber(saContactNumber);

		if(contact != null)
		{
			InputStream inputStream = contact.getContactImageInputStream(aContext, true);

			if(inputStream != null)
			{
				// The stream is closed right after decoding; a failure to close is only logged.
				aImageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
				bFoundImage = true;
				try
				{
					inputStream.close();
				} catch(Exception e)
				{
					UniPhoneLog.e(LOG_TAG, e.toString());
				}
			}
		}

		if(!bFoundImage)
		{
			if(FeatureManager.isNosCustomized())
			{
				aImageView.setImageResource(R.drawable.default_contact_picture);
			} else
			{
				aImageView.setImageResource(R.drawable.default_contact_picture);
			}
		}
	}

	private static DialogInterface.OnClickListener createDialogOnClickListener(	final PickUpContactPhoneView aView,
																				final String[] saNumbers)
	{
		return new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// which is the index of the tapped list row in saNumbers.
				aView.handleSelectedNumber(saNumbers[which]);
			}
		};
	}
}
