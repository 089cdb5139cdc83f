/*
 * Asks the application's package manager whether the two intents the wallpaper flow uses have a
 * handler, and starts the system picker. Check hasWallpaperFallback before showWallpaperFallback,
 * because startActivity throws ActivityNotFoundException when nothing matches.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * What this device offers for setting a wallpaper.
 */
public final class DeviceUtils
{
	/**
	 * Whether an activity takes ACTION_ATTACH_DATA for images ("set as").
	 */
	public static boolean useSetAsIntent()
	{
		return hasActivity(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
	}

	/**
	 * Whether the system wallpaper picker is there.
	 */
	public static boolean hasWallpaperFallback()
	{
		return hasActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	public static void showWallpaperFallback(final Activity activity)
	{
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}

	/**
	 * Whether startActivity can start the intent: only filters with CATEGORY_DEFAULT take an
	 * implicit intent.
	 */
	private static boolean hasActivity(final Intent intent)
	{
		// Relies on AndromoApplication having been constructed; before that, getInstance returns
		// null.
		return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
