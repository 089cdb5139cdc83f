/*
 * Shows the bundled gallery images as a grid of thumbnails, opens a detail screen when one is
 * tapped, and offers a long-press menu to set an image as wallpaper or share it. PhotoAdapter
 * reads thumbnail names from a string-array resource and loads each one through ImageCache.
 * PhotoViewHolder sends taps to onPhotoClick and builds the context menu, which carries the
 * adapter position as the item id and the action as the group id. A wallpaper request first passes
 * a storage-permission check, then setAsWallpaper either copies the asset into public Pictures
 * storage and offers an ACTION_ATTACH_DATA chooser, or streams the asset straight into
 * WallpaperManager. wallpaperPending links the direct-set paths to WallpaperChangedReceiver, which
 * onCreate registers and onDestroy unregisters.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is its own PhotoClickListener and passes itself to the adapter in onCreate, so
 * every thumbnail tap ends in onPhotoClick with the holder's adapter position.
 */
public class Gallery210888 extends AndromoActivity
        implements PhotoClickListener {
    /**
     * Adapter positions index the thumbnail array here, and the context actions pass the same
     * position to getAssetPath, which indexes Gallery210888_photo_files. That array therefore
     * needs at least as many entries as the thumbnail array, or an array index exception is
     * thrown.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * As a static nested class it can read only the outer class's static fields, which is why
         * wallpaperSupported and shareEnabled are static.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            /**
             * Stays null when the inflated layout has no R.id.thumbnail view; onBindViewHolder
             * then binds nothing for this holder.
             */
            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            /**
             * Forces the thumbnail into a square of imageSize pixels, which is the column width
             * computed in onCreate. LinearLayout.LayoutParams is used, so the thumbnail's parent
             * in index_grid_entry must be a LinearLayout.
             */
            public PhotoViewHolder(View itemView, int imageSize,
                                   PhotoClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);

                // The long-press listener is attached only when at least one menu action can be
                // added, so a long press never opens a menu that holds only a title.
                if (
                        wallpaperSupported ||
                                shareEnabled
                        ) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                }
            }

            /**
             * The position is read when the click happens rather than stored at bind time, so it
             * follows item moves. It can be RecyclerView.NO_POSITION while a layout is pending.
             */
            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    final int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }
            }

            /**
             * Each menu item encodes the adapter position as its item id and the action as its
             * group: 1 for wallpaper, 3 for share. onContextItemSelected decodes both. For
             * example, a long press on the fifth thumbnail with sharing enabled gives a share item
             * with group 3 and id 4.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view,
                                                  ContextMenu.ContextMenuInfo info) {
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperSupported) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (
                        shareEnabled
                        ) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }
        }

        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        /**
         * Holds the thumbnail list. The full-size images used for wallpaper and share come from
         * the separate Gallery210888_photo_files array read in getAssetPath.
         */
        int photoIndexFilesId = R.array.Gallery210888_photo_index_files;
        private PhotoClickListener clickListener;
        /**
         * Side length in pixels for each square thumbnail; every holder created by this adapter
         * uses it.
         */
        private int thumbnailSize;

        /**
         * The name array is read once here; getItemCount and onBindViewHolder use that copy for
         * the adapter's whole life.
         */
        public PhotoAdapter(Context context, int imageSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from( context );
            imageCache = ImageCache.getInstance( context );
            resources = context.getResources();
            photoFiles = resources.getStringArray( photoIndexFilesId );
            thumbnailSize = imageSize;
            clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        /**
         * The asset-relative path serves as both the cache key and the load target. For example,
         * photoFiles[2] = "c.jpg" gives "Gallery210888/gallery_0/c.jpg". The view is tagged with
         * that path before the lookup. On a cache hit the drawable is set at once and the tag
         * cleared; on a miss the tag stays and the task passed to getDrawable holds the view and
         * path.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;

            if (
                    viewHolder != null &&
                            viewHolder.thumbnail != null
                    ) {
                final String thumbnailPath = "Gallery210888" + "/" + "gallery_0" + "/" + photoFiles[position];
                final ImageLoadTask task = new ImageLoadTask( viewHolder.thumbnail, thumbnailPath );
                viewHolder.thumbnail.setTag(thumbnailPath);

                final BitmapDrawable image = imageCache.getDrawable( thumbnailPath, task );
                if (image != null) {
                    viewHolder.thumbnail.setImageDrawable( image );
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * The view is inflated against the parent with attachToRoot false, because RecyclerView
         * attaches item views itself. Every holder gets the same square size and listener.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, clickListener);
        }
    }

    /**
     * It is an inner class so it can read and clear the activity's wallpaperPending. Clearing the
     * flag means one toast per pending direct set, even if several wallpaper-changed broadcasts
     * arrive.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }

    /**
     * Evaluated once when the class loads. Every wallpaper entry point checks it before doing
     * anything.
     */
    private static boolean wallpaperSupported = ! BuildFlags.isWallpaperDisabled();

    private static boolean shareEnabled =
            true
            ;

    /**
     * Shared by all instances and used only by isParentReachable.
     */
    private static AndromoActivity.MenuHelper navigationHelper = new AndromoActivity.MenuHelper();

    PhotoAdapter adapter;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ColorHelper.
     */
    int themeId = -1;
    private int unusedIndex = -1;
    /**
     * Set true just before each direct WallpaperManager.setStream call and reset on IOException.
     * The chooser path never sets it, so the receiver shows its toast only after a direct set.
     */
    private boolean wallpaperPending = false;
    /**
     * Created together with the activity; the same instance must be passed to unregisterReceiver
     * in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects the grid layout and the spacing decoration in onCreate; 0 or any other value gives
     * a vertical list.
     */
    private int layoutMode = 1;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Set to 2 before the rationale dialog, whose OK button sends it as the request code.
     * onRequestPermissionsResult matches that same 2.
     */
    int permissionRequestCode;

    /**
     * Remembers which photo the wallpaper request was for while the permission prompt runs
     * asynchronously; it is read back in onRequestPermissionsResult.
     */
    private int pendingItemId;

    private Uri copyToPictures( int id, final boolean forWallpaper ) {
        final String assetPath = getAssetPath( id );

        Uri fileUri = null;
        File wallpaperFile = null;
        String path = null;

        if (assetPath != "") {
            Uri uri = Uri.parse( assetPath );
            if (uri != null ) {
                final String lastSegment = uri.getLastPathSegment();
                // The extension starts at the last dot and includes it, so "a.png" gives ".png".
                final int end = lastSegment.lastIndexOf( "." );
                String filename = lastSegment;
                String ext = filename.substring( end );

                // The only caller passes wallpaperSupported, which is always true once
                // launchSetAsChooser has got past its early return. So copies made here are always
                // named "wallpaper" with the asset's extension, and uniqueFileUri numbers
                // repeated copies.
                if (forWallpaper) {
                    if (lastSegment != null && ! lastSegment.equals( "" ) ) {
                        final int cut = lastSegment.lastIndexOf( "." );
                        ext = lastSegment.substring( cut );
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        ext = ".jpg";
                    }
                } else {
                    if (lastSegment != null && ! lastSegment.equals( "" ) ) {
                        filename = lastSegment;
                    } else {
                        filename = "image";
                        ext = ".jpg";
                    }
                }

                // FROYO and later use the public Pictures directory; older builds build the same
                // "Pictures" path under the external storage root. The folder and any missing
                // parents are created if absent.
                File directory;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES
                            ),
                            File.separator + "Grim Reaper Wallpapers"
                    );
                } else {
                    directory = new File(
                            Environment.getExternalStorageDirectory() +
                                    File.separator +
                                    "Pictures" +
                                    File.separator +
                                    "Grim Reaper Wallpapers"
                    );
                }

                if (! directory.exists()) {
                    directory.mkdirs();
                }

                path = directory.getAbsolutePath();
                if (path != null) {
                    path = uniqueFileUri( path, filename, ext );
                }

                if (path != null) {
                    fileUri = Uri.parse( path );
                    if (fileUri != null) {
                        wallpaperFile = new File( fileUri.getPath() );
                    }
                }
            }

            if (wallpaperFile != null) {
                try {
                    // If the copy throws, the partial file is deleted and the failure shown;
                    // fileUri is still returned, and findMediaUri gives null for it.
                    copyStream( getResources().getAssets().openFd( assetPath ), wallpaperFile );
                    // Asks the media scanner to index the new file so it gets a MediaStore row.
                    // The broadcast is asynchronous, which is why findMediaUri can still find no
                    // row and then inserts one itself.
                    sendBroadcast(
                            new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    fileUri
                            )
                    );
                } catch (IOException e) {
                    e.printStackTrace();
                    wallpaperFile.delete();
                    Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG )
                            .show();
                }
            }
        }

        return fileUri;
    }

    /**
     * Returns a MediaStore content Uri for a file on disk. It first searches for a row whose DATA
     * column equals the absolute path. If none exists and the file is present, it inserts a row
     * holding only DATA. It returns null when the file does not exist.
     */
    private static Uri findMediaUri( final Context context, final File file ) {
        Uri mediaUri = null;
        final String filepath = file.getAbsolutePath();
        final Cursor cursor =
                context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] {
                                MediaStore.Images.Media._ID
                        },
                        MediaStore.Images.Media.DATA + "=? ", new String[] {
                                filepath
                        },
                        null
                );
        if ( cursor != null && cursor.moveToFirst() ) {
            final int id =
                    cursor.getInt( cursor.getColumnIndex( MediaStore.MediaColumns._ID ) );
            // The row id is appended to the images collection Uri; for example, id 42 gives that
            // collection's Uri followed by "/42".
            mediaUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf( id ) );
            cursor.close();

        } else {
            if ( cursor != null ) {
                cursor.close();
            }
            if ( file.exists() ) {
                final ContentValues values = new ContentValues();

                values.put( MediaStore.Images.Media.DATA, filepath );
                mediaUri = context.getContentResolver()
                        .insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
            }
        }
        return mediaUri;

    }

    private static String uniqueFileUri( final String dir, final String filename, final String ext ) {
        int uniqueId = 0;
        String fileName = filename + ext;
        File file = new File( dir, fileName );
        while( file.exists() ) {
            fileName = filename + (++uniqueId) + ext;
            file = new File( dir, fileName );
        }
        final StringBuilder sb = new StringBuilder();
        sb.append( "file://" );
        sb.append( dir );
        sb.append( File.separator );
        sb.append( fileName );
        return sb.toString();

    }

    /**
     * Copies the asset range described by the descriptor through an 8192-byte buffer. Both streams
     * are closed in finally. Errors are logged and rethrown so copyToPictures can delete the
     * partial file. AssetManager.openFd itself throws an IOException for assets stored compressed,
     * and that also reaches copyToPictures' catch.
     */
    private static void copyStream( final AssetFileDescriptor afd, final File toFile )
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final int maxSize = 8192;
            byte[] data = new byte[ maxSize ];
            in = new BufferedInputStream( afd.createInputStream() );
            out = new BufferedOutputStream( new FileOutputStream( toFile ) );
            int size;
            while( ( size = in.read( data ) ) != -1 ) {
                out.write( data, 0, size );
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if ( in != null ) {
                    in.close();
                }
                if ( out != null ) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Reads the full-size photo list on every call. An id past the end of the array throws. An
     * empty entry yields "", which every caller treats as nothing to do.
     */
    private String getAssetPath(final int id) {
        final String path = getResources().getStringArray( R.array.Gallery210888_photo_files )[id];
        String retVal = "";
        if ( path != "" ) {
            retVal = "Gallery210888" + "/" + "gallery_0" + "/" + path;
        }
        return retVal;
    }

    /**
     * From GINGERBREAD onward, or when DeviceUtils asks for it, the chooser path is used.
     * Otherwise the asset is streamed straight into WallpaperManager, with wallpaperPending raised
     * first so the change broadcast produces the success toast.
     */
    private void setAsWallpaper(final int id) {
        if ( ! wallpaperSupported ) {
            return;
        }

        // using intent for Right way
        if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                        DeviceUtils.useSetAsIntent()
                ) {
            launchSetAsChooser(id);
            return;
        }

        final String assetPath = getAssetPath( id );
        if ( assetPath != "" ) {
            try {
                // using old Method
                wallpaperPending = true;
                final InputStream is = getResources().getAssets().open( assetPath );
                android.app.WallpaperManager.getInstance( this ).setStream( is );
                is.close();
                getActivityTitleForAnalytics();
                return;
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG )
                        .show();
            }
        }
    }

    /**
     * Copies the asset into Pictures, resolves its MediaStore Uri and offers an ACTION_ATTACH_DATA
     * chooser. Nothing happens when no media Uri can be found. If no activity accepts the chooser,
     * a device-specific fallback is tried before setting the wallpaper directly from the asset.
     */
    private void launchSetAsChooser(final int id) {
        if ( ! wallpaperSupported ) {
            return;
        }

        final String assetPath = getAssetPath( id );

        if ( assetPath == "" ) {
            return;
        }

        final Uri fileUri = copyToPictures( id, wallpaperSupported );
        final Uri mediaUri = findMediaUri( this, new File( fileUri.getPath() ) );

        if (mediaUri != null) {
            // The media Uri is sent with read and write grant flags so the chosen app can open the
            // content Uri.
            final Intent intent = new Intent( Intent.ACTION_ATTACH_DATA );
            intent.setDataAndType( mediaUri, "image/*" ); // this should force MIME type
            intent.putExtra( "mimeType", "image/*" ); // this might do the same thing
            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

            final Intent chooserIntent =
                    Intent.createChooser(
                            intent,
                            getString( R.string.set_as_chooser_title )
                    );
            // NEW_TASK lets the chooser start its target as a separate task from this activity.
            chooserIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            getActivityTitleForAnalytics();

            try {
                startActivity( chooserIntent );
                return;
            } catch (ActivityNotFoundException e) {
                // carry on.
            }

            // Fall back if ACTION_ATTACH_DATA fails:

            if ( DeviceUtils.hasWallpaperFallback() ) {
                DeviceUtils.showWallpaperFallback( this );
                return;
            }

            try {
                // using old Method
                if ( assetPath != "" ) {
                    try {
                        wallpaperPending = true;
                        final InputStream is = getResources().getAssets().open( assetPath );
                        android.app.WallpaperManager.getInstance( this ).setStream( is );
                        is.close();
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText( this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG )
                                .show();
                    }
                }
            } catch (NullPointerException e) {
                // do nothing
            }
        }
    }

    /**
     * The detail activity is found by class name; if it is missing, the tap does nothing.
     * CLEAR_TOP removes any activities above an existing instance of it in the back stack. The
     * tapped position travels in the "index_position" extra.
     */
    @Override
    public final void onPhotoClick(int position) {
        try {
            final Class detailClass =
                    Class.forName(
                            "com.minevan.bubbles.grim.reaper.wallpapers.Gallery210888_Content"
                    );
            Intent intent = new Intent( this, detailClass );
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            intent.putExtra( "index_position", position );
            ActivityLauncher.launch( this, intent );
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString( R.string.Gallery210888_activity_title );
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources()
                .getStringArray( R.array.activity_000_classes );
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared helper, passing the "material" style string.
     */
    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable( this, "material" );
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id holds the adapter position and the group selects the action. Each handled group
     * returns true even when nothing was done, which consumes the selection. NO_POSITION and
     * unknown groups go to super. For wallpaper, an already granted storage permission leads
     * straight to setAsWallpaper; otherwise a rationale dialog or a direct request is shown, and
     * the result returns through onRequestPermissionsResult with code 2.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position = item.getItemId();
        if ( position != RecyclerView.NO_POSITION ) {
            switch ( item.getGroupId() ) {
                case 1: // Set As Wallpaper
                    if ( wallpaperSupported ) {
                        permissionRequestCode = 2;
                        pendingItemId = position;
                        if (
                                ContextCompat
                                        .checkSelfPermission(this,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED) {

                            if (android.support.v4.app.ActivityCompat
                                    .shouldShowRequestPermissionRationale(this,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


                                final String message =
                                        getString(
                                                R.string.file_save_permission_request
                                        );
                                // OK and Cancel share this listener, and only the positive button
                                // sends the request. After Cancel, pendingItemId stays set but
                                // nothing reads it.
                                final DialogInterface.OnClickListener clickListener =
                                        new DialogInterface.OnClickListener() {
                                            public final void onClick( final DialogInterface dialog, final int which) {
                                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                                    android.support.v4.app.ActivityCompat
                                                            .requestPermissions(
                                                                    Gallery210888.this,
                                                                    new String[] {
                                                                            Manifest.permission
                                                                                    .WRITE_EXTERNAL_STORAGE
                                                                    },
                                                                    permissionRequestCode
                                                            );
                                                }
                                            }
                                        };

                                final android.support.v7.app.AlertDialog dialog =
                                        new android.support.v7.app.AlertDialog
                                                .Builder( this )
                                                .setMessage( message )
                                                .setPositiveButton( android.R.string.ok, clickListener )
                                                .setNegativeButton( android.R.string.cancel, clickListener )
                                                .create();

                                dialog.show();
                            } else {
                                android.support.v4.app.ActivityCompat
                                        .requestPermissions(this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                2);
                            }
                        } else {
                            setAsWallpaper(pendingItemId);
                        }
                    }
                    return true;

                // Group 2 is never added by onCreateContextMenu; here it is just consumed.
                case 2:
                    return true;

                case 3: // Share Image
                    if (
                            shareEnabled
                            ) {
                        Intent intent = null;
                        // The MIME type is always image/jpeg, whatever the asset's extension. The
                        // stream Uri is the provider authority followed by the asset path, for
                        // example ".../FileAssetProvider/Gallery210888/gallery_0/x.jpg". No
                        // chooser is started when the path is empty.
                        final Intent shareIntent = new Intent( Intent.ACTION_SEND );
                        shareIntent.setType( "image/jpeg" );
                        final String path = getAssetPath( position );
                        if ( path != "" ) {
                            shareIntent.putExtra( Intent.EXTRA_STREAM,
                                    Uri.parse( "content://com.minevan.bubbles.grim.reaper.wallpapers.provider.FileAssetProvider/"
                                            + path ) );
                            intent = Intent.createChooser( shareIntent, getString( R.string.share_using ) );
                        }
                        if (intent != null) {
                            startActivity( intent );
                        }
                    }
                    return true;

                default:
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * The receiver is registered before anything else so a wallpaper change is noticed however the
     * rest of setup goes. The grid is built only when the layout contains R.id.recycler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final IntentFilter intentFilter =
                new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );
        registerReceiver( wallpaperReceiver, intentFilter );

        if ( themeId == -1 ) {
            themeId = ColorHelper.getThemeId( this );
        }

        setToolbarTitle( R.string.Gallery210888_activity_title );

        //initialization
        recyclerView = findViewById( R.id.recycler );

        if ( recyclerView != null ) {
            final WindowManager wm =
                    (WindowManager) getSystemService( Context.WINDOW_SERVICE );
            final Display display = wm.getDefaultDisplay();
            final int minColumns = 3;
            // The first column width estimate is a third of the shorter screen side. The count is
            // rounded up, then the width is recomputed to fill the screen exactly. On a 1920x1080
            // display: min(640, 360) = 360; 1920/360 = 5; 5 < 5.33, so the count becomes 6; the
            // width becomes 1920/6 = 320. On 1080x1920 it stays at 3 columns of 360.
            columnWidth = Math.min(
                    display.getWidth() / minColumns,
                    display.getHeight() / minColumns
            );
            columnCount = display.getWidth() / columnWidth;

            if ( columnCount < (double) display.getWidth() / (double) columnWidth ) {
                columnCount++;
            }

            columnWidth = display.getWidth() / columnCount;

            // The RecyclerView's own size does not depend on adapter contents, so RecyclerView can
            // skip relayout of itself when items change.
            recyclerView.setHasFixedSize(true);

            switch(layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager( this );
                    break;

                case 1:
                    layoutManager = new GridLayoutManager( this, columnCount );
                    break;

                default:
                    layoutManager = new LinearLayoutManager( this );
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter =
                    new PhotoAdapter(
                            this,
                            columnWidth,
                            this
                    );

            // The spacing value is passed to SpacingDecoration and applied only in grid mode.
            float space = 4;

            if (layoutMode == 1) {
                recyclerView.addItemDecoration(
                        new SpacingDecoration( this, space )
                );
            }

            recyclerView.setAdapter(adapter);

        }

        // Fills contentAdLayout with a content ad; onDelayedAdLoad repeats the same load.
        AdLoader
                .loadContentAd(
                        this,
                        findViewById( R.id.contentAdLayout )
                );

    }

    @Override
    public boolean onCreateOptionsMenu( final Menu menu) {
        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader
                .loadContentAd(
                        this,
                        findViewById( R.id.contentAdLayout )
                );

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate; the receiver field holds the same
        // instance.
        unregisterReceiver( wallpaperReceiver );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Code 2 comes from both request paths in onContextItemSelected. When the permission is
     * granted, the remembered photo is set as wallpaper; when it is denied, nothing happens. Any
     * other code goes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        if (requestCode == 2) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsWallpaper(pendingItemId);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Supplies photo_index_main, which must contain R.id.recycler for onCreate to build the grid
     * and R.id.contentAdLayout for the ad loads.
     */
    @Override
    protected void setContentView() {
        setContentView( R.layout.photo_index_main );
    }

}
