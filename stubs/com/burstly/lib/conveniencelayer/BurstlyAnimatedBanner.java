// Stand-in for the ad service's banner. Not rebuilt: it places a placeholder BurstlyView into the parent view.
package com.burstly.lib.conveniencelayer;

import android.app.Activity;
import android.view.ViewGroup;

import com.burstly.lib.ui.BurstlyView;

public class BurstlyAnimatedBanner
{
	private final BurstlyView view;

	public BurstlyAnimatedBanner(Activity activity, ViewGroup parentView, ViewGroup.LayoutParams layoutParams, String configUid, String mediationCatalog, int sizePresetId, boolean animated)
	{
		view = new BurstlyView(activity);
		parentView.addView(view, layoutParams);
	}

	public BurstlyView getBurstlyView()
	{
		return view;
	}
}
