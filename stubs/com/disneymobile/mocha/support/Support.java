// Replacement for the mocha library's support: keeps the app's context and posts the activity's
// lifecycle to the default notification center as the iOS application notifications.
package com.disneymobile.mocha.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.disneymobile.mocha.NSNotification;
import com.disneymobile.mocha.NSNotificationCenter;

public class Support
{
	private static Context context;

	public static Context getContext()
	{
		return context;
	}

	public static void setContext(final Context newContext)
	{
		context = newContext;
		if (!(newContext instanceof Activity))
		{
			return;
		}
		((Activity) newContext).getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
		{
			private boolean stopped;

			private void post(Activity activity, String name)
			{
				if (activity == newContext)
				{
					NSNotificationCenter.defaultCenter().postNotification(new NSNotification(name, activity));
				}
			}

			public void onActivityStarted(Activity activity)
			{
				if (stopped && activity == newContext)
				{
					stopped = false;
					post(activity, "UIApplicationWillEnterForegroundNotification");
				}
			}

			public void onActivityStopped(Activity activity)
			{
				stopped |= activity == newContext;
				post(activity, "UIApplicationDidEnterBackgroundNotification");
			}

			public void onActivityDestroyed(Activity activity)
			{
				post(activity, "UIApplicationWillTerminateNotification");
				if (activity == newContext)
				{
					activity.getApplication().unregisterActivityLifecycleCallbacks(this);
				}
			}

			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
		});
	}
}
