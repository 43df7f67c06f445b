/*
 * Answers the contacts URIs from a SQLite file of its own, with one row per contact and the phones
 * in a second table, where the platform provider keeps raw contacts, data rows and aggregated
 * contacts apart.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the device's contacts provider (authority com.android.contacts, ContactsContract), which a
 * device has and the Robolectric host has not. It keeps the contacts in its own SQLite store, contacts2.db,
 * one raw contact per contact, and serves the queries the app makes:
 * - contacts, contacts/#, contacts/lookup/key[/#] and contacts/filter/text (names with a word starting so);
 * - data/phones and data/phones/filter/text (name word or number starting so);
 * - phone_lookup/number (contacts with a number PhoneNumberUtils.compare finds equal);
 * - contacts/#/photo, the thumbnail (no display_photo files: readers fall back to the thumbnail).
 * Contacts are added as on a device: insert raw_contacts, then data rows of the name, phone or photo kinds;
 * deleting raw_contacts/# removes one.
 */
public class ContactsProvider2 extends ContentProvider
{
	private static final int CONTACTS = 1;
	private static final int CONTACT = 2;
	private static final int CONTACT_PHOTO = 3;
	private static final int CONTACTS_FILTER = 4;
	private static final int CONTACTS_LOOKUP = 5;
	private static final int PHONES = 6;
	private static final int PHONES_FILTER = 7;
	private static final int PHONE_LOOKUP = 8;
	private static final int RAW_CONTACTS = 9;
	private static final int DATA = 10;
	private static final int RAW_CONTACT = 11;

	private static final String PHONES_VIEW = "(SELECT p._id AS _id, p.contact_id AS contact_id, p.data1 AS data1, p.data2 AS data2,"
		+ " p.data3 AS data3, c.lookup AS lookup, c.display_name AS display_name, c.photo_id AS photo_id,"
		+ " c.in_visible_group AS in_visible_group, c.has_phone_number AS has_phone_number"
		+ " FROM phones p JOIN contacts c ON c._id = p.contact_id)";
	private static final String NAME_STARTS = "(display_name LIKE ? || '%' OR display_name LIKE '% ' || ? || '%')";

