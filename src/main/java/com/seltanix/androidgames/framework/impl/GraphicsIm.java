/*
 * Carries out Graphics by painting onto the bitmap that the activity shows, through one Canvas
 * bound to that frame buffer at construction. Pixelmaps are decoded with BitmapFactory and drawn
 * from their own Bitmap, either whole or as a sub-region that can be scaled. Text goes through one
 * shared Paint whose colour, typeface and size setMenuTexts resets, so drawTextEx restores it
 * after tinting. Plain shapes use a second Paint. The Rects and Paints are reused on every call,
 * so calls must come from one thread at a time, which here is the main looper's.
 */
package com.seltanix.androidgames.framework.impl;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.seltanix.androidgames.framework.Graphics;
import com.seltanix.androidgames.framework.Pixelmap;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Draws on the frame buffer. */
public class GraphicsIm implements Graphics {
    /**
     * Base text sizes in pixels for world text and menu text; both are multiplied by textFactor.
     */
    static final float TEXT_SIZE = 30;
    static final float MENU_TEXT_SIZE = 36;
    /**
     * ROW_HEIGHT is the distance between baselines in drawTextEx. BOX_PADDING widens the box on
     * each side and extends it below the last row.
     */
    static final int ROW_HEIGHT = 40;
    static final int BOX_PADDING = 16;
    // text colours of the world's text types 1 to 4
    static final int[] TYPE_COLORS = {Color.WHITE, 0xFFFFE070, 0xFF90F090, 0xFF90C8FF};

    final AssetManager assets;
    final Bitmap frameBuffer;
    final Canvas canvas;
    final Paint paint = new Paint();
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Rect srcRect = new Rect();
    final Rect dstRect = new Rect();
    /**
     * menuTexts and textFactor are remembered so that drawTextEx and setMenuTextSz can reapply the
     * current text style.
     */
    boolean menuTexts;
    float textFactor = 1f;

    public GraphicsIm(AssetManager assets, Bitmap frameBuffer) {
        this.assets = assets;
        this.frameBuffer = frameBuffer;
        this.canvas = new Canvas(frameBuffer);
        // Sets textPaint to plain white text at the base size before anything is drawn.
        setMenuTexts(false);
    }

    @Override
    public Pixelmap newPixelmap(String fileName, PixelmapFormat format, String path) {
        // Maps the requested format to the decoder's preferred config; a null format and ARGB8888
        // both end up as ARGB_8888.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (format == PixelmapFormat.RGB565) options.inPreferredConfig = Bitmap.Config.RGB_565;
        else if (format == PixelmapFormat.ARGB4444) options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        else options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A null path reads the packaged asset, and any other path reads that file;
        // try-with-resources closes the stream either way. A missing asset or file throws an
        // IOException and yields null, and so does data that BitmapFactory cannot decode.
        try (InputStream in = path == null ? assets.open(fileName) : new FileInputStream(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            return bitmap == null ? null : new PixelmapIm(bitmap);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void drawPixelmap(Pixelmap pixelmap, int x, int y) {
        // A null pixelmap draws nothing, so a failed load leaves a gap on screen instead of
        // throwing.
        if (pixelmap == null) return;
        canvas.drawBitmap(((PixelmapIm) pixelmap).bitmap, x, y, null);
    }

    @Override
    public void drawPixelmap(Pixelmap pixelmap, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {
        // Draws at 100 %, which is the unscaled size.
        drawPixelmap(pixelmap, x, y, srcX, srcY, srcWidth, srcHeight, 100);
    }

    @Override
    public void drawPixelmap(Pixelmap pixelmap, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight, int sizePercent) {
        if (pixelmap == null) return;
        // Rect takes right and bottom edges, so the sizes are added to the corners. The
        // destination size uses integer math, multiplying before dividing: a 2-pixel side at 300
        // becomes 6, and a 3-pixel side at 50 becomes 1.
        srcRect.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
        dstRect.set(x, y, x + srcWidth * sizePercent / 100, y + srcHeight * sizePercent / 100);
        canvas.drawBitmap(((PixelmapIm) pixelmap).bitmap, srcRect, dstRect, null);
    }

    @Override
    public void drawText(String text, int x, int y) {
        // y is the baseline, not the top. The colour, typeface and size are whatever setMenuTexts
        // last set.
        canvas.drawText(text, x, y, textPaint);
    }

    @Override
    public void drawTextEx(String[] rows, int type, int rowCount) {
        // Types of 100 and above keep these values: rows start at x 20, the first baseline is at
        // 160, no box is drawn, and the text uses the current colour.
        int x = 20, y = 120;
        float width = 0;
        // For world texts, type indexes TYPE_COLORS, so only 1 to 4 are valid below 100. The box
        // is centred on the widest of the first rowCount rows. For example, a widest row of 400 on
        // the 1280-wide buffer gives x 440 and a box from 424 to 856, with its top at 20 and the
        // first baseline at 60. 0xC0000000 is black at alpha 0xC0, which dims whatever lies under
        // the text.
        if (type < 100) {
            textPaint.setColor(TYPE_COLORS[type - 1]);
            for (int i = 0; i < rowCount; i++) width = Math.max(width, textPaint.measureText(rows[i]));
            x = (int) (frameBuffer.getWidth() - width) / 2;
            y = 20;
            drawRect(x - BOX_PADDING, y, (int) width + 2 * BOX_PADDING, rowCount * ROW_HEIGHT + BOX_PADDING, 0xC0000000);
        }
        // rowCount must not exceed rows.length; any rows after the first rowCount are ignored.
        for (int i = 0; i < rowCount; i++) canvas.drawText(rows[i], x, y + (i + 1) * ROW_HEIGHT, textPaint);
        // Sets the paint back to white in the current style, undoing the type colour before the
        // next drawText.
        setMenuTexts(menuTexts);
    }

    @Override
    public void setMenuTexts(boolean on) {
        // Each call sets all three properties, so the style depends on earlier calls only through
        // textFactor. For example, menu text at factor 1.4 is 36 * 1.4 = 50.4 pixels.
        menuTexts = on;
        textPaint.setColor(Color.WHITE);
        textPaint.setTypeface(on ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textPaint.setTextSize((on ? MENU_TEXT_SIZE : TEXT_SIZE) * textFactor);
    }

    @Override
    public void setMenuTextSz(float factor) {
        // Takes effect at once by reapplying the current style.
        textFactor = factor;
        setMenuTexts(menuTexts);
    }

    @Override
    public void drawRect(int x, int y, int width, int height, int color) {
        // color is ARGB, so a translucent colour blends with what lies beneath it.
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // The right and bottom edges are exclusive, so a 10-wide rect at x 0 leaves column 10
        // untouched.
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2, int color) {
        paint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }
}
