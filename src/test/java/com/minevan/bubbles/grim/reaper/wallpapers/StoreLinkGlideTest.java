/*
 * The first test opens the grid's only toolbar menu item three times and checks the fallback
 * order. By default the market URI is recorded as started. Once activity checking is on and a
 * browser accepts http, the web page is started instead. With that filter removed, nothing starts
 * and a toast reports it. The second test loads a gallery asset through Glide into a 20 by 20
 * target and checks the bitmap config. It waits on a worker thread while the main looper is idled.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkGlideTest
{
	private static final String DETAILS = "details?id=com.minevan.bubbles.grim.reaper.wallpapers";

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void storeEntryOfTheMenuOpensTheMarketThenTheWebPageThenSaysItCannot() throws Exception
	{
		final Gallery210888 grid = Screens.startGrid();
		final Menu menu = ((Toolbar) grid.findViewById(R.id.toolbar)).getMenu();
		assertEquals(1, menu.size());
		final MenuItem store = menu.getItem(0);
		assertEquals(grid.getString(R.string.Googleplay_1603220620_01d219183a_title), store.getTitle().toString());

		menu.performIdentifierAction(store.getItemId(), 0);
		// With activity checking off, Robolectric records any started intent, so the first choice,
		// the market URI, always succeeds here.
		assertEquals("market://" + DETAILS, shadowOf(grid).getNextStartedActivity().getDataString());

		// From here startActivity throws ActivityNotFoundException for an intent no registered
		// activity resolves, so the market URI fails and the fallback is tried.
		shadowOf(app).checkActivities(true);
		final ComponentName browser = new ComponentName("browser", "Browser");
		final IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		// Without CATEGORY_DEFAULT the filter would not match an implicit startActivity.
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
		menu.performIdentifierAction(store.getItemId(), 0);
		assertEquals("http://play.google.com/store/apps/" + DETAILS, shadowOf(grid).getNextStartedActivity().getDataString());

		// With the filter gone both attempts fail, and the toast is the only outcome.
		shadowOf(app.getPackageManager()).clearIntentFilterForActivity(browser);
		menu.performIdentifierAction(store.getItemId(), 0);
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void glideDecodesInArgb8888() throws Exception
	{
		// into(20, 20) requests a 20 by 20 pixel result and returns a future rather than drawing
		// into a view.
		final FutureTarget<Bitmap> target = Glide.with(app).load("file:///android_asset/Gallery210888/gallery_0/red.jpg").asBitmap().into(20, 20);
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		// target.get() blocks until the load completes, and the load delivers through the main
		// looper, so this thread must keep idling that looper while another thread waits.
		final Future<Bitmap> bitmap = executor.submit(new Callable<Bitmap>()
		{
			@Override
			public Bitmap call() throws Exception
			{
				return target.get();
			}
		});
		// At most 500 rounds of 10 ms, about five seconds; after that, bitmap.get() waits with no
		// further idling.
		for (int i = 0; i < 500 && !bitmap.isDone(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// shutdown lets the submitted call finish and then stops the worker thread.
		executor.shutdown();
		assertEquals(Bitmap.Config.ARGB_8888, bitmap.get().getConfig());
	}
}
