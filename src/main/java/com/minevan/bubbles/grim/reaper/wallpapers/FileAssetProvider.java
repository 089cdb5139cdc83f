/*
 * Serves files bundled in the app's assets through a content provider, where the URI path minus
 * its leading slash names the asset. openAssetFile and openTypedAssetFile return a descriptor from
 * the asset manager fetched in onCreate. query builds a one-row cursor with name, MIME type, data
 * and, when known, size. Every file is reported as JPEG, and insert, update and delete change
 * nothing.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider
{
	/**
	 * The asset manager used to open files from assets.
	 */
	private AssetManager assetManager;

	/**
	 * Builds the text for the FileNotFoundException thrown when an asset cannot be opened,
	 * formatting the URI into the app's string resource.
	 */
	private static String createOpenErrorMessage(Uri uri)
	{
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public String getType(final Uri uri)
	{
		return "image/jpeg";
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues contentValues)
	{
		return null;
	}

	@Override
	public boolean onCreate()
	{
		// Fetched once here; the open and query methods all read it, so they rely on onCreate
		// having run first.
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException
	{
		// Drops the leading slash, so a URI path such as /wallpaper1.jpg becomes the asset name
		// wallpaper1.jpg.
		final String assetPath = uri.getPath().substring(1);
		if (assetPath == null) throw new FileNotFoundException(createOpenErrorMessage(uri));
		try
		{
			return assetManager.openFd(assetPath);
		}
		catch (final IOException e)
		{
			// An IOException from a missing or unopenable asset is rethrown as
			// FileNotFoundException, the only checked exception this method declares.
			throw new FileNotFoundException(createOpenErrorMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(final Uri uri, final String mode)
	{
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(final Uri uri, final String mimeTypeFilter, final Bundle opts) throws FileNotFoundException
	{
		// Resolves the asset exactly as openAssetFile does; the MIME filter and options are not
		// consulted.
		final String assetPath = uri.getPath().substring(1);
		if (assetPath == null) throw new FileNotFoundException(createOpenErrorMessage(uri));
		try
		{
			return assetManager.openFd(assetPath);
		}
		catch (final IOException e)
		{
			throw new FileNotFoundException(createOpenErrorMessage(uri));
		}
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
	{
		// The size column is only reported when the asset could be opened and has a length
		long fileLength = 0;
		final String assetPath = uri.getPath().substring(1);
		if (assetPath != null)
		{
			try
			{
				AssetFileDescriptor assetFileDescriptor = null;
				try
				{
					// Opened only to read the length; the finally block closes it even if
					// getLength throws.
					assetFileDescriptor = assetManager.openFd(assetPath);
					if (assetFileDescriptor != null)
					{
						fileLength = assetFileDescriptor.getLength();
					}
				}
				finally
				{
					if (assetFileDescriptor != null)
					{
						assetFileDescriptor.close();
					}
				}
			}
			catch (final IOException ignored)
			{
			}
		}
		// A length of 0, whether from a failed open or an empty asset, drops the SIZE column
		// instead of reporting zero; a 2048-byte asset gives four columns with 2048 under SIZE.
		final String[] cursorColumns = (fileLength == 0) ? new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} : new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
		final MatrixCursor cursor = new MatrixCursor(cursorColumns);
		// Values follow the column order chosen above; display name and DATA both hold the last
		// path segment, so /wallpapers/a.jpg gives a.jpg for each.
		cursor.addRow((fileLength == 0) ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), fileLength, "image/jpeg", uri.getLastPathSegment()});
		return cursor;
	}

	@Override
	public int update(final Uri uri, final ContentValues contentValues, final String selection, final String[] selectionArgs)
	{
		return 0;
	}
}
