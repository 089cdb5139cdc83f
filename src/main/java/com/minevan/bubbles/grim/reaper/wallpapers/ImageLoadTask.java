/*
 * Started by ImageCache.getDrawable on a miss. doInBackground opens and decodes the asset and
 * stores the drawable in the shared cache; onPostExecute then runs on the main thread and sets it
 * into the view. The cache is filled even when the view has moved on, so a later lookup for the
 * path hits.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset image off the main thread and caches it; the view shows it only while its tag
 * still names this path, since a recycled view may wait for another image by then.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable>
{
	private final ImageView imageView;
	private final String path;

	public ImageLoadTask(final ImageView imageView, final String path)
	{
		this.imageView = imageView;
		this.path = path;
	}

	@Override
	protected BitmapDrawable doInBackground(final Void... params)
	{
		try
		{
			final InputStream in = imageView.getContext().getAssets().open(path);
			try
			{
				final Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null)
				{
					// An undecodable asset yields null, which caches nothing and leaves the view
					// as it was.
					return null;
				}
				final BitmapDrawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
				ImageCache.getInstance(imageView.getContext()).put(path, drawable);
				return drawable;
			}
			finally
			{
				in.close();
			}
		}
		catch (final IOException e)
		{
			// A missing or unreadable asset ends the same way as an undecodable one.
			return null;
		}
	}

	@Override
	protected void onPostExecute(final BitmapDrawable drawable)
	{
		if (drawable != null && path.equals(imageView.getTag()))
		{
			imageView.setImageDrawable(drawable);
			// Clearing the tag marks the view as already showing its image, so no other task's
			// result for this path replaces it.
			imageView.setTag(null);
		}
	}
}
