/*
 * Callback that receives the adapter position of a tapped photo.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

public interface PhotoClickListener
{
	void onPhotoClick(int position);
}
