// Replacement for the analytics client's HTTP backend connection: posts JSON to the endpoint with the app key.
package com.disneymobile.network;

import android.util.Log;

import com.disneymobile.mocha.NSURL;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class DMOBackendConnection
{
	private NSURL url;
	private String appKey;
	private String appSecret;

	public DMOBackendConnection initWithURLKeyAndSecret(NSURL url, String appKey, String appSecret)
	{
		this.url = url;
		this.appKey = appKey;
		this.appSecret = appSecret;
		return this;
	}

	// Answers whether the server took the body (2xx).
	public boolean post(String json)
	{
		try
		{
			URL target = new URL(url.toString());
			// An empty path is sent as "/", as HTTP asks.
			HttpURLConnection http = (HttpURLConnection) (target.getPath().isEmpty() ? new URL(target, "/") : target).openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/json");
			http.setRequestProperty("X-App-Key", appKey);
			try (OutputStream out = http.getOutputStream())
			{
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			int status = http.getResponseCode();
			http.disconnect();
			return status / 100 == 2;
		}
		catch (Exception ex)
		{
			Log.e("DMOBackendConnection", "Post to " + url + " failed: " + ex);
			return false;
		}
	}
}
