/*
 * Backs a contacts list with the system contacts provider. The constructor queries visible
 * contacts that have a phone number, sorted by localized display name. It also registers an
 * observer on the contacts URI and installs a filter provider that turns typed text into a
 * provider name-filter query. getView does all inflation and binding itself, instead of
 * CursorAdapter's newView/bindView path: it positions the shared cursor, loads a photo by lookup
 * key when PHOTO_ID is set, and colors the row by the stored selected position. setDefaultFilter
 * swaps in a phone-number-prefix query, merges duplicate contacts into an in-memory cursor, and
 * installs a matching filter provider. The owner calls unregisterContentObserver to undo the
 * constructor's registration.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.widgets.ContactLogSingleNumberViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * The Contact Book adapter to display all contacts.
 * 
 */
public class ContactBookAdapter extends CursorAdapter {
	/**
	 * Base URI of the default query; getContactImageBitmap also appends contact ids to it to build
	 * photo URIs.
	 */
	private final Uri m_CursorUri = ContactsContract.Contacts.CONTENT_URI;
	/**
	 * Both queries of this adapter use this projection. getView and getContactLookupKey find
	 * columns by name, so any cursor set on the adapter must include LOOKUP_KEY, PHOTO_ID and
	 * DISPLAY_NAME.
	 */
	private final String[] m_CursorProjection = new String[] {
			ContactsContract.Contacts.LOOKUP_KEY, // id
			ContactsContract.Contacts._ID, // id
			ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.DISPLAY_NAME };

	private final String	m_CursorSelection		= ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1' AND "
			+ ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ?";
	private final String	m_CursorSort			= ContactsContract.Contacts.DISPLAY_NAME
			+ " COLLATE LOCALIZED ASC";
	/**
	 * Bound to the "?" placeholder of the HAS_PHONE_NUMBER condition, so only contacts with at
	 * least one number match.
	 */
	private final static String	HAS_NUMBER_TRUE		= "1";

	private final static String	SQL_WHERE			= " = ?";

	private static final String	LOG_TAG					= "ContactBookAdapter";

	private Context					m_Context					= null;

	private Drawable m_ContactInfoDrawable = null;

	/**
	 * Created at field initialization. new Handler() binds to the looper of the thread building
	 * the adapter, so construction needs a thread that has a looper.
	 */
	private ContentObserver		m_ContactChangeObserver	= new ChangeObserver();

	private class ChangeObserver extends ContentObserver {

