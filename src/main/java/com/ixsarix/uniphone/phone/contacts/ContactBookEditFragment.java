/*
 * A fragment for editing a contact. It reads a lookup key and a phone number from its arguments
 * and inflates the edit layout. It then loads the contact through a lookup URI and fills the name,
 * the photo and the number list from it. When no contact loads, it shows a one-entry list holding
 * the passed number, labeled mobile. The inflated view is kept and rebuilt only on first creation
 * or when the orientation changes; click and lifecycle overrides add nothing to the superclass.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactBookEditFragment extends ListFragment implements View.OnClickListener
{

	private static final String LOG_TAG = "ContactBookEditActivity";

	private ImageView			m_ImageView;
	private EditText			m_NameView;

	private View					m_myView;

	private ListView			m_NumberList;

	private int					m_orientation		= 0;

	private String m_phoneNumber = "";

	private String m_contactLookupKey;

	private Contact						m_Contact;

	private ContactBookEditAdapter  m_ContactBookNumberAdapter = null;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		UniPhoneLog.d(LOG_TAG, "onActivityCreated");

		// Keeps the soft keyboard hidden on entry, even though the name field is editable.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

	}

	/**
	 * Must run before initializeList, since populateView and the list setup use these views.
	 */
	private void initializeViews()
	{
		m_NameView = (EditText) m_myView.findViewById(R.id.contactName);
		m_ImageView = (ImageView) m_myView.findViewById(R.id.contactImage);
		m_NumberList = (ListView) m_myView.findViewById(android.R.id.list);

	}

	private void populateView()
	{
		if (m_Contact != null)
		{
			m_NameView.setText(m_Contact.getName());
			InputStream inputStream = m_Contact.getContactImageInputStream(getActivity(), true);
			if (inputStream != null)
			{
				// A null stream leaves whatever image the layout provides.
				m_ImageView.setImageBitmap(BitmapFactory.decodeStream(inputStream));
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
		else
		{
			// Without a contact, the name field starts empty.
			m_NameView.setText("");
		}
	}


	private void initializeList()
	{
		Intent contactIntent = new Intent(Intent.ACTION_PICK);
		// The lookup URI built from the key travels as the intent's data to
		// Contact.getContactFromDatabase.
		contactIntent.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
				m_contactLookupKey));

		m_Contact = Contact.getContactFromDatabase(getActivity(), contactIntent);

		if (m_Contact != null)
		{
			// The customization module passed here is what the adapter uses to format each number.
			m_ContactBookNumberAdapter = new ContactBookEditAdapter(getActivity(), m_Contact.getPhoneNumbers(),FeatureManager.getCustomizationModule(getActivity()));
			m_NumberList.setAdapter(m_ContactBookNumberAdapter);

		}
		else
		{
			// No stored contact: show the single number as a mobile entry
			Activity activity = getActivity();
			String numberType = (String) Phone.getTypeLabel(activity.getResources(),
					Phone.TYPE_MOBILE, activity.getText(R.string.contact_number_type_other));

			PhoneNumber number = new PhoneNumber(numberType, m_phoneNumber);

			ArrayList<PhoneNumber> arr = new ArrayList<PhoneNumber>();
			arr.add(number);

			m_ContactBookNumberAdapter = new ContactBookEditAdapter(activity, arr,FeatureManager.getCustomizationModule(getActivity()));
			m_NumberList.setAdapter(m_ContactBookNumberAdapter);

		}
		populateView();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The arguments are read before the list is built from them.
		if (getArguments() != null)
		{
			m_contactLookupKey = getArguments().getString("contactLookUpKey");
			m_phoneNumber = getArguments().getString("phoneNumber");
		}

		int orientation = getActivity().getResources().getConfiguration().orientation;
		// An unchanged orientation returns the cached view, with its current field contents. A new
		// orientation inflates afresh and reloads the contact.
		if (m_myView == null || m_orientation != orientation)
		{
			m_myView = inflater.inflate(R.layout.fragment_contact_edit, container, false);
			m_orientation = orientation;

			initializeViews();
			initializeList();
		}
		// Restored values are read after the list has been built, so they only take effect on a
		// later rebuild.
		if (savedInstanceState != null)
		{
			m_contactLookupKey = savedInstanceState.getString("contactLookUpKey");
			m_phoneNumber = savedInstanceState.getString("phoneNumber");
		}
		return m_myView;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{

	}

	@Override
	public void onClick(View v)
	{

	}

	public void onStart()
	{
		super.onStart();
	}

	public void onStop()
	{
		super.onStop();
	}

	public void onPause()
	{
		super.onPause();
	}

	public void onResume()
	{
		super.onResume();
	}



}
