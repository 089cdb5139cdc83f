/*
 * One static call that ignores the activity and sets the passed container to GONE, which also
 * frees the space it took in its layout.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which this build does not include: it loads no ad and hides the
 * container an ad would fill.
 */
public final class AdLoader
{
	public static void loadContentAd(final Activity activity, final LinearLayout container)
	{
		container.setVisibility(View.GONE);
	}
}
