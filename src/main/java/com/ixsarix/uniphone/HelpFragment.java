/*
 * Shows one chosen web page (help, offline help, get-code, terms, FAQ or feedback) in a WebView
 * inside a fragment. The page travels as an integer code under the "internalwebpage" argument,
 * which getIntent writes and onCreateView reads back into an InternalWebPage. onCreateView asks
 * hasInternetConnection whether Wi-Fi or mobile data is up and then either loads the URL from
 * getOnlineLink or loads HTML built by formatOfflineHtmlContent, whose footer links to the same
 * URL labelled by getDisplayLink. getOnlineLink picks the URL by page, then by build
 * customization, then by home country, and some branches append the language code from
 * getRedirectLang.
 */
package com.ixsarix.uniphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.actionbar.IActionbar;
import com.ixsarix.uniphone.jni.Csettings;

import java.util.Locale;

public class HelpFragment extends Fragment {
	/**
	 * Each constant stores an int code equal to its declaration position, so a page can pass
	 * through a Bundle as a plain int and come back through getInternalWebPageFromCode.
	 */
	public static enum InternalWebPage{
		HELP(0),
		HELP_OFFLINE(1),
		GET_CODE(2),
		TERMS(3),
		FAQ(4),
		FEEDBACK(5),
		;

		public int getCode(){
			return code;
		}

		/**
		 * Unknown codes such as 7 or -1 fall through to the default branch and return HELP, so a
		 * bad or missing argument still shows the help page.
		 */
		public static InternalWebPage getInternalWebPageFromCode(int anCode){
			InternalWebPage ret = HELP;
			switch(anCode){
				case 0:
					ret = HELP;
					break;
				case 1:
					ret = HELP_OFFLINE;
					break;
				case 2:
					ret = GET_CODE;
					break;
				case 3:
					ret = TERMS;
					break;
				case 4:
					ret = FAQ;
					break;
				case 5:
					ret = FEEDBACK;
					break;
				default:
					break;
			}
			return ret;
		}
		private int code;
		private InternalWebPage(int c) {code = c;}
	}
	/**
	 * MIME type and encoding are passed to loadDataWithBaseURL when offline HTML is shown,
	 * matching the UTF-8 meta tag that formatOfflineHtmlContent writes.
	 */
	private static final String HTTP_MIME_TYPE = "text/html";
	private static final String HTTP_SCHEME = "http://";
	
	private static final String HTTP_ENCODING = "UTF-8";
	
	//Default
    private static final String DEFAULT_HELP_PATH = "http://www.vendor.example/help";
    private static final String DEFAULT_GET_CODE_PATH = "http://www.vendor.example/";
    private static final String DEFAULT_TERMS_CONDITIONS_PATH = "http://www.vendor.example/terms";
    private static final String DEFAULT_FAQ_PATH = "http://www.vendor.example/faq";
    private static final String DEFAULT_FEEDBACK_PATH = "http://www.vendor.example/feedback";
    private static final String DEFAULT_SERVICE_PATH = "www.vendor.example/";
    /**
     * Display paths have no scheme and are never loaded; getDisplayLink returns them as the
     * visible text of the offline footer link, while the full URL from getOnlineLink becomes its
     * href.
     */
    private static final String DEFAULT_DISPLAY_PATH = "www.vendor.example";
    
    
    /**
     * These help, terms, FAQ and feedback paths end in a slash because getOnlineLink appends the
     * two-letter code from getRedirectLang directly, giving for example the help path followed by
     * "lt".
     */
    private static final String TELE2_PHONE_LT_HELP_PATH = "http://www.carrier-lt.example/redirect/carrierphone/help/";
    private static final String TELE2_PHONE_LT_SERVICE_PATH = "www.carrier-lt.example/redirect/carrierphone/";
    private static final String TELE2_PHONE_LT_TERMS_CONDITIONS_PATH = "http://www.carrier-lt.example/redirect/carrierphone/tac/";
    private static final String TELE2_PHONE_LT_FAQ_PATH = "http://www.carrier-lt.example/redirect/carrierphone/faq/";
    private static final String TELE2_PHONE_LT_FEEDBACK_PATH = "http://www.carrier-lt.example/redirect/carrierphone/fb/";
    private static final String TELE2_PHONE_LT_DISPLAY_PATH = "www.carrier-lt.example";
    
