/*
 * newInstance puts a page's asset path, texts and caption state into the arguments bundle and
 * keeps an optional shared ImageCache. onCreateView fills the texts and applies the stored caption
 * state without animation. It then tags the image view with the path and asks the cache, which
 * returns the drawable at once or starts an ImageLoadTask that fills the view later.
 * setCaptionsVisible writes the state back into the arguments, so a view built later starts the
 * same way.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * One page of the viewer: the image, with its title and caption over it. A long press on the image
 * opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment
{
	private static final String PATH = "path";
	private static final String TITLE = "title";
	private static final String CAPTION = "caption";
	private static final String CAPTIONS_VISIBLE = "captionsVisible";

	private ImageCache imageCache;
	private View captionPanel;

	public static PhotoViewerFragment newInstance(final String path, final String title, final String caption, final boolean captionsVisible, final ImageCache imageCache)
	{
		final PhotoViewerFragment fragment = new PhotoViewerFragment();
		final Bundle arguments = new Bundle();
		arguments.putString(PATH, path);
		arguments.putString(TITLE, title);
		arguments.putString(CAPTION, caption);
		arguments.putBoolean(CAPTIONS_VISIBLE, captionsVisible);
		fragment.setArguments(arguments);
		// The cache lives in a plain field, not the bundle, so a fragment recreated by the system
		// has none until onCreateView fetches the singleton.
		fragment.imageCache = imageCache;
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final Bundle arguments = getArguments();
		final View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
		((TextView) view.findViewById(R.id.title)).setText(arguments.getString(TITLE));
		((TextView) view.findViewById(R.id.caption)).setText(arguments.getString(CAPTION));
		captionPanel = view.findViewById(R.id.caption_panel);
		// No animation here, because the panel is only now being shown for the first time.
		setCaptionsVisible(arguments.getBoolean(CAPTIONS_VISIBLE), false);

		// A page restored by the pager after a restart was not handed a cache.
		if (imageCache == null)
		{
			imageCache = ImageCache.getInstance(getActivity());
		}
		final String path = arguments.getString(PATH);
		final ImageView image = view.findViewById(R.id.image);
		// The tag must be set before getDrawable, because a started task checks it in
		// onPostExecute to confirm the view still wants this path.
		image.setTag(path);
		final BitmapDrawable drawable = imageCache.getDrawable(path, new ImageLoadTask(image, path));
		if (drawable != null)
		{
			image.setImageDrawable(drawable);
			// A hit starts no task; the cleared tag matches the state ImageLoadTask leaves after
			// setting an image.
			image.setTag(null);
		}
		registerForContextMenu(image);
		return view;
	}

	/**
	 * Shows or hides the title and caption, fading when animate is set; before the page's view is
	 * made, the state is kept for it.
	 */
	public void setCaptionsVisible(final boolean visible, final boolean animate)
	{
		// getArguments must be non-null, so the fragment has to come from newInstance; the state
		// is saved even when no view exists yet.
		getArguments().putBoolean(CAPTIONS_VISIBLE, visible);
		if (captionPanel == null)
		{
			return;
		}
		if (animate)
		{
			final AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			captionPanel.startAnimation(fade);
		}
		captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
