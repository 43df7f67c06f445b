/*
 * Connects the app to native provisioning calls and turns their result codes into app state and
 * callbacks. Instances call native methods to register, terminate or unregister, while static
 * methods take result codes and a settings report. The two-argument constructor stores its
 * callback and context in static fields, so every result goes to the callback set last; with none
 * set, results are only logged. Code 351 turns on the forced-version flag and opens the main tab
 * screen, and 256 clears it and records the app version. reportSettings keeps the report and
 * writes it, with every stored preference, to a timestamped file.
 */
package com.ixsarix.uniphone.wizard.provisioning;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.ixsarix.uniphone.BuildInfoUtils;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.jni.Csettings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ProvisioningWizard
{
	private static final String LOG_TAG = "ProvisioningWizard";

	/**
	 * Static and shared by all instances; only the two-argument constructor sets it, and both
	 * response methods read it.
	 */
	private static ProvisioningCallbackJavaInterface m_t2Interface = null;
	private static Context m_context;
	/**
	 * Last text given to reportSettings; dumpSettings writes it first and writes nothing in its
	 * place while it is null.
	 */
	public static String settingsReport;

	public native boolean start(String sValue);

	private native boolean registerProduct(String sSMSCode, String sPlatformVersion, String sAppVersion, String sClientId);

	public native boolean terminateProduct(String sProductId);

	public native boolean unregisterDevice(String sDeviceId);

    public static boolean soapGenericResponse(int anTele2Result)
    {
    	UniPhoneLog.d(LOG_TAG, "soapGenericResponse: "+anTele2Result);
    	// 351 "client version too low" puts the version gate in force; success lifts it.
    	if(anTele2Result==351){
    		Csettings.setForcedAppVersion(true);
    		Intent i = new Intent(UniPhoneService.getInstance().getApplicationContext(), UniPhoneMainTabActivity.class);
    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		UniPhoneService.getInstance().startActivity(i);
    	} else if(anTele2Result==256){
    		Csettings.setForcedAppVersion(false);
    		Csettings.setProvisionedAppVersion(BuildInfoUtils.getAppVersion());
    	}
    	// The version flag and screen change above happen whether or not a callback is set.
    	if(m_t2Interface==null) {
    		UniPhoneLog.i(LOG_TAG, "soapGenericResponse but no wizard set");
    	} else {
    		m_t2Interface.callBack(anTele2Result);
    	}
    	return true;
    }

    public static boolean soapGetSettingsResponse(int anTele2Result)
    {
		UniPhoneLog.d(LOG_TAG, "soapGetSettingsResponse: "+anTele2Result);
    	if(m_t2Interface==null) {
    		UniPhoneLog.i(LOG_TAG, "soapGetSettingsResponse but no wizard set");
    	} else {
    		m_t2Interface.callBack(anTele2Result);
    	}
    	return true;
    }

    public static void reportSettings(String asSettingsReport){
    	UniPhoneLog.d(LOG_TAG, "reportSettings: "+asSettingsReport);
    	ProvisioningWizard.settingsReport = asSettingsReport;
    	ProvisioningWizard.dumpSettings();
    }


    public ProvisioningWizard()
    {
    }

    /**
     * Overwrites the static callback and context for every instance, not just this one.
     */
    public ProvisioningWizard(ProvisioningCallbackJavaInterface aT2Interface, Context aContext)
    {
        m_t2Interface = aT2Interface;
        m_context = aContext;
    }

    /**
     * Adds the platform release, the app version and a new random client id, so each call sends a
     * different id.
     */
    public boolean registerProduct(String AsSMSCode)
    {
        return registerProduct(AsSMSCode,getPlatformVersion(),BuildInfoUtils.getAppVersion(),generateClientId());
    }

    static public String getPlatformVersion()
    {
    	String sResult = Build.VERSION.RELEASE;
    	UniPhoneLog.d("Provisioning", "getPlatformVersion: "+sResult);
    	return sResult; 
    } 

    /**
     * Falls back to the service's application context when no constructor has set one, and keeps
     * it in the shared field; returns null if the package lookup fails.
     */
    static public String getAppVersion ()
    {
    	if(m_context==null){
    		m_context = UniPhoneService.getInstance().getApplicationContext();
    	}
    	String sResult = null; 
    	try {
    		PackageInfo pinfo;
    		pinfo = m_context.getPackageManager().getPackageInfo(m_context.getPackageName(),0);
    		sResult = pinfo.versionName;
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    	}
    	UniPhoneLog.d("Provisioning", "getAppVersion: "+sResult);
    	return sResult;
    }

    private String generateClientId()
    {
        return UUID.randomUUID().toString();
    }
    
    /**
     * Compares dot-separated integer parts from left to right, looping over the current version's
     * parts only. "1.2.3" against "1.2" gives true at the third part, because 3 beats the missing
     * 0. "1.2" against "1.3" gives false at the second part. "1.2" against "1.2.5" gives false,
     * because the parts are equal up to the current version's last part. A non-numeric part throws
     * NumberFormatException.
     */
    public static boolean currentVersionGreater(String asCurrentVersion, String asCompareVersion){
    	//the current version number must be greater then the compare version number
    	String[] sCurrent = asCurrentVersion.split("\\.");
    	String[] sCompare = asCompareVersion.split("\\.");
    	for (int i=0; i < sCurrent.length; i++){
    		int nCurrent = Integer.parseInt(sCurrent[i]);
    		// a missing part counts as 0, so 1.0 and 1.0.0 are equal
    		int nCompare = i < sCompare.length ? Integer.parseInt(sCompare[i]) : 0;
    		if(nCurrent<nCompare) return false;

    		//if all number the same, then equal and not greater then
    		if(i==sCurrent.length-1 && nCurrent==nCompare) return false;
    		
    		//a higher part decides, the remaining parts do not matter
    		if (nCurrent>nCompare) return true;
    	}
    	return true;
    }
    
    public static void dumpSettings(){
    	UniPhoneLog.d("Provisioning", "DumpSettings start");
		// Always replaces the shared context with the service's application context, so the
		// service instance must exist before dumping.
		m_context = UniPhoneService.getInstance().getApplicationContext();
		StringBuilder sb = new StringBuilder();
		sb.append("Provisioned settings:\n");
		if(settingsReport!=null) {
			sb.append(settingsReport);
		}
		sb.append("\n\nAll stored settings:\n");
		SharedPreferences pref = m_context.getSharedPreferences("com.ixsarix.uniphone_preferences",Context.MODE_PRIVATE);
		Map<String,?> keys = pref.getAll();
		for(Map.Entry<String,?> entry : keys.entrySet()){
	         sb.append(entry.getKey());
	         sb.append(":\t");
	         sb.append(entry.getValue().toString());
	         sb.append("\n");
	    }
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// The app's private files: the dump holds every stored setting, so other apps must not read it.
			File rootStorage = m_context.getFilesDir();
			File uniPhoneDir = new File(rootStorage, "UniPhone");
			if(!uniPhoneDir.exists()){
				uniPhoneDir.mkdir();
			}
			Date now = new Date();
			// kk gives hours 1 to 24; names go down to the second, so two dumps in the same second
			// share a file and the later one replaces it.
			SimpleDateFormat formater = new SimpleDateFormat("yyyy_MM_dd_kk_mm_ss", Locale.getDefault());
			File dumpFile = new File(uniPhoneDir, "SettingsDump"+formater.format(now));
			try {
				// Uses the platform default charset; any failure is only printed, so callers never
				// learn that the dump failed.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dumpFile)));
				writer.write(sb.toString());
				writer.flush();
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
    }
}
