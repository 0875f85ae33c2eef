// The start (not a test): starts the analytics server stand-in, launches ApplicationActivity under Robolectric
// from the manifest's launcher intent, and makes a few of the calls that the game's scripts make.
// Run with: mvn -q test -Dtest=Start
package com.evtetec.ToyStorySmashIt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import server.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void run() throws Exception
	{
		// Prints Android log calls to the console, next to the lines the server prints.
		ShadowLog.stream = System.out;
		// The server is started before the launch so that the first flush has something to reach.
		HttpServer server = AnalyticsServer.start();
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the launcher activity from the manifest instead of naming the class, as a
		// device would.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<? extends Activity> app = open(launch);

		// The shared manager is the activity the launch created, so events are logged on it
		// directly.
		ApplicationActivity game = ApplicationActivity.sharedAnalyticsManager();
		game.logAnalyticsEvent("level_start");
		game.logAnalyticsEvent("game_start");
		// Keys and values alternate, giving level=3 and score=120.
		game.logAnalyticsEventWithContext("level_end", "level,3,score,120");
		game.flushAnalyticsQueue();

		// Going to the background and back queues app_background and app_foreground, which the
		// second flush posts.
		app.pause().stop();
		app.restart().resume();
		game.flushAnalyticsQueue();

		ApplicationActivity.referralStore(game);
		// The game is stopped before the store opens, as it would be when another activity covers
		// it.
		app.pause().stop();
		// Robolectric only records the intent that referralStore started; open builds and resumes
		// that store.
		Activity store = open(shadowOf(game).getNextStartedActivity()).get();
		System.out.println("Opened " + store.getClass().getSimpleName() + " for app_id " + store.getIntent().getStringExtra("app_id"));
		// Destroying the game logs app_end, and the server is stopped last, which frees its port.
		app.destroy();
		server.stop(0);
	}

	// Android's part: starts the activity that the intent names.
	private static ActivityController<? extends Activity> open(Intent intent) throws Exception
	{
		// The intent must name its component, because an intent without one makes getComponent
		// return null and this line throw.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
	}
}
