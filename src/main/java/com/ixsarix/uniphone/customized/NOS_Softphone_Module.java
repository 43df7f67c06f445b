package com.ixsarix.uniphone.customized;

import android.content.Context;

import com.ixsarix.uniphone.UniPhoneSettings;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;

public class NOS_Softphone_Module extends NOS_Module {

	public NOS_Softphone_Module(Context context) {
		super(context);
	}



	/*
	 * SIP configuration customized
	 */
	public void CustomUpgradeConfiguration() {

		String sHomePhoneNumber = Csettings.getSipNumber();
		/*----- START OF CUSTOMER SPECIFIC CODE -----*/
		String sProxy = "";
		// The SIP number prefixes the user URL, e.g. "912345678" gives
		// "912345678.softphone.example".
		String sZonUserUrl = sHomePhoneNumber + ".softphone.example";
		/*--- END OF CUSTOMER SPECIFIC CODE ---*/

		Csettings.setSipProxy(sProxy);
		Csettings.setTransportMode(UniPhoneSettings.eTransportModeAuto);
		Csettings.setTransportSRTPUse(UniPhoneSettings.eTransportSRTPUseAuto);

		/* pass UserUrl to profile */
		Csettings.setZonUserUrl(sZonUserUrl);
		// Runs after all settings are written, so the phone restarts with them.
		Cphone.reinitialize(true);

	}

}
