/*
 * An image loaded by Graphics.newPixelmap and drawn through Graphics; dispose frees its pixels.
 */
package com.seltanix.androidgames.framework;

public interface Pixelmap {
    void dispose();
}
