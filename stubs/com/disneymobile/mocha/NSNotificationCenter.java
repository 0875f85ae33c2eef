// Replacement for the mocha library's notification center: observers registered by name, called through their Selector.
package com.disneymobile.mocha;

import android.util.Log;

import com.disneymobile.mocha.support.Selector;

import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter
{
	private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

	private final List<Object[]> observers = new ArrayList<Object[]>();

	public static NSNotificationCenter defaultCenter()
	{
		return defaultCenter;
	}

	// object null: notifications of that name from any sender
	public synchronized void addObserverSelectorNameAndObject(Object observer, Selector selector, String name, Object object)
	{
		observers.add(new Object[] { observer, selector, name, object });
	}

	public synchronized void removeObserver(Object observer)
	{
		observers.removeIf(o -> o[0] == observer);
	}

	public void postNotification(NSNotification notification)
	{
		List<Object[]> targets;
		synchronized (this)
		{
			targets = new ArrayList<Object[]>(observers);
		}
		for (Object[] o : targets)
		{
			if (o[2].equals(notification.name) && (o[3] == null || o[3] == notification.object))
			{
				try
				{
					o[0].getClass().getMethod(((Selector) o[1]).name, NSNotification.class).invoke(o[0], notification);
				}
				catch (Exception ex)
				{
					Log.e("NSNotificationCenter", "Posting " + notification + " failed: " + ex);
				}
			}
		}
	}
}
