/*
 * Subclasses configure every screen through abstract hooks, which onCreate reads in order: detail
 * theme overrides, then the content view, then the toolbar with Up shown only when a parent is
 * reachable. getParentClassNamesArray drives both Up reachability and the options menu. The menu
 * lists every entry except the current screen, titled by index from a string array. A selected
 * item's id maps back to its class name, which is then opened as an activity or through a
 * reflective runIntent call.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Arrays;

/**
 * Base of every screen: theme, layout and toolbar, Up, and an options menu that leads to the
 * app's other top-level entries.
 */
public abstract class AndromoActivity extends AppCompatActivity
{
	/**
	 * Group of the options menu items that open the entries of getParentClassNamesArray(); each
	 * item's id is the entry's index.
	 */
	private static final int ENTRY_GROUP = 100;

	public static class MenuHelper
	{
		/**
		 * A screen has a parent to go up to unless it is one of the top-level entries itself.
		 */
		public boolean isParentReachable(final AndromoActivity activity, final String style)
		{
			// The screen counts as top-level when its class name is anywhere in the array; the
			// style argument does not affect the result.
			return !Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getName());
		}
	}

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	protected int getDetailOverridesResId()
	{
		return R.style.DetailOverrides_UnpinnedNoImage;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		if (isDetailActivity())
		{
			// Applied before super.onCreate and setContentView so that views inflated afterwards
			// read the overridden theme attributes.
			getTheme().applyStyle(getDetailOverridesResId(), true);
		}
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled())
		{
			setSupportActionBar(findViewById(R.id.toolbar));
			// Selecting Up finishes this screen rather than starting a parent, so the previous
			// screen on the back stack shows.
			getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
		}
	}

	protected void setToolbarTitle(final int titleId)
	{
		setTitle(titleId);
	}

	public void onDelayedAdLoad()
	{
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final String[] classNames = getParentClassNamesArray();
		final String[] titles = getResources().getStringArray(R.array.activity_000_titles);
		for (int i = 0; i < classNames.length; i++)
		{
			// For example, with three entries while entry 1 is showing, the menu holds ids 0 and
			// 2; the titles array must be at least as long as the class array.
			if (!classNames[i].equals(getClass().getName()))
			{
				menu.add(ENTRY_GROUP, i, Menu.NONE, titles[i]);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		if (item.getGroupId() == ENTRY_GROUP)
		{
			// The item id is the entry index, so this lookup returns the same class name the menu
			// was built from.
			openEntry(getParentClassNamesArray()[item.getItemId()]);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts an Activity entry; any other entry is created and its runIntent(Context) called.
	 */
	private void openEntry(final String className)
	{
		try
		{
			final Class<?> entryClass = Class.forName(className);
			if (Activity.class.isAssignableFrom(entryClass))
			{
				ActivityLauncher.launch(this, new Intent(this, entryClass));
			}
			else
			{
				// A non-activity entry needs a public no-argument constructor and a public
				// runIntent(Context); any failure, including a missing class, is only printed.
				entryClass.getMethod("runIntent", Context.class).invoke(entryClass.newInstance(), this);
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}
}
