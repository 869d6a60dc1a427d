/*
 * Tests the framework through a Robolectric MainActivity built fresh for each test. It covers the
 * frame loop's timing, GraphicsIm's drawing checked pixel by pixel, InputIm's scaling and event
 * lists, SndMusicIm on Robolectric's media player, and the intent and browser hooks.
 */
package com.seltanix.androidgames.framework.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.seltanix.androidgames.framework.Input;
import com.seltanix.androidgames.framework.Input.TouchEvent;
import com.seltanix.androidgames.framework.Pixelmap;
import com.seltanix.androidgames.framework.Screen;
import com.seltanix.androidgames.framework.SndMusic;
import com.seltanix.gs785.Assets;
import com.seltanix.gs785.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainGameImTest {
    /**
     * As a field initialiser, this gives each test method a new, already resumed activity.
     */
    MainGameIm activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Idling one frame period of fake time runs whatever the main looper has due, which here is
     * the one frame posted 20 ms earlier.
     */
    void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainGameIm.FRAME_MILLIS));
    }

    @Test
    public void firstFrameLoadsTheMenuAndStopsAtThePublisherCheck() {
        // The menu fields are cleared first, so the asserts below show that this first frame
        // loaded them again. The frame itself is expected to end in a NullPointerException thrown
        // inside GameScreen's constructor.
        Assets.menu_left = Assets.menubuttons = Assets.menugames = null;
        NullPointerException stop = assertThrows(NullPointerException.class, this::frame);
        assertTrue(Arrays.toString(stop.getStackTrace()).contains("GameScreen.<init>"));
        assertNotNull(Assets.menu_left);
        assertNotNull(Assets.menubuttons);
        assertNotNull(Assets.menugames);
    }

    @Test
    public void loadingTimeIsNotHandedToTheNextFrame() {
        List<String> calls = new ArrayList<>();
        // The screen records its calls and advances the clock 500 ms inside every update to act as
        // slow loading. It reports loading only on the first update, when calls holds resume and
        // one update.
        Screen screen = new Screen(activity) {
            @Override
            public boolean update(float deltaTime) {
                calls.add("update " + Math.round(deltaTime * 1000));
                ShadowSystemClock.advanceBy(Duration.ofMillis(500));
                return calls.size() == 2;
            }

            @Override
            public void present(float deltaTime) {
            }

            @Override
            public void pause() {
            }

            @Override
            public void resume() {
                calls.add("resume");
            }

            @Override
            public void dispose() {
            }
        };
        // setScreen resumes the new screen before any frame runs, which adds resume to calls.
        activity.setScreen(screen);
        frame();
        frame();
        frame();
        // The first frame sees the 20 ms since onResume and reports loading, so its 500 ms is
        // dropped and the second frame sees 20. The second reports no loading, so the third sees
        // that 500 plus 20.
        assertEquals(Arrays.asList("resume", "update 20", "update 20", "update 520"), calls);
    }

    @Test
    public void drawsRegionsAtTheirPlaceAndSize() {
        // A new buffer is fully transparent, so untouched pixels read 0.
        Bitmap frameBuffer = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        GraphicsIm graphics = new GraphicsIm(activity.getAssets(), frameBuffer);
        // The 4x2 source is red in columns 0 and 1 and blue in columns 2 and 3.
        Bitmap source = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        source.setPixel(2, 0, Color.BLUE);
        source.setPixel(3, 0, Color.BLUE);
        source.setPixel(2, 1, Color.BLUE);
        source.setPixel(3, 1, Color.BLUE);
        Pixelmap pixelmap = new PixelmapIm(source);

        // The blue 2x2 region lands on x 10 to 11 and y 20 to 21; column 12 lies outside it.
        graphics.drawPixelmap(pixelmap, 10, 20, 2, 0, 2, 2);
        assertEquals(Color.BLUE, frameBuffer.getPixel(10, 20));
        assertEquals(Color.BLUE, frameBuffer.getPixel(11, 21));
        assertEquals(0, frameBuffer.getPixel(12, 20));

        // The red region at 300 % covers 100 to 105 in both directions, 6 pixels, so 106 stays
        // clear.
        graphics.drawPixelmap(pixelmap, 100, 100, 0, 0, 2, 2, 300);
        assertEquals(Color.RED, frameBuffer.getPixel(100, 100));
        assertEquals(Color.RED, frameBuffer.getPixel(105, 105));
        assertEquals(0, frameBuffer.getPixel(106, 100));
        assertEquals(0, frameBuffer.getPixel(100, 106));

        // Null pixelmaps must draw nothing and throw nothing, and an asset that does not exist
        // loads as null.
        graphics.drawPixelmap(null, 0, 0);
        graphics.drawPixelmap(null, 0, 0, 0, 0, 2, 2);
        graphics.drawPixelmap(null, 0, 0, 0, 0, 2, 2, 50);
        assertNull(graphics.newPixelmap("none.png", com.seltanix.androidgames.framework.Graphics.PixelmapFormat.ARGB4444, null));
    }

    @Test
    public void rectsKeepTheirAlphaAndMenuTextsAreLarger() {
        Bitmap frameBuffer = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        GraphicsIm graphics = new GraphicsIm(activity.getAssets(), frameBuffer);
        // Half-transparent black over white leaves a mid grey with red near 128, and the rect
        // stops before column 10.
        graphics.drawRect(0, 0, 10, 10, Color.WHITE);
        graphics.drawRect(0, 0, 10, 10, 0x80 << 24);
        int grey = Color.red(frameBuffer.getPixel(5, 5));
        assertTrue(grey > 100 && grey < 150);
        assertEquals(0, frameBuffer.getPixel(10, 5));

        // Glyph height must grow from plain text at 30 to menu text at 36 to menu text at 36 * 1.4
        // = 50.4 pixels.
        int plain = textHeight(graphics, frameBuffer);
        graphics.setMenuTexts(true);
        int menu = textHeight(graphics, frameBuffer);
        graphics.setMenuTextSz(1.4f);
        int larger = textHeight(graphics, frameBuffer);
        assertTrue(plain + " < " + menu + " < " + larger, plain < menu && menu < larger);
    }

    /**
     * Draws H with its baseline at y 300 on black, then walks upward while column 102 or column
     * 110 still has a lit pixel, and returns the height reached.
     */
    static int textHeight(GraphicsIm graphics, Bitmap frameBuffer) {
        frameBuffer.eraseColor(Color.BLACK);
        graphics.drawText("H", 100, 300);
        int top = 300;
        while (frameBuffer.getPixel(110, top - 1) != Color.BLACK || frameBuffer.getPixel(102, top - 1) != Color.BLACK) top--;
        return 300 - top;
    }

    /**
     * At mdpi a 640x360 dp screen is 640x360 pixels, half of 1280x720 in each direction, so the
     * test expects view coordinates to double.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-mdpi")
    public void touchesArriveScaledAndKeysAsKeyDown() {
        View view = activity.renderView;
        Input input = activity.getInput();
        long now = SystemClock.uptimeMillis();
        // A press at 320, 90 reads back as 640, 180.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 320, 90, 0));
        assertTrue(input.touchDown(0));
        assertEquals(640, input.getTouchX(0));
        assertEquals(180, input.getTouchY(0));
        // A move updates the position but adds no event.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 50, 0));
        assertEquals(200, input.getTouchX(0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 50, 0));
        assertFalse(input.touchDown(0));

        // Only the press and release are queued, and the release carries the moved position; the
        // second call finds the list already emptied.
        List<TouchEvent> events = input.getTouchEvents();
        assertEquals(2, events.size());
        assertEquals(TouchEvent.TOUCH_DOWN, events.get(0).type);
        assertEquals(640, events.get(0).x);
        assertEquals(180, events.get(0).y);
        assertEquals(TouchEvent.TOUCH_UP, events.get(1).type);
        assertEquals(200, events.get(1).x);
        assertTrue(input.getTouchEvents().isEmpty());

        // The activity passes keys to the focused render view, and only the press is recorded.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, 82));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, 82));
        List<Input.KeyEvent> keys = input.getKeyEvents();
        assertEquals(1, keys.size());
        assertEquals(Input.KeyEvent.KEY_DOWN, keys.get(0).type);
        assertEquals(82, keys.get(0).keyCode);
        assertTrue(input.getKeyEvents().isEmpty());
    }

    @Test
    public void musicPlaysFromAssetsAndFiles() throws Exception {
        // Every data source reports a 1000 ms track that prepares without delay, so MediaPlayer
        // can prepare and play in the test.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The test expects the track to come from the packaged assets when InAssets is 0, and from
        // the files directory when it is 1.
        Assets.InAssets = 0;
        SndMusic music = Assets.GetMusic(activity, 1);
        music.setVolume(0.2f);
        music.play();
        music.setLoop(true);
        assertTrue(music.playing());
        music.pause();
        assertFalse(music.playing());
        music.play();
        // After clear, playing() is false and the following pause() leaves the released player
        // alone.
        music.clear();
        assertFalse(music.playing());
        music.pause();
        assertNull(Assets.GetMusic(activity, 3));

        // Copies asset 1.ogg into the files directory as 11.ogg, where GetMusic finds track 1 when
        // InAssets is 1.
        try (InputStream in = activity.getAssets().open("1.ogg");
             FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "11.ogg"))) {
            out.write(in.readAllBytes());
        }
        Assets.InAssets = 1;
        // InAssets is static, so it is put back even if loading fails, which keeps other tests
        // reading the assets.
        try {
            music = Assets.GetMusic(activity, 1);
        } finally {
            Assets.InAssets = 0;
        }
        music.play();
        assertTrue(music.playing());
        // stop leaves the player unprepared, so playing() turns false.
        music.stop();
        assertFalse(music.playing());
    }

    @Test
    public void launchBrowserOpensThePage() {
        // Robolectric records the started activity instead of opening it, so its intent can be
        // checked.
        activity.LaunchBrowser("http://localhost/page?m000gm=785");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://localhost/page?m000gm=785", intent.getDataString());
    }

    @Test
    public void intentQueryIsReadOnce() {
        // A second activity is built with a link intent. create is enough, because GetIntentQ
        // reads only getIntent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("gs785://load?m000gm=12&m000pass=ab"));
        MainGameIm started = Robolectric.buildActivity(MainActivity.class, intent).create().get();
        assertEquals("m000gm=12&m000pass=ab", started.GetIntentQ());
        // The repeated call gets the empty string, and the shared activity, started without data,
        // gets it on its first call.
        assertEquals("", started.GetIntentQ());
        assertEquals("", activity.GetIntentQ());
    }
}