		public ChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			UniPhoneLog.i(LOG_TAG, "ChangeObserver onChange");
			// Only tells attached views to redraw. The cursor is not replaced here; changeCursor()
			// does that.
			notifyDataSetChanged();
		}
	}

	/**
	 * Row background colors for selected and unselected rows, shared by getView and
	 * setSelectedEntry.
	 */
	private int					m_bgFocus;
	private int					m_bgUnfocus;

	/**
	 * The one row view currently highlighted, so setSelectedEntry can reset it before highlighting
	 * another.
	 */
	private View			m_selectedView	= null;

    public ContactBookAdapter(Context aContext) {
		// Passes no cursor and turns autoRequery off: the cursor is set just below, and provider
		// changes reach the adapter through m_ContactChangeObserver.
		super(aContext, null, false);
		m_Context = aContext;

		Resources res = m_Context.getResources();
		m_ContactInfoDrawable = res.getDrawable(R.drawable.default_contact_picture);

		m_bgFocus = res.getColor(R.color.ListItem_Selected_Background);
		m_bgUnfocus = res.getColor(R.color.ListItem_Unselected_Background);

		final ContentResolver resolver = m_Context.getContentResolver();
		Cursor cursor = getDefaultCursor();
		// notifyForDescendants is true, so a change to any contact under CONTENT_URI calls
		// onChange.
		resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
				m_ContactChangeObserver);
		changeCursor(cursor);

		// Lets getFilter().filter(text) run the name query defined in
		// createDefaultFilterQueryProvider.
		setFilterQueryProvider(createDefaultFilterQueryProvider());
	}

	/**
	 * Unregisters the observer that the constructor registered; called when the adapter is dropped.
	 */
	public void unregisterContentObserver() {
		m_Context.getContentResolver().unregisterContentObserver(m_ContactChangeObserver);
	}

	// Reloads the default contacts cursor
	public void changeCursor() {
		Cursor cursor = getDefaultCursor();
		super.changeCursor(cursor);
	}

	/**
	 * Queries all visible contacts that have a phone number.
	 * 
	 * @return
	 */
	private Cursor getDefaultCursor() {
		UniPhoneLog.i(LOG_TAG, "getDefaultCursor");
		final ContentResolver resolver = m_Context.getContentResolver();
		// The selection argument fills the placeholder with "1". COLLATE LOCALIZED orders names by
		// the device locale's collation rules.
		Cursor cursor = resolver.query(m_CursorUri, m_CursorProjection, ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1' AND "
				+ ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ?", new String[] { HAS_NUMBER_TRUE }, ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC");

		return cursor;
	}

	protected FilterQueryProvider createDefaultFilterQueryProvider() {
		return new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				UniPhoneLog.i(LOG_TAG, "runQuery" + constraint);
				final ContentResolver resolver = m_Context.getContentResolver();
				Cursor cursor = null;
				// Empty text falls back to the unfiltered default query. Otherwise the text is
				// appended as a path segment to CONTENT_FILTER_URI for the provider to match
				// against names, keeping the same visibility and phone-number condition.
				if (constraint.length() > 0) {

					Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
							constraint.toString());
					cursor = resolver.query(uri, m_CursorProjection,
							ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1' AND "
									+ ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ?",
							new String[] { HAS_NUMBER_TRUE }, ContactsContract.Contacts.DISPLAY_NAME
									+ " COLLATE LOCALIZED ASC");
				} else {
					cursor = getDefaultCursor();
				}
				return cursor;
			}
		};
	}

	/**
	 * Left empty because getView is overridden and never calls newView or bindView.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public View getView(int naPosition, View aOldView, ViewGroup aParent) {
		View view = null;

		ContactLogSingleNumberViewHolder holder = null;

		Cursor cursor = getCursor();

		// Every read below depends on this position of the shared cursor; getContactLookupKey
		// moves the same cursor.
		cursor.moveToPosition(naPosition);

		// Only a fresh inflation runs findViewById; a recycled view brings its holder back through
		// its tag.
		if (aOldView == null) {
			LayoutInflater inflater = LayoutInflater.from(m_Context);
			view = inflater.inflate(R.layout.contact_book_item, aParent, false);

			holder = new ContactLogSingleNumberViewHolder();

			holder.m_ContactName = (TextView) view.findViewById(R.id.contact_name);
			holder.m_ContactImage = (ImageButton) view.findViewById(R.id.contact_image);
			holder.m_ContactNumber = (TextView) view.findViewById(R.id.contact_number);
			view.setTag(holder);
		} else {
			view = aOldView;
			holder = (ContactLogSingleNumberViewHolder) view.getTag();
		}
		// Stays 0 when the PHOTO_ID column is absent, because the IllegalArgumentException is
		// swallowed, so such rows show the default picture.
		Long contactPhotoId = 0L;
		try {
			int colId = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.PHOTO_ID);
			contactPhotoId = cursor.getLong(colId);
		} catch (IllegalArgumentException ex) {
		}

		String contactLookupKey = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

		String contactName = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

		Bitmap contactImage = null;

		// A nonzero photo id triggers a second provider query by lookup key. That query runs on
		// the calling thread on every bind of such a row.
		if (contactPhotoId != 0) {
			UniPhoneLog.i(LOG_TAG, contactName + " has photo! id(" + contactPhotoId + ")");
			contactImage = getContactImageBitmap(contactLookupKey);
		}

		// The highlight comes from the stored position rather than the view, so a recycled view
		// doesn't carry it to another row.
		if (naPosition == SelectedEntry) {
			view.setBackgroundColor(m_bgFocus);

		} else {
			view.setBackgroundColor(m_bgUnfocus);
		}

		if (contactImage != null) {
			holder.m_ContactImage.setImageBitmap(contactImage);
		} else {
			// Setting the default drawable explicitly keeps a recycled ImageButton from showing
			// the previous contact's photo.
			holder.m_ContactImage.setImageDrawable(m_ContactInfoDrawable);
		}

		// A focusable child in a list row would take focus and clicks away from the row itself.
		holder.m_ContactImage.setFocusable(false);
		holder.m_ContactName.setText(contactName);

		return view;
	}

	/**
	 * Resolves the lookup key to the current _ID through CONTENT_LOOKUP_URI, builds the contact
	 * URI from that id, and decodes the photo stream. Returns null when no row matches, when there
	 * is no photo stream, or when decoding fails.
	 */
	public Bitmap getContactImageBitmap(String aContactLookupKey) {
		Bitmap bm = null;

		Uri uri = null;
		uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, aContactLookupKey);
		String mProjection[] = { ContactsContract.Contacts._ID };

		ContentResolver cr = m_Context.getContentResolver();
		Cursor cur = cr.query(uri, mProjection, null, null, ContactsContract.Contacts.DISPLAY_NAME
				+ " COLLATE LOCALIZED ASC");
		// No rows means the lookup key no longer resolves to a contact, so bm stays null.
		if (cur.getCount() > 0) {
			cur.moveToFirst();
			// Draw the avatar
			Uri imageUri = ContentUris.withAppendedId(m_CursorUri,
					cur.getLong(cur.getColumnIndex(ContactsContract.Contacts._ID)));
			InputStream photo_stream = ContactsContract.Contacts.openContactPhotoInputStream(UniPhoneService
					.getInstance().getApplicationContext().getContentResolver(), imageUri);
			if (photo_stream != null) {
				UniPhoneLog.i(LOG_TAG, "Image stream, has contact picture");
				bm = BitmapFactory.decodeStream(photo_stream);

				try {
					// Closes the stream after decoding; an IOException on close is only logged,
					// and the decoded bitmap is still returned.
					photo_stream.close();
				} catch (IOException e) {
					UniPhoneLog.e("ContactBookListItem", "Error decoding contactimage from stream");
					e.printStackTrace();
				}

			}
		}
		cur.close();

		return bm;
	}

	/**
	 * Works for the default cursor and the merged MatrixCursor alike, since both carry LOOKUP_KEY.
	 * It moves the shared cursor, just as getView does.
	 */
	public String getContactLookupKey(int naPosition) {
		String contactLookupKey = "";

		Cursor cursor = getCursor();

		cursor.moveToPosition(naPosition);
		contactLookupKey = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

		return contactLookupKey;
	}


	/**
	 * Position highlighted by getView; -1 matches no row because positions start at 0.
	 */
	private int	SelectedEntry	= -1;

	/**
	 * Unhighlights the previous row view and highlights the given one at once, without waiting for
	 * a redraw. It then records nPosition for later getView calls. A null view clears the
	 * remembered view but still stores the position.
	 */
	public void setSelectedEntry(int nPosition, View view) {
		if (m_selectedView != null) {
			m_selectedView.setBackgroundColor(m_bgUnfocus);
			m_selectedView.setSelected(false);
		}
		if (view != null)
		{
			view.setBackgroundColor(m_bgFocus);
			m_selectedView = view;
			m_selectedView.setSelected(true);
		}
		else
		{
			m_selectedView = null;
		}
		SelectedEntry = nPosition;
	}

	/**
	 * A non-empty prefix array replaces the cursor with contacts having any number that starts
	 * with one of the prefixes, plus a matching filter provider; a null or empty array restores
	 * the defaults. In both cases a non-empty saSearchQuery is applied afterwards.
	 */
	public void setDefaultFilter(String[] smDefaultfilter, String saSearchQuery) {
		Cursor cursor;
		if (smDefaultfilter != null && smDefaultfilter.length > 0) {

			String[] selectionArgs = new String[smDefaultfilter.length];
			StringBuilder selection = new StringBuilder();
			selection.append(ContactsContract.Contacts.IN_VISIBLE_GROUP + " = '1' AND (");

			for (int i = 0; i < smDefaultfilter.length; ++i) {

				// The trailing % makes each LIKE a prefix match, e.g. "+49" becomes "+49%".
				selectionArgs[i] = smDefaultfilter[i] + "%";

				selection.append(ContactsContract.CommonDataKinds.Phone.NUMBER);
				selection.append(" LIKE ? OR ");
			}

			// The three deletions strip the trailing "OR " and leave one space. Two prefixes give:
			// IN_VISIBLE_GROUP = '1' AND (NUMBER LIKE ? OR NUMBER LIKE ? ).
			selection.deleteCharAt(selection.length() - 1); // " "
			selection.deleteCharAt(selection.length() - 1); // "R"
			selection.deleteCharAt(selection.length() - 1); // "O"

			selection.append(")");

			final Uri m_FilterCursorUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

			final String[] m_CursorProjection = new String[] {
					ContactsContract.Contacts.LOOKUP_KEY, // id
					ContactsContract.Contacts._ID, // id
					ContactsContract.Contacts.PHOTO_ID, ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER };

			final String[] m_SelectionArgs = selectionArgs;

			final String m_SelectionQuery = selection.toString();

			final ContentResolver resolver = m_Context.getContentResolver();

			// Queries phone data rows, so a contact with several matching numbers comes back as
			// several rows.
			cursor = resolver.query(
					m_FilterCursorUri, m_CursorProjection,
					m_SelectionQuery, m_SelectionArgs, ContactsContract.Contacts.DISPLAY_NAME
							+ " COLLATE LOCALIZED ASC");

			// An in-memory copy with the same column names, so getView and getContactLookupKey
			// find their columns. It is static, so later provider changes do not appear in it.
			MatrixCursor matrixCursor = new MatrixCursor(new String[] {
					ContactsContract.Contacts.LOOKUP_KEY, // id
					ContactsContract.Contacts._ID, // id
					ContactsContract.Contacts.PHOTO_ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER });

			// Lookup keys already added; a contact with several matching numbers is listed once.
			Set<String> set = new HashSet<String>();

			while (cursor.moveToNext()) {
				String lookUpKey = cursor.getString(0);

				if (!set.contains(lookUpKey)) {
					set.add(lookUpKey);

					// Indices 0 to 4 follow the local projection order. For each contact, the
					// number kept is from its first matching row in display-name order.
					matrixCursor.addRow(new Object[] {
							cursor.getString(0),
							cursor.getLong(1),
							cursor.getLong(2),
							cursor.getString(3),
							cursor.getString(4)
					});
				} else {
					System.out.println("Contact duplicate");
				}

			}
			// Only the matrix cursor is handed to the adapter; the provider cursor is closed once
			// copied.
			cursor.close();

			changeCursor(matrixCursor);

			// Reuses the prefix selection and arguments captured in the final locals, and sends
			// typed text through Phone.CONTENT_FILTER_URI. These results are returned directly,
			// without the merging above.
			setFilterQueryProvider(new FilterQueryProvider() {
				@Override
				public Cursor runQuery(CharSequence constraint) {
					UniPhoneLog.i(LOG_TAG, "runFilterdQuery" + constraint);

					Cursor cursor = null;

					if (constraint.length() > 0) {
						Uri uri = Uri.withAppendedPath(
								ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
								constraint.toString());

						UniPhoneLog.d(LOG_TAG, uri.toString());

						UniPhoneLog.d(LOG_TAG, uri.toString());
						cursor = resolver.query(uri, m_CursorProjection,
								m_SelectionQuery, m_SelectionArgs,

								ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
					} else {
						cursor = resolver.query(m_FilterCursorUri, m_CursorProjection,
								m_SelectionQuery, m_SelectionArgs,
								ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
					}
					return cursor;
				}
			});

			// Runs the current search text through the newly set provider; empty text leaves the
			// merged cursor shown.
			if (!TextUtils.isEmpty(saSearchQuery)) {
				getFilter().filter(saSearchQuery);
			}
		} else {
			// Null or empty prefixes restore both the default cursor and the default name filter.
			changeCursor(getDefaultCursor());
			setFilterQueryProvider(createDefaultFilterQueryProvider());

			if (!TextUtils.isEmpty(saSearchQuery)) {
				getFilter().filter(saSearchQuery);
			}
		}

	}
}
