/*
 * Snapshots the device model, the OS release and the Wi-Fi MAC address at construction; Name is
 * always the literal Android.
 */
package com.ixsarix.uniphone.customized.NOS;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NOS_DeviceOSEntry {
	public String Name;
	public String Version;
	public String HardwareModel;
	public String Mac;

	public NOS_DeviceOSEntry(Context _Context)
	{
		HardwareModel = android.os.Build.MODEL;
		
		Name = "Android";
		Version = android.os.Build.VERSION.RELEASE;
		
		try
		{	
			// There is no catch here, so any exception from the Wi-Fi lookup leaves the
			// constructor.
			WifiManager wifiManager = (WifiManager)_Context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifiManager.getConnectionInfo();

			Mac = info.getMacAddress();
		}
		finally {	
		}
	}
}
