/*
 * Starts a given intent from a given activity; AndromoActivity opens its Activity menu entries
 * through it.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher
{
	public static void launch(final Activity activity, final Intent intent)
	{
		activity.startActivity(intent);
	}
}
