/*
 * Wires the framework together across the activity lifecycle: onCreate builds the frame buffer,
 * its view, GraphicsIm, InputIm and the first screen; onResume starts the frame Runnable; onPause
 * stops it. Each frame measures the time since the last one, lets the current screen update and
 * present into the frame buffer, invalidates the view so that onDraw stretches the buffer over it,
 * and posts itself again. Screens are switched through setScreen, which the current screen can
 * call from inside update.
 */
package com.seltanix.androidgames.framework.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.seltanix.androidgames.framework.Game;
import com.seltanix.androidgames.framework.Graphics;
import com.seltanix.androidgames.framework.Input;
import com.seltanix.androidgames.framework.Screen;

/**
 * The Activity that runs a game: a 1280x720 frame buffer shown scaled in its view, and a frame
 * loop on the main looper that updates and presents the current screen.
 */
public abstract class MainGameIm extends Activity implements Game {
    static final int WIDTH = 1280;
    static final int HEIGHT = 720;
    /**
     * The wait is counted from the end of one frame's work, so frames run at most once every 20
     * ms.
     */
    static final long FRAME_MILLIS = 20;

    Bitmap frameBuffer;
    View renderView;
    Graphics graphics;
    Input input;
    Screen screen;
    final Handler handler = new Handler(Looper.getMainLooper());
    long startTime;
    /**
     * Set by the first GetIntentQ call; after that the intent's query is no longer returned.
     */
    boolean intentRead;

    final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // startTime is taken before update, so a frame's own work counts in the next frame's
            // deltaTime.
            float deltaTime = (SystemClock.uptimeMillis() - startTime) / 1000f;
            startTime = SystemClock.uptimeMillis();
            // screen is read again for present, so if update switched screens, the new screen
            // presents this frame.
            boolean loaded = screen.update(deltaTime);
            screen.present(deltaTime);
            // time spent loading is not handed to the next frame
            if (loaded) startTime = SystemClock.uptimeMillis();
            // This only requests a redraw; onDraw copies the buffer later on the same thread.
            renderView.invalidate();
            // Posting again after the work keeps the loop running until onPause removes it.
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buffer is fixed at 1280x720 whatever the display size, and all game coordinates are
        // in these units.
        frameBuffer = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        renderView = new View(this) {
            final Rect dstRect = new Rect();

            @Override
            protected void onDraw(Canvas canvas) {
                // Stretches the buffer over the whole view without keeping its aspect ratio, which
                // matches the scaling InputIm applies to touches.
                dstRect.set(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(frameBuffer, null, dstRect, null);
            }
        };
        // graphics and input exist before getFirstScreen runs, so the first screen can fetch them
        // in its constructor.
        graphics = new GraphicsIm(getAssets(), frameBuffer);
        input = new InputIm(renderView, WIDTH, HEIGHT);
        screen = getFirstScreen();
        setContentView(renderView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startTime is reset so that time spent paused is not handed to the first frame.
        screen.resume();
        startTime = SystemClock.uptimeMillis();
        handler.postDelayed(frame, FRAME_MILLIS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The frame is removed before the screen is paused, so no update runs on a paused screen.
        handler.removeCallbacks(frame);
        screen.pause();
        // The screen is disposed only when the activity is finishing; a plain pause keeps it for
        // onResume.
        if (isFinishing()) screen.dispose();
    }

    public abstract Screen getFirstScreen();

    @Override
    public Graphics getGraphics() {
        return graphics;
    }

    @Override
    public Input getInput() {
        return input;
    }

    @Override
    public void setScreen(Screen screen) {
        // The old screen is paused and disposed, and the new one resumed, before the new one
        // becomes current, so this.screen still holds the old screen while resume runs.
        this.screen.pause();
        this.screen.dispose();
        screen.resume();
        this.screen = screen;
    }

    /**
     * Game.getFilesDir needs no body here, because the one the activity inherits satisfies it.
     */
    @Override
    public AssetManager getAssetMng() {
        return getAssets();
    }

    @Override
    public String GetIntentQ() {
        // Reads the intent at most once. After the first call, or when the intent has no data or
        // no query, the answer is the empty string; for example, a link whose query is a=1 gives
        // a=1 first and the empty string afterwards.
        Uri data = intentRead ? null : getIntent().getData();
        intentRead = true;
        String query = data == null ? null : data.getQuery();
        return query == null ? "" : query;
    }

    @Override
    public void LaunchBrowser(String url) {
        // Hands the page to whichever app handles ACTION_VIEW; if there is none, startActivity
        // throws ActivityNotFoundException.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
