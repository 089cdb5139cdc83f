/*
 * Shows a swipeable pager of photos stored as app assets, whose file names, titles and captions
 * come from parallel string arrays, and lets the user toggle captions, share the current photo or
 * set it as wallpaper. PhotoPagerAdapter builds one PhotoViewerFragment per array entry and keeps
 * weak references so the activity can push the shared captionsVisible flag to live pages. Sharing
 * copies the asset into private files and hands it out through a provider URI. Setting a wallpaper
 * passes a storage permission check first, then exports the asset to a public Pictures folder and
 * offers it to an attach-data chooser, or writes it through WallpaperManager. wallpaperSetPending
 * links such a write to WallpaperChangedReceiver, which confirms success with a toast.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Displays a Gallery210888 of Photos
 */
public class Gallery210888_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
  /**
   * Matched in onRequestPermissionsResult; the rationale dialog's listener reads the same value
   * back through permissionRequestCode.
   */
  private static final int REQUEST_STORAGE_PERMISSION = 2;
  /**
   * Static, so every instance of this activity shares one helper; here it only answers
   * isParentReachable.
   */
  private static AndromoActivity.MenuHelper parentHelper = new AndromoActivity.MenuHelper();
  /**
   * Registered in onCreate and unregistered in onDestroy, so wallpaper broadcasts are heard only
   * while this activity exists.
   */
  private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangedReceiver();
  PhotoPagerAdapter pagerAdapter;
  PhotoViewPager pager;
  int selectedPosition = -1;
  /**
   * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
   */
  private boolean showIndexOnStart = true;
  /**
   * Fixed at construction from BuildFlags; gates the context and options menu items and each
   * wallpaper path.
   */
  private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
  private boolean shareEnabled = true;
  /**
   * While false, the captions menu item is removed; it is also the caption default when there is
   * no saved state.
   */
  private boolean captionsEnabled = false;

  /**
   * Set just before WallpaperManager.setStream so the next wallpaper-changed broadcast is reported
   * as this activity's success; cleared on failure or once the toast is shown.
   */
  private boolean wallpaperSetPending = false;
  /**
   * The one caption flag every page follows; saved under "CaptionState" and passed to each new
   * fragment.
   */
  private boolean captionsVisible = captionsEnabled;
  private ImageCache imageCache = null;
  /**
   * Kept in a field so the anonymous dialog listener in checkStoragePermission can pass it to
   * requestPermissions.
   */
  private int permissionRequestCode;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem menuItem) {

    final int index = pager.getCurrentItem();
    if (index == -1) {
      return super.onContextItemSelected(menuItem);
    }

    // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group 2
    // is consumed with no action.
    switch (menuItem.getGroupId()) {

      case 1:
        if (wallpaperEnabled) {
          // Does not set the wallpaper itself; checkStoragePermission reaches
          // setWallpaperFromAssets once the permission is held.
          checkStoragePermission();
        }
        return true;

      case 3:
        if (shareEnabled) {
          // Null when sharing is off, the position has no file, or the copy fails, and then
          // nothing is started.
          final Intent intent = buildShareChooser(index);
          if (intent != null) {
            startActivity(intent);
          }
        }
        return true;

      case 2:
        return true;

      default:
        return super.onContextItemSelected(menuItem);

    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setToolbarTitle(R.string.Gallery210888_activity_title);

    // Saved state overrides captionsEnabled, and a bundle without the key yields true.
    captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

    imageCache = ImageCache.getInstance(this);

    // Registered before any wallpaper can be set from this screen, so the confirmation broadcast
    // is not missed.
    final IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
    registerReceiver(wallpaperChangeReceiver, filter);

    // Instantiate a ViewPager and a PagerAdapter.
    pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
    pager = findViewById(R.id.pager);
    // 16 dp converted to pixels for the screen density, e.g. 32 px at density 2.0.
    pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
    pager.setAdapter(pagerAdapter);
    // The activity listens itself so it can reapply caption visibility as pages scroll into view.
    pager.setOnPageChangeListener(this);

    // A missing extra leaves viewIndex at -1 and the pager on its first page; the jump is not
    // animated, so the chosen page shows at once.
    if (showIndexOnStart) {
      final Bundle extras = getIntent().getExtras();
      int viewIndex = -1;
      if (extras != null) {
        viewIndex = extras.getInt("index_position", -1);
      }
      if (viewIndex != -1) {
        pager.setCurrentItem(viewIndex, false);
      }
    }

    AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    // Same key and default as in onCreate.
    if (savedInstanceState != null) {
      captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
    }
    super.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    menu.setHeaderTitle(R.string.photo_context_menu_title);

    // The group ids given here must stay in step with the cases in onContextItemSelected.
    if (wallpaperEnabled) {
      menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
    }

    if (shareEnabled) {
      menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

      if (menu != null) {

          // Items that the flags switch off are removed from the inflated menu resource.
          if (!captionsEnabled) {
              menu.removeItem(R.id.captions);
          }

          if (!wallpaperEnabled) {
              menu.removeItem(R.id.set_as_wallpaper);
          }

      }

    if (shareEnabled) {

        // The share item is added in code, always shown as an action with an icon; its id is
        // handled in onOptionsItemSelected.
        final MenuItem menuItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

        if (menuItem != null) {
            menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItem.setIcon(R.drawable.ic_share_black_24dp);
        }

    }

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();
    // Loads the ad into the same layout as onCreate does.
    AdLoader.loadContentAd(this, findViewById(R.id.contentAdLayout));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(wallpaperChangeReceiver);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {

      case R.id.set_as_wallpaper:
        // setWallpaperFromAssets checks wallpaperEnabled again after the permission step.
        checkStoragePermission();
        return true;

      case R.id.share:
        final Intent shareChooser = buildShareChooser(pager.getCurrentItem());
        if (shareChooser != null) {
          startActivity(shareChooser);
        }
        return true;

      case R.id.captions:
        // The current page is toggled with animation; other pages still held in fragmentRefs
        // change without animation.
        captionsVisible = !captionsVisible;
        final int currentFragment = pager.getCurrentItem();
        setFragmentCaptions(currentFragment, captionsVisible, true);
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
          Fragment fragment = null;
          // Entries whose reference was cleared in destroyItem or collected give null and are
          // skipped; those pages take the flag later from getItem or the page listeners.
          final WeakReference<Fragment> fragmentReference = pagerAdapter.fragmentRefs.get(i);
          if (fragmentReference != null) {
            fragment = fragmentReference.get();
          }
          final PhotoViewerFragment f = (PhotoViewerFragment) fragment;
          if (i != currentFragment && f != null) {
            f.setCaptionsVisible(captionsVisible, false);
          }
        }
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STORAGE_PERMISSION: {

        // An empty grantResults array, as when the request is cancelled, counts as denied; on a
        // grant the wallpaper is set for whatever page is current now.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          setWallpaperFromAssets(pager.getCurrentItem());
        }

        break;

      }
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    }

  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (outState != null) {
      // Read back in onCreate and onRestoreInstanceState.
      outState.putBoolean("CaptionState", captionsVisible);
    }

  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // Applies the caption state to page position and page position+1 without animation;
    // position+1 past the last page is ignored.
    setFragmentCaptions(position, captionsVisible, false);
    setFragmentCaptions(position + 1, captionsVisible, false);
  }

  private void setFragmentCaptions(int position, boolean visible, boolean animate) {

    // Out-of-range positions are ignored, e.g. position+1 == getCount() on the last page.
    if (position >= 0 && position < pagerAdapter.getCount()) {

      // FragmentStatePagerAdapter returns the fragment it already holds for this position or
      // builds one through getItem; the override below also refreshes fragmentRefs.
      final PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
      if (f != null) {

        f.setCaptionsVisible(visible, animate);

      }

    }

  }

  @Override
  public final void onPageSelected(int position) {
    // Applies the caption state to the selected page without animation.
    setFragmentCaptions(position, captionsVisible, false);
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery210888_activity_title);
  }

  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo";
  }

  @Override
  protected int getDetailOverridesResId() {
    // Maps each unpinned detail style to its pinned variant, e.g. UnpinnedNoImage becomes
    // PinnedNoImage; any other style passes through unchanged.
    int defaultRes = super.getDetailOverridesResId();
    if (defaultRes == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
      defaultRes = R.style.DetailOverrides_PinnedWithBackgroundImage;
    } else if (defaultRes == R.style.DetailOverrides_UnpinnedNoImage) {
      defaultRes = R.style.DetailOverrides_PinnedNoImage;
    }
    return defaultRes;
  }

  @Override
  protected boolean getHandleCustomWindowColor() {
    return false;
  }

  @Override
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }

  @Override
  protected boolean isDetailActivity() {
    return true;
  }

  @Override
  protected boolean isParentReachable() {
    return parentHelper.isParentReachable(this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_main);
  }

  /**
   * Streams the asset to outputFile through buffered streams in 8 KB chunks; read, write and close
   * errors are printed and rethrown to the caller, with the input closed before the output.
   */
  private static void copyAssetToFile(AssetFileDescriptor assetDescriptor, File outputFile) throws IOException {
    InputStream is = null;
    OutputStream os = null;
    try {
      final byte[] buf = new byte[8 * 1024];
      is = new BufferedInputStream(assetDescriptor.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(outputFile));
      // read returns -1 only at end of stream, and each write copies exactly numRead bytes, so a
      // short last chunk is not padded.
      for (int numRead; (numRead = is.read(buf)) != -1; ) {
        os.write(buf, 0, numRead);
      }
    }
    catch (IOException ex) {
      ex.printStackTrace();
      throw ex;
    }
    finally {
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      }
      catch (IOException e) {
        // rethrow
        e.printStackTrace();
        throw e;
      }
    }
  }

  private static String uniqueFileUri(final String dir, final String root, final String ext) {
    String filename = root + ext;
    File file = new File(dir, filename);
    for (int i = 1; file.exists(); ++i) {
      filename = root + i + ext;
      file = new File(dir, filename);
    }
    return "file://" + dir + File.separator + filename;
  }

  /**
   * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
   * returns its content URI; with no row, inserts one holding just that path if the file exists,
   * otherwise returns null. The cursor is closed on both branches.
   */
  private static Uri findOrInsertMediaUri(final Context context, final File file) {

    final String path = file.getAbsolutePath();

    final ContentResolver resolver = context.getContentResolver();

    final Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);

    if (null != cursor && cursor.moveToFirst()) {
      // Example: id 42 gives EXTERNAL_CONTENT_URI with "42" appended as the last path segment.
      final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
      cursor.close();
      return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
    }
    if (cursor != null) {
      cursor.close();
    }

    Uri result = null;

    if (file.exists()) {

      final ContentValues values = new ContentValues();
      values.put(MediaStore.Images.Media.DATA, path);
      result = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

    }

    return result;

  }

  /**
   * Ends in setWallpaperFromAssets for the current page, at once when WRITE_EXTERNAL_STORAGE is
   * held, otherwise after onRequestPermissionsResult reports a grant. When a rationale should be
   * shown, the request waits until the user taps OK in the dialog.
   */
  private void checkStoragePermission() {
    final String permissionString = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    permissionRequestCode = REQUEST_STORAGE_PERMISSION;

    if (ContextCompat.checkSelfPermission(this, permissionString) != PackageManager.PERMISSION_GRANTED) {

      //ask for the permission
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionString)) {

        // we should show an explanation to the user of permission
        final String permissionRationale = getString(R.string.file_save_permission_request);

        //request permission after user taps okay

        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

          @Override
          public final void onClick(DialogInterface dialog, int which) {
            // Cancel shares this listener but fails the check, so no request is made and no
            // wallpaper is set.
            if (which == DialogInterface.BUTTON_POSITIVE) {
              ActivityCompat.requestPermissions(Gallery210888_Content.this, new String[]{permissionString}, permissionRequestCode);
            }
          }

        };

        showPermissionRationale(permissionRationale, onClickListener);

      } else {

        // Permission has not been granted yet. Request it directly.

        ActivityCompat.requestPermissions(this, new String[]{permissionString}, REQUEST_STORAGE_PERMISSION);

      }

    } else {

      setWallpaperFromAssets(pager.getCurrentItem());

    }

  }

  private void showPermissionRationale(final String permissionRationale, final DialogInterface.OnClickListener onClickListener) {

    // Both buttons share one listener, which acts only on BUTTON_POSITIVE.
    new android.support.v7.app.AlertDialog.Builder(this)
      .setMessage(permissionRationale)
      .setPositiveButton(android.R.string.ok, onClickListener)
      .setNegativeButton(android.R.string.cancel, onClickListener)
      .create()
      .show();

  }

  /**
   * Copies the asset into the app's private files directory under a timestamped name that keeps
   * its extension, e.g. "a.png" at time 1000 becomes "1000.png", and returns an ACTION_SEND intent
   * carrying a provider URI for that copy. Disabled sharing, an empty path or any exception in the
   * copy gives null.
   */
  private Intent buildShareIntent(int position) {
    if (shareEnabled) {

      final Intent i = new Intent(Intent.ACTION_SEND);
      i.setType("image/*");
      final String path = getPhotoPath(position);
      // getPhotoPath returns "" when the position has no file.
      if (path != "") {

        final String extension = path.substring(path.lastIndexOf("."));
        final String uriName = System.currentTimeMillis() + extension;
        final File destination = new File(getFilesDir(), uriName);

        try {
          final InputStream in = getAssets().open(path);
          final byte[] buf = new byte[1024];
          int len;
          final OutputStream out = new FileOutputStream(destination);
          // Stops at end of stream, when read returns -1.
          while ((len = in.read(buf, 0, buf.length)) > 0) {
            out.write(buf, 0, len);
          }
          out.close();
          in.close();

          // The provider authority is the package name plus ".provider".
          final Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", destination);
          // Lets the receiving app read the provider URI without holding a storage permission of
          // its own.
          i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
          i.putExtra(Intent.EXTRA_STREAM, uri);

          return i;

        } catch (Exception e) {
          return null;
        }
      }
    }

    return null;
  }

  private Intent buildShareChooser(int index) {
    if (shareEnabled) {
      final Intent shareIntent = buildShareIntent(index);
      if (shareIntent != null) {
        // Wraps the intent in a chooser titled share_using; a null intent gives null, so callers
        // start nothing.
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
      }
    }
    return null;
  }

  /**
   * Maps a pager position to an asset path under "Gallery210888/gallery_0/", e.g. position 0 with
   * entry "a.jpg" gives "Gallery210888/gallery_0/a.jpg"; positions out of range and blank entries
   * give "".
   */
  private String getPhotoPath(int position) {
    final String prefix = "Gallery210888/gallery_0/";

    // get resources to get photo paths
    final String[] photo_files = getResources().getStringArray(R.array.Gallery210888_photo_files);
    if ((position >= 0) && (position < photo_files.length) && (photo_files[position] != "")) {

      return prefix + photo_files[position];

    } else {

      return "";

    }

  }

  /**
   * On GINGERBREAD or later, or when DeviceUtils.useSetAsIntent() is true, the image is exported
   * and offered through a chooser in attachAsWallpaper; only older devices without that flag write
   * the asset straight to WallpaperManager here.
   */
  private void setWallpaperFromAssets(int position) {
    if (wallpaperEnabled) {

      // need to have broader strokes to support legacy devices
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || DeviceUtils.useSetAsIntent()) {

        attachAsWallpaper(position);

      } else {

        final String path = getPhotoPath(position);
        if (path != "") {
          try {

            // Set before setStream so that the receiver shows the success toast on the resulting
            // broadcast.
            wallpaperSetPending = true;
            final InputStream stream = getResources().getAssets().open(path);
            WallpaperManager.getInstance(this).setStream(stream);

            getActivityTitleForAnalytics();

          } catch (IOException e) {

            wallpaperSetPending = false;

            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

          }
        }

      }

    }
  }

  private Uri exportWallpaperImage(int position, boolean forWallpaper) {

    final String path = getPhotoPath(position);

    if (path != "") {

      // The last path segment of the relative asset path is the bare file name, e.g. "a.jpg".
      final Uri uri = Uri.parse(path);

      if (uri != null) {
        String sourcePath = uri.getLastPathSegment();
        String extension = sourcePath.substring(sourcePath.lastIndexOf("."));
        String fileName = sourcePath;

        if (forWallpaper) {

          if (sourcePath != null && !"".equals(sourcePath)) {
            extension = sourcePath.substring(sourcePath.lastIndexOf("."));
            fileName = "wallpaper";
          } else {

            extension = ".jpg";
            fileName = "wallpaper";

          }

        } else {

          if (sourcePath == null || "".equals(sourcePath)) {

            extension = ".jpg";
            fileName = "image";

          }

        }

        File outDir = null;

        // FROYO or later asks the platform for the public Pictures directory; older versions build
        // the same path by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

          outDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Grim Reaper Wallpapers");

        } else {

          outDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Grim Reaper Wallpapers");

        }

        // The folder and any missing parents are created on the first export.
        if (!outDir.exists()) {
          outDir.mkdirs();
        }

        String exportPath = null;

        if (outDir != null) {
          exportPath = outDir.getAbsolutePath();
        }

        if (exportPath != null) {
          exportPath = uniqueFileUri(exportPath, fileName, extension);
        }

        Uri dest = null;

        if (exportPath != null) {

          dest = Uri.parse(exportPath);

        }

        File outFile = null;

        if (dest != null) {
          outFile = new File(dest.getPath());
        }

        if (outFile != null) {

          try {

            // openFd only works for assets stored uncompressed; otherwise it throws
            // FileNotFoundException: the partial file is deleted and the failure shown.
            copyAssetToFile(getResources().getAssets().openFd(path), outFile);

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, dest);
            sendBroadcast(scanIntent);

          } catch (IOException e) {
            e.printStackTrace();
            outFile.delete();
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }

        }

        return dest;
      }

    }

    return null;
  }

  /**
   * Exports the current image, resolves it to a MediaStore content URI and starts an
   * ACTION_ATTACH_DATA chooser so that the user picks the app that applies it. If nothing can
   * handle the chooser, DeviceUtils.showWallpaperFallback runs when the device has one, else the
   * asset goes straight to WallpaperManager. Nothing happens when no media URI is found.
   */
  private void attachAsWallpaper(int position) {
    if (wallpaperEnabled) {

      final String path = getPhotoPath(position);
      if (path != "") {

        // wallpaperEnabled is true inside this branch, so the export always uses the "wallpaper"
        // file name.
        final Uri uri = exportWallpaperImage(position, wallpaperEnabled);

        final File file = new File(uri.getPath());

        final Uri mediaUri = findOrInsertMediaUri(this, file);

        if (mediaUri != null) {

          final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
          intent.setDataAndType(mediaUri, "image/*");
          intent.putExtra("mimeType", "image/*");
          // Gives the chosen app read and write access to the media URI.
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

          final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
          // The chooser is started as a new task.
          chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          getActivityTitleForAnalytics();

          try {

            startActivity(chooserIntent);

          } catch (ActivityNotFoundException e) {

            if (!DeviceUtils.hasWallpaperFallback()) {

              try {
                if (path != "") {
                  try {
                    // Same pending-flag and confirmation pattern as setWallpaperFromAssets; here
                    // the stream is closed after setStream.
                    wallpaperSetPending = true;
                    final InputStream stream = getResources().getAssets().open(path);
                    WallpaperManager.getInstance(this).setStream(stream);
                    stream.close();

                    getActivityTitleForAnalytics();

                  } catch (IOException ee) {

                    wallpaperSetPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                  }
                }
              } catch (NullPointerException n) {
                // ignored
              }

            } else {

              DeviceUtils.showWallpaperFallback(this);

            }

          }

        }

      }
    }
  }

  // confirms a pending wallpaper change once the system reports it
  final class WallpaperChangedReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, Intent intent) {

      // The toast appears only for a change this activity requested; clearing the flag means one
      // request gives at most one toast.
      if (wallpaperSetPending) {

        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperSetPending = false;

      }

    }
  }

  /**
   * One page per entry in the photo file array; getItem builds fragments, while instantiateItem
   * and destroyItem keep fragmentRefs in step so the caption toggle can reach live pages.
   */
  public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps position to a weak reference so the map does not keep destroyed fragments alive;
     * destroyed entries are cleared, not removed, so a present key may hold an empty reference.
     */
    Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

    public PhotoPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public final int getCount() {
      // Reread from resources on each call; the title and caption arrays need at least as many
      // entries, since getItem indexes all three with the same index.
      return getResources().getStringArray(R.array.Gallery210888_photo_files).length;
    }

    @Override
    public final Fragment getItem(int index) {

      final Resources resources = getResources();
      if (resources != null) {

        final String[] photoImagePathsArray = resources.getStringArray(R.array.Gallery210888_photo_files);
        final String[] photoTitlesArray = resources.getStringArray(R.array.Gallery210888_photo_titles);
        final String[] photoCaptionsArray = resources.getStringArray(R.array.Gallery210888_photo_captions);
        if (photoImagePathsArray != null && photoTitlesArray != null && photoCaptionsArray != null) {

          // Built with the current caption flag, so pages created after a toggle start in the
          // right state.
          return PhotoViewerFragment.newInstance("Gallery210888/gallery_0/" + photoImagePathsArray[index], photoTitlesArray[index], photoCaptionsArray[index], captionsVisible, imageCache);
        }

      }

      return null;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
      Object fragment = super.instantiateItem(container, position);
      if (fragment != null) {
        // The old reference is cleared before replacement so that the earlier fragment can no
        // longer be reached through it.
        WeakReference<Fragment> oldReference = fragmentRefs.get(position);
        if (oldReference != null) {
          oldReference.clear();
        }
        fragmentRefs.put(Integer.valueOf(position), new WeakReference<Fragment>((Fragment) fragment));
      }
      return fragment;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
      // Cleared rather than removed; the caption loop in onOptionsItemSelected skips empty
      // references.
      WeakReference<Fragment> reference = fragmentRefs.get(position);
      if (reference != null) {
        reference.clear();
      }
    }
  }
}
