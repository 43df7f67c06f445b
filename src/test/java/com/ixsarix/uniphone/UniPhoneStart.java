package com.ixsarix.uniphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsarix.uniphone.actionbar.Actionbar;
import com.ixsarix.uniphone.jni.Cphone;
import com.ixsarix.uniphone.jni.Csettings;
import com.ixsarix.uniphone.phone.contacts.DeviceContacts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app in Robolectric the way Android would: creates UniPhoneService, starts
 * UniPhoneMainTabActivity from its launcher intent, starts the activities the app asks for in
 * turn, lets the main looper run, then prints what the screen shows and writes a PNG of it under
 * target/. The README's start command runs it; the tests use its steps. With -Duniphone.account=user@proxy
 * that account is stored first, as after the first-run wizard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniPhoneStart
{
	/** Creates the service and lets bindService hand out its binder, as the system does. */
	public static UniPhoneService startService()
	{
		Application app = RuntimeEnvironment.getApplication();
		DeviceContacts.registerContactsProvider();
		// every device has one; the secure storage's key comes from it
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c2e8f1a9b3d4e76");
		UniPhoneService service = Robolectric.buildService(UniPhoneService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UniPhoneService.class), service.onBind(null));
		return service;
	}

	/** Stores a SIP account in the prefs the engine reads (Csettings), so no first-run wizard opens. */
	public static void storeAccount(String saProxy, String saUserName)
	{
		Application app = RuntimeEnvironment.getApplication();
		UserPreferencesActivity.setStringPreference("settings_sip_servers_proxy", saProxy, app);
		UserPreferencesActivity.setStringPreference("settings_sip_credentials_user_name", saUserName, app);
	}

	/** An account on this machine whose line takes incoming calls at naSipPort (a port for each test class). */
	public static void storeAccount(String saUserName, int naSipPort)
	{
		storeAccount("127.0.0.1", saUserName);
		UserPreferencesActivity.setIntPreference("sip_port", naSipPort, RuntimeEnvironment.getApplication());
	}

	/** The launcher's part: the main activity from its MAIN/LAUNCHER intent. */
	public static UniPhoneMainTabActivity launch()
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(UniPhoneMainTabActivity.class, intent).setup().get();
	}

	/** Starts each activity the app asked for, in turn; returns the last one started, or aTop. */
	@SuppressWarnings("unchecked")
	public static Activity startRequestedActivities(Activity aTop) throws Exception
	{
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
		{
			if (next.getComponent() == null)
				continue;
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			try
			{
				aTop = Robolectric.buildActivity(cls, next).setup().get();
				idle(0);
			}
			catch (RuntimeException e)
			{
				throw new IllegalStateException(cls.getSimpleName() + " failed to open: " + e, e);
			}
		}
		return aTop;
	}

	/** The next activity the app starts, as soon as its engine thread has asked for it (2 s at most). */
	public static Intent nextStartedActivity() throws InterruptedException
	{
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		for (int i = 0; i < 20 && intent == null; i++)
		{
			idle(100);
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return intent;
	}

	/** A short tap on aView, then the app's reaction. */
	public static void tap(View aView) throws InterruptedException
	{
		long t = SystemClock.uptimeMillis();
		aView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		aView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(300);
	}

	/** Lets the engine's thread report for naMillis, then runs what it posted on the main looper. */
	public static void idle(long naMillis) throws InterruptedException
	{
		long end = System.currentTimeMillis() + naMillis;
		do
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run to the next frames, which lay the views out. */
	public static void layOut()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The rows the page's list (@android:id/list) shows, as their visible texts. */
	public static List<String> rows(View aPage)
	{
		layOut();
		ListView list = (ListView) aPage.findViewById(android.R.id.list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
		{
			rows.add(visibleTexts(list.getChildAt(i)));
		}
		return rows;
	}

	/** The texts of the visible TextViews (buttons included), in layout order. */
	public static String visibleTexts(View aView)
	{
		return texts(aView, false);
	}

	/**
	 * As visibleTexts, without the views laid out off the screen (the pager's other pages). The pager
	 * only scrolls to a new page while it is drawn, so after a tab change use visibleTexts.
	 */
	public static String screenTexts(View aView)
	{
		return texts(aView, true);
	}

	private static String texts(View aView, boolean baOnScreen)
	{
		StringBuilder sb = new StringBuilder();
		if (aView.getVisibility() != View.VISIBLE || (baOnScreen && aView.getWidth() > 0 && !aView.getGlobalVisibleRect(new Rect())))
			return "";
		if (aView instanceof TextView && ((TextView) aView).getText().length() > 0)
			sb.append(((TextView) aView).getText()).append(" | ");
		if (aView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++)
				sb.append(texts(((ViewGroup) aView).getChildAt(i), baOnScreen));
		return sb.toString();
	}

	/** The tab the main screen shows selected. */
	public static Actionbar.TAB selectedTab(UniPhoneMainTabActivity aMain)
	{
		return Actionbar.TAB.values()[aMain.UPActionbar.getTabFromPosition(aMain.UPActionbar.getSelectedTab())];
	}

	/** The fragment of that class on the main screen's tab pages. */
	public static Fragment fragment(UniPhoneMainTabActivity aMain, Class<?> aClass)
	{
		for (Fragment page : aMain.getSupportFragmentManager().getFragments())
		{
			List<Fragment> children = page == null ? null : page.getChildFragmentManager().getFragments();
			for (int i = 0; children != null && i < children.size(); i++)
			{
				if (aClass.isInstance(children.get(i)))
				{
					return children.get(i);
				}
			}
		}
		return null;
	}

	/** Detaches and attaches a fragment: its view is destroyed and made again, the orientation unchanged. */
	public static void remakeView(Fragment aFragment) throws Exception
	{
		FragmentManager manager = aFragment.getFragmentManager();
		manager.beginTransaction().detach(aFragment).commit();
		manager.executePendingTransactions();
		manager.beginTransaction().attach(aFragment).commit();
		manager.executePendingTransactions();
		idle(0);
	}

	/** The engine stand-in keeps its state for the next test of this JVM. */
	@After
	public void stopEngine() throws Exception
	{
		Cphone.phoneUninitialize();
		idle(300);
	}

	@Test
	public void start() throws Exception
	{
		String sAccount = System.getProperty("uniphone.account", "");
		if (sAccount.contains("@"))
			storeAccount(sAccount.substring(sAccount.indexOf('@') + 1), sAccount.substring(0, sAccount.indexOf('@')));
		startService();
		UniPhoneMainTabActivity main = launch();
		Activity top = main;
		String sFailure = null;
		try
		{
			top = startRequestedActivities(top);
			idle(1000);
			top = startRequestedActivities(top);
		}
		catch (IllegalStateException e)
		{
			sFailure = e.getMessage();
			idle(1000);
		}
		View root = top.getWindow().getDecorView();
		System.out.println("Screen: " + top.getClass().getSimpleName());
		if (sFailure != null)
			System.out.println("Not opened: " + sFailure);
		System.out.println("Shows: " + screenTexts(root));
		System.out.println("Selected tab: " + selectedTab(main) + (top == main ? "" : " (main screen, below)"));
		System.out.println("VoIP line: " + (Cphone.isVoipPhoneReady() ? "registered" : "not registered")
			+ (Csettings.isSipSettingsEmpty() ? ", no account stored" : ", account " + Csettings.getSipUserName() + "@" + Csettings.getSipProxy()));
		if (root.getWidth() > 0)
		{
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Picture: " + png.getAbsolutePath());
		}
	}
}