	private static final UriMatcher s_Matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		String sAuthority = ContactsContract.AUTHORITY;
		s_Matcher.addURI(sAuthority, "contacts", CONTACTS);
		s_Matcher.addURI(sAuthority, "contacts/#", CONTACT);
		s_Matcher.addURI(sAuthority, "contacts/#/photo", CONTACT_PHOTO);
		s_Matcher.addURI(sAuthority, "contacts/filter/*", CONTACTS_FILTER);
		s_Matcher.addURI(sAuthority, "contacts/lookup/*", CONTACTS_LOOKUP);
		s_Matcher.addURI(sAuthority, "contacts/lookup/*/#", CONTACTS_LOOKUP);
		s_Matcher.addURI(sAuthority, "data/phones", PHONES);
		s_Matcher.addURI(sAuthority, "data/phones/filter/*", PHONES_FILTER);
		s_Matcher.addURI(sAuthority, "phone_lookup/*", PHONE_LOOKUP);
		s_Matcher.addURI(sAuthority, "raw_contacts", RAW_CONTACTS);
		s_Matcher.addURI(sAuthority, "data", DATA);
		s_Matcher.addURI(sAuthority, "raw_contacts/#", RAW_CONTACT);
	}

	private SQLiteOpenHelper m_Store;

	@Override
	public boolean onCreate()
	{
		m_Store = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase aDb)
			{
				aDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, lookup TEXT, display_name TEXT,"
					+ " photo_id INTEGER NOT NULL DEFAULT 0, in_visible_group INTEGER NOT NULL DEFAULT 1,"
					+ " has_phone_number INTEGER NOT NULL DEFAULT 0, photo BLOB)");
				aDb.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, data1 TEXT,"
					+ " data2 INTEGER, data3 TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase aDb, int naOld, int naNew)
			{
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri aUri, String[] saProjection, String saSelection, String[] saSelectionArgs, String saSortOrder)
	{
		SQLiteDatabase db = m_Store.getReadableDatabase();
		String sTable = "contacts";
		String sWhere = null;
		List<String> args = new ArrayList<String>();
		String sLast = aUri.getLastPathSegment();
		switch (s_Matcher.match(aUri))
		{
			case CONTACTS:
				break;
			case CONTACT:
				sWhere = "_id = ?";
				args.add(sLast);
				break;
			case CONTACT_PHOTO:
				return db.query("contacts", new String[] { "photo AS " + Photo.PHOTO }, "_id = ?",
					new String[] { aUri.getPathSegments().get(1) }, null, null, null);
			case CONTACTS_FILTER:
				sWhere = NAME_STARTS;
				args.addAll(Arrays.asList(sLast, sLast));
				break;
			case CONTACTS_LOOKUP:
				sWhere = "lookup = ?";
				args.add(aUri.getPathSegments().get(2));
				break;
			case PHONES:
				sTable = PHONES_VIEW;
				break;
			case PHONES_FILTER:
				sTable = PHONES_VIEW;
				sWhere = "(" + NAME_STARTS + " OR data1 LIKE ? || '%')";
				args.addAll(Arrays.asList(sLast, sLast, sLast));
				break;
			case PHONE_LOOKUP:
				sWhere = "_id IN (" + matchingContactIds(db, sLast, args) + ")";
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + aUri);
		}
		if (saSelection != null)
		{
			sWhere = (sWhere == null ? "" : sWhere + " AND ") + "(" + saSelection + ")";
			if (saSelectionArgs != null)
			{
				args.addAll(Arrays.asList(saSelectionArgs));
			}
		}
		Cursor cursor = db.query(sTable, saProjection, sWhere, args.toArray(new String[0]), null, null, saSortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), ContactsContract.AUTHORITY_URI);
		return cursor;
	}

	/**
	 * Placeholders for the contacts with a number matching saNumber, their ids added to aArgs.
	 */
	private static String matchingContactIds(SQLiteDatabase aDb, String saNumber, List<String> aArgs)
	{
		StringBuilder placeholders = new StringBuilder("NULL");
		Cursor cursor = aDb.rawQuery("SELECT contact_id, data1 FROM phones", null);
		while (cursor.moveToNext())
		{
			if (PhoneNumberUtils.compare(cursor.getString(1), saNumber))
			{
				placeholders.append(", ?");
				aArgs.add(cursor.getString(0));
			}
		}
		cursor.close();
		return placeholders.toString();
	}

	@Override
	public Uri insert(Uri aUri, ContentValues aValues)
	{
		SQLiteDatabase db = m_Store.getWritableDatabase();
		long nlId;
		if (s_Matcher.match(aUri) == RAW_CONTACTS)
		{
			// The values passed with a new raw contact, such as its account, are ignored here,
			// whereas the platform provider stores them.
			nlId = db.insert("contacts", "lookup", new ContentValues());
			db.execSQL("UPDATE contacts SET lookup = ? WHERE _id = ?", new Object[] { "r" + nlId, nlId });
		}
		else if (s_Matcher.match(aUri) == DATA)
		{
			String sContactId = aValues.getAsString(ContactsContract.Data.RAW_CONTACT_ID);
			String sMimeType = aValues.getAsString(ContactsContract.Data.MIMETYPE);
			ContentValues values = new ContentValues();
			nlId = Long.parseLong(sContactId);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(sMimeType))
			{
				values.put("display_name", aValues.getAsString(StructuredName.DISPLAY_NAME));
			}
			else if (Photo.CONTENT_ITEM_TYPE.equals(sMimeType))
			{
				values.put("photo", aValues.getAsByteArray(Photo.PHOTO));
				values.put("photo_id", nlId);
			}
			else if (Phone.CONTENT_ITEM_TYPE.equals(sMimeType))
			{
				ContentValues phone = new ContentValues();
				phone.put("contact_id", nlId);
				phone.put("data1", aValues.getAsString(Phone.NUMBER));
				phone.put("data2", aValues.getAsInteger(Phone.TYPE));
				phone.put("data3", aValues.getAsString(Phone.LABEL));
				nlId = db.insert("phones", null, phone);
				values.put("has_phone_number", 1);
			}
			if (values.size() > 0)
			{
				db.update("contacts", values, "_id = ?", new String[] { sContactId });
			}
		}
		else
		{
			throw new IllegalArgumentException("Unknown URI " + aUri);
		}
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return ContentUris.withAppendedId(aUri, nlId);
	}

	@Override
	public int update(Uri aUri, ContentValues aValues, String saSelection, String[] saSelectionArgs)
	{
		// Every update throws in this stub, while the platform provider updates contacts and data
		// rows.
		throw new UnsupportedOperationException("The app does not change contacts itself");
	}

	@Override
	public int delete(Uri aUri, String saSelection, String[] saSelectionArgs)
	{
		if (s_Matcher.match(aUri) != RAW_CONTACT)
		{
			throw new IllegalArgumentException("Unknown URI " + aUri);
		}
		SQLiteDatabase db = m_Store.getWritableDatabase();
		String[] id = new String[] { aUri.getLastPathSegment() };
		// The contact and its phones are removed at once here. For a caller that is not a sync
		// adapter, the platform provider only marks the raw contact deleted.
		db.delete("phones", "contact_id = ?", id);
		int nCount = db.delete("contacts", "_id = ?", id);
		getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
		return nCount;
	}

	@Override
	public String getType(Uri aUri)
	{
		// Gives null for every URI, unlike the platform provider, which returns the MIME type of
		// contact, data and phone URIs.
		return null;
	}
}
