/*
 * A RecyclerView that unsets its adapter whenever it is detached from its window, so the adapter
 * and its item views are let go once the view leaves the screen.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView
{
	public DetachingRecyclerView(final Context context)
	{
		super(context);
	}

	public DetachingRecyclerView(final Context context, final AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

	public DetachingRecyclerView(final Context context, final AttributeSet attributeSet, final int defaultStyle)
	{
		super(context, attributeSet, defaultStyle);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Passing true also removes and recycles the current item views; super runs first so the
		// normal detach handling completes before the adapter is dropped.
		swapAdapter(null, true);
	}
}