    private static final String TELE2_PHONE_EE_HELP_PATH = "http://www.carrier-ee.example/redirect/carrierphone/help/";
    private static final String TELE2_PHONE_EE_SERVICE_PATH = "www.carrier-ee.example/redirect/carrierphone/";
    private static final String TELE2_PHONE_EE_TERMS_CONDITIONS_PATH = "http://www.carrier-ee.example/redirect/carrierphone/tac/";
    private static final String TELE2_PHONE_EE_FAQ_PATH = "http://www.carrier-ee.example/redirect/carrierphone/faq/";
    private static final String TELE2_PHONE_EE_FEEDBACK_PATH = "http://www.carrier-ee.example/redirect/carrierphone/fb/";
    private static final String TELE2_PHONE_EE_DISPLAY_PATH = "www.carrier-ee.example";
    
    private static final String TELE2_PHONE_LV_HELP_PATH = "http://www.carrier-lv.example/redirect/carrierphone/help/";
    private static final String TELE2_PHONE_LV_SERVICE_PATH = "www.carrier-lv.example/redirect/carrierphone/";
    private static final String TELE2_PHONE_LV_TERMS_CONDITIONS_PATH = "http://www.carrier-lv.example/redirect/carrierphone/tac/";
    private static final String TELE2_PHONE_LV_FAQ_PATH = "http://www.carrier-lv.example/redirect/carrierphone/faq/";
    private static final String TELE2_PHONE_LV_FEEDBACK_PATH = "http://www.carrier-lv.example/redirect/carrierphone/fb/";
    private static final String TELE2_PHONE_LV_DISPLAY_PATH = "www.carrier-lv.example";
    
    private static final String PILDYK_CALL_HELP_PATH = "http://www.prepaid-lt.example/redirect/prepaidcall/help/";
    private static final String PILDYK_CALL_SERVICE_PATH = "www.prepaid-lt.example/redirect/prepaidcall/";
    private static final String PILDYK_CALL_TERMS_CONDITIONS_PATH = "http://www.prepaid-lt.example/redirect/prepaidcall/tac/";
    private static final String PILDYK_CALL_FAQ_PATH = "http://www.prepaid-lt.example/redirect/prepaidcall/faq/";
    private static final String PILDYK_CALL_FEEDBACK_PATH = "http://www.prepaid-lt.example/redirect/prepaidcall/fb/";
    private static final String PILDYK_CALL_DISPLAY_PATH = "www.prepaid-lt.example";
    
    private static final String TELE2_PLUS46_HELP_PATH = "http://www.carrier-se.example/redirect/intl46/help/";
    private static final String TELE2_PLUS46_SERVICE_PATH = "www.carrier-se.example/redirect/intl46/";
    private static final String TELE2_PLUS46_TERMS_CONDITIONS_PATH = "http://www.carrier-se.example/redirect/intl46/tac/";
    private static final String TELE2_PLUS46_FAQ_PATH = "http://www.carrier-se.example/redirect/intl46/faq/";
    private static final String TELE2_PLUS46_FEEDBACK_PATH = "http://www.carrier-se.example/redirect/intl46/fb/";
    private static final String TELE2_PLUS46_DISPLAY_PATH = "www.carrier-se.example/intl46";
    
    /**
     * Groups that define no FAQ or feedback path get the default FAQ and feedback URLs from
     * getOnlineLink, and their links are used as they stand, with no language suffix.
     */
    private static final String POLKOMTEL_SERVICE_PATH = "http://operator-pl.example/";
    private static final String POLKOMTEL_WIFICALLINGPLUS_HELP_PATH = "http://operator-pl.example/wifi_calling_aplikacja";
    private static final String POLKOMTEL_WIFICALLINGPLUS_TERMS_CONDITIONS_PATH = "http://operator-pl.example/wifi_calling_usluga";
    private static final String POLKOMTEL_DISPLAY_PATH = "operator-pl.example/wificalling";
    
    /**
     * Help and terms resolve to the same page for this group, so both menu entries open one URL.
     */
    private static final String ELISA_CLOUDCALL_HELP_PATH = "http://operator-fi.example/nettipuhelin";
    private static final String ELISA_CLOUDCALL_TERMS_CONDITIONS_PATH = "http://operator-fi.example/nettipuhelin";
    private static final String ELISA_CLOUDCALL_DISPLAY_PATH = "operator-fi.example/nettipuhelin";
    
