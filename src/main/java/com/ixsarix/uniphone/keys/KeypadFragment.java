/*
 * Dialing keypad screen that builds a phone number from key presses, shows it formatted with any
 * matching contact name, sizes the key grid to the space it gets, and starts calls. onCreateView
 * inflates the layout, loads the colours and then binds the views. onActivityCreated adds a
 * one-shot layout listener that computes key and grid sizes. Touches on keys and buttons go
 * through onTouch, which either fires a click or lets a delayed runnable fire a long press. Both
 * paths change m_phoneNumber and then call updateCallDetails, which refreshes the number field,
 * the contact name and the button states.
 */
package com.ixsarix.uniphone.keys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UiUtilities;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.actionbar.IActionbarFragment;
import com.ixsarix.uniphone.calllog.CallLogDatabaseMethods;
import com.ixsarix.uniphone.customized.CustomerModule;
import com.ixsarix.uniphone.jni.Ccontacts;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.DialingView;
import com.ixsarix.uniphone.phone.PhoneViewFragment;
import com.ixsarix.uniphone.phone.contacts.ContactsLookup;
import com.ixsarix.uniphone.wrappers.Contact;

/**
 * The fragment is its own click and touch listener for the keys, eraser, add-contact and call-home
 * buttons, and tells them apart by view id.
 */
public class KeypadFragment extends Fragment implements IActionbarFragment, View.OnClickListener, View.OnTouchListener { 
    // initialized views
    private View m_myView = null;
	private TextView m_contactView;
	private TextView m_numberView;
	private View m_eraserView;
	private GridView m_keypad;
	private KeyAdapter m_adapter;
	private ImageView m_addContactButton;
	private ImageView m_callHome;
	private Button m_callButton;
	/**
	 * Zero means the number field has not yet overflowed. Otherwise it is the count of trailing
	 * characters of the formatted number that is shown. It is reset whenever the layout is
	 * inflated again, because the new field may have a different width.
	 */
	private int m_EllipsisLength = 0;
	/**
	 * Orientation the current m_myView was inflated for, compared in onCreateView to decide
	 * whether the layout must be inflated again.
	 */
	private int m_orientation = 0;
	private UniPhoneMainTabActivity m_main;
	private CustomerModule m_custom;

	/**
	 * Raw characters entered so far. Formatting is applied only for display, so this string keeps
	 * what is dialled.
	 */
	private String m_phoneNumber = "";
	/**
	 * Contact name found for m_phoneNumber. It is kept so that initializeViews can restore it into
	 * a newly inflated view.
	 */
	private String m_contact = "";
	
	//Long & Short click
	private Handler m_keyHandler = new Handler();
	/**
	 * Set on ACTION_DOWN so the delayed long-press runnable knows which view was held.
	 */
	private View m_LastClickedView;
	// Runnable to respond to a long press.
	Runnable mLongPressed = new Runnable() {
	    @Override
		public void run() {
	    	// Runs only if no ACTION_UP, ACTION_CANCEL or ACTION_OUTSIDE has removed this runnable
	    	// within m_longClickTime of the press.
	    	onLongClick(m_LastClickedView);
	    }
	};
	/**
	 * The same threshold sets the delay before a long press and the longest hold onTouch still
	 * treats as a short click.
	 */
	private long m_longClickTime = 500; // ~ 0.5 sec
	/**
	 * Hold time of a press in milliseconds. It is written on ACTION_UP and read by onLongClick to
	 * choose a subkey character.
	 */
	private long m_onClickDownTime = 0;

    // Colors
	private int m_focusTextColor;
	private int m_unfocusedTextColor;
	private int m_focusColor;
	private int m_unfocusedColor;
	private int m_disabledTextColor;
	
