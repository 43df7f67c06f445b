/*
 * Shows one call-log entry in detail: a header with the caller's name, number and picture, a list
 * of the individual calls below it, and a button that dials the number. onCreate first builds the
 * add-contact action-bar button and hides it. onCreateView then inflates the layout and runs
 * initializeViews, setListAdapter and populateView in that order. Together they read the
 * "CallLogItem" argument, pick the labels for the number and bind a CallLogDetailsListAdapter. The
 * add-contact button is made visible only for a number that matches no contact, voicemail or own
 * number. Its clicks arrive through OnFragmentActionClick, and the action is removed in
 * onDestroyView and added back when onCreateView runs again.
 */
package com.ixsarix.uniphone.calllog;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.actionbar.IActionbarFragment;
import com.ixsarix.uniphone.actionbar.IActionbarItem;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.jni.Ccontacts;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.contacts.ContactsLookup;
import com.ixsarix.uniphone.screen.VisibilityHandler;
import com.ixsarix.uniphone.wrappers.Contact;

import java.io.IOException;
import java.io.InputStream;

public class CallLogDetailFragment extends ListFragment implements IActionbarFragment {

	/**
	 * Labels read from resources in initializeViews; populateView puts them in the name or number
	 * line for the own number, voicemail and unknown numbers.
	 */
	private String m_home;
	private String m_voiceMail;
	private String m_unknown;

	private CallLogItem m_CallLogItem;
	private CustomerModule m_custom;
	/**
	 * True when the number matched a contact by partial lookup, and also set for a withheld
	 * number; populateView branches on it first.
	 */
	private boolean m_bIsContact;

	public static final String CALL_LOG_DETAIL_NAME = "name";
	public static final String CALL_LOG_DETAIL_NUMBER = "phoneNumber";
	public static final String CALL_LOG_DETAIL_DATE = "date";
	public static final String CALL_LOG_DETAIL_CALLTYPE = "callType";

	private View m_myView;
	/**
	 * Orientation the cached m_myView was built for; onCreateView compares it to the current one
	 * to decide whether to reuse the view.
	 */
	private int m_orientation = 0;
	private TextView m_NameView;
	private TextView m_NumberView;
	private ImageView m_ImageView;
	private Button m_CallButton;
	private ListView m_List;
	/**
	 * Action bar given to the constructor; every action-bar call in this fragment goes through it.
	 */
	private IActionbar UPActionbar = null;
	private IActionbarItem m_addContact = null;
	/**
	 * Tab that the add-contact action is attached to and that is selected on creation.
	 */
	private Actionbar.TAB m_myTab;

	// The fragment manager re-creates a fragment through its public no-argument constructor.
	public CallLogDetailFragment() {
		this(null);
	}

	public CallLogDetailFragment(IActionbar actionbar) {
		super();
		UPActionbar = actionbar;

		m_myTab = Actionbar.TAB.CALL_LOG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		int currentOr = getActivity().getResources().getConfiguration().orientation;
		// A view made again puts back the add-contact action that onDestroyView removed.
		if (m_myView != null) {
			UPActionbar.addAction(m_addContact, m_myTab, true);
		}
		// Reuse the cached view while the orientation is unchanged. A view can have only one
		// parent, so it is detached from the old container first, if it still has one. After a
		// rotation it is re-inflated and rebound.
		if (m_myView != null && m_orientation == currentOr) {
			if (m_myView.getParent() != null)
				((ViewGroup) m_myView.getParent()).removeView(m_myView);
		} else {
			m_myView = inflater.inflate(R.layout.call_log_detail_activity, container, false);

			initializeViews();

			setListAdapter();

			m_orientation = currentOr;
		}
		return m_myView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Takes the add-contact action out of the bar while the view is gone; onCreateView adds it
		// back.
		UPActionbar.removeAction(m_addContact);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before initializeActionBar, which creates the button through it;
		// populateView and the adapter also use it to format numbers.
		m_custom = FeatureManager.getCustomizationModule(getActivity());

		initializeActionBar();
	}

	private void initializeActionBar() {
		// The null check means a second onCreate on the same instance does not create and add a
		// second button.
		if (m_addContact == null) {
			m_addContact = m_custom.CreateActionBarButton(UPActionbar, R.id.Action_AddCallContact);
			UPActionbar.addAction(m_addContact, m_myTab, true);
			UPActionbar.setActionVisibility(m_addContact, View.GONE);// Hidden until an unknown number is shown

			UPActionbar.setSelectedNavigationItem(m_myTab);
		}
	}

	private void initializeViews() {
		/** loading the string to be used by the code */
		Resources res = m_myView.getResources();
		this.m_home = res.getString(R.string.dialer_home_name);
		this.m_voiceMail = res.getString(R.string.dialer_voicemail_name);
		this.m_unknown = res.getString(R.string.callog_unknown_contact);

		/** retrieving references to various GUI Objects */
		this.m_NameView = (TextView) m_myView.findViewById(R.id.call_log_detail_contact_name);
		this.m_NumberView = (TextView) m_myView.findViewById(R.id.call_log_detail_contact_number);
		this.m_ImageView = (ImageView) m_myView.findViewById(R.id.call_log_detail_contactImage);
		this.m_CallButton = (Button) m_myView.findViewById(R.id.call_log_details_call_button);

		this.m_List = (ListView) m_myView.findViewById(android.R.id.list);
		this.m_List.setVerticalFadingEdgeEnabled(false);
	}

