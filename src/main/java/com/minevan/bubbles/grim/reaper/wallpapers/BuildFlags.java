/*
 * Static answers the app asks about store and wallpaper features, plus helpers that turn a store
 * sublink into an id or a web address and open it. openMarketLink tries two view intents in order
 * and shows a toast only when neither resolves.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * This build's flags: a Google Play build with wallpaper enabled.
 */
public final class BuildFlags
{
	private static final String PLAY_DETAILS = "details?id=";

	public static boolean isAmazonMarket()
	{
		return false;
	}

	public static boolean isWebLinkMarket()
	{
		return false;
	}

	public static boolean isWallpaperDisabled()
	{
		return false;
	}

	/**
	 * The Amazon id of a Play sublink: "details?id=X" gives "android?p=X", anything else "".
	 */
	public static String getAmazonAppId(final String sublink)
	{
		// For example, "details?id=a.b" yields "android?p=a.b"; the prefix test is case-sensitive,
		// and any other sublink gives an empty string.
		return sublink.startsWith(PLAY_DETAILS) ? "android?p=" + sublink.substring(PLAY_DETAILS.length()) : "";
	}

	/**
	 * The web page of the sublink, or null for an empty one.
	 */
	public static String getWebLink(final Context context, final String sublink)
	{
		// Any non-empty sublink is appended to the fixed store base unchanged, with no escaping.
		return sublink.length() == 0 ? null : "https://play.google.com/store/apps/" + sublink;
	}

	/**
	 * Views the market URI; when no activity takes it, the web URI; when none takes that either,
	 * says so in a toast.
	 */
	public static void openMarketLink(final Context context, final String marketUri, final String webUri)
	{
		try
		{
			context.startActivity(viewIntent(context, marketUri));
		}
		catch (final ActivityNotFoundException e)
		{
			try
			{
				context.startActivity(viewIntent(context, webUri));
			}
			catch (final ActivityNotFoundException e2)
			{
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private static Intent viewIntent(final Context context, final String uri)
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		// Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK because
		// there is no caller task to join; an activity context keeps its own task.
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
