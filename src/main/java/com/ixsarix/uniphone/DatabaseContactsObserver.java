package com.ixsarix.uniphone;

import android.content.ContentResolver;
import android.provider.ContactsContract;

/**
 * Observes the device contacts (ContactsContract.Contacts) from construction to uninitialize() and
 * tells the registered listeners when they change.
 */
public class DatabaseContactsObserver extends DatabaseCallLogObserver
{
	public DatabaseContactsObserver(ContentResolver aContentResolver)
	{
		super(aContentResolver, ContactsContract.Contacts.CONTENT_URI);
	}
}
