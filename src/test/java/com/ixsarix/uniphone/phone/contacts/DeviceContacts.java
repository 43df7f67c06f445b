package com.ixsarix.uniphone.phone.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.android.providers.contacts.ContactsProvider2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's contacts under Robolectric: registers the contacts provider stand-in for the contacts
 * authority, as a device has it, and stores contacts through it the way a contacts app does.
 */
public class DeviceContacts
{
	public static void registerContactsProvider()
	{
		Robolectric.setupContentProvider(ContactsProvider2.class, ContactsContract.AUTHORITY);
	}

	/**
	 * Stores a contact with an optional photo and its numbers, given as type and number pairs
	 * (Phone.TYPE_HOME, "0812345", ...); returns its id.
	 */
	public static long add(String saName, byte[] baPhoto, Object... aTypesAndNumbers)
	{
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		long nlId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues name = data(nlId, StructuredName.CONTENT_ITEM_TYPE);
		name.put(StructuredName.DISPLAY_NAME, saName);
		resolver.insert(ContactsContract.Data.CONTENT_URI, name);
		if (baPhoto != null)
		{
			ContentValues photo = data(nlId, Photo.CONTENT_ITEM_TYPE);
			photo.put(Photo.PHOTO, baPhoto);
			resolver.insert(ContactsContract.Data.CONTENT_URI, photo);
		}
		for (int i = 0; i + 1 < aTypesAndNumbers.length; i += 2)
		{
			ContentValues phone = data(nlId, Phone.CONTENT_ITEM_TYPE);
			phone.put(Phone.TYPE, (Integer) aTypesAndNumbers[i]);
			phone.put(Phone.NUMBER, (String) aTypesAndNumbers[i + 1]);
			resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
		}
		return nlId;
	}

	private static ContentValues data(long nlRawContactId, String saMimeType)
	{
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, nlRawContactId);
		values.put(ContactsContract.Data.MIMETYPE, saMimeType);
		return values;
	}
}
