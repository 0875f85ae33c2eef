package com.evtetec.ToyStorySmashIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evtetec.ToyStorySmashIt.util.BurstlyCustomBanner;
import com.mobilenetwork.referralstore.DMNReferralStoreActivity;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest
{
	// Written by the server's thread, read by the test's.
	private final List<String> received = new CopyOnWriteArrayList<String>();
	/**
	 * The server's thread reads this for every response, and volatile makes a change the test
	 * makes between flushes visible there. A 500 makes the client's post count as failed.
	 */
	private volatile int status = 200;
	private HttpServer server;
	private ActivityController<ApplicationActivity> controller;
	private ApplicationActivity game;

	@Before
	public void launch() throws Exception
	{
		// The manager is set up once per process: each test starts the app afresh.
		Field shared = ApplicationActivity.class.getDeclaredField("sSharedDMOAnalyticsManager");
		shared.setAccessible(true);
		// The default notification center is a static singleton whose observer list survives
		// between tests. Clearing this field does not clear that list, so a manager left by an
		// earlier test is first told to stop using notifications for standard events.
		if (shared.get(null) != null)
		{
			ApplicationActivity.sharedAnalyticsManager().setUseNotificationsForStandardEvents(false);
			shared.set(null, null);
		}
		// Creating the server fails if the port is still bound, which is why stopServer runs after
		// every test.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8088), 0);
		server.createContext("/", exchange -> {
			// The request is added here, before the response is sent, so the entry is already in
			// the list when the client's post gets its status back.
			received.add(exchange.getRequestURI() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// The -1 means the response has no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		// setup runs create, start, postCreate, resume and visible, so the launch's app_start is
		// already queued when a test body begins.
		controller = Robolectric.buildActivity(ApplicationActivity.class).setup();
		game = controller.get();
	}

	@After
	public void stopServer()
	{
		server.stop(0);
	}

	/**
	 * Returns every request recorded so far in the test, one per line, and not just the one this
	 * flush made. It returns an empty string while nothing has been posted.
	 */
	private String flushed()
	{
		game.flushAnalyticsQueue();
		return String.join("\n", received);
	}

	@Test
	public void launchSendsAppStartAndFlushDeliversLoggedEvents()
	{
		Intent launch = game.getPackageManager().getLaunchIntentForPackage("com.evtetec.ToyStorySmashIt");
		assertEquals(ApplicationActivity.class.getName(), launch.getComponent().getClassName());
		assertSame(game, ApplicationActivity.sharedAnalyticsManager());

		game.logAnalyticsEvent("level_up");
		String batch = flushed();
		// The recorded URI is in absolute form, as a request sent through an HTTP proxy carries
		// it. The app_start event queued at launch comes first in the batch.
		assertTrue(batch, batch.startsWith("http://blog.analytics.example:8088/ [{\"event\":\"app_start\""));
		assertTrue(batch, batch.contains("\"event\":\"level_up\""));
		// This second flush must add no request, because the first one's 200 answer emptied the
		// queue.
		flushed();
		assertEquals(1, received.size());
	}

	@Test
	public void restrictedTrackingLogsNothing()
	{
		game.setRestrictedTracking(true);
		game.logAnalyticsEvent("hidden");
		game.logAnalyticsEventWithContext("hidden_context", "level,3");
		// The app_start event from launch may still be posted; only the two events logged under
		// restriction must be absent.
		assertFalse(flushed().contains("hidden"));
	}

	@Test
	public void contextPairsAreSentAndATrailingKeyIsDropped() throws Exception
	{
		// The string alternates keys and values, giving level=3 and score=120. The fifth item,
		// extra, has no value and is left out, so the context ends up with exactly two keys.
		game.logAnalyticsEventWithContext("level_end", "level,3,score,120,extra");
		flushed();
		// Cuts off the URI and the space before the JSON body. Index 1 is used because app_start
		// from the launch sits at index 0.
		JSONArray batch = new JSONArray(received.get(0).substring(received.get(0).indexOf(' ') + 1));
		JSONObject context = batch.getJSONObject(1).getJSONObject("context");
		assertEquals("level_end", batch.getJSONObject(1).getString("event"));
		assertEquals("3", context.getString("level"));
		assertEquals("120", context.getString("score"));
		assertEquals(2, context.length());
	}

	@Test
	public void eventsStayQueuedWhileNetworkIsOffOrTheServerRefuses()
	{
		game.setCanUseNetwork(false);
		game.logAnalyticsEvent("offline");
		// With the network off no request is made at all, not even for app_start.
		assertEquals("", flushed());

		game.setCanUseNetwork(true);
		// The 500 answer still records a request, but app_start and offline stay queued. The 200
		// flush then sends them again, giving two requests, the second still holding offline.
		status = 500;
		assertTrue(flushed().contains("offline"));
		status = 200;
		flushed();
		assertEquals(2, received.size());
		assertTrue(received.get(1).contains("offline"));
	}

	@Test
	public void debugLoggingEchoesEventsAndADelegateDecidesNetworkUse()
	{
		game.setDebugLogging(true);
		game.logAnalyticsEvent("echoed");
		assertTrue(ShadowLog.getLogsForTag("DMOAnalytics").stream().anyMatch(log -> log.msg.equals("DMOAnalytics Event:\nechoed")));

		assertTrue(game.getCanUseNetwork());
		// The delegate's answer overrides the flag, which setCanUseNetwork has not changed from
		// true.
		game.setDelegate(() -> false);
		assertFalse(game.getCanUseNetwork());
	}

	@Test
	public void lifecycleLogsBackgroundForegroundAndQuitKeepingTheQueue()
	{
		game.setDebugLogging(true);
		controller.pause().stop();
		// Stopping leaves nothing to post. Yet after the restart, the batch holds app_start,
		// app_background and app_foreground in that order, so events from the background period
		// were kept, not dropped.
		assertEquals("", flushed());
		// The foreground event comes only from this restart: it is raised on a start that follows
		// a stop, never on the first start.
		controller.restart().resume();
		String batch = flushed();
		assertTrue(batch, batch.matches("(?s).*app_start.*app_background.*app_foreground.*"));

		controller.pause().stop().destroy();
		// The test does not flush after destroy, so app_end is looked for in the debug log rather
		// than at the server.
		assertTrue(ShadowLog.getLogsForTag("DMOAnalytics").stream().anyMatch(log -> log.msg.equals("DMOAnalytics Event:\napp_end")));
	}

	@Test
	public void recreatedActivityKeepsLogging()
	{
		// recreate destroys the activity and builds a new instance, so game must be taken from the
		// controller again.
		game = controller.recreate().get();
		game.logAnalyticsEvent("after_rotation");
		assertTrue(flushed().contains("after_rotation"));
	}

	@Test
	public void lifecycleEventsStopWhenNotificationsAreSwitchedOff()
	{
		game.setUseNotificationsForStandardEvents(false);
		controller.pause().stop();
		controller.restart().resume();
		assertFalse(flushed().contains("app_background"));

		game.setUseNotificationsForStandardEvents(true);
		controller.pause().stop();
		controller.restart().resume();
		// flushed returns every request of the test, so this check also sees the earlier one,
		// which holds no app_background.
		assertTrue(flushed().contains("app_background"));
	}

	@Test
	public void referralStoreOpensForThisApp()
	{
		ApplicationActivity.referralStore(game);
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(DMNReferralStoreActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("com.evtetec.ToyStorySmashIt", store.getStringExtra("app_id"));
		// The store intent resolving shows that the manifest declares the store activity.
		assertNotNull(game.getPackageManager().resolveActivity(store, 0));
	}

	@Test
	public void bannerPlacesItsViewInTheParent()
	{
		FrameLayout parent = new FrameLayout(game);
		BurstlyCustomBanner banner = new BurstlyCustomBanner(game, parent, new ViewGroup.LayoutParams(320, 50), "config", "catalog", 0, true);
		// The parent is new and empty, so the banner's view must be its first child.
		assertSame(banner.getView(), parent.getChildAt(0));
	}
}
