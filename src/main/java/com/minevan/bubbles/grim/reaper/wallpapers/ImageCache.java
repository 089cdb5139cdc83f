/*
 * A process-wide LRU of decoded images that pages and cells check first. On a miss it starts the
 * ImageLoadTask the caller built, which decodes the asset and hands the drawable back through put.
 * Entries are evicted least recently used once their total bitmap bytes pass the limit.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * Decoded asset images by asset path, one cache per process, sized in bytes to an eighth of the
 * application's memory class.
 */
public class ImageCache
{
	private static ImageCache instance;

	private final LruCache<String, BitmapDrawable> cache;

	private ImageCache(final Context context)
	{
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// For example, a 64 MB memory class gives 64 * 1024 * 1024 / 8 = 8,388,608 bytes.
		cache = new LruCache<String, BitmapDrawable>(activityManager.getMemoryClass() * 1024 * 1024 / 8)
		{
			@Override
			protected int sizeOf(final String path, final BitmapDrawable drawable)
			{
				// Counting bitmap bytes matches the byte-valued limit; without this override every
				// entry would count as 1.
				return drawable.getBitmap().getByteCount();
			}
		};
	}

	public static synchronized ImageCache getInstance(final Context context)
	{
		if (instance == null)
		{
			// Only the application context is passed on, so the singleton never holds a caller's
			// activity.
			instance = new ImageCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The cached image of the path; when there is none, starts the task, which caches and shows
	 * it later, and returns null.
	 */
	public BitmapDrawable getDrawable(final String path, final ImageLoadTask task)
	{
		final BitmapDrawable drawable = cache.get(path);
		if (drawable == null)
		{
			// Every miss starts its task, so two callers missing the same path each decode it.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return drawable;
	}

	void put(final String path, final BitmapDrawable drawable)
	{
		cache.put(path, drawable);
	}
}
