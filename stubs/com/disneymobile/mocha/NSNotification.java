// Replacement for the mocha library's notification: a name and the object that sent it.
package com.disneymobile.mocha;

public class NSNotification
{
	public final String name;
	public final Object object;

	public NSNotification(String name, Object object)
	{
		this.name = name;
		this.object = object;
	}

	public String toString()
	{
		return "NSNotification " + name;
	}
}
