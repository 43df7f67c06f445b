package com.ixsarix.uniphone.jni;

import com.ixsarix.uniphone.phone.contacts.ContactsLookup;
import com.ixsarix.uniphone.wrappers.Contact;

/**
 * Looks up the contact for a phone number, for the UI and for the engine's caller names.
 */
public class Ccontacts
{
	/**
	 * Never returns null: an unknown number gives an empty Contact (name "", name type "").
	 */
	public static Contact getContact(String saNumber)
	{
		Contact contact = ContactsLookup.getContactFromPartialNumber(saNumber);
		if (contact == null)
		{
			contact = new Contact();
		}
		return contact;
	}
}
