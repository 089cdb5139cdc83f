/*
 * Finds the package's launcher activity through the package manager instead of naming it. It
 * drives that activity through setup, lets background work settle, then renders the window's decor
 * view into a bitmap with native graphics. Finally it prints a one-line summary.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its launcher would, with Robolectric as the host: the manifest's MAIN/LAUNCHER
 * activity, whose screen is written to target/start.png. Run it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match and throws when the manifest declares no launcher activity.
		final ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		final Class<? extends Activity> start = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		final Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
		Screens.settle();

		final View screen = activity.getWindow().getDecorView();
		// The decor view has a size only after setup has laid it out; a zero width or height would
		// make createBitmap throw.
		final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		final File png = new File("target/start.png");
		// FileOutputStream throws if the target folder does not exist under the working directory;
		// try-with-resources closes the stream either way.
		try (FileOutputStream out = new FileOutputStream(png))
		{
			// The quality value is ignored for PNG, which is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
		System.out.println("Started " + start.getSimpleName() + ": \"" + activity.getTitle() + "\", "
				+ (grid == null ? 0 : grid.getAdapter().getItemCount()) + " images in the grid; screen: " + png.getAbsolutePath());
	}
}
