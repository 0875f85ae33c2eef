// Replacement for the mocha library's selector: names the public method that a notification calls.
package com.disneymobile.mocha.support;

public class Selector
{
	public final String name;

	public Selector(String name)
	{
		this.name = name;
	}
}
