/*
 * Wraps the Burstly animated banner so outside code can reach its BurstlyView; the constructor
 * passes all its arguments unchanged to the superclass.
 */
package com.evtetec.ToyStorySmashIt.util;

import android.app.Activity;
import android.view.ViewGroup;

import com.burstly.lib.conveniencelayer.BurstlyAnimatedBanner;
import com.burstly.lib.ui.BurstlyView;

public class BurstlyCustomBanner extends BurstlyAnimatedBanner
{

    public BurstlyCustomBanner(Activity activity, ViewGroup parentView, ViewGroup.LayoutParams layoutParams, String configUid, String mediationCatalog, int sizePresetId, boolean animated)
    {
        super(activity, parentView,layoutParams, configUid, mediationCatalog, sizePresetId, animated);
    }


    /**
     * Returns whatever the superclass getBurstlyView gives, so callers can work on the banner's
     * view directly.
     */
    public BurstlyView getView()
    {
        return super.getBurstlyView();
    }
}
