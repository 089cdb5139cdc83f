/*
 * Starts the viewer on page 2 and checks that page's title and loaded image. It then moves the
 * pager to page 3 and settles so the new page's view is built, and checks that its captions start
 * hidden. Last it checks which toolbar items exist and that Up finishes the activity.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest
{
	@Test
	public void viewerOpensOnTheChosenImageSwipesAndGoesUp() throws Exception
	{
		final Gallery210888_Content viewer = Screens.startViewer(2);
		final String[] titles = viewer.getResources().getStringArray(R.array.Gallery210888_photo_titles);

		assertEquals(2, viewer.pager.getCurrentItem());
		View page = Screens.currentPage(viewer);
		assertEquals(titles[2], ((TextView) page.findViewById(R.id.title)).getText().toString());
		assertNotNull(((ImageView) page.findViewById(R.id.image)).getDrawable());

		viewer.pager.setCurrentItem(3);
		Screens.settle();
		page = Screens.currentPage(viewer);
		assertEquals(titles[3], ((TextView) page.findViewById(R.id.title)).getText().toString());
		// A newly shown page starts with its caption panel GONE, which also takes it out of
		// layout.
		assertEquals(View.GONE, page.findViewById(R.id.caption_panel).getVisibility());

		final Menu menu = ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu();
		assertNotNull(menu.findItem(R.id.set_as_wallpaper));
		assertNotNull(menu.findItem(R.id.share));
		// The toolbar menu of this screen has no captions item.
		assertNull(menu.findItem(R.id.captions));

		shadowOf(viewer).clickMenuItem(android.R.id.home);
		// AndromoActivity handles home with finish(), so no parent activity is started.
		assertTrue(viewer.isFinishing());
	}
}
