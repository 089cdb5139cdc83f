/*
 * Configures Glide to decode images preferring the ARGB_8888 format of four bytes per pixel;
 * registerComponents adds nothing, so Glide keeps its default components.
 */
package com.minevan.bubbles.grim.reaper.wallpapers;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
