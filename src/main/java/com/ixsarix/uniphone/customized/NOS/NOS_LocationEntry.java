/*
 * Snapshots the network country code and the last known coordinates from system services at
 * construction, turning each failure into the string N/A instead of throwing.
 */
package com.ixsarix.uniphone.customized.NOS;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

public class NOS_LocationEntry {
	public String Latitude;
	public String Longitude;
	public String Country;

	public NOS_LocationEntry(Context context)
	{
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			Country = telephonyManager.getNetworkCountryIso();
		}
		catch (Exception e)
		{
			Country = "N/A";
		}
		try
		{
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			// Only providers that incur no cost qualify, and the true argument to getBestProvider
			// limits the choice to enabled ones.
			criteria.setCostAllowed(false);
			String sBestProvider = locationManager.getBestProvider(criteria, true);
			// Any exception in this block, such as one from having no enabled provider or no
			// stored fix, sets both coordinates to N/A together.
			Location location = locationManager.getLastKnownLocation(sBestProvider);
			Latitude = String.valueOf(location.getLatitude());
			Longitude = String.valueOf(location.getLongitude());
		}
		catch (Exception e)
		{
			Latitude = "N/A";
			Longitude = "N/A";
		}
	}
}
