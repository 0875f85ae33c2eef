// Replacement for the mocha library's URL: holds the URL as given.
package com.disneymobile.mocha;

public class NSURL
{
	private final String url;

	private NSURL(String url)
	{
		this.url = url;
	}

	public static NSURL URLWithString(String url)
	{
		return new NSURL(url);
	}

	public String toString()
	{
		return url;
	}
}
