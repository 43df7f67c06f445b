/*
 * NOS telephone variant whose configuration upgrade picks a user URL domain from the leading
 * digits of the stored SIP number. It then clears the SIP proxy, sets transport mode and SRTP use
 * to automatic, and reinitializes the phone.
 */
package com.ixsarix.uniphone.customized;

import android.content.Context;

import com.ixsarix.uniphone.UniPhoneSettings;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;

public class NOS_Telephone_Module extends NOS_Module {
	public NOS_Telephone_Module(Context context) {
		super(context);
	}

	/*
	 * SIP configuration customized
	 */
	public void CustomUpgradeConfiguration() {

		String sHomePhoneNumber = Csettings.getSipNumber();
		/*----- START OF CUSTOMER SPECIFIC CODE -----*/
		String sProxy = "";
		String sZonUserUrl;

		// Prefix 291 selects region-a; 292, 295 or 296 selects region-c; any other prefix selects
		// region-b. For example, 291123456 gives "291123456.region-a.example".
		if (sHomePhoneNumber.startsWith("291")) {
			// madeira
			sZonUserUrl = sHomePhoneNumber + ".region-a.example";
		} else if (sHomePhoneNumber.startsWith("292") || sHomePhoneNumber.startsWith("295")
				|| sHomePhoneNumber.startsWith("296")) {
			// azores
			sZonUserUrl = sHomePhoneNumber + ".region-c.example";
		} else {// all other numbers
			sZonUserUrl = sHomePhoneNumber + ".region-b.example";

		}

		/*--- END OF CUSTOMER SPECIFIC CODE ---*/

		Csettings.setSipProxy(sProxy);
		Csettings.setTransportMode(UniPhoneSettings.eTransportModeAuto);
		Csettings.setTransportSRTPUse(UniPhoneSettings.eTransportSRTPUseAuto);

		Csettings.setZonUserUrl(sZonUserUrl);

		// Runs last, after every setting above has been written.
		Cphone.reinitialize(true);
	}

}
