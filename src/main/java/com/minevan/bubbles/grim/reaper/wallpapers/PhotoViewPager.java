/*
 * A ViewPager subclass whose only constructor is the one layout inflation calls, so it can be
 * named in XML.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class PhotoViewPager extends ViewPager
{
	public PhotoViewPager(final Context context, final AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}
}
