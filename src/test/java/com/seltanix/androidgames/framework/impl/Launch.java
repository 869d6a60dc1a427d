/*
 * Boots MainActivity through its full start-up under Robolectric, then idles the main looper 20 ms
 * at a time so the frame Runnable runs once per step. A failing frame is reported instead of
 * ending the run. Afterwards it prints which menu pixelmaps and how many game data sections were
 * loaded, and saves the frame buffer as it stands.
 */
package com.seltanix.androidgames.framework.impl;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.seltanix.gs785.Assets;
import com.seltanix.gs785.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android does, with Robolectric as the device: not a test, run by the
 * README's start command. Runs three seconds of frames and writes the frame buffer to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        // setup runs create, start and resume, so the frame loop is already posted.
        MainGameIm activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Started " + activity.getClass().getSimpleName() + " with " + activity.screen.getClass().getSimpleName());
        int frames = 0;
        try {
            // 150 frames of 20 ms make up the three seconds.
            for (; frames < 150; frames++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainGameIm.FRAME_MILLIS));
            }
            System.out.println("Ran " + frames + " frames; the screen is " + activity.screen.getClass().getSimpleName());
        } catch (RuntimeException e) {
            // frames is the index of the failing frame, so adding 1 numbers it from one. Only
            // stack frames from the app's own package are printed.
            System.out.println("Frame " + (frames + 1) + " stopped: " + e);
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().startsWith("com.seltanix")) System.out.println("    at " + element);
            }
        }
        System.out.println("Menu pixelmaps loaded: menuleft.png " + (Assets.menu_left != null)
                + ", buttons10.png " + (Assets.menubuttons != null) + ", loga_her.png " + (Assets.menugames != null));
        System.out.println("Game data sections read: " + (Assets.gamedef == null ? 0 : Assets.gamedef.length));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // The image is written even after a failed frame, so it shows the last state that was
            // drawn.
            activity.frameBuffer.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Frame buffer written to target/screen.png");
    }
}
