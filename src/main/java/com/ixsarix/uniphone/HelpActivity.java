/*
 * Shows help, terms, FAQ, feedback and code-request pages in a WebView, choosing each address from
 * the active customization, the stored home country and the device language. onCreate reads a page
 * code from the launching intent and maps it through InternalWebPage. It then either loads the
 * address from getOnlineLink, or, when no Wi-Fi or mobile network is connected, renders local HTML
 * from formatOfflineHtmlContent whose footer links to that address, labelled with getDisplayLink.
 * getRedirectLang supplies the language segment appended to most localized addresses, and
 * onStart/onStop report foreground state to VisibilityHandler.
 */
package com.ixsarix.uniphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.screen.VisibilityHandler;

import java.util.Locale;

public class HelpActivity extends Activity {
	/**
	 * Joined to host paths when the class loads to form full addresses; constants built without it
	 * are bare host paths, and the display ones serve only as visible link text.
	 */
	private static final String HTTP_SCHEME = "http://";
	private static final String HTTP_ENCODING = "UTF-8";
	private static final String HTTP_MIME_TYPE = "text/html";
	private static final String ELISA_CLOUDCALL_HELP_PATH = "http://operator-fi.example/nettipuhelin";
	private static final String ELISA_CLOUDCALL_TERMS_CONDITIONS_PATH = "http://operator-fi.example/nettipuhelin";
	private static final String DEFAULT_HELP_PATH = "http://www.vendor.example/help";
	private static final String DEFAULT_TERMS_CONDITIONS_PATH = "http://www.vendor.example/terms";
	private static final String DEFAULT_FAQ_PATH = "http://www.vendor.example/faq";
	private static final String DEFAULT_FEEDBACK_PATH = "http://www.vendor.example/feedback";
	/**
	 * Addresses ending in a slash get getRedirectLang's language code appended in getOnlineLink,
	 * so the language becomes the last path segment.
	 */
	private static final String TELE2_PLUS46_HELP_PATH = HTTP_SCHEME
			+ "www.carrier-se.example/redirect/intl/help/";
	private static final String TELE2_PLUS46_TERMS_CONDITIONS_PATH = HTTP_SCHEME
			+ "www.carrier-se.example/redirect/intl/tac/";
	private static final String TELE2_PLUS46_FAQ_PATH = HTTP_SCHEME
			+ "www.carrier-se.example/redirect/intl/faq/";
	private static final String TELE2_PLUS46_FEEDBACK_PATH = HTTP_SCHEME
			+ "www.carrier-se.example/redirect/intl/fb/";
	private static final String TELE2_PLUS46_SERVICE_PATH = "www.carrier-se.example/redirect/intl/";
	private static final String ELISA_CLOUDCALL_SERVICE_PATH = "operator-fi.example/";
	private static final String ELISA_CLOUDCALL_DISPLAY_PATH = "operator-fi.example/nettipuhelin";
	private static final String NOS_PHONE_HELP_PATH = HTTP_SCHEME
			+ "operator-pt.example/manualphone";
	private static final String NOS_PHONE_GET_CODE_PATH = HTTP_SCHEME
			+ "operator-pt.example/phone";
	private static final String NOS_PHONE_SERVICE_PATH = "operator-pt.example/";
	private static final String NOS_PHONE_DISPLAY_PATH = "operator-pt.example/phone";
	private static final String NOS_PHONE_TERMS_CONDITIONS_PATH = HTTP_SCHEME
			+ "operator-pt.example/condicoesgerais";

	private static final String NOS_SOFTPHONE_HELP_PATH = HTTP_SCHEME
			+ "operator-pt.example/manualsoftphone";
	private static final String NOS_SOFTPHONE_GET_CODE_PATH = HTTP_SCHEME
			+ "operator-pt.example/softphone";
	private static final String NOS_SOFTPHONE_DISPLAY_PATH = "operator-pt.example/softphone";
	private static final String NOS_SOFTPHONE_TERMS_CONDITIONS_PATH = HTTP_SCHEME
			+ "operator-pt.example/softphone/condicoesgerais";