    private static final String NOS_PHONE_HELP_PATH = "http://operator-pt.example/manualtelefone";
    private static final String NOS_PHONE_GET_CODE_PATH = "http://operator-pt.example/telefone";
    private static final String NOS_PHONE_SERVICE_PATH = "operator-pt.example/";
    private static final String NOS_PHONE_TERMS_CONDITIONS_PATH = "http://operator-pt.example/condicoesgerais";
    private static final String NOS_PHONE_DISPLAY_PATH = "operator-pt.example/telefone";
    
    private static final String NOS_SOFTPHONE_HELP_PATH = "http://operator-pt.example/manualsoftphone";
    private static final String NOS_SOFTPHONE_GET_CODE_PATH = "http://operator-pt.example/softphone";
    private static final String NOS_SOFTPHONE_TERMS_CONDITIONS_PATH = "http://operator-pt.example/softphone/condicoesgerais";
    private static final String NOS_SOFTPHONE_DISPLAY_PATH = "operator-pt.example/softphone";
    
	/**
	 * Used only in onConfigurationChanged; it is null when the fragment was built through the
	 * no-argument constructor.
	 */
	private IActionbar UPActionbar;
	/**
	 * Fixed to the MORE tab in the constructor and handed to setSplitState on every configuration
	 * change.
	 */
	private Actionbar.TAB m_myTab;
	private View m_myView;
	
	// The fragment manager re-creates a fragment through its public no-argument constructor.
	public HelpFragment()
	{
		// Delegates with a null actionbar, so UPActionbar stays null for fragments created this
		// way.
		this(null);
	}

	public HelpFragment(IActionbar actionbar)
	{
		super();
		this.UPActionbar = actionbar;
		m_myTab=Actionbar.TAB.MORE;
	}

	/**
	 * Shows aPage on a details screen, for screens outside the main tabs (the wizards).
	 */
	public static Intent getIntent(Context aContext, InternalWebPage aPage)
	{
		// The page code goes under "internalwebpage", the key onCreateView reads with
		// getArguments, so the two must stay identical.
		Bundle args = new Bundle();
		args.putInt("internalwebpage", aPage.getCode());
		Intent intent = new Intent(aContext, UniphoneDetailsActivity.class);
		// The same fragment constant is used for both the DetailView and the Icon extras.
		intent.putExtra("DetailView", DetailFragmentFactory.FRAGMENT_MENUMORE_HELP);
		intent.putExtra("Icon", DetailFragmentFactory.FRAGMENT_MENUMORE_HELP);
		intent.putExtra("Bundle", args);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No extra setup; all work happens in onCreateView.
		super.onCreate(savedInstanceState);
		
    	
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
    	
	}
    /**
     * Lint is silenced because JavaScript is enabled on the WebView below.
     */
    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	m_myView=  inflater.inflate(R.layout.help_view, container, false);

		WebView webview = (WebView)m_myView.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		InternalWebPage page;
		// getArguments must be set, or this line throws; if the key is absent getInt yields 0,
		// which maps to HELP.
		int pageId = getArguments().getInt("internalwebpage");
		page = InternalWebPage.getInternalWebPageFromCode(pageId);
		UniPhoneLog.i("HelpActivity", "Load internalpage:" + page.name()+ pageId);
		
		String sOfflineHtmlContent; 
		
