/*
 * Both screens are built through the full Robolectric lifecycle, and then the main looper is run
 * repeatedly so images decoded on pool threads have posted back before any assertion. Page lookup
 * goes through the viewer's adapter and pager fields directly. Context menus are built the way a
 * long press builds them, so tests can pick items by their title. Stream bytes are drained so
 * copies can be compared with assets.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the grid started, the viewer started on a page and its current page,
 * waiting for background loads, a long press's context menu, a stream's bytes.
 */
final class Screens
{
	static Gallery210888 startGrid() throws InterruptedException
	{
		final Gallery210888 grid = Robolectric.setupActivity(Gallery210888.class);
		settle();
		return grid;
	}

	static Gallery210888_Content startViewer(final int position) throws InterruptedException
	{
		// The viewer reads its start page from index_position, the same key the grid puts when a
		// cell is tapped.
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery210888_Content.class).putExtra("index_position", position);
		final Gallery210888_Content viewer = Robolectric.buildActivity(Gallery210888_Content.class, intent).setup().get();
		settle();
		return viewer;
	}

	static View currentPage(final Gallery210888_Content viewer)
	{
		// Fails if the adapter holds no live fragment for the current item, so call it only after
		// settle.
		return viewer.pagerAdapter.fragmentRefs.get(viewer.pager.getCurrentItem()).get().getView();
	}

	/**
	 * Runs the main looper while background work (image loads) posts back to it.
	 */
	static void settle() throws InterruptedException
	{
		// 25 rounds of 20 ms give background loads about half a second; the final idle runs
		// whatever the last sleep let them post.
		for (int i = 0; i < 25; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The item of the context menu that a long press on the view opens, by its title.
	 */
	static MenuItem contextItem(final View view, final int titleId)
	{
		final ContextMenuBuilder menu = new ContextMenuBuilder(view.getContext());
		// createContextMenu has the view's registered listener, the activity here, fill the menu
		// just as a long press would.
		view.createContextMenu(menu);
		final CharSequence title = view.getContext().getText(titleId);
		for (int i = 0; i < menu.size(); i++)
		{
			if (title.equals(menu.getItem(i).getTitle()))
			{
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no context menu item " + title);
	}

	static byte[] bytes(final InputStream in) throws IOException
	{
		try
		{
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			// read returns -1 at end of stream, and only the n bytes read in each round are
			// copied.
			for (int n; (n = in.read(buffer)) != -1; )
			{
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
		finally
		{
			// The stream is closed even when reading fails, so callers can pass a freshly opened
			// one inline.
			in.close();
		}
	}
}
