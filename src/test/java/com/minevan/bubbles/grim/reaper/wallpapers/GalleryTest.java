/*
 * Starts the grid through Screens.startGrid and checks its toolbar title and a grid of at least
 * three columns. It expects every entry of the photo file array to be bound to a child with a
 * loaded thumbnail. It then taps the third cell and follows the recorded intent into
 * Gallery210888_Content, checking the index extra and the pager position that results.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
	@Test
	public void gridShowsEveryImageAndATapOpensTheViewerOnIt() throws Exception
	{
		final Gallery210888 grid = Screens.startGrid();

		assertEquals(grid.getString(R.string.Gallery210888_activity_title), ((Toolbar) grid.findViewById(R.id.toolbar)).getTitle());
		final RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
		assertTrue(((GridLayoutManager) recycler.getLayoutManager()).getSpanCount() >= 3);
		final int images = grid.getResources().getStringArray(R.array.Gallery210888_photo_index_files).length;
		// Comparing against the child count needs every cell laid out at once, so the array must
		// stay small enough to fit the test screen.
		assertEquals(images, recycler.getChildCount());
		for (int i = 0; i < images; i++)
		{
			// Thumbnails load in the background, so they are non-null only because startGrid
			// settled the main looper after posting.
			assertNotNull("thumbnail " + i, ((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable());
		}

		recycler.getChildAt(2).performClick();
		final Intent viewer = shadowOf(grid).getNextStartedActivity();
		assertEquals(Gallery210888_Content.class.getName(), viewer.getComponent().getClassName());
		// Position 2 travels as the index_position extra, and the viewer started with that intent
		// must open on the same page.
		assertEquals(2, viewer.getIntExtra("index_position", -1));
		assertEquals(2, Robolectric.buildActivity(Gallery210888_Content.class, viewer).setup().get().pager.getCurrentItem());
	}
}
