// Replacement for the analytics client's connection: queues timed events, posts them as one JSON batch
// through the backend, and saves the queue to the app's files folder and restores it.
package com.disneymobile.analytics;

import com.disneymobile.mocha.support.Support;
import com.disneymobile.network.DMOBackendConnection;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMOAnalyticsConnection
{
	private DMOBackendConnection backend;
	private boolean canPost;
	private long startTime;
	private JSONArray queue = new JSONArray();

	public DMOAnalyticsConnection initWithBackendConnection(DMOBackendConnection backend)
	{
		this.backend = backend;
		return this;
	}

	public synchronized void setCanPost(boolean canPost)
	{
		this.canPost = canPost;
	}

	public void analyticsStart(String name)
	{
		startTime = System.currentTimeMillis();
		queue(name, null, null);
	}

	public void analyticsEnd(String name)
	{
		queue(name, "duration", (System.currentTimeMillis() - startTime) / 1000);
	}

	public void analyticsEvent(String name)
	{
		queue(name, null, null);
	}

	public void analyticsEventWithContext(String name, JSONObject context)
	{
		queue(name, "context", context);
	}

	// Queues the event with its time and, where key is given, one more field.
	private synchronized void queue(String name, String key, Object value)
	{
		try
		{
			queue.put(new JSONObject().put("event", name).put("time", System.currentTimeMillis() / 1000).putOpt(key, value));
		}
		catch (JSONException ex)
		{
			throw new IllegalArgumentException(ex);
		}
	}

	// The queue is emptied only when the server took the batch.
	public synchronized void flushQueue()
	{
		if (canPost && queue.length() > 0 && backend.post(queue.toString()))
		{
			queue = new JSONArray();
		}
	}

	private File file()
	{
		return new File(Support.getContext().getFilesDir(), "dmo_analytics_queue.json");
	}

	public synchronized void saveQueue() throws Exception
	{
		Files.write(file().toPath(), savedAnd(queue).toString().getBytes(StandardCharsets.UTF_8));
		queue = new JSONArray();
	}

	public synchronized void restoreQueue() throws Exception
	{
		queue = savedAnd(queue);
		file().delete();
	}

	// The saved events, followed by the given ones.
	private JSONArray savedAnd(JSONArray events) throws Exception
	{
		File file = file();
		JSONArray saved = file.exists() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
		for (int i = 0; i < events.length(); ++i)
		{
			saved.put(events.get(i));
		}
		return saved;
	}
}
