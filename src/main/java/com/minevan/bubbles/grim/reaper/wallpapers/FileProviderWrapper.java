/*
 * Subclasses FileProvider unchanged, giving it a distinct class name.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider
{
}
