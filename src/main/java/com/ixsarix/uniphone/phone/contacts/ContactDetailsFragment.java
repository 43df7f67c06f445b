/*
 * Shows one contact's name, thumbnail and phone numbers, found by the "contactLookUpKey" argument,
 * and lets the user dial a number, edit the contact or send an invite SMS. onCreate gets the
 * customization module before onCreateView needs it to build action bar buttons. onCreateView
 * inflates the layout once per orientation, finds the views and adds the Invite and Edit actions.
 * onResume then reloads the contact and rebuilds the number list adapter. Action bar clicks arrive
 * through OnFragmentActionClick, and onStart and onStop report foreground state to
 * VisibilityHandler.
 */
package com.ixsarix.uniphone.phone.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsarix.uniphone.DialogContent;
import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.actionbar.IActionbarFragment;
import com.ixsarix.uniphone.actionbar.IActionbarItem;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.screen.VisibilityHandler;
import com.ixsarix.uniphone.wrappers.Contact;
import com.ixsarix.uniphone.wrappers.PhoneNumber;

import java.io.IOException;
import java.io.InputStream;

public class ContactDetailsFragment extends Fragment implements IActionbarFragment {
	private static String LOG_TAG = "ContactDetailsFragment";

	// Views being updated/used
	private ListView m_Numberlist;
	private TextView m_NameView;
	private ImageView m_ImageView;
	private View m_myView;
	/**
	 * Orientation the kept m_myView was inflated for; it starts at 0 and changes only when
	 * onCreateView inflates a new layout.
	 */
	private int m_orientation = 0;

	// Helpers objects and constants
	private CustomerModule m_custom;
	/**
	 * Null until the first onResume, and replaced on every resume; onEditClick and onInviteClick
	 * read it.
	 */
	private Contact m_Contact;
	private ContactDetailsAdapter m_adapter;
	/**
	 * Read from the fragment arguments only when a layout is inflated, not when a kept view is
	 * reused.
	 */
	private String m_contactLookupKey;
	private IActionbar UPActionbar = null;
	private Actionbar.TAB m_myTab = Actionbar.TAB.CONTACTS;

	/**
	 * The action bar is used by initializeActionbar and onResume without a null check, so it must
	 * be supplied here.
	 */
	public ContactDetailsFragment(IActionbar actionbar) {
		UPActionbar = actionbar;
	}

	/**
	 * Holds the two text views of one number row; ContactDetailsAdapter keeps it in the row's tag
	 * so each row looks them up once.
	 */
	public static class ViewHolder {
		public TextView number;
		public TextView numberLabel;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int currentOrientation = getActivity().getResources().getConfiguration().orientation;

		// Inflate the layout for this fragment
		if (m_myView != null && m_orientation == currentOrientation) {
			((ViewGroup) m_myView.getParent()).removeView(m_myView);
		} else {
			// Runs on the first call or after a rotation. The key is reread and the views and
			// actions are set up again; a reused view skips all of this.
			m_myView = inflater.inflate(R.layout.fragment_contact_details, container, false);
			m_contactLookupKey = getArguments().getString("contactLookUpKey");
			UniPhoneLog.i(LOG_TAG, m_contactLookupKey);
			initializeViews();
			initializeActionbar();
			m_orientation = currentOrientation;
		}
		return m_myView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set here, before onCreateView, because initializeActionbar builds its buttons
		// through m_custom.
		m_custom = FeatureManager.getCustomizationModule(getActivity());
	}

	/**
	 * Initialize all views
	 */
	private void initializeViews() {
		// UI
		m_NameView = (TextView) m_myView.findViewById(R.id.contact_detail_contact_name);
		m_ImageView = (ImageView) m_myView.findViewById(R.id.contact_detail_contactImage);
		m_Numberlist = (ListView) m_myView.findViewById(R.id.list);
	}

	private void initializeActionbar() {
		TelephonyManager tmanager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// only offer invite when the device can send SMS
		if (FeatureManager.isInviteFriendsEnabled() && tmanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			IActionbarItem invite = m_custom.CreateActionBarButton(UPActionbar, R.id.Action_Invite);
			// Focus and visibility are set only when addAction reports true.
			if (UPActionbar.addAction(invite, m_myTab, true)) {
				UPActionbar.setIsFocused(invite, false);
				UPActionbar.setActionVisibility(invite, View.VISIBLE);
			}
		}

		IActionbarItem btn = m_custom.CreateActionBarButton(UPActionbar, R.id.Action_Edit);
		if (UPActionbar.addAction(btn, m_myTab, true)) {
			UPActionbar.setIsFocused(btn, false);
			UPActionbar.setActionVisibility(btn, View.VISIBLE);
		}
		// Marks the contacts tab as the selected navigation item while the details show.
		UPActionbar.setSelectedNavigationItem(m_myTab);
	}