		// HELP_OFFLINE never touches the network, GET_CODE always loads online even without a
		// connection, and TERMS, FAQ, FEEDBACK and HELP (through default) try online first and
		// fall back to offline HTML.
		switch (page) {
		case HELP_OFFLINE:
			// Passing null for both footer arguments leaves out the footer link and forces the
			// generic home-country wording in formatOfflineHtmlContent.
			sOfflineHtmlContent = formatOfflineHtmlContent(R.string.offline_help_content, R.string.offline_help_footer, null, null);
			// A null base URL and null history URL load the generated HTML as a standalone
			// document.
			webview.loadDataWithBaseURL(null, sOfflineHtmlContent, HTTP_MIME_TYPE, HTTP_ENCODING, null);
			break;
			
		case TERMS:
			if (hasInternetConnection())
			{
				webview.loadUrl(getOnlineLink(page));
			}
			else
			{
				// The offline terms page carries a footer linking to the online terms URL, so the
				// user can open it once connected.
				sOfflineHtmlContent = formatOfflineHtmlContent(R.string.offline_terms_content, R.string.offline_terms_footer, getOnlineLink(page), getDisplayLink());
				webview.loadDataWithBaseURL(null, sOfflineHtmlContent, HTTP_MIME_TYPE, HTTP_ENCODING, null);
			}
			break;
			
		case GET_CODE:
			webview.loadUrl(getOnlineLink(page));
			break;
			
		case FAQ:
			if (hasInternetConnection())
			{
				webview.loadUrl(getOnlineLink(page));
			}
			else
			{
				// FAQ has no offline text of its own and reuses the offline help content and
				// footer strings, with the link pointing at the FAQ URL.
				sOfflineHtmlContent = formatOfflineHtmlContent(R.string.offline_help_content, R.string.offline_help_footer, getOnlineLink(page), getDisplayLink());
				webview.loadDataWithBaseURL(null, sOfflineHtmlContent, HTTP_MIME_TYPE, HTTP_ENCODING, null);
			}
			break;
			
		case FEEDBACK:
			if (hasInternetConnection())
			{
				webview.loadUrl(getOnlineLink(page));
			}
			else
			{
				sOfflineHtmlContent = formatOfflineHtmlContent(R.string.offline_feedback_content, R.string.offline_feedback_footer, getOnlineLink(page), getDisplayLink());
				webview.loadDataWithBaseURL(null, sOfflineHtmlContent, HTTP_MIME_TYPE, HTTP_ENCODING, null);
			}
			break;
		
		default:
			if (hasInternetConnection())
			{
				webview.loadUrl(getOnlineLink(page));
			}
			else
			{
				sOfflineHtmlContent = formatOfflineHtmlContent(R.string.offline_help_content, R.string.offline_help_footer, getOnlineLink(page), getDisplayLink());
				webview.loadDataWithBaseURL(null, sOfflineHtmlContent, HTTP_MIME_TYPE, HTTP_ENCODING, null);
			}
		
		}
		
		// Zoom controls are enabled for every page, online or offline.
		webview.getSettings().setBuiltInZoomControls(true);

