/*
 * Tele2_Module variant that defaults the wizard home country to "SE" and appends the service URL
 * on a new line after the invite SMS text.
 */
package com.ixsarix.uniphone.customized;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ixsarix.uniphone.R;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.jni.Csettings;

public class Tele2Plus46_Module extends Tele2_Module {
	
	private final String LOG_TAG = "Tele2Plus46 Module";
	
	public Tele2Plus46_Module(Context context){
		super(context);
	}
	
	@Override
	// Home-Country propoerty in wizard
	public String GetWizardHomeCountry() {
		// Default 
		return "SE";
	}	
	
	@SuppressLint("StringFormatMatches")
	@Override
	// Invite Contact Modules
	public void sendInviteSMS(String asTextMessageNumber){
		// Opens the messaging app with ACTION_SENDTO to an sms: URI, filling the body from the
		// invite template with the app name and the entries of both country arrays at the saved
		// home country index; unlike the parent there is no null check on m_context, and any
		// exception, such as an index outside an array, is logged instead of thrown.
		try{
	      Intent sendIntent = new Intent(Intent.ACTION_SENDTO);

	      sendIntent.setData(Uri.parse("sms:" + asTextMessageNumber));
	      sendIntent.putExtra("sms_body", String.format(m_resources.getString(R.string.invite_contact_sms_body_supporting_ios),
	    		  m_resources.getString(R.string.app_name), m_resources.getStringArray(R.array.wizard_country_selection)[Csettings.getHomeCountrySelection()],
	    		  m_resources.getStringArray(R.array.in_set_home_country)[Csettings.getHomeCountrySelection()]) + "\n" + s_SERVICE_URL );
	      sendIntent.putExtra("address", asTextMessageNumber);
	      m_context.startActivity(sendIntent);
		}
		catch(Exception e){
			UniPhoneLog.e(LOG_TAG, e.getMessage());
		}
	}
}