	/**
	 * Shared tone player taken from KeyDTMFPlayback.instance().
	 */
	private KeyDTMFPlayback m_KeyPlayBack;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_KeyPlayBack = KeyDTMFPlayback.instance();
		// The hosting activity must be a UniPhoneMainTabActivity, or this cast throws.
		m_main =  (UniPhoneMainTabActivity)getActivity();
	}
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
		Configuration config = getActivity().getResources().getConfiguration();
		int currentOrientation = config.orientation;
 
		// A new layout is inflated on first use or after a rotation, so the orientation-specific
		// layout is used. Otherwise the kept view is reused and the typed number stays on screen.
		// PreloadResources must run before initializeViews, which applies the loaded colours to
		// the buttons.
		if ( (m_myView == null) || (m_orientation != currentOrientation) ) {
	        m_myView = inflater.inflate(R.layout.fragment_keypad, container, false);
			PreloadResources();
			initializeViews();
			m_orientation = currentOrientation; 
			m_EllipsisLength = 0;
		} else {
			// The kept view is detached from its old parent, if the fragment manager has not
			// already removed it, because a view that still has a parent cannot be added to
			// another container.
			if (m_myView.getParent() != null) {
				ViewGroup parent = (ViewGroup)m_myView.getParent();
				parent.removeView(m_myView);			
			}
		}
	
		return m_myView;
    }
    
    /**
     * Binds the views and writes the stored number and contact name back into them, so a newly
     * inflated layout shows the same state. Any view missing from the layout is skipped, except
     * the call button, which must exist.
     */
    protected void initializeViews() {
		// find the keypad
		m_keypad = (GridView)m_myView.findViewById(R.id.Keypad_Grid);
		if (m_keypad != null)
			initializeKeypad(m_keypad);
		
		// find the phone number field
		m_numberView = (TextView)m_myView.findViewById(R.id.CallNumberField);
		if (m_numberView != null)
			m_numberView.setText(m_phoneNumber);
		
		// find the contact field
		m_contactView = (TextView)m_myView.findViewById(R.id.CallContactId);
		if (m_contactView != null)
			m_contactView.setText(m_contact);
		
		//find eraser
		m_eraserView = m_myView.findViewById(R.id.EraseNumberField);
		if(m_eraserView != null){
			m_eraserView.setOnClickListener(this);
			m_eraserView.setOnTouchListener(this);
			// The eraser is shown only when there is at least one character to erase.
			if(m_phoneNumber.length() > 0){
				m_eraserView.setVisibility(View.VISIBLE);
			}else{
				m_eraserView.setVisibility(View.GONE);
			}
		}
		
		//find add contact button
		m_addContactButton = (ImageView)m_myView.findViewById(R.id.Keypad_AddContact);
		if (m_addContactButton != null) {
			if (FeatureManager.useAddContactButton()) {
				m_addContactButton.setOnTouchListener(this);
				m_addContactButton.setOnClickListener(this);
				m_addContactButton.setColorFilter(m_unfocusedTextColor, android.graphics.PorterDuff.Mode.SRC_ATOP);	
				// Add-contact starts disabled and is drawn in the disabled colour.
				// updateCallDetails enables it once a number with no matching contact is typed.
				m_addContactButton.setEnabled(false);
				onBtnFocusChange(m_addContactButton, false);
			} else {
				// INVISIBLE rather than GONE, so the button keeps its space in the layout.
				m_addContactButton.setVisibility(View.INVISIBLE);
			}
		}

		//find callhome
		m_callHome = (ImageView)m_myView.findViewById(R.id.Keypad_CallHome);
		if (m_callHome != null) {
			if (FeatureManager.useCallHomeButton()) {
				m_callHome.setOnTouchListener(this);
				m_callHome.setOnClickListener(this);
				m_callHome.setColorFilter(m_unfocusedTextColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
			}
			else {
				m_callHome.setVisibility(View.INVISIBLE);
			}
		}

		//find call button
		m_callButton = (Button) m_myView.findViewById(R.id.Keypad_Call);
		// The call button has no touch listener, so it uses ordinary click handling rather than
		// the press timing in onTouch.
		m_callButton.setOnClickListener(onCallClickListener());
    }
    
    /**
     * Needs m_myView to be set, since the colours come from its resources.
     */
    protected void PreloadResources() {
    	m_custom = FeatureManager.getCustomizationModule(getActivity());
    	Resources res = m_myView.getResources();
    	m_focusColor = res.getColor(R.color.Keypad_Pressed);
    	m_unfocusedColor = res.getColor(R.color.Keypad_Unpressed);
    	m_focusTextColor = res.getColor(R.color.Text_KeyPad_Focus);
    	m_unfocusedTextColor = res.getColor(R.color.Text_KeyPad_Unfocused);
    	m_disabledTextColor = res.getColor(R.color.Text_Disabled);
    }
    
	protected void initializeKeypad(GridView vKeypad) {
    	// The adapter passes the click and touch listeners to every key item, so key presses
    	// arrive in onTouch and onClick with the id keyitem.
    	m_adapter = new KeyAdapter(m_myView.getContext(), true);
    	m_adapter.setItemOnClickListener(this);
    	m_adapter.setItemOnTouchListener(this);
    	vKeypad.setAdapter(m_adapter);
	}

    /**
     * Sizing waits for the first global layout, because view sizes are zero before it. The
     * listener removes itself at the end, so the sizing runs once for each registration.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
   
        final Display display =  getActivity().getWindowManager().getDefaultDisplay();
        
        // get view dimensions once the layout is done
        ViewTreeObserver vto = m_myView.getViewTreeObserver(); 
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
        	
            @SuppressLint("NewApi")
			@Override 
            public void onGlobalLayout() { 
				Resources res = m_myView.getContext().getResources();

            	// calculate the grid view dimensions based on the keys size
    	        int viewWidth = m_myView.getWidth();
    	        int viewHeight = m_myView.getHeight();
    	        
    	        int GridWidth = 0;
    	        int GridHeight = 0;
    	        // Tablets get a square grid. In landscape it takes the shorter side of the view.
    	        // In portrait the screen height not used by the view is taken off the screen
    	        // width: a 800x1280 screen with a 1100 px view gives 800 - 180 = 620, so the grid
    	        // is 620x620. Phones use the whole view.
    	        if ( res.getBoolean(R.bool.IsTablet) ){
    	        	if ( res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
    		        	if ( viewWidth > viewHeight )
    	    	        	GridWidth = GridHeight = viewHeight;
    		        	else
    	    	        	GridWidth = GridHeight = viewWidth;
    	        	} else {
    	        		DisplayMetrics dm = new DisplayMetrics();
    					display.getMetrics(dm);
    					GridWidth = dm.widthPixels - ((dm.heightPixels - viewHeight)); 
    					GridHeight = GridWidth;
    	        	}
    	        } else {
    	        	GridWidth = viewWidth;
    	        	GridHeight = viewHeight;
    	        }
    	        
    	        // calculate keystroke dimensions
				int KeyWidth = res.getDimensionPixelSize(R.dimen.KeyMaxWidth);
    	        int spacing = res.getDimensionPixelSize(R.dimen.KeyPadButtonsHorisontalSpacing);
    	        int KeyColumns = res.getInteger(R.integer.KeyColumns);
    	        // Width of a row of keys at their largest size. For example, 3 columns of 100 px
    	        // with 10 px spacing need 320 px, so a 400 px grid is shrunk to 320.
    	        int width = KeyWidth * KeyColumns + (KeyColumns-1) * spacing;
    	        
    	        if (GridWidth >= width) {
    	        	GridWidth = width;
    	        } else {
    	        	// When the space is short, the key width comes from what is left after the
    	        	// gaps. Any remainder that does not divide by the column count is moved into
    	        	// the spacing. With 292 px, 3 columns and 10 px spacing: 272 px, remainder 2,
    	        	// keys of 90 px and spacing 11, so 90*3 + 2*11 = 292. With one column the
    	        	// remainder is always 0, so the division by KeyColumns-1 is never reached.
    	        	KeyWidth = (GridWidth - (KeyColumns-1)*spacing);
    	        	
    	        	int delta = KeyWidth % KeyColumns;
					if (delta > 0) {
						KeyWidth -= delta;
						spacing += delta/(KeyColumns-1);
						m_keypad.setHorizontalSpacing(spacing);
						m_keypad.setVerticalSpacing(spacing);
					}
					KeyWidth /= KeyColumns;
    	        }

    	        // calculate key heights, counting the call buttons row
    	        int extraRow = 1;
    	        // Only the height below the grid's top edge is available for the rows.
    	        GridHeight -= m_keypad.getTop();
    	        int KeyHeight = res.getDimensionPixelSize(R.dimen.KeyMaxHeight);
    	        // The call-button row is counted as one more row of the same key height.
    	        int KeyRows = res.getInteger(R.integer.KeyRows) + extraRow;
    	        // Example: 4 key rows plus the call row, 80 px keys and 10 px spacing need 5*80 +
    	        // 6*10 = 460 px. If that fits, the grid itself gets 460 - 80 = 380 px, because the
    	        // call row sits outside it.
    	        int KeypadHeight = KeyHeight * KeyRows + (KeyRows + 1) * spacing;
				
				if (GridHeight >= KeypadHeight) {
					GridHeight = KeypadHeight - ((KeyHeight * extraRow));
				} else {
					// When the height is short, e.g. 400 px: 400 - 5*10 = 350, which gives 70 px
					// keys and a grid of 70*4 + 50 = 330 px. Any remainder is dropped, so every
					// row has the same height.
					KeyHeight = GridHeight - (spacing * KeyRows);
					int delta = KeyHeight % KeyRows;
					KeyHeight -= delta;
					KeyHeight /= KeyRows;
					GridHeight = KeyHeight * (KeyRows - extraRow) + (spacing * KeyRows);
				}
				
    	        // Width and height are set separately, so keys need not be square.
    	        m_adapter.setFixedKeySize(KeyWidth, KeyHeight);
    	        
    	        // set the layout dimensions
    			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)m_keypad.getLayoutParams(); 
    	        param.width = GridWidth;
    	        param.height = GridHeight;
    	        m_keypad.setLayoutParams(param);
    	        
    	        //resize button call
    	    	RelativeLayout CallButtons = ((RelativeLayout)m_myView.findViewById(R.id.CallButtons));
    	    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)CallButtons.getLayoutParams();
    	    	// The call-button row is given the same height as a key row.
    	    	params.height = KeyHeight;
    	    	params.topMargin = 0;
    	    	CallButtons.setLayoutParams(params);
    	    	
    	    	//resize call detail
    	    	RelativeLayout CallDetail = (RelativeLayout)m_myView.findViewById(R.id.CallDetails);
    	    	RelativeLayout.LayoutParams paramsDetail = (RelativeLayout.LayoutParams)CallDetail.getLayoutParams();
    	    	// The number and contact area is kept as wide as the grid.
    	    	paramsDetail.width = GridWidth;
    	    	CallDetail.setLayoutParams(paramsDetail);
				
    	        // Jelly Bean added removeOnGlobalLayoutListener. Older releases have only the
    	        // deprecated method.
    	        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)  
                    m_myView.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
                else 
                	m_myView.getViewTreeObserver().removeOnGlobalLayoutListener(this); 
			} 
		});	
		
    }  
    
    //Call button
    public View.OnClickListener onCallClickListener() {
		// With a number entered, it looks up the contact and tries to dial. When VoIP is ready and
		// the number is neither an emergency number nor one routed to the cell phone, it also
		// switches to the dialing view. With an empty field and the internal call log enabled, it
		// only puts the last dialled number in the field, so a second press dials it.
		return new View.OnClickListener() {
    		@Override
    		public void onClick(View vv) {
 				if (!m_phoneNumber.equals("")){
					Contact contact = Ccontacts.getContact(m_phoneNumber);
		    		Cphone.dialCallIfReady(getActivity(), m_phoneNumber, contact.getName(), contact.getNameType(), false);
		    		if (Csettings.getVoipIsReady()) {
		    			if (!Cphone.isSosNumber(m_phoneNumber) && !Cphone.shallBeDialledWithCellPhone(m_phoneNumber)) {
							UniPhoneMainTabActivity main = (UniPhoneMainTabActivity)getActivity();
							DialingView voipView = (DialingView)main.phoneViewFragment.setCurrentView(PhoneViewFragment.DIALING_VIEW);
				            voipView.initializePreDailView(contact.getName(), m_phoneNumber);
				            main.setPhoneViewVisible();
		    			}
		    		}
					
					// The field is cleared after every dial attempt, whether or not the call
					// started.
					m_phoneNumber = "";
					updateCallDetails();
		    	} else if (FeatureManager.useInternalCallLog()){
		    		String sLastNumber = CallLogDatabaseMethods.getLastDialedNumber();
		    		if (sLastNumber != null){
		    			m_phoneNumber = sLastNumber;
		    			updateCallDetails();
		    		}
		    	}
    		}
		};

    }
    
	/**
	 * Dials the configured SIP number under the home label. Nothing happens when it is null or
	 * empty.
	 */
	public void onCallHomeClick() {    	
    	String sHomeNumber = Csettings.getSipNumber(); 
    	if (sHomeNumber != null && sHomeNumber.length() > 0) {
    		Cphone.dialCallIfReady(m_myView.getContext(), sHomeNumber, UniPhoneService.getInstance().getString(R.string.dialer_home_name), "", false);
    	}
	}
	
	/**
	 * The SIP voicemail number is preferred and also prepares the VoIP call screen. In dual mode
	 * the cell phone's voicemail number is tried next. If neither is set, a not-set message is
	 * shown.
	 */
	private void onVoiceMailClick() {
    	String voicemailNumber = Csettings.getSipVoicemailNumber();    	
    	
    	String sVoicemail = UniPhoneService.getInstance().getString(R.string.dialer_voicemail_name);
    	Context aContext = m_myView.getContext();
    	if (voicemailNumber.length() > 0) {
			Cphone.dialCallIfReady(aContext, voicemailNumber, sVoicemail, "", false);
			m_main.PrepareVoipCall(sVoicemail, voicemailNumber);
    	} else {
        	if (FeatureManager.isDualModeEnabled()){
        		// Try the cell phone settings instead
        		voicemailNumber = UniPhoneService.getInstance().getTelephonyManager().getVoiceMailNumber();
		    	if (voicemailNumber != null && voicemailNumber.length() > 0) {
					Cphone.dialCall(aContext, voicemailNumber, sVoicemail, "", true);
				} else {
            		UiUtilities.popUpStringFromResources(UniPhoneService.getInstance(), R.string.dialer_voicemail_number_not_set);
				}
        	} else {
        		UiUtilities.popUpStringFromResources(UniPhoneService.getInstance(), R.string.dialer_voicemail_number_not_set);
        	}
    	}
	}
	
	@Override
	public void onClick(View v){
		// Only quick releases reach here, through performClick in onTouch. Add-contact and the
		// call button fall back to their normal click handling.
		int id = v.getId();
			
		if (id == R.id.keyitem) { // keypad key items
			TextView name = (TextView) v.findViewById(R.id.keyname);
	    	if(m_numberView != null && name != null) {
	    		String sKey = name.getText().toString();
				// the displayed star glyph is dialled and played as '*'
				if (sKey.charAt(0) == '\u2217')
					sKey = "*";
				m_phoneNumber += sKey;
				
				try {
					// A tone plays only when the system setting DTMF_TONE_WHEN_DIALING is above
					// zero. If the setting cannot be read, the exception is ignored and the key is
					// still added, just without a tone.
					if (Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.DTMF_TONE_WHEN_DIALING) > 0) {
						m_KeyPlayBack.playDTMFifAvailiable(sKey);
					}
				} catch (Exception e) {
				}
				
				updateCallDetails();

				// A length of exactly 1 means this key added the first character, so the hidden
				// eraser is shown now.
				if ( (m_eraserView != null) && (m_phoneNumber.length() == 1) ) {
					m_eraserView.setVisibility(View.VISIBLE);
				}
	    	}
	    } else if (id == R.id.Keypad_CallHome) {
 			onCallHomeClick();
	    } else if (id == R.id.EraseNumberField) {
	    	onEraseClick(v);	  //Erase is on touch and long click  	
	    }else if(id == R.id.Keypad_AddContact){
	    	onAddContactClick(v);
	    }
	}
	
	/**
	 * With a typed number, the contact editor opens pre-filled with it, unless a contact already
	 * matches the number, in which case nothing happens. With an empty field, a blank contact
	 * editor opens. NEW_TASK is set because the activity is started from a view's context.
	 */
	private void onAddContactClick(View v) {
		if (m_phoneNumber.length() > 0){
	    	if(ContactsLookup.getContactFromPartialNumber(m_phoneNumber) == null){
				Intent intent = new Intent(Intent.ACTION_INSERT);
				intent.setData(ContactsContract.Contacts.CONTENT_URI);  
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(ContactsContract.Intents.Insert.PHONE, m_phoneNumber);
				
				m_myView.getContext().startActivity(intent);
			}
		} else{
			
			
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setData(ContactsContract.Contacts.CONTENT_URI);  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			m_myView.getContext().startActivity(intent);

		}
	}
	
	/**
	 * Removes the last character. On an empty number it only refreshes the display, which the
	 * eraser's long press depends on after it clears the number.
	 */
	private void onEraseClick(View v) {
		if(m_phoneNumber != null){
			if(m_phoneNumber.length() != 0)
				m_phoneNumber = m_phoneNumber.substring(0,m_phoneNumber.length()-1);
			
			updateCallDetails();
		}
	}
	
	@SuppressLint("NewApi")
	// Update the contact text and the number text
	private void updateCallDetails() {
		// Numbers longer than the field can show are cut to their last characters
		try{
			if (m_numberView != null) {
				String number = m_custom.FormatPhoneNumber(m_phoneNumber);
				int sz = number.length();
		        if(m_EllipsisLength == 0) {
		        	m_numberView.setText(number);
			        Layout lNumber = m_numberView.getLayout();
			        if (lNumber != null) {
				        if(lNumber.getEllipsisCount(0) > 0)	{
				        	//The lengths of the phone number need to be limited
				        	//Start with two less than the whole
				        	m_EllipsisLength = sz - 2;
				        	String chunk = number.substring(sz-m_EllipsisLength, sz);
				        	// Ellipsizing is turned off so the cut text is not shortened again by
				        	// the TextView.
				        	m_numberView.setEllipsize(null);
			            	m_numberView.setText(chunk);				
				        } 
			        }
		        } else {
					if(sz < m_EllipsisLength)
						m_numberView.setText(number);
					else {
						String chunk = number.substring(sz-m_EllipsisLength, sz);
		            	m_numberView.setText(chunk);				
					}
		        }
			}			
		} catch (Exception e) {
			// error occurred, continue
			UniPhoneLog.e("KEYPAD_FRAGMENT", e.getMessage());
		}
		// The contact name and button states are updated only when the internal call log feature
		// is on.
		if ( FeatureManager.useInternalCallLog() ) {
			// Empty number: no contact, add-contact disabled, eraser hidden, call-home enabled.
			// Call-home is disabled while a number is typed.
			if (m_phoneNumber.length() <= 0) {
				m_contact = "";
				if (m_addContactButton != null) {
					m_addContactButton.setEnabled(false);
					onBtnFocusChange(m_addContactButton, false);
				}
				
				m_eraserView.setVisibility(View.GONE);
				if (m_callHome != null) {
					m_callHome.setEnabled(true);
				}
			} 
			else {
				Contact contact = Ccontacts.getContact(m_phoneNumber);
				m_contact = contact.getName();
				if (m_addContactButton != null) {
					
					// Add-contact is enabled only when no contact name matches the number.
					if(m_contact.length() > 0) {
						m_addContactButton.setEnabled(false);
						onBtnFocusChange(m_addContactButton, false);
					} else {
						m_addContactButton.setEnabled(true);
						onBtnFocusChange(m_addContactButton, false);
					}
				}
				
				m_eraserView.setVisibility(View.VISIBLE);
				m_callHome.setEnabled(false);
					
			} 
			m_contactView.setText(m_contact);
			
			if (m_callHome != null) {
				onBtnFocusChange(m_callHome, false);
			}
		}
	}

	/**
	 * Key items hand their highlight to the adapter. The two image buttons use the pressed colours
	 * only when enabled and focused, and get the disabled tint whenever disabled, whatever the
	 * focus. Other ids, such as the eraser, are ignored.
	 */
	protected void onBtnFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		if (id == R.id.keyitem) {
			m_adapter.onFocusChange(v, hasFocus);
		} else if (id == R.id.Keypad_AddContact || id == R.id.Keypad_CallHome){
			ImageView keyImage = (ImageView)v;

			if(v.isEnabled() == true) {
				if (hasFocus == true) {
					v.setBackgroundColor(m_focusColor);
					if (keyImage != null)
						keyImage.setColorFilter(m_focusTextColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
				} else {
					v.setBackgroundColor(m_unfocusedColor);
					if (keyImage != null)
						keyImage.setColorFilter(m_unfocusedTextColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
				}
			} else {
				v.setBackgroundColor(m_unfocusedColor);
				if (keyImage != null)
					keyImage.setColorFilter(m_disabledTextColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
					
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumeEvent = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_LastClickedView = v;
			// The earlier runnable is removed before posting, so only one long press can be
			// pending.
			m_keyHandler.removeCallbacks(mLongPressed);
		    m_keyHandler.postDelayed(mLongPressed, m_longClickTime);
			onBtnFocusChange(v, true);
			break;
		case MotionEvent.ACTION_UP:
			m_keyHandler.removeCallbacks(mLongPressed);
			m_onClickDownTime = event.getEventTime() - event.getDownTime();
			// A 300 ms hold counts as a click. At 700 ms the long-press runnable has already run
			// at 500 ms, so no click follows.
			if (m_onClickDownTime <= m_longClickTime)
				v.performClick();
			consumeEvent = true;
			onBtnFocusChange(v, false);
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			m_keyHandler.removeCallbacks(mLongPressed);
			onBtnFocusChange(v, false);
			break;
		default:
			break;
		}
		return consumeEvent;
	}
	
	/**
	 * On a key with a subkey text, other than FONTKEY_WITH_FONTSUBIMAGE keys, it picks a subkey
	 * character. A non-letter is appended as is; a letter appends the key's main character with
	 * its tone instead. Other keys append their main character, except long-pressing 1 with the
	 * voicemail feature on, which calls voicemail. On the eraser it clears the whole number. It
	 * always returns true.
	 */
	public boolean onLongClick(View v) {
		int id = v.getId();
		if (id == R.id.keyitem) {
	    	if (m_numberView != null) {
				IKeyItem keyItem = (IKeyItem) v.getTag();
				TextView subkeys = (TextView) v.findViewById(R.id.subkeys);
				if (subkeys != null && keyItem.getKeyType() != eKeyType.FONTKEY_WITH_FONTSUBIMAGE.getKeyType()) {
					CharSequence item = subkeys.getText();
					// The index steps through the subkeys once per extra m_longClickTime. For
					// example, 1700 ms gives (1700-500)/500 = 2, taken modulo the subkey count.
					// The initial value 0 gives -1, which falls to index 0.
					int ind = (int)((m_onClickDownTime - m_longClickTime) / m_longClickTime);
					if (ind >= 0)
						ind = ind % item.length();
					else
						ind = 0;
					char ch = item.charAt(ind);
					if (!Character.isLetter(ch)) {
						m_phoneNumber += ch;
					} else {
						TextView name = (TextView) v.findViewById(R.id.keyname);
						String sKey = name.getText().toString();
						// the displayed star glyph is dialled and played as '*'
						if (sKey.charAt(0) == '\u2217')
							sKey = "*";
						if(name != null) {
							m_phoneNumber += sKey;
						}
						
						try {
							if (Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.DTMF_TONE_WHEN_DIALING) > 0) {
								m_KeyPlayBack.playDTMFifAvailiable(sKey);
							}
						} catch (Exception e) {
						}
					}
				} else {	
					TextView name = (TextView) v.findViewById(R.id.keyname);
					if (name != null) {
						if (name.getText().charAt(0) == '1' && FeatureManager.useVoiceMailButton()) // long click on 1 calls voice mail
							onVoiceMailClick();
						else
							m_phoneNumber += name.getText().toString().replace('\u2217', '*');
						// This tone is played without checking the system DTMF setting, including
						// when voicemail was called.
						m_KeyPlayBack.playDTMFifAvailiable(name.getText());
					}
				}
				updateCallDetails();
			}
	    } else if (id == R.id.EraseNumberField) {
	    	// The number is cleared first, so onEraseClick only refreshes the emptied display.
	    	m_phoneNumber = "";
	    	onEraseClick(v);	 
	    }
		
		return true;
	}

	/**
	 * The action-bar callbacks are left empty; the keypad does nothing when it becomes visible, is
	 * hidden or gets an action click.
	 */
	@Override
	public void OnFragmentVisibilityEnter() {
	}

	@Override
	public void OnFragmentVisibilityExit() {
	}

	@Override
	public void OnFragmentActionClick(View v) {
	}    
}
