/*
 * Holds one address-book contact: display data, its phone numbers with type labels, and three
 * index positions into that number list (default, currently shown, default for text messages).
 * Instances come from the value constructors, or from a contacts content URI carried by an Intent,
 * read either by the Intent constructor or by getContactFromDatabase. Both Intent paths take the
 * first matching contact row and then query the phone-number table by its id. The searching
 * methods walk the number list in stored order and stop at the first match, so duplicates resolve
 * to the earliest entry. Image availability is cached as a tri-state that only
 * getContactImageInputStream updates.
 */
package com.ixsarix.uniphone.wrappers;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Contact {

	private static String LOG_TAG = "Contact";
	public static final int NO_LAST_CONTACT = -1;
	public static final String NO_NAMETYPE = "";
	public static final String NO_RINGTONE = "";
	public static final int NO_CALL_TYPE = -1;
	public static final int NO_CONTACT_ID = -1;
	/**
	 * Tri-state image flag: stays HAS_IMAGE_UNKNOWN until getContactImageInputStream runs for a
	 * contact with an id, which then sets TRUE or FALSE depending on whether any photo stream
	 * opened.
	 */
	public static final int HAS_IMAGE_UNKNOWN = 0;
	public static final int HAS_IMAGE_TRUE = 1;
	public static final int HAS_IMAGE_FALSE = 2;
	public static final boolean CONTACT_IS_UNKNOWN = false;

	/**
	 * Compared with the HAS_PHONE_NUMBER column, which the contacts provider reports as 1 when the
	 * contact has at least one number.
	 */
	private static final int HAS_PHONE_NUMBERS = 1;
	public static final int DEFAULT_NUMBER_POSITION = 0;

	/**
	 * Stays null unless a constructor or setNumbers supplies a list; getNumbers, the number
	 * searches and both setShownNumberPosition methods dereference it, so a list must be set
	 * before calling them.
	 */
	private ArrayList<PhoneNumber> m_numbers;
	private String m_sLookupKey = "";
	private String m_sName = "";
	private String m_sNameType = NO_NAMETYPE;
	private String m_sRingTone = NO_RINGTONE;
	/**
	 * All three positions index into m_numbers; only the current position moves through
	 * setDefaultShownNumber and the setShownNumber methods, and it starts at 0 rather than at the
	 * default until one of them runs.
	 */
	private int m_nDefaultNumberPosition = DEFAULT_NUMBER_POSITION;
	private int m_nCurrentNumberPosition = DEFAULT_NUMBER_POSITION;
	private int m_nDefaultTextMessageNumberPosition  = DEFAULT_NUMBER_POSITION;
	private long m_lContactId = NO_CONTACT_ID;
	private long m_lLastContact = NO_LAST_CONTACT;
	private boolean m_bIsKnown = CONTACT_IS_UNKNOWN;
	private int m_nHasImage = HAS_IMAGE_UNKNOWN;
	private int m_nLastCallType = NO_CALL_TYPE;

	/**
	 * Leaves every field at its default, including a null number list; getContactFromDatabase
	 * fills it in through the setters.
	 */
	public Contact() {

	}

	// Contacts with phone number.
	public Contact(String aLookupKey, String aName, String aNameType, String aRingTone, ArrayList<PhoneNumber> aNumbers,
			int aDefaultNumberPosition,	long aContactId, boolean aIsKnown) {
		// aNumbers is stored by reference, so later changes to the caller's list show through
		// getPhoneNumbers and the searches.
		m_sLookupKey = aLookupKey;
		m_sName = aName;
		m_sNameType = aNameType;
		m_sRingTone = aRingTone;
		m_numbers = aNumbers;
		m_nDefaultNumberPosition = aDefaultNumberPosition;
		m_lContactId = aContactId;
		m_bIsKnown = aIsKnown;
	}

	// Contacts without phone number.
	public Contact(String aLookupKey, String aName, String aNameType, String aRingTone) {
		m_sLookupKey = aLookupKey;
		m_sName = aName;
		m_sNameType = aNameType;
		m_sRingTone = aRingTone;
	}

	// Contact with last contact time and call type.
	public Contact(String aLookupKey, String aName, String aNameType, String aRingTone, ArrayList<PhoneNumber> aNumbers,
			int aDefaultNumberPosition, long aContactId, long aLastContacted, int aLastCallType, boolean aIsKnown) {
		// Like the phone-number constructor plus last-contact time and call type; the text-message
		// position is not a parameter and stays 0.
		m_sLookupKey = aLookupKey;
		m_sName = aName;
		m_sNameType = aNameType;
		m_sRingTone = aRingTone;
		m_numbers = aNumbers;
		m_nDefaultNumberPosition = aDefaultNumberPosition;
		m_lContactId = aContactId;
		m_lLastContact = aLastContacted;
		m_nLastCallType = aLastCallType;
		m_bIsKnown = aIsKnown;
	}
	
	/**
	 * A null cursor leaves every default in place, and an empty one gives a contact with an empty
	 * name, id -1 and a null number list. Each phone row becomes a PhoneNumber with a localized
	 * type label, where the contact_number_type_other text serves as the label for custom types.
	 */
	public Contact(Context aContext, Intent intent) {
		String lNumber = null;
		String lId = null;
		ContentResolver aContentResolver = aContext.getContentResolver();

		Cursor lCursor = aContentResolver.query(intent.getData(), null, null, null, null);
        if (lCursor == null) {
        	UniPhoneLog.d(LOG_TAG, "No contact found, returning empty contact!");
        }	
        else {
	        if (lCursor.moveToNext()) {
	            lId = lCursor.getString(lCursor.getColumnIndex(ContactsContract.Contacts._ID));
	            // Long.parseLong throws NumberFormatException if the _ID value is null or not
	            // numeric.
	            m_lContactId = Long.parseLong(lId);
	            m_sName = lCursor.getString(lCursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
				m_sLookupKey = lCursor.getString(lCursor.getColumnIndexOrThrow(PhoneLookup.LOOKUP_KEY));

	            if (lCursor.getInt(lCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == Contact.HAS_PHONE_NUMBERS) {
                    m_numbers = new ArrayList<PhoneNumber>();
	                // The selection uses the _ID string of the first row, so only that contact's
	                // numbers come back.
	                Cursor pCur = aContentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	                		ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + lId,
	                        null, null);

	                while (pCur.moveToNext()) {
	                    lNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                    String label = Phone.getTypeLabel(aContext.getResources(),
                                pCur.getInt(pCur.getColumnIndex(Phone.TYPE)), aContext.getText(R.string.contact_number_type_other)).toString();
	                    m_numbers.add(new PhoneNumber(label, lNumber));
	                    // A later mobile entry overwrites an earlier one: for home, mobile, work,
	                    // mobile the text-message position ends at 3; with no mobile entry it
	                    // stays 0.
	                    if (pCur.getInt(pCur.getColumnIndex(Phone.TYPE)) == Phone.TYPE_MOBILE) {
	                    	m_nDefaultTextMessageNumberPosition = m_numbers.size() - 1;
	                    }
	                }
	                pCur.close();
	            }
	        }
	        lCursor.close();
        }
	}

	public long getContactId() {
		return m_lContactId;
	}

	/**
	 * Same lookup as the Intent constructor, but returns null when there is no cursor or it has no
	 * rows. Numbers are set only when HAS_PHONE_NUMBER is 1.
	 */
	public static Contact getContactFromDatabase(Context aContext, Intent intent) {
        
		String lPhoneNumber = null;
		String lContactID = null;
		ContentResolver lContentResolver = aContext.getContentResolver();
		ArrayList<PhoneNumber> lNumbers = new ArrayList<PhoneNumber>();
		Contact lContact = null;
		
		Cursor lCursor = aContext.getContentResolver().query(intent.getData(), null, null, null, null);
		if (lCursor == null) {
			return null;
		}
		
		// getCount guards the single moveToNext, so only the first row is read; the cursor is
		// closed below whether or not a contact was built.
		if (lCursor.getCount() > 0) {
			lCursor.moveToNext();
			lContact = new Contact();
		
			lContactID = lCursor.getString(lCursor.getColumnIndex(ContactsContract.Contacts._ID));
			lContact.setContactId(Long.parseLong(lContactID));
			lContact.setName(lCursor.getString(lCursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME)));
			lContact.setLookupKey(lCursor.getString(lCursor.getColumnIndexOrThrow(PhoneLookup.LOOKUP_KEY)));
			
			if (lCursor.getInt(lCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == HAS_PHONE_NUMBERS) { 
				Cursor lPhoneCursor = lContentResolver.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + lContactID, null, null);

				while (lPhoneCursor.moveToNext()) {
					lPhoneNumber = lPhoneCursor.getString(lPhoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					String label = Phone.getTypeLabel(aContext.getResources(),
							lPhoneCursor.getInt(lPhoneCursor.getColumnIndex(Phone.TYPE)), aContext.getText(R.string.contact_number_type_other)).toString();
					lNumbers.add(new PhoneNumber(label, lPhoneNumber));
					if (lPhoneCursor.getInt(lPhoneCursor.getColumnIndex(Phone.TYPE)) == Phone.TYPE_MOBILE) {
						lContact.setDefaultTextMessageNumberPosition(lNumbers.size() - 1);
					}
				}
				lPhoneCursor.close();
				// The list is attached only inside this branch, so a row that reports no numbers
				// leaves the contact with a null list.
				lContact.setNumbers(lNumbers);
			}
		}
		lCursor.close();
		return lContact;
	}

	/**
	 * With aUseHighRes on API 14 or later it first tries the full-size display photo, and if that
	 * yields nothing it falls back to the thumbnail stream. A contact with no id returns null and
	 * leaves hasImage unchanged; otherwise the outcome is recorded as HAS_IMAGE_TRUE or FALSE. The
	 * returned stream is not closed here, so the caller must close it.
	 */
	@SuppressLint("InlinedApi")
	public InputStream getContactImageInputStream(Context aContext, boolean aUseHighRes) {
		InputStream inputStream = null;

		if (getContactId() != NO_CONTACT_ID) {
			Uri lContactUri = null;
			lContactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI,
					getContactId());

			// Both conditions must hold; Contacts.Photo.DISPLAY_PHOTO exists only from
			// ICE_CREAM_SANDWICH on, hence the version check.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH & aUseHighRes) {
				Uri photoUri = Uri.withAppendedPath(lContactUri, Contacts.Photo.DISPLAY_PHOTO);
				try {

					// A missing display photo surfaces as a FileNotFoundException, an IOException,
					// which is only logged so the thumbnail fallback below still runs.
					AssetFileDescriptor fd = aContext.getContentResolver()
							.openAssetFileDescriptor(photoUri, "r");
					inputStream = fd.createInputStream();

				} catch (IOException e) {
					UniPhoneLog.d(LOG_TAG, e.getMessage());
				}
			}

			// Fall back to the thumbnail photo
			if (inputStream == null) {
				inputStream = ContactsContract.Contacts.openContactPhotoInputStream(aContext.getContentResolver(), lContactUri);
			}

			if (inputStream == null) {
				m_nHasImage = HAS_IMAGE_FALSE;
			}
			else {
				m_nHasImage = HAS_IMAGE_TRUE;
			}
		}
		return inputStream;
	}

	public int getCurrentNumberPosition() {
		return m_nCurrentNumberPosition;
	}

	public int getDefaultNumberPosition() {
		return m_nDefaultNumberPosition;
	}

	public int getDefaultTextMessageNumberPosition() {
		return m_nDefaultTextMessageNumberPosition;
	}

	public int getLastCallType() {
		return m_nLastCallType;
	}

	public long getLastContact() {
		return m_lLastContact;
	}
	
	public String getLookupKey() {
		return m_sLookupKey;
	}

	public String getName() {
		return m_sName;
	}

	public String getNameType() {
		return m_sNameType;
	}

	/**
	 * Builds a new list of the raw number strings in stored order, without labels; changing it
	 * does not affect the contact.
	 */
	public ArrayList<String> getNumbers() {
        ArrayList<String> lnumbers = new ArrayList<String>();
        for (PhoneNumber number : m_numbers) {
            lnumbers.add(number.m_sNumber);
        }
		return lnumbers;
	}
	
	/**
	 * Dashes and spaces are stripped only for the comparison, and the first match is returned in
	 * stored form: for "555-12 34" and aStartingDigits "55512" the result is "555-12 34". Returns
	 * null when nothing matches.
	 */
	public String getNumberStartingWith(String aStartingDigits) {
		String lNumberStartingWith = null;
		for (int i = 0 ; i < m_numbers.size() ; i++) {
			if ((m_numbers.get(i).m_sNumber.replace("-", "").replace(" ", "")).startsWith(aStartingDigits)) {
				lNumberStartingWith = m_numbers.get(i).m_sNumber;
				break;
			}
		}
		return lNumberStartingWith;
	}

    /**
     * Returns the internal list itself, so edits made through it change this contact.
     */
    public ArrayList<PhoneNumber> getPhoneNumbers() {
        return m_numbers;
    }
	
	public String getRingTone() {
		return m_sRingTone;
	}

	public int hasImage() {
		return m_nHasImage;
	}

	/**
	 * PhoneNumberUtils.compare tolerates formatting differences, so "555-1234" and "5551234" can
	 * match; the loop condition ends the scan at the first hit.
	 */
	public boolean hasNumber(String aNumber) {
		boolean lHasNumber = false;

		for (int i = 0 ; i < m_numbers.size() && lHasNumber == false ; i++) {
			if (PhoneNumberUtils.compare(m_numbers.get(i).m_sNumber, aNumber)) {
				lHasNumber = true;
			}
		}
		return lHasNumber;
	}
	
	/**
	 * Unlike getNumberStartingWith, the stored number is not stripped first, so "555-1234" does
	 * not match prefix "5551" but does match "555-".
	 */
	public boolean hasNumberWithPrefix(String aPrefix) {
		boolean lHasNumber = false;
		for (int i = 0 ; i < m_numbers.size() && lHasNumber == false ; i++) {
			if (m_numbers.get(i).m_sNumber.startsWith(aPrefix)) {
				lHasNumber = true;
			}
		}
		return lHasNumber;
	}

	public boolean isKnown() {
		return m_bIsKnown;
	}

	public void setContactId(long aContactId) {
		m_lContactId = aContactId;
	}
	
	/**
	 * Puts the shown number back on the default position after a search has moved it.
	 */
	public void setDefaultShownNumber() {
		m_nCurrentNumberPosition = m_nDefaultNumberPosition;
	}

	public void setDefaultTextMessageNumberPosition(
			int aDefaultTextMessageNumberPosition) {
		this.m_nDefaultTextMessageNumberPosition = aDefaultTextMessageNumberPosition;
	}

	public void setIsKnown(boolean aIsKnown) {
		m_bIsKnown = aIsKnown;
	}

	public void setLastCallType(int aLastCallType) {
		m_nLastCallType = aLastCallType;
	}

	public void setLastContact(long aLastContact) {
		m_lLastContact = aLastContact;
	}

	public void setLookupKey(String aLookupKey) {
		this.m_sLookupKey = aLookupKey;
	}

	public void setName(String aName) {
		m_sName = aName;
	}

	public void setNameType(String aNameType) {
		m_sNameType = aNameType;
	}

	public void setNumbers(ArrayList<PhoneNumber> aNumbers) {
		m_numbers = aNumbers;
	}

	public void setRingTone(String aRingTone) {
		m_sRingTone = aRingTone;
	}
	
	/**
	 * Moves the current position to the first stored number that PhoneNumberUtils.compare treats
	 * as equal; with no match it returns false and leaves the position unchanged.
	 */
	public boolean setShownNumberPosition(String aShownNumber) {
		boolean lFoundNumber = false;
		for (int i = 0 ; i < m_numbers.size() ; i++) {
			if (PhoneNumberUtils.compare(m_numbers.get(i).m_sNumber, aShownNumber)) {
				m_nCurrentNumberPosition = i;
				lFoundNumber = true;
				break;
			}
		}
		return lFoundNumber;
	}

	/**
	 * Uses the same dash-and-space stripping as getNumberStartingWith, so both pick the same entry
	 * for the same digits; with no match the position stays as it was.
	 */
	public boolean setShownNumberPositionStartingWith(String aStartingDigits) {
		boolean lFoundNumber = false;
		for (int i = 0 ; i < m_numbers.size() ; i++) {
			if ((m_numbers.get(i).m_sNumber.replace("-", "").replace(" ", "")).startsWith(aStartingDigits)) {
				m_nCurrentNumberPosition = i;
				lFoundNumber = true;
				break;
			}
		}
		return lFoundNumber;
	}

}
