package com.ixsarix.uniphone.screen;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.ixsarix.uniphone.FeatureManager;
import com.ixsarix.uniphone.UniPhoneLog;
import com.ixsarix.uniphone.UniPhoneMainTabActivity;
import com.ixsarix.uniphone.UniPhoneService;

/**
 * Blanks the screen during a call while the phone is held to the ear (proximity sensor near).
 * With the native screen blanker (FeatureManager.useNativeScreenBlanker) the platform's proximity
 * wake lock turns the display off; otherwise the tab activity covers the screen with its blank
 * view (UniPhoneMainTabActivity.setScreenblanker). enable() starts this for a call, disable()
 * stops it.
 */
public class ScreenController implements SensorEventListener
{
	private static final String LOG_TAG = "ScreenController";

	private static ScreenController s_Instance = null;

	private UniPhoneService m_Service = null;
	private PowerManager.WakeLock m_ProximityWakeLock = null;
	private SensorManager m_SensorManager = null;
	private Sensor m_ProximitySensor = null;
	private boolean m_bEnabled = false;

	public static void initialize(UniPhoneService aService)
	{
		s_Instance = new ScreenController(aService);
	}

	public static ScreenController getInstance()
	{
		return s_Instance;
	}

	private ScreenController(UniPhoneService aService)
	{
		m_Service = aService;
		if (FeatureManager.useNativeScreenBlanker())
		{
			PowerManager powerManager = (PowerManager)aService.getSystemService(Context.POWER_SERVICE);
			m_ProximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "uniphone:" + LOG_TAG);
		}
		else
		{
			m_SensorManager = (SensorManager)aService.getSystemService(Context.SENSOR_SERVICE);
			m_ProximitySensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		}
	}

	public void disable()
	{
		if (m_bEnabled)
		{
			UniPhoneLog.d(LOG_TAG, "disable");
			m_bEnabled = false;
			if (m_ProximityWakeLock != null)
			{
				m_ProximityWakeLock.release();
			}
			else if (m_ProximitySensor != null)
			{
				m_SensorManager.unregisterListener(this);
				setScreenBlanked(false);
			}
		}
	}

	public void enable()
	{
		if (!m_bEnabled)
		{
			UniPhoneLog.d(LOG_TAG, "enable");
			m_bEnabled = true;
			if (m_ProximityWakeLock != null)
			{
				m_ProximityWakeLock.acquire();
			}
			else if (m_ProximitySensor != null)
			{
				m_SensorManager.registerListener(this, m_ProximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	public void uninitialize()
	{
		disable();
		s_Instance = null;
	}

	@Override
	public void onAccuracyChanged(Sensor aSensor, int naAccuracy)
	{
	}

	/**
	 * A distance below the sensor's maximum range means something is near.
	 */
	@Override
	public void onSensorChanged(SensorEvent aEvent)
	{
		setScreenBlanked(aEvent.values[0] < m_ProximitySensor.getMaximumRange());
	}

	private void setScreenBlanked(boolean baBlanked)
	{
		UniPhoneMainTabActivity tabsView = m_Service.getTabsView();
		if (tabsView != null)
		{
			tabsView.setScreenblanker(baBlanked);
		}
	}
}