	private static final String TELE2_PHONE_EE_FAQ_PATH = HTTP_SCHEME
			+ "www.carrier-ee.example/redirect/phone/faq/";
	private static final String TELE2_PHONE_EE_TERMS_CONDITIONS_PATH = HTTP_SCHEME
			+ "www.carrier-ee.example/redirect/phone/tac/";
	private static final String TELE2_PHONE_EE_FEEDBACK_PATH = HTTP_SCHEME
			+ "www.carrier-ee.example/redirect/phone/fb/";
	private static final String TELE2_PHONE_EE_HELP_PATH = HTTP_SCHEME
			+ "www.carrier-ee.example/redirect/phone/help/";
	private static final String TELE2_PHONE_EE_SERVICE_PATH = "www.carrier-ee.example/redirect/phone/";
	private static final String TELE2_PHONE_LT_FAQ_PATH = HTTP_SCHEME
			+ "www.carrier-lt.example/redirect/phone/faq/";
	private static final String TELE2_PHONE_LT_TERMS_CONDITIONS_PATH = HTTP_SCHEME
			+ "www.carrier-lt.example/redirect/phone/tac/";
	private static final String TELE2_PHONE_LT_FEEDBACK_PATH = HTTP_SCHEME
			+ "www.carrier-lt.example/redirect/phone/fb/";
	private static final String TELE2_PHONE_LT_HELP_PATH = HTTP_SCHEME
			+ "www.carrier-lt.example/redirect/phone/help/";
	private static final String TELE2_PHONE_LT_SERVICE_PATH = "www.carrier-lt.example/redirect/phone/";
	private static final String TELE2_PHONE_LV_FAQ_PATH = HTTP_SCHEME
			+ "www.carrier-lv.example/redirect/phone/faq/";
	private static final String TELE2_PHONE_LV_TERMS_CONDITIONS_PATH = HTTP_SCHEME
			+ "www.carrier-lv.example/redirect/phone/tac/";
	private static final String TELE2_PHONE_LV_FEEDBACK_PATH = HTTP_SCHEME
			+ "www.carrier-lv.example/redirect/phone/fb/";
	private static final String TELE2_PHONE_LV_HELP_PATH = HTTP_SCHEME
			+ "www.carrier-lv.example/redirect/phone/help/";
	private static final String TELE2_PHONE_LV_SERVICE_PATH = "www.carrier-lv.example/redirect/phone/";

	private static final String PILDYK_CALL_HELP_PATH = HTTP_SCHEME
			+ "www.prepaid-lt.example/redirect/call/help/";
	private static final String PILDYK_CALL_TERMS_CONDITIONS_PATH = HTTP_SCHEME
			+ "www.prepaid-lt.example/redirect/call/tac/";
	private static final String PILDYK_CALL_FAQ_PATH = HTTP_SCHEME
			+ "www.prepaid-lt.example/redirect/call/faq/";
	private static final String PILDYK_CALL_FEEDBACK_PATH = HTTP_SCHEME
			+ "www.prepaid-lt.example/redirect/call/fb/";
	private static final String PILDYK_CALL_SERVICE_PATH = "www.prepaid-lt.example/redirect/call/";
	private static final String PILDYK_CALL_DISPLAY_PATH = "www.prepaid-lt.example";
	
	private static final String DEFAULT_SERVICE_PATH = "www.vendor.example/";
	private static final String DEFAULT_DISPLAY_PATH = "www.vendor.example";
	
