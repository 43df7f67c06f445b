/*
 * Shows the More menu's share screen: a preference list whose entries each open an invite by
 * email, an invite by SMS, or one of two web pages. onStart rebuilds the list from
 * R.layout.menu_more_share and hooks one shared click listener to every top-level entry. That
 * listener builds the intent from the entry key, the FeatureManager customization flags, the SIP
 * number and the chosen home country. onCreateView caches the inflated layout per orientation, and
 * HandleTitleView, which onConfigurationChanged also uses, shows or hides the title area by device
 * type and orientation. VisibilityHandler marks the screen as foreground from onStart until
 * onStop.
 */
package com.ixsarix.uniphone.menu_more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.IntentUtilities;
import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.actionbar.IActionbarFragment;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.screen.VisibilityHandler;

public class MenuMoreShareFragment extends PreferenceFragment implements IActionbarFragment {
	
	private static final String LOG_TAG = "MenuMoreShareFragment";
    
    private static final String KEY_FACEBOOK = "facebook";
    private static final String KEY_TWITTER  = "twitter";
    private static final String KEY_EMAIL    = "email";
    private static final String KEY_SMS      = "sms";
    
    /**
     * Used instead of s_DEFAULT_SERVICE_URL when the matching FeatureManager customization flag is
     * set; it is only appended to the iOS-supporting invite bodies.
     */
    private static final String s_TELE2_SERVICE_URL = "www.carrier-one.example/service";
    private static final String s_DEFAULT_SERVICE_URL = "www.vendor.example";
    private static final String s_DEFAULT_FACEBOOK_URL = "http://m.facebook.com";
	private static final String s_DEFAULT_TWITTER_URL = "http://mobile.twitter.com";
	/**
	 * The SIP number is concatenated straight onto this URL, so a SIP number 12345 makes it end
	 * with caller_id=12345.
	 */
	private static final String s_ZON_FACEBOOK_URL = "https://portal.carrier-two.example/phoneapp/?action=direct&caller_id=";
    
    private PreferenceScreen m_PreferenceRoot;
    private OnPreferenceClickListener m_PreferenceClickListener;

	//ORIENTATION
	private View m_myView;
	/**
	 * The orientation the cached m_myView was built for; onCreateView compares it with the current
	 * one and onConfigurationChanged keeps it current.
	 */
	private int	m_orientation = 0;
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{	
		//check if screen orientation has changed...
		int currentOrientation = getActivity().getResources().getConfiguration().orientation;
		// Reuse the cached view only if the orientation is unchanged. If it still has its old
		// parent, it is detached first. Otherwise a fresh layout is inflated, so the resources for
		// the current orientation apply and the title visibility is recomputed.
		if (m_myView != null && m_orientation == currentOrientation)
		{
		    /* remove the created view from the parent (if the fragment manager has not already)
			 * before we can inflate it, or we get exception.
			 */
		    if (m_myView.getParent() != null)
		    {
		        ((ViewGroup)m_myView.getParent()).removeView(m_myView);
		    }
		}else{

			// attachToRoot is false because the fragment manager attaches the returned view to
			// container itself.
			m_myView = inflater.inflate(R.layout.fragment_menumore_share, container, false);
			m_orientation = currentOrientation;
			// Must follow the m_orientation update, because HandleTitleView reads it.
			HandleTitleView();
		}
	    
		return m_myView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}
    
    
    @SuppressLint("StringFormatMatches")
	private OnPreferenceClickListener createPreferenceClickListener() {
        // Chooses the action by key prefix, tested in the order email, SMS, facebook, twitter, so
        // a key such as "email_invite" also counts as email. A key matching none does nothing, yet
        // the click is still reported as handled by returning true.
        return new OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference aPreference) {

            	UniPhoneLog.i(LOG_TAG, "onPreferenceClick " + aPreference.getTitle());                
                
                Intent share = null;

				if (aPreference.getKey().startsWith(KEY_EMAIL)) {
					
					share = IntentUtilities.getSendEmailIntent();
					
					// The subject template takes the app name as its only format argument.
					share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.invite_friends_email_subject, getResources().getString(R.string.app_name)));
					
