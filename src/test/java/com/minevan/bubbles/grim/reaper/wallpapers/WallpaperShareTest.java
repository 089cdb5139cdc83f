/*
 * Tests the wallpaper and share actions reached from the context menus of grid cells and viewer
 * pages, or from the viewer's options menu. Each test first installs LegacyMediaStore so a copied
 * picture can be found by its path. A long press is simulated by building the context menu and
 * passing the chosen item to onMenuItemSelected. The chooser is unwrapped to reach its inner
 * intent. Copied or shared bytes are compared with the gallery asset, and expected copies sit in a
 * folder under the public Pictures directory.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpaperShareTest
{
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp()
	{
		// Robolectric resets registered providers between tests, so this runs before each one.
		LegacyMediaStore.install();
	}

	@Test
	public void gridSetsWallpaperThroughACopyInPictures() throws Exception
	{
		// Granted up front so the long press copies at once instead of requesting permission.
		shadowOf(app).grantPermissions(STORAGE);
		final Gallery210888 grid = Screens.startGrid();

		longPress(grid, cell(grid, 1), R.string.photo_context_menu_wallpaper);
		// Cell 1 shows green.jpg, and the copy in Pictures must match that asset byte for byte.
		assertArrayEquals(asset("green.jpg"), Screens.bytes(new FileInputStream(picture("wallpaper.jpg"))));
		final Intent setAs = chosen(grid, Intent.ACTION_ATTACH_DATA);
		// The set-as intent points at a media store row, here answered by LegacyMediaStore, rather
		// than at the file.
		assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));

		longPress(grid, cell(grid, 1), R.string.photo_context_menu_wallpaper);
		// A second copy keeps the first: the new name gains a number, giving wallpaper1.jpg.
		assertTrue(picture("wallpaper1.jpg").exists());
	}

	@Test
	public void gridAsksForStorageBeforeSettingWallpaper() throws Exception
	{
		final Gallery210888 grid = Screens.startGrid();
		final String[] permissions = {STORAGE};

		longPress(grid, cell(grid, 0), R.string.photo_context_menu_wallpaper);
		// Without the permission, the action requests it with code 2 instead of copying.
		assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
		// Discards the start recorded so far, so the later null check sees only what the results
		// below start.
		shadowOf(grid).getNextStartedActivity();
		// A denial and an empty result, as from an interrupted request, must both start nothing
		// and write no file.
		grid.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_DENIED});
		grid.onRequestPermissionsResult(2, permissions, new int[0]);
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertTrue(!picture("wallpaper.jpg").exists());

		shadowOf(app).grantPermissions(STORAGE);
		// With the grant in place, a granted result resumes the pending wallpaper action and the
		// chooser appears.
		grid.onRequestPermissionsResult(2, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
		chosen(grid, Intent.ACTION_ATTACH_DATA);

		// When the system asks for a rationale, the request waits for the dialog's OK.
		shadowOf(app).denyPermissions(STORAGE);
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		longPress(grid, cell(grid, 0), R.string.photo_context_menu_wallpaper);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing OK on the rationale dialog issues the storage request.
		assertEquals(STORAGE, shadowOf(grid).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void withoutSetAsTakerTheWallpaperIsSetDirectlyAndTheReceiverToastsOnce() throws Exception
	{
		shadowOf(app).grantPermissions(STORAGE);
		// With activity checking on, nothing takes the set-as intent, so the flow sets the
		// wallpaper itself.
		shadowOf(app).checkActivities(true);
		final Gallery210888 grid = Screens.startGrid();

		// A change broadcast before any wallpaper action must not toast, because the receiver
		// reacts only to a change this screen started.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		Screens.settle();
		assertEquals(0, ShadowToast.shownToastCount());

		longPress(grid, cell(grid, 2), R.string.photo_context_menu_wallpaper);
		// Robolectric's WallpaperManager keeps the system bitmap, which shows the direct set
		// happened.
		assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		// Two broadcasts after one set still give a single toast.
		app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
		Screens.settle();
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

		// The system wallpaper picker, where there is one, comes before setting it directly.
		final ComponentName picker = new ComponentName("system", "WallpaperPicker");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
		final IntentFilter pickerFilter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
		pickerFilter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, pickerFilter);
		longPress(grid, cell(grid, 2), R.string.photo_context_menu_wallpaper);
		// The picker is started directly, not through a chooser.
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
	}

	@Test
	public void gridSharesTheAssetThroughFileAssetProvider() throws Exception
	{
		final Gallery210888 grid = Screens.startGrid();
		longPress(grid, cell(grid, 0), R.string.photo_context_menu_share);

		final Intent send = chosen(grid, Intent.ACTION_SEND);
		final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The grid shares the asset in place: the URI is the provider authority followed by the
		// asset path, and no copy is made.
		assertEquals("content://com.minevan.bubbles.grim.reaper.wallpapers.provider.FileAssetProvider/Gallery210888/gallery_0/red.jpg", stream.toString());
		final ContentResolver resolver = app.getContentResolver();
		assertArrayEquals(asset("red.jpg"), Screens.bytes(resolver.openInputStream(stream)));
		// The type and the OpenableColumns row let a receiver name the file and know its size
		// without reading it.
		assertEquals("image/jpeg", resolver.getType(stream));
		final Cursor cursor = resolver.query(stream, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("red.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		assertEquals(asset("red.jpg").length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));

		// Appending ../missing.jpg yields a path with no asset; the provider must throw
		// FileNotFoundException carrying the formatted unable_to_open_file text with this URI.
		final Uri missing = Uri.withAppendedPath(stream, "../missing.jpg");
		try
		{
			resolver.openAssetFileDescriptor(missing, "r");
			fail();
		}
		catch (final FileNotFoundException e)
		{
			assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
		}
	}

	@Test
	public void viewerSharesACopyThroughFileProvider() throws Exception
	{
		final Gallery210888_Content viewer = Screens.startViewer(1);
		longPress(viewer, Screens.currentPage(viewer).findViewById(R.id.image), R.string.photo_context_menu_share);

		final Intent send = chosen(viewer, Intent.ACTION_SEND);
		// The viewer shares a copy through the package's .provider authority, and the flag gives
		// the receiver read access to that URI.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		final Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
		assertArrayEquals(asset("green.jpg"), Screens.bytes(app.getContentResolver().openInputStream(stream)));
		// Exactly one entry in the files directory: the copy made for this share.
		assertEquals(1, app.getFilesDir().list().length);

		// With no room for the copy, share from the options menu starts nothing.
		final File files = app.getFilesDir();
		files.listFiles()[0].delete();
		// Replacing the files directory with a plain file leaves nowhere to write the copy.
		assertTrue(files.delete() && files.createNewFile());
		shadowOf(viewer).clickMenuItem(R.id.share);
		assertNull(shadowOf(viewer).getNextStartedActivity());
	}

	@Test
	public void viewerSetsTheCurrentImageAsWallpaper() throws Exception
	{
		shadowOf(app).grantPermissions(STORAGE);
		final Gallery210888_Content viewer = Screens.startViewer(3);
		// The menu action uses the current page, 3, whose asset is orange.jpg.
		shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);

		assertArrayEquals(asset("orange.jpg"), Screens.bytes(new FileInputStream(picture("wallpaper.jpg"))));
		chosen(viewer, Intent.ACTION_ATTACH_DATA);
	}

	private static View cell(final Gallery210888 grid, final int position)
	{
		// Children are indexed in on-screen order, which equals adapter position only while the
		// grid is unscrolled.
		return ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(position);
	}

	private static void longPress(final Activity activity, final View view, final int itemTitleId)
	{
		// FEATURE_CONTEXT_MENU makes the activity route the item to onContextItemSelected, as
		// picking from a real long-press menu would.
		activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, Screens.contextItem(view, itemTitleId));
	}

	/**
	 * The intent inside the chooser that the activity started last, checked for its action.
	 */
	private static Intent chosen(final Activity activity, final String action)
	{
		final Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		final Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, intent.getAction());
		return intent;
	}

	private byte[] asset(final String name) throws Exception
	{
		// Expected bytes come from the first gallery folder's assets, the same files the cells and
		// pages show.
		return Screens.bytes(app.getAssets().open("Gallery210888/gallery_0/" + name));
	}

	private static File picture(final String name)
	{
		// Copies are expected in an app-named folder under the public Pictures directory.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Grim Reaper Wallpapers/" + name);
	}
}
