// Stand-in for the ad service's banner view. Not rebuilt: a plain placeholder of one solid colour.
package com.burstly.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class BurstlyView extends View
{
	public BurstlyView(Context context)
	{
		super(context);
		setBackgroundColor(Color.rgb(255, 160, 0));
	}
}