					// Starts as the default URL and is swapped by the customization flag; it only
					// reaches the message in the iOS-supporting branch below.
					String sServiceUrl = s_DEFAULT_SERVICE_URL;
					if (FeatureManager.isTele2Customized()) {
						sServiceUrl = s_TELE2_SERVICE_URL;
					}
					
					// This customization is checked first and wins: its body is formatted with the
					// SIP number alone, without app name, countries or service URL.
					if (FeatureManager.isNosTelephoneCustomized()) {						
						share.putExtra(Intent.EXTRA_TEXT, 
								      String.format(
								    		  getResources().getString(R.string.invite_friends_email_body_text), 
									          Csettings.getSipNumber()));
					}else{
						// The home country texts come from both string arrays, or read "your home
						// country" while none is chosen.
						if(FeatureManager.isTele2Plus46Customized()){
							// Format arguments are the app name, the wizard-list country and the
							// settings-list country, in that order; the service URL follows on a
							// new line after the formatted text.
							share.putExtra(Intent.EXTRA_TEXT, 
							      getResources().getString(R.string.invite_friends_email_body_text_supporting_ios, getResources().getString(R.string.app_name), 
									  getHomeCountryEntry(R.array.wizard_country_selection),
									  getHomeCountryEntry(R.array.in_set_home_country))
									  + "\n"+ sServiceUrl);
						}else{
							share.putExtra(Intent.EXTRA_TEXT, 
								      getResources().getString(R.string.invite_friends_email_body_text, getResources().getString(R.string.app_name), 
									  getHomeCountryEntry(R.array.wizard_country_selection),
									  getHomeCountryEntry(R.array.in_set_home_country)));
						}
					}
    
