package com.evtetec.ToyStorySmashIt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.disneymobile.analytics.DMOAnalyticsConnection;
import com.disneymobile.mocha.NSNotification;
import com.disneymobile.mocha.NSNotificationCenter;
import com.disneymobile.mocha.NSURL;
import com.disneymobile.mocha.support.Selector;
import com.disneymobile.mocha.support.SelectorTarget;
import com.disneymobile.mocha.support.Support;
import com.disneymobile.mocha.support.UIDevice;
import com.disneymobile.network.DMOBackendConnection;
import com.mobilenetwork.referralstore.DMNReferralStoreActivity;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class ApplicationActivity extends UnityPlayerActivity 
{
	// If set to true, logs all analytics events to console
	private boolean	debugLogging;
	
	// Backend and connection handles
	private DMOBackendConnection backend;
	private DMOAnalyticsConnection connection;
	private DMOAnalyticsDelegate delegate;
		
	// Can the analytics engine use the network? Controls posting for the analytics connection.
	private boolean canUseNetwork;
	
	private boolean useNotificationsForStandardEvents;

	public static String PACKAGE_NAME;	
	
	private static ApplicationActivity sSharedDMOAnalyticsManager;
	
	private static ApplicationActivity mInstance = null;

	public static ApplicationActivity getInstance() 
	{
        if (mInstance == null) 
        {
        	mInstance = new ApplicationActivity();
        }
        Log.i("DMOAnalytics","Get instance called");
        return mInstance;
    }
	// Access to analytics data restricted by user
	private boolean restrictedTracking;
	
	public interface DMOAnalyticsDelegate
	{
		public boolean analyticsCanUseNetwork();
	}
	
	/******************************************************************************************************
	 * Hardcoded application analytics event strings
	 ******************************************************************************************************/
	public static  String kAnalyticsEvent_ApplicationStart = "app_start";
	public static  String kAnalyticsEvent_ApplicationQuit = "app_end" ;
	public static  String kAnalyticsEvent_ApplicationForeground = "app_foreground" ;
	public static  String kAnalyticsEvent_ApplicationBackground = "app_background" ;
	public static  String kAnalyticsEvent_ApplicationError = "app_error" ;
	public static  String kAnalyticsEvent_GameplayStart = "game_start" ;
	public static  String kAnalyticsEvent_GameplayStop = "game_stop";
	public static  String kAnalyticsEvent_Foo = "kAnalyticsEvent_Foo" ;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		try
		{
			// Set first so getInstance() returns this activity rather than building a new one.
			mInstance = this;
			Support.setContext(this);
			UIDevice.currentDevice.init();
	
			String appKey = "YOUR_APP_KEY";
			String appSecret = "YOUR_APP_SECRET";
	    	// referralStore passes this as "app_id". It stays null until onCreate has run.
	    	PACKAGE_NAME = getApplicationContext().getPackageName();
			
			// Must run before the start event is sent, because that event uses connection.
			initWithAppKeyAndSecret(appKey, appSecret);
	
			// Send the app start event directly instead of waiting for a notification
			appStartNotification(null);
		}
		catch (Exception ex)
		{
    		// Any failure during setup is only logged, and the activity keeps running without
    		// analytics.
    		Log.e("DMOAnalytics", "OnCreate caused exception "+ex);				
		}
	}
	
	protected void onDestroy()
	{
		// Runs after the quit notification. Releases this activity, so that one created later in the
		// process, as after a rotation, sets up analytics again.
		super.onDestroy();
		deregisterForNotifications();
		if (sSharedDMOAnalyticsManager == this)
		{
			sSharedDMOAnalyticsManager = null;
		}
		if (mInstance == this)
		{
			mInstance = null;
		}
	}
	
	public static void referralStore(Activity activity)
	{
		try
    	{
			Bundle bundle = new Bundle();
	    	bundle.putString("app_id", PACKAGE_NAME);
	    	
	    	Intent intent = new Intent(activity, DMNReferralStoreActivity.class);
	    	intent.putExtras(bundle);
	    	activity.startActivity(intent);
    	}
    	catch(Exception e) { 	Log.e("DMOAnalytics", "referralStore caused exception "+e);	}
	}
	
    // Will log output to console
    public boolean  getDebugLogging()
    {
    	return debugLogging;
    }

    // Will log output to console
    public void setDebugLogging(boolean enable)
    {
    	debugLogging = enable;
    }

    public DMOAnalyticsDelegate getDelegate()
    {
    	return delegate;
    }
    
    public void setDelegate(DMOAnalyticsDelegate newDelegate)
    {
    	delegate = newDelegate;
    }

    // Can we post analytics data? Consults the delegate, if it exists. Otherwise uses given parameter
    public boolean getCanUseNetwork()
    {
    	// A delegate, when present, overrides the stored canUseNetwork flag.
    	if(delegate != null)
    	{
    		return delegate.analyticsCanUseNetwork();
    	} else
    	{
    		return canUseNetwork;
    	}
    }

    // Can we post analytics data? Ignored if a delegate is set.
    public void setCanUseNetwork(boolean enable)
    {
    	// Requires connection, so call this only after initialization. Posting changes only when
    	// the value differs. A set delegate overrides this at each flush.
    	if(enable != canUseNetwork)
    	{
    		canUseNetwork = enable;
        	connection.setCanPost(enable);
    	}
    }

    // Use local notifications to mark certain events like setting up, going to background, coming to foreground.
    public boolean getUseNotificationsForStandardEvents()
    {
    	return useNotificationsForStandardEvents;
    }

    // Use local notifications to mark certain events like setting up, going to background, coming to foreground.
    public void setUseNotificationsForStandardEvents(boolean enable)
    {
    	if(enable != useNotificationsForStandardEvents)
    	{
    		useNotificationsForStandardEvents = enable;
    		
    		if(!enable)
    		{
    			deregisterForNotifications();
    		} else
    		{
    			registerForNotifications();
    		}
    	}
    }
    
    public boolean getRestrictedTracking()
	{
		return restrictedTracking;
	}
    
	public void setRestrictedTracking(boolean enabled)
	{
		restrictedTracking = enabled;
	}
	
    // Accesses current instance of application analytics
    public static ApplicationActivity sharedAnalyticsManager()
	{
    	// Throws until initWithURLAppKeyAndSecret has completed with both connections created.
    	if(sSharedDMOAnalyticsManager == null)
    	{
    		throw new IllegalStateException("DMOAnalytics not initialized.");
    	}
    	
		return sSharedDMOAnalyticsManager;
	}
	
    public static Double tapalyticsVersionNumber = 1.1;
	
    // selects endpoint based on SDK version
    private static NSURL endpoint()
	{
    	// A null version or one below 1.1 maps to the first URL, and exactly 1.1 maps to the
    	// second. Anything above 1.1 yields null. The version is read only at initialization.
    	if(tapalyticsVersionNumber == null || tapalyticsVersionNumber < 1.1)
    	{
    		return NSURL.URLWithString("http://alog.analytics.example:8088");
    	} else if(tapalyticsVersionNumber == 1.1)
    	{
    		return NSURL.URLWithString("http://blog.analytics.example:8088");
    	}
    	
    	return null;
	}
	
    private ApplicationActivity initWithAppKeyAndSecret(String appKey, String appSecret)
	{
		return initWithURLAppKeyAndSecret(endpoint(), appKey, appSecret);
	}
	
    @Deprecated
    private ApplicationActivity initWithURLAppKeyAndSecret(NSURL endpoint, String appKey, String appSecret)
	{
    	Log.i("DMOAnalytics","initWithAppKeyAndSecret 1");
		
    	// Initialization runs once while the manager's activity lives. Later calls skip setup and
    	// return the existing manager, so the endpoint, key and secret from the first call stay in use.
    	if (sSharedDMOAnalyticsManager == null)
		{
			sSharedDMOAnalyticsManager = this;
			Log.i("DMOAnalytics","initWithAppKeyAndSecret 2");
			// Registers the notification observers. This relies on
			// useNotificationsForStandardEvents still being false, since the setter acts only when
			// the value changes.
			setUseNotificationsForStandardEvents(true);
			restrictedTracking = false;
			debugLogging = false;
			// canUseNetwork is forced to false here so that setCanUseNetwork(true) below sees a
			// change and calls connection.setCanPost(true). Without this, the change guard would
			// skip it.
			canUseNetwork = false;
			
			Log.i("DMOAnalytics","initWithAppKeyAndSecret 3 url:"+endpoint+" appkey: "+appKey);

			backend = new DMOBackendConnection();
			backend.initWithURLKeyAndSecret(endpoint, appKey, appSecret);
			
			connection = (new DMOAnalyticsConnection()).initWithBackendConnection(backend);
			
			Log.i("DMOAnalytics","initWithAppKeyAndSecret 4");
			if(backend == null) 
			{
				Log.e("DMOAnalytics","ERROR: No backend connection.");
				
				// Clearing the shared manager makes sharedAnalyticsManager() throw, instead of
				// handing out an instance with no connection.
				sSharedDMOAnalyticsManager = null;
			} else if(connection == null)
			{
				Log.e("DMOAnalytics","ERROR: No analytics connection.");
				
				sSharedDMOAnalyticsManager = null;
			} else
			{
				setCanUseNetwork(true);
			}

			Log.i("DMOAnalytics","initWithAppKeyAndSecret 5");
		}
		
		Log.i("DMOAnalytics","initWithAppKeyAndSecret 6");
		return sSharedDMOAnalyticsManager;
	}

    /******************************************************************************************************
	 * Log every event to console, if debug printing is enabled
	 ******************************************************************************************************/
    private void logToConsole(String message)
    {
    	if(debugLogging)
    	{
    		Log.d("DMOAnalytics","DMOAnalytics Event:\n"+message);
    	}
    }
    
	/******************************************************************************************************
	 * Log an event. Does nothing if tracking disabled.
	 ******************************************************************************************************/
    public void logAnalyticsEvent(final String event)
	{
    	logToConsole(event);
    	
    	if(!restrictedTracking)
		{
			Log.i("DMOAnalytics","Logging analytics event" + event);
			// restrictedTracking is checked on the caller's thread, but the send runs later on the
			// UI thread. Failures there are logged, not thrown.
			runOnUiThread(new Runnable() 
        	{					
				public void run()
				{
					try
					{
		    			connection.analyticsEvent(event);
					}
					catch (Exception ex)
					{
						Log.e("DMOAnalytics", "logAnalyticsEvent caused exception "+ex);	
					}
				}
        	  });
		}
    	else
    	{
    		Log.i("DMOAnalytics","NOT Logging analytics event" + event);
    	}
	}
	
    /******************************************************************************************************
	 * Log an event with context, given as comma-separated key,value pairs.
	 ******************************************************************************************************/    
    public void logAnalyticsEventWithContext(final String event, String eventInfo)
    {
    	// eventInfo is read as alternating key,value items. For example, "level,3,mode,hard" gives
    	// {level=3, mode=hard}. A trailing key with no value is dropped, and a repeated key keeps
    	// its last value. split also drops trailing empty items, so "a,1,b," yields only {a=1}. A
    	// null eventInfo throws here, on the calling thread. Like logAnalyticsEvent, this does
    	// nothing if tracking is restricted.
    	final HashMap<String, Object> context = new HashMap<String, Object>();

    	// build your context
    	String[] params = eventInfo.split(",");
    	if (params != null)
    	{
    		String key = null;
	    	for(int i = 0; i < params.length; ++i)
	    	{
				if(i % 2 == 0)
				{ 
					key = params[i];
				}else
				{
					context.put(key, params[i]);
				}
	    	}
    	}
    	
    	if(restrictedTracking)
    	{
    		return;
    	}
    	runOnUiThread(new Runnable()
      	{
		public void run()
		{
			try
			{
    			connection.analyticsEventWithContext(event, new JSONObject(context));
			}
			catch (Exception ex)
			{
				Log.e("DMOAnalytics", "logAnalyticsEventWithContext caused exception "+ex);	
			}
		}
      	});
    	
    }
    
    public void flushAnalyticsQueue()
    {
    	connection.setCanPost(getCanUseNetwork());
    	connection.flushQueue();
    }
    
    /**
     * Unlike the other lifecycle events, this runs on the calling thread without its own
     * try/catch. From onCreate, the surrounding catch handles failures.
     */
    private void logAnalyticsEventAppStart()
    {
    	logToConsole(kAnalyticsEvent_ApplicationStart);
    	connection.analyticsStart(kAnalyticsEvent_ApplicationStart);
    }
    
    public void logAnalyticsEventAppBackground()
    {
    	runOnUiThread(new Runnable()
      	{
		public void run()
		{
			try
			{
				logToConsole(kAnalyticsEvent_ApplicationBackground);
				connection.analyticsEvent(kAnalyticsEvent_ApplicationBackground);
				// The background event is recorded before the queue is saved, so it is part of the
				// save.
				connection.saveQueue();
			}
			catch (Exception ex)
			{
				Log.e("DMOAnalytics", "logAnalyticsEventAppBackground caused exception "+ex);	
			}
		}
      	});
    }
    
    public void logAnalyticsEventAppForeground()
    {
    	runOnUiThread(new Runnable()
      	{
		public void run()
		{
			try
			{
				logToConsole(kAnalyticsEvent_ApplicationForeground);
				connection.analyticsEvent(kAnalyticsEvent_ApplicationForeground);
				// The foreground event is recorded before the saved queue is restored.
				connection.restoreQueue();
			}
			catch (Exception ex)
			{
				Log.e("DMOAnalytics", "logAnalyticsEventAppForeground caused exception "+ex);	
			}
		}
      	});
    }
    
    public void logAnalyticsEventAppQuit()
    {
    	runOnUiThread(new Runnable()
      	{
		public void run()
		{
			try
			{
				logToConsole(kAnalyticsEvent_ApplicationQuit);
				// analyticsEnd pairs with the analyticsStart call made for the start event.
				connection.analyticsEnd(kAnalyticsEvent_ApplicationQuit);
				connection.saveQueue();
			}
			catch (Exception ex)
			{
				Log.e("DMOAnalytics", "logAnalyticsEventAppQuit caused exception "+ex);	
			}
		}
      	});
    }
    
    // Selector names must match the @SelectorTarget methods below
    void registerForNotifications()
    {
    	NSNotificationCenter.defaultCenter().addObserverSelectorNameAndObject(this, new Selector("appStartNotification"), "UIApplicationDidFinishLaunchingNotification", null);
    	NSNotificationCenter.defaultCenter().addObserverSelectorNameAndObject(this, new Selector("appQuitNotification"), "UIApplicationWillTerminateNotification", null);
    	NSNotificationCenter.defaultCenter().addObserverSelectorNameAndObject(this, new Selector("appBackgroundNotification"), "UIApplicationDidEnterBackgroundNotification", null);
    	NSNotificationCenter.defaultCenter().addObserverSelectorNameAndObject(this, new Selector("appForegroundNotification"), "UIApplicationWillEnterForegroundNotification", null);
    }
    
    void deregisterForNotifications()
    {
    	// Removes every registration this object holds with the default center, covering all four
    	// from registerForNotifications.
    	NSNotificationCenter.defaultCenter().removeObserver(this);
    }
    
    @SelectorTarget
    public void appStartNotification(NSNotification notification)
    {
    	logAnalyticsEventAppStart();
    	Log.d("DMOAnalytics", "Analytics " + this + " received app start notification: " + notification);
    }
    
    @SelectorTarget
    public void appQuitNotification(NSNotification notification)
    {
    	logAnalyticsEventAppQuit();
    	Log.d("DMOAnalytics", "Analytics " + this + " received app quit notification: " + notification);
    }
    
    @SelectorTarget
    public void appBackgroundNotification(NSNotification notification)
    {
    	logAnalyticsEventAppBackground();
    	Log.d("DMOAnalytics", "Analytics " + this + " received app background notification: " + notification);
    }
    
    @SelectorTarget
    public void appForegroundNotification(NSNotification notification)
    {
    	logAnalyticsEventAppForeground();
    	Log.d("DMOAnalytics", "Analytics " + this + " received app foreground notification: " + notification);
    }
   
}
