/*
 * Declares the drawing calls that screens make on the 1280x720 frame buffer. GraphicsIm carries
 * them out on one Canvas, and pixelmaps made here are drawn back through the same object.
 */
package com.seltanix.androidgames.framework;

public interface Graphics {
    enum PixelmapFormat {
        ARGB8888, ARGB4444, RGB565
    }

    /** Loads the asset fileName when path is null, else the file at path; null when it cannot. */
    Pixelmap newPixelmap(String fileName, PixelmapFormat format, String path);

    void drawPixelmap(Pixelmap pixelmap, int x, int y);

    /**
     * Copies the srcWidth by srcHeight region at srcX, srcY unscaled, with its top left corner at
     * x, y.
     */
    void drawPixelmap(Pixelmap pixelmap, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight);

    /** Draws the region at sizePercent % of its size, from x, y. */
    void drawPixelmap(Pixelmap pixelmap, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int sizePercent);

    void drawText(String text, int x, int y);

    /** A box of the first rowCount rows; type 1 to 4 are the world's texts, 100 the menu's help. */
    void drawTextEx(String[] rows, int type, int rowCount);

    void setMenuTexts(boolean on);

    void setMenuTextSz(float factor);

    void drawRect(int x, int y, int width, int height, int color);

    void drawLine(int x1, int y1, int x2, int y2, int color);
}
