package com.mosect.lib.immersive;

/** Stand-in for the immersive layout library's adapter. */
public interface LayoutAdapter {

    void onAdjustLayoutPadding(ImmersiveLayout immersiveLayout);
}
