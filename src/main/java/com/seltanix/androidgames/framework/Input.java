/*
 * Declares the polled input that a screen reads each frame: buffered touch and key events, plus
 * the latest state of each touch pointer.
 */
package com.seltanix.androidgames.framework;

import java.util.List;

public interface Input {
    class TouchEvent {
        public static final int TOUCH_DOWN = 0;
        public static final int TOUCH_UP = 1;

        public int type;
        public int x, y;
        public int pointer;
    }

    class KeyEvent {
        public static final int KEY_DOWN = 0;

        public int type;
        public int keyCode;
    }

    /** The touch events since the last call, in 1280x720 units. */
    List<TouchEvent> getTouchEvents();

    /** The key events since the last call. */
    List<KeyEvent> getKeyEvents();

    /**
     * Pointers are numbered 0 to 9, and the position getters keep the last seen spot even after
     * the pointer lifts.
     */
    boolean touchDown(int pointer);

    int getTouchX(int pointer);

    int getTouchY(int pointer);
}