		// Setting a WebViewClient whose shouldOverrideUrlLoading returns the default false keeps
		// followed links inside this WebView instead of handing them to another app.
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		return m_myView;
	}
	@Override
	public void onStart()
	{
		// Nothing is refreshed on start; the page is loaded only once, in onCreateView.
		super.onStart();
		
	}
	@Override
	public void onStop()
	{
		super.onStop();    
	}
	
	// If any network (data/Wi-Fi) connection exists, return true
	protected boolean hasInternetConnection() 
	{	
		// Only networks whose type name is WIFI or MOBILE, compared ignoring case, count; other
		// types such as ethernet leave both flags false.
		boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    // getActivity must be attached here, so this may only run while the fragment is in an
	    // activity, as during onCreateView.
	    ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    // A null network array returns false, which selects the offline HTML.
	    if (netInfo != null)
	    {
	    	for (NetworkInfo ni : netInfo) 
		    {
		        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
		            if (ni.isConnected())
		                haveConnectedWifi = true;
		        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
		            if (ni.isConnected())
		                haveConnectedMobile = true;
		    }
	    }
	    
	    return haveConnectedWifi || haveConnectedMobile;
	}
	
	
	private String formatOfflineHtmlContent(int naFinalResStringIdContent, int naFinalResStringIdFooter,
			String saFinalLinkFooter, String saFinalDisplayLinkFooter)
	{
		// Filled from the home-country array only when the feature is on, both footer arguments
		// are non-null and a selection index of 0 or more exists; otherwise the placeholder string
		// is used, so HELP_OFFLINE always gets the placeholder.
		String sHomeCountry;
		
		if (FeatureManager.useInHomeCountry() && (saFinalLinkFooter != null) && (saFinalDisplayLinkFooter != null)
				&& Csettings.getHomeCountrySelection() >= 0)
			sHomeCountry = getResources().getStringArray(R.array.in_set_home_country)[Csettings.getHomeCountrySelection()];
		else
			sHomeCountry = getString(R.string.in_your_home_country_when_not_yet_selected);

		// The content resource is formatted with three arguments in order: app name, vendor name,
		// home-country text; a resource needing other arguments would fail or show wrong text.
		StringBuilder sOfflineContent = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body>" + 
				"<header><h1>" + getString(R.string.app_name) + "</h1></header>" + 
				"<section>" + 
				getString(naFinalResStringIdContent, getString(R.string.app_name), getString(R.string.vendor_name), sHomeCountry) + 
				"</section>");
			
		// The footer is added only when both the URL and its label are given; the footer resource
		// takes one argument, an anchor whose href is the full URL and whose text is the display
		// path.
		if ((saFinalLinkFooter != null) && (saFinalDisplayLinkFooter != null))
		{
			sOfflineContent.append("<hr>");
			sOfflineContent.append("<footer>" + 
					getString(naFinalResStringIdFooter, "<a href=\"" + saFinalLinkFooter + "\">" + saFinalDisplayLinkFooter + "</a>") +
					"</footer>");
		}
			
		// Closing tags are appended last so the footer, when present, lands inside the body.
		sOfflineContent.append("</body></html>");
		
		return sOfflineContent.toString();
	}

	public static String getDisplayLink()
	{
		String sDisplayLink;
		
		// Must choose the same site as getOnlineLink for the current customization, or the footer
		// label would name a different host than its link.
		switch (FeatureManager.getCustomization())
		{
		case TELE2_PHONE:
			
			
			// EE, LT and LV each pick their own label, compared ignoring case so "lt" matches too,
			// and any other code falls back to the EE label; getHomeCountry must not return null.
			String HomeCountry = Csettings.getHomeCountry();
			if( HomeCountry.compareToIgnoreCase("EE")==0)
				sDisplayLink = TELE2_PHONE_EE_DISPLAY_PATH;
			else
				if( HomeCountry.compareToIgnoreCase("LT")==0)
					sDisplayLink = TELE2_PHONE_LT_DISPLAY_PATH;
				else
					if( HomeCountry.compareToIgnoreCase("LV")==0)
						sDisplayLink = TELE2_PHONE_LV_DISPLAY_PATH;
					else
						sDisplayLink = TELE2_PHONE_EE_DISPLAY_PATH;
			break;
		case ZZ_PHONE:
			// This customization always uses the LV label, with no home-country check.
			sDisplayLink = TELE2_PHONE_LV_DISPLAY_PATH;
			break;
		case PILDYK_PHONE:
			sDisplayLink = PILDYK_CALL_DISPLAY_PATH;
			break;
		case TELE2_PLUS46:
			sDisplayLink = TELE2_PLUS46_DISPLAY_PATH;
			break;
		case POLKOMTEL_WIFICALLINGPLUS:
			sDisplayLink = POLKOMTEL_DISPLAY_PATH;
			break;
		case ELISA_CLOUDCALL:
			sDisplayLink = ELISA_CLOUDCALL_DISPLAY_PATH;
			break;
		case NOS_PHONE:
			sDisplayLink = NOS_PHONE_DISPLAY_PATH;
			break;
		case NOS_SOFTPHONE:
			sDisplayLink = NOS_SOFTPHONE_DISPLAY_PATH;
			break;
		// Any customization not listed gets the default label.
		default:
			sDisplayLink = DEFAULT_DISPLAY_PATH;
		}
		
		return sDisplayLink;
	}
	
	
	private String getOnlineLink(InternalWebPage page)
	{
		String sOnlineLink;
		
		// Outer switch on page, inner on customization; default covers HELP and also HELP_OFFLINE,
		// though onCreateView never asks for HELP_OFFLINE.
		switch (page)
		{
		case TERMS:
			switch (FeatureManager.getCustomization())
			{
			case TELE2_PHONE:
				// Same EE/LT/LV choice as getDisplayLink, with unmatched countries falling back to
				// EE, and the language code appended to the slash-terminated path.
				String HomeCountry = Csettings.getHomeCountry();
				if( HomeCountry.compareToIgnoreCase("EE")==0)
					sOnlineLink = TELE2_PHONE_EE_TERMS_CONDITIONS_PATH + getRedirectLang();
				else
					if( HomeCountry.compareToIgnoreCase("LT")==0)
						sOnlineLink = TELE2_PHONE_LT_TERMS_CONDITIONS_PATH + getRedirectLang();
					else
						if( HomeCountry.compareToIgnoreCase("LV")==0)
							sOnlineLink = TELE2_PHONE_LV_TERMS_CONDITIONS_PATH + getRedirectLang();
						else
							sOnlineLink = TELE2_PHONE_EE_TERMS_CONDITIONS_PATH + getRedirectLang();
				break;
			case ZZ_PHONE:
				sOnlineLink = TELE2_PHONE_LV_TERMS_CONDITIONS_PATH + getRedirectLang();
				break;
			case PILDYK_PHONE:
				sOnlineLink = PILDYK_CALL_TERMS_CONDITIONS_PATH + getRedirectLang();
				break;
			case TELE2_PLUS46:
				sOnlineLink = TELE2_PLUS46_TERMS_CONDITIONS_PATH + getRedirectLang();
				break;
			case POLKOMTEL_WIFICALLINGPLUS:
				// Links for these customizations are used as they stand, with no language suffix.
				sOnlineLink = POLKOMTEL_WIFICALLINGPLUS_TERMS_CONDITIONS_PATH;
				break;
			case ELISA_CLOUDCALL:
				sOnlineLink = ELISA_CLOUDCALL_TERMS_CONDITIONS_PATH;
				break;
			case NOS_PHONE:
				sOnlineLink = NOS_PHONE_TERMS_CONDITIONS_PATH;
				break;
			case NOS_SOFTPHONE:
				sOnlineLink = NOS_SOFTPHONE_TERMS_CONDITIONS_PATH;
				break;
			default:
				sOnlineLink = DEFAULT_TERMS_CONDITIONS_PATH;
			}
			break;
		
		case GET_CODE:
			// Only the two customizations listed have their own get-code page; every other one
			// uses the default.
			switch (FeatureManager.getCustomization())
			{
			case NOS_PHONE:
				sOnlineLink = NOS_PHONE_GET_CODE_PATH;
				break;
			case NOS_SOFTPHONE:
				sOnlineLink = NOS_SOFTPHONE_GET_CODE_PATH;
				break;
			default:
				sOnlineLink = DEFAULT_GET_CODE_PATH;
				break;
			}
			break;
		
		case FAQ:
			switch (FeatureManager.getCustomization())
			{
			case TELE2_PHONE:
				// Example: home country "lv" and device language "ru" give the LV FAQ path
				// followed by "ru", because getRedirectLang accepts Russian for any home country
				// in this customization.
				String HomeCountry = Csettings.getHomeCountry();
				if( HomeCountry.compareToIgnoreCase("EE")==0)
					sOnlineLink = TELE2_PHONE_EE_FAQ_PATH + getRedirectLang();
				else
					if( HomeCountry.compareToIgnoreCase("LT")==0)
						sOnlineLink = TELE2_PHONE_LT_FAQ_PATH + getRedirectLang();
					else
						if( HomeCountry.compareToIgnoreCase("LV")==0)
							sOnlineLink = TELE2_PHONE_LV_FAQ_PATH + getRedirectLang();
						else
							sOnlineLink = TELE2_PHONE_EE_FAQ_PATH + getRedirectLang();
				break;
			case ZZ_PHONE:
				sOnlineLink = TELE2_PHONE_LV_FAQ_PATH + getRedirectLang();
				break;
			case PILDYK_PHONE:
				sOnlineLink = PILDYK_CALL_FAQ_PATH + getRedirectLang();
				break;
			case TELE2_PLUS46:
				sOnlineLink = TELE2_PLUS46_FAQ_PATH + getRedirectLang();
				break;
			// Customizations without their own FAQ page, including those with their own help and
			// terms, land on the default FAQ URL.
			default:
				sOnlineLink = DEFAULT_FAQ_PATH;
			}
			break;
		
		case FEEDBACK:
			switch (FeatureManager.getCustomization())
			{
			case TELE2_PHONE:
				String HomeCountry = Csettings.getHomeCountry();
				if( HomeCountry.compareToIgnoreCase("EE")==0)
					sOnlineLink = TELE2_PHONE_EE_FEEDBACK_PATH + getRedirectLang();
				else
					if( HomeCountry.compareToIgnoreCase("LT")==0)
						sOnlineLink = TELE2_PHONE_LT_FEEDBACK_PATH + getRedirectLang();
					else
						if( HomeCountry.compareToIgnoreCase("LV")==0)
							sOnlineLink = TELE2_PHONE_LV_FEEDBACK_PATH + getRedirectLang();
						else
							sOnlineLink = TELE2_PHONE_EE_FEEDBACK_PATH + getRedirectLang();
				break;
			case ZZ_PHONE:
				sOnlineLink = TELE2_PHONE_LV_FEEDBACK_PATH + getRedirectLang();
				break;
			case PILDYK_PHONE:
				sOnlineLink = PILDYK_CALL_FEEDBACK_PATH + getRedirectLang();
				break;
			case TELE2_PLUS46:
				sOnlineLink = TELE2_PLUS46_FEEDBACK_PATH + getRedirectLang();
				break;
			default:
				sOnlineLink = DEFAULT_FEEDBACK_PATH;
			}
			break;
		
		default:
			// Serves HELP: the customizations listed earlier get the language suffix, the later
			// four use fixed URLs, and any other customization gets the default help URL.
			switch (FeatureManager.getCustomization())
			{
			case TELE2_PHONE:
				String HomeCountry = Csettings.getHomeCountry();
				if( HomeCountry.compareToIgnoreCase("EE")==0)
					sOnlineLink = TELE2_PHONE_EE_HELP_PATH + getRedirectLang();
				else
					if( HomeCountry.compareToIgnoreCase("LT")==0)
						sOnlineLink = TELE2_PHONE_LT_HELP_PATH + getRedirectLang();
					else
						if( HomeCountry.compareToIgnoreCase("LV")==0)
							sOnlineLink = TELE2_PHONE_LV_HELP_PATH + getRedirectLang();
						else
							sOnlineLink = TELE2_PHONE_EE_HELP_PATH + getRedirectLang();
				break;
			case ZZ_PHONE:
				sOnlineLink = TELE2_PHONE_LV_HELP_PATH + getRedirectLang();
				break;
			case PILDYK_PHONE:
				sOnlineLink = PILDYK_CALL_HELP_PATH + getRedirectLang();
				break;
			case TELE2_PLUS46:
				sOnlineLink = TELE2_PLUS46_HELP_PATH + getRedirectLang();
				break;
			case POLKOMTEL_WIFICALLINGPLUS:
				sOnlineLink = POLKOMTEL_WIFICALLINGPLUS_HELP_PATH;
				break;
			case ELISA_CLOUDCALL:
				sOnlineLink = ELISA_CLOUDCALL_HELP_PATH;
				break;
			case NOS_PHONE:
				sOnlineLink = NOS_PHONE_HELP_PATH;
				break;
			case NOS_SOFTPHONE:
				sOnlineLink = NOS_SOFTPHONE_HELP_PATH;
				break;
			default:
				sOnlineLink = DEFAULT_HELP_PATH;
			}
		}
		
		return sOnlineLink;
	}

	
	
	private String getRedirectLang()
	{
		// Falls back to "en" whenever the device language is not one accepted for the active
		// customization.
		String sRedirectLang = "en";
		String sLocale = Locale.getDefault().getLanguage();
		
		// The first matching customization check wins, so a build reporting several flags uses the
		// earliest branch.
		if (FeatureManager.isTele2Plus46Customized())
		{
			if (sLocale.equals("sv"))
			{
				sRedirectLang = sLocale;
			}
		}
		else if (FeatureManager.isTele2PhoneCustomized())
		{
			// "ru" is accepted for any home country, while "et", "lv" and "lt" count only when
			// they match the home country; for example "et" with home country LV yields "en".
			if (sLocale.equals("ru") || 
				((Csettings.getHomeCountry().compareToIgnoreCase("EE")==0) && (sLocale.equals("et")) ) ||
				((Csettings.getHomeCountry().compareToIgnoreCase("LV")==0) && (sLocale.equals("lv")) ) ||
				((Csettings.getHomeCountry().compareToIgnoreCase("LT")==0) && (sLocale.equals("lt")) )){
				sRedirectLang = sLocale;
			}
		}
		else if (FeatureManager.isPildykPhoneCustomized())
		{
			if (sLocale.equals("lt"))
			{
				sRedirectLang = sLocale;
			}
		}
		else if (FeatureManager.isZzPhoneCustomized())
		{
			// This customization accepts Latvian or Russian without checking the home country.
			if (sLocale.equals("lv") ||
				(sLocale.equals("ru")))
			{
				sRedirectLang = sLocale;
			}
		}

		return sRedirectLang;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reports the detail split state for the MORE tab after a rotation or other configuration
		// change; this needs the actionbar from the one-argument constructor.
		UPActionbar.setSplitState(SplitFragment.SPLITSTATE_DETAIL,m_myTab);		
	}

}
