/*
 * A content provider registered under the MediaStore authority before each wallpaper test. It
 * keeps inserted file paths in a list, and a path's index plus one is its row id. insert records
 * the _data value and returns the collection URI with that id appended. query answers with a
 * one-column cursor holding that id for a matching path, or no rows. The other operations do
 * nothing.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The MediaStore of a device on which an app that targets SDK 28 names an image file by its _data
 * column, as the set-as-wallpaper flow does; Robolectric's own media provider refuses _data.
 */
final class LegacyMediaStore extends ContentProvider
{
	private final List<String> paths = new ArrayList<String>();

	static void install()
	{
		// Robolectric resets registered providers between tests, so WallpaperShareTest calls this
		// from its setUp.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	/**
	 * Answers the flow's one query, the _ID of the row whose _data is the selection's argument.
	 */
	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
	{
		final MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
		// For example, after paths a and b are inserted, a query for b finds index 1 and answers
		// id 2, the id insert returned; only selectionArgs[0] is read, so the selection text is
		// ignored.
		final int row = paths.indexOf(selectionArgs[0]);
		if (row >= 0)
		{
			cursor.addRow(new Object[]{row + 1});
		}
		return cursor;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values)
	{
		paths.add(values.getAsString(MediaStore.Images.Media.DATA));
		return ContentUris.withAppendedId(uri, paths.size());
	}

	@Override
	public String getType(final Uri uri)
	{
		return null;
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs)
	{
		return 0;
	}
}
