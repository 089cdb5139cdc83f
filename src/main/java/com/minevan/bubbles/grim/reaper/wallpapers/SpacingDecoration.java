/*
 * Converts a dp spacing to pixels once, at construction, and then gives every item the same inset
 * on all four sides; the grid's outer edge therefore gets only half the spacing.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Puts half the spacing on each side of every cell, so neighbouring cells are the whole spacing
 * apart.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration
{
	private final int halfSpace;

	public SpacingDecoration(final Context context, final float dp)
	{
		// For example, 4 dp at density 2.0 gives 8 px, halved to 4; the cast truncates, so 3 dp at
		// density 1.5 gives 4.5 px and a halfSpace of 2.
		halfSpace = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) / 2);
	}

	@Override
	public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state)
	{
		outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
	}
}
