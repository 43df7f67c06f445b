/*
 * Runs PhoneViewEventHandler under Robolectric against a started service, with a dynamic-proxy
 * view that records each call's method name, first argument and whether it ran on the main looper.
 * Engine-side calls are made from a separate thread that is joined before asserting, and anything
 * the handler posts reaches the view only once the test idles the main looper's shadow. Each test
 * gets a fresh handler bound to the service in setUp, and tearDown uninitialises the native engine
 * and idles so its thread settles before the next test.
 */
package com.ixsarix.uniphone.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixsarix.uniphone.UniPhoneService;
import com.ixsarix.uniphone.UniPhoneStart;
import com.ixsarix.uniphone.jni.Cphone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * PhoneViewEventHandler's rules: engine events reach the registered view on the main thread, are
 * dropped while no view is registered, and queryDialingLine(name, number) asks the service with
 * the number first.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneViewEventHandlerTest
{
	/**
	 * Made anew for each test in setUp, so no registered view or service carries over between
	 * tests.
	 */
	private PhoneViewEventHandler m_Handler;
	/** "method(arguments) on main|other", as the view received them. */
	private final List<String> m_ViewCalls = new ArrayList<String>();
	/**
	 * The proxy reads aArguments[0], so every view method the handler calls in these tests must
	 * take at least one argument; it returns null for all of them.
	 */
	private final PhoneViewInterface m_View = (PhoneViewInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { PhoneViewInterface.class }, (aProxy, aMethod, aArguments) ->
			{
				// A plain Thread has no looper, so myLooper() is null there and the call is
				// recorded as "other"; only calls delivered through the main looper are recorded
				// as "main".
				m_ViewCalls.add(aMethod.getName() + "(" + aArguments[0] + ") on "
						+ (Looper.myLooper() == Looper.getMainLooper() ? "main" : "other"));
				return null;
			});

	@Before
	public void setUp() throws Exception
	{
		m_Handler = new PhoneViewEventHandler();
		// The service must be set before any event or query, because queryDialingLine goes through
		// it.
		m_Handler.setService(UniPhoneStart.startService());
	}

	@After
	public void tearDown() throws Exception
	{
		// Stops the engine that startService brought up, so its thread does not outlive the test.
		Cphone.phoneUninitialize();
		UniPhoneStart.idle(300);
	}

	/** Sends an engine event from a thread of its own, as the engine does. */
	private void fromEngineThread(Runnable aEvent) throws Exception
	{
		Thread engine = new Thread(aEvent);
		engine.start();
		// Joining guarantees setWlanIp has returned before the assertions, so an empty call list
		// proves the handler posted the event instead of calling the view directly.
		engine.join();
	}

	@Test
	public void eventsReachTheRegisteredViewOnTheMainThread() throws Exception
	{
		m_Handler.setPhoneView(m_View);
		fromEngineThread(() -> m_Handler.setWlanIp("10.0.0.7"));
		assertTrue(m_ViewCalls.isEmpty());

		// Runs the message the engine thread posted; only now does the view see it, on the main
		// thread.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[setWlanIp(10.0.0.7) on main]", m_ViewCalls.toString());
	}

	@Test
	public void eventsAreDroppedWhileNoViewIsRegistered() throws Exception
	{
		// setWlanIp is sent with no view registered.
		m_Handler.setPhoneView(null);
		fromEngineThread(() -> m_Handler.setWlanIp("10.0.0.7"));
		shadowOf(Looper.getMainLooper()).idle();

		// Registering a view and idling again proves the dropped event was not queued for later
		// delivery.
		m_Handler.setPhoneView(m_View);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(m_ViewCalls.isEmpty());
	}

	@Test
	public void queryDialingLineAsksTheServiceWithNumberAndName() throws Exception
	{
		// A value no query result uses, so a thread that never returned would leave it in place.
		final int[] line = { -2 };
		// queryDialingLine blocks until the service has an answer, so it runs off the test thread,
		// which must stay free to find the started activity and supply the result.
		Thread engine = new Thread(() -> line[0] = m_Handler.queryDialingLine("Alice", "5551234"));
		engine.start();
		Intent query = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Polls up to 20 times, 100 ms apart (about two seconds), because the engine thread starts
		// the activity asynchronously.
		for (int i = 0; i < 20 && query == null; i++)
		{
			UniPhoneStart.idle(100);
			query = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}

		assertEquals("Alice", query.getStringExtra(QueryDialingLineActivity.CALLEE_NAME_BUNDLE_KEY));
		assertEquals("5551234", query.getStringExtra(QueryDialingLineActivity.CALLEE_NUMBER_BUNDLE_KEY));
		// Supplies the user's choice through the service, which unblocks the waiting engine
		// thread.
		UniPhoneService.onQueryDialingLineResult(QueryDialingLineActivity.RESULT_VOIP_SELECTED);
		// The 5000 ms bound turns a hang into a failed assertion instead of a stuck test.
		engine.join(5000);
		assertEquals(PhoneViewInterface.QUERY_DIALING_RESULT_PREFER_VOIPPHONE, line[0]);
	}
}
