package com.minevan.bubbles.grim.reaper.wallpapers;

import com.bumptech.glide.f_2;

/**
 * Sets the decode format to PREFER_ARGB_8888, which uses 4 bytes per pixel.
 */
public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 builder) {
        builder.g = com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888;
    }
}
