package com.ixsarix.uniphone.jni;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * RSSI-triggered handover. Started by the engine when RSSI handover is enabled, it checks the
 * Wi-Fi signal every POLL_INTERVAL_MS: a VoIP call goes over to the cell network when the RSSI
 * falls below Csettings.getRssiLowLevel, and back to VoIP when it rises above getRssiHighLevel.
 */
public class ChandoverTrigger
{
	private static final String LOG_TAG = "ChandoverTrigger";
	private static final int POLL_INTERVAL_MS = 2000;
	private static final int HANDOVER_TO_CELL = 1;
	private static final int HANDOVER_TO_VOIP = 2;

	private static Runnable s_PollRunnable = null;
	private static boolean s_bHandedOverToCell = false;

	public static synchronized void start()
	{
		if (s_PollRunnable != null || !Csettings.isRssiHandoverEnabled())
		{
			return;
		}
		UniPhoneLog.d(LOG_TAG, "start");
		s_bHandedOverToCell = false;
		s_PollRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				poll(this);
			}
		};
		UniPhoneService.getInstance().getHandler().postDelayed(s_PollRunnable, POLL_INTERVAL_MS);
	}

	public static synchronized void stop()
	{
		if (s_PollRunnable != null)
		{
			UniPhoneLog.d(LOG_TAG, "stop");
			UniPhoneService.getInstance().getHandler().removeCallbacks(s_PollRunnable);
			s_PollRunnable = null;
		}
	}

	private static synchronized void poll(Runnable aPollRunnable)
	{
		// a poll already posted when stop ran does nothing
		if (aPollRunnable != s_PollRunnable)
		{
			return;
		}
		WifiManager wifiManager = (WifiManager) UniPhoneService.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int nRssi = wifiManager.getConnectionInfo().getRssi();

		if (!s_bHandedOverToCell && Cphone.hasVoipCall() && nRssi < Csettings.getRssiLowLevel())
		{
			UniPhoneLog.i(LOG_TAG, "RSSI " + nRssi + " is low, handover to cell");
			s_bHandedOverToCell = true;
			Cphone.handover(HANDOVER_TO_CELL);
		}
		else if (s_bHandedOverToCell && nRssi > Csettings.getRssiHighLevel())
		{
			UniPhoneLog.i(LOG_TAG, "RSSI " + nRssi + " is high, handover to VoIP");
			s_bHandedOverToCell = false;
			Cphone.handover(HANDOVER_TO_VOIP);
		}
		UniPhoneService.getInstance().getHandler().postDelayed(aPollRunnable, POLL_INTERVAL_MS);
	}
}