				    // The chooser lets the user pick a mail app, under the share-by-email title.
				    startActivity(Intent.createChooser(share, getResources().getString(R.string.menu_more_subshare_email_title)));
				} else if (aPreference.getKey().startsWith(KEY_SMS)) {
					
					// ACTION_VIEW on a bare "sms:" URI carries no recipient, so the user chooses
					// the contact in the messaging app; the text goes in the sms_body extra.
					share = new Intent(Intent.ACTION_VIEW);
					share.setData(Uri.parse("sms:"));
					
					String sServiceUrl = s_DEFAULT_SERVICE_URL;
					if (FeatureManager.isTele2Customized()) {
						sServiceUrl = s_TELE2_SERVICE_URL;						
					}
					
					if (FeatureManager.isNosTelephoneCustomized()) {
						// Same argument layout as the email branch: the SIP number alone for this
						// customization, otherwise the app name and both country entries.
						share.putExtra("sms_body",String.format(getString(R.string.invite_contact_sms_body), Csettings.getSipNumber()));
					}else{
						if(FeatureManager.isTele2Plus46Customized()){
							share.putExtra("sms_body", String.format(getString(R.string.invite_contact_sms_body_supporting_ios), getString(R.string.app_name), 
									getHomeCountryEntry(R.array.wizard_country_selection), 
									getHomeCountryEntry(R.array.in_set_home_country))+"\n"+sServiceUrl);
							
						}else{
							share.putExtra("sms_body", String.format(getString(R.string.invite_contact_sms_body), getString(R.string.app_name), 
								getHomeCountryEntry(R.array.wizard_country_selection), 
								getHomeCountryEntry(R.array.in_set_home_country)));
						}
					}
									
					
					// Started directly with no chooser, unlike the email invite.
					startActivity(share);
				} else if (aPreference.getKey().startsWith(KEY_FACEBOOK)) {
					
					share = new Intent(Intent.ACTION_VIEW);
					if (FeatureManager.isNosTelephoneCustomized()) {
						// For this customization the caller-id URL with the SIP number opens;
						// every other build opens the default mobile page.
						share.setData(Uri.parse(s_ZON_FACEBOOK_URL+Csettings.getSipNumber()));
					}else{
						share.setData(Uri.parse(s_DEFAULT_FACEBOOK_URL));
					}
					
					
					startActivity(share);
				} else if (aPreference.getKey().startsWith(KEY_TWITTER)) {
					
					share = new Intent(Intent.ACTION_VIEW);
					share.setData(Uri.parse(s_DEFAULT_TWITTER_URL));					
					startActivity(share);
				}

                return true;
            }
        };
    }
    
	/**
	 * The entry of a home-country array (wizard_country_selection, in_set_home_country) for the
	 * chosen home country, or "your home country" while none is chosen (selection -1).
	 */
	private String getHomeCountryEntry(int naArrayId)
	{
		// Read on every call, so each message reflects the country chosen at click time.
		int nSelection = Csettings.getHomeCountrySelection();
		if (nSelection < 0)
		{
			return getString(R.string.in_your_home_country_when_not_yet_selected);
		}
		// A non-negative selection must be a valid index into the given array; both arrays are
		// indexed with the same selection.
		return getResources().getStringArray(naArrayId)[nSelection];
	}

    private void initializeViews() {
        
    	// The resource must hold a PreferenceScreen keyed "root", which the cast and the loop
    	// below depend on.
    	addPreferencesFromResource(R.layout.menu_more_share);
        
        m_PreferenceRoot = (PreferenceScreen) findPreference("root");
        
        m_PreferenceClickListener = createPreferenceClickListener();
        
        // Only the root's direct children get the listener; entries nested inside a sub-screen or
        // category would not react to clicks.
        for (int i = 0; i < m_PreferenceRoot.getPreferenceCount(); i++) {
        	m_PreferenceRoot.getPreference(i).setOnPreferenceClickListener(m_PreferenceClickListener);
        }
    }

	@Override
    public void onStart() {

		// Raised before super.onStart and cleared in onStop, so the flag spans exactly the started
		// period.
		VisibilityHandler.setActivityIsInForeground(VisibilityHandler.MENU_MORE_SHARE_ACTIVITY, true);
        
    	super.onStart();
        
        // Null only on the first start. Emptying the old entries before initializeViews re-adds
        // them from the resource keeps the list from doubling on every restart.
        if (m_PreferenceRoot != null) {
        	m_PreferenceRoot.removeAll();
        }
        
        initializeViews();
    }
    
    @Override
    public void onStop() {
    	VisibilityHandler.setActivityIsInForeground(VisibilityHandler.MENU_MORE_SHARE_ACTIVITY, false);         
        super.onStop();
    }
    
    /**
     * Needs m_myView and m_orientation set. On a tablet, landscape hides the icon and title with
     * INVISIBLE, which keeps their space, and portrait shows them; on other devices the whole
     * PreferenceTitle block is GONE and takes no space.
     */
    private void HandleTitleView()
    {
    	//When rotation, we need to redraw the title view
		final View PICTURE = 	m_myView.findViewById(R.id.icon);
		final View TITLE   =  	m_myView.findViewById(R.id.title);
		
		
		Resources res = getActivity().getResources();
		// Set complete visibility if we have tablet, if device is in portrait mode. 
		if(res.getBoolean(R.bool.IsTablet))
		{
			if (m_orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
			    PICTURE.setVisibility(View.INVISIBLE);
			    TITLE.setVisibility(View.INVISIBLE);
			}
			else
			{
			    PICTURE.setVisibility(View.VISIBLE);
			    TITLE.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			//remove title layout
			m_myView.findViewById(R.id.PreferenceTitle).setVisibility(View.GONE);
		}

    }

	/**
	 * The actionbar callbacks need no behaviour on this screen, so all three are empty.
	 */
	@Override
	public void OnFragmentVisibilityEnter()
	{
		
	}
	@Override
	public void OnFragmentVisibilityExit()
	{
		
	}
	@Override
	public void OnFragmentActionClick( View aView)
	{
		
	}
	@Override
	public void onConfigurationChanged(Configuration aNewConfig)
	{
		super.onConfigurationChanged(aNewConfig);
		//Check orientation changed.
	    int currentOrientation = getActivity().getResources().getConfiguration().orientation;
	    // Storing the new orientation keeps the cached view valid for it, so a later onCreateView
	    // reuses it; the title area is redrawn on the existing view without reinflating.
	    m_orientation=currentOrientation;
		HandleTitleView();
	}
}