	/**
	 * Built from the default service path, so the default code-request address is that host's root
	 * with the scheme prefixed.
	 */
	private static final String DEFAULT_GET_CODE_PATH = HTTP_SCHEME + DEFAULT_SERVICE_PATH;
	private static final String TELE2_PLUS46_DISPLAY_PATH = "www.carrier-se.example/intl";
	private static final String TELE2_PHONE_EE_DISPLAY_PATH = "www.carrier-ee.example";
	private static final String TELE2_PHONE_LT_DISPLAY_PATH = "www.carrier-lt.example";
	private static final String TELE2_PHONE_LV_DISPLAY_PATH = "www.carrier-lv.example";

	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help_view);
		WebView webview = (WebView) findViewById(R.id.webview);
		// Enabled before any branch loads content, so pages of every type run scripts.
		webview.getSettings().setJavaScriptEnabled(true);
		
		// A missing extra reads as 0 and any code outside 0 to 5 also maps to HELP, so there is
		// always a page to show.
		InternalWebPage page = InternalWebPage.getInternalWebPageFromCode(getIntent().getIntExtra("internalwebpage", 0));
		UniPhoneLog.i("HelpActivity", "Load internalpage:" + page.name()+getIntent().getIntExtra("internalwebpage", 0));
        String sOfflineHtmlContent;
		switch (page) {
		// Offline help never checks connectivity and passes null links, so no footer is added and
		// the not-yet-selected country wording is used.
		case HELP_OFFLINE:
			sOfflineHtmlContent = formatOfflineHtmlContent(R.string.offline_help_content, R.string.offline_help_footer, null, null);
			// A null base URL with an explicit MIME type and encoding makes the WebView render the
			// built string as UTF-8 HTML instead of fetching anything.
			webview.loadDataWithBaseURL(null, sOfflineHtmlContent, HTTP_MIME_TYPE, HTTP_ENCODING, null);
			break;
		// When connected, the live terms page loads; otherwise local terms text is shown with a
		// footer linking to the same online address.
		case TERMS:
			if (hasInternetConnection()) {
				webview.loadUrl(getOnlineLink(page));			
			} else {
				sOfflineHtmlContent = formatOfflineHtmlContent(R.string.offline_terms_content, R.string.offline_terms_footer, getOnlineLink(page), getDisplayLink());
				webview.loadDataWithBaseURL(null, sOfflineHtmlContent, HTTP_MIME_TYPE, HTTP_ENCODING, null);
			}

			break;
		// Code requests always load online, with no connectivity check and no local fallback page.
		case GET_CODE:
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(getOnlineLink(page));
			break;
		// Offline FAQ reuses the help text and footer strings but links to the FAQ address.
		case FAQ:
			if (hasInternetConnection()) {
				webview.loadUrl(getOnlineLink(page));
			} else {
				sOfflineHtmlContent = formatOfflineHtmlContent(R.string.offline_help_content, R.string.offline_help_footer, getOnlineLink(page), getDisplayLink());
				webview.loadDataWithBaseURL(null, sOfflineHtmlContent, HTTP_MIME_TYPE, HTTP_ENCODING, null);
			}
			break;
		case FEEDBACK:
			if (hasInternetConnection()) {
				webview.loadUrl(getOnlineLink(page));
			} else {
				sOfflineHtmlContent = formatOfflineHtmlContent(R.string.offline_feedback_content, R.string.offline_feedback_footer, getOnlineLink(page), getDisplayLink());
				webview.loadDataWithBaseURL(null, sOfflineHtmlContent, HTTP_MIME_TYPE, HTTP_ENCODING, null);
			}
			break;
		// HELP, and any page without its own case, takes this path; HELP_OFFLINE never reaches it
		// because it has a case above.
		default:
			if (hasInternetConnection()) {
				webview.loadUrl(getOnlineLink(page));
			} else {
				sOfflineHtmlContent = formatOfflineHtmlContent(R.string.offline_help_content, R.string.offline_help_footer, getOnlineLink(page), getDisplayLink());
				webview.loadDataWithBaseURL(null, sOfflineHtmlContent, HTTP_MIME_TYPE, HTTP_ENCODING, null);
			}
			break;
		}

		webview.getSettings().setBuiltInZoomControls(true);
		// Returning the superclass result, which is false, keeps followed links inside this
		// WebView instead of handing them to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}

	@Override
	protected void onStart() {
		// The flag is set before the superclass call here and cleared before it in onStop, so
		// VisibilityHandler sees HELP_ACTIVITY as foreground only between these two callbacks.
		VisibilityHandler.setActivityIsInForeground(VisibilityHandler.HELP_ACTIVITY, true);
		super.onStart();
	}

	@Override
	protected void onStop() {
		VisibilityHandler.setActivityIsInForeground(VisibilityHandler.HELP_ACTIVITY, false);
		super.onStop();
	}

	/**
	 * Scans every network the system reports and returns true if any network whose type name
	 * equals WIFI or MOBILE, ignoring case, is connected; other network types are not counted, and
	 * a null array gives false.
	 */
	protected boolean hasInternetConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		if (netInfo != null) {
			for (NetworkInfo ni : netInfo) {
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
	
	/**
	 * Builds a complete HTML page with the app name as heading and the contentResId text as body.
	 * A footer from footerResId is added only when both link arguments are non-null.
	 */
	private String formatOfflineHtmlContent(int contentResId, int footerResId, String linkFooter, String displayLinkFooter) {
		String sHomeCountry;
		
		// The home country name is looked up only in the provisioning wizard flavour, only when a
		// footer link will be shown, and only once a country is chosen (selection -1 before).
		// Otherwise the "not yet selected" wording is used, including for HELP_OFFLINE, which
		// passes null links.
		if (FeatureManager.isProvisioningWizard() && linkFooter != null && displayLinkFooter != null
				&& Csettings.getHomeCountrySelection() >= 0) {
			// The stored selection indexes this resource array, so it must lie within the array's
			// length and the array's order must match the stored selection values.
			String[] HomeCountryList = getResources().getStringArray(R.array.in_set_home_country);
			int selectedCountry = Csettings.getHomeCountrySelection();
			sHomeCountry = HomeCountryList[selectedCountry];
		} else {
			sHomeCountry = getString(R.string.in_your_home_country_when_not_yet_selected);
		}
		
		// The content resource receives three format arguments in this order: app name, vendor
		// name, home-country text; its placeholders must follow that order.
		StringBuilder sOfflineContent = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><header><h1>" + 
				getString(R.string.app_name) +
				"</h1></header><section>" +
				getString(contentResId,
						getString(R.string.app_name),
						getString(R.string.vendor_name),
						sHomeCountry) +
				"</section>");
		
		// The footer resource gets one argument, an anchor: link L and display text D produce an a
		// element with href L and text D, inserted as-is into the markup.
		if (linkFooter != null && displayLinkFooter != null) {
			sOfflineContent.append("<hr><footer>" + 
					getString(footerResId, "<a href=\"" + linkFooter + "\">" + displayLinkFooter + "</a>") +
					"</footer>");
		}
		sOfflineContent.append("</body></html>");
		return sOfflineContent.toString();
	}
	
	/**
	 * Static, so it can be called without an activity instance; it follows the same customization
	 * and home-country branching as getOnlineLink but returns bare host text with no scheme or
	 * language.
	 */
	public  static String getDisplayLink(){
		String sDisplayLink;
		switch (FeatureManager.getCustomization()) {
		case TELE2_PLUS46:
			sDisplayLink = TELE2_PLUS46_DISPLAY_PATH;
			break;
		case ELISA_CLOUDCALL:
			sDisplayLink = ELISA_CLOUDCALL_DISPLAY_PATH;
			break;
		case NOS_PHONE:
			sDisplayLink = NOS_PHONE_DISPLAY_PATH;
			break;
		case NOS_SOFTPHONE:
			sDisplayLink =NOS_SOFTPHONE_DISPLAY_PATH ;
			break;
		case TELE2_PHONE:
			// Home country codes compare ignoring case, so a stored lv matches LV; any unmatched
			// code falls back to the EE host.
			String HomeCountry = Csettings.getHomeCountry();
			if (HomeCountry.compareToIgnoreCase("EE") == 0) {
				sDisplayLink = TELE2_PHONE_EE_DISPLAY_PATH;
			} else if (HomeCountry.compareToIgnoreCase("LT") == 0) {
				sDisplayLink = TELE2_PHONE_LT_DISPLAY_PATH;
			} else if (HomeCountry.compareToIgnoreCase("LV") == 0) {
				sDisplayLink = TELE2_PHONE_LV_DISPLAY_PATH;
			} else {
				sDisplayLink = TELE2_PHONE_EE_DISPLAY_PATH;
			}
			break;
		case PILDYK_PHONE:
			sDisplayLink = PILDYK_CALL_DISPLAY_PATH;
			break;
		// ZZ_PHONE reuses the LV host text, matching the LV addresses getOnlineLink gives it.
		case ZZ_PHONE:
			sDisplayLink = TELE2_PHONE_LV_DISPLAY_PATH;
			break;
		default:
			sDisplayLink = DEFAULT_DISPLAY_PATH;
			break;
		}
		return sDisplayLink;
	}


	/**
	 * The outer switch chooses by page and the inner switch by customization; a customization
	 * without a case in an inner switch gets the vendor default for that page. FAQ and FEEDBACK
	 * list fewer customizations than HELP and TERMS, so some customizations with their own help
	 * and terms pages still get the vendor FAQ and feedback pages.
	 */
	private String getOnlineLink(InternalWebPage page) {
		String sOnlineLink;
		switch (page) {
		case GET_CODE:
			switch (FeatureManager.getCustomization()) {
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
		// HELP_OFFLINE has no case and lands here through the default label, so it would resolve
		// to the help address.
		case HELP:
		default:
			switch (FeatureManager.getCustomization()) {
			case TELE2_PLUS46:
				sOnlineLink = TELE2_PLUS46_HELP_PATH + getRedirectLang();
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
			case TELE2_PHONE:
				// Example: home country lt with device language lt yields the LT help path
				// followed by lt; with device language de the same path ends in en instead.
				String HomeCountry = Csettings.getHomeCountry();
				if (HomeCountry.compareToIgnoreCase("EE") == 0) {
					sOnlineLink = TELE2_PHONE_EE_HELP_PATH + getRedirectLang();
				} else if (HomeCountry.compareToIgnoreCase("LT") == 0) {
					sOnlineLink = TELE2_PHONE_LT_HELP_PATH + getRedirectLang();
				} else if (HomeCountry.compareToIgnoreCase("LV") == 0) {
					sOnlineLink = TELE2_PHONE_LV_HELP_PATH + getRedirectLang();
				} else {
					sOnlineLink = TELE2_PHONE_EE_HELP_PATH + getRedirectLang();
				}
				break;
			case PILDYK_PHONE:
				sOnlineLink = PILDYK_CALL_HELP_PATH + getRedirectLang();
				break;
			case ZZ_PHONE:
				sOnlineLink = TELE2_PHONE_LV_HELP_PATH + getRedirectLang();
				break;
			default:
				sOnlineLink = DEFAULT_HELP_PATH;
				break;
			}
			break;
		case TERMS:
			switch (FeatureManager.getCustomization()) {
			case TELE2_PLUS46:
				sOnlineLink = TELE2_PLUS46_TERMS_CONDITIONS_PATH
						+ getRedirectLang();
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
			case TELE2_PHONE:
				String HomeCountry = Csettings.getHomeCountry();
				if (HomeCountry.compareToIgnoreCase("EE") == 0) {
					sOnlineLink = TELE2_PHONE_EE_TERMS_CONDITIONS_PATH
							+ getRedirectLang();
				} else if (HomeCountry.compareToIgnoreCase("LT") == 0) {
					sOnlineLink = TELE2_PHONE_LT_TERMS_CONDITIONS_PATH
							+ getRedirectLang();
				} else if (HomeCountry.compareToIgnoreCase("LV") == 0) {
					sOnlineLink = TELE2_PHONE_LV_TERMS_CONDITIONS_PATH
							+ getRedirectLang();
				} else {
					sOnlineLink = TELE2_PHONE_EE_TERMS_CONDITIONS_PATH
							+ getRedirectLang();
				}
				break;
			case PILDYK_PHONE:
				sOnlineLink = PILDYK_CALL_TERMS_CONDITIONS_PATH + getRedirectLang();
				break;
			case ZZ_PHONE:
				sOnlineLink = TELE2_PHONE_LV_TERMS_CONDITIONS_PATH + getRedirectLang();
				break;
			default:
				sOnlineLink = DEFAULT_TERMS_CONDITIONS_PATH;
				break;
			}
			break;
		case FAQ:
			switch (FeatureManager.getCustomization()) {
			case TELE2_PLUS46:
				sOnlineLink = TELE2_PLUS46_FAQ_PATH + getRedirectLang();
				break;
			case PILDYK_PHONE:
				sOnlineLink = PILDYK_CALL_FAQ_PATH + getRedirectLang();
				break;
			case TELE2_PHONE:
				String HomeCountry = Csettings.getHomeCountry();
				if (HomeCountry.compareToIgnoreCase("EE") == 0) {
					sOnlineLink = TELE2_PHONE_EE_FAQ_PATH + getRedirectLang();
				} else if (HomeCountry.compareToIgnoreCase("LT") == 0) {
					sOnlineLink = TELE2_PHONE_LT_FAQ_PATH + getRedirectLang();
				} else if (HomeCountry.compareToIgnoreCase("LV") == 0) {
					sOnlineLink = TELE2_PHONE_LV_FAQ_PATH + getRedirectLang();
				} else {
					sOnlineLink = TELE2_PHONE_EE_FAQ_PATH + getRedirectLang();
				}
				break;
			case ZZ_PHONE:
				sOnlineLink = TELE2_PHONE_LV_FAQ_PATH + getRedirectLang();
				break;
			default:
				sOnlineLink = DEFAULT_FAQ_PATH;
				break;
			}
			break;
		case FEEDBACK:
			switch (FeatureManager.getCustomization()) {
			case TELE2_PLUS46:
				sOnlineLink = TELE2_PLUS46_FEEDBACK_PATH + getRedirectLang();
				break;
			case PILDYK_PHONE:
				sOnlineLink = PILDYK_CALL_FEEDBACK_PATH + getRedirectLang();
				break;
			case TELE2_PHONE:
				String HomeCountry = Csettings.getHomeCountry();
				if (HomeCountry.compareToIgnoreCase("EE") == 0) {
					sOnlineLink = TELE2_PHONE_EE_FEEDBACK_PATH + getRedirectLang();
				} else if (HomeCountry.compareToIgnoreCase("LT") == 0) {
					sOnlineLink = TELE2_PHONE_LT_FEEDBACK_PATH + getRedirectLang();
				} else if (HomeCountry.compareToIgnoreCase("LV") == 0) {
					sOnlineLink = TELE2_PHONE_LV_FEEDBACK_PATH + getRedirectLang();
				} else {
					sOnlineLink = TELE2_PHONE_EE_FEEDBACK_PATH + getRedirectLang();
				}
				break;
			case ZZ_PHONE:
				sOnlineLink = TELE2_PHONE_LV_FEEDBACK_PATH + getRedirectLang();
				break;
			default:
				sOnlineLink = DEFAULT_FEEDBACK_PATH;
				break;
			}

			break;
		}
		return sOnlineLink;
	}

	/**
	 * Starts from en and switches to the device's language code only when the active customization
	 * accepts it. Under the home-country customization, ru is accepted for any home country, while
	 * et, lv and lt need the matching home country: language lv gives en with home country EE but
	 * lv with home country LV.
	 */
	private String getRedirectLang() {
		String sRedirectLang = "en";
		
		// Only the language part of the locale is read, so any region variant of Swedish still
		// yields sv.
		String sLocale = Locale.getDefault().getLanguage();
		if (FeatureManager.isTele2Plus46Customized()) {
			if (sLocale.equals("sv"))
				sRedirectLang = sLocale;
		} else if (FeatureManager.isTele2PhoneCustomized()) {
			if (sLocale.equals("ru"))
				sRedirectLang = sLocale;
			else if ((Csettings.getHomeCountry().compareToIgnoreCase("EE") == 0)
					&& sLocale.equals("et"))
				sRedirectLang = sLocale;
			else if ((Csettings.getHomeCountry().compareToIgnoreCase("LV") == 0)
					&& sLocale.equals("lv"))
				sRedirectLang = sLocale;
			else if ((Csettings.getHomeCountry().compareToIgnoreCase("LT") == 0)
					&& sLocale.equals("lt"))
				sRedirectLang = sLocale;
		} else if (FeatureManager.isPildykPhoneCustomized()) {
			if (sLocale.equals("lt"))
				sRedirectLang = sLocale;
		}else if (FeatureManager.isZzPhoneCustomized()) {
			if((sLocale.equals("lv")) || (sLocale.equals("ru")))
			sRedirectLang = sLocale;
		}

		return sRedirectLang;
	} 
	
	/**
	 * Identify different kind of internal web pages to load.
	 * 
	 */
	public enum InternalWebPage {
		/**
		 * Codes are the integer form carried in the launching intent's internalwebpage extra;
		 * getInternalWebPageFromCode turns a code back into its constant.
		 */
		HELP(0), HELP_OFFLINE(1), GET_CODE(2), TERMS(3), FAQ(4), FEEDBACK(5);
		
		InternalWebPage(int code) {
			this.code = code;
		}
		
		public int getCode() {
			return code;
		}
		
		private int code;

		/**
		 * Unknown codes, including negative ones, return HELP because ret starts as HELP and no
		 * case overwrites it.
		 */
		public static InternalWebPage getInternalWebPageFromCode(int code) {
			InternalWebPage ret = HELP;
			
			switch(code) {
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
			}
			
			return ret;
		}
	}
}