	/**
	 * Bind the details to the views
	 */
	@Override
	public void onResume() {
		super.onResume();

		// The lookup key is appended to the contacts lookup URI and passed in a pick intent.
		// Because this runs on every resume, the contact is reread each time the fragment returns
		// to the foreground.
		Intent lookup = new Intent(Intent.ACTION_PICK);
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, m_contactLookupKey);
		lookup.setData(lookupUri);
		m_Contact = Contact.getContactFromDatabase(getActivity(), lookup);
		if (m_Contact != null) {
			// then bind the gathered data to the views
			populateView();

			m_adapter = new ContactDetailsAdapter(getActivity(), m_Contact.getPhoneNumbers(), m_custom);
			m_Numberlist.setAdapter(m_adapter);
			m_Numberlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dials the number at the tapped position, passing the contact's name and name
					// type along.
					PhoneNumber tmp = (PhoneNumber) m_adapter.getItem(position);
					Cphone.dialCallIfReady(getActivity(), tmp.m_sNumber, m_Contact.getName(), m_Contact.getNameType(), false);
				}
			});
		}
		// Contact could not be found!
		else {
			// With no matching contact, the detail pane is closed on a tablet, and the detail
			// activity is finished on a phone.
			UniPhoneLog.w("ContactDetailsActivity", "Error loading contact!");
			if (UPActionbar.isTabletMode()) {
				UPActionbar.removeVisibleDetailFragment(m_myTab);
			} else {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onStart() {
		// The foreground flag is set before the superclass call, and cleared the same way in
		// onStop.
		VisibilityHandler.setActivityIsInForeground(VisibilityHandler.INTERNAL_CONTACT_DETAILS_ACTIVITY, true);
		super.onStart();
	}

	@Override
	public void onStop() {

		VisibilityHandler.setActivityIsInForeground(VisibilityHandler.INTERNAL_CONTACT_DETAILS_ACTIVITY, false);
		super.onStop();
	}

	private void populateView() {
		m_NameView.setText(m_Contact.getName());
		// To load contact thumb image
		InputStream inputStream_thumb = null;
		// With no image stream the ImageView keeps whatever it already shows. A failed close is
		// only printed.
		inputStream_thumb = m_Contact.getContactImageInputStream(getActivity(), true);
		if (inputStream_thumb != null) {
			Bitmap contactPicture = BitmapFactory.decodeStream(inputStream_thumb);
			m_ImageView.setImageBitmap(contactPicture);
			try {
				inputStream_thumb.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * start new intent edit contact
	 */
	private void onEditClick() {
		Intent intent = new Intent(Intent.ACTION_EDIT);
		// The stored lookup key is resolved to a current contact URI through the content resolver,
		// and that URI is the data of the edit intent.
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, m_Contact.getLookupKey());
		Uri res = ContactsContract.Contacts.lookupContact(getActivity().getContentResolver(), lookupUri);
		intent.setData(res);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		startActivityForResult(intent, 4711);
	}

	/**
	 * Send invitation depending on contact's number list
	 */
	private void onInviteClick() {
		TelephonyManager tmanager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		if (tmanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			// One number is invited at once; two or more open a picker; none only logs a warning.
			if (m_Contact.getPhoneNumbers().size() == 1) {
				m_custom.sendInviteSMS(m_Contact.getPhoneNumbers().get(0).m_sNumber);
			}
			// if more than one number don't send automatically but ask what
			// number to send to.
			else if (m_Contact.getPhoneNumbers().size() > 1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.contact_details_select_number));

				// The picker lists the raw number strings, not the formatted ones the detail list
				// shows, in the contact's own order.
				ListView modeList = new ListView(getActivity());
				String[] stringArray = new String[m_Contact.getPhoneNumbers().size()];
				int idx = 0;
				for (PhoneNumber pn : m_Contact.getPhoneNumbers()) {
					stringArray[idx] = pn.m_sNumber;
					++idx;
				}
				ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
						android.R.id.text1, stringArray);
				modeList.setAdapter(modeAdapter);

				builder.setView(modeList);
				final Dialog dialog = builder.create();

				modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Sends to the tapped row's text, which is the raw number from
						// stringArray, then closes the dialog.
						m_custom.sendInviteSMS(((TextView) view.findViewById(android.R.id.text1)).getText().toString());
						dialog.dismiss();
					}
				});
				dialog.show();

			} else {
				UniPhoneLog.w(LOG_TAG, "No number on contact to invite!");
			}
		} else {
			// On a device without a phone radio the user gets a message dialog instead of an
			// invite.
			DialogContent d = new DialogContent(getActivity());
			d.setMessage(getString(R.string.invite_contact_device_cant_send_sms));
			d.setNeutralButton(true);
			UiUtilities.popUpDialog(d);
		}

	}

	@Override
	public void OnFragmentVisibilityEnter() {

	}

	@Override
	public void OnFragmentVisibilityExit() {
	}

	@Override
	public void OnFragmentActionClick(View view) {
		// Only Invite and Edit are handled; clicks on any other action id are ignored.
		int id = view.getId();
		if (id == R.id.Action_Invite) {
			onInviteClick();
		} else if (id == R.id.Action_Edit) {
			onEditClick();
		}
	}

}
