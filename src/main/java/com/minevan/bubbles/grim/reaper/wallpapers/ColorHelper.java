/*
 * Looks up the theme resource an activity is declared with, falling back to the application theme
 * for non-activity contexts or when the package manager cannot find the component.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

public final class ColorHelper
{
	/**
	 * The theme the manifest gives the activity, or the application's theme.
	 */
	public static int getThemeId(final Context context)
	{
		if (context instanceof Activity)
		{
			try
			{
				return context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
			}
			catch (final PackageManager.NameNotFoundException ignored)
			{
			}
		}
		return context.getApplicationInfo().theme;
	}
}
