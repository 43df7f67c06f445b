package com.ixsarix.uniphone.phone.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.wrappers.Contact;

/**
 * Finds the device contact behind a phone number, through the platform's phone lookup, which
 * matches numbers however they are formatted.
 */
public class ContactsLookup
{
	private static final String LOG_TAG = "ContactsLookup";

	/**
	 * The contact with a number matching saNumber, with its id, name and numbers, or null when no
	 * contact has it (or the device has no contacts provider).
	 */
	public static Contact getContactFromPartialNumber(String saNumber)
	{
		Context context = UniPhoneService.getInstance();
		Contact contact = null;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(saNumber)));
		Cursor cursor = context.getContentResolver().query(intent.getData(), new String[] { PhoneLookup._ID }, null, null, null);
		if (cursor != null)
		{
			if (cursor.getCount() > 0)
			{
				contact = new Contact(context, intent);
			}
			cursor.close();
		}
		UniPhoneLog.d(LOG_TAG, "getContactFromPartialNumber: " + saNumber + (contact == null ? " no contact" : " found"));
		return contact;
	}
}
