// Replacement for the mocha library's device info, read from android.os.Build.
package com.disneymobile.mocha.support;

import android.os.Build;

public class UIDevice
{
	public static final UIDevice currentDevice = new UIDevice();

	public String model;
	public String systemVersion;

	public void init()
	{
		model = Build.MODEL;
		systemVersion = Build.VERSION.RELEASE;
	}
}