	@Override
	public void onStart() {
		VisibilityHandler.setActivityIsInForeground(VisibilityHandler.INTERNAL_CALL_LOG_DETAILS_ACTIVITY, true);
		super.onStart();
	}

	@Override
	public void onStop() {
		VisibilityHandler.setActivityIsInForeground(VisibilityHandler.INTERNAL_CALL_LOG_DETAILS_ACTIVITY, false);
		super.onStop();
	}

	private void setListAdapter() {

		// The item comes from the fragment arguments under the key "CallLogItem", so the arguments
		// must be set before the view is created.
		this.m_CallLogItem = getArguments().getParcelable("CallLogItem");

		// "-1" marks a withheld number: the withheld text is shown, the number line is hidden, and
		// populateView is skipped, so the add-contact button stays hidden.
		if (this.m_CallLogItem.getNumber().equals("-1")) {
			this.m_NameView.setText(getString(R.string.incoming_view_withheld_name));
			this.m_bIsContact = true;
			this.m_NumberView.setVisibility(View.INVISIBLE);
		} else {
			// Must be set before populateView, which decides between the contact name and the
			// other labels from it.
			this.m_bIsContact = ContactsLookup.getContactFromPartialNumber(this.m_CallLogItem.getNumber()) != null;

			populateView();
		}

		CallLogDetailsListAdapter adapter = new CallLogDetailsListAdapter(getActivity(), this.m_CallLogItem, this.m_custom);
		this.m_List.setAdapter(adapter);

		// dial the number on click
		this.m_CallButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click on a withheld number does nothing.
				if (!m_CallLogItem.getNumber().equals("-1")) {
					Contact contact = Ccontacts.getContact(m_CallLogItem.getNumber());
					Cphone.dialCallIfReady(getActivity(), m_CallLogItem.getNumber(), contact.getName(), contact.getNameType(), false);
				}

			}
		});

	}

	private void populateView() {

		String number = this.m_CallLogItem.getNumber();
		// Fetched for every branch, because the picture at the end of the method is read from it
		// as well.
		Contact contact = Ccontacts.getContact(number);

		// A contact match wins over the voicemail and own-number checks, so a saved voicemail
		// number shows the contact's name.
		if (this.m_bIsContact) {
			this.m_NameView.setText(contact.getName());
			this.m_NumberView.setText(this.m_custom.FormatPhoneNumber(number));
		} else if (number.equals(Csettings.getSipVoicemailNumber())) {
			this.m_NameView.setText(this.m_voiceMail);
			this.m_NumberView.setText(this.m_custom.FormatPhoneNumber(number));
		} else if (number.equals(Csettings.getSipNumber())) {
			this.m_NameView.setText(this.m_home);
			this.m_NumberView.setText(this.m_custom.FormatPhoneNumber(number));
		} else {
			// Unknown number: the formatted number takes the name line, the unknown label takes
			// the number line, and the add-contact button is shown.
			this.m_NameView.setText(this.m_custom.FormatPhoneNumber(number));
			this.m_NumberView.setText(this.m_unknown);
			UPActionbar.setActionVisibility(m_addContact, View.VISIBLE);
		}

		// The stream may be null, in which case the image view keeps its layout default; an
		// IOException on close is only printed.
		InputStream is = contact.getContactImageInputStream(getActivity(), true);

		if (is != null) {
			this.m_ImageView.setImageBitmap(BitmapFactory.decodeStream(is));
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (number.equals("-1")) {
			this.m_NumberView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Opens the system contact editor with the number filled in. An empty number does nothing, and
	 * the lookup is repeated because the number may have been saved since the view was built.
	 */
	private void onAddContactClick() {
		String number = this.m_CallLogItem.getNumber();

		// preventing add contact if already on db
		if (number.length() > 0 && ContactsLookup.getContactFromPartialNumber(number) == null) {
			// adding a new contact to the database
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);
			// The activity is started from the view's context, so a new task is requested.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
			m_myView.getContext().startActivity(intent);
		}
	}

	/**
	 * Holds the four text views of one detail row; CallLogDetailsListAdapter stores it as the
	 * row's tag so that recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView date;
		public TextView time;
		public TextView duration;
		public TextView type;
	}

	@Override
	public void OnFragmentVisibilityEnter() {
	}

	@Override
	public void OnFragmentVisibilityExit() {
	}

	@Override
	public void OnFragmentActionClick(View view) {

		// Only the add-contact id is handled; clicks on any other action are ignored.
		switch (view.getId()) {
		case R.id.Action_AddCallContact:
			onAddContactClick();
			break;
		}

	}
}
